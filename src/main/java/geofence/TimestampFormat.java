/*
 * Named date-time patterns; kk counts hours 1 to 24, h counts 1 to 12 with a for AM/PM.
 */
package geofence;

public enum TimestampFormat {
  SHORT("yyyy-MM-dd"),
  LONG("yyyy-MM-dd kk:mm:ss"),
  ANDROID_LOGCAT("MM-dd kk:mm:ss.SSS"),
  CLOCK_12_HOUR("h:mm a");

  public final String pattern;

  TimestampFormat(String pattern) {
    this.pattern = pattern;
  }
}
