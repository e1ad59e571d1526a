/*
 * Application holding process-wide pieces: an HttpLogger created at startup and reachable
 * statically, an in-memory license flag, and a null expiry string. markActivity shuts the app down
 * by closing that logger, finishing the given activity, stopping MainService, and posting
 * ExitRunnable one second later.
 */
package com.evvera.android.airbubble;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.evvera.android.utils.BaseApplication;
import com.evvera.android.utils.HttpLogger;

import java.util.logging.Logger;

public class App extends BaseApplication {
	private static final Logger LOG = Logger.getLogger(App.class.getName());

	/**
	 * Kept only in memory, so it is false in every new process until setLicensed is called.
	 */
	private boolean licensed = false;

	@Override
	protected boolean isTestBuild() {
		return MainActivity.isLogToFile(this);
	}

	static HttpLogger sharedHelper;

	@Override
	public void onCreate() {
		super.onCreate();

		sharedHelper = HttpLogger.create(getString(R.string.app_name), getApplicationContext());
	}

	public void setActivityTitle(Activity activity) {
		activity.setTitle(getString(R.string.app_name));
	}

	public static HttpLogger getSharedHelper() {
		return sharedHelper;
	}

	@Override
	public void markActivity(Activity activity) {
		super.markActivity(activity);
		if (sharedHelper != null)
			sharedHelper.close();
		if (activity != null)
			activity.finish();

		stopService(new Intent(this, MainService.class));

		// new Handler() binds to the calling thread's looper, so this must run on a looper thread
		// such as the main thread.
		new Handler().postDelayed(new ExitRunnable(this), 1000);
	}

	@Override
	public String getExpiryString() {
		return null;
	}

	public boolean isLicensed() {
		return licensed;
	}

	public void setLicensed(boolean licensed) {
		this.licensed = licensed;
	}
}
