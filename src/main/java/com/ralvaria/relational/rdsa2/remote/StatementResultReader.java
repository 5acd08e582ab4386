package com.ralvaria.relational.rdsa2.remote;

import com.ralvaria.relational.rdsa2.IReader;
import com.ralvaria.relational.rdsa2.InvalidStatementResult;
import com.ralvaria.relational.rdsa2.Reader;
import com.ralvaria.relational.rdsa2.StatementAnalysisResult;
import com.ralvaria.relational.rdsa2.StatementResult;
import com.ralvaria.relational.rdsa2.ValidCommandDefinitionAnalysisResult;
import com.ralvaria.relational.rdsa2.ValidCommandResult;
import com.ralvaria.relational.rdsa2.ValidStatementAnalysisResult;

import java.io.IOException;

/**
 * Each read yields an inner reader with one result per analyzed statement. Each result is either
 * an error string or the row data that follows an empty error string.
 */
class StatementResultReader extends ValidCommandResult {
	private static class ReaderImpl extends Reader<IReader<StatementResult>> {
		private DataDeserializer _dataDeserializer;
		private final StatementAnalysisResult[] _statementAnalysisResults;
		private boolean[] _nextBits;

		/**
		 * Initializes a new instance of the ReaderImpl class from the specified data
		 * deserializer and collection of statement analysis results.
		 * 
		 * @param dataDeserializer
		 *            The data deserializer to recieve data from.
		 * @param statementAnalysisResults
		 *            The collection of statement analysis results.
		 */
		public ReaderImpl(DataDeserializer dataDeserializer,
				StatementAnalysisResult[] statementAnalysisResults) throws IOException {
			_dataDeserializer = dataDeserializer;
			_statementAnalysisResults = statementAnalysisResults;
			// The first end marker is read here, so isAtEnd is valid before the first read.
			readNextBits();
		}

		/**
		 * Gets a flag indicating if the reader is at the end.
		 */
		@Override
		public boolean isAtEnd() {
			// A set bit means no further result sets follow.
			return _nextBits[0];
		}

		/**
		 * Reads the next value.
		 * 
		 * @return The next value.
		 */
		@Override
		protected IReader<StatementResult> readInternal() throws IOException {
			return new Reader<StatementResult>() {
				private int _currentStatementIndex = 0;

				/**
				 * Gets a flag indicating if the reader is at the end.
				 */
				@Override
				public boolean isAtEnd() {
					// Results come in the same order as the statement analysis results, one for
					// each.
					return _currentStatementIndex == _statementAnalysisResults.length;
				}

				/**
				 * Reads the next value.
				 * 
				 * @return The next value.
				 */
				@Override
				protected StatementResult readInternal() throws IOException {
					String error = _dataDeserializer.readString();

					// A non-empty error marks a failed statement, and its rows are not read.
					if (error.length() > 0) {
						return new InvalidStatementResult(
								_statementAnalysisResults[_currentStatementIndex++], error);
					} else if (!(_statementAnalysisResults[_currentStatementIndex] instanceof ValidStatementAnalysisResult)) {
						// Row data for a statement that failed analysis means the stream and the
						// analysis disagree.
						throw new StreamFormatException(
								"Statement result cannot be valid while the appropriate statement analysis result is invalid.");
					} else {
						return new DataRowReader(_dataDeserializer,
								(ValidStatementAnalysisResult) _statementAnalysisResults[_currentStatementIndex++]);
					}
				}
			};

		}

		private void readNextBits() throws IOException {
			// Only one bit is read, which is the end flag.
			_nextBits = _dataDeserializer.readBits(1);
		}
	}

	private ReaderImpl _innerReader;

	/**
	 * Initializes a new instance of the StatementResultReader class.
	 * 
	 * @param dataDeserializer
	 *            The data deserializer to recieve data from.
	 * @param commandDefinitionAnalysisResult
	 *            The result of analyzing the command definition.
	 */
	StatementResultReader(DataDeserializer dataDeserializer,
			ValidCommandDefinitionAnalysisResult commandDefinitionAnalysisResult)
					throws IOException {
		super(commandDefinitionAnalysisResult);
		_innerReader = new ReaderImpl(dataDeserializer,
				commandDefinitionAnalysisResult.getStatementAnalysisResults());
	}

	/**
	 * Reads the next value.
	 * 
	 * @return The next value.
	 */
	@Override
	public IReader<StatementResult> read() throws IOException {
		return _innerReader.read();
	}

	/**
	 * Closes the reader.
	 */
	@Override
	public void close() {
		_innerReader.close();
	}

	/**
	 * Gets a flag indicating if the reader is closed.
	 */
	@Override
	public boolean isClosed() {
		return _innerReader.isClosed();
	}

	/**
	 * Gets a flag indicating if the reader is at the end.
	 */
	@Override
	public boolean isAtEnd() {
		return _innerReader.isAtEnd();
	}
}
