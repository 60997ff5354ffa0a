/*
 * A named background thread that reads one line from the server's /version path and compares it
 * with the installed version code. The only outcome is a log line through CrashReporter; the app
 * is not changed and nothing is returned.
 */
package app.call;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import app.billing.CrashReporter;
import vixr.bermuda.MainActivity;
import vixr.bermuda.MyApplication;
import vixr.bermuda.SplashFragment;

/**
 * Reads the newest version code of the app from the server and records it when it is newer than
 * the installed one.
 */
public class VersionCheckThread extends Thread {
    public final SplashFragment fragment;

    public VersionCheckThread(SplashFragment splashFragment, String name) {
        super(name);
        this.fragment = splashFragment;
    }

    @Override
    public void run() {
        try {
            InputStream in = SplashFragment.openHttpStream(MainActivity.baseUrl + "/version", 5000);
            // Without a response the thread ends silently.
            if (in == null) {
                return;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"));
            // Only the first line counts; an empty answer or a non-number throws and is printed by
            // the catch below.
            int latestVersionCode = Integer.parseInt(reader.readLine().trim());
            reader.close();
            // Equal or older codes are ignored; e.g. server 42 against installed 41 logs "A newer
            // version 42 is available, installed <name> (41)".
            if (latestVersionCode > MyApplication.versionCode) {
                CrashReporter.log("A newer version " + latestVersionCode + " is available, installed "
                        + MyApplication.versionName + " (" + MyApplication.versionCode + ")");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
