/*
 * Dialog click listener that ends the whole process with exit status 0, whichever button was
 * pressed.
 */
package com.evvera.android.utils;

import android.content.DialogInterface;

class ExitOnClickListener   implements DialogInterface.OnClickListener {
	final BaseApplication app;

	ExitOnClickListener(BaseApplication app) {
		this.app = app;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		System.exit(0);
	}
}
