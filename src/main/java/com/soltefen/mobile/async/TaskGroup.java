/*
 * Groups that bound how many tasks run at once; REPORT allows one at a time, so report POSTs never
 * overlap.
 */
package com.soltefen.mobile.async;

public enum TaskGroup {
    REPORT(1);

    public final int maxConcurrent;

    TaskGroup(int maxConcurrent) {
        this.maxConcurrent = maxConcurrent;
    }
}
