/*
 * Builds the JDBC-style metadata result sets for a driver connection, naming their columns as
 * java.sql.DatabaseMetaData expects. Subclasses choose the query text and parameter values for
 * each schema collection, create the result set objects, and report version and server details.
 * getSchemaReader runs those queries with every value bound as a nullable string parameter. Each
 * query-backed getter copies rows from the returned reader into an InternalResultSet and closes
 * the reader in a finally block. Catalogs, the unrestricted schema list, data types and table
 * types are cached per instance and rewound on reuse, and the two type-name lookups scan the
 * cached data-type rows by column position.
 */
package com.ralvaria.jdbc.core.common;

import com.ralvaria.jdbc.core.common.internals.DriverException;
import com.ralvaria.jdbc.core.common.internals.InternalException;
import com.ralvaria.jdbc.core.common.internals.RDSADataType;
import com.ralvaria.relational.rdsa2.CommandKind;
import com.ralvaria.relational.rdsa2.DataRowsToParametersAdapter;
import com.ralvaria.relational.rdsa2.ParameterDefinition;
import com.ralvaria.relational.rdsa2.TypeId;
import com.ralvaria.relational.rdsa2.TypeUsage;
import com.ralvaria.relational.rdsa2.remote.ProviderType;

import java.net.ConnectException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Objects;
import java.util.logging.Logger;

/**
 * Base class providing the driver's database metadata result sets.
 */
public abstract class InternalDatabaseMetaData {

    /**
     * Internal schema collection ids.
     */
    protected enum SchemaCollection {
        /**
         * getSchemaReader passes one of these constants to
         * setMetadataCommandTextAndParametersData, which picks the query for it;
         * getFunctionColumns uses ProcedureParameters and ProcedureColumns, and getFunctions uses
         * Procedures.
         */
        Catalogs,
        Schemas,
        Tables,
        Views,
        Columns,
        PrimaryKeys,
        ForeignKeys,
        Indexes,
        DataTypes,
        Procedures,
        ProcedureParameters,
        ProcedureColumns;
    }

    protected static final String[] UNKOWNDATASOURCEVERSION = { "0", "0", "0", "0" };

    /**
     * Gives getDataTypes its LITERAL_PREFIX value: a single quote for the narrow string kinds, N'
     * for the wide ones, and null for every other type, which means the type takes no quoted
     * literal.
     */
    private static String getPrefix(final RDSADataType p_DataType) {
        switch (p_DataType) {
        case Cti_String:
        case Cti_StringCS:
            return "'";
        case Cti_WString:
        case Cti_WStringCS:
            return "N'";
        default:
            return null;
        }
    }

    /**
     * Gives the LITERAL_SUFFIX that closes the literal opened by getPrefix, so string literals
     * read 'abc' or N'abc'; any type without a prefix gets null here too.
     */
    private static String getSuffix(final RDSADataType p_DataType) {
        switch (p_DataType) {
        case Cti_String:
        case Cti_StringCS:
        case Cti_WString:
        case Cti_WStringCS:
            return "'";
        default:
            return null;
        }
    }

    /**
     * Fourteen column names shared by the cross-reference, exported-keys and imported-keys result
     * sets, which are all returned empty.
     */
    private static final String[] COLUMNS_KEYS = new String[] {
            "PKTABLE_CAT", "PKTABLE_SCHEM", "PKTABLE_NAME", "PKCOLUMN_NAME",
            "FKTABLE_CAT", "FKTABLE_SCHEM", "FKTABLE_NAME", "FKCOLUMN_NAME",
            "KEY_SEQ", "UPDATE_RULE", "DELETE_RULE", "FK_NAME", "PK_NAME",
            "DEFERRABILITY" };

    /**
     * getSchemaReader and getDataAccessServerVersion build their commands on this connection;
     * providerType is read from it once, in the constructor.
     */
    protected final Rdsa2Connection connection;
    protected final Logger logger;
    protected final ProviderType providerType;
    /**
     * providerVersion and serverInfo start as null, and nothing in this class assigns them after
     * the constructor.
     */
    protected String[] providerVersion;
    protected String serverInfo;
    /**
     * The four function lists stay null until one of their getters runs setScalarFunctions; a null
     * value is what makes a getter fill them.
     */
    protected String numericFunctions;
    protected String stringFunctions;
    protected String systemFunctions;
    protected String timeDateFunctions;

    /**
     * Starts true and is cleared only by getSchemas when a schema name comes back null or empty.
     * Nothing here sets it back to true.
     */
    private boolean providerSupportsSchema;

    /**
     * These result sets are cached and handed to every caller as the same instance, rewound to
     * its first row. Closing one makes the next call rebuild it.
     */
    private InternalResultSet resultSetAllSchemas;
    private InternalResultSet resultSetDataTypes;
    private InternalResultSet resultSetCatalogs;
    private InternalResultSet resultSetTableTypes;

    /**
     * getDataAccessServerVersion reads the first two columns of the first row this query returns.
     */
    private static final String QUERY_DAS_INFO = "SELECT * FROM [System].[Diagnostics].[Version] WHERE Item = 'Query Processor'";

    /**
     * Must be overridden to return the internal data server info
     * @return internal data server info
     * @throws ConnectException 
     */
    protected abstract String getDataAccessServerInfo() throws ConnectException, InternalException, DriverException;

    /**
     * Factory for the empty result set that each getter fills; the name tells the sets apart, for
     * example "Tables" or "Schemas_All_All".
     */
    protected abstract InternalResultSet createInternalResultSet(final String p_Name) throws DriverException;

    /**
     * Returns the provider version.
     * @return provider version parts
     * @throws ConnectException 
     */
    protected abstract String[] getProviderVersion() throws ConnectException, InternalException, DriverException;

    protected abstract String getServerType() throws DriverException;

    /**
     * The subclass must set the command text for p_MetadataType and append one value per query
     * parameter to p_ParametersData, in order, because getSchemaReader names them p1, p2 and so on
     * by list position. p_Restrictions is null for Catalogs and DataTypes, and any of its elements
     * may be null.
     */
    protected abstract void setMetadataCommandTextAndParametersData(
            final Rdsa2Command p_Command,
            final ArrayList<Object> p_ParametersData,
            final SchemaCollection p_MetadataType,
            final String[] p_Restrictions) throws DriverException;

    /**
     * Creates the metadata helper for a connection.
     *
     * @param p_Connection Rdsa2Connection owner of the metadata class.
     * @param p_Logger Logger used to perform logging.
     * @throws DriverException Thrown if the logger is null.
     */
    protected InternalDatabaseMetaData(
            final Rdsa2Connection p_Connection,
            final Logger p_Logger) throws DriverException {

        // Only the logger is checked; a null connection fails with a NullPointerException at
        // getProviderType just below.
        if (p_Logger == null) {
            throw new DriverException("The logger cannot be null.");
        }

        connection = p_Connection;
        providerType = connection.getProviderType();
        logger = p_Logger;
        providerVersion = null;
        serverInfo = null;
        numericFunctions = null;
        stringFunctions = null;
        systemFunctions = null;
        timeDateFunctions = null;
        providerSupportsSchema = true;
        resultSetCatalogs = null;
        resultSetAllSchemas = null;
        resultSetTableTypes = null;
        resultSetDataTypes = null;
    }

    /**
     * Queries the data access server for its query processor version.
     *
     * @return String[2] with the version and the friendly version.
     * @throws ConnectException 
     */
    protected String[] getDataAccessServerVersion() throws ConnectException, InternalException, DriverException {
        // These "0" values are returned when the version query yields no rows.
        String friendlyVersion = "0";
        String version = "0";
        final Rdsa2Command command = new Rdsa2Command(this.connection, "SQL");
        command.setCommandText(QUERY_DAS_INFO);
        command.setExpectedStatementCategory(CommandKind.DataQuery.getId());
        // try-with-resources closes the result even when reading a cell throws; executeQuery gets
        // null because this query binds no parameters.
        try (final Rdsa2Result rdsa2ResultDasVersion = command.createRdsa2Result(command.executeQuery(null))) {
            if (rdsa2ResultDasVersion.next()) {
                // String.valueOf turns a null cell into the text "null", not into a Java null.
                version = String.valueOf(rdsa2ResultDasVersion.getObject(1));
                friendlyVersion = String.valueOf(rdsa2ResultDasVersion.getObject(2));
            }
        }
        return new String[]{version, friendlyVersion };
    }

    /**
     * All four lists become empty strings. Whichever getter calls this first fills all of them, so
     * none of the four getters calls it again unless a subclass override leaves one null.
     */
    protected void setScalarFunctions() throws InternalException, ConnectException, DriverException {
        this.numericFunctions = "";
        this.stringFunctions = "";
        this.systemFunctions = "";
        this.timeDateFunctions = "";
    }

    /**
     * This and the other empty getters give a fresh result set on every call, with column names
     * and no rows.
     */
    ResultSet getAttributes() throws DriverException {
    	String[] columns = {
            "TYPE_CAT","TYPE_SCHEM","TYPE_NAME","ATTR_NAME","DATA_TYPE",
            "ATTR_TYPE_NAME","ATTR_SIZE","DECIMAL_DIGITS","NUM_PREC_RADIX","NULLABLE",
            "REMARKS","ATTR_DEF","SQL_DATA_TYPE","SQL_DATETIME_SUB","CHAR_OCTET_LENGTH",
            "ORDINAL_POSITION","IS_NULLABLE","SCOPE_CATALOG","SCOPE_SCHEMA","SCOPE_TABLE",
            "SOURCE_DATA_TYPE" 
        };
        return createEmptyInternalResultSet(columns);
    }

    ResultSet getBestRowIdentifier() throws DriverException {
    	String[] columns = {
            "SCOPE","COLUMN_NAME","DATA_TYPE","TYPE_NAME","COLUMN_SIZE",
            "BUFFER_LENGTH","DECIMAL_DIGITS","PSEUDO_COLUMN" 
        };
        return createEmptyInternalResultSet(columns);
    }

    /**
     * Builds the set when nothing is cached or the cached one was closed; otherwise the cached set
     * is rewound and returned.
     */
    InternalResultSet getCatalogs() throws SQLException, ConnectException, DriverException, InternalException {
    	if(resultSetCatalogs == null || resultSetCatalogs.isClosed()) {
    		final InternalResultSet catalogs = createInternalResultSet("Catalogs");
        	catalogs.addColumn("TABLE_CAT");
        	final Rdsa2Result rdsa2ResultCatalogs = getSchemaReader(SchemaCollection.Catalogs, null);
        	try {
	        	int row = 0;
	        	while(rdsa2ResultCatalogs.next()) {
	        		// The catalog name is read from reader column 0, and a null name is stored as
	        		// the text "null".
	        		catalogs.putData(row, 0, String.valueOf(rdsa2ResultCatalogs.getObject(0)));
	        		row++;
	        	}
	        	// Cached only once every row is read, so a failed query runs again on the next call.
	        	resultSetCatalogs = catalogs;
        	} finally {
        		if(rdsa2ResultCatalogs != null) {
        			rdsa2ResultCatalogs.close();
        		}
        	}
    	} else {
    		// Rewinding lets a caller who read the cached set to its end see every row again,
    		// because all callers share one instance.
    		resultSetCatalogs.beforeFirst();
    	}
        return resultSetCatalogs;
    }

    /**
     * Only the unrestricted list is cached; calls with a catalog or pattern go straight to the
     * two-argument overload and query every time.
     */
    InternalResultSet getSchemas() throws SQLException, ConnectException, DriverException, InternalException {
    	if(this.resultSetAllSchemas == null || this.resultSetAllSchemas.isClosed()) {
    		this.resultSetAllSchemas = getSchemas(null, null);
    	} else {
    		this.resultSetAllSchemas.beforeFirst();
    	}
        return this.resultSetAllSchemas;
    }

    /**
     * Returns TABLE_SCHEM and TABLE_CATALOG rows that match the restrictions. The set is named
     * from the arguments, so catalog null and pattern "S%" give "Schemas_All_S%".
     */
    InternalResultSet getSchemas(
    		final String p_Catalog,
    		final String p_SchemaPattern) throws ConnectException, DriverException, InternalException {

    	final String[] restrictions = {p_Catalog, p_SchemaPattern};

        final String resultSetName = "Schemas_" + (p_Catalog != null ? p_Catalog: "All")
        		+ "_" + (p_SchemaPattern != null ? p_SchemaPattern : "All");

    	final InternalResultSet resultSetSchemas = createInternalResultSet(resultSetName);
    	resultSetSchemas.addColumn ("TABLE_SCHEM");
    	resultSetSchemas.addColumn ("TABLE_CATALOG");
    	int row = 0;

    	final Rdsa2Result rdsa2ResultSchemas = getSchemaReader(SchemaCollection.Schemas, restrictions);
    	try {
    		while (rdsa2ResultSchemas.next()) {
    			// Objects.toString with a null default keeps a missing name null, unlike
    			// String.valueOf, so the empty-name test below sees it.
    			final String schemaName = Objects.toString(rdsa2ResultSchemas.getObject(0), null);
    			final String catalogName = Objects.toString(rdsa2ResultSchemas.getObject(1), null);

                // If there is no item in the table_schem column, then the provider doesn't support schemas.
                if (schemaName == null || schemaName.trim().isEmpty()) {
                	// Reading stops at the first blank schema name. Rows already added stay in the
                	// returned set, and the flag stays false for the life of this object.
                	this.providerSupportsSchema = false;
                    break;
                }

                // In the unrestricted call a repeated schema keeps a single row with no catalog
                int foundSchemaRowPosition = -1;
                // Only the fully unrestricted call removes repeated names, and only once at least
                // one row exists to search.
                if (p_Catalog == null
                		&& p_SchemaPattern == null
                		&& resultSetSchemas.getInternalData() != null) {
                	foundSchemaRowPosition = findSchema(schemaName, resultSetSchemas);
                }

                if (foundSchemaRowPosition != -1) {
                    // A repeat keeps the first row and blanks its catalog. For example,
                    // ("dbo","A") followed by ("DBO","B") leaves one row, "dbo" with a null
                    // catalog, and row is not advanced.
                    resultSetSchemas.getInternalData().get(foundSchemaRowPosition)[1] = null;
                } else {
                	resultSetSchemas.putData(row, 0, schemaName);
                	resultSetSchemas.putData(row,1,catalogName);
                	row++;
                }
            }
    	} finally {
    		if(rdsa2ResultSchemas != null) {
    			rdsa2ResultSchemas.close(); 
    		}
    	}

    	return resultSetSchemas;
    }

    /**
     * p_Types picks which of two queries run: TABLE and VIEW are matched case-insensitively, and
     * any other name is ignored. A list holding only "SYSTEM TABLE" runs neither query and returns
     * an empty set.
     */
    ResultSet getTables(
            final String p_Catalog,
            final String p_SchemaNamePattern,
            final String p_TableNamePattern,
            final String[] p_Types) throws ConnectException, DriverException, InternalException {

    	InternalResultSet resultSetTables = null;
    	Rdsa2Result rdsa2ResultTables = null;
    	Rdsa2Result rdsa2ResultViews = null;

    	final String[] restrictions = {
    			p_Catalog, 
    			p_SchemaNamePattern,
    			p_TableNamePattern
    	};

    	try {
    		resultSetTables = createInternalResultSet("Tables");

    		resultSetTables.addColumn("TABLE_CAT");
    		resultSetTables.addColumn("TABLE_SCHEM");
    		resultSetTables.addColumn("TABLE_NAME");
    		resultSetTables.addColumn("TABLE_TYPE");
    		resultSetTables.addColumn("REMARKS");
    		resultSetTables.addColumn("TYPE_CAT");
    		resultSetTables.addColumn("TYPE_SCHEM");
    		resultSetTables.addColumn("TYPE_NAME");
    		resultSetTables.addColumn("SELF_REFERENCING_COL_NAME");
    		resultSetTables.addColumn("REF_GENERATION");

    		int row = 0;

    		boolean getTables = false;
    		boolean getViews = false;

    		// No requested types means all table types.
    		if (p_Types == null || p_Types.length == 0){
    			getTables = true;
    			getViews = true;
    		} else {
    			for (final String type : p_Types) {
    				if (type != null) {
    					if (type.equalsIgnoreCase("TABLE")) {
    						getTables = true;
    					}
    					if (type.equalsIgnoreCase("VIEW")) {
    						getViews = true;
    					}
    				}
    			}
    		}

    		if (getTables) {
    			// Tables are read first and views are appended after them, with the same row
    			// counter, so view rows follow every table row.
    			rdsa2ResultTables = getSchemaReader(SchemaCollection.Tables, restrictions);
    			while (rdsa2ResultTables.next()){
    				resultSetTables.putData(row, 0, String.valueOf(rdsa2ResultTables.getObject(0)));
    				resultSetTables.putData(row, 1, String.valueOf(rdsa2ResultTables.getObject(1)));
    				resultSetTables.putData(row, 2, String.valueOf(rdsa2ResultTables.getObject(2)));
    				// TABLE_TYPE is fixed by which query produced the row, and REMARKS is an empty
    				// string; columns 5 to 9 are never written.
    				resultSetTables.putData(row, 3, "TABLE");
    				resultSetTables.putData(row, 4, "");
    				row++;
    			}
    		}

    		if (getViews) {
    			rdsa2ResultViews = getSchemaReader(SchemaCollection.Views, restrictions);
    			while (rdsa2ResultViews.next()){
    				resultSetTables.putData(row, 0, String.valueOf(rdsa2ResultViews.getObject(0)));
    				resultSetTables.putData(row, 1, String.valueOf(rdsa2ResultViews.getObject(1)));
    				resultSetTables.putData(row, 2, String.valueOf(rdsa2ResultViews.getObject(2)));
    				resultSetTables.putData(row, 3, "VIEW");
    				resultSetTables.putData(row, 4, "");
    				row++;
    			}
    		}
    	} finally {
    		// Each reader is closed if it was opened. When the tables query throws, the views
    		// reader is still null and is skipped.
    		if(rdsa2ResultTables != null) {
    			rdsa2ResultTables.close();
    		}
    		if(rdsa2ResultViews != null) {
    			rdsa2ResultViews.close();
    		}
    	}
    	return resultSetTables;

    }

    /**
     * Cached like getCatalogs, except that the field is assigned before it is filled, which is why
     * the catch below resets it.
     */
    ResultSet getDataTypes() throws DriverException, SQLException, ConnectException, InternalException {
        if (this.resultSetDataTypes == null || this.resultSetDataTypes.isClosed()) {
            final Rdsa2Result rdsa2ResultDataTypes = getSchemaReader(SchemaCollection.DataTypes, null);
            try {
            	this.resultSetDataTypes = createInternalResultSet("DataTypes");
            	// Later code reads these columns by position: TYPE_NAME at 0, DATA_TYPE at 1 and
            	// RDSA_TYPE at 18. Reordering them would break both type-name lookups.
            	resultSetDataTypes.addColumn("TYPE_NAME", Types.NVARCHAR);
            	resultSetDataTypes.addColumn("DATA_TYPE", Types.INTEGER);
            	resultSetDataTypes.addColumn("PRECISION", Types.INTEGER);
            	resultSetDataTypes.addColumn("LITERAL_PREFIX", Types.NVARCHAR);
            	resultSetDataTypes.addColumn("LITERAL_SUFFIX", Types.NVARCHAR);
            	resultSetDataTypes.addColumn("CREATE_PARAMS", Types.NVARCHAR);
            	resultSetDataTypes.addColumn("NULLABLE", Types.SMALLINT);
            	resultSetDataTypes.addColumn("CASE_SENSITIVE", Types.BOOLEAN);
            	resultSetDataTypes.addColumn("SEARCHABLE", Types.SMALLINT);
            	resultSetDataTypes.addColumn("UNSIGNED_ATTRIBUTE", Types.BOOLEAN);
            	resultSetDataTypes.addColumn("FIXED_PREC_SCALE", Types.BOOLEAN);
            	resultSetDataTypes.addColumn("AUTO_INCREMENT", Types.BOOLEAN);
            	resultSetDataTypes.addColumn("LOCAL_TYPE_NAME", Types.NVARCHAR);
            	resultSetDataTypes.addColumn("MINIMUM_SCALE", Types.SMALLINT);
            	resultSetDataTypes.addColumn("MAXIMUM_SCALE", Types.SMALLINT);
            	resultSetDataTypes.addColumn("SQL_DATA_TYPE", Types.INTEGER);
            	resultSetDataTypes.addColumn("SQL_DATETIME_SUB", Types.INTEGER);
            	resultSetDataTypes.addColumn("NUM_PREC_RADIX", Types.INTEGER);
            	resultSetDataTypes.addColumn("RDSA_TYPE", Types.TINYINT);

            	int row = 0;
            	while (rdsa2ResultDataTypes.next()) {
            		// Reader column 1 must hold an Integer, which is narrowed to a byte type code;
            		// any other class raises a ClassCastException, and the catch below handles it.
            		final RDSADataType rdsaType = RDSADataType.getRdsaTypeFromRdsaTypeCode((byte) ((Integer) rdsa2ResultDataTypes.getObject(1)).intValue());
            		resultSetDataTypes.putData(row, 0, rdsa2ResultDataTypes.getObject(0));
            		// The lookups cast column 1 to Integer and column 18 to Byte, so the values
            		// stored here must keep those boxed types.
            		resultSetDataTypes.putData(row, 1, rdsaType.getSqlTypeCode());
            		resultSetDataTypes.putData(row, 2, RDSADataType.getPrecision(rdsaType));
            		resultSetDataTypes.putData(row, 3, getPrefix(rdsaType));
            		resultSetDataTypes.putData(row, 4, getSuffix(rdsaType));
            		resultSetDataTypes.putData(row, 5, null); // createParams
            		resultSetDataTypes.putData(row, 6, (short) 1); // nullable
            		// Only the two case-sensitive string kinds report CASE_SENSITIVE true.
            		resultSetDataTypes.putData(row, 7, rdsaType == RDSADataType.Cti_StringCS || rdsaType == RDSADataType.Cti_WStringCS);
            		resultSetDataTypes.putData(row, 8, (short) 3); // searchable
            		// UNSIGNED_ATTRIBUTE is copied unchanged from reader column 3, so its Java
            		// type is whatever the reader returns.
            		resultSetDataTypes.putData(row, 9, rdsa2ResultDataTypes.getObject(3)); // unsigned
            		resultSetDataTypes.putData(row, 10, false); // fixedPrecScale
            		resultSetDataTypes.putData(row, 11, false); // autoIncrement
            		resultSetDataTypes.putData(row, 12, null); // localTypeName
            		resultSetDataTypes.putData(row, 13, (short) 0); // minimumScale
            		resultSetDataTypes.putData(row, 14, (short) 0); // maximuScale
            		resultSetDataTypes.putData(row, 15, null); // sqlDataType (ignored per specification, set it to null)
            		resultSetDataTypes.putData(row, 16, null); // sqlDatetimesub (ignored per specification, set it to null)
            		// NUM_PREC_RADIX is 2 for the two floating kinds, R4 and R8, and 10 for every
            		// other type.
            		resultSetDataTypes.putData(row, 17, rdsaType == RDSADataType.Cti_R4 || rdsaType == RDSADataType.Cti_R8 ? 2 : 10); // radix
            		resultSetDataTypes.putData(row, 18, rdsaType.getRdsaTypeCode());
            		row ++;
            	}
            } catch (final Exception e) {
            	// A list cut short by a failed read is not kept, so the next call queries again.
            	this.resultSetDataTypes = null;
            	throw e;
            } finally {
            	if(rdsa2ResultDataTypes != null) {
            		rdsa2ResultDataTypes.close();
            	}
            }
        } else {
            // Rewinding here affects every holder of the shared set, including a caller still
            // reading it.
            this.resultSetDataTypes.beforeFirst();
        }
        return resultSetDataTypes;
    }


    /**
     * Returns one row per column matched by the four patterns. The type name comes from the cached
     * data-type list, which is queried first if it is missing, while this reader is still open.
     */
    ResultSet getColumns(
            final String p_Catalog,
            final String p_SchemaNamePattern,
            final String p_TableNamePattern,
            final String p_ColumnNamePattern)  throws NumberFormatException, SQLException, ConnectException, DriverException, InternalException {

    	Rdsa2Result rdsa2ResultColumns = null;

    	final String[] restrictions = {
    			p_Catalog,
    			p_SchemaNamePattern,
    			p_TableNamePattern,
    			p_ColumnNamePattern
    	};

    	final InternalResultSet resultSetColumns = createInternalResultSet("Columns");

    	try {
    		resultSetColumns.addColumn("TABLE_CAT");
    		resultSetColumns.addColumn("TABLE_SCHEM");
    		resultSetColumns.addColumn("TABLE_NAME");
    		resultSetColumns.addColumn("COLUMN_NAME");
    		resultSetColumns.addColumn("DATA_TYPE",Types.INTEGER);
    		resultSetColumns.addColumn("TYPE_NAME");
    		resultSetColumns.addColumn("COLUMN_SIZE",Types.INTEGER);
    		resultSetColumns.addColumn("BUFFER_LENGTH",Types.INTEGER);
    		resultSetColumns.addColumn("DECIMAL_DIGITS",Types.INTEGER);
    		resultSetColumns.addColumn("NUM_PREC_RADIX",Types.INTEGER);
    		resultSetColumns.addColumn("NULLABLE",Types.INTEGER);
    		resultSetColumns.addColumn("REMARKS");
    		resultSetColumns.addColumn("COLUMN_DEF");
    		resultSetColumns.addColumn("SQL_DATA_TYPE",Types.INTEGER);
    		resultSetColumns.addColumn("SQL_DATETIME_SUB",Types.INTEGER);
    		resultSetColumns.addColumn("CHAR_OCTET_LENGTH",Types.INTEGER);
    		resultSetColumns.addColumn("ORDINAL_POSITION",Types.INTEGER);
    		resultSetColumns.addColumn("IS_NULLABLE");
    		resultSetColumns.addColumn("SCOPE_CATALOG");
    		resultSetColumns.addColumn("SCOPE_SCHEMA");
    		resultSetColumns.addColumn("SCOPE_TABLE");
    		resultSetColumns.addColumn("SOURCE_DATA_TYPE",Types.SMALLINT);
    		resultSetColumns.addColumn("IS_AUTOINCREMENT");
    		resultSetColumns.addColumn("IS_GENERATEDCOLUMN");

    		int row = 0;

    		rdsa2ResultColumns = getSchemaReader(SchemaCollection.Columns, restrictions);
    		while (rdsa2ResultColumns.next()){

    			resultSetColumns.putData(row, 0, String.valueOf(rdsa2ResultColumns.getObject(0)));
    			resultSetColumns.putData(row, 1, String.valueOf(rdsa2ResultColumns.getObject(1)));
    			resultSetColumns.putData(row, 2, String.valueOf(rdsa2ResultColumns.getObject(2)));
    			resultSetColumns.putData(row, 3, String.valueOf(rdsa2ResultColumns.getObject(3)));

    			// The type id must arrive as a Number; it is narrowed to a byte before it is
    			// mapped to an RDSA type.
    			final byte rdsaTypeId = ((Number)rdsa2ResultColumns.getObject(4)).byteValue();
    			final RDSADataType rdsaType = RDSADataType.getRdsaTypeFromRdsaTypeCode(rdsaTypeId);
    			resultSetColumns.putData(row, 4, rdsaType.getSqlTypeCode());
    			resultSetColumns.putData(row, 5, getDSTypeNameForRDSAType(rdsaTypeId));
    			// COLUMN_SIZE takes the type's precision; BUFFER_LENGTH and DECIMAL_DIGITS at 7
    			// and 8 are never written.
    			resultSetColumns.putData(row, 6, RDSADataType.getPrecision(rdsaType)); // Precision, Digits  

    			// Every column reports radix 10, whatever its type.
    			resultSetColumns.putData(row, 9, 10);

    			// Boolean.valueOf of a string is true only for "true", in any case, so a null cell
    			// becomes "null" and counts as not nullable: NULLABLE 0 and IS_NULLABLE "NO".
    			final boolean isNullable = Boolean.valueOf(String.valueOf(rdsa2ResultColumns.getObject(5))); // NULLABLE
    			resultSetColumns.putData(row, 10, isNullable ? 1 : 0);

    			if (rdsaType.getSqlTypeCode() == Types.NVARCHAR || rdsaType.getSqlTypeCode() == Types.VARCHAR) {
    				// CHAR_OCTET_LENGTH is set only for VARCHAR and NVARCHAR columns, from the
    				// type's buffer size.
    				resultSetColumns.putData(row, 15, rdsaType.getBufSize());
    			}

    			final Object ordinal = rdsa2ResultColumns.getObject(6); // ORDINAL
    			// A null ordinal becomes 0. Text that is not a plain integer, such as "1.0", makes
    			// Integer.valueOf throw NumberFormatException, which the method declares.
    			resultSetColumns.putData(row,16, Integer.valueOf(String.valueOf(ordinal != null ? ordinal : Integer.valueOf(0))));
    			resultSetColumns.putData(row,17,isNullable ? "YES" : "NO");

    			row ++;
    		}
    	} finally {
    		if(rdsa2ResultColumns != null) {
    			rdsa2ResultColumns.close();
    		}
    	}
    	return resultSetColumns;
    }

    /**
     * Fills one set in two passes with one running row counter: parameters first, then result
     * columns. COLUMN_TYPE follows the JDBC codes, 1 for an input column and 5 for a result
     * column.
     */
    ResultSet getFunctionColumns(
            final String p_Catalog,
            final String p_SchemaPattern,
            final String p_FunctionNamePattern,
            final String p_ColumnNamePattern) throws ConnectException, DriverException, InternalException {

    	Rdsa2Result rdsa2ResultFunctionColumns = null;

    	final String[] restrictions = {
    			p_Catalog,
    			p_SchemaPattern,
    			p_FunctionNamePattern,
    			p_ColumnNamePattern
    	};

    	final InternalResultSet resultSetFunctionColumns = createInternalResultSet("FunctionColumns");
    	resultSetFunctionColumns.addColumn("FUNCTION_CAT");
    	resultSetFunctionColumns.addColumn("FUNCTION_SCHEM");
    	resultSetFunctionColumns.addColumn("FUNCTION_NAME");
    	resultSetFunctionColumns.addColumn("COLUMN_NAME");
    	resultSetFunctionColumns.addColumn("COLUMN_TYPE",Types.SMALLINT);
    	resultSetFunctionColumns.addColumn("DATA_TYPE",Types.INTEGER);
    	resultSetFunctionColumns.addColumn("TYPE_NAME");
    	resultSetFunctionColumns.addColumn("PRECISION",Types.INTEGER);
    	resultSetFunctionColumns.addColumn("LENGTH",Types.INTEGER);
    	resultSetFunctionColumns.addColumn("SCALE",Types.SMALLINT);
    	resultSetFunctionColumns.addColumn("RADIX",Types.SMALLINT);
    	resultSetFunctionColumns.addColumn("NULLABLE",Types.SMALLINT);
    	resultSetFunctionColumns.addColumn("REMARKS");
    	resultSetFunctionColumns.addColumn("CHAR_OCTET_LENGTH",Types.INTEGER);
    	resultSetFunctionColumns.addColumn("ORDINAL_POSITION",Types.INTEGER);
    	resultSetFunctionColumns.addColumn("IS_NULLABLE");
    	resultSetFunctionColumns.addColumn("SPECIFIC_NAME");

    	int row = 0;

    	// UDF parameters
    	try {
    		rdsa2ResultFunctionColumns = getSchemaReader(SchemaCollection.ProcedureParameters, restrictions);
    		while (rdsa2ResultFunctionColumns.next()) {
    			resultSetFunctionColumns.putData(row,0, rdsa2ResultFunctionColumns.getObject(0));
    			resultSetFunctionColumns.putData(row,1, rdsa2ResultFunctionColumns.getObject(1));
    			resultSetFunctionColumns.putData(row,2, rdsa2ResultFunctionColumns.getObject(2));
    			resultSetFunctionColumns.putData(row,3, rdsa2ResultFunctionColumns.getObject(3));
    			resultSetFunctionColumns.putData(row,4, Short.valueOf((short)1));

    			// The type id goes through its text, so it must read as a whole number from -128
    			// to 127; anything else throws NumberFormatException.
    			final Byte rdsaTypeId = Byte.valueOf(String.valueOf(rdsa2ResultFunctionColumns.getObject(4)));
    			final RDSADataType rdsaType = RDSADataType.getRdsaTypeFromRdsaTypeCode(rdsaTypeId);

    			resultSetFunctionColumns.putData(row,5, rdsaType.getSqlTypeCode());
    			resultSetFunctionColumns.putData(row,6, rdsaType.getSqlTypeName());
    			resultSetFunctionColumns.putData(row,7, RDSADataType.getPrecision(rdsaType)); // Precision
    			resultSetFunctionColumns.putData(row,8, rdsaType.getBufSize());

    			final Boolean isNullable = Boolean.valueOf(String.valueOf(rdsa2ResultFunctionColumns.getObject(5))); // NULLABLE
    			// NULLABLE is 1 or 0 as a short; SCALE and RADIX at 9 and 10 are left unset.
    			resultSetFunctionColumns.putData(row,11,(short)(isNullable.booleanValue() ? 1 : 0));
    			resultSetFunctionColumns.putData(row,12,"");
    			if (rdsaType.getSqlTypeCode() == Types.NVARCHAR || rdsaType.getSqlTypeCode() == Types.VARCHAR) {
    				resultSetFunctionColumns.putData(row,13, rdsaType.getBufSize());
    			}

    			final Object ordinal = rdsa2ResultFunctionColumns.getObject(6); // ORDINAL
    			resultSetFunctionColumns.putData(row,14, Integer.valueOf(String.valueOf(ordinal != null ? ordinal : Integer.valueOf(0))));
    			if (isNullable != null) {
    				resultSetFunctionColumns.putData(row,15, (isNullable.booleanValue() ? "YES" : "NO"));    
    			} else { // unknown
    				resultSetFunctionColumns.putData(row,15, "");    
    			}
    			// SPECIFIC_NAME repeats the function name from reader column 2.
    			resultSetFunctionColumns.putData(row,16, rdsa2ResultFunctionColumns.getObject(2));//FUNCTION_NAME
    			row++;
    		}
    	} finally {
    		// The parameter reader is closed before the same variable is reused for the
    		// result-column query.
    		if(rdsa2ResultFunctionColumns != null) {
    			rdsa2ResultFunctionColumns.close();
    		}
    	}

    	// UDF result columns
    	try {
    		rdsa2ResultFunctionColumns = getSchemaReader(SchemaCollection.ProcedureColumns, restrictions);
    		while (rdsa2ResultFunctionColumns.next()) {
    			resultSetFunctionColumns.putData(row,0, rdsa2ResultFunctionColumns.getObject(0));
    			resultSetFunctionColumns.putData(row,1, rdsa2ResultFunctionColumns.getObject(1));
    			resultSetFunctionColumns.putData(row,2, rdsa2ResultFunctionColumns.getObject(2));
    			resultSetFunctionColumns.putData(row,3, rdsa2ResultFunctionColumns.getObject(3));
    			// 5 marks these rows as result columns, which sets them apart from the parameter
    			// rows above that use 1.
    			resultSetFunctionColumns.putData(row,4, Short.valueOf((short)5));

    			final Byte rdsaTypeId = Byte.valueOf(String.valueOf(rdsa2ResultFunctionColumns.getObject(4)));
    			final RDSADataType rdsaType = RDSADataType.getRdsaTypeFromRdsaTypeCode(rdsaTypeId);

    			resultSetFunctionColumns.putData(row,5, rdsaType.getSqlTypeCode());
    			resultSetFunctionColumns.putData(row,6, rdsaType.getSqlTypeName());
    			resultSetFunctionColumns.putData(row,7, RDSADataType.getPrecision(rdsaType)); // Precision
    			resultSetFunctionColumns.putData(row,8, rdsaType.getBufSize());

    			final Boolean isNullable = Boolean.valueOf(String.valueOf(rdsa2ResultFunctionColumns.getObject(5))); //NULLABLE
    			resultSetFunctionColumns.putData(row,11,(short)(isNullable.booleanValue() ? 1 : 0));
    			resultSetFunctionColumns.putData(row,12,"");
    			if (rdsaType.getSqlTypeCode() == Types.NVARCHAR || rdsaType.getSqlTypeCode() == Types.VARCHAR) {
    				resultSetFunctionColumns.putData(row,13, rdsaType.getBufSize());
    			}

    			final Object ordinal = rdsa2ResultFunctionColumns.getObject(6);
    			resultSetFunctionColumns.putData(row,14, Integer.valueOf(String.valueOf(ordinal != null ? ordinal : Integer.valueOf(0))));

    			if (isNullable != null) {
    				resultSetFunctionColumns.putData(row,15, (isNullable.booleanValue() ? "YES" : "NO"));    
    			} else { // unknown
    				resultSetFunctionColumns.putData(row,15, "");    
    			}
    			resultSetFunctionColumns.putData(row,16, rdsa2ResultFunctionColumns.getObject(2));//FUNCTION_NAME
    			row++;
    		}
    	} finally {
    		if(rdsa2ResultFunctionColumns != null) {
    			rdsa2ResultFunctionColumns.close();
    		}
    	}

    	return resultSetFunctionColumns;
    }

    /**
     * Each row reports FUNCTION_TYPE 2, the JDBC code for a function that returns a table, and
     * uses the function name as SPECIFIC_NAME.
     */
    ResultSet getFunctions(
            final String p_Catalog,
            final String p_SchemaPattern,
            final String p_FunctionNamePattern)  throws ConnectException, DriverException, InternalException {

    	Rdsa2Result rdsa2ResultFunctions = null;

    	final String[] restrictions = {
    			p_Catalog, 
    			p_SchemaPattern,
    			p_FunctionNamePattern
    	};

    	final InternalResultSet resultSetFunctions = createInternalResultSet("Functions");
    	resultSetFunctions.addColumn("FUNCTION_CAT");
    	resultSetFunctions.addColumn("FUNCTION_SCHEM");
    	resultSetFunctions.addColumn("FUNCTION_NAME");
    	resultSetFunctions.addColumn("REMARKS");
    	resultSetFunctions.addColumn("FUNCTION_TYPE",Types.SMALLINT);
    	resultSetFunctions.addColumn("SPECIFIC_NAME");

    	try {
    		rdsa2ResultFunctions = getSchemaReader(SchemaCollection.Procedures, restrictions);
    		int rows = 0;
    		while (rdsa2ResultFunctions.next()) {
    			// String.valueOf stores a null cell as the text "null" in all four copied columns.
    			resultSetFunctions.putData(rows, 0, String.valueOf(rdsa2ResultFunctions.getObject(0)));
    			resultSetFunctions.putData(rows, 1, String.valueOf(rdsa2ResultFunctions.getObject(1)));
    			resultSetFunctions.putData(rows, 2, String.valueOf(rdsa2ResultFunctions.getObject(2)));
    			resultSetFunctions.putData(rows, 3, String.valueOf(rdsa2ResultFunctions.getObject(3)));
    			resultSetFunctions.putData(rows, 4, Short.valueOf((short)2));
    			resultSetFunctions.putData(rows, 5, String.valueOf(rdsa2ResultFunctions.getObject(2)));
    			rows++;
    		}
    	} finally {
    		if(rdsa2ResultFunctions != null) {
    			rdsa2ResultFunctions.close();
    		}
    	}
    	return resultSetFunctions;
    }

    /**
     * Returns one row per key column, with KEY_SEQ taken from reader column 4 and PK_NAME from
     * column 5.
     */
    ResultSet getPrimaryKeys(
    		final String p_Catalog,
            final String p_Schema,
            final String p_Table)  throws ConnectException, DriverException, InternalException {

    	Rdsa2Result rdsa2ResultPrimaryKeys = null;

    	final String[] restrictions = {
    			p_Catalog, 
    			p_Schema,
    			p_Table
    	};

    	final InternalResultSet resultSetPrimaryKeys = createInternalResultSet("PrimaryKeys");
    	resultSetPrimaryKeys.addColumn("TABLE_CAT");
    	resultSetPrimaryKeys.addColumn("TABLE_SCHEM");
    	resultSetPrimaryKeys.addColumn("TABLE_NAME");
    	resultSetPrimaryKeys.addColumn("COLUMN_NAME");
    	resultSetPrimaryKeys.addColumn("KEY_SEQ",Types.SMALLINT);
    	resultSetPrimaryKeys.addColumn("PK_NAME");

    	try {
    		rdsa2ResultPrimaryKeys = getSchemaReader(SchemaCollection.PrimaryKeys, restrictions);
    		int rows = 0;
    		while (rdsa2ResultPrimaryKeys.next()) {
    			resultSetPrimaryKeys.putData(rows, 0, String.valueOf(rdsa2ResultPrimaryKeys.getObject(0)));
    			resultSetPrimaryKeys.putData(rows, 1, String.valueOf(rdsa2ResultPrimaryKeys.getObject(1)));
    			resultSetPrimaryKeys.putData(rows, 2, String.valueOf(rdsa2ResultPrimaryKeys.getObject(2)));
    			resultSetPrimaryKeys.putData(rows, 3, String.valueOf(rdsa2ResultPrimaryKeys.getObject(3)));
    			final Object ordinal = rdsa2ResultPrimaryKeys.getObject(4); // ORDINAL
    			// A null ordinal becomes 0; text outside the short range, or not an integer, makes
    			// Short.valueOf throw NumberFormatException.
    			resultSetPrimaryKeys.putData(rows, 4, Short.valueOf(String.valueOf(ordinal != null ? ordinal : Integer.valueOf(0))));
    			resultSetPrimaryKeys.putData(rows, 5, String.valueOf(rdsa2ResultPrimaryKeys.getObject(5)));
    			rows++;         		
    		}
    	} finally {
    		if(rdsa2ResultPrimaryKeys != null) {
    			rdsa2ResultPrimaryKeys.close();
    		}
    	}
    	return resultSetPrimaryKeys;        
    }

    /**
     * Needs no query: the two rows are fixed, and they match the two type names getTables accepts.
     */
    ResultSet getTableTypes() throws SQLException, DriverException {
        if (resultSetTableTypes != null && !resultSetTableTypes.isClosed()) {
        	resultSetTableTypes.beforeFirst();
        } else {
        	resultSetTableTypes = createInternalResultSet("TableTypes");
        	resultSetTableTypes.addColumn("TABLE_TYPE");

        	// Change here if something is added
        	resultSetTableTypes.putData(0, 0, "TABLE");
        	resultSetTableTypes.putData(1, 0, "VIEW");
        }

        return resultSetTableTypes;
    }

    /**
     * Scans the data-type rows in order and returns the first TYPE_NAME whose DATA_TYPE equals
     * p_SQLType, so when two types share a SQL code the earlier row wins. No match gives text such
     * as "Unknown (12)".
     */
    String getDSTypeNameForSQLType(final int p_SQLType) throws SQLException, DriverException, ConnectException, InternalException {
        this.logger.finest("Database-specific type name for SQL data type " + p_SQLType);
        // Loaded only when not cached, so a caller's cursor on the list is not rewound here.
        if (this.resultSetDataTypes == null || this.resultSetDataTypes.isClosed()) {
            getDataTypes();
        }

        for (final Object[] obj : this.resultSetDataTypes.getInternalData()) {
            // The Integer in column 1 is unboxed and compared as an int.
            if (((Integer) obj[1]) == p_SQLType) { // DATA_TYPE
                return (String) obj[0]; // TYPE_NAME
            }
        }
        return "Unknown (" + p_SQLType + ")";
    }

    /**
     * Same scan keyed on the RDSA code in column 18. An unknown code 5 gives "Unknown RDSA(5)",
     * and the list is loaded without rewinding it.
     */
    String getDSTypeNameForRDSAType(final byte p_RDSAType) throws SQLException, ConnectException, DriverException, InternalException{
        this.logger.finest("Database-specific type name for RDSA data type " + p_RDSAType);
        if (this.resultSetDataTypes == null || this.resultSetDataTypes.isClosed()) {
            getDataTypes();
        }
        for (final Object[] obj : this.resultSetDataTypes.getInternalData()) {
            // The Byte is unboxed and widened for the comparison with p_RDSAType.
            if (((Byte) obj[18]) == p_RDSAType){
                return (String) obj[0]; 
            }
        }
        return "Unknown RDSA(" + p_RDSAType + ")";
    }

    ResultSet getProcedures() throws DriverException {
    	// Columns 4 to 6 are named res4, res5 and res6 so that the column count and positions stay
    	// fixed.
    	String[] columns = {"PROCEDURE_CAT","PROCEDURE_SCHEM","PROCEDURE_NAME","res4","res5","res6","REMARKS","PROCEDURE_TYPE","SPECIFIC_NAME"};
        return createEmptyInternalResultSet(columns);
    }

    ResultSet getClientInfoProperties() throws DriverException  {
    	String[] columns = {"NAME","MAX_LEN","DEFAULT_VALUE","DESCRIPTION"};
        return createEmptyInternalResultSet(columns);
    }

    ResultSet getColumnPrivileges() throws DriverException {
    	String[] columns = {"TABLE_CAT","TABLE_SCHEM","TABLE_NAME","COLUMN_NAME","GRANTOR","GRANTEE","PRIVILEGE","IS_GRANTABLE"};
        return createEmptyInternalResultSet(columns);
    }

    ResultSet getCrossReference() throws DriverException {
    	return createEmptyInternalResultSet(COLUMNS_KEYS);
    }

    ResultSet getExportedKeys() throws DriverException {
    	return createEmptyInternalResultSet(COLUMNS_KEYS);
    }

    ResultSet getImportedKeys() throws DriverException {
    	return createEmptyInternalResultSet(COLUMNS_KEYS);
    }

    /**
     * The value means something only after getSchemas has run; before that it is always true.
     */
    boolean getProviderSupportsSchema() {
        return this.providerSupportsSchema;
    }

    ResultSet getIndexInfo() throws DriverException {
    	String[] columns = {"TABLE_CAT","TABLE_SCHEM","TABLE_NAME","NON_UNIQUE",
                		   "INDEX_QUALIFIER","INDEX_NAME","TYPE","ORDINAL_POSITION","COLUMN_NAME",
                		   "ASC_OR_DESC","CARDINALITY","PAGES","FILTER_CONDITION"};
    	return createEmptyInternalResultSet(columns);
    }

    ResultSet getProcedureColumns() throws DriverException {
    	String[] columns = {"PROCEDURE_CAT","PROCEDURE_SCHEM","PROCEDURE_NAME", 
    			            "COLUMN_NAME","COLUMN_TYPE","DATA_TYPE",
    			            "TYPE_NAME","PRECISION","LENGTH", "SCALE",
    			            "RADIX","NULLABLE","REMARKS","COLUMN_DEF",
    			            "SQL_DATA_TYPE","SQL_DATETIME_SUB","CHAR_OCTET_LENGTH",
    			            "ORDINAL_POSITION","IS_NULLABLE","SPECIFIC_NAME"};
    	return createEmptyInternalResultSet(columns);
    }

    ResultSet getSuperTables() throws DriverException {
    	String[] columns = {"TABLE_CAT","TABLE_SCHEM","TABLE_NAME","SUPERTABLE_NAME"};
        return createEmptyInternalResultSet(columns);
    }

    ResultSet getSuperTypes() throws DriverException {
    	String[] columns = {"TYPE_CAT","TYPE_SCHEM","TYPE_NAME","SUPERTYPE_CAT",
    			            "SUPERTYPE_SCHEM","SUPERTYPE_NAME"};
        return createEmptyInternalResultSet(columns);
    }

    ResultSet getTablePrivileges() throws DriverException {
    	String[] columns = {"TABLE_CAT","TABLE_SCHEM","TABLE_NAME","GRANTOR","GRANTEE","PRIVILEGE",
    			"IS_GRANTABLE"};
        return createEmptyInternalResultSet(columns);
    }

    ResultSet getUDTs() throws DriverException {
    	String[] columns = {"TYPE_CAT","TYPE_SCHEM","TYPE_NAME","CLASS_NAME","DATA_TYPE",
    			"REMARKS","BASE_TYPE"};
        return createEmptyInternalResultSet(columns);
    }

    ResultSet getVersionColumns() throws DriverException {
    	String[] columns = {"SCOPE","COLUMN_NAME","DATA_TYPE","TYPE_NAME","COLUMN_SIZE",
    			"BUFFER_LENGTH","DECIMAL_DIGITS","PSEUDO_COLUMN"};
        return createEmptyInternalResultSet(columns);
    }

    ResultSet getPseudoColumns() throws DriverException {
    	String[] columns = {"TABLE_CAT","TABLE_SCHEM","TABLE_NAME","COLUMN_NAME","DATA_TYPE",
    			"COLUMN_SIZE","DECIMAL_DIGITS","NUM_PREC_RADIX","COLUMN_USAGE","REMARKS",
    			"CHAR_OCTET_LENGTH","IS_NULLABLE"};
        return createEmptyInternalResultSet(columns);
    }

    /**
     * Each of the four getters fills its list on first use and then returns the stored string.
     */
    String getNumericFunctions() throws ConnectException, InternalException, DriverException {
        if (this.numericFunctions == null) {
            setScalarFunctions();
        }

        return this.numericFunctions;
    }

    String getStringFunctions() throws ConnectException, InternalException, DriverException {
        if (this.stringFunctions == null) {
            setScalarFunctions();
        }
        return this.stringFunctions;
    }

    String getSystemFunctions() throws ConnectException, InternalException, DriverException {
        if (this.systemFunctions == null) {
            setScalarFunctions();
        }
        return this.systemFunctions;
    }

    String getTimeDateFunctions() throws ConnectException, InternalException, DriverException {
        if (this.timeDateFunctions == null) {
            setScalarFunctions();
        }
        return this.timeDateFunctions;
    }

    /**
     * Every empty set carries the same name, and its columns are set in one call to setColumns
     * instead of one addColumn per column.
     */
    private ResultSet createEmptyInternalResultSet(final String[] columnNames) throws DriverException {
        final InternalResultSet resultSet = createInternalResultSet("EmptyInternalResultSet");
        resultSet.setColumns(columnNames);
        return resultSet;
    }

    /**
     * Returns the row index of the first stored schema whose name equals p_Name, ignoring case, or
     * -1. For example, searching "SALES" in rows ("sales","main") and ("hr","main") gives 0. A
     * stored null name is compared as the text "null".
     */
    private int findSchema(final String p_Name, final InternalResultSet resultSetSchemas) {
        int p_Position = 0;
        for (final Object[] t_Schema : resultSetSchemas.getInternalData()) {
        	String t_Name = String.valueOf(t_Schema[0]);
            if (t_Name.equalsIgnoreCase(p_Name)) {
                return p_Position;
            }
            p_Position++;
        }
        return -1;
    }

    /**
     * The caller owns the returned result and must close it; every getter here does so in a
     * finally block.
     */
    private Rdsa2Result getSchemaReader(
            final SchemaCollection p_MetadataType,
            final String[] p_Restrictions) throws InternalException, ConnectException, DriverException {
    	final Rdsa2Command command = new Rdsa2Command(this.connection, "SQL");
    	command.setExpectedStatementCategory(CommandKind.DataQuery.getId());

    	final ArrayList<Object> parametersData = new ArrayList<>();
    	// The command text and values come only from the subclass, so the parameter count below is
    	// however many values it appended.
    	setMetadataCommandTextAndParametersData(command, parametersData, p_MetadataType, p_Restrictions);

    	final int parametersDataSize = parametersData.size();

    	final ParameterDefinition[] parameterDefinition = new ParameterDefinition[parametersDataSize];

    	// Every metadata parameter is a nullable string named p1, p2, ...
    	final TypeUsage typeUsage = new TypeUsage(TypeId.String, true, 0);
    	for (int i = 0; i < parametersDataSize; i++) {
    		final String parameterName = "p" + (i + 1);
    		parameterDefinition[i] = new ParameterDefinition(parameterName, typeUsage);
    	}

    	// All values are bound as one parameter row, matched to the definitions by position.
    	final DataRowsToParametersAdapter parameters = new DataRowsToParametersAdapter(parameterDefinition, parametersData.toArray());
        return command.createRdsa2Result(command.executeQuery(parameters));
    }
}
