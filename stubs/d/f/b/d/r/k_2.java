// Stand-in for Play services' TaskExecutors, under the names the app calls.
package d.f.b.d.r;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class k_2 {
    // MAIN_THREAD
    public static final Executor a = new Executor() {
        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    };
}
