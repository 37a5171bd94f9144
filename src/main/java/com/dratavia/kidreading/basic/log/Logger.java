/*
 * Thin wrapper over android.util.Log bound to one tag; each call to tag or forTag makes a new
 * instance. The short aliases d, e and i print at debug, error and info, and log prints at debug.
 */
package com.dratavia.kidreading.basic.log;

import android.util.Log;

/**
 * Prints through android.util.Log under the tag it was made with.
 */
public class Logger {

    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger tag(String tag) {
        return new Logger(tag);
    }

    public static Logger forTag(String tag) {
        return tag(tag);
    }

    public void debug(String msg) {
        Log.d(tag, msg);
    }

    public void info(Object msg) {
        Log.i(tag, String.valueOf(msg));
    }

    /**
     * Formats with String.format; without args the text is printed as it is.
     */
    public void info(String fmt, Object... args) {
        // e.g. info("%d items", 3) prints "3 items", while info("100%") with no args prints
        // unchanged instead of throwing.
        Log.i(tag, args == null || args.length == 0 ? fmt : String.format(fmt, args));
    }

    public void warn(String msg) {
        Log.w(tag, msg);
    }

    public void error(String msg) {
        Log.e(tag, msg);
    }

    public void error(Throwable t, String msg) {
        Log.e(tag, msg, t);
    }

    /**
     * Same output as error(Throwable, String).
     */
    public void exception(Throwable t, String msg) {
        Log.e(tag, msg, t);
    }

    public void d(String msg) {
        debug(msg);
    }

    public void i(String msg) {
        Log.i(tag, msg);
    }

    public void e(String msg) {
        error(msg);
    }

    public void log(String msg) {
        debug(msg);
    }
}
