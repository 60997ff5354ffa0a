// Stand-in for Play services' BasePendingResult, under the names the app calls: a result that is
// set once and handed to its callback on the main thread.
package com.google.android.gms.common.api.internal;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import d.f.b.d.g.l.k_2;
import d.f.b.d.g.l.l_2;

public class BasePendingResult<R extends k_2> {
    public final CountDownLatch latch = new CountDownLatch(1);
    public R result;
    public l_2<? super R> callback;

    // setResult
    public void a(R result) {
        l_2<? super R> pending;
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

    // setResultCallback
    public void d(l_2<? super R> callback) {
        R ready;
        synchronized (this) {
            this.callback = callback;
            ready = result;
        }
        if (ready != null) {
            deliver(callback, ready);
        }
    }

    public void deliver(final l_2<? super R> callback, final R result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.a(result);
            }
        });
    }

    // isReady
    public synchronized boolean f() {
        return result != null;
    }

    // isCanceled
    public boolean e() {
        return false;
    }

    // await
    public R c(long time, TimeUnit unit) {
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
