/*
 * AsyncTask whose background step returns null without doing any work; the application argument is
 * only stored.
 */
package com.evvera.android.utils;

import android.os.AsyncTask;

class EmptyTask extends AsyncTask<Void, Void, Void> {
  
	final BaseApplication app;
	
	EmptyTask(BaseApplication app) {
		this.app = app;
	}
	
	protected Void doWork(Void...params) {
        return null;
    }
	@Override
	protected Void doInBackground(Void... params) {
    	return doWork(params);
    }
}
