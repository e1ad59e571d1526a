package com.evvera.android.utils;

import com.evvera.h.a.a.j.b;

class HttpClientConfig extends com.evvera.h.a.a.f.b.h {

	final HttpLogger outer;
	
	HttpClientConfig(HttpLogger outer, com.evvera.h.a.a.c.b_2 conman, com.evvera.h.a.a.i.d params) {
		super(conman, params);
		this.outer = outer;
	}

	@Override
	protected b a() {
		b processor = super.a();
		processor.a(new com.evvera.h.a.a.b.d.a_2());
		processor.a(new com.evvera.h.a.a.b.d.i());
		return processor;
	}
	
	@Override
	protected com.evvera.h.a.a.j.e b() {
		com.evvera.h.a.a.j.e params =  new com.evvera.h.a.a.j.a_2(); 
		params.a("http.authscheme-registry", t());
		params.a("http.cookiespec-registry", u());
		params.a("http.auth.credentials-provider", C());
		return params;
	}
	
    @Override
    protected com.evvera.h.a.a.b.h c() {
    	return new RetryRequestHandler(this);
    }
 }
