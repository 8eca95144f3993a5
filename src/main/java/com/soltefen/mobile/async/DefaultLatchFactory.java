/*
 * Answers whether the calling thread is the main looper's thread by comparing thread identity.
 */
package com.soltefen.mobile.async;

import android.os.Looper;

public class DefaultLatchFactory implements LatchFactory {

    @Override
    public boolean isUiThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
