package app.call;

import vixr.bermuda.MainActivity;

public class MainActivityRunnable implements Runnable {
    public final MainActivity activity;

    public MainActivityRunnable(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void run() {
        MainActivity mainActivity = this.activity;
        mainActivity.showTab(mainActivity.startTabId);
    }
}
