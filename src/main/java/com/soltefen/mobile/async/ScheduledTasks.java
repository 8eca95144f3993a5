/*
 * Contract of the SDK's task scheduler. Tasks are keyed by a TaskToken or bounded by a TaskGroup,
 * and the scheduling methods throw the checked TaskRunningException when the token or group is
 * still taken. The overloads add options for cancelling a running task, forcing, delay units and
 * waiting for completion with a timeout.
 */
package com.soltefen.mobile.async;

import com.soltefen.mobile.exceptions.TaskRunningException;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public interface ScheduledTasks {

    void awaitTasks(TaskToken... tasks);

    void awaitTasks(long timeout, TaskToken... taskTokens);

    void cancel(TaskToken taskToken);

    boolean isRunning(TaskToken taskToken);

    <V> Future<V> schedule(Callable<V> task, TaskToken token) throws TaskRunningException;

    /**
     * Glassbox relies on this throwing when all of the group's maxConcurrent slots are taken, and
     * tries again on its next tick.
     */
    void scheduleBounded(Runnable task, TaskGroup taskGroup, long delay, TimeUnit timeUnit) throws TaskRunningException;

    void scheduleTask(Runnable task, TaskToken taskToken, boolean cancelIfRunning, long delayMs) throws TaskRunningException;

    void scheduleTask(Runnable task, TaskToken taskToken, boolean cancelIfRunning, long delay, boolean awaitCompletion) throws TaskRunningException;

    void scheduleTask(Runnable task, TaskToken taskToken, boolean cancelIfRunning, long delay, boolean awaitCompletion, TimeUnit timeUnit) throws TaskRunningException;

    void scheduleTask(Runnable task, TaskToken taskToken, boolean cancelIfRunning, long delay, boolean awaitCompletion, TimeUnit timeUnit, long awaitTimeoutSeconds) throws TaskRunningException;

    void scheduleTask(Runnable task, TaskToken taskToken, boolean cancelIfRunning, boolean force, long delay, boolean awaitCompletion, TimeUnit timeUnit, long awaitTimeoutSeconds) throws TaskRunningException;

    /**
     * Declares no TaskRunningException, unlike the other scheduling methods.
     */
    void scheduleAfterPrevious(Runnable task, TaskToken taskToken);

    /**
     * Glassbox passes the same millisecond value for initialDelay and interval, so the first run
     * comes one interval after scheduling.
     */
    void scheduleRepeating(Runnable task, TaskToken taskToken, long initialDelay, long interval) throws TaskRunningException;

    void scheduleRepeating(Runnable task, TaskToken taskToken, long initialDelay, long interval, boolean cancelIfRunning) throws TaskRunningException;
}
