/*
 * Maps the native column type codes 0 to 18 to java.sql.Types constants. Unsigned integers map to
 * the next wider signed SQL type, for example Ui2 to INTEGER, and Ui8 shares BIGINT with Ui4.
 */
package com.ralvaria.rdsa;

import java.sql.Types;

public enum RDSADataType {
	Cti_Null(0, Types.NULL)  ,
	Cti_I1(1, Types.TINYINT)       ,
	Cti_I2(2, Types.SMALLINT)       ,
	Cti_I4(3, Types.INTEGER)        ,
	Cti_I8(4, Types.BIGINT)         ,
	Cti_Ui1(5, Types.SMALLINT)      ,
	Cti_Ui2(6, Types.INTEGER)       ,
	Cti_Ui4(7, Types.BIGINT)        ,
	Cti_Ui8(8, Types.BIGINT)        ,
	Cti_R4(9, Types.REAL)           ,
	Cti_R8(10, Types.DOUBLE)        ,
	Cti_Bool(11, Types.BOOLEAN)      ,
	Cti_String(12,Types.VARCHAR)       ,
	Cti_WString(13,Types.VARCHAR)    ,
	Cti_FileTime(14,Types.TIMESTAMP) ,
	Cti_Guid(15,Types.OTHER)    ,  // no GUID type   ;)
	Cti_Variant(16,Types.JAVA_OBJECT)  ,  // no variant type
	Cti_Binary(17,Types.BINARY)  ,
	Cti_Time(18,Types.TIME)        ;


	private final int code;
	private final int sql;

	private RDSADataType(int _code, int sql_type) {
		code = _code; sql = sql_type;
	}
	
	public int code() {  return code; }
	
	public int sqlType() { return sql; }
	
	/**
	 * Linear scan over the 19 constants; an unknown code returns null.
	 */
	public static RDSADataType get(int code) {
		for ( RDSADataType t : values() ) {
			if ( t.code == code ) return t;
		}
		return null;
	}
}
