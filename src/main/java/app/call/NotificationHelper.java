/*
 * Creates notification channels when constructed and posts incoming-call and chat notifications.
 * Chat alerts are filtered by a mode loaded from shared preferences, and a badge count is
 * broadcast to the launcher. A lazily created singleton holds the shared state: the alert mode,
 * whether that mode was loaded, and the last badge count sent. A chat notification loads the
 * setting on first use and may download a picture on the calling thread for a big-picture style.
 * It also sets the badge to 1 when the app was not in the foreground.
 */
package app.call;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.ibizasama.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Arrays;

import app.billing.CrashReporter;
import vixr.bermuda.MainActivity;
import vixr.bermuda.MyApplication;

public class NotificationHelper {

	/**
	 * -1 marks that no count has been broadcast yet, so the first call with any other count sends.
	 */
	public int badgeCount = -1;

	public enum AlertMode {
		ON,
		OFF,
		FOLLOWING;
	}

	public static NotificationHelper instance;

	/**
	 * Created on first call; the lock is taken only while no instance exists.
	 */
	public static NotificationHelper getInstance() {
		if (instance == null) {
			synchronized (NotificationHelper.class) {
				if (instance == null)
					instance = new NotificationHelper();
			}
		}
		return instance;
	}

	/**
	 * FOLLOWING lets through only messages flagged as coming from a contact.
	 */
	public AlertMode alertMode = AlertMode.ON;
	public boolean initialized = false;

	public NotificationHelper() {
		// Channels are created only on API 26 and later. The context falls back from the
		// application to the main activity; with neither, an error is recorded and no channels are
		// made.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Context context = MyApplication.getAppContext();
			if (context == null) {
				context = MyApplication.getMainActivity();
				if (context == null) {
					CrashReporter.recordException(new RuntimeException("context is null"));
					return;
				}
			}

			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationChannel mChannel = new NotificationChannel("BERMUDA_CHATTING_NOTIFICATION", "Chatting", NotificationManager.IMPORTANCE_HIGH);
			mChannel.enableVibration(true);
			mNotificationManager.createNotificationChannel(mChannel);

			mChannel = new NotificationChannel("BERMUDA_CALL_NOTIFICATION", "Call", NotificationManager.IMPORTANCE_DEFAULT);
			mChannel.enableVibration(true);
			// Thirty one-second entries: the first is a delay, then vibration and pause alternate,
			// for about 30 seconds in all.
			long[] pattern = new long[30];
			Arrays.fill(pattern, 1000);
			mChannel.setVibrationPattern(pattern);
			mNotificationManager.createNotificationChannel(mChannel);

			// The foreground channel has high importance but no sound, no lights and a single
			// zero-length vibration entry.
			mChannel = new NotificationChannel("BERMUA_FOREGROUND_NOTIFICATION", "Foreground", NotificationManager.IMPORTANCE_HIGH);
			mChannel.setShowBadge(true);
			mChannel.setVibrationPattern(new long[] { 0L });
			mChannel.enableVibration(true);
			mChannel.enableLights(false);
			mChannel.setSound(null, null);
			mNotificationManager.createNotificationChannel(mChannel);
		}
	}

	public void showCallNotification(Context context, int timeout) {
		// The pattern grows with timeout, so a timeout of 20 gives 30 one-second entries.
		long[] pattern = new long[timeout + 10];
		Arrays.fill(pattern, 1000);

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(R.mipmap.ic_ibiza)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText("You have a new call!")
				.setVibrate(pattern)
				.setSound(Settings.System.DEFAULT_RINGTONE_URI)
				.setPriority(Notification.PRIORITY_DEFAULT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			builder.setChannelId("BERMUDA_CALL_NOTIFICATION");
		// The fixed id 101 makes each new call notification replace the previous one.
		nm.notify(101, builder.build());
	}

	public void showChatNotification(Context context, String message, String sender, boolean contact) {
		showMessageNotification(context, message, sender, contact, null);
	}

	public void showMessageNotification(Context context, String message, String sender, boolean contact, String imageUri) {
		if (!initialized)
			loadAlertSetting(context);
		Bitmap largeIcon = null;
		// The download blocks the calling thread; an IOException or an undecodable stream leaves
		// largeIcon null.
		if (imageUri != null && !imageUri.isEmpty()) {
			try {
				java.net.URL url = new java.net.URL(imageUri);
				HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
				connection.setDoInput(true);
				connection.connect();
				InputStream input = connection.getInputStream();
				largeIcon = BitmapFactory.decodeStream(input);
				input.close();
				connection.disconnect();
			} catch (IOException e) {
				// the notification is shown without the picture
			}
		}

		// ON shows every message, FOLLOWING only those with contact true, and OFF none; the badge
		// update below runs in every mode.
		if (alertMode == AlertMode.ON
				|| alertMode == AlertMode.FOLLOWING && contact) {

			Intent notificationIntent = new Intent(context, MainActivity.class);
			notificationIntent.setAction("android.intent.action.CHAT");
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationIntent.putExtra("sender", sender);
			// FLAG_ONE_SHOT lets the pending intent be used once, carrying the sender to
			// MainActivity under the CHAT action.
			PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);

			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
					.setSmallIcon(R.mipmap.ic_ibiza)
					.setContentTitle(context.getString(R.string.app_name))
					.setContentText(message)
					.setColor(0xff1a237e);
			NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
			bigStyle.bigText(message);
			builder.setStyle(bigStyle);
			if (largeIcon != null) {
				NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
				bigPictureStyle.bigPicture(largeIcon);
				// The picture style replaces the big-text style set above, so a message with an
				// image shows the picture instead of the expanded text.
				builder.setStyle(bigPictureStyle);
				builder.setLargeIcon(largeIcon);
			}

			builder.setPriority(Notification.PRIORITY_MAX);
			if (intent != null)
				builder.setContentIntent(intent);
			builder.setAutoCancel(true);
			builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				builder.setChannelId("BERMUDA_CHATTING_NOTIFICATION");
			// Id 0 makes each chat notification replace the last one.
			nm.notify(0, builder.build());
		}
		if (!MyApplication.wasForeground)
			updateBadgeCount(context, 1);
	}

	public void loadAlertSetting(Context context) {
		alertMode = AlertMode.ON;
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		// Any stored value other than true or false, including the empty default, keeps ON.
		String mode = sharedPref.getString("ALARM", "");
		if (mode == null)
			alertMode = AlertMode.ON;
		else if (mode.equals("true"))
			alertMode = AlertMode.ON;
		else if (mode.equals("false"))
			alertMode = AlertMode.OFF;
		initialized = true;
	}

	public void updateBadgeCount(Context context, int count) {
		// Repeating the same count is skipped, so the broadcast goes out only on a change.
		if (badgeCount == count)
			return;

		// The broadcast names this package and the main activity class along with the count for
		// receivers of this action.
		Intent newIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		newIntent.putExtra("badge_count_package_name", context.getPackageName());
		newIntent.putExtra("badge_count_class_name", "vixr.bermuda.MainActivity");
		newIntent.putExtra("badge_count", count);
		newIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		context.sendBroadcast(newIntent);

		badgeCount = count;
	}
}
