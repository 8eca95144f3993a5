/*
 * Runs UI actions on Android's main thread for callers on any thread, optionally blocking until
 * the action reports it has finished. dispatch runs an action inline when the caller is already on
 * the UI thread. Otherwise it creates a fresh AbortableLatch and posts a UiActionRunner that
 * counts the latch down from onFinished; a waiting call then blocks on the latch, with or without
 * a timeout. stop marks the executor stopped and aborts the current latch, so a blocked caller
 * gets TaskAbortedException and later off-UI dispatches are refused until reset.
 */
package com.soltefen.mobile.async;

import android.os.Handler;
import android.os.Looper;

import com.soltefen.mobile.ErrorReporter;
import com.soltefen.mobile.exceptions.TaskAbortedException;
import com.soltefen.mobile.logging.LogFactory;
import com.soltefen.mobile.logging.Logger;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs UiActions on the main looper. Off the UI thread, lock serializes posting and waiting. Each
 * dispatch posts its own runner, which counts down the latch made for it.
 */
public class UiThreadExecutor implements UiExecutor {


    public static final int    NO_TIMEOUT          = -1;
    public static final int    IMMEDIATE           = 0;
    public static final Logger LOG                 = LogFactory.getLogger(UiThreadExecutor.class);
    public final        Object lock                = new Object();

    public final LatchFactory latchFactory;
    public final ErrorReporter errorReporter;
    public final Handler uiHandler;
    public final ExecutionGuard guard;
    /**
     * Checked only on off-UI-thread dispatches; calls made on the UI thread run regardless.
     */
    public volatile boolean stopped;
    /**
     * The latch of the latest off-UI dispatch. It is volatile so that stop on another thread sees
     * and aborts the current one.
     */
    public volatile AbortableLatch waitLatch;

    public UiThreadExecutor(ErrorReporter errorReporter) {
        this(new DefaultLatchFactory(), errorReporter, new Handler(Looper.getMainLooper()), new ExecutionGuard());
    }

    public UiThreadExecutor(LatchFactory factory, ErrorReporter errorReporter, Handler uiHandler, ExecutionGuard guard) {
        this.latchFactory = factory;
        this.errorReporter = errorReporter;
        this.uiHandler = uiHandler;
        this.guard = guard;
    }


    @Override
    public void execute(UiAction action) {
        try {
            // A stopped executor makes dispatch throw TaskAbortedException, which is only logged
            // for fire-and-forget calls.
            dispatch(action, false, NO_TIMEOUT);
        } catch(TaskAbortedException taskAbortedException) {
            // Ignore for async execution
            LOG.log('e', "UI execution aborted", taskAbortedException);
        }
    }

    @Override
    public void executeAndWait(UiAction action) throws TaskAbortedException {
        dispatch(action, true, NO_TIMEOUT);
    }

    public final void dispatch(final UiAction action, boolean wait, long timeout) throws TaskAbortedException {

        // On the UI thread the action runs inline with a null callback: no latch, no stopped check
        // and no timeout. Posting and then waiting here would block the very thread that must run
        // the action.
        if (latchFactory.isUiThread()) {
            LOG.log('d', "Already running on UIThread");
            runAction(action);
            return;
        }

        // The lock is held while waiting, so any other off-UI dispatch, even a non-waiting one,
        // blocks until the current wait ends.
        synchronized (lock) {
            // A new latch for each dispatch. stop() aborts whichever latch is current; it is set
            // before stopped is read, so a concurrent stop() either aborts it or is seen below.
            waitLatch = guard.newLatch(1);
            if (stopped) {
                throw new TaskAbortedException();
            }
            // The runner copies waitLatch in its field initializer, so it must be created after
            // the new latch is set above.
            UiActionRunner runner = new UiActionRunner();
            runner.setAction(action);
            runner.setWaitForCompletion(wait);
            uiHandler.post(runner);
            // Non-waiting dispatches leave the latch at 1, because the runner counts down only
            // when waiting; stop can still abort it.
            if (!wait) {
                return;
            }
            String threadName = Thread.currentThread().getName();
            try {
                LOG.log('d', "Thread %s is about to wait for UIThread execution completion using lock %d", threadName, waitLatch.hashCode());
                // NO_TIMEOUT waits without a limit. Otherwise a false result means the wait timed
                // out: the action then gets onFinished here, though the posted runner may still
                // run it later.
                if (timeout == NO_TIMEOUT) {
                    waitLatch.await();
                } else if (!waitLatch.await(timeout, TimeUnit.MILLISECONDS)) {
                    action.onFinished();
                }
                LOG.log('d', "Thread %s after ui thread execution action", threadName);
            } catch(TaskAbortedException taskAbortedException){
                LOG.log('e', "Thread %s aborted by sdk.", taskAbortedException, threadName);
                throw taskAbortedException;
            } catch (InterruptedException e) {
                LOG.log('e', "Thread %s timeout when waiting for ui execution", e, threadName);
                // An interrupted wait is reported as a failed action instead of being rethrown as
                // InterruptedException.
                runner.failed.set(true);
            }
            // failed is set either here or by the runner when the action threw on the UI thread,
            // and getAndSet clears it as it is read. An OutOfMemoryError in the action does not
            // set it, so the caller then returns normally.
            if (runner.failed.getAndSet(false)) {
                LOG.log('e', "Failed executing action %s on ui thread.", action);
                throw new UiActionFailedException();
            }
        }
    }

    public final void runAction(UiExecutor.UiAction action) {
        // No callback is passed, as no latch is involved on this path.
        action.runAndFinish(null);
    }


    @Override
    public void executeAndWait(UiAction action, long timeoutMs) throws TaskAbortedException{
        dispatch(action, true, timeoutMs);
    }

    @Override
    public void reset() {
        // Only clears the flag; the aborted latch is replaced by the next dispatch.
        stopped = false;
    }

    @Override
    public void stop() {
        stopped = true;
        if(waitLatch != null){
            waitLatch.abort();
        }
    }


    // Runs the posted action on the UI thread and releases the waiting thread when done.
    public class UiActionRunner implements Runnable, CompletionCallback {
        public volatile boolean waitForCompletion;

        public UiAction action;
        /**
         * Captured at construction, so this runner always counts down its own dispatch's latch,
         * even after a later dispatch replaces waitLatch.
         */
        public final AbortableLatch latch = waitLatch;
        public AtomicBoolean failed = new AtomicBoolean(false);
        @Override
        public void run() {
            getLogger().log('d', "On UI thread about to execute action");
            try{
                action.runAndFinish(this);
            }catch (Exception e) {
                LOG.log('e', "Exception while performing action on ui thread", e);
                // Marks the failure and counts down, so a waiting caller wakes up and throws
                // UiActionFailedException.
                failed.set(true);
                onFinished();
            } catch (OutOfMemoryError e) {
                // The error is reported but not marked as a failure: a waiting caller is released
                // and returns normally.
                errorReporter.reportError(e);
                onFinished();
            }
        }

        @Override
        public void onFinished() {
            // Only a waiting dispatch's latch is counted down. A second call, such as from
            // runAndFinish's finally and then the runner's catch, counts down a latch already at
            // zero, which has no effect.
            if (waitForCompletion) {
                latch.countDown();
            }
            action = null;
        }


        public void setAction(UiAction uiAction) {
            if (uiAction == null) {
                throw new IllegalArgumentException("UIAction must not be null!");
            }
            this.action = uiAction;
        }

        public final void setWaitForCompletion(boolean waitForCompletion) {
            this.waitForCompletion = waitForCompletion;
        }
    }

    public interface CompletionCallback {
        void onFinished();
    }

    public static Logger getLogger() {
        return LOG;
    }


    public static abstract class AbstractUiAction implements UiAction {

        @Override
        public void runAndFinish(CompletionCallback callback) {
            // The callback runs in finally, so a waiting dispatcher is released even when execute
            // throws; the exception still reaches the runner.
            try {
                execute();
            } finally {
                if (callback != null) {
                    callback.onFinished();
                }
            }
        }

        /**
         * Called by dispatch when a timed wait runs out; subclasses may override it to react.
         */
        @Override
        public void onFinished() {
            // do nothing by default
        }
        public abstract void execute();
    }
}
