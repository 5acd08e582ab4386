/*
 * Gives JDBC clients the metadata of one connection. Each catalog call works the same way:
 * collection() opens a reader on one server schema collection, passing the caller's arguments as
 * restrictions in the collection's own order. Then a chain of addColumn calls lays out the JDBC
 * columns; the order of the calls is the column order clients see. A column either copies a source
 * column by position, or applies a MappedResultSet function to an argument, or is a constant, or
 * is always null through addNull. The remaining calls answer capability questions with fixed
 * values, apart from the few that read the connection or the Driver.
 */
package com.ralvaria.jdbc;

import com.ralvaria.rdsa.DataTypeInfo;
import com.ralvaria.rdsa.RDSADataType;
import com.ralvaria.rdsa.SchemaCollection;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

/**
 * The metadata of one connection. Its result sets are the server's schema collections, with the
 * columns named and ordered as DatabaseMetaData defines them; where a JDBC column needs a source
 * column that JDBC does not define, that source column follows the JDBC ones. The calls without a
 * collection behind them give an empty result set.
 */
public class DatabaseMetaDataImpl implements DatabaseMetaData {

	/**
	 * Taken from the connection when this object is built, and handed to every result set made
	 * here, so their logging goes to the same place.
	 */
	Logger logger;
	/**
	 * Source of the server link (rdsaConnection), of prepared statements and of the holdability;
	 * getConnection returns it as it is.
	 */
	private ConnectionImpl con;

	DatabaseMetaDataImpl(ConnectionImpl con) {
		this.con = con;
		this.logger = con.getLogger();
	}

	/**
	 * The name the server gives the type, or the RDSADataType name when the server lists no such
	 * type.
	 */
	String getNameForRDSAType(int code) {
		// The server's own type list is searched first, and the first entry whose code matches
		// gives the name, so a server name wins over the enum name.
		for (DataTypeInfo t : con.rdsaConnection.getDataTypes()) {
			if (t.getType() == code)
				return t.getName();
		}
		// Reached only when the server lists no such code; a code that neither the server nor
		// RDSADataType knows gives null.
		RDSADataType t = RDSADataType.get(code);
		return (t == null) ? null : t.name();
	}

	/**
	 * A result set over the collection's reader, with no columns yet. Restrictions holding a '%'
	 * are dropped by the reader's connection.
	 */
	private MappedResultSet collection(SchemaCollection sc, String name, String... restrictions) throws SQLException {
		// Logged at FINER before the reader is opened, so the restrictions that were sent can be
		// seen even when opening fails.
		logger.finer(name + " restricted to " + Arrays.toString(restrictions));
		try {
			// Any exception from opening the reader or building the result set is logged at SEVERE
			// and rethrown as an SQLException with the same message, keeping the original as its
			// cause.
			return new MappedResultSet(con.rdsaConnection.getSchemaReader(sc, restrictions), name, this);
		} catch (Exception e) {
			logger.severe(e.getMessage());
			throw new SQLException(e.getMessage(), e);
		}
	}

	/** Columns that are always null: constant columns without a number. */
	private static void addNull(MappedResultSet rs, int type, String... names) {
		// Each name becomes one constant column with argument 0, and its entry in orgpos, found
		// from the number addColumn returns less one, is then set to null. No names means no
		// columns are added.
		for (String name : names)
			rs.orgpos.set(rs.addColumn(name, type, MappedResultSet.CONSTNUMBERFUNCTION, 0) - 1, null);
	}

	/** The calls without a collection behind them. */
	private ResultSet empty() {
		// Each call builds a new result set, so two callers never share a cursor.
		return new ResultSetImpl(logger);
	}

	/******************** Result sets of the collections *************************/

	@Override
	public ResultSet getCatalogs() throws SQLException {
		// TABLE_CAT is the first source column; no restriction is sent, so every catalog is
		// listed.
		MappedResultSet rs = collection(SchemaCollection.Catalogs, "Catalogs");
		rs.addColumn("TABLE_CAT", 1);
		return rs;
	}

	@Override
	public ResultSet getSchemas() throws SQLException {
		// Both restrictions are null, so no catalog or schema filter is sent and all schemas are
		// listed.
		return getSchemas(null, null);
	}

	@Override
	public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
		MappedResultSet rs = collection(SchemaCollection.Schemas, "Schemas", catalog, schemaPattern);
		// JDBC puts TABLE_SCHEM before TABLE_CATALOG, while the source holds the catalog first, so
		// the positions 2 and 1 swap them.
		rs.addColumn("TABLE_SCHEM", 2);
		rs.addColumn("TABLE_CATALOG", 1);
		return rs;
	}

	/**
	 * Only TABLE and VIEW exist: asking for both (or for all) leaves the type unrestricted, and
	 * asking for neither restricts it to '', which no table has.
	 */
	@Override
	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types)
			throws SQLException {
		// Stays null, meaning no restriction, when types is null. For {"TABLE"} it becomes
		// "TABLE". For {"TABLE","VIEW","SYSTEM TABLE"} it stays null. For {"SYSTEM TABLE"} or
		// {"table"} it becomes "", because contains compares exactly and is case-sensitive.
		String type = null;
		if (types != null) {
			List<String> asked = Arrays.asList(types);
			boolean tables = asked.contains("TABLE"), views = asked.contains("VIEW");
			if (!(tables && views))
				type = tables ? "TABLE" : views ? "VIEW" : "";
		}
		// The type is the fourth restriction, after the catalog, the schema pattern and the table
		// name pattern.
		MappedResultSet rs = collection(SchemaCollection.Tables, "Tables", catalog, schemaPattern, tableNamePattern, type);
		rs.addColumn("TABLE_CAT", 1);
		rs.addColumn("TABLE_SCHEM", 2);
		rs.addColumn("TABLE_NAME", 3);
		rs.addColumn("TABLE_TYPE", 4);
		rs.addColumn("REMARKS", 5);
		// The five JDBC columns that follow REMARKS have no source column, so they are null in
		// every row but keep the JDBC positions 6 to 10.
		addNull(rs, Types.VARCHAR, "TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "SELF_REFERENCING_COL_NAME", "REF_GENERATION");
		return rs;
	}

	/**
	 * No collection lists the table types, so they come from a query of their own, with the two
	 * names bound as parameters.
	 */
	@Override
	public ResultSet getTableTypes() throws SQLException {
		// The query runs on the server through the connection and gives two rows in one TABLE_TYPE
		// column, TABLE first and VIEW second.
		PreparedStatement ps = con.prepareStatement("SELECT ? AS TABLE_TYPE UNION ALL SELECT ?");
		ps.setString(1, "TABLE");
		ps.setString(2, "VIEW");
		return ps.executeQuery();
	}

	/**
	 * TYPE_NAME and IS_NULLABLE, IS_AUTOINCREMENT, IS_GENERATEDCOLUMN are made from the trailing
	 * RDSA_DATA_TYPE (the RDSA type code) and the NULLABLE_FLAG, AUTOINCREMENT_FLAG, GENERATED_FLAG
	 * Booleans.
	 */
	@Override
	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern)
			throws SQLException {
		// The restrictions are catalog, schema pattern, table name pattern and column name
		// pattern, in that order.
		MappedResultSet rs = collection(SchemaCollection.Columns, "Columns", catalog, schemaPattern, tableNamePattern,
				columnNamePattern);
		rs.addColumn("TABLE_CAT", 1);
		rs.addColumn("TABLE_SCHEM", 2);
		rs.addColumn("TABLE_NAME", 3);
		rs.addColumn("COLUMN_NAME", 4);
		// Source column 8 holds the RDSA type code; DATATYPEFUNCTION turns it into the JDBC type
		// here, while RDSA_DATA_TYPE below passes the same column on unchanged.
		rs.addColumn("DATA_TYPE", Types.INTEGER, MappedResultSet.DATATYPEFUNCTION, 8);
		// 25 is not a source position: it is the place of RDSA_DATA_TYPE in this result set,
		// counted over the 28 columns added here. Adding or removing a column before the trailing
		// four shifts them and breaks this and the three YESNOFUNCTION arguments.
		rs.addColumn("TYPE_NAME", Types.VARCHAR, MappedResultSet.TYPENAMEFUNCTION, 25);
		rs.addColumn("COLUMN_SIZE", Types.INTEGER, MappedResultSet.COLUMNSIZEFUNCTION, 13);
		// BUFFER_LENGTH has no source but still takes position 8, so that every later column keeps
		// its JDBC number.
		addNull(rs, Types.INTEGER, "BUFFER_LENGTH");
		rs.addColumn("DECIMAL_DIGITS", Types.INTEGER, MappedResultSet.DEFAULTFUNCTION, 16);
		// Always 10, whatever the type.
		rs.addColumn("NUM_PREC_RADIX", Types.INTEGER, MappedResultSet.CONSTNUMBERFUNCTION, 10);
		// NULLABLE copies source column 17 as an integer; the Boolean form used for IS_NULLABLE
		// comes from source column 7, through NULLABLE_FLAG.
		rs.addColumn("NULLABLE", Types.INTEGER, MappedResultSet.DEFAULTFUNCTION, 17);
		addNull(rs, Types.VARCHAR, "REMARKS");
		rs.addColumn("COLUMN_DEF", 6);
		addNull(rs, Types.INTEGER, "SQL_DATA_TYPE", "SQL_DATETIME_SUB");
		rs.addColumn("CHAR_OCTET_LENGTH", Types.INTEGER, MappedResultSet.DEFAULTFUNCTION, 14);
		rs.addColumn("ORDINAL_POSITION", Types.INTEGER, MappedResultSet.DEFAULTFUNCTION, 5);
		// 26 is the place of NULLABLE_FLAG in this result set, and the function turns that Boolean
		// into the JDBC YES/NO string.
		rs.addColumn("IS_NULLABLE", Types.VARCHAR, MappedResultSet.YESNOFUNCTION, 26);
		addNull(rs, Types.VARCHAR, "SCOPE_CATALOG", "SCOPE_SCHEMA", "SCOPE_TABLE");
		addNull(rs, Types.SMALLINT, "SOURCE_DATA_TYPE");
		// 27 is the place of AUTOINCREMENT_FLAG in this result set.
		rs.addColumn("IS_AUTOINCREMENT", Types.VARCHAR, MappedResultSet.YESNOFUNCTION, 27);
		// 28 is the place of GENERATED_FLAG in this result set.
		rs.addColumn("IS_GENERATEDCOLUMN", Types.VARCHAR, MappedResultSet.YESNOFUNCTION, 28);
		// The four source-backed columns from here on follow every JDBC column, so JDBC positions
		// 1 to 24 stay exactly as DatabaseMetaData numbers them.
		rs.addColumn("RDSA_DATA_TYPE", Types.INTEGER, MappedResultSet.DEFAULTFUNCTION, 8);
		rs.addColumn("NULLABLE_FLAG", Types.BOOLEAN, MappedResultSet.DEFAULTFUNCTION, 7);
		rs.addColumn("AUTOINCREMENT_FLAG", Types.BOOLEAN, MappedResultSet.DEFAULTFUNCTION, 11);
		rs.addColumn("GENERATED_FLAG", Types.BOOLEAN, MappedResultSet.DEFAULTFUNCTION, 12);
		return rs;
	}

	@Override
	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
		// The restrictions are catalog, schema and table.
		MappedResultSet rs = collection(SchemaCollection.PrimaryKeys, "PrimaryKeys", catalog, schema, table);
		rs.addColumn("TABLE_CAT", 1);
		rs.addColumn("TABLE_SCHEM", 2);
		rs.addColumn("TABLE_NAME", 3);
		rs.addColumn("COLUMN_NAME", 4);
		// Source column 5 is copied but typed SMALLINT, the type JDBC defines for KEY_SEQ.
		rs.addColumn("KEY_SEQ", Types.SMALLINT, MappedResultSet.DEFAULTFUNCTION, 5);
		rs.addColumn("PK_NAME", 6);
		return rs;
	}

	@Override
	public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
		// The first three restrictions are the primary-key side and the last three the foreign-key
		// side. Nulls in the first three leave the referenced table free, so every key that the
		// given table imports is listed.
		return keys(null, null, null, catalog, schema, table);
	}

	@Override
	public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
		// Here the given table fills the primary-key side and the foreign-key side is left null,
		// which lists every key that points at that table.
		return keys(catalog, schema, table, null, null, null);
	}

	@Override
	public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable,
			String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
		// The parent and foreign arguments fill both sides, so only the keys between the two
		// tables are listed.
		return keys(parentCatalog, parentSchema, parentTable, foreignCatalog, foreignSchema, foreignTable);
	}

	/**
	 * The server does not tell deferrability.
	 */
	private ResultSet keys(String... restrictions) throws SQLException {
		// The thirteen source columns map one to one onto the first thirteen JDBC columns, in the
		// same order.
		MappedResultSet rs = collection(SchemaCollection.ForeignKeys, "ForeignKeys", restrictions);
		rs.addColumn("PKTABLE_CAT", 1);
		rs.addColumn("PKTABLE_SCHEM", 2);
		rs.addColumn("PKTABLE_NAME", 3);
		rs.addColumn("PKCOLUMN_NAME", 4);
		rs.addColumn("FKTABLE_CAT", 5);
		rs.addColumn("FKTABLE_SCHEM", 6);
		rs.addColumn("FKTABLE_NAME", 7);
		rs.addColumn("FKCOLUMN_NAME", 8);
		rs.addColumn("KEY_SEQ", Types.SMALLINT, MappedResultSet.DEFAULTFUNCTION, 9);
		rs.addColumn("UPDATE_RULE", Types.SMALLINT, MappedResultSet.DEFAULTFUNCTION, 10);
		rs.addColumn("DELETE_RULE", Types.SMALLINT, MappedResultSet.DEFAULTFUNCTION, 11);
		rs.addColumn("FK_NAME", 12);
		rs.addColumn("PK_NAME", 13);
		// The same constant is put in every row.
		rs.addColumn("DEFERRABILITY", Types.SMALLINT, MappedResultSet.CONSTNUMBERFUNCTION, importedKeyNotDeferrable);
		return rs;
	}

	/**
	 * approximate is ignored.
	 */
	@Override
	public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate)
			throws SQLException {
		// The fourth restriction is always sent as null. unique goes as the string "true" or
		// "false", so false is sent too rather than left out.
		MappedResultSet rs = collection(SchemaCollection.Indexes, "Indexes", catalog, schema, table, null,
				String.valueOf(unique));
		rs.addColumn("TABLE_CAT", 1);
		rs.addColumn("TABLE_SCHEM", 2);
		rs.addColumn("TABLE_NAME", 3);
		// Source column 5 is read as a Boolean and given as NON_UNIQUE.
		rs.addColumn("NON_UNIQUE", Types.BOOLEAN, MappedResultSet.DEFAULTFUNCTION, 5);
		// Source column 1, the catalog, is used again here, so INDEX_QUALIFIER always equals
		// TABLE_CAT.
		rs.addColumn("INDEX_QUALIFIER", 1);
		// INDEX_NAME is source column 4 and comes after INDEX_QUALIFIER, although the source holds
		// it first.
		rs.addColumn("INDEX_NAME", 4);
		// Every index is reported as tableIndexOther, because no source column tells the index
		// kind.
		rs.addColumn("TYPE", Types.SMALLINT, MappedResultSet.CONSTNUMBERFUNCTION, tableIndexOther);
		rs.addColumn("ORDINAL_POSITION", Types.SMALLINT, MappedResultSet.DEFAULTFUNCTION, 6);
		rs.addColumn("COLUMN_NAME", 7);
		rs.addColumn("ASC_OR_DESC", 8);
		// CARDINALITY and PAGES have no source, so they are null in every row.
		addNull(rs, Types.BIGINT, "CARDINALITY", "PAGES");
		addNull(rs, Types.VARCHAR, "FILTER_CONDITION");
		return rs;
	}

	@Override
	public ResultSet getTypeInfo() throws SQLException {
		// No restrictions are sent, so every type the server lists is given.
		MappedResultSet rs = collection(SchemaCollection.DataTypes, "DataTypes");
		rs.addColumn("TYPE_NAME", 1);
		// As in getColumns, DATATYPEFUNCTION turns the RDSA type code in the source into a JDBC
		// type.
		rs.addColumn("DATA_TYPE", Types.INTEGER, MappedResultSet.DATATYPEFUNCTION, 2);
		rs.addColumn("PRECISION", Types.INTEGER, MappedResultSet.DEFAULTFUNCTION, 3);
		// LITERAL_PREFIX and LITERAL_SUFFIX copy source columns 6 and 7, while source column 5 is
		// kept for UNSIGNED_ATTRIBUTE further down.
		rs.addColumn("LITERAL_PREFIX", 6);
		rs.addColumn("LITERAL_SUFFIX", 7);
		addNull(rs, Types.VARCHAR, "CREATE_PARAMS");
		rs.addColumn("NULLABLE", Types.SMALLINT, MappedResultSet.DEFAULTFUNCTION, 4);
		rs.addColumn("CASE_SENSITIVE", Types.BOOLEAN, MappedResultSet.DEFAULTFUNCTION, 8);
		// Every type is reported as searchable with any WHERE clause.
		rs.addColumn("SEARCHABLE", Types.SMALLINT, MappedResultSet.CONSTNUMBERFUNCTION, typeSearchable);
		rs.addColumn("UNSIGNED_ATTRIBUTE", Types.BOOLEAN, MappedResultSet.DEFAULTFUNCTION, 5);
		addNull(rs, Types.BOOLEAN, "FIXED_PREC_SCALE");
		rs.addColumn("AUTO_INCREMENT", Types.BOOLEAN, MappedResultSet.DEFAULTFUNCTION, 9);
		addNull(rs, Types.VARCHAR, "LOCAL_TYPE_NAME");
		// Both scales are 0 for every type.
		rs.addColumn("MINIMUM_SCALE", Types.SMALLINT, MappedResultSet.CONSTNUMBERFUNCTION, 0);
		rs.addColumn("MAXIMUM_SCALE", Types.SMALLINT, MappedResultSet.CONSTNUMBERFUNCTION, 0);
		addNull(rs, Types.INTEGER, "SQL_DATA_TYPE", "SQL_DATETIME_SUB");
		rs.addColumn("NUM_PREC_RADIX", Types.INTEGER, MappedResultSet.CONSTNUMBERFUNCTION, 10);
		return rs;
	}

	/******************** Result sets without a collection *************************/

	@Override public ResultSet getProcedures(String c, String s, String p) throws SQLException { return empty(); }
	/**
	 * Every call below builds a new result set through empty(), whatever the arguments.
	 */
	@Override public ResultSet getProcedureColumns(String c, String s, String p, String col) throws SQLException { return empty(); }
	@Override public ResultSet getFunctions(String c, String s, String f) throws SQLException { return empty(); }
	@Override public ResultSet getFunctionColumns(String c, String s, String f, String col) throws SQLException { return empty(); }
	@Override public ResultSet getTablePrivileges(String c, String s, String t) throws SQLException { return empty(); }
	@Override public ResultSet getColumnPrivileges(String c, String s, String t, String col) throws SQLException { return empty(); }
	@Override public ResultSet getUDTs(String c, String s, String t, int[] types) throws SQLException { return empty(); }
	@Override public ResultSet getSuperTypes(String c, String s, String t) throws SQLException { return empty(); }
	@Override public ResultSet getSuperTables(String c, String s, String t) throws SQLException { return empty(); }
	@Override public ResultSet getAttributes(String c, String s, String t, String a) throws SQLException { return empty(); }
	@Override public ResultSet getVersionColumns(String c, String s, String t) throws SQLException { return empty(); }
	@Override public ResultSet getBestRowIdentifier(String c, String s, String t, int scope, boolean nullable) throws SQLException { return empty(); }
	@Override public ResultSet getClientInfoProperties() throws SQLException { return empty(); }

	/******************** The connection, the product and the driver *************************/

	@Override public Connection getConnection() throws SQLException { return con; }
	/** The connection does not keep its URL. */
	@Override public String getURL() throws SQLException { return null; }
	/** The connection does not keep its user name. */
	@Override public String getUserName() throws SQLException { return null; }
	/**
	 * A fixed name, since the server is not asked for one.
	 */
	@Override public String getDatabaseProductName() throws SQLException { return "RDSA Data Access Server"; }
	/** The server does not tell its version. */
	@Override public String getDatabaseProductVersion() throws SQLException { return null; }
	/**
	 * Both are 0, in line with the null product version.
	 */
	@Override public int getDatabaseMajorVersion() throws SQLException { return 0; }
	@Override public int getDatabaseMinorVersion() throws SQLException { return 0; }
	@Override public String getDriverName() throws SQLException { return Driver.NAME; }
	/**
	 * Built from the Driver's numbers, which are 1 and 0, so this gives "1.0".
	 */
	@Override public String getDriverVersion() throws SQLException { return getDriverMajorVersion() + "." + getDriverMinorVersion(); }
	@Override public int getDriverMajorVersion() { return Driver.getInstance().getMajorVersion(); }
	@Override public int getDriverMinorVersion() { return Driver.getInstance().getMinorVersion(); }
	/**
	 * Reports JDBC 4.1, which matches the JDBC4.1 methods answered near the end of this class.
	 */
	@Override public int getJDBCMajorVersion() throws SQLException { return 4; }
	@Override public int getJDBCMinorVersion() throws SQLException { return 1; }
	@Override public boolean isReadOnly() throws SQLException { return true; }
	@Override public boolean usesLocalFiles() throws SQLException { return false; }
	@Override public boolean usesLocalFilePerTable() throws SQLException { return false; }
	@Override public int getSQLStateType() throws SQLException { return sqlStateSQL; }
	@Override public RowIdLifetime getRowIdLifetime() throws SQLException { return RowIdLifetime.ROWID_UNSUPPORTED; }

	/******************** Names and terms *************************/

	@Override public String getCatalogTerm() throws SQLException { return "catalog"; }
	/**
	 * With isCatalogAtStart true, a qualified name reads catalog first, as in cat.tbl.
	 */
	@Override public String getCatalogSeparator() throws SQLException { return "."; }
	@Override public boolean isCatalogAtStart() throws SQLException { return true; }
	@Override public String getSchemaTerm() throws SQLException { return "schema"; }
	@Override public String getProcedureTerm() throws SQLException { return "procedure"; }
	/**
	 * Quoted identifiers use double quotes.
	 */
	@Override public String getIdentifierQuoteString() throws SQLException { return "\""; }
	/** Patterns are passed as they are, so there is nothing to escape. */
	@Override public String getSearchStringEscape() throws SQLException { return ""; }
	/**
	 * All of these give "", which reports no extra characters, keywords or functions.
	 */
	@Override public String getExtraNameCharacters() throws SQLException { return ""; }
	@Override public String getSQLKeywords() throws SQLException { return ""; }
	@Override public String getNumericFunctions() throws SQLException { return ""; }
	@Override public String getStringFunctions() throws SQLException { return ""; }
	@Override public String getSystemFunctions() throws SQLException { return ""; }
	@Override public String getTimeDateFunctions() throws SQLException { return ""; }
	/**
	 * With storesMixedCaseIdentifiers true, unquoted names count as case-insensitive but are kept
	 * in the case they were written in; the quoted pair below gives the same answers.
	 */
	@Override public boolean supportsMixedCaseIdentifiers() throws SQLException { return false; }
	@Override public boolean storesUpperCaseIdentifiers() throws SQLException { return false; }
	@Override public boolean storesLowerCaseIdentifiers() throws SQLException { return false; }
	@Override public boolean storesMixedCaseIdentifiers() throws SQLException { return true; }
	@Override public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException { return false; }
	@Override public boolean storesUpperCaseQuotedIdentifiers() throws SQLException { return false; }
	@Override public boolean storesLowerCaseQuotedIdentifiers() throws SQLException { return false; }
	@Override public boolean storesMixedCaseQuotedIdentifiers() throws SQLException { return true; }

	/******************** Catalogs, schemas, procedures *************************/

	@Override public boolean supportsCatalogsInDataManipulation() throws SQLException { return true; }
	/**
	 * Catalogs may qualify names in DML and in table definitions, but in no other place.
	 */
	@Override public boolean supportsCatalogsInTableDefinitions() throws SQLException { return true; }
	@Override public boolean supportsCatalogsInProcedureCalls() throws SQLException { return false; }
	@Override public boolean supportsCatalogsInIndexDefinitions() throws SQLException { return false; }
	@Override public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException { return false; }
	/**
	 * Unlike catalogs, schemas may qualify names nowhere.
	 */
	@Override public boolean supportsSchemasInDataManipulation() throws SQLException { return false; }
	@Override public boolean supportsSchemasInProcedureCalls() throws SQLException { return false; }
	@Override public boolean supportsSchemasInTableDefinitions() throws SQLException { return false; }
	@Override public boolean supportsSchemasInIndexDefinitions() throws SQLException { return false; }
	@Override public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException { return false; }
	@Override public boolean allProceduresAreCallable() throws SQLException { return false; }
	@Override public boolean allTablesAreSelectable() throws SQLException { return true; }
	@Override public boolean supportsStoredProcedures() throws SQLException { return false; }
	@Override public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException { return false; }

	/******************** SQL *************************/

	@Override public boolean nullsAreSortedHigh() throws SQLException { return false; }
	@Override public boolean nullsAreSortedLow() throws SQLException { return false; }
	@Override public boolean nullsAreSortedAtStart() throws SQLException { return false; }
	@Override public boolean nullsAreSortedAtEnd() throws SQLException { return false; }
	/**
	 * Any arithmetic with a null gives null.
	 */
	@Override public boolean nullPlusNonNullIsNull() throws SQLException { return true; }
	@Override public boolean supportsAlterTableWithAddColumn() throws SQLException { return false; }
	@Override public boolean supportsAlterTableWithDropColumn() throws SQLException { return false; }
	@Override public boolean supportsColumnAliasing() throws SQLException { return true; }
	@Override public boolean supportsConvert() throws SQLException { return false; }
	@Override public boolean supportsConvert(int fromType, int toType) throws SQLException { return false; }
	@Override public boolean supportsTableCorrelationNames() throws SQLException { return true; }
	@Override public boolean supportsDifferentTableCorrelationNames() throws SQLException { return false; }
	@Override public boolean supportsExpressionsInOrderBy() throws SQLException { return true; }
	@Override public boolean supportsOrderByUnrelated() throws SQLException { return true; }
	@Override public boolean supportsGroupBy() throws SQLException { return true; }
	@Override public boolean supportsGroupByUnrelated() throws SQLException { return true; }
	@Override public boolean supportsGroupByBeyondSelect() throws SQLException { return true; }
	@Override public boolean supportsLikeEscapeClause() throws SQLException { return true; }
	@Override public boolean supportsNonNullableColumns() throws SQLException { return true; }
	@Override public boolean supportsMinimumSQLGrammar() throws SQLException { return true; }
	@Override public boolean supportsCoreSQLGrammar() throws SQLException { return false; }
	@Override public boolean supportsExtendedSQLGrammar() throws SQLException { return false; }
	@Override public boolean supportsANSI92EntryLevelSQL() throws SQLException { return true; }
	@Override public boolean supportsANSI92IntermediateSQL() throws SQLException { return false; }
	@Override public boolean supportsANSI92FullSQL() throws SQLException { return false; }
	@Override public boolean supportsIntegrityEnhancementFacility() throws SQLException { return false; }
	/**
	 * Outer joins are reported as limited: they are supported, but full outer joins are not.
	 */
	@Override public boolean supportsOuterJoins() throws SQLException { return true; }
	@Override public boolean supportsFullOuterJoins() throws SQLException { return false; }
	@Override public boolean supportsLimitedOuterJoins() throws SQLException { return true; }
	@Override public boolean supportsPositionedDelete() throws SQLException { return false; }
	@Override public boolean supportsPositionedUpdate() throws SQLException { return false; }
	@Override public boolean supportsSelectForUpdate() throws SQLException { return false; }
	@Override public boolean supportsSubqueriesInComparisons() throws SQLException { return true; }
	@Override public boolean supportsSubqueriesInExists() throws SQLException { return true; }
	@Override public boolean supportsSubqueriesInIns() throws SQLException { return true; }
	@Override public boolean supportsSubqueriesInQuantifieds() throws SQLException { return false; }
	@Override public boolean supportsCorrelatedSubqueries() throws SQLException { return true; }
	@Override public boolean supportsUnion() throws SQLException { return true; }
	@Override public boolean supportsUnionAll() throws SQLException { return true; }

	/******************** Limits: 0 means none or not known *************************/

	@Override public int getMaxBinaryLiteralLength() throws SQLException { return 0; }
	@Override public int getMaxCharLiteralLength() throws SQLException { return 0; }
	@Override public int getMaxColumnNameLength() throws SQLException { return 0; }
	@Override public int getMaxColumnsInGroupBy() throws SQLException { return 0; }
	@Override public int getMaxColumnsInIndex() throws SQLException { return 0; }
	@Override public int getMaxColumnsInOrderBy() throws SQLException { return 0; }
	@Override public int getMaxColumnsInSelect() throws SQLException { return 0; }
	@Override public int getMaxColumnsInTable() throws SQLException { return 0; }
	@Override public int getMaxConnections() throws SQLException { return 0; }
	@Override public int getMaxCursorNameLength() throws SQLException { return 0; }
	@Override public int getMaxIndexLength() throws SQLException { return 0; }
	@Override public int getMaxSchemaNameLength() throws SQLException { return 0; }
	@Override public int getMaxProcedureNameLength() throws SQLException { return 0; }
	@Override public int getMaxCatalogNameLength() throws SQLException { return 0; }
	@Override public int getMaxRowSize() throws SQLException { return 0; }
	@Override public boolean doesMaxRowSizeIncludeBlobs() throws SQLException { return false; }
	@Override public int getMaxStatementLength() throws SQLException { return 0; }
	@Override public int getMaxStatements() throws SQLException { return 0; }
	@Override public int getMaxTableNameLength() throws SQLException { return 0; }
	@Override public int getMaxTablesInSelect() throws SQLException { return 0; }
	@Override public int getMaxUserNameLength() throws SQLException { return 0; }

	/******************** Transactions: always auto-commit, none of its own *************************/

	@Override public boolean supportsTransactions() throws SQLException { return false; }
	/**
	 * TRANSACTION_NONE is both the default and the only level accepted below.
	 */
	@Override public int getDefaultTransactionIsolation() throws SQLException { return Connection.TRANSACTION_NONE; }
	/**
	 * true only for TRANSACTION_NONE; any other level, even a valid JDBC one, gives false.
	 */
	@Override public boolean supportsTransactionIsolationLevel(int level) throws SQLException { return level == Connection.TRANSACTION_NONE; }
	@Override public boolean supportsMultipleTransactions() throws SQLException { return false; }
	@Override public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException { return false; }
	@Override public boolean supportsDataManipulationTransactionsOnly() throws SQLException { return false; }
	@Override public boolean dataDefinitionCausesTransactionCommit() throws SQLException { return false; }
	@Override public boolean dataDefinitionIgnoredInTransactions() throws SQLException { return false; }
	/**
	 * Open cursors and statements are reported to survive a commit but not a rollback.
	 */
	@Override public boolean supportsOpenCursorsAcrossCommit() throws SQLException { return true; }
	@Override public boolean supportsOpenCursorsAcrossRollback() throws SQLException { return false; }
	@Override public boolean supportsOpenStatementsAcrossCommit() throws SQLException { return true; }
	@Override public boolean supportsOpenStatementsAcrossRollback() throws SQLException { return false; }
	@Override public boolean supportsSavepoints() throws SQLException { return false; }
	@Override public boolean autoCommitFailureClosesAllResultSets() throws SQLException { return false; }

	/******************** Result sets and statements *************************/

	@Override
	public boolean supportsResultSetType(int type) throws SQLException {
		// Scrollable types give false, so forward-only is the only result set type reported.
		return type == ResultSet.TYPE_FORWARD_ONLY;
	}

	@Override
	public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
		// Only forward-only and read-only together give true.
		return type == ResultSet.TYPE_FORWARD_ONLY && concurrency == ResultSet.CONCUR_READ_ONLY;
	}

	/**
	 * Read from the connection on each call rather than stored here.
	 */
	@Override public int getResultSetHoldability() throws SQLException { return con.getHoldability(); }
	/**
	 * Exactly one holdability gives true: the one the connection reports at the time of the call.
	 */
	@Override public boolean supportsResultSetHoldability(int holdability) throws SQLException { return holdability == getResultSetHoldability(); }
	@Override public boolean ownUpdatesAreVisible(int type) throws SQLException { return false; }
	@Override public boolean ownDeletesAreVisible(int type) throws SQLException { return false; }
	@Override public boolean ownInsertsAreVisible(int type) throws SQLException { return false; }
	@Override public boolean othersUpdatesAreVisible(int type) throws SQLException { return false; }
	@Override public boolean othersDeletesAreVisible(int type) throws SQLException { return false; }
	@Override public boolean othersInsertsAreVisible(int type) throws SQLException { return false; }
	@Override public boolean updatesAreDetected(int type) throws SQLException { return false; }
	@Override public boolean deletesAreDetected(int type) throws SQLException { return false; }
	@Override public boolean insertsAreDetected(int type) throws SQLException { return false; }
	@Override public boolean supportsBatchUpdates() throws SQLException { return true; }
	@Override public boolean supportsMultipleResultSets() throws SQLException { return false; }
	@Override public boolean supportsMultipleOpenResults() throws SQLException { return false; }
	@Override public boolean supportsNamedParameters() throws SQLException { return false; }
	@Override public boolean supportsGetGeneratedKeys() throws SQLException { return false; }
	@Override public boolean supportsStatementPooling() throws SQLException { return false; }
	@Override public boolean locatorsUpdateCopy() throws SQLException { return false; }

	/******************** JDBC4.1 *************************/

	@Override public ResultSet getPseudoColumns(String c, String s, String t, String col) throws SQLException { return empty(); }
	@Override public boolean generatedKeyAlwaysReturned() throws SQLException { return false; }

	/******************** Wrapper *************************/

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		// Logged at INFO on every call, whatever the interface asked for.
		try {
			logger.info("Wrapper#isWrapperFor(java.lang.Class) -- true for java.sql.DatabaseMetaData ");
			// True for this class and for each type it can be assigned to, such as
			// DatabaseMetaData, java.sql.Wrapper and Object. A null iface makes isAssignableFrom
			// throw, and that exception comes back as an SQLException.
			return iface.isAssignableFrom(DatabaseMetaDataImpl.class);
		} catch (Exception x) {
			throw new SQLException(x.getMessage(), x);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Goes through isWrapperFor, so it logs the same INFO line, and a null iface fails there
		// before the cast.
		if (this.isWrapperFor(iface)) {
			return (T) this;
		}
		// The message names the interface asked for and the runtime class of this object.
		throw new SQLException("Cannot unwrap to " + iface.getCanonicalName() +
				". Do you mean " + super.getClass().getCanonicalName() + " instead?");
	}
}
