/*
 * Connection operator whose connections are RequestExecutor instances. As a result, every
 * connection made through HttpClientFactory parses status lines with the ICY-tolerant parser.
 */
package com.evvera.android.utils;

import org.apache.http.conn.OperatedClientConnection;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.DefaultClientConnectionOperator;

class ConnectionFactory extends DefaultClientConnectionOperator {

	final HttpClientFactory outer;
	
	ConnectionFactory(HttpClientFactory outer, SchemeRegistry schemeRegistry) {
		super(schemeRegistry);
		this.outer = outer;
	}
	
	@Override
	public OperatedClientConnection createConnection() {
		return new RequestExecutor(this);
	}
}
