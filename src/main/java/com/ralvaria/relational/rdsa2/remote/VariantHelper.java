package com.ralvaria.relational.rdsa2.remote;

import java.io.IOException;
import java.sql.Timestamp;

/**
 * A helper class to help deserialize from a variant.
 */
class VariantHelper {
	/**
	 * Caps the element count read from the stream before allocating an array: 1048576 elements.
	 */
	private static final int s_maxArrayLength = 1024 * 1024;
	private DataDeserializer _dataDeserializer;

	/**
	 * An enum representing the valid variant types.
	 */
	enum VariantType {
		VT_EMPTY(0), VT_NULL(1),

		/**2 byte signed int **/
		VT_I2(2),

		/**4 byte signed int **/
		VT_I4(3),

		/**4 byte real**/
		VT_R4(4),

		/**8 byte real**/
		VT_R8(5),

		/**DATE**/
		VT_DATE(7),

		/** string **/
		VT_BSTR(8),

		/**True=-1, False=0**/
		VT_BOOL(11),

		/**signed char**/
		VT_I1(16),

		/**unsigned char**/
		VT_UI1(17),

		/**unsigned short**/
		VT_UI2(18),

		/**unsigned int**/
		VT_UI4(19),

		/**signed 64-bit int**/
		VT_I8(20),

		/**unsigned 64-bit int**/
		VT_UI8(21),

		/**SAFEARRAY**/
		VT_ARRAY(0x2000);

		private final short _id;

		private VariantType(int id) {
			_id = (short) id;
		}

		/**
		 * Gets the underlying value of the enum.
		 */
		public short getId() {
			return _id;
		}

		/**
		 * Gets the variant type from the specified short value.
		 * 
		 * @param id
		 *            The id to retrieve the variant type from.
		 * @return The variant type associated with the specified id.
		 */
		public static VariantType fromShort(short id) {
			// The array flag is cleared, so 0x2003 maps to VT_I4, its element type.
			id &= ~VT_ARRAY.getId();

			for (VariantType category : values()) {
				if (category.getId() == id) {
					return category;
				}
			}

			return null;
		}

		/**
		 * Determines whether or not the specified id represents an array of values.
		 * 
		 * @param id
		 *            The id to check.
		 * @return True if the specified id represents an array of values, false otherwise.
		 */
		public static boolean isArray(short id) {
			return id != VT_EMPTY.getId() && (VT_ARRAY.getId() & id) != 0;
		}
	}

	/**
	 * Initializes a new instance of the VariantHelper class from the specified data
	 * deserializer.
	 * 
	 * @param dataDeserializer
	 *            The data deserializer to deserialize from.
	 */
	VariantHelper(DataDeserializer dataDeserializer) {
		_dataDeserializer = dataDeserializer;
	}

	/**
	 * Gets the next value.
	 * 
	 * @return The next value.
	 */
	Object read() throws IOException {
		short typeShort = _dataDeserializer.readShort();

		if (VariantType.isArray(typeShort)) {
			return readArray();
		} else {
			VariantType type = VariantType.fromShort(typeShort);

			if (type == null) {
				throw new StreamFormatException("Invalid Variant type.");
			} else {

				return read(type);
			}
		}
	}

	/**
	 * Gets the next value corresponding to the specified type.
	 * 
	 * @param type
	 *            The type of value to retrieve.
	 * @return The next value corresponding to the specified type.
	 */
	private Object read(VariantType type) throws IOException {
		switch (type) {
			case VT_BOOL:
				short b = _dataDeserializer.readShort();
				// Any nonzero value is true, including the -1 used for true.
				return b != 0;
			case VT_DATE:
				double d = _dataDeserializer.readDouble();
				// The whole part counts days from the 1899 epoch and the fraction is time of day;
				// 25569 days lie between that epoch and 1970. For example, 25569.5 becomes
				// 43200000 ms.
				long days = (long) d;
				double fraction = Math.abs(d - days);
				days -= 25569; // - 1970 epoch in days from 1899 epoch in days
				long milliseconds = 86400000L * days;
				milliseconds += Math.round(24.0 * 60.0 * 60.0 * 1000 * fraction);

				// This value is 1601-01-01, which is returned as the deserializer's minimum
				// timestamp.
				if (milliseconds == -11644473600000L) {
					return new Timestamp(DataDeserializer.s_minTimeStamp.getTime());
				}

				return new Timestamp(milliseconds);
			case VT_BSTR:
				return _dataDeserializer.readString();
			case VT_I1:
				return _dataDeserializer.readByte();
			case VT_UI1:
				return _dataDeserializer.readUnsignedByte();
			case VT_I2:
				return _dataDeserializer.readShort();
			case VT_UI2:
				return _dataDeserializer.readUnsignedShort();
			case VT_I4:
				return _dataDeserializer.readInt();
			case VT_UI4:
				return _dataDeserializer.readUnsignedInt();
			case VT_I8:
				return _dataDeserializer.readLong();
			case VT_UI8:
				return _dataDeserializer.readUnsignedLong();
			case VT_NULL:
			case VT_EMPTY:
				return null;
			case VT_R4:
				return _dataDeserializer.readFloat();
			case VT_R8:
				return _dataDeserializer.readDouble();
			default:
				throw new StreamFormatException("Invalid Variant type.");
		}
	}

	/**
	 * Reads the next array of values.
	 * 
	 * @return The next array of values.
	 */
	private Object[] readArray() throws IOException {
		VariantType type = VariantType.fromShort(_dataDeserializer.readShort());

		if (type == null) {
			throw new StreamFormatException("Invalid Variant type.");
		}

		switch (type) {
			case VT_EMPTY:
				// An empty element type means a null array, and no count follows.
				return null;

			default:
				// The first int is read only to move past it.
				_dataDeserializer.readInt();
				long count = _dataDeserializer.readUnsignedInt();

				// The count is read unsigned; anything above the cap is rejected before
				// allocation.
				if (count < 0 || count > s_maxArrayLength) {
					throw new StreamFormatException("Invalid array size.");
				}

				Object[] values = new Object[(int) count];

				for (int i = 0; i < count; i++) {
					// Elements carry no type of their own; all use the array's element type.
					values[i] = read(type);
				}

				return values;
		}
	}
}
