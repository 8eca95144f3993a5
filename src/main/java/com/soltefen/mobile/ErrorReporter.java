/*
 * Logs any Throwable at error level, with its stack trace, under the tag "ErrorReporter".
 */
package com.soltefen.mobile;

import com.soltefen.mobile.logging.LogFactory;
import com.soltefen.mobile.logging.Logger;

public class ErrorReporter {

    public static final Logger LOG = LogFactory.getLogger(ErrorReporter.class);

    public void reportError(Throwable throwable) {
        LOG.log('e', "SDK error", throwable);
    }
}
