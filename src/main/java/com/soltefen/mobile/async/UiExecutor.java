/*
 * Runs UiActions on the UI thread, either without waiting or with the caller blocked until the
 * action reports completion or the timeout passes; reset and stop control the executor itself.
 */
package com.soltefen.mobile.async;

import com.soltefen.mobile.exceptions.TaskAbortedException;

public interface UiExecutor {

    void execute(UiAction action);

    /**
     * Throws TaskAbortedException when the wait ends by an abort rather than by completion.
     */
    void executeAndWait(UiAction action) throws TaskAbortedException;

    void executeAndWait(UiAction action, long timeoutMs) throws TaskAbortedException;

    void reset();

    void stop();

    interface UiAction {

        /**
         * Runs the action; a waiting thread is released once callback.onFinished() is called.
         * The callback is null when the action runs inline on the UI thread.
         */
        void runAndFinish(UiThreadExecutor.CompletionCallback callback);

        void onFinished();
    }
}
