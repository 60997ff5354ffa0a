/*
 * Runs a foreground service with an ongoing notification. While the service runs, a shared
 * background timer thread POSTs the stored request body as JSON to a URL every intervalMs
 * milliseconds. startForegroundWork stores the request, restarts the timer chain and starts the
 * service with the notification text. stopForegroundWork clears serviceRunning, drops queued runs
 * and sends a stop intent, which onStartCommand turns into stopForeground and stopSelf. The
 * request settings and the running flag are static and shared with the timer thread; start, stop
 * and the timer's reschedule step hold the class lock. On Android O and later the text also goes
 * through pendingTitle and pendingText, so onCreate can call startForeground right away.
 */
package vixr.bermuda;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.ibizasama.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import app.call.NotificationHelper;
import app.billing.CrashReporter;

public class BForegroundService extends Service {
  public static HandlerThread timerThread = null;
  public static Handler timerHandler = null;
  public static Runnable timerTask = null;
  public static String requestUrl;
  public static String requestBody;
  public static int intervalMs;
  /**
   * Set once and never cleared here, and the thread is never quit, so one timer thread serves the
   * whole process.
   */
  public static boolean timerStarted = false;

  public static boolean serviceRunning = false;
  /**
   * The text last shown; on O and later an identical title and text skip the repost.
   */
  public String notificationTitle = null;
  public String notificationText = null;

  // title and text for the notification shown in onCreate
  public static String pendingTitle = null;
  public static String pendingText = null;

  /**
   * Not synchronized itself; startForegroundWork, its caller here, holds the class lock.
   */
  public static void initTimer() {
    if (timerStarted) {
      return;
    }

    timerThread = new HandlerThread("BForegroundServiceTimerThread");
    timerThread.start();
    timerHandler = new Handler(timerThread.getLooper());

    // posts the request body to the request url and reschedules itself
    timerTask = new Runnable() {
      @Override
      public void run() {
        final MainActivity activity = MyApplication.getMainActivity();
        // Returning here also skips the reschedule below, so the chain stops until
        // startForegroundWork posts the task again.
        if (activity == null) {
          return;
        }

        HandlerThread timerThread = BForegroundService.timerThread;
        try {
          URL url = new URL(requestUrl);
          // Wrapped by Firebase Performance so the request is measured; the cast holds for http
          // and https URLs.
          HttpURLConnection con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
          con.setConnectTimeout(5000); //set timeout to 5 seconds
          con.setReadTimeout(5000);
          con.setRequestMethod("POST");
          con.setRequestProperty("Content-Type", "application/json");
          con.setDoInput(true);
          con.setDoOutput(true);
          con.setUseCaches(false);
          con.setDefaultUseCaches(false);

          OutputStreamWriter out = new OutputStreamWriter(con.getOutputStream());
          out.write(BForegroundService.requestBody);
          out.flush();
          out.close();

          StringBuilder response = new StringBuilder();
          // Only a 200 response body is read; for other codes the body is left unread, and the
          // connection is still closed below.
          if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
            BufferedReader in = new BufferedReader(
                new InputStreamReader(
                    con.getInputStream(),
                    "utf-8"));
            String line = null;
            while ((line = in.readLine()) != null) {
              response.append(line + "\n");
            }
            in.close();
          }
          con.disconnect();
        } catch (Exception e) {
          e.printStackTrace();
        }

        Handler handler = timerHandler;
        Runnable task = timerTask;
        int interval = intervalMs;
        // The statics are read at reschedule time, so a new intervalMs applies from the next run.
        // An interval of 0 or less ends the chain, and so does stopForegroundWork, which holds the
        // same lock.
        synchronized (BForegroundService.class) {
          if (handler != null && task != null && interval > 0 && serviceRunning) {
            handler.postDelayed(task, interval);
          }
        }
      }
    };

    timerStarted = true;
  }

  public static synchronized void startForegroundWork(Context context, String title, String text, String requestUrl, String requestBody, int interval) {

    CrashReporter.log("BForegroundService start(). title: " + title + ", text: " + text + ", requesturl: " + requestUrl + ", interval: " + interval);
    initTimer();

    BForegroundService.requestUrl = requestUrl;
    BForegroundService.requestBody = requestBody;
    // Drops any queued run before a new one is posted.
    timerHandler.removeCallbacks(timerTask);
    // With an interval of 0 or less nothing is posted, so no request runs, and intervalMs keeps
    // its old value.
    if (interval > 0) {
      BForegroundService.intervalMs = interval;
      timerHandler.postDelayed(timerTask, interval);
    }
    Intent foregroundIntent = new Intent(context, BForegroundService.class);
    foregroundIntent.putExtra("title", title);
    foregroundIntent.putExtra("text", text);
    // startForegroundService requires the service to call startForeground soon; onCreate does this
    // with these statics before the intent arrives.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      pendingTitle = title;
      pendingText = text;
      context.startForegroundService(foregroundIntent);
    } else {
      context.startService(foregroundIntent);
    }
    // Set after the start, so stopForegroundWork acts only once initTimer has built timerHandler.
    serviceRunning = true;
  }

  // only stops if the service was started before
  public static synchronized void stopForegroundWork(Context context) {
    if (!serviceRunning) {
      return;
    }

    CrashReporter.log("BForegroundService stop()");
    serviceRunning = false;

    timerHandler.removeCallbacks(timerTask);

    // the service stops itself when it receives the stop extra
    Intent terminateIntent = new Intent(context, BForegroundService.class);
    // On O and later this also goes through startForegroundService, so a service not yet created
    // runs onCreate and shows the notification before it stops.
    terminateIntent.putExtra("stop", "true");
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      context.startForegroundService(terminateIntent);
    } else {
      context.startService(terminateIntent);
    }
  }

  public void showForegroundNotification(String title, String text) {
    CrashReporter.log("BForegroundService startForegroundService(). title: " + notificationTitle + " -> " + title + ", text: " + notificationText + " -> " + text);

    // Example: onCreate shows title A, then onStartCommand brings title A again, so the second
    // call returns here; below O the notification is always rebuilt.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationTitle != null && notificationTitle.equals(title) && notificationText != null && notificationText.equals(text)) {
      CrashReporter.log("BForegroundService startForegroundService(). ignored");
      return;
    }

    notificationTitle = title;
    notificationText = text;
    NotificationHelper.getInstance();
    NotificationCompat.Builder builder;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      builder = new NotificationCompat.Builder(this, "BERMUA_FOREGROUND_NOTIFICATION");
    } else {
      builder = new NotificationCompat.Builder(this, (String) null);
    }
    builder.setOngoing(true);
    builder.setContentTitle(title);
    builder.setContentText(text);
    builder.setSmallIcon(R.mipmap.ic_ibiza);
    builder.setShowWhen(false);
    // Below O, priority, sound and vibration are set on the notification itself; from O on, the
    // notification channel controls them.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      builder.setPriority(NotificationCompat.PRIORITY_MAX);
      builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
    }
    builder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0));
    Notification notification = builder.build();
    CrashReporter.log("BForegroundService startForegroundService() notification");
    // The same id is used every time, so a later call replaces the notification already shown.
    startForeground(102, notification);
  }

  @Override
  public void onCreate() {
    CrashReporter.log("BForegroundService onCreate()");
    super.onCreate();

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      showForegroundNotification(pendingTitle, pendingText);
    }
  }

  @Override
  public void onDestroy() {
    // Cleared so that a service created later does not skip its first notification as a duplicate.
    notificationTitle = null;
    notificationText = null;
    super.onDestroy();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    CrashReporter.log("BForegroundService onStartCommand()");

    if (intent == null) {
      CrashReporter.log("BForegroundService stopForegroundService()");
      notificationTitle = null;
      notificationText = null;
      stopForeground(true);
      stopSelf();
      return Service.START_NOT_STICKY;
    }

    final Bundle extras = intent.getExtras();
    if (extras == null || extras.getString("stop") != null) {
      // if stop() called, cleanup logic
      CrashReporter.log("BForegroundService stopForegroundService()");
      notificationTitle = null;
      notificationText = null;
      stopForeground(true);
      stopSelf();
    } else {
      showForegroundNotification(extras.getString("title"), extras.getString("text"));
    }

    return Service.START_NOT_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onTaskRemoved(Intent rootIntent) {
    super.onTaskRemoved(rootIntent);
  }
}
