/*
 * Scheduled by IntegrityCheckTask after a server error. It starts a fresh IntegrityRetryTask that
 * reuses the same callback and HTTP client, through AndroidUtils.executeTask.
 */
package com.evvera.android.utils;

class LaunchRetryTaskRunnable implements Runnable {
	final IntegrityCheckTask owner;

	LaunchRetryTaskRunnable(IntegrityCheckTask icTask) {
		this.owner = icTask;
	}

	@Override
	public void run() {
		IntegrityRetryTask task =  new IntegrityRetryTask(owner.callback, owner.connectionParams);
		AndroidUtils.executeTask(task, new Void[0]);
	}
}
