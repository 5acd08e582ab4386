package com.ralvaria.relational.rdsa2.remote;

import com.ralvaria.relational.rdsa2.CommandDefinition;
import com.ralvaria.relational.rdsa2.CommandDefinitionAnalysisResult;
import com.ralvaria.relational.rdsa2.CommandResult;
import com.ralvaria.relational.rdsa2.ExecutionResult;
import com.ralvaria.relational.rdsa2.InvalidCommandResult;
import com.ralvaria.relational.rdsa2.ValidCommandDefinitionAnalysisResult;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * Class derived from ExecutionResult for reading results of commands. Goes through the stream command result after command result. Returns an InvalidCommandResult if command fails, a StatementResultReader otherwise.
 */
class CommandResultReader extends ExecutionResult
{
    /**
     * Creates command result reader, which will read command results from the inputStream for the given command definitions and with id executionId.
     * @param inputStream Input stream of command data. Must not be null or closed.
     * @param dataDeserializer Deserializer reading from the input stream.
     * @param commandDefinitions Command definitions. Must not be null and must correspond to commands in inputStream.
     * @param executionId Id of the execution.
     */
    CommandResultReader(InputStream inputStream, DataDeserializer dataDeserializer, CommandDefinition[] commandDefinitions, UUID executionId)
    {
        super(executionId);
        _inputStream = inputStream;
        _commandDefinitions = commandDefinitions;
        _dataDeserializer = dataDeserializer;
        _commandDefinitionAnalysisResultDeserializer = new CommandDefinitionAnalysisResultDeserializer(dataDeserializer);
    }

    protected CommandResult readInternal() throws IOException
    {
        // Each call consumes the next command's analysis result followed by its execution error.
        // The index advances before the stream is read, so it also moves if reading fails.
        CommandDefinitionAnalysisResult commandDefinitionAnalysisResult = _commandDefinitionAnalysisResultDeserializer.readCommandDefinitionAnalysisResult(_commandDefinitions[_currentCommandResultIndex++]);

        String error = _dataDeserializer.readString();
        // An execution error yields an invalid result whether or not the analysis was valid.
        if (error.length() > 0)
        {
            return new InvalidCommandResult(commandDefinitionAnalysisResult, error);
        }
        else if (commandDefinitionAnalysisResult instanceof ValidCommandDefinitionAnalysisResult)
        {
            // The statement reader shares this deserializer, so the next call to readInternal
            // reads from wherever that reader leaves the stream.
            return new StatementResultReader(_dataDeserializer, (ValidCommandDefinitionAnalysisResult)commandDefinitionAnalysisResult);
        }
        else
        {
            throw new StreamFormatException("Command result cannot be valid while the appropriate command definition analysis result is invalid.");
        }
    }

    /**
     * True once one result has been read per definition. With no definitions it is true at once.
     */
    public boolean isAtEnd()
    {
        return _currentCommandResultIndex == _commandDefinitions.length;
    }

    @Override
    public void close()
    {
        super.close();
        try
        {
            // A failure while closing the input stream is not propagated.
            _inputStream.close();
        }
        catch (IOException e)
        {

        }
    }

    private InputStream _inputStream;
    private CommandDefinition[] _commandDefinitions;
    private DataDeserializer _dataDeserializer;
    private CommandDefinitionAnalysisResultDeserializer _commandDefinitionAnalysisResultDeserializer;

    private int _currentCommandResultIndex = 0;
}
