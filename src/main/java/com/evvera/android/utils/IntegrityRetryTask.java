/*
 * Background task with the same check as IntegrityCheckTask: it computes an MD5 digest of an
 * installed package file and asks the server through ReportClient whether it is accepted. It runs
 * when an earlier check hit a server error. If its own server call throws, it schedules a new
 * IntegrityCheckTask after a random delay and returns true for now, so the two task types
 * alternate until a call succeeds. A false result makes onPostExecute call the callback's
 * onFailure with 0.
 */
package com.evvera.android.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.twmacinta.util.MD5;
import com.twmacinta.util.MD5InputStream;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.net.URL;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class IntegrityRetryTask extends AsyncTask<Void, Void, Boolean>
{		
	private static final byte[] encodedUrl = new byte[] {  };

	String reportId;
	ResultCallback callback;
	org.apache.http.client.HttpClient connectionParams;
		
	public IntegrityRetryTask(ResultCallback callback, org.apache.http.client.HttpClient p) {
		this.callback = callback;
		this.connectionParams = p;
	}

	// Returns false only when the server rejects the digest of the installed package;
	// on a server error the check is scheduled again later.
	protected Boolean checkIntegrity(Void... params) {

 		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		
		final byte[] name = new byte[] {  };
		
		Context context = BaseApplication.getInstance();
	 	String packageName =   String.format("", context.getPackageName(), AndroidUtils.encode(name)); 
		ApplicationInfo appInfo;

		try {
			appInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e1) {
			// A package that is not installed counts as passing.
			return true;
		}
		
		byte[] buff = new byte[65536];

		String fileDigest;
		try {
			// The whole package file is streamed through the digest in 64 KiB reads and the bytes
			// are discarded. The digest is taken only after the stream is exhausted and closed,
			// and any I/O error counts as passing.
			MD5InputStream fileStream = new MD5InputStream(new BufferedInputStream(new FileInputStream(appInfo.sourceDir)));
			
			while(fileStream.read(buff) != -1);
    		fileStream.close();
			 
			fileDigest = MD5.a(fileStream.a());
		}
		catch(Exception e) {
		 	return true;
		}

		Boolean result;
		
		try {
			ReportClient reportClient = new ReportClient(new URL(AndroidUtils.encode(encodedUrl)), connectionParams);
			// The report id joins the package name and its version name with a dot.
			reportId = packageName + "."  + AndroidUtils.getPackageVersionName(context, packageName);

			result = reportClient.verify(reportId, fileDigest);			
		}
		catch (Exception e) {
			ScheduledExecutorService s = Executors.newSingleThreadScheduledExecutor();
			
			Random rand = new Random();
			// The delay is 60 × a value from 0 to 59 seconds, so between 0 and 3540 seconds. For
			// example, 12 gives 720 seconds. A new single-thread executor is created for each
			// failure.
			int wait = rand.nextInt(60);
			s.schedule(new LaunchCheckTaskRunnable(this), 60 * wait, TimeUnit.SECONDS);
			result = true;
		}

		return result;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		return checkIntegrity(params);
	}
	
	/**
	 * Runs on the UI thread. Nothing happens for true, and false calls onFailure with id 0.
	 */
	public void notifyResult(Boolean result) {
		if (!result) {
			int toastResId =   0 ;
			callback.onFailure(toastResId);
		}
	}

	@Override
	public void onPostExecute(Boolean result) {
		notifyResult(result);
	}
}
