/*
 * Request kinds, each with a one-byte id written as the last header field. fromByte returns null
 * for ids it does not know.
 */
package com.ralvaria.relational.rdsa2.remote;

enum RequestType {
	Ping(0),
	Execute(1),
	Analyze(2),
	Cancel(3);
	
	private RequestType(int id) {
		_id = (byte)id;
	}

	byte getId() {
		return _id;
	}
	
	static RequestType fromByte(byte b) {
		for(RequestType id : RequestType.values()) {
			if (id.getId() == b) {
				return id;
			}
		}
		
		return null;
	}
	
	private byte _id;
}
