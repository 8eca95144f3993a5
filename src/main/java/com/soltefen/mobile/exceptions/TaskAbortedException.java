/*
 * Unchecked, with a fixed message.
 */
package com.soltefen.mobile.exceptions;

/**
 * Thrown to a thread whose wait was released by an abort rather than by completion.
 */
public class TaskAbortedException extends RuntimeException {

    public TaskAbortedException() {
        super("Task was aborted");
    }
}
