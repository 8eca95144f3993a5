/*
 * Unchecked and with a fixed message, so it can reach the waiting thread without throws clauses.
 */
package com.soltefen.mobile.async;

/**
 * Thrown to the thread that waited for a UI action which failed on the UI thread.
 */
public class UiActionFailedException extends RuntimeException {

    public UiActionFailedException() {
        super("UI action failed");
    }
}
