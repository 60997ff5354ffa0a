package geofence;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumSet;
import java.util.Locale;
import java.util.TimeZone;

import com.appboy.support.Logger;

public final class TimeUtils {
  public static final String TAG = Logger.getTag(TimeUtils.class);
  public static final TimeZone UTC = TimeZone.getTimeZone("UTC");

  public static final EnumSet<TimestampFormat> supportedFormats = EnumSet.of(
      TimestampFormat.SHORT, TimestampFormat.LONG, TimestampFormat.ANDROID_LOGCAT);

  /**
   * Returns the current time in seconds since UNIX epoch.
   */
  public static long currentTimeSeconds() {
    // Integer division truncates, so 1999 ms gives 1 s.
    return System.currentTimeMillis() / 1000L;
  }

  /**
   * Returns the current time in seconds since UNIX epoch - in double format (that includes
   * precision after the decimal point).
   */
  public static double currentTimeSecondsPrecise() {
    return System.currentTimeMillis() / 1000.0;
  }

  public static String formatDate(Date date, TimestampFormat format) {
    // A format outside supportedFormats falls back to LONG instead of failing.
    if (!supportedFormats.contains(format)) {
      Logger.i(TAG, "Unsupported date format: " + format + ". Defaulting to "
          + TimestampFormat.LONG);
      format = TimestampFormat.LONG;
    }

    // A new formatter is made on every call because SimpleDateFormat is not thread-safe. Locale.US
    // and UTC keep the output independent of device settings.
    SimpleDateFormat dateFormat = new SimpleDateFormat(format.pattern, Locale.US);
    dateFormat.setTimeZone(UTC);

    return dateFormat.format(date);
  }
}
