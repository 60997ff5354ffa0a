/*
 * Declares a storage contract extending BaseStorage for user and session state: a readiness flag,
 * an event listener, getters and setters for the user, attributes, identifiers, session token and
 * session, plus JSON output.
 */
package geofence;

import java.util.Map;

import org.json.JSONObject;

import com.appboy.events.EventListener;

public interface StorageProvider extends BaseStorage {
  boolean isReady();

  void setEventListener(EventListener eventListener);

  void setLastUpdated(long lastUpdated);

  void setEmail(String email);

  void setPhone(String phone);

  void setCustomAttributes(Map<String, String> map);

  void setDeviceId(String aDeviceId);

  void setUserId(String userId);

  void setSessionToken(String sessionToken);

  void setSessionState(SessionState sessionState);

  /**
   * GeofenceManager reads this to attach the current session to the events it posts.
   */
  SessionState getSessionState();

  void setCurrentUser(UserProfile user);

  void setUserAttributes(UserAttributes userAttributes);

  JSONObject toJson();

  UserProfile getCurrentUser();

  UserAttributes getUserAttributes();

  SessionInfo getSessionInfo();
}
