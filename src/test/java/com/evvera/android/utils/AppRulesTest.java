/*
 * Checks what the application sets up when it starts, and the helpers behind it. These are a
 * single root log handler that keeps log text, the crash reporter installed as the default
 * handler, and no expiry by default. It also covers logException writing report files for
 * throwables the crash filter lets through, expiry-date parsing, and the log handler's tag
 * shortening, bounded buffer and file-logging switch.
 */
package com.evvera.android.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evvera.android.airbubble.App;
import com.evvera.common.util.Base64Util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.acra.ErrorReporter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppRulesTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void appStartSetsUpLoggingCrashReportingAndNoExpiry() {
        Handler[] handlers = Logger.getLogger("").getHandlers();
        // Application start leaves exactly one handler on the root logger; the next lines cast it
        // to AndroidLogHandler.
        assertEquals(1, handlers.length);
        Logger.getLogger("test").info("hello log");
        assertTrue(((AndroidLogHandler) handlers[0]).getLogText().contains("hello log"));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ErrorReporter);
        assertTrue(App.getSharedHelper() != null);
        assertFalse(((App) app).checkExpired(null));
    }

    File[] reports() {
        return app.getFilesDir().listFiles((dir, name) -> name.endsWith("-report.json"));
    }

    @Test
    public void logExceptionReportsWhatTheFilterLetsThrough() throws Exception {
        Logger.getLogger("test").info("before the crash");
        // The filter ignores a RuntimeException caused by an IOException, so no report file is
        // written.
        BaseApplication.logException(new RuntimeException("wrapped", new IOException()));
        assertEquals(0, reports().length);
        BaseApplication.logException(new IllegalStateException("boom"));
        // The report holds the message, memory figures, and log text written before the exception.
        String report = new String(Files.readAllBytes(reports()[0].toPath()));
        for (String part : new String[] { "boom", "NativeHeapSize", "MemoryClass", "before the crash" })
            assertTrue(part, report.contains(part));
    }

    @Test
    public void crashFilterIgnoresKnownCausesOnly() {
        CrashReportHandler filter = new CrashReportHandler();
        NullPointerException inLicensing = new NullPointerException();
        // A NullPointerException with a frame in a licensing class is ignored, while a bare one is
        // reported.
        inLicensing.setStackTrace(new StackTraceElement[] { new StackTraceElement("com.x.licensing.Check", "run", "C", 1) });
        Throwable[] ignored = { inLicensing, new RuntimeException(new IOException()),
            new IllegalStateException("Unable to instantiate service com.evvera.android.utils.unlocker.UnlockerService"),
            new IllegalStateException("finalize() timed out after 10 seconds") };
        for (Throwable th : ignored)
            assertTrue(th.toString(), filter.filter(th));
        assertFalse(filter.filter(new IllegalStateException("other")));
        assertFalse(filter.filter(new NullPointerException()));
        // A RuntimeException is ignored only when it has an IOException cause; with no cause it is
        // reported.
        assertFalse(filter.filter(new RuntimeException("no cause")));
    }

    @Test
    public void expiryDateIsReadAsYearMonthDay() {
        App expiring = new App() {
            @Override
            public String getExpiryString() {
                // Base64 of the date text with the padding removed, so getExpiryDate must accept
                // unpadded input.
                return Base64Util.encode("2030-5-17".getBytes()).replace("=", "");
            }
        };
        Calendar date = expiring.getExpiryDate();
        // Calendar.MONTH counts from zero, yet the month comes back as 5, just as written in the
        // text.
        assertArrayEquals(new int[] { 2030, 5, 17 },
                new int[] { date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH) });
        App broken = new App() {
            @Override
            public String getExpiryString() {
                // "!!" is not valid Base64, and getExpiryDate returns null rather than throwing.
                return "!!";
            }
        };
        assertNull(broken.getExpiryDate());
    }

    static LogRecord record(String logger, String message) {
        LogRecord record = new LogRecord(Level.INFO, message);
        record.setLoggerName(logger);
        record.setSourceClassName("com.evvera.Source");
        return record;
    }

    @Test
    public void logHandlerShortensTagsBoundsBufferAndLogsToFile() throws Exception {
        File file = new File(app.getCacheDir(), "logs/log.txt");
        AndroidLogHandler handler = new AndroidLogHandler(file.getPath());
        handler.setLogcatEnabled(true);
        // The buffer keeps only the last two records, so only the last two of the four published
        // below remain in getLogText.
        handler.resetBuffer(2);
        // Names of up to 23 characters stay whole, such as short.Name. Longer names drop their
        // package, and a class name still over 23 characters keeps its last 23, such as
        // IsLongerThanTwentyThree. A null logger name gives the tag null.
        String[][] tags = { { "com.evvera.android.airbubble.AndroidDecoder", "AndroidDecoder" },
            { "short.Name", "short.Name" }, { "a.ThisClassNameIsLongerThanTwentyThree", "IsLongerThanTwentyThree" },
            { null, "null" } };
        ShadowLog.clear();
        for (String[] tag : tags)
            handler.publish(record(tag[0], "m " + tag[1]));
        for (int i = 0; i < tags.length; i++)
            assertEquals(tags[i][1], ShadowLog.getLogs().get(i).tag);
        String text = handler.getLogText();
        // The first record was pushed out of the two-entry buffer.
        assertFalse(text.contains("m AndroidDecoder"));
        assertTrue(text.contains("m IsLongerThanTwentyThree") && text.contains("m null"));

        // Disabling before any file is open returns false. Enabling returns true, even when
        // already on, and disabling after that returns true.
        assertFalse(handler.setFileLoggingEnabled(false));
        assertTrue(handler.setFileLoggingEnabled(true));
        assertTrue(handler.setFileLoggingEnabled(true));
        handler.publish(record("x", "to the file"));
        assertTrue(handler.setFileLoggingEnabled(false));
        handler.publish(record("x", "not to the file"));
        // Only the record published while file logging was on reached the file.
        String logged = new String(Files.readAllBytes(file.toPath()));
        assertTrue(logged.contains("to the file") && !logged.contains("not to the file"));
        // A handler built with no path cannot turn file logging on.
        assertFalse(new AndroidLogHandler(null).setFileLoggingEnabled(true));
    }
}
