/*
 * Builds an Apache HttpClient with 20-second connect and socket timeouts, stale checking off and
 * the given user agent, and registers http on port 80 and https on port 443 in a scheme registry.
 * That registry goes to an HttpClientFactory, which serves as the connection manager of an
 * HttpClientConfig. Every HttpClient call on this wrapper forwards to that HttpClientConfig. The
 * private constructor leaves create as the only way to get an instance, and close shuts the
 * connection manager down.
 */
package com.evvera.android.utils;

import android.content.Context;

import java.io.IOException;
import java.util.logging.Logger;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

/**
 * The app's shared HTTP client: HttpClientConfig over HttpClientFactory's connection manager.
 */
@SuppressWarnings("deprecation")
public final class HttpLogger implements HttpClient {

	public static final Logger log = Logger.getLogger(HttpLogger.class.getName());

	private final HttpClient delegate;

	private HttpLogger(ClientConnectionManager manager, HttpParams params) {
		// HttpClientConfig receives this wrapper while it is still being built. delegate stays
		// unassigned until the constructor returns, so any call back through the wrapper in that
		// time would throw NullPointerException.
		delegate = new HttpClientConfig(this, manager, params);
	}

	public static HttpLogger create(String userAgent, Context context) {
		HttpParams params = new BasicHttpParams();
		// With stale checking off, a pooled connection that the server has already closed is not
		// probed before reuse; the request sent on it fails instead.
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		// Both timeouts are in milliseconds: 20000 ms gives 20 seconds to connect and 20 seconds
		// of silence per read.
		HttpConnectionParams.setConnectionTimeout(params, 20000);
		HttpConnectionParams.setSoTimeout(params, 20000);
		HttpProtocolParams.setUserAgent(params, userAgent);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// These ports are the defaults used when a URI names no port.
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		return new HttpLogger(new HttpClientFactory(schemeRegistry), params);
	}

	public void close() {
		// Shuts down the connection manager that the delegate reports, which closes its
		// connections.
		getConnectionManager().shutdown();
	}

	@Override
	public HttpParams getParams() {
		return delegate.getParams();
	}

	@Override
	public ClientConnectionManager getConnectionManager() {
		return delegate.getConnectionManager();
	}

	/**
	 * Each execute overload passes its arguments unchanged to the delegate and returns the
	 * delegate's result or exception.
	 */
	@Override
	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return delegate.execute(request);
	}

	@Override
	public HttpResponse execute(HttpUriRequest request, HttpContext context) throws IOException {
		return delegate.execute(request, context);
	}

	@Override
	public HttpResponse execute(HttpHost target, HttpRequest request) throws IOException {
		return delegate.execute(target, request);
	}

	@Override
	public HttpResponse execute(HttpHost target, HttpRequest request, HttpContext context) throws IOException {
		return delegate.execute(target, request, context);
	}

	@Override
	public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> handler) throws IOException {
		return delegate.execute(request, handler);
	}

	@Override
	public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> handler, HttpContext context)
			throws IOException {
		return delegate.execute(request, handler, context);
	}

	@Override
	public <T> T execute(HttpHost target, HttpRequest request, ResponseHandler<? extends T> handler) throws IOException {
		return delegate.execute(target, request, handler);
	}

	@Override
	public <T> T execute(HttpHost target, HttpRequest request, ResponseHandler<? extends T> handler, HttpContext context)
			throws IOException {
		return delegate.execute(target, request, handler, context);
	}
}
