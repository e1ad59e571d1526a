/*
 * Posted by BaseApplication on Jelly Bean and later; it sets a lax StrictMode policy for the
 * thread that runs it and logs that.
 */
package com.evvera.android.utils;

import android.os.StrictMode;

class StrictModeRunnable implements Runnable {
	final BaseApplication app;
	
	StrictModeRunnable(BaseApplication app) {
		this.app = app;
	}
	
	@Override
	public void run() {
	    StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
		BaseApplication.log.info("StrictMode (JB): LAX");	    
	}	  
}
