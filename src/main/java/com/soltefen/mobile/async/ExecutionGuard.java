/*
 * Hands out a new AbortableLatch for the given count on every call, with nothing shared between
 * latches.
 */
package com.soltefen.mobile.async;

public class ExecutionGuard {

    public AbortableLatch newLatch(int count) {
        return new AbortableLatch(count);
    }
}
