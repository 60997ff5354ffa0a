package app.call;

import vixr.bermuda.MainActivity;

public class ActivityCallTask implements Runnable {

	public final MainActivity activity;

	public ActivityCallTask(MainActivity activity) {
		this.activity = activity;
	}

	public void run() {
		activity.localVideoSink.setTargets(null, null);
	}
}
