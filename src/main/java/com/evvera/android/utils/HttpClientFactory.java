package com.evvera.android.utils;

import com.evvera.h.a.a.c.d_2;

class HttpClientFactory extends com.evvera.h.a.a.f.c.a.h {

	HttpClientFactory(com.evvera.h.a.a.c.c.g params) {
		super(params);
	}

	@Override
	protected d_2 a(com.evvera.h.a.a.c.c.g params) {
		return new ConnectionFactory(this, params);
	}
}
