/*
 * Holds a user's session in memory as plain fields behind the StorageProvider interface: setters
 * overwrite them, getters hand the same objects back, and toJson flattens the custom attributes
 * plus the identity fields into one JSON object. Nothing is written to disk here.
 */
package geofence;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.appboy.events.EventListener;

/**
 * The signed-in user's session in memory: a new storage starts a new session.
 */
public class SessionStorage implements StorageProvider {
  public EventListener eventListener;
  public long lastUpdated;
  public String email, phone, deviceId, userId, sessionToken;
  public final Map<String, String> customAttributes = new HashMap<>();
  public SessionState sessionState = new SessionState();
  public UserProfile currentUser = new UserProfile();
  public UserAttributes userAttributes = new UserAttributes();
  public final SessionInfo sessionInfo = new SessionInfo();

  @Override
  public boolean isReady() {
    // Ready as long as a session state is set; it starts non-null, so only setSessionState(null)
    // makes this false.
    return sessionState != null;
  }

  @Override
  public void setEventListener(EventListener eventListener) {
    this.eventListener = eventListener;
  }

  @Override
  public void setLastUpdated(long lastUpdated) {
    this.lastUpdated = lastUpdated;
  }

  @Override
  public void setEmail(String email) {
    this.email = email;
  }

  @Override
  public void setPhone(String phone) {
    this.phone = phone;
  }

  @Override
  public void setCustomAttributes(Map<String, String> map) {
    // Merges rather than replaces: keys from earlier calls stay unless the new map gives them a
    // new value.
    customAttributes.putAll(map);
  }

  @Override
  public void setDeviceId(String aDeviceId) {
    deviceId = aDeviceId;
  }

  @Override
  public void setUserId(String userId) {
    this.userId = userId;
  }

  @Override
  public void setSessionToken(String sessionToken) {
    this.sessionToken = sessionToken;
  }

  @Override
  public void setSessionState(SessionState sessionState) {
    this.sessionState = sessionState;
  }

  @Override
  public SessionState getSessionState() {
    return sessionState;
  }

  @Override
  public void setCurrentUser(UserProfile user) {
    currentUser = user;
  }

  @Override
  public void setUserAttributes(UserAttributes userAttributes) {
    this.userAttributes = userAttributes;
  }

  @Override
  public JSONObject toJson() {
    // Custom attributes go in first, so a custom key such as "email" is overwritten by the field
    // of that name; put with a null value removes the key instead of adding it, so an unset email
    // leaves no "email" entry.
    JSONObject json = new JSONObject(customAttributes);
    try {
      json.put("user_id", userId).put("email", email).put("phone", phone).put("device_id", deviceId).put("last_updated", lastUpdated);
    } catch (Exception e) {
      // The checked JSONException is rethrown unchecked, so callers need no catch.
      throw new IllegalStateException(e);
    }
    return json;
  }

  @Override
  public UserProfile getCurrentUser() {
    return currentUser;
  }

  @Override
  public UserAttributes getUserAttributes() {
    return userAttributes;
  }

  @Override
  public SessionInfo getSessionInfo() {
    // sessionInfo is final, so the same instance is returned for the life of this storage.
    return sessionInfo;
  }
}
