// Stand-in for the Facebook SDK's CallbackManagerImpl: activity-result callbacks by request code.
package d.c.l0;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import social.facebook.f_2;

public class d_2 implements f_2 {

    public interface a_2 {
        boolean a(int resultCode, Intent data);
    }

    // callbacks registered on this manager
    public final Map<Integer, a_2> a = new HashMap<>();
    // callbacks registered for every manager
    public static final Map<Integer, a_2> b = new HashMap<>();
}
