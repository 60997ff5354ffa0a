/*
 * Pauses WebView timers at most once, under the stopHandler lock; pauseTimers is process-wide, and
 * the flag is set even with no initialized WebView, so later runs do nothing.
 */
package app.call;

import vixr.bermuda.MainActivity;

/**
 * 暂停 WebView 定时器任务
 */
public class PauseTimersTask implements Runnable {

	public final MainActivity activity;

	public PauseTimersTask(MainActivity activity) {
		this.activity = activity;
	}

	public void run() {
		synchronized (activity.stopHandler) {
			if (!activity.timersPaused ) {
				WebViewHost host = activity.webViewHolder;
				if (host != null) {
					WebViewManager holder = (WebViewManager) host;
					if (holder.isInitialized) {
						holder.webView.pauseTimers();
					}
				}
				activity.timersPaused = true;
			}
		}
	}
}
