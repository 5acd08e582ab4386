package com.ralvaria.relational.rdsa2.remote;

import com.ralvaria.relational.TimePeriod;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Reads basic types and system RDSA types from stream.
 * Uses buffered stream.
 * Should not be re-used when an exception occurs - assume that the stream is left in an undefined state.
 */
class DataDeserializer
{
    /**
     * All multi-byte values are little-endian. The flip leaves the buffer empty, with position and
     * limit at zero, so the first read fills it from the stream. The time zone is used only to
     * format timestamps returned by readDateTime, and an unknown ID falls back to GMT.
     */
    public DataDeserializer(InputStream stream, String timeZoneID)
    {
        _stream = stream;
        _buffer = ByteBuffer.allocate(16384);
        _buffer.order(ByteOrder.LITTLE_ENDIAN);
        _buffer.flip();

        formatter = new SimpleDateFormat(FORMATTER_PATTERN);
        formatter.setTimeZone(TimeZone.getTimeZone(timeZoneID));
    }

    /**
     * Reads one byte (as signed) from stream.
     * @throws IOException Stream reading failed.
     */
    public byte readByte() throws IOException
    {
        prepareForRead(1);
        return _buffer.get();
    }

    /**
     * Reads one byte (as unsigned) from stream.
     * @throws IOException Stream reading failed.
     */
    public short readUnsignedByte() throws IOException
    {
        return (short)(readByte() & 0xff);
    }

    /**
     * Reads one byte from stream and returns if it's non-zero.
     * @throws IOException Stream reading failed.
     */
    public boolean readBool() throws IOException
    {
        byte value = readByte();
        return (value != 0);
    }

    /**
     * Reads two bytes (as signed) from stream.
     * @throws IOException Stream reading failed.
     */
    public short readShort() throws IOException
    {
        prepareForRead(2);
        return _buffer.getShort();
    }

    /**
     * Reads two bytes (as unsigned) from stream.
     * @throws IOException Stream reading failed.
     */
    public int readUnsignedShort() throws IOException
    {
        return readShort() & 0xffff;
    }

    /**
     * Reads four bytes (as signed) from stream.
     * @throws IOException Stream reading failed.
     */
    public int readInt() throws IOException
    {
        prepareForRead(4);
        return _buffer.getInt();
    }

    /**
     * Reads four bytes (as unsigned) from stream.
     * @throws IOException Stream reading failed.
     */
    public long readUnsignedInt() throws IOException
    {
        return readInt() & 0xffffffffL;
    }

    /**
     * Reads eight bytes (as signed) from stream.
     * @throws IOException Stream reading failed.
     */
    public long readLong() throws IOException
    {
        prepareForRead(8);
        return _buffer.getLong();
    }

    /**
     * Reads eight bytes (as unsigned) from stream.
     * The value is returned as a signed long, so values above Long.MAX_VALUE appear negative.
     * @throws IOException Stream reading failed.
     */
    public long readUnsignedLong() throws IOException
    {
        return readLong();
    }

    /**
     * Reads four bytes (as IEEE float) from stream.
     * @throws IOException Stream reading failed.
     */
    public float readFloat() throws IOException
    {
        prepareForRead(4);
        return _buffer.getFloat();
    }

    /**
     * Reads eight bytes (as IEEE double) from stream.
     * @throws IOException Stream reading failed.
     */
    public double readDouble() throws IOException
    {
        prepareForRead(8);
        return _buffer.getDouble();
    }

    /**
     * Reads two byte string from stream.
     * String is preceded by four byte integer with string length.
     * @throws StreamFormatException Invalid string length, max size is 500k.
     * @throws IOException Stream reading failed.
     */
    public String readString() throws IOException
    {
        int length = readInt();
        if (length < 0 || length > s_maxStringLength)
        {
            throw new StreamFormatException("Invalid string length.");
        }

        // The length counts UTF-16 code units, so the byte count is twice the length. The 500000
        // limit keeps this at most 1000000 bytes.
        prepareForRead(length * 2);
        String result = new String(_buffer.array(), _buffer.position(), length * 2, s_twoByteStringEncoding);
        _buffer.position(_buffer.position() + length * 2);
        return result;
    }

    /**
     * Reads one byte string from stream.
     * String is preceded by four byte integer with string length.
     * @throws StreamFormatException Invalid string length, max size is 500k.
     * @throws IOException Stream reading failed.
     */
    public String readAString() throws IOException
    {
        int length = readInt();
        if (length < 0 || length > s_maxStringLength)
        {
            throw new StreamFormatException("Invalid string length.");
        }

        // Here the length is in bytes, one per character.
        prepareForRead(length);
        String result = new String(_buffer.array(), _buffer.position(), length, s_oneByteStringEncoding);
        _buffer.position(_buffer.position() + length);
        return result;
    }

    /**
     * Reads date time from stream.
     * Date time is read as (signed) long of 100ns ticks since 1601-01-01 (UTC); zero maps to <see cref="s_minTimeStamp"/>.
     * @throws IOException Stream reading failed.
     */
    public Timestamp readDateTime() throws IOException
    {
        // Ticks become milliseconds by dividing by 10000, which drops sub-millisecond precision,
        // and are then shifted to the Unix epoch. For example, 116444736000000000 ticks give 0 ms,
        // which is 1970-01-01 00:00:00 UTC.
        long ticks = readLong();

        // 11644473600000L is the offset in milliseconds between 1601-01-01 and 1970-01-01 (UTC)
        return  new Timestamp(ticks == 0 ? s_minTimeStamp.getTime() : ticks / 10000 - 11644473600000L){
            @Override
            public String toString() {
                // toString formats in the time zone given to the constructor rather than the JVM
                // default.
                return formatter.format(this);
            }
        };
    }

    /**
     * Reads duration from stream.
     * Duration is read as (signed) long in 100ns precision.
     * @throws IOException Stream reading failed.
     */
    public Duration readTimeSpan() throws IOException
    {
        // Ticks are 100 ns, so 10000 of them make a millisecond, and the remainder is truncated
        // toward zero. For example, 15000 ticks give 1 ms and -15000 give -1 ms.
        return Duration.ofMillis(readLong() / 10000);
    }

    /**
     * Reads UUID from stream.
     * Data1, Data2 and Data3 are read as int, short and short (little endian).
     * Data4 is read as long and its bytes are reversed.
     * @throws IOException Stream reading failed.
     */
    public UUID readUuid() throws IOException
    {
        prepareForRead(16);
        // The masks below stop negative shorts from sign-extending into the higher bits of the
        // most significant half. data1 needs no mask because its sign bits are shifted out.
        int data1 = _buffer.getInt();
        short data2 = _buffer.getShort();
        short data3 = _buffer.getShort();
        long data4 = _buffer.getLong();
        // Data4 is a byte sequence, so it is read back in stream order
        return new UUID(((long)data1) << 32 | ((data2 & 0xffffL) << 16) | ((data3 & 0xffffL)), Long.reverseBytes(data4));
    }

    public TimePeriod readTimePeriod() throws IOException {
        short years = readUnsignedByte();
        short months = readUnsignedByte();
        int days = readUnsignedShort();
        // The tick count is treated as unsigned, hence the unsigned division and remainder. Hours
        // are not reduced modulo 24. For example, 37230000000 ticks give 1 hour, 2 minutes, 3
        // seconds and fraction 0.
        long unsignedTicks = readUnsignedLong();

        // Ticks' value is based on 100 nanoseconds
        int hours =  (int) Long.divideUnsigned(unsignedTicks, 10000000L * 60 * 60);
        byte minutes = (byte) Long.remainderUnsigned(Long.divideUnsigned(unsignedTicks, 10000000L * 60), 60L);
        byte seconds = (byte) Long.remainderUnsigned(Long.divideUnsigned(unsignedTicks, 10000000L), 60L);
        int secondFraction = (int) Long.remainderUnsigned(unsignedTicks, 10000000L);
        return new TimePeriod(years, months, days, hours, minutes, seconds, secondFraction);
    }

    /**
     * Reads binary array from stream.
     * Array is preceded by four byte integer with array length.
     * @throws StreamFormatException Invalid binary array length, maximal size is 1M.
     * @throws IOException Stream reading failed.
     */
    public byte[] readBinary() throws IOException
    {
        int length = readInt();
        if (length < 0 || length > s_maxBinaryLength)
        {
            throw new StreamFormatException("Invalid binary length.");
        }

        // The 1 << 20 limit caps one value at 1048576 bytes, and a length of zero gives an empty
        // array.
        byte[] bytes = new byte[length];
        prepareForRead(length);
        _buffer.get(bytes);
        return bytes;
    }

    /**
     * Reads exactly count bits from stream.
     * @throws IOException Stream reading failed.
     */
    public boolean[] readBits(int count) throws IOException
    {
        // Bits are packed eight per byte, with the rest in a final partial byte. For example, 10
        // bits read 2 bytes and 0 bits read none.
        byte[] bytes = new byte[(count + 7) / 8];
        prepareForRead(bytes.length);
        _buffer.get(bytes);
        boolean[] bits = new boolean[count];
        for (int i = 0; i < count; ++i) {
            //  Bits are sent with the lowest byte first, in the stream LSB to MSB
            if ((bytes[i / 8] & (1 << (i % 8))) != 0)
            {
                bits[i] = true;
            }
        }

        return bits;
    }

    /**
     * Makes sure there are at least required bytes available in buffer.
     * @param required The required size of buffer.
     */
    private void prepareForRead(int required) throws IOException
    {
        // The buffer grows only when a single value exceeds its capacity, and unread bytes are
        // carried into the new buffer.
        if (required > _buffer.capacity())
        {
            // expand buffer to a power of two greater than or equal to the size requested
            // numberOfLeadingZeros is used to find required power
            int newCapacity = 1 << (32 - Integer.numberOfLeadingZeros(required - 1));
            // For example, 20000 requested bytes give a capacity of 32768.
            ByteBuffer old = _buffer;
            _buffer = ByteBuffer.allocate(newCapacity);
            _buffer.order(ByteOrder.LITTLE_ENDIAN);
            _buffer.put(old);
            _buffer.flip();
        }

        while(_buffer.remaining() < required)
        {
            // Compacting only when the free space past the limit is too small keeps the read below
            // from being given a zero length, since required never exceeds capacity here.
            if (_buffer.capacity() - _buffer.limit() < required)
            {
                // fully move data to beginning of buffer
                _buffer.compact();
                _buffer.flip(); // flip sets the limit as well as the position to 0
            }

            // The read may return fewer bytes than requested, so the loop repeats until enough are
            // buffered.
            int read = _stream.read(_buffer.array(), _buffer.limit(), _buffer.capacity() - _buffer.limit());
            if (read < 0)
            {
                throw new EOFException("Unexpected end of stream.");
            }

            _buffer.limit(_buffer.limit() + read);
        }
    }

    private InputStream _stream;
    private ByteBuffer _buffer;
    private SimpleDateFormat formatter;
    private static final Charset s_oneByteStringEncoding = StandardCharsets.US_ASCII;
    private static final Charset s_twoByteStringEncoding = StandardCharsets.UTF_16LE;
    private static final int s_maxStringLength = 500000;
    private static final int s_maxBinaryLength = 1 << 20;
    private static final String FORMATTER_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

    /**
     * Timestamp.valueOf interprets this value in the JVM default time zone.
     */
    public static final Timestamp s_minTimeStamp = Timestamp.valueOf("1601-01-01 00:00:00");
}
