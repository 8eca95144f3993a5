/*
 * Thin wrapper over android.util.Log. Each call maps the level character to a priority, formats
 * the message and prints it under the logger's tag; the Throwable overload appends the stack
 * trace.
 */
package com.soltefen.mobile.logging;

import android.util.Log;

/**
 * Logs through android.util.Log under one tag. The level is one of 'd', 'i', 'w', 'e', and 's'
 * for severe, which is logged as an error. The message is formatted with String.format only when
 * args are given, so a message holding '%' and no args is logged as it is.
 */
public class Logger {

    public final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    public void log(char level, String format, Object... args) {
        Log.println(priority(level), tag, format(format, args));
    }

    public void log(char level, String format, Throwable t, Object... args) {
        // For example, log('e', "Report to %s failed", e, url) prints the formatted line, a
        // newline, then the stack trace of e.
        Log.println(priority(level), tag, format(format, args) + '\n' + Log.getStackTraceString(t));
    }

    public static int priority(char level) {
        switch (level) {
            case 'd':
                return Log.DEBUG;
            case 'i':
                return Log.INFO;
            case 'w':
                return Log.WARN;
            case 'e':
            case 's':
                return Log.ERROR;
            default:
                // Any other character falls back to verbose instead of failing.
                return Log.VERBOSE;
        }
    }

    public static String format(String format, Object... args) {
        return args == null || args.length == 0 ? format : String.format(format, args);
    }
}
