package geofence;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.atomic.AtomicBoolean;

import com.appboy.models.GeofenceData;
import com.appboy.support.Logger;

/**
 * Spaces location requests (the last successful one is stored) and geofence reports (each
 * geofence's enter and exit cooldowns).
 */
public class GeofenceRateLimiter {
  public static final String TAG = Logger.getTag(GeofenceRateLimiter.class);

  public final SharedPreferences storage;
  public long lastGeofenceRequestTime;
  public long minRequestInterval;
  public final AtomicBoolean requestedThisSession = new AtomicBoolean(false);

  public GeofenceRateLimiter(Context context, String userId, ConfigProvider configProvider, ServiceLocator serviceLocator) {
    storage = context.getSharedPreferences("com.appboy.managers.geofences.eligibility." + userId, Context.MODE_PRIVATE);
    lastGeofenceRequestTime = storage.getLong("last_request_global", 0);
    minRequestInterval = configProvider.minRequestInterval;
  }

  // an unknown geofence is never reported; a known one once its cooldown for the transition passed
  public boolean shouldReport(long nowSeconds, GeofenceData geofence, GeofenceTransition transition) {
    if (geofence == null) {
      return false;
    }
    String key = geofence.id + "_" + transition;
    long cooldown = transition == GeofenceTransition.ENTER ? geofence.cooldownEnter : geofence.cooldownExit;
    if (storage.contains(key) && nowSeconds - storage.getLong(key, 0) < cooldown) {
      Logger.d(TAG, "Geofence report suppressed for " + key);
      return false;
    }
    storage.edit().putLong(key, nowSeconds).apply();
    return true;
  }
}
