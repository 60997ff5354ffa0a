// Stand-in for Play services' BasePendingResult, under the names the app calls: a result that is
// set once and handed to its callback on the main thread.
package com.google.android.gms.common.api.internal;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class BasePendingResult<R extends Result> {
    public final CountDownLatch latch = new CountDownLatch(1);
    public R result;
    public ResultCallback<? super R> callback;

    public void setResult(R result) {
        ResultCallback<? super R> pending;
        synchronized (this) {
            if (this.result != null) {
                return;
            }
            this.result = result;
            pending = callback;
        }
        latch.countDown();
        if (pending != null) {
            deliver(pending, result);
        }
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        R ready;
        synchronized (this) {
            this.callback = callback;
            ready = result;
        }
        if (ready != null) {
            deliver(callback, ready);
        }
    }

    public void deliver(final ResultCallback<? super R> callback, final R result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }

    public synchronized boolean isReady() {
        return result != null;
    }

    public boolean isCanceled() {
        // Always false: this stub cannot cancel, unlike the library.
        return false;
    }

    /**
     * On timeout or interrupt this stub returns null; the library instead returns a failure result
     * with a timeout or interrupted status.
     */
    public R await(long time, TimeUnit unit) {
        try {
            latch.await(time, unit);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        synchronized (this) {
            return result;
        }
    }
}
