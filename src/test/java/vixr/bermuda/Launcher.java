/*
 * Boots MainActivity from the package's launch intent against a local AppServer, after installing
 * Play services, running the speech service and starting the lifecycle provider. Optional Google
 * sign-in and the intent's action and extras are set from system properties before the activity is
 * built. After setup, the main looper is idled in rounds so posted work can finish. The results
 * are then printed and the window is drawn to a bitmap. print walks the view tree depth first and
 * lists buttons and text.
 */
package vixr.bermuda;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android does and prints what the screen shows; the window goes to
 * target/screen.png. An Intent's action and extras come from -Dlaunch.action and
 * -Dlaunch.extras=key=value,key=value; -Dlaunch.account=NAME starts it signed in with Google, as an
 * earlier run's sign-in would. Not part of the test run: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = AppTestBase.RecordingWebView.class)
public class Launcher {

    @Test
    public void launch() throws Exception {
        // try-with-resources closes the server when the run ends, also when a step throws.
        try (AppServer server = new AppServer()) {
            AppServer.installPlayServices();
            AppTestBase.runSpeechService();
            // Android starts the manifest's providers with the app; Robolectric does not
            Robolectric.setupContentProvider(androidx.lifecycle.ProcessLifecycleOwnerInitializer.class);
            String account = System.getProperty("launch.account", "");
            // The property defaults to an empty string, so without it no account is saved and the
            // app starts signed out.
            if (!account.isEmpty()) {
                // The expiry is in seconds: current milliseconds divided by 1000, plus 3600, which
                // is one hour ahead.
                com.google.android.gms.auth.api.signin.internal.Storage.getInstance(RuntimeEnvironment.getApplication()).saveDefaultGoogleSignInAccount(new com.google.android.gms.auth.api.signin.GoogleSignInAccount(
                        account, account + "@app.example", "launch-token", System.currentTimeMillis() / 1000 + 3600), null);
            }
            Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            String action = System.getProperty("launch.action", "");
            if (!action.isEmpty()) {
                intent.setAction(action);
            }
            // An empty property splits into one empty entry, which is skipped like any entry
            // without =; only the first = splits, so a=b=c gives key a and value b=c, and every
            // value stays a string.
            for (String pair : System.getProperty("launch.extras", "").split(",")) {
                if (pair.contains("=")) {
                    intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
                }
            }
            System.out.println("Starting " + intent);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            // Ten rounds of idling with 100 ms sleeps give other threads about a second to post
            // results back to the main looper.
            for (int i = 0; i < 10; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(100);
            }

            // A fragment whose view is null counts as hidden.
            for (Fragment fragment : new Fragment[]{activity.splashFragment, activity.loadingFragment, activity.callFragment}) {
                View view = fragment.getView();
                System.out.println("Fragment " + fragment.getClass().getSimpleName() + ": "
                        + (view != null && view.isShown() ? "visible" : "hidden"));
            }
            System.out.println("Splash overlay: " + (activity.contentView.isShown() ? "visible" : "hidden"));
            View root = activity.getWindow().getDecorView();
            print(root);
            for (String script : activity.jsQueue) {
                System.out.println("Waiting for the page: " + script);
            }
            for (String script : AppTestBase.scripts) {
                System.out.println("Told the page: " + script);
            }

            // Measured and laid out at the window's own size before drawing, so the bitmap has the
            // same size as the window.
            root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
            root.layout(0, 0, root.getWidth(), root.getHeight());
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality of 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen written to " + file.getAbsolutePath());
        }
    }

    public static void print(View view) {
        // A hidden view ends the walk for its whole subtree, since isShown is also false for the
        // children of a hidden parent.
        if (!view.isShown()) {
            return;
        }
        // Button is tested before TextView because Button is a TextView, and the order keeps
        // buttons from being printed as text.
        if (view instanceof Button) {
            System.out.println("Button: " + ((Button) view).getText());
        } else if (view instanceof ImageView && view.hasOnClickListeners()) {
            System.out.println("Button: " + view.getContentDescription());
        } else if (view instanceof TextView) {
            System.out.println("Text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
