/*
 * Base application class whose onCreate sets up file logging, crash reporting through ACRA,
 * memory-class diagnostics and a lax StrictMode thread policy. It also keeps a static reference to
 * itself for getInstance. logException sends caught exceptions as crash reports, but only after
 * ACRA initialization has succeeded. Subclasses can override getExpiryString, getLogTag,
 * isDebugBuild and isTestBuild. A non-null expiry string turns on logcat output and lets
 * checkExpired block the app with a dialog that ends the process.
 */
package com.evvera.android.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;

import com.evvera.common.util.Base64Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.logging.Logger;

import org.acra.ACRA;
import org.acra.ACRAConfiguration;
import org.acra.ACRAConstants;
import org.acra.ErrorReporter;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

@ReportsCrashes(formKey = "")
public abstract class BaseApplication extends Application {

	/**
	 * Always logs and prints the exception. It is sent as a report only when ACRA initialized and
	 * sendCrashReports is true, and the current native heap sizes are attached as custom data
	 * first.
	 */
	public static void logException(Throwable ex) {
		log.severe(ex.toString());
		ex.printStackTrace();
	
		if (crashReportingReady && sendCrashReports) {
			ErrorReporter.getInstance().putCustomData("NativeHeapAllocatedSize", "" +Debug.getNativeHeapAllocatedSize());
			ErrorReporter.getInstance().putCustomData("NativeHeapSize", "" +Debug.getNativeHeapSize());
			ErrorReporter.getInstance().putCustomData("NativeHeapFreeSize", "" + Debug.getNativeHeapFreeSize());	
			ErrorReporter.getInstance().handleException(ex);
		}
	}	

	/**
	 * Set to true only after ACRA.init succeeds in onCreate. If initialization throws it stays
	 * false, and logException then only logs locally.
	 */
	protected static boolean crashReportingReady = false;
				
	static final Logger log = Logger.getLogger(BaseApplication.class.getName());

	/**
	 * Null by default, meaning no expiry: hasExpiry returns false and checkExpired does nothing.
	 */
	public String getExpiryString() {
		return null;
	}

	protected String getExpireMessage() {
		return String.format(getString(R.string.expire_message), getString(R.string.app_name), AndroidUtils.getAppVersionName(this));
	}

	int memoryClass;

	int largeMemoryClass = 0;
	protected static BaseApplication instance;
	protected static String externalDirName;
	protected static boolean sendCrashReports = true;
	Thread.UncaughtExceptionHandler defaultExceptionHandler;

	public static BaseApplication getInstance() {
		return instance;
	}

	private boolean activityMarked = false;
	private AndroidLogHandler fileLogger;
	private Handler handler = new Handler();

	protected String getLogTag() {
		return null;
	}

	public void setDebugMode(boolean enable) {
		fileLogger.setLogcatEnabled(enable);
	}

	protected String getLowerAppName() {
		return getString(R.string.app_name).toLowerCase(Locale.US);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate() {

		Thread.currentThread().setContextClassLoader(getClass().getClassLoader());

		// Saved before ACRA.init installs its own handler, so restoreExceptionHandler can put this
		// one back.
		defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		instance = this;

		boolean debug = false;

		// Must be assigned before getLogFilePath runs a few steps below, because the log path is
		// built from it.
		externalDirName = "Android/data/" + getPackageName();

		// Logcat output is on for debuggable packages, for builds with an expiry, and for test or
		// debug builds. File logging is switched on further down only for test builds.
		debug = AndroidUtils.isDebuggable(this) || hasExpiry() || isTestBuild() || isDebugBuild();
		fileLogger = new AndroidLogHandler(getLogFilePath());
		fileLogger.setTagOverride(getLogTag());

		fileLogger.setLogcatEnabled(debug);
		fileLogger.resetBuffer(100);
		org.b.a.b.a_2.a( fileLogger);

		isDebugEnabled(isTestBuild());

		try {
			// Reports carry ACRA's default fields plus APPLICATION_LOG, whose content is read from
			// the file logger set as the log source.
			List<ReportField> reportMode = new ArrayList<ReportField>(Arrays.asList(ACRAConstants.DEFAULT_REPORT_FIELDS));
			reportMode.add(ReportField.APPLICATION_LOG);

			ACRAConfiguration config = ACRA.getNewDefaultConfig(this);
			// The setters below change the object already passed to setConfig, and they all run
			// before ACRA.init.
			ACRA.setConfig(config);

			config.setFormUri(String.format(   "https://203.0.113.10:5984/acra-%s/_design/acra-storage/_update/report", getLowerAppName()));
			config.setCustomReportContent(reportMode.toArray( new ReportField[reportMode.size()]));
			config.setApplicationLogSource(fileLogger);
			
			config.setReportType(HttpSender.Type.JSON);
			config.setHttpMethod(HttpSender.Method.PUT);
			config.setFormUriBasicAuthLogin("YOUR_LOGIN");
			config.setFormUriBasicAuthPassword("");
			config.setResToastText(R.string.crash_toast_text);
			// Toast mode shows the crash_toast_text string when a report is made, instead of
			// asking the user.
			config.setMode(ReportingInteractionMode.TOAST);
			ACRA.init(this);
			ACRA.getErrorReporter().setExceptionFilter(new CrashReportHandler());
			crashReportingReady = true;
		}
		catch(Throwable t) {
			log.warning("could not initialize ACRA: " + t);
			t.printStackTrace();
		}

		@SuppressWarnings("unused")
		EmptyTask emptyTask = new EmptyTask(this);

		log.info("API level: " + Build.VERSION.SDK_INT);
		log.info("device: " + Build.MODEL);

		log.info("app version: " + AndroidUtils.getAppVersionName(this));
		log.info("app external dir: " + externalDirName);

		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		log.info("memory class: " + am.getMemoryClass());
		memoryClass = am.getMemoryClass();
		ACRA.getErrorReporter().putCustomData("MemoryClass", String.valueOf(memoryClass));
		
		// getLargeMemoryClass exists only from Honeycomb on, so on older devices largeMemoryClass
		// stays 0.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {		
			largeMemoryClass = am.getLargeMemoryClass();
			log.info("large memory class: " + largeMemoryClass);
			ACRA.getErrorReporter().putCustomData("LargeMemoryClass", String.valueOf(largeMemoryClass));
		}
		
		initStrictMode();
		super.onCreate();
	}

	protected boolean isDebugBuild() {
		return false;
	}

	protected boolean isTestBuild() {
		return false;
	}

	/**
	 * Switches file logging on or off and returns what the logger's setter returns.
	 */
	public boolean isDebugEnabled(boolean enable) {
		return fileLogger.setFileLoggingEnabled(enable);
	}

    // The expiry string is a date "year-month-day" encoded without its Base64 padding.
    public Calendar getExpiryDate() {


     Calendar ret = null;;
     // Appending "==" restores the padding before decoding. A decoding IOException makes the
     // method return null.
     String encodedTimeStamp = getExpiryString() + "==";
     String decodedExpiryString;

        try {
     		decodedExpiryString = new String( Base64Util.decode(encodedTimeStamp));
		} catch (IOException e1) {
			return ret;
		}

 		// Anything other than exactly three dash-separated fields gives null. The three numbers go
 		// straight into Calendar.set(year, month, day), which keeps the current time of day.
 		String[] fields = decodedExpiryString.split("-");

 		if (fields.length == 3) {
 			ret = Calendar.getInstance();
 			
 			ret.set(Integer.parseInt(fields[0]), Integer.parseInt(fields[1]), Integer.parseInt(fields[2]));
 		}
 		
 		return ret;
    }
    
    public boolean checkExpired(Context context) {
    	boolean ret = false;
    	
    	if (this.getExpiryString() != null) {
           	Calendar exptime = getExpiryDate();
           	Calendar now = Calendar.getInstance();

           	// The app counts as expired only when the current time is strictly after the expiry
           	// Calendar.
           	ret = now.compareTo(exptime) == 1;

           	if (ret) {
           		String message = getExpireMessage();

           		log.info(message);
           		
           		// With no context only a toast is shown. With a context, a non-cancelable alert
           		// appears whose OK button ends the process through ExitOnClickListener.
           		if (context == null) {
           			AndroidUtils.showToast(this, message);
           		}
           		else {
	    	           AlertDialog.Builder builder = new AlertDialog.Builder(context);

	    	           builder.setCancelable(false);
	    	           builder.setMessage(message);
	    	           builder.setTitle(R.string.expired);
	    	           builder.setIcon(android.R.drawable.ic_dialog_alert);
	    	           builder.setPositiveButton(android.R.string.ok, 
	                   new ExitOnClickListener(this));
	
	    	           AndroidUtils.createDialog(builder);
           		}
           	}
    	}

    	return ret;
    }
    
	public boolean hasExpiry() {
		return getExpiryString() != null;
	}
   
	/**
	 * Builds the external storage root + "/" + externalDirName + "/log.txt". It returns null when
	 * no external storage directory is available.
	 */
	public String getLogFilePath() {
		File extDir = Environment.getExternalStorageDirectory();

		if (extDir == null) {
			log.warning("Environment.getExternalStorageDirectory() failed");
			return null;
		}

		String filePath = extDir.getAbsolutePath() + "/" + externalDirName
				+ "/log.txt";

		return filePath;
	}

	/**
	 * The activity argument is not used; only the flag is set.
	 */
	public void markActivity(Activity activity) {
		activityMarked = true;
	}

	public boolean isActivityMarked() {
		return activityMarked;
	}
	
	/**
	 * Below Gingerbread no policy is changed, and below Jelly Bean LAX is applied at once. On
	 * Jelly Bean and later it is posted to the front of the main thread's queue, so it takes
	 * effect when the looper reaches it after onCreate returns.
	 */
	@SuppressLint("NewApi")
	private void initStrictMode() {
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
			return;
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
		    StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
		    log.info("StrictMode: LAX");
		}
		else {
		    Handler h = new Handler();
		    h.postAtFrontOfQueue(new StrictModeRunnable(this));
		}
	}
	
	/**
	 * Reinstates the handler that was the default when onCreate started.
	 */
	public void restoreExceptionHandler() {
		Thread.setDefaultUncaughtExceptionHandler(defaultExceptionHandler);
	}
}
