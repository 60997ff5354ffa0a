/*
 * When a location Task fails, tells the manager through onSingleLocationResult(false) that the
 * single request did not succeed; the exception is dropped.
 */
package geofence;

import com.google.android.gms.tasks.OnFailureListener;

public class LocationFailureListener implements OnFailureListener {
  public final GeofenceManager manager;

  public LocationFailureListener(GeofenceManager manager) {
    this.manager = manager;
  }

  @Override
  public void onFailure(Exception e) {
    manager.onSingleLocationResult(false);
  }
}
