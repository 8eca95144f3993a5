/*
 * Makes a new Logger on each call, tagged with the class's simple name.
 */
package com.soltefen.mobile.logging;

public final class LogFactory {

    private LogFactory() {
    }

    public static Logger getLogger(Class<?> clazz) {
        return new Logger(clazz.getSimpleName());
    }
}
