/*
 * Checked exception raised when scheduling is refused; the message names the enum constant, for
 * example "Task UPLOAD is still pending or running".
 */
package com.soltefen.mobile.exceptions;

import com.soltefen.mobile.async.TaskGroup;
import com.soltefen.mobile.async.TaskToken;

/**
 * Thrown when a task cannot be scheduled because its token or group is still taken.
 */
public class TaskRunningException extends Exception {

    public TaskRunningException(TaskToken taskToken) {
        super("Task " + taskToken + " is still pending or running");
    }

    public TaskRunningException(TaskGroup taskGroup) {
        super("Task group " + taskGroup + " has no free slot");
    }
}
