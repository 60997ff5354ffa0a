// Stand-in for Firebase Remote Config's ConfigContainer: the values of one fetch.
package d.f.g.a0.q;

import java.util.Map;

public class f_2 {
    public final Map<String, String> values;
    public final long fetchTime;

    public f_2(Map<String, String> values, long fetchTime) {
        this.values = values;
        this.fetchTime = fetchTime;
    }
}
