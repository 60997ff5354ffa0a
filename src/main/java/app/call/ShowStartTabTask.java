/*
 * Switches the activity to its start tab when run.
 */
package app.call;

import vixr.bermuda.MainActivity;

public class ShowStartTabTask implements Runnable {
    public final MainActivity activity;

    public ShowStartTabTask(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void run() {
        activity.showTab(activity.startTabId);
    }
}
