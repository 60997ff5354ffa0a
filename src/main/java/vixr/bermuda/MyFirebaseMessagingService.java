/*
 * Handles incoming push messages and token refreshes. Braze pushes are handed to its SDK first.
 * Any other message is kept only when its fbUid matches the uid stored under "fbuid", and is then
 * routed by its type field. A call opens the incoming-call screen or posts a notification, cancel
 * and dismiss end the call state, and chat posts a message notification while wasForeground is
 * false. The call state is the DismissSender singleton, which MyApplication also resets. New
 * tokens go to AppsFlyer and are saved in preferences.
 */
package vixr.bermuda;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import app.call.CallEndTask;
import app.call.DismissSender;
import app.call.LockScreenUtil;
import app.call.NotificationHelper;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.ibizasama.R;

import com.appboy.AppboyFirebaseMessagingService;
import com.google.firebase.messaging.NotificationParams;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Locale;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Braze-originated pushes are handled entirely by its SDK; returning keeps them out of the
        // routing below.
        if (AppboyFirebaseMessagingService.handleBrazeRemoteMessage(MyFirebaseMessagingService.this,remoteMessage)) {
            return;
        }

        // Get incoming push notification data
        Map<String, String> data = remoteMessage.getData();
        // Builds the notification object from the raw bundle when the message carries notification
        // keys but none was parsed.
        if (remoteMessage.notification == null && NotificationParams.isNotification(remoteMessage.bundle)) {
            remoteMessage.notification = new RemoteMessage.Notification(new NotificationParams(remoteMessage.bundle), null);
        }
        String fbUid = data.get("fbUid");
        SharedPreferences preferences = MyApplication.getPreferences();
        // For example, a stored "abc" and a payload fbUid of "abc" pass. A payload without fbUid
        // gives null and is dropped, as is every message while preferences are unavailable.
        final boolean inSession = preferences != null &&
                preferences.getString("fbuid", "")
                        .equals(fbUid);
        // Filter directed messages (used to handle multi acc)
        if (!inSession) return;

        // The type must be present, because equals is called on it directly.
        String messageType = data.get("type");

        if (messageType.equals("call")) {
            // An already active call drops a new call push, so only one incoming call is handled
            // at a time.
            if (DismissSender.getInstance().getActive()) {
                return;
            }
            MainActivity mainActivity = MyApplication.mainActivity;
            // No tracked activity counts as not dying; only a finishing MainActivity stops the
            // call here.
            boolean activityIsDying = mainActivity == null ? false : mainActivity.isFinishing();
            if (activityIsDying) {
                return;
            }

            // Acquired only while the static field is empty. The flags turn the screen on and keep
            // it bright, and the 10-minute timeout releases it if nothing else does.
            if (LockScreenUtil.wakeLock == null) {
                try {
                    // Set the wake lock
                    PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
                    LockScreenUtil.wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "BMD:WakeLock");
                    LockScreenUtil.wakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
                } catch (Throwable tr) {
                    tr.printStackTrace();
                }
            }

            // Get call data from push payload
            String sender = data.get("sender");
            String finderId = data.get("finderId");
            String token = data.get("token");
            String photoUrl = data.get("photoURL");
            String name = data.get("name");
            String city = data.get("city");
            String country = data.get("country");
            // parseBoolean gives true only for "true" in any letter case; a missing or other value
            // gives false.
            boolean toBJ = Boolean.parseBoolean(data.get("callToBJ"));
            String price = data.get("price");

            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_ANSWER);
            intent.putExtra("sender", sender);
            intent.putExtra("finderId", finderId);
            intent.putExtra("token", token);
            intent.putExtra("name", name);
            intent.putExtra("city", city);
            intent.putExtra("country", country);
            intent.putExtra("photoURL", photoUrl);
            intent.putExtra("callToBJ", toBJ);
            intent.putExtra("price", price);
            intent.putExtra("wasForeground", MyApplication.wasForeground);

            DismissSender callState = DismissSender.getInstance();
            // The state is marked active before the display route is chosen, so a second call push
            // arriving meanwhile is dropped by the check above.
            callState.setActive(true);
            callState.sender = intent.getStringExtra("sender");
            callState.finderId = intent.getStringExtra("finderId");
            callState.fbUid = intent.getStringExtra("token");

            // canSend picks the route. When it is false, a notification is posted that opens
            // MainActivity with this call intent when tapped. When it is true, the activity is
            // started directly.
            if (!callState.canSend()) {
                // Push to system notification
                NotificationHelper notificationHelper = NotificationHelper.getInstance();
                String message = getString(R.string.incoming_call);
                if (!notificationHelper.initialized) {
                    notificationHelper.loadAlertSetting(this);
                }
                NotificationHelper.AlertMode setting = notificationHelper.alertMode;
                // The notification is posted only in ON or FOLLOWING alert mode; other modes stay
                // silent, though the badge can still change below.
                if (setting == NotificationHelper.AlertMode.ON || setting == NotificationHelper.AlertMode.FOLLOWING) {
                    // FLAG_ONE_SHOT lets this pending intent be used only once.
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, (String) null);
                    builder.setSmallIcon(R.mipmap.ic_ibiza);
                    builder.setContentTitle("IBIZA");
                    builder.setContentText(message);
                    builder.setColor(0xFF1A237E);
                    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                    bigTextStyle.bigText(message);
                    builder.setStyle(bigTextStyle);
                    builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                    if (pendingIntent != null) {
                        builder.setContentIntent(pendingIntent);
                    }
                    builder.setAutoCancel(true);
                    builder.setPriority(NotificationCompat.PRIORITY_MAX);
                    // From API 26 a notification needs a channel, so the id is set only there.
                    if (Build.VERSION.SDK_INT >= 26) {
                        builder.setChannelId("BERMUDA_CHATTING_NOTIFICATION");
                    }
                    // The fixed id 0 makes each new call notification replace the previous one.
                    notificationManager.notify(0, builder.build());
                }
                if (!MyApplication.wasForeground) {
                    // The badge grows by one only when wasForeground is false, whether or not a
                    // notification was shown.
                    notificationHelper.updateBadgeCount(this, 1);
                }
            } else {
                // Push to receiver activity
                startActivity(intent);
            }

        } else if (messageType.equals("cancel")) {

            String sender = data.get("sender");
            String finderId = data.get("finderId");

            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("android.intent.action.CANCEL");
            intent.putExtra("sender", sender);
            intent.putExtra("finderId", finderId);

            DismissSender callState = DismissSender.getInstance();
            // A cancel only acts while a call is active. If canSend is false, no activity is
            // strictly tracked, or it has no callFragment, it posts a "call canceled" notification
            // and clears the state.
            if (callState.active) {
                if (!callState.canSend()) {
                    NotificationHelper.getInstance().showChatNotification(this, getString(R.string.call_canceled), finderId, true);
                    callState.setActive(false);
                } else {
                    MainActivity mainActivity = MyApplication.getMainActivityOrDefault(true);
                    if (mainActivity == null) {
                        NotificationHelper.getInstance().showChatNotification(this, getString(R.string.call_canceled), finderId, true);
                        callState.setActive(false);
                    } else {
                        CallFragment callFragment = mainActivity.callFragment;
                        if (callFragment == null) {
                            NotificationHelper.getInstance().showChatNotification(this, getString(R.string.call_canceled), finderId, true);
                            callState.setActive(false);
                        } else {
                            // In the remaining case the ending is handed to CallEndTask on the UI
                            // thread, and the active flag is left for that task.
                            mainActivity.runOnUiThread(new CallEndTask(callState, callFragment, finderId));
                        }
                    }
                }
            }
        } else if (messageType.equals("dismiss")) {
            String sender = data.get("sender");
            String finderId = data.get("finderId");

            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("android.intent.action.DISMISS");
            intent.putExtra("sender", sender);
            intent.putExtra("finderId", finderId);

            // A dismiss always clears the call state, even when there is no activity to notify.
            DismissSender.getInstance().setActive(false);

            MainActivity ma = MyApplication.getMainActivityOrDefault(true);
            if (ma != null) {
                // Builds a call into the activity's JavaScript handler; for example, finderId 42
                // gives AndroidHandler.OnCallDismiss('42').
                String function = String.format(Locale.US, "AndroidHandler.OnCallDismiss('%s')", finderId);
                ma.runJavascript(function);
            }
        } else if (messageType.equals("chat")) {
            // Chat notifications are posted only when wasForeground is false, and a missing or
            // empty body falls back to the default new-message text.
            if (!MyApplication.wasForeground) {
                String msg = data.get("body");
                String imgurl = data.get("image");
                if (msg == null || msg.isEmpty()) msg = getString(R.string.new_chat_msg);
                String sender = data.get("sender");
                String sticker = data.get("following");
                Log.i("[BMD] FBMsgService", "msg=" + msg);
                // Only a "following" value of exactly "true" passes true as the fourth argument;
                // any other value, or none, passes false.
                if (sticker != null && sticker.equals("true")) {
                    NotificationHelper.getInstance().showMessageNotification(this, msg, sender, true, imgurl);
                } else {
                    NotificationHelper.getInstance().showMessageNotification(this, msg, sender, false, imgurl);
                }
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        // AppsFlyer receives the new token for uninstall tracking, and the token is also saved
        // under FBIID_TOKEN with a synchronous commit.
        AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), token);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("FBIID_TOKEN", token);
        editor.commit();
    }

}
