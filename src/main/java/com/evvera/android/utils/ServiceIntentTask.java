package com.evvera.android.utils;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;

import org.apache.http.client.HttpClient;

/**
 * Run when the trial ends: stops the service the Intent names and reports the failure to the
 * callback on the Handler's thread.
 */
public class ServiceIntentTask extends AsyncTask<Void, Void, Void> {

	ResultCallback callback;
	Intent intent;
	HttpClient client;
	Handler handler;

	public ServiceIntentTask(ResultCallback callback, Intent intent, HttpClient client, Handler handler) {
		this.callback = callback;
		this.intent = intent;
		this.client = client;
		this.handler = handler;
	}

	@Override
	protected Void doInBackground(Void... params) {
		BaseApplication.getInstance().stopService(intent);
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onFailure(0);
			}
		});
		return null;
	}
}
