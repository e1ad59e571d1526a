package com.evvera.android.utils;

class RequestExecutor extends com.evvera.h.a.a.f.c.e {

	final ConnectionFactory outer;

	RequestExecutor(ConnectionFactory outer) {
		this.outer = outer;
	}

	@Override
	protected com.evvera.h.a.a.g.c a(com.evvera.h.a.a.g.f request, com.evvera.h.a.a.s connection,
			com.evvera.h.a.a.i.d params) {
		return new com.evvera.h.a.a.f.c.h(request, new IcyResponseHandler(this), connection, params);
	}
	
}
