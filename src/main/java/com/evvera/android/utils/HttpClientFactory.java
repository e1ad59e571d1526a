/*
 * Thread-safe pooled connection manager whose connection operator is ConnectionFactory, which in
 * turn makes each pooled connection a RequestExecutor.
 */
package com.evvera.android.utils;

import org.apache.http.conn.ClientConnectionOperator;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;

class HttpClientFactory extends ThreadSafeClientConnManager {

	HttpClientFactory(SchemeRegistry schemeRegistry) {
		super(schemeRegistry);
	}

	@Override
	protected ClientConnectionOperator createConnectionOperator(SchemeRegistry schemeRegistry) {
		return new ConnectionFactory(this, schemeRegistry);
	}
}
