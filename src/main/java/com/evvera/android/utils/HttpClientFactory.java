package com.evvera.android.utils;

import org.apache.http.conn.ClientConnectionOperator;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;

class HttpClientFactory extends ThreadSafeClientConnManager {

	HttpClientFactory(SchemeRegistry params) {
		super(params);
	}

	@Override
	protected ClientConnectionOperator createConnectionOperator(SchemeRegistry params) {
		return new ConnectionFactory(this, params);
	}
}
