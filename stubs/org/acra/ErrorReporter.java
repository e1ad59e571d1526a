// Stand-in for the crash reporter library (a fork of ACRA) that no registry serves.
package org.acra;

import android.app.Application;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes each exception to the filter first; one the filter does not take is written as a JSON
 * report into the app's files folder and the toast text is shown. Nothing is sent anywhere.
 */
public class ErrorReporter implements Thread.UncaughtExceptionHandler {

    /** Returns true when it has dealt with the exception, which is then not reported. */
    public interface ExceptionFilter {
        boolean filter(Throwable th);
    }

    private static final ErrorReporter instance = new ErrorReporter();

    Application app;
    Thread.UncaughtExceptionHandler previous;
    private ExceptionFilter filter;
    private final Map<String, String> customData = new LinkedHashMap<String, String>();

    public static ErrorReporter getInstance() {
        return instance;
    }

    public void putCustomData(String key, String value) {
        customData.put(key, value);
    }

    public void setExceptionFilter(ExceptionFilter filter) {
        this.filter = filter;
    }

    /** Reports a handled exception. */
    public void handleException(Throwable th) {
        report(th);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable th) {
        if (report(th) && previous != null)
            previous.uncaughtException(thread, th);
    }

    /** Returns false when the filter took the exception. */
    boolean report(Throwable th) {
        if (filter != null && filter.filter(th))
            return false;
        if (app == null || ACRA.config == null)
            return true;
        try {
            File file = new File(app.getFilesDir(), System.currentTimeMillis() + "-report.json");
            FileWriter writer = new FileWriter(file);
            try {
                writer.write(toJson(th).toString(2));
            } finally {
                writer.close();
            }
        } catch (IOException | JSONException e) {
            Log.e(ACRA.LOG_TAG, "cannot write report", e);
        }
        if (ACRA.config.mode == ReportingInteractionMode.TOAST && ACRA.config.toastText != 0)
            Toast.makeText(app, ACRA.config.toastText, Toast.LENGTH_LONG).show();
        return true;
    }

    private JSONObject toJson(Throwable th) throws JSONException {
        JSONObject json = new JSONObject();
        for (ReportField field : ACRA.config.fields) {
            switch (field) {
                case USER_CRASH_DATE: json.put(field.name(), new Date().toString()); break;
                case APP_VERSION_NAME: json.put(field.name(), versionName()); break;
                case ANDROID_VERSION: json.put(field.name(), Build.VERSION.RELEASE); break;
                case PHONE_MODEL: json.put(field.name(), Build.MODEL); break;
                case STACK_TRACE: json.put(field.name(), Log.getStackTraceString(th)); break;
                case CUSTOM_DATA: json.put(field.name(), new JSONObject(customData)); break;
                case APPLICATION_LOG:
                    json.put(field.name(), ACRA.config.logSource == null ? "" : ACRA.config.logSource.getLogText());
                    break;
            }
        }
        return json;
    }

    private String versionName() {
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
