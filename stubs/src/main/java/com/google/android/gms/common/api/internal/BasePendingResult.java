/* Stand-in for a Google Play services client-library type (Play services are not available here): a result that arrives later; await() waits for it. */
package com.google.android.gms.common.api.internal;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class BasePendingResult<R> {
    private final CountDownLatch done = new CountDownLatch(1);
    private volatile R result;

    /** Sets the result (the first one wins) and wakes the waiters. */
    public final void e(R value) {
        synchronized (done) {
            if (done.getCount() == 0) {
                return;
            }
            result = value;
            done.countDown();
        }
    }

    public final R await(long time, TimeUnit unit) throws InterruptedException {
        done.await(time, unit);
        return result;
    }

    public final boolean isReady() {
        return done.getCount() == 0;
    }
}
