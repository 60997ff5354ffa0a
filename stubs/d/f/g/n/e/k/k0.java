// Stand-in for Crashlytics' core, under the names the app calls.
package d.f.g.n.e.k;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class k0 {
    // start time, epoch ms
    public final long d_5 = System.currentTimeMillis();
    // controller
    public final w g = new w();
    public final Map<String, String> keys = new ConcurrentHashMap<>();
    public final List<Throwable> exceptions = new CopyOnWriteArrayList<>();

    // setCustomKey
    public void c(String key, String value) {
        keys.put(key, value == null ? "" : value);
    }
}
