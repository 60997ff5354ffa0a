// Stand-in for Play services' task implementation: a task that is
// done when it is made, with its result or its failure.
package com.google.android.gms.tasks;

import java.util.concurrent.Executor;

public class CompletedTask<T> extends Task<T> {
    public final T result;
    public final Exception failure;

    public CompletedTask(T result, Exception failure) {
        this.result = result;
        this.failure = failure;
    }

    @Override
    public boolean isSuccessful() {
        return failure == null;
    }

    /**
     * Calls the listener at once on this thread; the library posts it to the main thread.
     */
    public CompletedTask<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }

    public CompletedTask<T> addOnSuccessListener(Executor executor, final OnSuccessListener<? super T> listener) {
        if (failure == null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(result);
                }
            });
        }
        return this;
    }

    public CompletedTask<T> addOnFailureListener(Executor executor, final OnFailureListener listener) {
        if (failure != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(failure);
                }
            });
        }
        return this;
    }
}
