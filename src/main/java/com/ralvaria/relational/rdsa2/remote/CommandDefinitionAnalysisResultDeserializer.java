/*
 * Reads the analysis results of a batch of commands from a shared DataDeserializer and pairs each
 * one with a command definition the caller already holds, in the same order. For each command an
 * error string comes first; if it is empty, a statement count and then each statement's analysis
 * follow. Statement texts are not sent but cut from the command text at a running offset, so
 * statements arrive in order and cover consecutive slices. Each method reads fields in the exact
 * order of the stream layout, so moving any read shifts every later value.
 */
package com.ralvaria.relational.rdsa2.remote;

import com.ralvaria.relational.rdsa2.ColumnDefinition;
import com.ralvaria.relational.rdsa2.CommandDefinition;
import com.ralvaria.relational.rdsa2.CommandDefinitionAnalysisResult;
import com.ralvaria.relational.rdsa2.InvalidCommandDefinitionAnalysisResult;
import com.ralvaria.relational.rdsa2.InvalidStatementAnalysisResult;
import com.ralvaria.relational.rdsa2.ParameterDefinition;
import com.ralvaria.relational.rdsa2.QualifiedColumnName;
import com.ralvaria.relational.rdsa2.QualifiedName;
import com.ralvaria.relational.rdsa2.Statement;
import com.ralvaria.relational.rdsa2.StatementAnalysisResult;
import com.ralvaria.relational.rdsa2.TypeId;
import com.ralvaria.relational.rdsa2.TypeUsage;
import com.ralvaria.relational.rdsa2.ValidCommandDefinitionAnalysisResult;
import com.ralvaria.relational.rdsa2.ValidStatementAnalysisResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads CommandDefinitionAnalysisResult data from data stream.
 * Should not be re-used when an error occurs - assume that the stream is left in an undefined state.
 */
class CommandDefinitionAnalysisResultDeserializer
{
    /**
     * Creates new instance of CommandDefinitionAnalysisResultDeserializer for reading data from stream.
     * @param dataDeserializer The stream to read data from. Must not be null or closed.
     */
    public CommandDefinitionAnalysisResultDeserializer(DataDeserializer dataDeserializer)
    {
        _dataDeserializer = dataDeserializer;
    }

    /**
     * Reads array of CommandDefinitionAnalysisResults from stream.
     * @param commandDefinitions The command definitions that are expected in the stream.
     * @return The command definition analysis results read from the stream.
     * @throws StreamFormatException Command definition analysis results could not be read due to invalid format of stream.
     */
    public CommandDefinitionAnalysisResult[] readCommandDefinitionAnalysisResults(CommandDefinition[] commandDefinitions) throws IOException
    {
        int size = _dataDeserializer.readInt();
        // The count check guarantees that every index used below exists in commandDefinitions; for
        // example, three definitions against a count of 2 fails before any result is read.
        if (size != commandDefinitions.length)
        {
            throw new StreamFormatException("Number of command results doesn't match number of commands.");
        }

        CommandDefinitionAnalysisResult[] result = new CommandDefinitionAnalysisResult[size];
        for (int i = 0; i < size; ++i)
        {
            result[i] = readCommandDefinitionAnalysisResult(commandDefinitions[i]);
        }

        return result;
    }

    /**
     * Reads command definition analysis result from stream.
     * @param commandDefinition Command definition for which the analysis result is expected.
     * @return The command definition analysis result.
     * @throws StreamFormatException Command definition analysis result could not be read due to invalid format of stream.
     */
    public CommandDefinitionAnalysisResult readCommandDefinitionAnalysisResult(CommandDefinition commandDefinition) throws IOException
    {
        // An empty string means analysis succeeded; any non-empty text becomes the error of an
        // invalid result, and no statement data follows it for this command.
        String error = _dataDeserializer.readString();
        if (error.length() > 0)
        {
            return new InvalidCommandDefinitionAnalysisResult(commandDefinition, error);
        }

        int statementCount = _dataDeserializer.readInt();
        // A count of zero is accepted and yields a valid result with an empty statement array.
        if (statementCount < 0)
        {
            throw new StreamFormatException("Number of statements cannot be negative.");
        }

        List<StatementAnalysisResult> statementAnalysisResults = new ArrayList<>();
        // Running start of the next statement within the command text; for lengths 10 and 5 in a
        // 15-character command the slices are [0,10) and [10,15).
        int offset = 0;
        for (int i = 0; i < statementCount; ++i)
        {
            StatementAnalysisResult statementAnalysisResult = readStatementAnalysisResult(commandDefinition.getText(), offset);
            statementAnalysisResults.add(statementAnalysisResult);
            offset += statementAnalysisResult.getStatement().getText().length();
        }

        return new ValidCommandDefinitionAnalysisResult(commandDefinition, statementAnalysisResults.toArray(new StatementAnalysisResult[0]));
    }

    private StatementAnalysisResult readStatementAnalysisResult(String commandText, int offset) throws IOException
    {
        int statementLength = _dataDeserializer.readInt();
        if (statementLength < 0)
        {
            throw new StreamFormatException("Statement length cannot be negative.");
        }

        // Keeps the substring below within bounds; with offset 10 and length 8 on a 15-character
        // command this throws instead of letting substring fail.
        if (statementLength + offset > commandText.length())
        {
            throw new StreamFormatException("Statement cannot be longer than the command.");
        }

        String statementText = commandText.substring(offset, offset + statementLength);

        // The category id sits between the length and the error string in the stream, so it is
        // read even when the statement turns out to be invalid.
        int categoryId = _dataDeserializer.readInt();

        Statement statement = new Statement(statementText, categoryId);

        // Invalid statements carry no schemas, so returning here skips both schema reads and
        // leaves the stream at the next statement.
        String error = _dataDeserializer.readString();
        if (error.length() > 0)
        {
            return new InvalidStatementAnalysisResult(statement, error);
        }

        // The parameter schema precedes the result schema in the stream, so these two calls cannot
        // be swapped.
        ParameterDefinition[] parameterSchema = readParameterSchema();
        ColumnDefinition[] resultSchema = readResultSchema();

        return new ValidStatementAnalysisResult(statement, parameterSchema, resultSchema);
    }

    private ParameterDefinition[] readParameterSchema() throws IOException
    {
        int parameterCount = _dataDeserializer.readInt();
        if (parameterCount < 0)
        {
            throw new StreamFormatException("Parameter count cannot be negative.");
        }

        List<ParameterDefinition> schema = new ArrayList<>();
        for (int i = 0; i < parameterCount; ++i)
        {
            schema.add(readParameterDefinition());
        }

        return schema.toArray(new ParameterDefinition[0]);
    }

    private ColumnDefinition[] readResultSchema() throws IOException
    {
        int columnCount = _dataDeserializer.readInt();
        if (columnCount < 0)
        {
            throw new StreamFormatException("Column count cannot be negative.");
        }

        List<ColumnDefinition> schema = new ArrayList<>();
        for (int i = 0; i < columnCount; ++i)
        {
            schema.add(readColumnDefinition());
        }

        return schema.toArray(new ColumnDefinition[0]);
    }

    private ParameterDefinition readParameterDefinition() throws IOException
    {
        // Parameters share the column wire layout. One is accepted only when it is not a
        // primary-key part and its base column, catalog, schema and table names are all empty; any
        // other combination is treated as a malformed stream. Only the name and type usage are
        // kept.
        ColumnDefinition columnDefinition = readColumnDefinition();
        if (!columnDefinition.isPrimaryKeyPart() && columnDefinition.getBaseColumnName().getColumnName().length() <= 0
                && columnDefinition.getBaseColumnName().getQualifiedName().getBaseCatalogName().length() <= 0
                && columnDefinition.getBaseColumnName().getQualifiedName().getBaseSchemaName().length() <= 0
                && columnDefinition.getBaseColumnName().getQualifiedName().getBaseTableName().length() <= 0)
        {
            return new ParameterDefinition(columnDefinition.getName(), columnDefinition.getType());
        }

        throw new StreamFormatException("Invalid values for ParameterDefinition.");
    }

    private ColumnDefinition readColumnDefinition() throws IOException
    {
        // Field order on the wire is name, type byte, nullable flag, maximum size, primary-key
        // flag, then the catalog, schema, table and column names as four strings.
        String name = _dataDeserializer.readString();
        TypeId typeId = TypeId.fromByte(_dataDeserializer.readByte());
        boolean isNullable = _dataDeserializer.readBool();
        int maximumSize = _dataDeserializer.readInt();
        boolean isPrimaryKeyPart = _dataDeserializer.readBool();

        String baseCatalogName = _dataDeserializer.readString();
        String baseSchemaName = _dataDeserializer.readString();
        String baseTableName = _dataDeserializer.readString();
        String baseColumnName = _dataDeserializer.readString();

        return new ColumnDefinition(name, new TypeUsage(typeId, isNullable, maximumSize), isPrimaryKeyPart,
                new QualifiedColumnName(new QualifiedName(baseCatalogName, baseSchemaName, baseTableName), baseColumnName));
    }

    /**
     * Shared with the caller; in CommandResultReader the same deserializer reads a command error
     * string right after each result produced here, so both must stay in step.
     */
    private DataDeserializer _dataDeserializer;
}
