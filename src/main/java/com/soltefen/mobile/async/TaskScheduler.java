/*
 * Schedules SDK work on a ScheduledThreadPoolExecutor (three core threads by default) under fixed
 * TaskToken and TaskGroup keys, and tracks the futures so callers can cancel, await or check a
 * task by its key. One-shot tasks go through schedule or scheduleTask, which refuse to replace a
 * token whose earlier task is still running unless told to cancel or force it. Repeatable tasks
 * use fixed-delay timers that can be suspended and later rebuilt from their stored settings.
 * Lifecycle callbacks drive bulk actions: entering the foreground suspends repeatables without
 * keepAlive, resumeSuspended restarts them, and agent stop or work completion cancels tasks.
 */
package com.soltefen.mobile.async;

import com.soltefen.mobile.context.ContextListener;
import com.soltefen.mobile.exceptions.TaskRunningException;
import com.soltefen.mobile.lifecycle.AppLifecycle;
import com.soltefen.mobile.logging.LogFactory;
import com.soltefen.mobile.logging.Logger;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Tasks are tracked per TaskToken. Single tasks keep one future per token, and repeatable tasks
 * one fixed-delay task per token. Bounded tasks allow up to maxConcurrent futures per TaskGroup.
 * singleTasks is a synchronized EnumMap, as after-previous tasks remove entries from pool threads;
 * the other maps are plain EnumMaps, and only scheduleBounded and cancelBoundedTasks are synchronized.
 */
public class TaskScheduler implements ScheduledTasks, AppLifecycle.ForegroundListener, AppLifecycle.WorkListener, Closeable {

    public static final long NO_TIMEOUT = -1L;

    /**
     * Core size of the default executor. The constructor also sets it as the maximum pool size of
     * any executor passed in.
     */
    public static final int MAX_POOL_SIZE = 3;

    public static final Logger LOG = LogFactory.getLogger(TaskScheduler.class);
    public final Map<TaskToken, ScheduledFuture<?>> singleTasks;
    public final Map<TaskGroup, List<ScheduledFuture<?>>> boundedTasks;
    public final Map<TaskToken, RepeatableTask> repeatableTasks;
    public final ScheduledExecutorService executor;


    public TaskScheduler() {
        this(new ScheduledThreadPoolExecutor(MAX_POOL_SIZE, new NamedThreadFactory()));
    }

    public TaskScheduler(ScheduledThreadPoolExecutor executor) {
        executor.setMaximumPoolSize(MAX_POOL_SIZE);
        this.executor = executor;
        singleTasks = Collections.synchronizedMap(new EnumMap<>(TaskToken.class));
        boundedTasks = new EnumMap<>(TaskGroup.class);
        repeatableTasks = new EnumMap<>(TaskToken.class);
    }

    public static Logger getLogger() {
        return LOG;
    }

    @Override
    public void awaitTasks(TaskToken... tasks) {
        awaitTasks(NO_TIMEOUT , tasks);
    }

    @Override
    public void cancel(TaskToken taskToken) {
        // single
        ScheduledFuture<?> prev = singleTasks.get(taskToken);
        if (prev != null) {
            // if running, will let it finish and just remove from the array.
            if (!prev.isDone()) {
                LOG.log('d', "Removing running task %s", taskToken);
                prev.cancel(false);
            }
            singleTasks.remove(taskToken);
        }
        // repeatable
        RepeatableTask repeatableTask = repeatableTasks.get(taskToken);
        if (repeatableTask != null) {
            LOG.log('d', "Removing repeatable task %s", taskToken);
            // RepeatableTask.cancel does not interrupt a run in progress. It marks the wrapper
            // cancelled before the wrapper is dropped from the map.
            repeatableTask.cancel();
            repeatableTasks.remove(taskToken);
        }
    }


    @Override
    public void onAgentStopped() {
        LOG.log('i', "On agent stopped. stopping all tasks which are not sdk critical");
        // false keeps the tokens marked critical; onWorkCompleted passes true and cancels those
        // too.
        cancelAll(false);
    }

    @Override
    public void onWorkCompleted() {
        LOG.log('i', "On worked completed. stopping all tasks");
        cancelAll(true);
    }

    @Override
    public boolean isRunning(TaskToken taskToken) {
        // Any single-task entry counts, even one whose future is done but whose entry has not been
        // removed yet. A repeatable task counts until it is cancelled or suspended.
        if (singleTasks.containsKey(taskToken)) {
            return true;
        }
        RepeatableTask repeatableTask = repeatableTasks.get(taskToken);
        if (repeatableTask != null) {
            return !repeatableTask.isCancelled();
        }

        return false;
    }

    @Override
    public void onEnterForeground(Object activity) {
        LOG.log('i', "On application enter foreground, suspending needed tasks");
        // Suspended tasks keep their map entries, with the stored runnable, delay and period, so
        // resumeSuspended can restart them.
        for (TaskToken token : repeatableTasks.keySet()) {
            if (!token.keepAlive) {
                LOG.log('d', "Suspending task %s", token);
                suspendTask(token);
            }
        }
    }

    @Override
    public void onContextUpdated(ContextListener contextListener) {
    }

    @Override
    public <V> Future<V> schedule(Callable<V> task, TaskToken token) throws TaskRunningException {
        // Throws TaskRunningException if the token's previous single task has not finished; a
        // finished one is replaced. The new task starts as soon as a pool thread is free.
        cancelTask(token, false);
        ScheduledFuture<V> future = executor.schedule(task, 0L, TimeUnit.MILLISECONDS);
        singleTasks.put(token, future);
        return future;
    }

    @Override
    public synchronized void scheduleBounded(Runnable task, TaskGroup taskGroup, long delay, TimeUnit timeUnit) throws TaskRunningException {
        // The list is created on first use and stored back only after a successful schedule, so a
        // rejected first call leaves no entry.
        List<ScheduledFuture<?>> futures = boundedTasks.get(taskGroup);
        if (futures == null) {
            futures = new ArrayList<>(taskGroup.maxConcurrent);
        }
        // remove done futures as they are no longer needed
        Iterator<ScheduledFuture<?>> iterator = futures.iterator();
        // Worked example: with maxConcurrent 2 and one finished plus one pending future, pruning
        // leaves one, so the new task is added. A call made while both are still pending throws.
        while (iterator.hasNext()) {
            ScheduledFuture<?> future = iterator.next();
            if (future.isDone()) {
                iterator.remove();
            }
        }
        // will throw exception if cannot be scheduled.
        if (futures.size() == taskGroup.maxConcurrent) {
            throw new TaskRunningException(taskGroup);
        }
        ScheduledFuture<?> future = executor.schedule(task, delay, timeUnit);
        futures.add(future);
        boundedTasks.put(taskGroup, futures);
    }

    @Override
    public void scheduleTask(Runnable task, TaskToken taskToken, boolean cancelIfRunning, long delayMs) throws TaskRunningException {
        scheduleTask(task, taskToken, cancelIfRunning, delayMs, false, TimeUnit.MILLISECONDS, NO_TIMEOUT);
    }

    @Override
    public void scheduleTask(Runnable task, TaskToken taskToken, boolean cancelIfRunning, long delay, boolean awaitCompletion) throws TaskRunningException {
        scheduleTask(task, taskToken, cancelIfRunning, delay, awaitCompletion, TimeUnit.MILLISECONDS);
    }

    @Override
    public void scheduleTask(Runnable task, TaskToken taskToken, boolean cancelIfRunning, long delay, boolean awaitCompletion, TimeUnit timeUnit) throws TaskRunningException {
        scheduleTask(task, taskToken, cancelIfRunning, delay, awaitCompletion, timeUnit, NO_TIMEOUT);
    }

    @Override
    public void scheduleTask(Runnable task, TaskToken taskToken, boolean cancelIfRunning, long delay, boolean awaitCompletion, TimeUnit timeUnit, long awaitTimeoutSeconds) throws TaskRunningException {
        scheduleTask(task, taskToken, cancelIfRunning, false, delay, awaitCompletion, timeUnit, awaitTimeoutSeconds);
    }


    @Override
    public void scheduleTask(Runnable task, TaskToken taskToken, boolean cancelIfRunning, boolean force, long delay, boolean awaitCompletion, TimeUnit timeUnit, long awaitTimeoutSeconds) throws TaskRunningException {
        // cancel removes the entry, so cancelTask below then finds nothing. Without
        // cancelIfRunning, a still-running task throws unless force is set, and force only stops
        // tracking that task without cancelling it.
        if (cancelIfRunning) {
            cancel(taskToken);
        }
        cancelTask(taskToken, force);
        ScheduledFuture<?> future = executor.schedule(task, delay, timeUnit);
        singleTasks.put(taskToken, future);
        // Blocks the caller until the task ends or the timeout passes, and removes the entry
        // afterwards. The timeout is always read in seconds, whatever timeUnit says.
        if (awaitCompletion) {
            awaitTask(taskToken, future, awaitTimeoutSeconds);
        }
    }

    @Override
    public void scheduleAfterPrevious(final Runnable task, final TaskToken taskToken) {
        // The previous task is looked up when the wrapper runs, not when it is scheduled. The
        // wrapper itself is never put in singleTasks, so it cannot be awaited or cancelled by
        // token. While it waits, it holds one of the pool threads.
        Runnable wrapper = () -> {
            // wait for previous task to complete
            Future<?> previousTask = singleTasks.get(taskToken);
            if (previousTask != null && !previousTask.isDone()) {
                awaitTask(taskToken, previousTask, NO_TIMEOUT);
            }
            task.run();
        };
        executor.schedule(wrapper, 0L, TimeUnit.MILLISECONDS);
    }

    @Override
    public void scheduleRepeating(Runnable task, TaskToken taskToken, long initialDelay, long interval) throws TaskRunningException {
        scheduleRepeating(task, taskToken, initialDelay, interval, false);
    }

    @Override
    public void scheduleRepeating(Runnable task, TaskToken taskToken, long initialDelay, long interval, boolean cancelIfRunning) throws TaskRunningException {
        // Unlike cancel, this path interrupts a run in progress with cancel(true). It also removes
        // the entry before ensureNotRunning checks it.
        if (cancelIfRunning) {
            RepeatableTask repeatableTask = repeatableTasks.remove(taskToken);
            if (repeatableTask != null) {
                repeatableTask.future.cancel(true);
            }
        }
        ensureNotRunning(taskToken);
        // Fixed delay, in milliseconds: with initialDelay 1000 and interval 5000, the first run
        // starts after 1 s and each later run starts 5 s after the previous one ends.
        ScheduledFuture<?> timer = executor.scheduleWithFixedDelay(task, initialDelay, interval, TimeUnit.MILLISECONDS);
        repeatableTasks.put(taskToken, new RepeatableTask(task, timer, initialDelay, interval));
    }

    public void cancelAll(boolean skipCritical) {
        // Every TaskToken value is visited, whether or not it has a task; cancel simply finds
        // nothing for unused ones.
        for (TaskToken taskToken : TaskToken.values()) {
            // skip critical tasks if we are only shutting down
            if (taskToken.critical && !skipCritical) {
                LOG.log('d', "ignoring task %s as it's critical to the sdk operation", taskToken);
                continue;
            }
            cancel(taskToken);
        }
        // Bounded groups have no critical flag here, so they are cancelled in both modes, without
        // interrupting running ones.
        cancelBoundedTasks();
    }

    public final synchronized void cancelBoundedTasks() {
        for (TaskGroup taskGroup : TaskGroup.values()) {
            List<ScheduledFuture<?>> prev = boundedTasks.get(taskGroup);
            if (prev != null) {
                LOG.log('d', "Removing bounded tasks %s", taskGroup);
                for (ScheduledFuture<?> f : prev) {
                    f.cancel(false);
                }
                boundedTasks.remove(taskGroup);
            }
        }
    }

    public final void ensureNotRunning(TaskToken taskToken) throws TaskRunningException {
        RepeatableTask prev = repeatableTasks.get(taskToken);
        if (prev == null) {
            return;
        }
        // A done future, including one cancelled by suspendTask, is cleared so a new timer can
        // take the token. A live timer throws.
        if (!prev.getFuture().isDone()) {
            throw new TaskRunningException(taskToken);
        }
        repeatableTasks.remove(taskToken);
    }


    public final void cancelTask(TaskToken taskToken, boolean force) throws TaskRunningException {
        ScheduledFuture<?> prev = singleTasks.get(taskToken);
        if (prev == null) {
            return;
        }
        // a running task is only dropped when forced
        if (!prev.isDone() && !force) {
            throw new TaskRunningException(taskToken);
        }
        singleTasks.remove(taskToken);
    }

    public final void suspendTask(TaskToken taskToken) {
        RepeatableTask repeatableTask = repeatableTasks.get(taskToken);
        if (repeatableTask != null) {
            // Only the timer is cancelled. The entry stays, which restartRepeatable needs in order
            // to rebuild the task.
            repeatableTask.cancel();
        }
    }

    @Override
    public void awaitTasks(long timeout, TaskToken... taskTokens) {
        // Waits for each token in turn, so the total wait can reach timeout seconds per token.
        // Tokens without a single-task entry are skipped and failures are only logged. Unlike
        // awaitTask, this leaves the entries in place.
        for (TaskToken token : taskTokens) {
            try {
                Future<?> future = singleTasks.get(token);
                if (future != null) {
                    if (timeout != NO_TIMEOUT) {
                        future.get(timeout, TimeUnit.SECONDS);
                    } else {
                        future.get();
                    }
                }
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                LOG.log('e', "Exception when waiting for task to complete", e);
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * The token's entry is removed even after a timeout, so a task that is still running stops
     * being tracked. An entry that another task has taken meanwhile stays.
     */
    public final void awaitTask(TaskToken taskToken, Future<?> task, long timeoutSeconds) {
        try {
            if (timeoutSeconds != NO_TIMEOUT) {
                task.get(timeoutSeconds, TimeUnit.SECONDS);
            } else {
                task.get();
            }
        } catch (TimeoutException | InterruptedException | ExecutionException e) {
            LOG.log('s', "Wait for task %s to complete failed due to exception", e, taskToken.name());
            if (e instanceof InterruptedException) {
                // Future.get clears the interrupt status when it throws InterruptedException, so
                // the status is set again for the caller.
                Thread.currentThread().interrupt();
            }
        } finally {
            singleTasks.remove(taskToken, task);
        }
    }

    public final void restartRepeatable(TaskToken taskToken) throws TaskRunningException {
        // Removing the entry first lets ensureNotRunning inside scheduleRepeating pass even if the
        // old timer is still live. The stored runnable, initial delay and period are reused.
        RepeatableTask task = repeatableTasks.remove(taskToken);
        if (task != null) {
            scheduleRepeating(task.getRunnable(), taskToken, task.getInitialDelay(), task.getPeriod());
        } else {
            LOG.log('e', "No wrapper object with token %s", taskToken);
            throw new NullPointerException("No wrapper object for key " + taskToken);
        }
    }

    @Override
    public void resumeSuspended(Object activity) {
        for (TaskToken taskToken : TaskToken.values()) {
            if (!taskToken.keepAlive && repeatableTasks.containsKey(taskToken)) {
                LOG.log('d', "resuming task %s", taskToken);
                // Each restart is tried separately, so a failure is logged and the loop moves on
                // to the next token.
                try {
                    restartRepeatable(taskToken);
                } catch (Exception e) {
                    LOG.log('e', "Could not resume task %s after application entered foreground", taskToken);
                }
            }
        }
    }

    @Override
    public void close() {
        // shutdown stops new submissions and returns without waiting for queued or running tasks.
        executor.shutdown();
    }

    /**
     * Keeps what scheduleRepeating needs to reschedule the same task, together with its current
     * timer future.
     */
    public static class RepeatableTask {
        public final long initialDelay;
        public final long period;
        public final Runnable runnable;
        public final ScheduledFuture<?> future;
        /**
         * Set by cancel and read by isRunning; a future cancelled any other way does not set this
         * flag.
         */
        public boolean cancelled = false;

        public RepeatableTask(Runnable runnable, ScheduledFuture<?> future, long initialDelay, long period) {
            this.runnable = runnable;
            this.initialDelay = initialDelay;
            this.period = period;
            this.future = future;
        }

        public long getInitialDelay() {
            return initialDelay;
        }

        public long getPeriod() {
            return period;
        }

        public Runnable getRunnable() {
            return runnable;
        }

        public ScheduledFuture<?> getFuture() {
            return future;
        }

        public void cancel() {
            // false lets a run already in progress finish.
            future.cancel(false);
            cancelled = true;
        }

        public boolean isCancelled() {
            return cancelled;
        }
    }

    public static class NamedThreadFactory implements ThreadFactory {

        public final AtomicInteger threadCounter = new AtomicInteger(1);
        public final ThreadGroup group;
        public final String namePrefix;

        public NamedThreadFactory() {
            SecurityManager s = System.getSecurityManager();
            group = (null != s) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
            // A fresh counter is made each time, so the pool number in the prefix is always 1;
            // only threadCounter tells threads apart.
            namePrefix = "Glassbox Thread : pool-" + new AtomicInteger(1).getAndIncrement() + "-thread-";
        }

        @Override
        public Thread newThread(Runnable r) {
            String threadUid = null == r ? "NULL" : r.toString();
            // Example: the second thread is named Glassbox Thread : pool-1-thread-2 Runnable ID :
            // - followed by the runnable's toString() and a closing dash.
            String name = String.format(Locale.US, "%s%d Runnable ID : -%s-", namePrefix, threadCounter.getAndIncrement(), threadUid);
            Thread thread = new Thread(group, r, name, 0);
            // A new Thread inherits daemon status and priority from the thread that creates it, so
            // both are reset here to non-daemon and normal priority.
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }

            if (thread.getPriority() != Thread.NORM_PRIORITY) {
                thread.setPriority(Thread.NORM_PRIORITY);
            }
            TaskScheduler.getLogger().log('i', "Constructing thread %s", name);
            return thread;
        }
    }
}
