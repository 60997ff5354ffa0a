/*
 * Manages geofencing for one user. The constructor decides whether geofencing is enabled from
 * local config, location permissions and Google Play Services availability, loads that user's
 * stored geofences, and registers them with Play Services through a transition PendingIntent.
 * Registration compares the new set with the last-registered set, so only removed ids are
 * unregistered and only new or changed geofences are registered. Transitions become GEOFENCE
 * events: an event is recorded when the geofence posts on that transition, and a report is posted
 * when the rate limiter allows it. Single location requests are limited by a minimum interval and
 * to one per session, and a successful result persists the request time.
 */
package geofence;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;

import com.appboy.receivers.AppboyActionReceiver;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.tasks.CompletedTask;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;
import org.skyscreamer.jsonassert.JSONAssert;
import org.skyscreamer.jsonassert.JSONCompareMode;

import com.appboy.configuration.AppConfigurationProvider;
import com.appboy.models.GeofenceData;
import com.appboy.support.Logger;
import com.appboy.support.PermissionUtils;

public class GeofenceManager implements GeofenceHandler {
  public static final String TAG = Logger.getTag(GeofenceManager.class);

  /**
   * Loaded from this user's storage in the constructor and read only while holding lock.
   */
  public final List<GeofenceData> registeredGeofences;
  public final ConfigProvider configProvider;

  public final Context appContext;
  public final SharedPreferences geofenceStorage;
  public final PendingIntent transitionPendingIntent;
  public final PendingIntent locationPendingIntent;
  public final EventDispatcher eventDispatcher;
  public final AppConfigurationProvider appConfig;

  public GeofenceRateLimiter rateLimiter;
  public LocationUpdate lastLocationUpdate;

  /**
   * Set once in the constructor: the configured limit when it is positive, otherwise 20.
   */
  public int maxGeofences;

  /**
   * Computed once in the constructor; the request, setup and record methods check it first and
   * return early when it is false.
   */
  public boolean geofencesEnabled = false;
  /**
   * Guards registeredGeofences; Java monitors are reentrant, so getGeofence can take it again
   * inside an outer synchronized block.
   */
  public final Object lock = new Object();

  public GeofenceManager(Context context, String userId, EventDispatcher eventDispatcher, AppConfigurationProvider appConfigurationProvider, ConfigProvider configProvider, ServiceLocator servicesProvider) {
    appContext = context.getApplicationContext();
    this.eventDispatcher = eventDispatcher;
    // The store name includes userId, so each user's geofences are kept apart.
    this.geofenceStorage = context.getSharedPreferences("com.appboy.managers.geofences.storage." + userId, Context.MODE_PRIVATE);
    this.appConfig = appConfigurationProvider;
    this.configProvider = configProvider;

    // Both the remote config flag and the local checks in isGeofenceEnabled must pass; this runs
    // before setUpGeofences, which returns early when it is false.
    this.geofencesEnabled = GeofenceStorageUtil.isConfigEnabled(configProvider) && isGeofenceEnabled(context);

    // For example, a configured value of 0 or -5 gives 20, and 50 gives 50.
    maxGeofences = configProvider.getMaxGeofences() > 0 ? configProvider.getMaxGeofences() : 20;
    registeredGeofences = GeofenceStorageUtil.loadGeofences(geofenceStorage);

    // Both intents use request code 0, but their actions differ, so PendingIntent treats them as
    // two separate intents instead of one overwriting the other.
    transitionPendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("com.appboy.action.receiver.APPBOY_GEOFENCE_UPDATE").setClass(context, AppboyActionReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
    locationPendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("com.appboy.action.receiver.APPBOY_GEOFENCE_LOCATION_UPDATE").setClass(context, AppboyActionReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);

    rateLimiter = new GeofenceRateLimiter(context, userId, configProvider, servicesProvider);
    // Must run last because it needs geofencesEnabled, registeredGeofences and
    // transitionPendingIntent to be set already.
    setUpGeofences(true);
  }

  @Override
  public GeofenceData getGeofence(String id) {
    // This is a linear scan that returns the first id match, or null when none matches.
    synchronized (lock) {
      for (GeofenceData geofence : registeredGeofences) {
        if (geofence.id.equals(id)) {
          return geofence;
        }
      }
    }
    return null;
  }

  public void requestGeofences(LocationUpdate event) {
      if (!geofencesEnabled) {
      Logger.d(TAG, "Braze geofences not enabled. Not requesting geofences.");
        return;
      }

      // A null event is ignored and does not overwrite lastLocationUpdate.
      if (event != null) {
        lastLocationUpdate = event;

        Logger.d(EventManager.TAG, "Posting geofence request for location.");
        ((EventManager) eventDispatcher).postEvent(new LocationRequestEvent(((EventManager) eventDispatcher).storageProvider.getSessionState(), event));
      }
  }

  /**
   * Compares geofences with the set stored under the shared key below; an empty list unregisters
   * every stored geofence. Exceptions are logged and not rethrown.
   */
  public void registerGeofences(List<GeofenceData> geofences, PendingIntent pendingIntent) {
    final String tag = GeofenceRegistrar.TAG;

    Context context = this.appContext;

    try {
      // Load last-registered geofences.
      SharedPreferences geofenceSharedPreferences = context.getSharedPreferences("com.appboy.support.geofences", Context.MODE_PRIVATE);
      List<GeofenceData> previousGeofences = GeofenceStorageUtil.loadGeofences(geofenceSharedPreferences);

      List<String> geofencesToRemove;
      // With an empty input, no diff is needed, so control jumps to the unregister-all loop after
      // the else block.
      if (geofences.isEmpty()) {
        // Un-register all.
        geofencesToRemove = new ArrayList();
      } else {
        List<GeofenceData> geofencesToRegister = new ArrayList();
        Set<String> geofenceIds = new HashSet();

        // Find new geofences.
        for (GeofenceData geofence : geofences) {
          geofenceIds.add(geofence.id);

          boolean addGeofence = true;
          for (GeofenceData previousGeofence : previousGeofences) {
            if (geofence.id.equals(previousGeofence.id)) {
              try {
                // In LENIENT mode the new bundle may have extra fields or arrays in another order
                // and still match; only a match clears addGeofence.
                JSONAssert.assertEquals(previousGeofence.bundle, geofence.bundle, JSONCompareMode.LENIENT);
                addGeofence = false;
              } catch (AssertionError | JSONException e) {
                // Geofences differ.
              }
            }
          }
          // A geofence is registered when its id is new, or when the id exists but the bundle
          // comparison failed. Example: previous {A, B}, new {B with a changed bundle, C}
          // registers B and C and removes A.
          if (addGeofence) {
            Logger.d(tag, "New geofence will be registered: " + geofence.id);
            geofencesToRegister.add(geofence);
          }
        }

        // Find old geofences.
        geofencesToRemove = new ArrayList();
        // Any previous id missing from the new set is obsolete.
        for (GeofenceData previousGeofence : previousGeofences) {
          if (!geofenceIds.contains(previousGeofence.id)) {
            geofencesToRemove.add(previousGeofence.id);
            Logger.d(tag, "Obsolete geofence will be un-registered: " + previousGeofence.id);
          }
        }

        // Un-register obsolete and register new geofences with Google API.
        if (!geofencesToRemove.isEmpty()) {
          Logger.d(tag, "Un-registering " + geofencesToRemove.size() + " obsolete geofences from Google Play Services.");
          // Obsolete ids are unregistered before new geofences are registered.
          GeofenceRegistrar.unregister(context, geofencesToRemove);
        } else {
          Logger.d(tag, "No obsolete geofences need to be unregistered from Google Play Services.");
        }

        if (!geofencesToRegister.isEmpty()) {
          Logger.d(tag, "Registering " + geofencesToRegister.size() + " new geofences with Google Play Services.");
          GeofenceRegistrar.register(context, geofencesToRegister, pendingIntent);
        } else {
          Logger.d(tag, "No new geofences need to be registered with Google Play Services.");
        }
        // Returns here so the non-empty path never reaches the unregister-all code below.
        return;
      }

      // Unregister all
      for (GeofenceData previousGeofence : previousGeofences) {
        // Every previously stored id is added, so an empty input clears them all.
        geofencesToRemove.add(previousGeofence.id);
        Logger.d(tag, "Obsolete geofence will be un-registered: " + previousGeofence.id);
      }

      if (!geofencesToRemove.isEmpty()) {
        GeofenceRegistrar.unregister(context, geofencesToRemove);
        Logger.d(tag, "No new geofences to register. Cleared " + previousGeofences.size() + " previously registered geofences.");
      } else {
        Logger.d(tag, "No new geofences to register. No geofences are currently registered.");
      }

    } catch (SecurityException e) {
      // SecurityException is logged separately from other failures; neither one propagates to the
      // caller.
      Logger.e(tag, "Security exception while adding geofences.", e);
    } catch (Exception e) {
      Logger.e(tag, "Exception while adding geofences.", e);
    }
  }

  /**
   * When isSubscribed is false, the method does nothing even if geofencing is enabled.
   */
  public void setUpGeofences(boolean isSubscribed) {
    if (!geofencesEnabled) {
      Logger.d(TAG, "Braze geofences not enabled. Geofences not set up.");
      return;
    }

    if (isSubscribed) {
      synchronized (lock) {
        // Holds lock so the list cannot change while it is diffed and registered.
        registerGeofences(registeredGeofences, transitionPendingIntent);
      }
    }
  }

  public boolean isGeofenceEnabled(Context context) {
    // The geofences flag falls back to the location-collection flag, which falls back to false.
    // For example, geofences unset and location collection true passes this check.
    if (!appConfig.getBooleanValue("com_appboy_geofences_enabled", appConfig.getBooleanValue("com_appboy_enable_location_collection", false))) {
      Logger.d(TAG, "Braze Geofences disabled or Braze location collection disabled in local configuration. Geofences not enabled.");
      return false;
    }

    if (!PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
      Logger.w(TAG, "Fine grained location permissions not found. Geofences not enabled.");
      return false;
    }

    // On Android Q and later, background location permission is also required.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
        && !PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
      Logger.w(TAG, "Background location access permission not found. Geofences not enabled.");
      return false;
    }

    // Does the hosting app have Google Play Services?
    boolean availabilityApiFound;
    try {
      // Probes for the class by reflection, so a missing Play Services library leads to a logged,
      // disabled state instead of a crash.
      Class.forName("com.google.android.gms.common.GoogleApiAvailability");
      availabilityApiFound = true;
    } catch (Exception e) {
      Logger.logThrowable(LocationServicesChecker.TAG, "Google Play Services Availability API not found. Google Play Services not enabled.", e);
      availabilityApiFound = false;
    }

    boolean playServicesAvailable = false;
    if (availabilityApiFound) {
      int connectionResult = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context, GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE);
      // Only a result of 0 is treated as available.
      if (connectionResult == 0) {
        Logger.d(LocationServicesChecker.TAG, "Google Play Services is available.");
        playServicesAvailable = true;
      } else {
        Logger.w(LocationServicesChecker.TAG, "Google Play Services is unavailable. Connection result: " + connectionResult);
      }
    }

    if (!playServicesAvailable) {
      Logger.d(TAG, "Google Play Services not available. Geofences not enabled.");
      return false;
    }

    ClassLoader classLoader = GeofenceManager.class.getClassLoader();
    try {
      // Loads without initializing the class; any exception here means the location API is absent.
      if (Class.forName("com.google.android.gms.location.LocationServices", false, classLoader) == null) {
        throw new RuntimeException("com.google.android.gms.location.LocationServices not found.");
      }
    } catch (Exception e) {
      Logger.d(TAG, "Google Play Services Location API not found. Geofences not enabled.");
      return false;
    }

    Logger.d(TAG, "Location permissions granted and Google Play Services available. Braze Geofencing enabled via config.");
    return true;
  }

  public void recordGeofenceTransition(String geofenceId, GeofenceTransition transition) {
    if (!geofencesEnabled) {
      Logger.i(TAG, "Braze geofences not enabled. Not posting geofence report.");
      return;
    }

    GeofenceEvent geofenceEvent = null;
    try {
      // For example, ENTER becomes "enter" in the event_type field.
      String eventType = transition.toString().toLowerCase(Locale.US);
      JSONObject eventData = new JSONObject();
      eventData.put("geo_id", geofenceId);
      eventData.put("event_type", eventType);
      geofenceEvent = new GeofenceEvent(EventType.GEOFENCE, eventData);

      // Only ENTER and EXIT are checked, so any other transition or an unknown id leaves postEvent
      // false.
      boolean postEvent = false;
      synchronized (lock) {
        GeofenceData geofence = getGeofence(geofenceId);

        if (geofence != null) {
          if (transition.equals(GeofenceTransition.ENTER)) {
            postEvent = geofence.postsOnEntry;
          } else if (transition.equals(GeofenceTransition.EXIT)) {
            postEvent = geofence.postsOnExit;
          }
        }
      }

      if (postEvent) {
        ((EventManager) eventDispatcher).recordEvent(geofenceEvent);
      }

      // The report decision is separate from postEvent, so a report can be posted even when no
      // event was recorded.
      boolean shouldReport = rateLimiter.shouldReport(TimeUtils.currentTimeSeconds(), getGeofence(geofenceId), transition);
      if (shouldReport) {
        Logger.d(EventManager.TAG, "Posting geofence report for geofence event.");
        ((EventManager) eventDispatcher).postEvent(new GeofenceReportEvent(((EventManager) eventDispatcher).storageProvider.getSessionState(), geofenceEvent));
      }
    } catch (Exception e) {
      Logger.logException(TAG, "Failed to record geofence transition.", e);
    }
  }

  @Override
  public void requestSingleLocationUpdate(boolean ignoreRateLimit) {
    if (!geofencesEnabled) {
      Logger.d(TAG, "Braze geofences not enabled. Not requesting geofences.");
      return;
    }

    // Example: last request at 1000, now 1100, gives elapsed 100; with a minimum interval of 300
    // the request is suppressed unless ignoreRateLimit is true.
    long elapsedSeconds = TimeUtils.currentTimeSeconds() - rateLimiter.lastGeofenceRequestTime;
    // Becomes true only when the interval check passes or is bypassed, and compareAndSet shows
    // that no request has been made yet this session; after the first success, later calls in the
    // session are refused.
    boolean shouldRequest = false;
    if (!ignoreRateLimit && rateLimiter.minRequestInterval > elapsedSeconds) {
      Logger.d(GeofenceRateLimiter.TAG, "Geofence request suppressed since only " + elapsedSeconds
          + " seconds have passed since the last time geofences were requested (minimum interval: "
          + rateLimiter.minRequestInterval + ").");
    } else {
      if (ignoreRateLimit) {
        Logger.d(GeofenceRateLimiter.TAG, "Geofence request eligible. Ignoring rate limit for this geofence request. Elapsed time since last request:"
            + elapsedSeconds);
      } else {
        Logger.d(GeofenceRateLimiter.TAG, "Geofence request eligible since " + elapsedSeconds
            + " seconds have passed since the last time geofences were requested (minimum interval: "
            + rateLimiter.minRequestInterval + ").");
      }
      // At most one request per session.
      if (rateLimiter.requestedThisSession.compareAndSet(false, true)) {
        Logger.d(GeofenceRateLimiter.TAG, "Geofences have not been requested for the current session yet. Request is eligible.");
        shouldRequest = true;
      } else {
        Logger.d(GeofenceRateLimiter.TAG, "Geofences have already been requested for the current session. Geofence request not eligible.");
      }
    }
    if (!shouldRequest) {
      return;
    }

    PendingIntent pendingIntent = locationPendingIntent;
    Context context = appContext;
    final String tag = GeofenceRegistrar.TAG;

    try {
      Logger.d(tag, "Requesting single location update from Google Play Services.");
      LocationRequest locationRequest = new LocationRequest();
      locationRequest.setPriority(100);
      locationRequest.setNumUpdates(1);

      // Looper.prepare throws if the thread already has a Looper, so it is called only when none
      // exists.
      if (Looper.myLooper() == null) {
        Looper.prepare();
      }

      Task<Void> task = new FusedLocationProviderClient(context).requestLocationUpdates(locationRequest, pendingIntent);
      CompletedTask<Void> taskImpl = (CompletedTask<Void>) task;
      Executor executor = TaskExecutors.MAIN_THREAD;

      // Both listeners run on the main-thread executor and report back through
      // onSingleLocationResult.
      taskImpl.addOnSuccessListener(executor, new LocationSuccessListener(this));
      taskImpl.addOnFailureListener(executor, new LocationFailureListener(this));
    } catch (SecurityException e) {
      Logger.logException(tag, "Failed to request location update due to security exception from insufficient permissions.", e);
    } catch (Exception e) {
      Logger.logException(tag, "Failed to request location update due to exception.", e);
    }
  }

  @Override
  public void onSingleLocationResult(boolean successful) {
    // Store last-requested time
    if (successful) {
      Logger.d(TAG, "Single location request was successful, storing last updated time.");
      // The in-memory time and the stored "last_request_global" value are updated together; apply
      // writes to disk asynchronously.
      long now = TimeUtils.currentTimeSeconds();
      Logger.d(GeofenceRateLimiter.TAG, "Updating the last successful location request time to: " + now);
      rateLimiter.lastGeofenceRequestTime = now;
      SharedPreferences.Editor editor = rateLimiter.storage.edit();
      editor.putLong("last_request_global", rateLimiter.lastGeofenceRequestTime);
      editor.apply();
    } else {
      Logger.d(TAG, "Single location request was unsuccessful, not storing last updated time.");
    }
  }
}
