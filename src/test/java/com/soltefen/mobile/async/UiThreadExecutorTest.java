/*
 * Tests UiThreadExecutor and AbortableLatch under Robolectric, where the main looper belongs to
 * the test thread and runs posted work only when a test idles it or runs one task. Waiting calls
 * are therefore made from other threads while the test drives the looper. Each outcome, a failure
 * included, is read back through the future's get.
 */
package com.soltefen.mobile.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.soltefen.mobile.ErrorReporter;
import com.soltefen.mobile.exceptions.TaskAbortedException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class UiThreadExecutorTest {

    private final UiThreadExecutor executor = new UiThreadExecutor(new ErrorReporter());

    @Test
    public void runsOnUiThreadForWaitingAndAsyncCallers() throws Exception {
        AtomicReference<Thread> ranOn = new AtomicReference<>();
        CountDownLatch asyncRan = new CountDownLatch(1);

        // offUiThread idles the looper until the worker's waiting call returns; the action must
        // have run on the looper's thread.
        offUiThread(() -> executor.executeAndWait(action(() -> ranOn.set(Thread.currentThread()))), true).get();
        assertSame(Looper.getMainLooper().getThread(), ranOn.get());

        offUiThread(() -> executor.execute(action(asyncRan::countDown)), true);
        // execute didn't wait, so the action runs only now, and the zero-second await just reads
        // the latch.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(asyncRan.await(0, TimeUnit.SECONDS));
    }

    @Test
    public void runsInlineOnUiThreadWithoutCallback() {
        // Starts non-null, so the null check proves the action ran and was handed no callback.
        AtomicReference<UiThreadExecutor.CompletionCallback> given = new AtomicReference<>(() -> { });
        // Called on the UI thread itself, the action must run inline, since no looper idle happens
        // before the check.
        executor.executeAndWait(uiAction(given::set));
        assertNull(given.get());
    }

    @Test
    public void timedOutWaitFinishesTheAction() throws Exception {
        AtomicBoolean ran = new AtomicBoolean();
        AtomicBoolean finished = new AtomicBoolean();
        UiThreadExecutor.AbstractUiAction action = new UiThreadExecutor.AbstractUiAction() {
            @Override
            public void execute() {
                ran.set(true);
            }

            @Override
            public void onFinished() {
                finished.set(true);
            }
        };

        // With the looper never run, the 50 ms wait times out: onFinished must have been called
        // and execute must not.
        offUiThread(() -> executor.executeAndWait(action, 50), false);
        assertTrue(finished.get());
        assertFalse(ran.get());

        // The timed-out action, still queued, must not release the next waiter before its own action runs.
        AtomicBoolean laterRan = new AtomicBoolean();
        FutureTask<Boolean> waiter = new FutureTask<>(() -> {
            executor.executeAndWait(action(() -> laterRan.set(true)));
            return laterRan.get();
        });
        new Thread(waiter).start();
        Thread.sleep(200);
        // Runs only the oldest task, the stale action. Had it released the waiter, executeAndWait
        // would return before laterRan was set, and the future would yield false.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // Gives a wrongly released waiter time to return before idle runs its action.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(waiter.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void asyncActionsPostedTogetherEachRunAndAFailingOneFailsNoLaterWaiter() throws Exception {
        StringBuilder ran = new StringBuilder();
        offUiThread(() -> {
            executor.execute(action(() -> ran.append('a')));
            executor.execute(action(() -> ran.append('b')));
            // Throws on the looper after a and b have run; the test expects idle to return
            // normally.
            executor.execute(uiAction(callback -> {
                throw new IllegalStateException("broken");
            }));
        }, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ab", ran.toString());

        offUiThread(() -> executor.executeAndWait(action(() -> ran.append('c'))), true).get();
        assertEquals("abc", ran.toString());
    }

    @Test
    public void stopAbortsWaitersAndLaterCallsUntilReset() throws Exception {
        AtomicBoolean started = new AtomicBoolean();
        // The action never calls its callback, so the waiter stays blocked until stop.
        FutureTask<Void> waiter = new FutureTask<>(() -> executor.executeAndWait(uiAction(callback -> started.set(true))), null);
        new Thread(waiter).start();
        // Idles until the action has run, so stop meets a waiter blocked after its action.
        while (!started.get()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        executor.stop();
        assertAborted(waiter);
        // After stop, even a call with a 50 ms limit is aborted rather than timed out.
        assertAborted(offUiThread(() -> executor.executeAndWait(action(() -> { }), 50), false));

        executor.reset();
        offUiThread(() -> executor.executeAndWait(action(() -> { })), true).get();
    }

    @Test
    public void failingActionFailsItsWaiter() throws Exception {
        UiExecutor.UiAction failing = uiAction(callback -> {
            throw new IllegalStateException("broken");
        });
        FutureTask<Void> waiter = offUiThread(() -> executor.executeAndWait(failing), true);
        ExecutionException failure = assertThrows(ExecutionException.class, waiter::get);
        // The action's exception reaches the waiter as UiActionFailedException, wrapped by
        // FutureTask in an ExecutionException.
        assertTrue(failure.getCause() instanceof UiActionFailedException);
    }

    @Test
    public void abortReleasesWaitersUnlessCountedDown() throws Exception {
        AbortableLatch latch = new AbortableLatch(1);
        FutureTask<Void> waiter = new FutureTask<>(() -> {
            latch.await();
            return null;
        });
        new Thread(waiter).start();
        // abort may come before the waiter reaches await, so both orders must end in
        // TaskAbortedException.
        latch.abort();
        assertAborted(waiter);
        assertEquals(0, latch.getCount());

        AbortableLatch counted = new AbortableLatch(1);
        counted.countDown();
        // With the count already at zero, abort changes nothing: await returns and aborted stays
        // false.
        counted.abort();
        counted.await();
        assertFalse(counted.aborted);
    }

    private static UiThreadExecutor.AbstractUiAction action(Runnable body) {
        return new UiThreadExecutor.AbstractUiAction() {
            @Override
            public void execute() {
                body.run();
            }
        };
    }

    /**
     * Hands body the raw callback, so a test can keep it, never call it, or throw; onFinished does
     * nothing.
     */
    private static UiExecutor.UiAction uiAction(Consumer<UiThreadExecutor.CompletionCallback> body) {
        return new UiExecutor.UiAction() {
            @Override
            public void runAndFinish(UiThreadExecutor.CompletionCallback callback) {
                body.accept(callback);
            }

            @Override
            public void onFinished() {
            }
        };
    }

    /**
     * Runs the call on another thread, running the main looper meanwhile when asked to.
     */
    private static FutureTask<Void> offUiThread(Runnable call, boolean runMainLooper) throws Exception {
        FutureTask<Void> task = new FutureTask<>(call, null);
        new Thread(task).start();
        // The loop has no time limit, so with runMainLooper false pass only calls that finish
        // without the looper.
        while (!task.isDone()) {
            if (runMainLooper) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            Thread.sleep(5);
        }
        return task;
    }

    private static void assertAborted(FutureTask<?> task) {
        ExecutionException failure = assertThrows(ExecutionException.class, () -> task.get(5, TimeUnit.SECONDS));
        assertTrue(failure.getCause() instanceof TaskAbortedException);
    }
}
