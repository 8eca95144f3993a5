/*
 * Tells callers whether they are running on the UI thread.
 */
package com.soltefen.mobile.async;

public interface LatchFactory {

    boolean isUiThread();
}
