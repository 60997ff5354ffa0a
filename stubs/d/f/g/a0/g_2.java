// Stand-in for Firebase Remote Config, under the names the app calls: the server is not reached;
// a fetch completes with the values it was handed (in a test, by the test), none by default.
package d.f.g.a0;

import java.util.concurrent.Executor;

import d.f.b.d.r.f0;
import d.f.g.a0.q.e_2;
import d.f.g.a0.q.f_2;

public class g_2 {
    public static final g_2 instance = new g_2();

    // the fetched values, then the active ones
    public final e_2 d_5 = new e_2();
    public final e_2 e = new e_2();
    public final Executor c = new Executor() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    };

    public static g_2 getInstance() {
        return instance;
    }

    public f0<Void> fetch() {
        return new f0<Void>(null, null);
    }

    // fetched values newer than the active ones
    public static boolean b(f_2 fetched, f_2 activated) {
        return activated == null || fetched.fetchTime > activated.fetchTime;
    }

    // getString
    public String a(String key) {
        f_2 active = e.d();
        String value = active == null ? null : active.values.get(key);
        return value == null ? "" : value;
    }
}
