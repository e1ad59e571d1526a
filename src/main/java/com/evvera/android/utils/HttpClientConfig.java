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
		BasicHttpProcessor processor = super.createHttpProcessor();
		processor.addInterceptor(new RequestAcceptEncoding());
		processor.addInterceptor(new ResponseContentEncoding());
		return processor;
	}
	
	@Override
	protected HttpContext createHttpContext() {
		HttpContext params =  new BasicHttpContext(); 
		params.setAttribute("http.authscheme-registry", getAuthSchemes());
		params.setAttribute("http.cookiespec-registry", getCookieSpecs());
		params.setAttribute("http.auth.credentials-provider", getCredentialsProvider());
		return params;
	}
	
    @Override
    protected HttpRequestRetryHandler createHttpRequestRetryHandler() {
    	return new RetryRequestHandler(this);
    }
 }
