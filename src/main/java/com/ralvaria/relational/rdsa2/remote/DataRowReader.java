package com.ralvaria.relational.rdsa2.remote;

import com.ralvaria.relational.rdsa2.Reader;
import com.ralvaria.relational.rdsa2.ReadingNotFinishedException;
import com.ralvaria.relational.rdsa2.ValidStatementAnalysisResult;
import com.ralvaria.relational.rdsa2.ValidStatementResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the data rows of a valid statement result from the stream.
 * Each row is preceded by null bits: the first bit is set when there are no more rows,
 * the following bits mark the columns whose value is null and therefore not sent.
 * After the last row, the processing error and the warnings are read.
 */
class DataRowReader extends ValidStatementResult
{
    /**
     * Reads row values only. Each read also reads the null bits of the following row, so isAtEnd
     * turns true right after the last row is returned.
     */
    private static class RowReaderImpl extends Reader<Object[]>
    {
        public RowReaderImpl(ValidStatementAnalysisResult statementAnalysisResult, DataDeserializer dataDeserializer) throws IOException {
            _statementAnalysisResult = statementAnalysisResult;
            _dataDeserializer = dataDeserializer;
            _variantDeserializer = new VariantHelper(dataDeserializer);

            // The first row's null bits are read here, and they may already show that there are no
            // rows.
            _nextNullBits = new boolean[_statementAnalysisResult.getResultSchema().length];
            readBits();
        }

        /**
         * True if reading was finished and no more rows are available.
         */
        public boolean isAtEnd()
        {
            return _isAtEnd;
        }

        protected Object[] readInternal() throws IOException
        {
            Object[] row = new Object[_statementAnalysisResult.getResultSchema().length];
            for (int i = 0; i < row.length; ++i)
            {
                // Null columns have no bytes in the stream and stay null in the row.
                if (!_nextNullBits[i])
                {
                    // Values are read in column order with a reader chosen by the column's
                    // declared type. A type not listed here is a format error.
                    switch (_statementAnalysisResult.getResultSchema()[i].getType().getId())
                    {
                        case AnsiString:
                        case AnsiStringCs:
                            row[i] = _dataDeserializer.readAString();
                            break;

                        case String:
                        case StringCs:
                            row[i] = _dataDeserializer.readString();
                            break;

                        case Binary:
                            row[i] = _dataDeserializer.readBinary();
                            break;

                        case Bool:
                            row[i] = _dataDeserializer.readBool();
                            break;

                        case Guid:
                            row[i] = _dataDeserializer.readUuid();
                            break;

                        case I1:
                            row[i] = _dataDeserializer.readByte();
                            break;

                        case Ui1:
                            row[i] = _dataDeserializer.readUnsignedByte();
                            break;

                        case I2:
                            row[i] = _dataDeserializer.readShort();
                            break;

                        case Ui2:
                            row[i] = _dataDeserializer.readUnsignedShort();
                            break;

                        case I4:
                            row[i] = _dataDeserializer.readInt();
                            break;

                        case Ui4:
                            row[i] = _dataDeserializer.readUnsignedInt();
                            break;

                        case I8:
                            row[i] = _dataDeserializer.readLong();
                            break;

                        case Ui8:
                            row[i] = _dataDeserializer.readUnsignedLong();
                            break;

                        case DateTime:
                            row[i] = _dataDeserializer.readDateTime();
                            break;

                        case TimeSpan:
                            row[i] = _dataDeserializer.readTimeSpan();
                            break;

                        case TimePeriod:
                            row[i] = _dataDeserializer.readTimePeriod();
                            break;

                        case R4:
                            row[i] = _dataDeserializer.readFloat();
                            break;

                        case R8:
                            row[i] = _dataDeserializer.readDouble();
                            break;

                        case Variant:
                            row[i] = _variantDeserializer.read();
                            break;

                        default:
                            throw new StreamFormatException("Invalid data type.");
                    }
                }
            }

            readBits();

            return row;
        }

        /**
         * Reads null bits from current data stream.
         * @throws IOException Stream reading failed.
         */
        private void readBits() throws IOException
        {
            // The first byte always holds the end flag in bit 0 and the null flags for columns 0
            // to 6 in bits 1 to 7.
            boolean[] first = _dataDeserializer.readBits(8);
            if (first[0])
            {
                // After the end flag no further null bits are read, and _nextNullBits keeps its
                // previous values.
                _isAtEnd = true;
                return;
            }

            boolean[] remaining;
            // Columns beyond the seventh get their flags from the following bytes, starting on a
            // byte boundary. For example, 10 columns need 3 more bits, which is one more byte.
            if (_statementAnalysisResult.getResultSchema().length > 7)
            {
                remaining = _dataDeserializer.readBits(_statementAnalysisResult.getResultSchema().length - 7);
            }
            else
            {
                remaining = new boolean[0];
            }

            // The first copy takes at most 7 flags and the second continues at that index. For
            // example, 10 columns take 7 flags and then 3.
            System.arraycopy(first, 1, _nextNullBits, 0,  Math.min(_nextNullBits.length, first.length - 1));
            System.arraycopy(remaining, 0, _nextNullBits, Math.min(_nextNullBits.length, first.length - 1), remaining.length);
        }

        private ValidStatementAnalysisResult _statementAnalysisResult;
        private DataDeserializer _dataDeserializer;
        private VariantHelper _variantDeserializer;
        private final boolean[] _nextNullBits;
        private boolean _isAtEnd = false;
    }

    /**
     * Creates new instance of DataRowReader for reading result from stream.
     * StatementAnalysisResult must correspond to stream.
     * On creation the null bits of the first row are read.
     * @param dataDeserializer The stream with data to read. Must not be null or closed.
     * @param statementAnalysisResult The result of statement analysis. Must not be null.
     * @throws java.io.IOException Initialization of reader failed due to exception.
     */
    public DataRowReader(DataDeserializer dataDeserializer, ValidStatementAnalysisResult statementAnalysisResult) throws IOException {
        super(statementAnalysisResult);

        _dataDeserializer = dataDeserializer;
        _innerRowReader = new RowReaderImpl(statementAnalysisResult, _dataDeserializer);
        // With no rows, the ending fields follow the first null bits immediately, so they are read
        // now.
        if (_innerRowReader.isAtEnd())
        {
            readEndingFields();
        }
    }

    /**
     * Reads one complete row from data stream.
     * @return The next row.
     * @throws StreamFormatException Invalid format data read.
     * @throws java.io.IOException Exception occurred when reading.
     */
    public Object[] read() throws IOException
    {
        Object[] row = _innerRowReader.read();
        // The ending fields are read as soon as the last row is consumed, while the stream is
        // positioned right after it.
        if (_innerRowReader.isAtEnd())
        {
            readEndingFields();
        }

        return row;
    }

    /**
     * Closes stream.
     * Does not require end of stream to be reached to close it.
     */
    public void close()
    {
        _innerRowReader.close();
    }

    /**
     * Returns whether the reader is closed.
     */
    public boolean isClosed()
    {
        return _innerRowReader.isClosed();
    }

    /**
     * Stream end was reached and reading can not continue.
     * Until then, ReadingNotFinishedException is thrown when calling getProcessingError or getWarnings.
     */
    public boolean isAtEnd()
    {
        return _innerRowReader.isAtEnd();
    }

    /**
     * Error that prevented the data processing.
     * @throws ReadingNotFinishedException Expected to be called after isAtEnd is true.
     */
    public String getProcessingError() throws IOException
    {
        readEndingFields();
        return _processingError;
    }

    /**
     * Returns list of warnings that occured while data processing.
     * @throws ReadingNotFinishedException Expected to be called after isAtEnd is true.
     */
    public String[] getWarnings() throws IOException
    {
        readEndingFields();
        return _warnings;
    }

    /**
     * Reads ProcessingError and Warnings from stream.
     */
    private void readEndingFields() throws IOException
    {
        // Before the end, the stream still holds rows, so reading the ending fields early would
        // misread it.
        if (!isAtEnd())
        {
            throw new ReadingNotFinishedException();
        }

        // The ending fields are read from the stream once, and later calls return the stored
        // values.
        if (_warnings == null && _processingError == null)
        {
            // The processing error comes before the warning count and the warnings.
            _processingError = _dataDeserializer.readString();

            int warningCount = _dataDeserializer.readInt();
            if (warningCount < 0)
            {
                throw new StreamFormatException("Warning count cannot be negative.");
            }

            List<String> warnings = new ArrayList<>();
            for (int i = 0; i < warningCount; ++i)
            {
                warnings.add(_dataDeserializer.readString());
            }

            _warnings = warnings.toArray(new String[0]);
        }
    }

    private RowReaderImpl _innerRowReader;
    private DataDeserializer _dataDeserializer;
    private String _processingError;
    private String[] _warnings;
}
