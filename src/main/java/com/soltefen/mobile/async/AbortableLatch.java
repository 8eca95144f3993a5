/*
 * A CountDownLatch that can be released early with a failure. abort sets the aborted flag and
 * counts down to zero, and both await forms throw TaskAbortedException when they return with the
 * flag set. abort does nothing on a latch that is already at zero.
 */
package com.soltefen.mobile.async;

import com.soltefen.mobile.exceptions.TaskAbortedException;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AbortableLatch extends CountDownLatch {

    public volatile boolean aborted = false;

    public AbortableLatch(int count) {
        super(count);
    }

    public void abort(){
        if(getCount() == 0){
            return;
        }
        // The flag is set before counting down, so threads woken by the countdown see it.
        aborted = true;
        while(getCount() > 0){
            countDown();
        }
    }


    @Override
    public void await() throws InterruptedException {
        super.await();
        if(aborted){
            throw new TaskAbortedException();
        }
    }

    @Override
    public boolean await(long timeout, TimeUnit unit) throws InterruptedException {
        boolean success = super.await(timeout, unit);
        if(aborted){
            throw new TaskAbortedException();
        }
        return success;
    }

}
