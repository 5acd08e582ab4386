/*
 * Kinds of data provider. Each carries a one-byte id that is written into requests, and fromByte
 * maps an id back, returning null when none matches.
 */
package com.ralvaria.relational.rdsa2.remote;

public enum ProviderType {
	Af(1),
	IntegratorBa(2),
	IntegratorSap(3),
	PiOleDbEnt(4),
	PiOleDb(5),
	Unknown(6);
	
	private ProviderType(int id) {
		_id = (byte)id;
	}

	byte getId() {
		return _id;
	}
	
	static ProviderType fromByte(byte b) {
		for(ProviderType id : ProviderType.values()) {
			if (id.getId() == b) {
				return id;
			}
		}
		
		return null;
	}
	
	private byte _id;
}
