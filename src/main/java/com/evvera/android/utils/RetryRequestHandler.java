package com.evvera.android.utils;

import java.io.IOException;

import javax.net.ssl.SSLException;

class RetryRequestHandler extends com.evvera.h.a.a.f.b.i {

	final HttpClientConfig outer;
	
	RetryRequestHandler(HttpClientConfig outer) {
		this.outer = outer;
	}

	@Override
	public boolean a(IOException exception, int executionCount, com.evvera.h.a.a.j.e context) {

		if (super.a(exception, executionCount, context)) {
			return true;
		}
		
		if (executionCount > a()) {
			return false;
		}

		String extra = null;
		
		if (exception != null && exception.toString().contains("ECONNRESET")) {
			extra = "retrying request on ECONNRESET";
		}
		else if (exception instanceof com.evvera.h.a.a.x) {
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
