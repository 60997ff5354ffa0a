/*
 * Static helpers for the lock screen: one tells whether the keyguard restricts input, and the
 * other lets an activity's window appear over the lock screen and dismiss it, or undoes that.
 */
package app.call;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import app.billing.CrashReporter;

public class LockScreenUtil {
    public static PowerManager.WakeLock wakeLock = null;

    // Checks whether screen is locked
    public static boolean isKeyguardRestricted(Context context) {
        KeyguardManager km = null;
        try {
            // If the service lookup throws, the error is printed and recorded, and the method
            // answers false as though the screen were unlocked.
            km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.recordException(e);
            return false;
        }
        return km.inKeyguardRestrictedInputMode();
    }

    // Shows or hides the activity over the lock screen
    public static void showOnLockScreen(Activity activity, boolean showOnLockScreen) {
        Window window = activity.getWindow();
        if (showOnLockScreen) {
            // Both flags are always set or cleared as a pair.
            window.addFlags(LayoutParams.FLAG_SHOW_WHEN_LOCKED | LayoutParams.FLAG_DISMISS_KEYGUARD);
        } else {
            window.clearFlags(LayoutParams.FLAG_SHOW_WHEN_LOCKED | LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
    }
}
