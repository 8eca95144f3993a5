/*
 * Drives a fresh TaskScheduler in each test and checks it through isRunning, futures, latches and
 * the exceptions it throws. Waits are bounded, mostly at 5 seconds, so a task that never runs
 * fails a test rather than hanging it. Short sleeps set up the races: 100 ms for ordering and 200
 * ms for a task to start.
 */
package com.soltefen.mobile.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.soltefen.mobile.exceptions.TaskRunningException;
import com.soltefen.mobile.lifecycle.AppLifecycle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class TaskSchedulerTest {

    private final TaskScheduler scheduler = new TaskScheduler();

    @After
    public void close() {
        // Also runs after a test has closed the scheduler itself, so a second close must not
        // throw.
        scheduler.close();
    }

    @Test
    public void runsSingleBoundedAndFollowingTasks() throws Exception {
        List<String> order = new CopyOnWriteArrayList<>();
        CountDownLatch done = new CountDownLatch(2);

        // The future must hold the callable's value; get gives up after 5 seconds.
        assertEquals("single", scheduler.schedule(() -> "single", TaskToken.UPLOAD).get(5, TimeUnit.SECONDS));
        // The first task takes 100 ms before adding itself, so "after" would be recorded first if
        // it did not wait for this task.
        scheduler.scheduleTask(() -> sleepThenAdd(order, "first"), TaskToken.UPLOAD, false, 0L);
        scheduler.scheduleAfterPrevious(() -> {
            order.add("after");
            done.countDown();
        }, TaskToken.UPLOAD);
        // This task also counts done down, so the await returns only once both it and "after" have
        // run.
        scheduler.scheduleBounded(done::countDown, TaskGroup.REPORT, 0L, TimeUnit.MILLISECONDS);

        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(List.of("first", "after"), order);
    }

    @Test
    public void afterPreviousKeepsATaskThatTookTheTokenMeanwhile() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch after = new CountDownLatch(1);
        scheduler.scheduleTask(() -> awaitQuietly(release), TaskToken.UPLOAD, false, 0L);
        scheduler.scheduleAfterPrevious(after::countDown, TaskToken.UPLOAD);
        // Gives the first task time to start and block on release before the next call.
        Thread.sleep(200);
        // The test expects this call to take the token while the first task still runs, without a
        // TaskRunningException.
        scheduler.scheduleTask(() -> { }, TaskToken.UPLOAD, false, true, 60, false, TimeUnit.SECONDS, TaskScheduler.NO_TIMEOUT);

        release.countDown();
        assertTrue(after.await(5, TimeUnit.SECONDS));
        // When "after" finishes, the task scheduled meanwhile must still hold the token.
        assertTrue(scheduler.isRunning(TaskToken.UPLOAD));
    }

    @Test
    public void interruptedAwaitKeepsTheInterrupt() throws Exception {
        scheduler.scheduleTask(() -> { }, TaskToken.UPLOAD, false, 60_000L);
        // awaitTasks must return rather than wait out the pending task, and must leave the flag
        // set; Thread.interrupted reads and clears it, so it can't spill into the next test.
        Thread.currentThread().interrupt();
        scheduler.awaitTasks(TaskToken.UPLOAD);
        assertTrue(Thread.interrupted());
    }

    @Test
    public void pendingTokenAndFullGroupAreRejectedUntilCancelled() throws Exception {
        scheduler.scheduleTask(() -> { }, TaskToken.UPLOAD, false, 60_000L);
        assertTrue(scheduler.isRunning(TaskToken.UPLOAD));
        assertThrows(TaskRunningException.class, () -> scheduler.scheduleTask(() -> { }, TaskToken.UPLOAD, false, 0L));

        scheduler.cancel(TaskToken.UPLOAD);
        assertFalse(scheduler.isRunning(TaskToken.UPLOAD));
        scheduler.scheduleTask(() -> { }, TaskToken.UPLOAD, false, 0L, true);
        // With the extra true argument, the token is expected to be free again as soon as the call
        // returns.
        assertFalse(scheduler.isRunning(TaskToken.UPLOAD));

        scheduler.scheduleBounded(() -> { }, TaskGroup.REPORT, 60, TimeUnit.SECONDS);
        // While the first REPORT task is pending, a second one is refused.
        assertThrows(TaskRunningException.class, () -> scheduler.scheduleBounded(() -> { }, TaskGroup.REPORT, 0, TimeUnit.SECONDS));
        scheduler.cancelBoundedTasks();
        scheduler.scheduleBounded(() -> { }, TaskGroup.REPORT, 0, TimeUnit.SECONDS);
    }

    @Test
    public void enteringForegroundSuspendsRepeatingTaskUntilResumed() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        scheduler.scheduleRepeating(runs::incrementAndGet, TaskToken.UPLOAD, 0L, 10L);
        AppLifecycle lifecycle = new AppLifecycle();
        lifecycle.addListener(scheduler);
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(lifecycle);

        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).create().start();
        // Starting the activity counts as entering the foreground, so the repeating task must be
        // suspended at once.
        assertFalse(scheduler.isRunning(TaskToken.UPLOAD));
        int suspendedRuns = runs.get();
        Thread.sleep(100);
        // Allows for one run that was already under way when the suspension came.
        assertTrue(runs.get() <= suspendedRuns + 1);

        activity.resume();
        assertTrue(scheduler.isRunning(TaskToken.UPLOAD));
        // Polls for up to about a second and stops as soon as two more runs have happened.
        for (int i = 0; i < 100 && runs.get() <= suspendedRuns + 2; i++) {
            Thread.sleep(10);
        }
        assertTrue(runs.get() > suspendedRuns + 2);
    }

    @Test
    public void agentStoppedKeepsCriticalTokensAndWorkCompletedCancelsAll() throws Exception {
        scheduler.scheduleRepeating(() -> { }, TaskToken.UPLOAD, 0L, 10L);
        scheduler.scheduleBounded(() -> { }, TaskGroup.REPORT, 60, TimeUnit.SECONDS);

        scheduler.onAgentStopped();
        // UPLOAD outlives onAgentStopped, while the bounded REPORT task is dropped.
        assertTrue(scheduler.isRunning(TaskToken.UPLOAD));
        assertTrue(scheduler.boundedTasks.isEmpty());

        scheduler.onWorkCompleted();
        assertFalse(scheduler.isRunning(TaskToken.UPLOAD));

        scheduler.close();
        assertThrows(RejectedExecutionException.class, () -> scheduler.schedule(() -> 1, TaskToken.UPLOAD));
    }

    private static void awaitQuietly(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set, since a Runnable can't throw InterruptedException.
            Thread.currentThread().interrupt();
        }
    }

    private static void sleepThenAdd(List<String> order, String name) {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        order.add(name);
    }
}
