/*
 * Status line parser installed by RequestExecutor, so a connection can read responses from servers
 * that answer with an ICY status line instead of an HTTP version.
 */
package com.evvera.android.utils;

import org.apache.http.HttpVersion;
import org.apache.http.ParseException;
import org.apache.http.StatusLine;
import org.apache.http.message.BasicLineParser;
import org.apache.http.message.ParserCursor;
import org.apache.http.util.CharArrayBuffer;

// Also accepts status lines that start with "ICY" instead of an HTTP version.
class IcyResponseHandler extends BasicLineParser {
	 
	final RequestExecutor outer;

	IcyResponseHandler(RequestExecutor outer) {
		this.outer = outer;
	}

	/**
	 * Needs more than three characters, so "ICY 200 OK" matches but a bare "ICY" does not.
	 */
	private boolean isIcyResponse(CharArrayBuffer buffer) {
		return buffer.length() > 3  &&   buffer.charAt(0) == 'I'  &&   buffer.charAt(1) == 'C'   && buffer.charAt(2) == 'Y';
	}
	
	@Override
	public boolean hasProtocolVersion(CharArrayBuffer buffer, ParserCursor context) {
		return super.hasProtocolVersion(buffer, context) || isIcyResponse(buffer);
	}
		
    @Override
    public StatusLine parseStatusLine(CharArrayBuffer buffer, ParserCursor context) {
    	StatusLine response;
    	
    	// A line the standard parser rejects becomes a synthetic HTTP/1.0 200 status only when it
    	// starts with ICY; other parse errors are rethrown unchanged. The code after ICY is not
    	// read, so "ICY 404 Not Found" is also reported as 200.
    	try {
    		response = super.parseStatusLine(buffer, context);
    	}
    	catch(ParseException ex) {
    		if (!isIcyResponse(buffer)) {
    			throw ex;
    		}
    		
    		response = createStatusLine(HttpVersion.HTTP_1_0, 200,   "" );
    	}
    	
    	return response;
    }
}
