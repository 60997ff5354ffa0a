// Stand-in for Play services' task implementation, under the names the app calls: a task that is
// done when it is made, with its result or its failure.
package d.f.b.d.r;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.concurrent.Executor;

public class f0<T> extends i_2<T> {
    public final T result;
    public final Exception failure;

    public f0(T result, Exception failure) {
        this.result = result;
        this.failure = failure;
    }

    public boolean q() {
        return failure == null;
    }

    public f0<T> addOnCompleteListener(d_2<T> listener) {
        listener.a(this);
        return this;
    }

    // addOnSuccessListener
    public f0<T> g(Executor executor, final OnSuccessListener<? super T> listener) {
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

    // addOnFailureListener
    public f0<T> e(Executor executor, final OnFailureListener listener) {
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
