package app.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;

import java.util.Timer;
import java.util.TimerTask;

import app.billing.CrashReporter;
import app.util.TextBuilder;
import vixr.bermuda.MainActivity;

// Routes audio to headsets when present and tracks the mute state from the stream volume
public class AudioRouter extends ContentObserver
{
	// Monitors headset connection states
	public class HeadsetReceiver extends BroadcastReceiver
	{
		public boolean a2dpOn = false;
		public BluetoothPoller pollTask = null;
		public int pollGeneration = 0;
		public boolean polling = false;
		public Timer pollTimer = null;
		public boolean scoAvailable = false;
		public boolean wiredHeadsetOn = false;
		public int audioRoute = -1;

		/**
		 * Reads the outer audioManager, so AudioRouter must assign audioManager before it creates
		 * this receiver. SCO availability is read only once, and Bluetooth polling starts only
		 * when it is true.
		 */
		public HeadsetReceiver()
		{
			scoAvailable = audioManager.isBluetoothScoAvailableOffCall();
		}

		// Polls for Bluetooth headset state change.
		public class BluetoothPoller extends TimerTask
		{
			public boolean a2dpState = false;
			public int tick = 0;
			public int generation = 0;
			public BluetoothPoller(boolean state, int gen) {
				a2dpState = state;
				generation = gen;
			}

			/**
			 * Runs on the timer thread every 2000 ms. Only a change in the A2DP state updates the
			 * route. When A2DP turns off, -1 lets setRoute fall back to the wired headset or the
			 * speaker.
			 */
			public void run() {
				boolean state = audioManager.isBluetoothA2dpOn();
				if (tick == 10) {
					tick = 0;
				}
				else {
					tick ++;
				}
				if (a2dpState != state) {
					a2dpState = state;
					HeadsetReceiver receiver = headsetReceiver;
					receiver.a2dpOn = state;
					if (state) {
						receiver.setRoute(AUDIO_ROUTE_A2DP);
					}
					else {
						receiver.setRoute(-1);
					}
				}
			}
		}

		// Registers for headset events and starts polling for Bluetooth state
		public void start()
		{
			// -1 makes setRoute treat this as having no previous route, so both SCO and
			// speakerphone get cleared and a route is always applied.
			this.audioRoute = -1;

			context.registerReceiver(this, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
			context.registerReceiver(this, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
			wiredHeadsetOn = audioManager.isWiredHeadsetOn();
			if (scoAvailable) {
				a2dpOn = audioManager.isBluetoothA2dpOn();
				// Cancels the earlier timer so that calling start twice never leaves two pollers
				// running.
				if (polling) {
					pollTimer.cancel();
				}
				pollGeneration ++;
				pollTimer = new Timer("BluetoothMonitor");
				pollTask = new BluetoothPoller(a2dpOn, pollGeneration);
				pollTimer.schedule(pollTask, 0, 2000);
				polling = true;
			}

			// -1 chooses the route from the current wired and A2DP flags.
			setRoute(-1);
		}

		// Stop polling for headset state
		public void stop()
		{
			// Any exception skips the remaining steps, including cancelling the poll timer.
			try {
				context.unregisterReceiver(this);
				audioManager.setBluetoothScoOn(false);
				audioManager.stopBluetoothSco();
				pollTimer.cancel();
				this.pollTask = null;
				this.polling = false;
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * An explicit route wins. With -1 the priority is wired headset, then A2DP, then speaker.
		 * Nothing is touched unless the route actually changes, and exceptions are swallowed.
		 */
		public void setRoute(int newRoute) {
			try {
				int oldRoute = this.audioRoute;
				// Determine new audio route
				if (newRoute != -1) {
					this.audioRoute = newRoute;
				}
				else if (wiredHeadsetOn) {
					this.audioRoute = AUDIO_ROUTE_HEADSET;
				}
				else if (a2dpOn) {
					this.audioRoute = AUDIO_ROUTE_A2DP;
				}
				else {
					this.audioRoute = AUDIO_ROUTE_SPEAKER;
				}

				// Audio route changed?
				if (oldRoute != this.audioRoute) {
					// Clear old route
					if (oldRoute == -1) {
						// No previous route: reset both SCO and speakerphone
						audioManager.setBluetoothScoOn(false);
						audioManager.setSpeakerphoneOn(false);
					}
					else if (oldRoute == AUDIO_ROUTE_A2DP) {
						// Only the old route's own switch is turned off. The wired and speaker
						// routes both clear speakerphone.
						audioManager.setBluetoothScoOn(false);
					}
					else {
						audioManager.setSpeakerphoneOn(false);
					}

					// Set new route
					if (this.audioRoute == AUDIO_ROUTE_SPEAKER) {
						// The speaker and wired routes watch the voice stream (0). A2DP watches
						// stream type 6, which applyRoute maps to threshold index 1.
						streamType = STREAM_TYPE_VOICE;
						audioManager.setSpeakerphoneOn(true);
						applyRoute();
					}
					else if (this.audioRoute == AUDIO_ROUTE_A2DP) {
						audioManager.startBluetoothSco();
						audioManager.setBluetoothScoOn(true);
						streamType = STREAM_TYPE_VOICE_RECOGNITION;
						applyRoute();
					}
					else {
						streamType = STREAM_TYPE_VOICE;
						applyRoute();
					}
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			boolean routeChanged = false;
			int newRoute = -1;
			if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
				if (wiredHeadsetOn) {
					wiredHeadsetOn = false;
					routeChanged = true;
				}
			}
			else if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
				// A missing extra reads as 0 and is treated as unplugged. States other than 0 and
				// 1 are ignored.
				int headset = intent.getIntExtra("state", 0);
				switch (headset)
				{
				case 0:
					// Headset disconnected
					if (wiredHeadsetOn) {
						wiredHeadsetOn = false;
						routeChanged = true;
					}
					break;

				case 1:
					// Headset connected
					if (!wiredHeadsetOn) {
						wiredHeadsetOn = true;
						routeChanged = true;
						// A plug-in forces the headset route. Unplug and noisy events pass -1 so
						// the route falls back.
						newRoute = AUDIO_ROUTE_HEADSET;
					}
					break;
				}
			}

			// Determine audio route
			if (routeChanged) {
				setRoute(newRoute);
			}
		}
	}

	private static final int AUDIO_ROUTE_A2DP = 2; // Route via A2DP
	private static final int AUDIO_ROUTE_HEADSET = 1; // Route via wired headset
	private static final int AUDIO_ROUTE_SPEAKER = 0; // Route via speaker
	private static final int STREAM_TYPE_SYSTEM = 1; // Threshold index used for the Bluetooth SCO stream
	private static final int STREAM_TYPE_VOICE = 0; // Use voice stream
	private static final int STREAM_TYPE_VOICE_RECOGNITION = 6; // Use Bluetooth SCO stream (for A2DP)
	public MainActivity activity = null; // Activity object
	public AudioManager audioManager = null; // Audio manager
	public Context context = null; // Activity context
	public HeadsetReceiver headsetReceiver = null; // Headset receiver
	public int muteState = -1; // Previously detected mute state. 1 = Unmuted. 0 = Muted. -1 = Undetected
	public int streamType = -1; // Phone's stream type
	public int[] volumeThresholds = { 1, 1 }; // Voice and Bluetooth SCO volume thresholds. Mic is muted if it's at or below this state.
	public int streamIndex = -1; // Index into `volumeThresholds` array
	public boolean running = false;

	public Handler handler = null;
	public Runnable volumeCheckTask = null;

	// Constructor
	public AudioRouter(MainActivity activity)
	{
		// ContentObserver callbacks arrive on this Handler's looper, so the router must be built
		// on a thread that has a Looper.
		super(new Handler());
		this.activity = activity;
		this.context = activity;
		this.audioManager = (AudioManager) this.activity.getSystemService(Context.AUDIO_SERVICE);
		this.headsetReceiver = this.new HeadsetReceiver();
		this.handler = new Handler();
		this.volumeCheckTask = new Runnable() {
			@Override
			public void run()
			{
				AudioRouter.this.checkVolume();
			}
		};
	}

	// Performs volume state check, determines audio mute status
	public void checkVolume()
	{
		int index = this.streamIndex;
		int type = this.streamType;
		// Stays inert until applyRoute has set both the stream type and the index.
		if (type != -1 && index != -1) {
			int volume;
			try {
				volume = audioManager.getStreamVolume(type);
			}
			catch (Throwable ex) {
				ex.printStackTrace();
				CrashReporter.recordException(ex);
				return;
			}
			// If volume dropped to 0, it must be muted
			if (volume == 0) {
				// The threshold latches at 0 for this stream for the rest of the object's life.
				// Before that, with threshold 1, a volume of 1 counts as muted. Afterwards only 0
				// does.
				this.volumeThresholds[index] = 0;
			}

			String script = null;
			// Has the mic been muted?
			if (volume <= this.volumeThresholds[index]) {
				// Notifies only on transitions. start resets muteState to -1, so the first check
				// after start always notifies.
				if (muteState != 0) {
					script = "AndroidHandler.OnMuteChange(true)";
					WebRtcSession session = activity.webRtcManager;
					WebRtcSession.executor.execute(new TrackEnableTask(session, false));
					muteState = 0;
				}
			}
			// Has the mic been unmuted?
			else if (volume > this.volumeThresholds[index]) {
				if (muteState != 1) {
					script = "AndroidHandler.OnMuteChange(false)";
					WebRtcSession session = activity.webRtcManager;
					WebRtcSession.executor.execute(new TrackEnableTask(session, true));
					muteState = 1;
				}
			}

			// The mic change is applied even when no web view exists to be told about it.
			if (script != null) {
				WebViewHost webViewHolder = activity.webViewHolder;
				if (webViewHolder != null) {
					TextBuilder.evaluateJs(activity, webViewHolder, script);
				}
			}
		}
	}

	// Starts monitoring
	public synchronized void start()
	{
		// Repeated calls are no-ops until stop clears running.
		if (running) {
			return;
		}
		try {
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		// Clearing the stream keeps checkVolume inert until headsetReceiver.start reaches
		// applyRoute through setRoute.
		this.streamType = -1;
		this.streamIndex = -1;
		this.muteState = -1;
		try {
			this.headsetReceiver.start();
			// Watches all system settings, including descendants, so volume changes reach onChange
			// and then checkVolume.
			this.context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, this);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		running = true;
	}

	// Stops monitoring
	public synchronized void stop()
	{
		if (!running) {
			return;
		}
		try {
			this.context.getContentResolver().unregisterContentObserver(this);
			this.headsetReceiver.stop();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		// Reset audio settings
		try {
			audioManager.setMode(AudioManager.MODE_NORMAL);
			activity.setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		handler.removeCallbacks(volumeCheckTask);
		running = false;
	}

	// Apply mute monitor to selected audio stream
	public void applyRoute()
	{
		if (this.streamType == -1) {
			return;
		}

		// The Bluetooth SCO stream uses its own threshold
		if (this.streamType == STREAM_TYPE_VOICE_RECOGNITION) {
			this.streamIndex = STREAM_TYPE_SYSTEM;
		}
		else {
			this.streamIndex = STREAM_TYPE_VOICE;
		}

		// Set control stream
		this.activity.setVolumeControlStream(this.streamType);

		// Do checks to confirm
		checkVolume();
		// Two delayed rechecks follow the immediate one, which catches a volume that changes after
		// the stream switch.
		handler.postDelayed(volumeCheckTask, 500);
		handler.postDelayed(volumeCheckTask, 2000);
	}

	@Override
	public boolean deliverSelfNotifications()
	{
		return false;
	}

	@Override
	public void onChange(boolean selfChange)
	{
		checkVolume();
	}
}
