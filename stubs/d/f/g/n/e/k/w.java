// Stand-in for Crashlytics' controller, under the names the app calls.
package d.f.g.n.e.k;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class w {
    // user metadata
    public final e1 e = new e1();
    // background worker
    public final Worker f = new Worker();
    public final List<String> logs = new CopyOnWriteArrayList<>();
    public String userId;

    public static class Worker {
        // submit: tasks run in order, on the caller's thread
        public synchronized void b(Runnable task) {
            task.run();
        }
    }
}
