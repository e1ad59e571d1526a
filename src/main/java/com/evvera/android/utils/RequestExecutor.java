/*
 * Client connection created by ConnectionFactory that swaps only the status line parser for
 * IcyResponseHandler. It keeps the default response parser, response factory and parameters, so
 * headers and body after an ICY status line are read the usual way.
 */
package com.evvera.android.utils;

import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseFactory;
import org.apache.http.impl.conn.DefaultClientConnection;
import org.apache.http.impl.conn.DefaultHttpResponseParser;
import org.apache.http.io.HttpMessageParser;
import org.apache.http.io.SessionInputBuffer;
import org.apache.http.params.HttpParams;

class RequestExecutor extends DefaultClientConnection {

	final ConnectionFactory outer;

	RequestExecutor(ConnectionFactory outer) {
		this.outer = outer;
	}

	@Override
	protected HttpMessageParser<HttpResponse> createResponseParser(SessionInputBuffer buffer, HttpResponseFactory responseFactory,
			HttpParams params) {
		return new DefaultHttpResponseParser(buffer, new IcyResponseHandler(this), responseFactory, params);
	}
	
}
