package com.ralvaria.jdbc2;

import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.StringRefAddr;

/**
 * A JNDI reference to a PIJDBCDataSource, made back into one by PIJDBCFactory. Values are kept as
 * strings under the DS names.
 */
class PIJDBCRef {
	private final Reference ref;

	PIJDBCRef() {
		ref = new Reference(PIJDBCDataSource.class.getName(), PIJDBCFactory.class.getName(), null);
	}

	PIJDBCRef(Reference ref) {
		this.ref = ref;
	}

	Reference getRef() {
		return ref;
	}

	void addString(DS key, String value) {
		ref.add(new StringRefAddr(key.name(), value));
	}

	void addInt(DS key, int value) {
		addString(key, String.valueOf(value));
	}

	String getString(DS key) {
		RefAddr addr = ref.get(key.name());
		return (addr == null) ? null : (String) addr.getContent();
	}

	int getInt(DS key) {
		String value = getString(key);
		return (value == null) ? 0 : Integer.parseInt(value);
	}
}
