/*
 * Scheduled by IntegrityRetryTask after a server error. It starts a fresh IntegrityCheckTask with
 * the same callback and HTTP client, off the scheduler thread via AndroidUtils.executeTask.
 */
package com.evvera.android.utils;

class LaunchCheckTaskRunnable implements Runnable {
	final IntegrityRetryTask owner;

	LaunchCheckTaskRunnable(IntegrityRetryTask icTask) {
		this.owner = icTask;
	}

	@Override
	public void run() {
		IntegrityCheckTask task =  new IntegrityCheckTask(owner.callback, owner.connectionParams);
		AndroidUtils.executeTask(task, new Void[0]);
	}
}
