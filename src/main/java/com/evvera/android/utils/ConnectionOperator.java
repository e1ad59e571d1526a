package com.evvera.android.utils;

import org.apache.http.conn.OperatedClientConnection;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.DefaultClientConnectionOperator;

class ConnectionOperator extends DefaultClientConnectionOperator {

	final ConnectionManager outer;
	
	ConnectionOperator(ConnectionManager outer, SchemeRegistry schemeRegistry) {
		super(schemeRegistry);
		this.outer = outer;
	}
	
	@Override
	public OperatedClientConnection createConnection() {
		return new ClientConnection(this);
	}
}
