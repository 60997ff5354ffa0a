// Stand-in for androidx core's NotificationCompat.Builder under its short names: it hands on to
// NotificationCompat.Builder.
package b.g.c;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

public class k_2 {
    public final Context context;
    // the notification being built: its icon
    public final Notification v = new Notification();
    public CharSequence title;
    public CharSequence text;
    // showWhen
    public boolean j = true;
    // priority
    public int i = 0;
    // contentIntent
    public PendingIntent f;
    // color
    public int p = 0;
    // style
    public j_2 k;
    // channelId
    public String t;
    public int defaults = 0;
    public int flags = 0;

    public k_2(Context context, String channelId) {
        this.context = context;
        this.t = channelId;
    }

    // setFlag
    public void g(int flag, boolean value) {
        flags = value ? flags | flag : flags & ~flag;
    }

    // setContentTitle
    public k_2 e(CharSequence title) {
        this.title = title;
        return this;
    }

    // setContentText
    public k_2 d(CharSequence text) {
        this.text = text;
        return this;
    }

    // setDefaults
    public k_2 f(int defaults) {
        this.defaults = defaults;
        return this;
    }

    // build
    public Notification a() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, t)
                .setSmallIcon(v.icon)
                .setContentTitle(title)
                .setContentText(text)
                .setShowWhen(j)
                .setPriority(i)
                .setColor(p)
                .setDefaults(defaults)
                .setOngoing((flags & Notification.FLAG_ONGOING_EVENT) != 0)
                .setAutoCancel((flags & Notification.FLAG_AUTO_CANCEL) != 0);
        if (f != null) {
            builder.setContentIntent(f);
        }
        if (k != null) {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(k.bigText));
        }
        return builder.build();
    }
}
