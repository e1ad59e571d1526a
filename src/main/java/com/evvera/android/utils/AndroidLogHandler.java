/*
 * Routes java.util.logging records to logcat, to an optional log file and to an in-memory buffer
 * whose text getLogText returns. Each publish first runs the installed BufferingFormatter, which
 * copies the record into the buffer as a side effect. It then prints to logcat when that is
 * enabled and appends a LogFileFormatter line when a file writer is open. resetBuffer must run
 * before anything is buffered; until then records is null, addRecord drops records and getLogText
 * returns an empty string. The buffer and the file writer are separate state, so file logging can
 * be switched on and off without touching the buffer.
 */
package com.evvera.android.utils;

import android.util.Log;

import com.evvera.common.collections.BoundedMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class AndroidLogHandler extends Handler implements org.acra.ApplicationLogSource {

    private static final Logger LOG = Logger.getLogger(AndroidLogHandler.class.getName());

    //
	// Maps JUL log levels to Android log levels.
	//
	public static int toAndroidLevel (Level level) {
		// Thresholds are checked from highest down, so each level lands in the first band it
		// reaches: SEVERE (1000) gives ERROR, WARNING (900) gives WARN, INFO (800) gives INFO, and
		// CONFIG (700), FINE and anything lower give DEBUG.
		int value = level.intValue();
		if (value >= Level.SEVERE.intValue()) {
			return Log.ERROR;
		} else if (value >= Level.WARNING.intValue()) {
			return Log.WARN;
		} else if (value >= Level.INFO.intValue()) {
			return Log.INFO;
		} else {
			return Log.DEBUG;
		}
	}
	
	private static LogRecord copyRecord(LogRecord record) {
		// Builds a new LogRecord with the same level, message, logger name, time, parameters,
		// bundle, sequence number, source, thread id and throwable, so the buffer holds its own
		// record object rather than the one passed to publish.
		LogRecord copy = new LogRecord(record.getLevel(), record.getMessage());
		copy.setLoggerName(record.getLoggerName());
		copy.setMillis(record.getMillis());
		copy.setParameters(record.getParameters());
		copy.setResourceBundle(record.getResourceBundle());
		copy.setSequenceNumber(record.getSequenceNumber());
		copy.setSourceClassName(record.getSourceClassName());
		copy.setSourceMethodName(record.getSourceMethodName());
		copy.setThreadID(record.getThreadID());
		copy.setThrown(record.getThrown());
		return copy;
	}

	/**
	 * Used by publish for file output; getLogText creates its own instance instead.
	 */
	private final LogFileFormatter fileFormatter = new LogFileFormatter();
	/**
	 * Non-null only between a successful setFileLoggingEnabled(true) and the matching disable or
	 * close; null means no file output.
	 */
	private PrintWriter fileWriter = null;

	private String logFileName;
	
	private final Formatter recordFormatter;
    
	/**
	 * Null until resetBuffer runs; keys are sequence numbers taken from nextSequence.
	 */
	private BoundedMap<Long, LogRecord> records;
    private long nextSequence;
    /**
     * Base for the elapsed times LogFileFormatter prints; it stays zero until resetBuffer runs.
     */
    private long startTime;
	private boolean logcatEnabled;
	
	public AndroidLogHandler(String logFileName) {
		recordFormatter = new BufferingFormatter(this);
        // Installing the BufferingFormatter is what makes publish fill the buffer; replacing it
        // later through setFormatter stops buffering.
        setFormatter(recordFormatter);
        this.logFileName = logFileName;		
	}

    /**
     * Discards the current buffer, restarts sequence numbers at zero and the elapsed-time base at
     * now, and allocates a BoundedMap of the given size; the first call is what switches buffering
     * on.
     */
    public void resetBuffer(int bufferSize) {
        nextSequence = 0;
        startTime = System.currentTimeMillis();
        records = new BoundedMap<Long, LogRecord>(bufferSize);
    }

    /**
     * Synchronized like addRecord, so records are not added while the map is being iterated. Every
     * buffered record is rendered in the same layout as the log file.
     */
    @Override
    public synchronized String getLogText() {
    	if (records == null)
    		return "";

		LogFileFormatter fileFormatter = new LogFileFormatter();
		
    	StringBuilder sb = new StringBuilder();
		for (LogRecord record : records.values()) {
			sb.append(fileFormatter.format(record));
		}
			
	    return sb.toString();
    }

    synchronized void addRecord(LogRecord record) {
        if (records == null) {
            return;
        }
        // Post-increment gives keys 0, 1, 2 and so on in arrival order; each stored value is the
        // copy made by copyRecord.
        records.put(nextSequence++, copyRecord(record));
    }
    
    public void setLogcatEnabled(boolean state) {
    	logcatEnabled = state;
    }

    /**
     * Returns whether the requested state holds afterwards: enabling an already open file returns
     * true, and disabling when nothing is open returns false.
     */
    public boolean setFileLoggingEnabled(boolean enabled) {
    	if (enabled) {
    		if (fileWriter != null) {
    			LOG.warning("logging to file is already enabled");
    			return true;
    		}

    		if (logFileName == null) {
    			LOG.severe("log filename is null");
    			return false;
    		}
    		
    		File file = new File(logFileName);
    		// Missing parent directories are created first; if mkdirs fails, the file is never
    		// opened.
    		File parent = file.getParentFile();
    		if (!parent.exists()) {
	    		if (!parent.mkdirs()) {
	    			LOG.severe("could not create directory: "+ parent.getAbsolutePath());
	    			return false;
	    		}
	    		else
	    			LOG.info("created directory: "+ parent.getAbsolutePath());
    		}
    		
    		try {
    			// FileOutputStream without an append flag truncates an existing file, so each
    			// enable starts it afresh. An open failure is only logged, which leaves fileWriter
    			// null so the check below returns false.
    			fileWriter = new PrintWriter(new FileOutputStream(logFileName), true);
    			LOG.info("opened "+ logFileName);
    			LOG.info("logging to file is enabled");
    		} catch (Exception ex) {
    			LOG.info("could not open "+ logFileName +": "+ ex.toString());
    		}
    		
    		if (fileWriter == null)
    			return false;

    		return true;
    	}
    	
    	if (fileWriter == null) {
			LOG.info("logging to file is not enabled");
			return false;
		}

		// Closing and nulling together keep close() and a later enable consistent, since both test
		// fileWriter for null.
		fileWriter.close();
		fileWriter = null;
		LOG.info("logging to file is disabled");
		return true;
    }
    

	@Override
	public void close() {
		// Only file output stops here; logcat output and the buffer keep working if records are
		// still published.
		if (fileWriter != null)
			setFileLoggingEnabled(false);
	}

	@Override
	public void flush() {}


	/**
	 * When set, this replaces the logger-derived tag for every record.
	 */
	private String tagOverride = null;
	
	public void setTagOverride(String tagOverride) {
		this.tagOverride = tagOverride;
	}
	
	/**
	 * Writes the record to logcat, if enabled, and to the log file, if open.
	 * @param   record  a LogRecord
	 */
	@Override
	public void publish(LogRecord record) {
		try {
			int level = toAndroidLevel(record.getLevel());
			String tag;
			
			if (tagOverride == null) {
				tag = record.getLoggerName();
				if (tag == null) {
					tag = "null";
				} else {
					// Names longer than 23 characters are shortened: the part after the last
					// period is kept if it fits, otherwise the last 23 characters are kept. A
					// 30-character name whose last segment has 12 characters becomes that segment.
					// A name with no period gives lastPeriod -1, so its whole length is compared
					// and its last 23 characters are kept.
					int length = tag.length();
					if (length > 23) {
						int lastPeriod = tag.lastIndexOf(".");
						if (length - lastPeriod - 1 <= 23) {
							tag = tag.substring(lastPeriod + 1);
						} else {
							tag = tag.substring(tag.length() - 23);
						}
					}
				}
			} else {
				tag = tagOverride;
			}

			// This call must run even when logcat is off, because the BufferingFormatter adds the
			// record to the buffer while formatting it.
			String message = getFormatter().format(record);
			
			if (logcatEnabled)
				Log.println(level, tag, message);
	
			if (fileWriter != null) {
				fileWriter.print(fileFormatter.format(record));
				// PrintWriter's auto-flush acts only on println, printf and format, so print needs
				// this explicit flush for each record to reach the file.
				fileWriter.flush();
			}
		
		} catch (RuntimeException e) {
			// A runtime failure while logging is written straight to logcat and swallowed, so
			// publish never throws into the code that logged.
			Log.e("AndroidHandler", "Error logging message.", e);
		}
    }
	
	public class LogFileFormatter extends Formatter {

		@Override
		public String format(LogRecord record)
		{
			// Line layout: the thread name padded to 16 in brackets, the level padded to 8, the
			// time since resetBuffer padded to 12, the last class-name segment padded to 28, then
			// the message and any stack trace. The thread shown is whichever thread calls format.
			StringBuffer buffer = new StringBuffer(180);
			DateFormat formatter = new SimpleDateFormat("kk:mm:ss.SS");
            
			buffer.append("[").append(pad(Thread.currentThread().getName(), 16)).append("] ");
			buffer.append(pad(record.getLevel().toString(), 8));
			buffer.append(" - ");
			buffer.append(pad(formatter.format(new Date(record.getMillis() - startTime)), 12));
			buffer.append(" - ");
			
			// Splitting on a literal period takes the simple class name, so "a.b.Foo" gives "Foo".
			// Only a name made up entirely of periods yields no segments, and then that column is
			// skipped.
			String[] nameSegments = record.getSourceClassName().split("[.]");
			if (nameSegments.length > 0)
			{
				buffer.append(pad(nameSegments[nameSegments.length - 1], 28));
				buffer.append(": ");
			}
			// formatMessage applies the record's resource bundle and parameters, unlike
			// BufferingFormatter, which uses the raw message.
			buffer.append(formatMessage(record));
			buffer.append("\n");
			
			Throwable t = record.getThrown();
			if (t != null)
			{
			    StringWriter sw = new StringWriter();
			    PrintWriter  pw = new PrintWriter(sw, true);
			    t.printStackTrace(pw);
			    buffer.append(sw.toString());
			}
			
			return buffer.toString();
		}


		/**
		 * Pads the string with spaces or truncates it to the given length.
		 */
		public String pad(String toPad, int length)
		{
			// pad("INFO", 8) gives "INFO" followed by four spaces, while a 20-character thread
			// name padded to 16 keeps only its first 16 characters.
			if (toPad.length() > length)
			{
				return toPad.substring(0, length);
			}

			StringBuffer buffer = new StringBuffer(length);
			buffer.append(toPad);
			for (int i = 0, n = length - toPad.length(); i < n; i++)
			{
				buffer.append(" ");
			}
			return buffer.toString();
		}
	}
}
