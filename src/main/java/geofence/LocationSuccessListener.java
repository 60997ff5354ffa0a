/*
 * When a location Task succeeds, reports success to the manager's onSingleLocationResult; the Void
 * result is ignored.
 */
package geofence;

import com.google.android.gms.tasks.OnSuccessListener;

public class LocationSuccessListener implements OnSuccessListener<Void> {
  public final GeofenceManager manager;

  public LocationSuccessListener(GeofenceManager manager) {
    this.manager = manager;
  }

  @Override
  public void onSuccess(Void result) {
    manager.onSingleLocationResult(true);
  }
}
