package geofence;

import com.appboy.models.Identifiable;

/**
 * An implementation of {@link Identifiable} for String inputs.
 */
public class StringIdentity implements Identifiable{
  /**
   * The identifier and the string form are both the wrapped value, which may be null.
   */
  public final String value;

  public StringIdentity(String value) {
    this.value = value;
  }

  @Override
  public Object getIdentifier() {
    return value;
  }

  @Override
  public String toString() {
    return value;
  }
}
