/*
 * Holds a parent data source and credentials and opens a fresh connection from them on each
 * getConnection call. Listener registration and close have empty bodies, so no events are
 * delivered and nothing is released here.
 */
package com.ralvaria.jdbc2;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.ConnectionEventListener;
import javax.sql.StatementEventListener;

public class PooledConnection implements javax.sql.PooledConnection
{
	private PIJDBCDataSource ds;
	/**
	 * Kept as given, including null, which the data source then leaves out of the connection
	 * properties.
	 */
	private String user, pwd;

	protected PooledConnection(PIJDBCDataSource parent, String username, String password)
	{
		ds = parent;
		user = username;
		pwd = password;
	}

	@Override
	public void addConnectionEventListener(ConnectionEventListener listener)
	{

	}

	/**
	 * Opens a new connection from the parent data source with the stored credentials.
	 */
	@Override
	public Connection getConnection() throws SQLException
	{
		return ds.getConnection(user, pwd);
	}


	@Override
	public void removeConnectionEventListener(ConnectionEventListener listener)
	{

	}

	@Override
	public void addStatementEventListener(StatementEventListener listener)
	{
	}

	@Override
	public void removeStatementEventListener(StatementEventListener listener)
	{
	}


	@Override
	public void close() throws SQLException
	{
	}

}
