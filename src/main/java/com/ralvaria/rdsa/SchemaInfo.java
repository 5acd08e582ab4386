/*
 * Immutable description of one column: name, type code, nullability and size, all set by the
 * public constructor.
 */
package com.ralvaria.rdsa;

public class SchemaInfo {
	private String name;
	private boolean nullable;
	private int type;
	private int size;

	@SuppressWarnings("unused")
	private SchemaInfo() {}

	public SchemaInfo(String name, int type, boolean nullable, int size) {
		this.name = name;
		this.type = type;
		this.nullable = nullable;
		this.size = size;
	}

	public String getName() {
		return name;
	}

	public boolean isNullable() {
		return nullable;
	}

	public int getType() {
		return type;
	}

	public int getSize() {
		return size;
	}
}
