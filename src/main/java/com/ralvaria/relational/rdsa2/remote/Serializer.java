package com.ralvaria.relational.rdsa2.remote;

import com.ralvaria.relational.rdsa2.ColumnDefinition;
import com.ralvaria.relational.rdsa2.CommandDefinition;
import com.ralvaria.relational.rdsa2.ParameterDefinition;
import com.ralvaria.relational.rdsa2.Parameters;
import com.ralvaria.relational.rdsa2.QualifiedColumnName;
import com.ralvaria.relational.rdsa2.QualifiedName;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.time.Duration;
import java.util.Map;
import java.util.UUID;

/**
 * Writes values in little-endian byte order; strings and byte arrays are prefixed by an int
 * length, and each field order here must match what the receiving side reads.
 */
class Serializer {
	private static final Charset s_oneByteStringEncoding = StandardCharsets.US_ASCII;
	private static final Charset s_twoByteStringEncoding = StandardCharsets.UTF_16LE;
	private OutputStream _stream;

	/**
	 * Initializes a new instance of the Serializer class from the specified stream.
	 * 
	 * @param stream
	 *            The stream to serialize data.
	 */
	public Serializer(OutputStream stream) {
		_stream = stream;
	}

	/**
	 * Write the specified boolean value to the stream.
	 * 
	 * @param b
	 *            The boolean to write to the stream.
	 */
	public void write(boolean b) throws IOException {
		_stream.write(b ? 1 : 0);
	}

	/**
	 * Write the specified byte value to the stream.
	 * 
	 * @param b
	 *            The byte to write to the stream.
	 */
	public void write(byte b) throws IOException {
		_stream.write(b);
	}

	/**
	 * Write the first two bytes from the specified short value to the stream.
	 * 
	 * @param s
	 *            The short to write to the stream.
	 */
	public void write(short s) throws IOException {
		// Low byte first, so 0x1234 is written as 34 12.
		_stream.write(new byte[] { (byte) s, (byte) (s >> 8) });
	}

	/**
	 * Write the first four bytes from the specified integer value to the stream.
	 * 
	 * @param i
	 *            The integer to write to the stream.
	 */
	public void write(int i) throws IOException {
		_stream.write(
				new byte[] { (byte) i, (byte) (i >> 8), (byte) (i >> 16), (byte) (i >> 24) });
	}

	/**
	 * Write the first eight bytes from the specified long value to the stream.
	 * 
	 * @param l
	 *            The long to write to the stream.
	 */
	public void write(long l) throws IOException {
		_stream.write(new byte[] { (byte) l, (byte) (l >> 8), (byte) (l >> 16),
		                           (byte) (l >> 24), (byte) (l >> 32), (byte) (l >> 40),
		                           (byte) (l >> 48), (byte) (l >> 56) });
	}

	/**
	 * Write the raw bits of the specified float value to the stream.
	 * 
	 * @param f
	 *            The float value to write to the stream.
	 */
	public void write(float f) throws IOException {
		write(Float.floatToRawIntBits(f));
	}
	
	/**
	 * Write the raw bits of the specified double value to the stream.
	 * 
	 * @param d
	 *            The double value to write to the stream.
	 */
	public void write(double d) throws IOException {
		write(Double.doubleToRawLongBits(d));
	}

	/**
	 * Write the bytes from the specified string to the stream. The
	 * serialized data contains an integer representing the length followed immediately by the
	 * byte representation of the string.
	 * 
	 * @param string
	 *            The string to write to the stream.
	 */
	public void write(String string) throws IOException {
		// The prefix is the char count, not the byte count: UTF-16LE writes two bytes per char, so
		// "ab" is written as length 2 followed by 4 bytes.
		write(string.length());
		_stream.write(string
				.getBytes(s_twoByteStringEncoding));
	}

	/**
	 * Write the bytes from the specified string to the stream. The
	 * serialized data contains an integer representing the length followed immediately by the
	 * byte representation of the string.
	 * 
	 * @param string
	 *            The string to write to the stream.
	 */
	public void writeAString(String string) throws IOException {
		// US-ASCII gives one byte per char, so the prefix equals the byte count; chars outside
		// ASCII are replaced by the charset's replacement byte.
		write(string.length());
		_stream.write(string.getBytes(s_oneByteStringEncoding));
	}

	/**
	 * Write the bytes from the specified bytes to the stream. The serialized
	 * data contains an integer representing the length followed immediately by the bytes.
	 * 
	 * @param bytes
	 *            The collection of bytes to write to the stream.
	 */
	public void write(byte[] bytes) throws IOException {
		write(bytes.length);
		_stream.write(bytes);
	}

	/**
	 * Write the specified GUID to the stream.
	 * 
	 * @param guid
	 *            The GUID to write to the stream.
	 */
	public void write(UUID guid) throws IOException {
		// The first eight bytes are written as an int and two shorts, each little-endian. The last
		// eight bytes keep their UUID order, because reversing them before a little-endian write
		// cancels out.
		write((int) (guid.getMostSignificantBits() >> 32));
		write((short) (guid.getMostSignificantBits() >> 16));
		write((short) (guid.getMostSignificantBits()));

		write(Long.reverseBytes(guid.getLeastSignificantBits()));
	}

	/**
	 * Write the specified TimeSpan to the stream. This is written as the number
	 * of .NET ticks (100 nanoseconds) in the TimeSpan.
	 * 
	 * @param duration
	 *            The TimeSpan to write to the stream.
	 */
	public void write(Duration duration) throws IOException {
		// Precision below a millisecond is dropped: 1.5 ms becomes 1 ms, which is 10000 ticks.
		write(duration.toMillis() * 10000L);
	}

	/**
	 * Write the specified DateTime to the stream. This is written as the number
	 * of ticks (100 nanoseconds) since 1/1/1601, never less than zero.
	 * 
	 * @param timestamp
	 *            The DateTime to write to the stream.
	 */
	public void write(Timestamp timestamp) throws IOException {
		// 11644473600000 ms separates 1601-01-01 from the Unix epoch, so time 0 becomes
		// 116444736000000000 ticks. Earlier instants clamp to 0.
		long ticks = (timestamp.getTime() + 11644473600000L) * 10000L;
		write(Math.max(0, ticks));
	}

	/**
	 * Write the specified collection of key-value pairs to the stream.
	 * 
	 * @param map
	 *            The collection of key-value pairs to write to the stream.
	 */
	public void write(Map<String, String> map) throws IOException {
		// Pairs are joined as key=value; in the map's iteration order. An empty map writes an
		// empty string.
		StringBuffer buffer = new StringBuffer();

		for (Map.Entry<String, String> entry : map.entrySet()) {
			buffer.append(entry.getKey());
			buffer.append("=");
			buffer.append(entry.getValue());
			buffer.append(";");
		}

		write(buffer.toString());
	}

	/**
	 * Write the specified command definition to the stream.
	 * 
	 * @param commandDefinition
	 *            The command definition to write to the stream.
	 */
	public void write(CommandDefinition commandDefinition) throws IOException {
		write(commandDefinition.getLanguage());
		write(commandDefinition.getText());
		write(commandDefinition.getTimeout());

		// Write out expectations
		if (commandDefinition.getExpectedStatementCategoryIds() == null) {
			// A count of -1 tells the reader the array is null, as opposed to 0 for an empty
			// array.
			write(-1);
		} else {
			write(commandDefinition.getExpectedStatementCategoryIds().length);

			for (int i = 0; i < commandDefinition.getExpectedStatementCategoryIds().length; i++) {
				write(commandDefinition.getExpectedStatementCategoryIds()[i]);
			}
		}
	}

	/**
	 * Write the specified parameters to the stream.
	 * 
	 * @param parameters
	 *            The parameters to write to the stream.
	 */
	public void write(Parameters parameters) throws IOException {
		// Write the schema first
		write(parameters.getSchema().length);

		for (int i = 0; i < parameters.getSchema().length; i++) {
			write(parameters.getSchema()[i]);
		}

		// Write the data.
		if (parameters.getSchema().length > 0) {
			// Each row starts with its null bitmap. The trailing byte 1 sets bit 0 of a bitmap
			// position, which marks the end of the rows. With an empty schema, neither rows nor
			// that marker are written.
			while (!parameters.isAtEnd()) {
				write(parameters.read(), parameters.getSchema());
			}

			// We still need to send an EOF for the data
			write((byte) 1);
		}
	}

	private void write(ParameterDefinition parameterDefinition) throws IOException {
		// Parameters reuse the column-definition layout, with no primary key part and empty base
		// names.
		write(new ColumnDefinition(parameterDefinition.getName(), parameterDefinition.getType(),
				false,
				new QualifiedColumnName(new QualifiedName("", "", ""), "")));
	}

	private void write(ColumnDefinition columnDefinition) throws IOException {
		write(columnDefinition.getName());
		write(columnDefinition.getType().getId().getId());
		write(columnDefinition.getType().isNullable());
		write(columnDefinition.getType().getMaximumSize());
		write(columnDefinition.isPrimaryKeyPart());
		write(columnDefinition.getBaseColumnName().getQualifiedName().getBaseCatalogName());
		write(columnDefinition.getBaseColumnName().getQualifiedName().getBaseSchemaName());
		write(columnDefinition.getBaseColumnName().getQualifiedName().getBaseTableName());
		write(columnDefinition.getBaseColumnName().getColumnName());
	}

	private void write(Object[] valueRow, ParameterDefinition[] schema) throws IOException {
		assert (valueRow.length == schema.length);

		// Bit 0 is the end-of-data flag and stays false for a real row; bit i+1 marks value i as
		// null. With three values and the second null, the bits are F,F,T,F, giving byte 0x04.
		boolean[] nullBits = new boolean[valueRow.length + 1];
		nullBits[0] = false;

		for (int i = 0; i < valueRow.length; i++) {
			nullBits[i + 1] = valueRow[i] == null;
		}

		writeBits(nullBits);

		for (int i = 0; i < valueRow.length; i++) {
			if (valueRow[i] != null) {
				// Null values write no bytes, because the bitmap already tells the reader to skip
				// them.
				write(valueRow[i], schema[i]);
			}
		}
	}

	private void write(Object o, ParameterDefinition parameterDefinition) throws IOException {
		switch (parameterDefinition.getType().getId()) {
			case Binary:
				write((byte[]) o);
				break;
			case Bool:
				write(((Boolean) o).booleanValue());
				break;
			case TimeSpan:
				write((Duration) o);
				break;
			case DateTime:
				write((Timestamp) o);
				break;
			case Guid:
				write((UUID) o);
				break;
			case I1:
				write(((Byte) o).byteValue());
				break;
			case Ui1:
				// Unsigned types arrive in the next wider Java type, and only the low bits are
				// sent: a Short of 200 becomes byte 0xC8.
				write((byte) (((Short) o).shortValue()));
				break;
			case I2:
				write(((Short) o).shortValue());
				break;
			case Ui2:
				write((short) (((Integer) o).intValue()));
				break;
			case I4:
				write(((Integer) o).intValue());
				break;
			case Ui4:
				write((int) (((Long) o).longValue()));
				break;
			case I8:
				write(((Long) o).longValue());
				break;
			case Ui8:
				// The signed long bits are sent unchanged as the unsigned value.
				write(((Long) o).longValue());
				break;
			case R4:
				write(((Float) o).floatValue());
				break;
			case R8:
				write(((Double) o).doubleValue());
				break;
			case AnsiString:
			case AnsiStringCs:
				writeAString((String) o);
				break;
			case String:
			case StringCs:
				write((String) o);
				break;
			case Variant:
				throw new UnsupportedOperationException("Unsupported parameter type");
			default:
				throw new IllegalArgumentException("Illegal type");
		}
	}

	private void writeBits(boolean[] bits) throws IOException {
		// Bits are packed least significant first, and the size rounds up: 9 bits need 2 bytes.
		byte[] bytes = new byte[(bits.length + 7) / 8];

		for (int i = 0; i < bits.length; i++) {
			if (bits[i]) {
				bytes[i / 8] |= (1 << (i % 8));
			}
		}

		_stream.write(bytes);
	}
}
