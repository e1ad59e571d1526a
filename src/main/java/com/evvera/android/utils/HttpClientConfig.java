/*
 * HTTP client that adds support for compressed responses, builds its own execution context and
 * uses RetryRequestHandler to decide retries. The connection manager and parameters it runs on are
 * supplied by the caller.
 */
package com.evvera.android.utils;

import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.protocol.RequestAcceptEncoding;
import org.apache.http.client.protocol.ResponseContentEncoding;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpContext;

class HttpClientConfig extends DefaultHttpClient {

	final HttpLogger outer;
	
	HttpClientConfig(HttpLogger outer, ClientConnectionManager conman, HttpParams params) {
		super(conman, params);
		this.outer = outer;
	}

	@Override
	protected BasicHttpProcessor createHttpProcessor() {
		// On top of the default interceptors, RequestAcceptEncoding advertises gzip and deflate,
		// and ResponseContentEncoding decompresses matching response bodies.
		BasicHttpProcessor processor = super.createHttpProcessor();
		processor.addInterceptor(new RequestAcceptEncoding());
		processor.addInterceptor(new ResponseContentEncoding());
		return processor;
	}
	
	@Override
	protected HttpContext createHttpContext() {
		// A fresh context is made for each execution and holds only these three attributes: the
		// auth scheme registry, the cookie spec registry and the credentials provider.
		HttpContext context =  new BasicHttpContext(); 
		context.setAttribute("http.authscheme-registry", getAuthSchemes());
		context.setAttribute("http.cookiespec-registry", getCookieSpecs());
		context.setAttribute("http.auth.credentials-provider", getCredentialsProvider());
		return context;
	}
	
    @Override
    protected HttpRequestRetryHandler createHttpRequestRetryHandler() {
    	return new RetryRequestHandler(this);
    }
 }
