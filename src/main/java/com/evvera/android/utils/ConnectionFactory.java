package com.evvera.android.utils;

class ConnectionFactory extends com.evvera.h.a.a.f.c.f {

	final HttpClientFactory outer;
	
	ConnectionFactory(HttpClientFactory outer, com.evvera.h.a.a.c.c.g params) {
		super(params);
		this.outer = outer;
	}
	
	@Override
	public com.evvera.h.a.a.c.o a() {
		return new RequestExecutor(this);
	}
}
