/*
 * Declines the fragment's call only if its session id still matches the id this task was built
 * with, and clears a pending moved-to-back flag, all under the fragment's lock; errors are
 * printed, not thrown.
 */
package app.call;

import vixr.bermuda.CallFragment;

public class CallEndTask implements Runnable {

	public final CallFragment fragment;
	public final String callId;

	public CallEndTask(DismissSender sender, CallFragment fragment, String callId) {
		this.fragment = fragment;
		this.callId = callId;
	}

	public void run() {
		try {
			synchronized (fragment) {
				// 当前通话仍是该通话时挂断
				String currentCallId = fragment.callSessionId;
				if (currentCallId != null && callId.equals(currentCallId)) {
					fragment.declineCall();
				}
				if (fragment.movedToBack) {
					fragment.movedToBack = false;
					fragment.returnSequence = fragment.backSequence + 1;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
