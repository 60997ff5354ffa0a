/*
 * Base for sticker triggers, holding an integer range, a current value and a listener. The config
 * string is accepted but not stored.
 */
package app.sticker.core;

public abstract class TriggerBase {

	public int minValue = 0;
	public int maxValue = 0;
	public int currentValue = 0;

	public Listener listener = null;

	public TriggerBase(Listener listener, String config) {
		this.listener = listener;
	}

	public void finalize() throws Throwable {
		super.finalize();
	}

	public static interface Listener {

	}
}
