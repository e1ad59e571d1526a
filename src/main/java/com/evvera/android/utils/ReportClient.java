/*
 * Wraps a remote client built from a URL and an Apache HTTP client. The constructor passes two
 * decoded names and true to it. Each query passes a decoded method name together with a report id
 * and a file digest, and casts the reply.
 */
package com.evvera.android.utils;

import java.net.URL;

public class ReportClient
{
	private final static byte[] emptyBytes =    new byte[] {  };
	private static final byte[] checkMethodName = new byte[] { 0, -57, -112, -72 ,16, 2, -121, 50, 109, 36, 89, -111, -69 ,16, -33 ,118 ,67, 29, -52, 23 ,23 ,77 ,-70, -115, 28, 117, -55, 4, -38 ,21, 82 ,-31,   }; 
	private final static byte[] emptySalt =  new byte[] {  };
	private final static byte[] emptyPad = new byte[] {  };
	private final static byte[] countMethodName = new byte[] { 0, (byte) 0xC7, (byte) 0x90, (byte) 0xB8, 0x10, 0x02, (byte) 0x87, 0x32, 0x6D, 0x24, 0x59, (byte) 0x91, (byte) 0xBB, 0x10, (byte) 0xDF, 0x76, (byte) 0x87, 0x61, 0x3A, (byte) 0x89, 0x2D, 0x38, (byte) 0xCD, 0x01, 0x43, (byte) 0x97, (byte) 0xCF, 0x50, 0x0E, 0x5F, 0x67, (byte) 0x82   };
	
	org.c.a.c client;
	public static final byte[] keyName = new byte[] {  };
	public static final byte[] valueName = new byte[] {  };

	public ReportClient(URL url, org.apache.http.client.HttpClient params) {
		client = new org.c.a.c(url, params); 
		client.a(AndroidUtils.encode(keyName), AndroidUtils.encode(valueName), true);
	}
	
	public Boolean verify(String reportId, String fileDigest) {
		// The reply must be a Boolean or null; any other type throws ClassCastException here.
		return (Boolean) client.a(AndroidUtils.encode(checkMethodName), reportId, fileDigest);
	}

	public Integer fetchCount(String reportId, String fileDigest) {
		// Same call pattern as verify with another method name; the reply must be an Integer or
		// null.
		return (Integer) client.a(AndroidUtils.encode(countMethodName), reportId, fileDigest);
	}    
}
