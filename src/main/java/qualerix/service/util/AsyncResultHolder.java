/*
 * Passes one value from a setting thread to waiting readers: set stores it and releases a
 * one-count latch, and get waits up to the timeout in milliseconds for that release.
 */
package qualerix.service.util;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AsyncResultHolder<E> {
    private final CountDownLatch mLatch;
    private final Object mLock = new Object();
    private E mResult;

    public AsyncResultHolder() {
        mLatch = new CountDownLatch(1);
    }

    public E get(E def, long timeout) {
        try {
            if (mLatch.await(timeout, TimeUnit.MILLISECONDS)) {
                return mResult;
            } else {
                return def;
            }
        } catch (InterruptedException e) {
            return def;
        }
    }

    public void set(E result) {
        synchronized (mLock) {
            // Only the first set counts; later values are ignored.
            if (mLatch.getCount() > 0) {
                mResult = result;
                mLatch.countDown();
            }
        }
    }
}
