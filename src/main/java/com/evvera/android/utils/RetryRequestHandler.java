/*
 * Retry policy that first accepts anything the default handler would retry. Within the retry
 * count, it also retries after connection resets, missing responses and SSL errors, logging a
 * warning for each.
 */
package com.evvera.android.utils;

import java.io.IOException;

import javax.net.ssl.SSLException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

class RetryRequestHandler extends DefaultHttpRequestRetryHandler {

	final HttpClientConfig outer;
	
	RetryRequestHandler(HttpClientConfig outer) {
		this.outer = outer;
	}

	@Override
	public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {

		if (super.retryRequest(exception, executionCount, context)) {
			return true;
		}
		
		// With the default count of three, a fourth execution (executionCount 4) is never retried
		// here.
		if (executionCount > getRetryCount()) {
			return false;
		}

		String extra = null;
		
		// The reset test looks at the text of toString, so it matches any exception type whose
		// description mentions ECONNRESET.
		if (exception != null && exception.toString().contains("ECONNRESET")) {
			extra = "retrying request on ECONNRESET";
		}
		else if (exception instanceof NoHttpResponseException) {
			extra = "retrying request on NoHttpResponseException";
		}
		else if (exception instanceof SSLException) {
			extra = "retrying request on SSLException";
		}
		
		if (extra == null) {
			return false;
		}
		
		HttpLogger.log.warning(extra);
		return true;
	}
}
