package geofence;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.appboy.support.Logger;

/**
 * Keeps the events of the user's session: those posted to the server and the custom events
 * recorded. The server is not reached here.
 */
public class EventManager implements EventDispatcher {
  public static final String TAG = Logger.getTag(EventManager.class);

  public final StorageProvider storageProvider;
  public final List<Marker> postedEvents = new CopyOnWriteArrayList<>();
  public final List<GeofenceEvent> recordedEvents = new CopyOnWriteArrayList<>();

  public EventManager(StorageProvider storageProvider) {
    this.storageProvider = storageProvider;
  }

  public void postEvent(Marker event) {
    postedEvents.add(event);
  }

  public void recordEvent(GeofenceEvent event) {
    recordedEvents.add(event);
  }
}
