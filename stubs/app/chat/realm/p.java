// Stand-in for Realm, the chat store's database, under the names the app calls: an in-memory
// replacement. Only its start is here so far.
package app.chat.realm;

import android.content.Context;

public class p {
    public static Context applicationContext;

    // init
    public static synchronized void w(Context context, String userAgent) {
        applicationContext = context.getApplicationContext();
    }
}
