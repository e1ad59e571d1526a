package com.evvera.android.utils;

import com.evvera.h.a.a.k.b;

// Also accepts status lines that start with "ICY" instead of an HTTP version.
class IcyResponseHandler extends com.evvera.h.a.a.h.j {
	 
	final RequestExecutor outer;

	IcyResponseHandler(RequestExecutor outer) {
		this.outer = outer;
	}

	private boolean isIcyResponse(b buffer) {
		return buffer.c() > 3  &&   buffer.a(0) == 'I'  &&   buffer.a(1) == 'C'   && buffer.a(2) == 'Y';
	}
	
	@Override
	public boolean a(b buffer, com.evvera.h.a.a.h.u context) {
		return super.a(buffer, context) ? true : isIcyResponse(buffer);
	}
		
    @Override
    public com.evvera.h.a.a.ad b(b buffer, com.evvera.h.a.a.h.u context) {
    	com.evvera.h.a.a.ad response;
    	
    	try {
    		response = super.b(buffer, context);
    	}
    	catch(com.evvera.h.a.a.y ex) {
    		if (!isIcyResponse(buffer)) {
    			throw ex;
    		}
    		
    		response = a(com.evvera.h.a.a.u.c, 200,   "" );
    	}
    	
    	return response;
    }
}
