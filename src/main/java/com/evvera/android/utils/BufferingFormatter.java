/*
 * Produces the logcat text for AndroidLogHandler, and each format call also stores a copy of the
 * record in the owning handler's buffer.
 */
package com.evvera.android.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

class BufferingFormatter extends Formatter {

    BufferingFormatter(AndroidLogHandler androidLogHandler) {
		super();
    	this.owner = androidLogHandler;
	}

	final AndroidLogHandler owner;
    
    /**
     * Formats a LogRecord and keeps a copy of it in the owner's buffer.
     * 
     * @return a formatted log record
     */
    @Override
    public String format(LogRecord r) {
        String msg;
        Throwable throwable = r.getThrown();
        // With a throwable, the text is the raw message, a newline and the stack trace; record
        // parameters are not substituted.
        if (throwable != null) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            sw.write(r.getMessage()); sw.write("\n");
            throwable.printStackTrace(pw);
            pw.flush();
            msg = sw.toString();
        } else {
            msg = r.getMessage();
        }
        
        owner.addRecord(r);
        return msg;
    }
}
