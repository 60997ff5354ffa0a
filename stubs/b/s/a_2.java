// Stand-in for androidx preference's PreferenceManager under its short name: hands on to it.
package b.s;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public class a_2 {
    // getDefaultSharedPreferences
    public static SharedPreferences a(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
