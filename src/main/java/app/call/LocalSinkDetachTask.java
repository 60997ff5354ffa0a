package app.call;

import vixr.bermuda.MainActivity;

/**
 * Detaches the local camera's frames from the preview's sinks.
 */
public class LocalSinkDetachTask implements Runnable {

	public final MainActivity activity;

	public LocalSinkDetachTask(MainActivity activity) {
		this.activity = activity;
	}

	public void run() {
		activity.localVideoSink.setTargets(null, null);
	}
}
