/*
 * Runs on the UI thread when the missed-call timeout fires: if the fragment's declineCall reports
 * false, it sends the dismiss itself and clears the sender's active flag; errors are printed.
 */
package app.call;

import vixr.bermuda.CallFragment;

public class RetryDismissTask implements Runnable {

	public final DismissSender sender;
	public final CallFragment fragment;

	public RetryDismissTask(DismissSender sender, CallFragment fragment) {
		this.sender = sender;
		this.fragment = fragment;
	}

	public void run() {
		try {
			if (!fragment.declineCall()) {
				sender.sendDismiss(sender.finderId, sender.fbUid, "", sender.sender);
				sender.setActive(false);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
