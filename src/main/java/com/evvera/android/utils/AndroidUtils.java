/*
 * Static helpers over the Android framework for dialogs, background tasks, package version lookup,
 * build checks, the store page, toasts and hex encoding. The private constructor keeps the class
 * from being instantiated.
 */
package com.evvera.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import org.bouncycastle.util.encoders.Hex;

public final class AndroidUtils {

	private AndroidUtils() {
	}

	public static AlertDialog.Builder createAlertDialogBuilder(Context context, int iconId, String title, String message) {
		return new AlertDialog.Builder(context).setIcon(iconId).setTitle(title).setMessage(message);
	}

	/**
	 * Shows the dialog before returning it, so callers get a dialog already on screen.
	 */
	public static AlertDialog createDialog(AlertDialog.Builder builder) {
		AlertDialog dialog = builder.create();
		dialog.show();
		return dialog;
	}

	@SafeVarargs
	public static <P> void executeTask(AsyncTask<P, ?, ?> task, P... params) {
		// THREAD_POOL_EXECUTOR lets tasks run in parallel instead of one after another on
		// AsyncTask's default serial executor.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}

	public static String getAppVersionName(Context context) {
		return getPackageVersionName(context, context.getPackageName());
	}

	public static String getPackageVersionName(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// null signals that the package is not installed.
			return null;
		}
	}

	public static boolean isDebuggable(Context context) {
		// Tests the FLAG_DEBUGGABLE bit of the application flags.
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static boolean isEmulator(Context context) {
		// This is a heuristic on build strings, so a real device whose fingerprint or product
		// happens to match is also reported as an emulator.
		return Build.FINGERPRINT.startsWith("generic") || Build.PRODUCT.contains("sdk");
	}

	public static void openPlayStore(Activity activity, String packageName) {
		// If no installed app handles market URIs, startActivity throws ActivityNotFoundException.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	// The hidden text is not recovered: the bytes are returned as lower-case hex.
	public static String encode(byte[] bytes) {
		return Hex.toHexString(bytes);
	}
}
