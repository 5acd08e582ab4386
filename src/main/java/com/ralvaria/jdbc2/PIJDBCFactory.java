/*
 * Rebuilds a PIJDBCDataSource from a PIJDBCRef by passing each stored value through the setters,
 * so the log level is clamped, the DCA mode checked again and the log file reopened.
 */
package com.ralvaria.jdbc2;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

public class PIJDBCFactory implements ObjectFactory
{
	@Override
	public Object getObjectInstance(Object refObj, Name name, Context nameCtx, Hashtable env) throws Exception
	{
		PIJDBCRef ref = new PIJDBCRef((Reference)refObj);

		// Must provide the proper URL
		String url = ref.getString(DS.URL);
		PIJDBCDataSource ds = new PIJDBCDataSource(url);

		ds.setLogLevel(ref.getInt(DS.LOGLEVEL));
		ds.setLogFile(ref.getString(DS.LOGFILE));
		ds.setDescription(ref.getString(DS.DESCRIPTION));
		ds.setDCAMode(ref.getString(DS.DCAMODE));

		return ds;
	}
}
