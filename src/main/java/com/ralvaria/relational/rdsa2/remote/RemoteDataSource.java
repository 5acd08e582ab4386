/*
 * Turns analyze, execute and cancel calls into binary requests sent over an IChannel, and reads
 * the replies. Each call opens a fresh request stream and writes a common header, then the call's
 * body, before executing it. Every reply must begin with a matching protocol version. analyze and
 * cancel read their whole reply and close the stream, while execute leaves the stream open for a
 * CommandResultReader.
 */
package com.ralvaria.relational.rdsa2.remote;

import com.ralvaria.relational.rdsa2.CancellationErrorException;
import com.ralvaria.relational.rdsa2.CommandDefinition;
import com.ralvaria.relational.rdsa2.CommandDefinitionAnalysisResult;
import com.ralvaria.relational.rdsa2.ExecutionResult;
import com.ralvaria.relational.rdsa2.IDataSource;
import com.ralvaria.relational.rdsa2.IReader;
import com.ralvaria.relational.rdsa2.Parameters;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class RemoteDataSource implements IDataSource {
	/**
	 * Client and server must agree on both numbers exactly, so any other pair is rejected,
	 * including a newer minor version.
	 */
	private static final byte PROTOCOL_MAJOR_VERSION = 1;
	private static final byte PROTOCOL_MINOR_VERSION = 1;
	
	/**
	 * When present in the options, this key's value is the time zone ID given to the deserializer;
	 * otherwise the JVM default zone ID is used.
	 */
	private static final String TIME_ZONE_KEY = "Time Zone";
	
	public static final int DEFAULT_TIMEOUT = -1;
	
	public RemoteDataSource(
			IChannel channel,
			Map<String,String> clientInformation,
			ProviderType providerType,
			String providerString) throws IOException {
		_channel = channel;
		_clientInformation = clientInformation;
		_providerType = providerType;
		_providerString = providerString;
	}

	@Override
	public CommandDefinitionAnalysisResult[] analyze(
			CommandDefinition[] commandDefinitions,
			String defaultCatalog,
			Map<String,String> options) throws IOException, ProtocolVersionMismatchException {
		OutputStream requestStream = _channel.createRequestStream();
		Serializer serializer = new Serializer(requestStream);
		
		// The body must be fully written before executeRequest, which flushes and sends it.
		writeAnalysisRequest(serializer, commandDefinitions, defaultCatalog, options);
		
		try(InputStream inputStream = _channel.executeRequest(requestStream)) {
			String timeZoneID = options.get(TIME_ZONE_KEY);
			if (timeZoneID == null) {
				timeZoneID = TimeZone.getDefault().getID();
			}
					
			DataDeserializer dataDeserializer = new DataDeserializer(inputStream, timeZoneID);
			
			readServerProtocolVersion(dataDeserializer);
		
			CommandDefinitionAnalysisResultDeserializer deserializer = new CommandDefinitionAnalysisResultDeserializer(dataDeserializer);
						
			return deserializer.readCommandDefinitionAnalysisResults(commandDefinitions);
		}
	}

	@Override
	public ExecutionResult execute(
			CommandDefinition[] commandDefinitions,
			String defaultCatalog,
			Map<String,String> options,
			IReader<Parameters> parameters,
			UUID executionId) throws IOException, ProtocolVersionMismatchException {		
		OutputStream requestStream = _channel.createRequestStream();
		Serializer serializer = new Serializer(requestStream);
		
		// Here the caller's execution id becomes the header's request id, whereas analyze and
		// cancel use a random one. cancel sends that same execution id in its body.
		writeExecutionRequest(serializer, commandDefinitions, defaultCatalog, options, parameters, executionId);
		
		InputStream inputStream = _channel.executeRequest(requestStream);
		
		String timeZoneID = options.get(TIME_ZONE_KEY);
		if (timeZoneID == null) {
			timeZoneID = TimeZone.getDefault().getID();
		}
		DataDeserializer dataDeserializer = new DataDeserializer(inputStream, timeZoneID);
		
		try {
			readServerProtocolVersion(dataDeserializer);
		} catch (IOException | ProtocolVersionMismatchException e) {
			// The stream is not yet handed to the result reader, so it is closed here.
			inputStream.close();
			throw e;
		}
		
		// The stream stays open because the CommandResultReader reads the results from it.
		return new CommandResultReader(inputStream, dataDeserializer, commandDefinitions, executionId);
	}
	
	@Override
	public void cancel(UUID executionId) throws IOException, ProtocolVersionMismatchException, CancellationErrorException {
		OutputStream requestStream = _channel.createRequestStream();
		Serializer serializer = new Serializer(requestStream);

		// The header gets a fresh random request id. The execution to stop is named only by the id
		// written after the header.
		writeRequestHeader(serializer, RequestType.Cancel.getId(), UUID.randomUUID());
		
		serializer.write(executionId);
		
		try (InputStream inputStream = _channel.executeRequest(requestStream)) {
			// GMT is fixed here because this reply holds only the version and an error string.
			DataDeserializer dataDeserializer = new DataDeserializer(inputStream, "GMT");
			
			readServerProtocolVersion(dataDeserializer);
			String error = dataDeserializer.readString();
			// An empty string means the server reported no error; any text is raised as a
			// CancellationErrorException.
			if (error.length() > 0) {
				throw new CancellationErrorException(error);
			}
		}
	}
	
	private void writeAnalysisRequest(
			Serializer serializer,
			CommandDefinition[] commandDefinitions,
			String defaultCatalog,
			Map<String,String> options) throws IOException {
		writeRequestHeader(serializer, RequestType.Analyze.getId(), UUID.randomUUID());
		
		serializer.write(_providerType.getId());
		serializer.write(_providerString);
		serializer.write(defaultCatalog);
		serializer.write(options);
		// A count, then each definition. The execution request uses the same layout but adds a
		// parameter set after each definition.
		serializer.write(commandDefinitions.length);
		for(int i = 0; i < commandDefinitions.length; i++)
		{
			serializer.write(commandDefinitions[i]);
		}
	}
	
	private void writeExecutionRequest(
			Serializer serializer,
			CommandDefinition[] commandDefinitions,
			String defaultCatalog,
			Map<String,String> options,
			IReader<Parameters> parameters,
			UUID requestId) throws IOException {
		
		writeRequestHeader(serializer, RequestType.Execute.getId(), requestId);
		
		serializer.write(_providerType.getId());
		serializer.write(_providerString);
		serializer.write(defaultCatalog);
		serializer.write(options);
		serializer.write(commandDefinitions.length);
		for(int i = 0; i < commandDefinitions.length; i++)
		{
			serializer.write(commandDefinitions[i]);

			// One parameter set is read for each definition, in order, so the reader must supply a
			// set for each definition sent.
			serializer.write(parameters.read());
		}
	}

	/**
	 * Every request begins with these five fields in this order: major version, minor version,
	 * client information, request id, request type.
	 */
	private void writeRequestHeader(Serializer serializer, byte requestType, UUID requestId) throws IOException {
		serializer.write(PROTOCOL_MAJOR_VERSION);
		serializer.write(PROTOCOL_MINOR_VERSION);
		serializer.write(_clientInformation);
		serializer.write(requestId);
		serializer.write(requestType);
	}
	
	/**
	 * For example, a server that answers 1.2 to this 1.1 client causes a
	 * ProtocolVersionMismatchException naming both versions.
	 */
	private void readServerProtocolVersion(DataDeserializer dataDeserializer) throws IOException, ProtocolVersionMismatchException {
		byte serverMajorVersion = dataDeserializer.readByte();
		byte serverMinorVersion = dataDeserializer.readByte();
		
		if (!(serverMajorVersion == PROTOCOL_MAJOR_VERSION && serverMinorVersion == PROTOCOL_MINOR_VERSION)) {
			throw new ProtocolVersionMismatchException(PROTOCOL_MAJOR_VERSION, PROTOCOL_MINOR_VERSION, serverMajorVersion, serverMinorVersion);
		}
	}
	
	private IChannel _channel;
	private Map<String,String> _clientInformation;	
	private ProviderType _providerType;
	private String _providerString;
}
