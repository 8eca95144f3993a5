/*
 * Tokens that name scheduled tasks. UPLOAD is critical and not keepAlive, so it keeps running
 * after the agent stops but may be suspended when the app enters the foreground.
 */
package com.soltefen.mobile.async;

/**
 * A critical token survives onAgentStopped; a keepAlive token is not suspended when the app
 * enters the foreground.
 */
public enum TaskToken {
    UPLOAD(true, false);

    public final boolean critical;
    public final boolean keepAlive;

    TaskToken(boolean critical, boolean keepAlive) {
        this.critical = critical;
        this.keepAlive = keepAlive;
    }
}
