package com.ralvaria.jdbc.core.common;

import com.ralvaria.jdbc.core.common.internals.DriverException;
import com.ralvaria.jdbc.core.common.internals.InternalException;
import com.ralvaria.jdbc.core.common.internals.RDSADataType;
import com.ralvaria.relational.rdsa2.ColumnDefinition;

import java.net.ConnectException;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.logging.Logger;

/**
 * The object used for finding information about ResultSet object columns.
 * Implements partial ResultSetMetaData.
 * <p>
 * Does not implement: getCatalogName, getSchemaName, and getTableName.
 */
public abstract class ResultSetMetaDataImpl implements ResultSetMetaData {

    /**
     * Underlying ResultSetImpl.
     */
    protected ResultSetImpl resultSet = null;

    /**
     * Metadata on columns.
     */
    private ColumnDefinition[] internalColumnsDefinition = null;

    /**
     * Creates a new metadata result from a specified result set.
     * 
     * @param rs ResultSet request to create a metadata
     */
    protected ResultSetMetaDataImpl(ResultSetImpl rs) {
        // When the result set has no Rdsa2Result the column definitions stay null, and every
        // method that needs them throws "Invalid result set."
        this.resultSet = rs;

        // We might not have a result set.
        if (resultSet.getRdsa2Result() != null) {
            // Extract the column definition from the resultSet.
            this.internalColumnsDefinition = this.resultSet.getRdsa2Result().getResultSchema();
        }
    };

    // ---------------------------- Derived Required ----------------------------

    /**
     * Factory method for generating the DatabaseMetaData object.
     * The underlying implementation is fork based on the provider of the driver.
     * 
     * @param con Connection to be used
     * @param logger Logger to be used as part of the newly created metadata
     * @return Returns new DatabaseMetaData.
     * @throws DriverException Problem creating InternalDatabaseMetaData
     */
    protected abstract InternalDatabaseMetaData createInternalDatabaseMetaData(Rdsa2Connection con,
            Logger logger) throws DriverException;

    // ---------------------- Not implemented ResultSetMetadata ----------------------

    /**
     * Gets the designated column's table's catalog name.
     * RDSA 2.0 driver does not implement it, logs a warning and simply returns an empty string.
     * 
     * @param column The column number
     * @return always returns an empty string
     */
    @Override
    public String getCatalogName(int column) throws SQLException {
        // Logs a warning on each call and returns an empty string instead of throwing;
        // getSchemaName and getTableName do the same.
        getLogger().warning("ResultSetMetaData#getCatalogName(column) is not yet implemented in the driver.");
        return "";
    }

    /**
     * Gets the designated column's table's schema.
     * RDSA 2.0 driver does not implement it, logs a warning and simply returns an empty string.
     * 
     * @param column the first column is 1, the second is 2, ...
     * @return always returns an empty string
     */
    @Override
    public String getSchemaName(int column) throws SQLException {
        getLogger().warning("ResultSetMetaData#getSchemaName(column is not yet implemented in the driver.");
        return "";
    }

    /**
     * Gets the designated column's table name.
     * RDSA 2.0 driver does not implement it, logs a warning and simply returns an empty string.
     * 
     * @param column the first column is 1, the second is 2, ...
     * @return always returns an empty string
     */
    @Override
    public String getTableName(int column) throws SQLException {
        getLogger().warning("ResultSetMetaData#getTableName(column) is not yet implemented in the driver.");
        return "";
    }

    // ----------------------------- Implemented ResultSetMetadata -------------------------------

    /**
     * Returns the Java class binding that can be used to map column values.
     * 
     * @param column Column index to interrogate
     * @return the fully-qualified name of the class
     * @throws SQLException the column is valid, not closed and got a valid
     * value. Can also be thrown if a bad type cast is executed from the Rdsa driver.
     */
    @Override
    public String getColumnClassName(int column) throws SQLException {
        // Null when the result set had no Rdsa2Result.
        if (this.internalColumnsDefinition == null) {
            throw new SQLException(resultSet.getParentStatement().getDriverExceptionPrefix()
                    + " Invalid result set.");
        }

        // JDBC column numbers are one-based: valid values run from 1 to the column count, and
        // column n maps to array index n - 1. For example, column 1 is index 0, and with 3
        // columns, 4 is rejected.
        if (column <= 0 || column > this.internalColumnsDefinition.length) {
            throw new SQLException(resultSet.getParentStatement().getDriverExceptionPrefix()
                    + " Column index out of range.");
        }

        // The Java class comes from the RDSA type found by the column's numeric type code.
        return getColumnRdsaType(this.internalColumnsDefinition[column - 1]).getJavaClassName();
    }

    /**
     * Returns the number of columns in the ResultSet objects returned by the Statement examples.
     * 
     * @return the number of columns
     * @throws SQLException Internal error executing a command
     */
    @Override
    public int getColumnCount() throws SQLException {
        if (this.internalColumnsDefinition == null) {
            throw new SQLException(resultSet.getParentStatement().getDriverExceptionPrefix()
                    + " Invalid result set.");
        }
        return this.internalColumnsDefinition.length;
    }

    /**
     * Gets the column's normal maximum width in characters.
     * 
     * @param column Column index to interrogate
     * @return the normal maximum number of characters allowed as the width of the designated column
     * @throws SQLException the column is valid, not closed and got a
     * valid value
     */
    @Override
    public int getColumnDisplaySize(int column) throws SQLException {
        if (this.internalColumnsDefinition == null) {
            throw new SQLException(resultSet.getParentStatement().getDriverExceptionPrefix()
                    + " Invalid result set.");
        }

        if (column <= 0 || column > this.internalColumnsDefinition.length) {
            throw new SQLException(resultSet.getParentStatement().getDriverExceptionPrefix()
                    + " Column index out of range.");
        }
        return getColumnRdsaType(this.internalColumnsDefinition[column - 1]).getDispSize();
    }

    /**
     * Gets the designated column's suggested title for use in printouts and displays.
     * <p>
     * PI SQL Data Service does NOT give the label of the column.
     * Return the column name.
     * 
     * @param column Column index to interrogate, the first column is 1, the second is 2, ...
     * @return the suggested column title
     * @throws SQLException the column is valid, not closed and got a
     * valid value
     */
    @Override
    public String getColumnLabel(int column) throws SQLException {
        // The service gives no separate label, so the label is always the column name, with the
        // same checks and exceptions.
        return getColumnName(column);
    }

    /**
     * Gets the designated column's name.
     * 
     * @param column Column index to interrogate
     * @return column name
     * @throws SQLException the column is valid, not closed and got a valid value
     */
    @Override
    public String getColumnName(int column) throws SQLException {
        if (this.internalColumnsDefinition == null) {
            throw new SQLException(resultSet.getParentStatement().getDriverExceptionPrefix()
                    + " Invalid result set.");
        }

        if (column <= 0 || column > this.internalColumnsDefinition.length) {
            throw new SQLException(resultSet.getParentStatement().getDriverExceptionPrefix()
                    + " Column index out of range.");
        }

        return this.internalColumnsDefinition[column - 1].getName();
    }

    /**
     * Retrieves the designated column's SQL type.
     * 
     * @param column Column index to interrogate
     * @return SQL type from java.sql.Types
     * @throws SQLException the column is valid, not closed and got a
     * valid value. Can also be thrown if a bad type cast is executed from the Rdsa driver.
     */
    @Override
    public int getColumnType(int column) throws SQLException {
        if (this.internalColumnsDefinition == null) {
            throw new SQLException(resultSet.getParentStatement().getDriverExceptionPrefix()
                    + " Invalid result set.");
        }

        if (column <= 0 || column > this.internalColumnsDefinition.length) {
            throw new SQLException(resultSet.getParentStatement().getDriverExceptionPrefix()
                    + " Column index out of range.");
        }

        return getColumnRdsaType(this.internalColumnsDefinition[column - 1]).getSqlTypeCode();
    }

    /**
     * Retrieves the designated column's database-specific type name.
     * 
     * @param column Column index to interrogate. The first column is 1, the second is 2, ...
     * @return type name used by the database. If the column type is
     * a user-defined type, then a fully-qualified type name is returned.
     * @throws SQLException Error executing a command
     */
    @Override
    public String getColumnTypeName(int column) throws SQLException {
        if (this.internalColumnsDefinition == null) {
            throw new SQLException(resultSet.getParentStatement().getDriverExceptionPrefix()
                    + " Invalid result set.");
        }

        if (column <= 0 || column > this.internalColumnsDefinition.length) {
            throw new SQLException(resultSet.getParentStatement().getDriverExceptionPrefix()
                    + " Column index out of range.");
        }

        // Get the PI SQL DAS Type for column ath the given index.
        try {
            // The type name is looked up on every call through the connection's metadata, which
            // must be a DatabaseMetaDataImpl; the column's numeric RDSA type code is the key.
            return ((DatabaseMetaDataImpl) resultSet.getParentStatement().getConnection().getMetaData())
                    .getDSTypeNameForRDSAType(this.internalColumnsDefinition[column - 1].getType().getId().getId());
        } catch (DriverException ex) {
            // Only DriverException messages get the driver prefix; ConnectException and
            // InternalException messages pass through unchanged.
            throw new SQLException(resultSet.getParentStatement().getDriverExceptionPrefix() + ex.getMessage());
        } catch (ConnectException | InternalException ex) {
            throw new SQLException(ex.getMessage());
        }
    }

    /**
     * Retrieves the designated column's number of decimal digits.
     * See RDSADataType.getPrecision for more information on it.
     *
     * @param column Column index to retrieves the number of decimal digits
     * @return the column's number of decimal digits
     * @throws SQLException the column is valid, not closed and got a valid value.
     * Can also be thrown if a bad type cast is executed from the Rdsa driver.
     */
    @Override
    public int getPrecision(int column) throws SQLException {
        if (this.internalColumnsDefinition == null) {
            throw new SQLException(resultSet.getParentStatement().getDriverExceptionPrefix()
                    + " Invalid result set.");
        }

        if (column <= 0 || column > this.internalColumnsDefinition.length) {
            throw new SQLException(resultSet.getParentStatement().getDriverExceptionPrefix()
                    + " Column index out of range.");
        }

        RDSADataType vartype =
                getColumnRdsaType(this.internalColumnsDefinition[column - 1]);
        // Precision is derived from the RDSA type alone, not from anything else in the column
        // definition.
        return RDSADataType.getPrecision(vartype);
    }

    /**
     * Retrieves the designated column's number of digits to right of the decimal point.
     * 
     * @return 0 RDSA does not support this yet.
     */
    @Override
    public int getScale(int column) throws SQLException {
        // RDSA does not support this yet.
        return 0;
    }

    /**
     * Indicates whether the designated column is automatically numbered, thus read-only.
     * 
     * @param column Column index to interrogate
     * @return true if so; false otherwise
     * @throws SQLException Internal error executing a command
     */
    @Override
    public boolean isAutoIncrement(int column) throws SQLException {
        // not implemented, PI SQL Data service does not give this information
        return false;
    }

    /**
     * Indicates whether a column's case matters.
     * 
     * @param column Column index to interrogate
     * @return false in PISQLDAS can search case insensitive
     * @throws SQLException Internal error executing a command
     */
    @Override
    public boolean isCaseSensitive(int column) throws SQLException {
        // Always false for any index; the column number is not checked.
        return false;
    }

    /**
     * Indicates whether the designated column is a cash value.
     * 
     * @param column Column index to interrogate
     * @return Always false, not relevant on PI SQL DAS
     * @throws SQLException Internal error executing a command
     */
    @Override
    public boolean isCurrency(int column) throws SQLException {
        return false;
    }

    /**
     * Indicates whether a write on the designated column will definitely succeed.
     * 
     * @param column Column index to interrogate
     * @return Always returns false on PI SQL DAS
     * @throws SQLException Internal error executing a command
     */
    @Override
    public boolean isDefinitelyWritable(int column) throws SQLException {
        // Together with isWritable and isReadOnly, this reports every column as read-only without
        // checking the index.
        return false;
    }

    /**
     * Retrieves whether values for the designated column in the ResultSet object can be null.
     * 
     * @param column Column index to interrogate
     * @return the nullability status of the given column
     * @throws SQLException the column is valid, not closed
     * and got a valid value
     */
    @Override
    public int isNullable(int column) throws SQLException {
        if (this.internalColumnsDefinition == null) {
            throw new SQLException(resultSet.getParentStatement().getDriverExceptionPrefix()
                    + " Invalid result set.");
        }

        if (column <= 0 || column > this.internalColumnsDefinition.length) {
            throw new SQLException(resultSet.getParentStatement().getDriverExceptionPrefix()
                    + " Column index out of range.");
        }

        // Only columnNullable or columnNoNulls is returned, never columnNullableUnknown.
        return this.internalColumnsDefinition[column - 1].getType().isNullable() ?
                ResultSetMetaData.columnNullable : ResultSetMetaData.columnNoNulls;
    }

    /**
     * Indicates whether the designated column is definitely not writable.
     * 
     * @param column Column index to interrogate
     * @return Always returns true since PI SQL DAS is read-only
     * @throws SQLException Internal error executing a command
     */
    @Override
    public boolean isReadOnly(int column) throws SQLException {
        return true;
    }

    /**
     * Indicates whether the designated column can be used in a where clause.
     * 
     * @param column Column index to interrogate
     * @return always returns true
     */
    @Override
    public boolean isSearchable(int column) throws SQLException {
        // all fields are searchable
        return true;
    }

    /**
     * Indicates whether values in the designated column are signed numbers.
     * 
     * @param column Column index to interrogate
     * @return true if so; false otherwise
     * @throws SQLException the column is valid, not closed and got a
     * valid value. Can also be thrown if a bad type cast is executed from the Rdsa driver.
     */
    @Override
    public boolean isSigned(int column) throws SQLException {
        if (this.internalColumnsDefinition == null) {
            throw new SQLException(resultSet.getParentStatement().getDriverExceptionPrefix()
                    + " Invalid result set.");
        }

        if (column <= 0 || column > this.internalColumnsDefinition.length) {
            throw new SQLException(resultSet.getParentStatement().getDriverExceptionPrefix()
                    + " Column index out of range.");
        }

        RDSADataType type = getColumnRdsaType(this.internalColumnsDefinition[column - 1]);
        // Non-numeric types such as strings report false, as do unsigned numeric types.
        return (RDSADataType.isNumeric(type) && !RDSADataType.isUnsigned(type));
    }

    /**
     * Indicates whether it is possible for a write on the designated column to succeed.
     * 
     * @param column Column index to interrogate
     * @return Always returns false since PI SQL DAS is readonly
     * @throws SQLException Internal error executing a command
     */
    @Override
    public boolean isWritable(int column) throws SQLException {
        return false;
    }

    /**
     * Returns true if this object is an instance of the given class or interface.
     * Returns false otherwise, and also when iface is null.
     * 
     * @param iface a Class defining an interface ResultSetMetaData
     * @return true if this implements the interface.
     */
    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // Logged at info on every call, including calls made from unwrap.
        getLogger().info("Wrapper#isWrapperFor(java.lang.Class) -- true for java.sql.ResultSetMetaData.");
        if (iface != null) {
            // True for ResultSetMetaData, Wrapper, this class and any of its superclasses.
            return iface.isAssignableFrom(getClass());
        }
        return false;
    }

    /**
     * Returns an object that implements the given interface to allow access to non-standard methods.
     * Most PI SQL Data Service does not support those methods
     * 
     * @param iface a Class defining an interface that the result must implement.
     * @return Returns this
     * @throws SQLException this object does not implement iface
     */
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (isWrapperFor(iface)) {
            // The unchecked cast holds because isWrapperFor just confirmed iface is assignable
            // from this class.
            return (T) this;
        }
        // super.getClass() returns the runtime class, the same as getClass().
        throw new SQLException(resultSet.getParentStatement().getDriverExceptionPrefix()
                + " Cannot unwrap to " + iface.getCanonicalName() + ". Do you mean "
                + super.getClass().getCanonicalName() + " instead?");
    }

    /**
     * Returns the logger associated with this object.
     * 
     * @return Returns the logger associated with this object
     */
    protected Logger getLogger() {
        // The logger belongs to the owning ResultSetImpl; this object keeps none of its own.
        return this.resultSet.logger;
    }

    /**
     * Gets the associated column RDSA Type.
     * 
     * @param columnDefinition Column definition to retrieve information from
     * @return RDSA data type of the column
     */
    private RDSADataType getColumnRdsaType(ColumnDefinition columnDefinition) {
        // Maps the column's numeric RDSA type code to an RDSADataType. Class name, display size,
        // SQL type, precision and signedness all go through this.
        return RDSADataType.getRdsaTypeFromRdsaTypeCode(columnDefinition.getType().getId().getId());
    }

}
