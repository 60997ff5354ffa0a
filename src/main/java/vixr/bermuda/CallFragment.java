/*
 * Drives the incoming-call screen inside MainActivity. It holds the call layout's views and the
 * current caller, room and session ids. It keeps the web page, the call notification,
 * keep-screen-on and the lock-screen flag in step with the call. showCall marks the call visible
 * and tells the page. endCall sends a dismiss for the session, then resetCallState clears the ids,
 * the notification and the avatar and returns to the web view tab; declineCall also sends a cancel
 * event to the page. callVisible and finishedEarly let a call that ended before showCall hide its
 * screen as soon as showCall runs, and the call-state methods synchronize on the fragment.
 */
package vixr.bermuda;

import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.ibizasama.R;

import java.io.InputStream;
import java.net.URL;

import app.call.DismissSender;
import app.call.LockScreenUtil;
import app.call.NotificationHelper;

public class CallFragment extends Fragment
{
  public TextView profileNameView;
  public TextView profileLocationView;
  public ImageView profileImageView;
  public FrameLayout primeInfosLayout;
  public TextView primeCostDescView;
  public TextView primeCostValueView;
  public ImageView primeCostImageView;
  public ImageView answerButton;
  public ImageView declineButton;

  public MainActivity mainActivity = null;
  public Context context = null;
  /**
   * Set by showCall and cleared by resetCallState, which reads it before clearing to compute
   * finishedEarly.
   */
  public boolean callVisible = false;
  public boolean finishedEarly = false;
  public String callerUid = null;
  public String callRoomUid = null;
  /**
   * Null means no active call, which makes endCall return false without doing anything.
   */
  public String callSessionId = null;

  public static final int DEFAULT_STATE = 0;

  // visibility state
  public boolean isVisible = true;
  /**
   * True after endCall found the fragment not visible and sent the task to the back.
   */
  public boolean movedToBack = false;

  public int retryCount = 0;
  public int lastResult = 0;
  public int returnSequence = 0;
  public int backSequence = 0;

  public synchronized boolean endCall() {
    // NOP if already ended
    if (callSessionId == null)
      return false;

    // Sent before resetCallState, which clears the ids this call passes.
    DismissSender.getInstance().sendDismiss(callSessionId, callerUid, "asdf", callRoomUid);
    resetCallState();
    LockScreenUtil.showOnLockScreen(getActivity(), false);
    movedToBack = !isVisible;
    if (movedToBack) {
      isVisible = true;
      // With false, moveTaskToBack only acts when this activity is the root of its task.
      getActivity().moveTaskToBack(false);
    }

    return true;
  }

  public final synchronized void resetCallState() {
    DismissSender.getInstance().setActive(false);

    NotificationHelper.getInstance();
    ((NotificationManager) context.getSystemService("notification")).cancel(101);

    // Ask JS to hide call screen elements
    if (mainActivity.webViewHolder != null) {
      // Posted to the UI thread, since WebView calls belong there.
      mainActivity.runOnUiThread(new MainActivity.EvaluateJsRunnable(mainActivity, mainActivity.webViewHolder, "AndroidHandler.OnCallShow(false)"));
    }

    // Paired with setKeepScreenOn(1, true) in showCall.
    mainActivity.setKeepScreenOn(1, false);
    callerUid = null;
    callRoomUid = null;
    callSessionId = null;

    profileImageView.setImageDrawable(null);

    // A call that ends before its screen showed makes the next showCall reset right away.
    finishedEarly = !callVisible;
    // the next start of the web view opens no ended call
    mainActivity.startTabId = MainActivity.Tab.TAB_WEBVIEW;
    mainActivity.showTab(MainActivity.Tab.TAB_WEBVIEW);
    // Cleared only after finishedEarly has read it.
    callVisible = false;
  }

  public synchronized boolean declineCall() {
    // The cancel event below is sent even when endCall returns false because no call was active.
    boolean result = endCall();

    if (mainActivity.webViewHolder != null) {
      mainActivity.runOnUiThread(new MainActivity.EvaluateJsRunnable(mainActivity, mainActivity.webViewHolder, "AndroidHandler.OnCallCanceled()"));
    }

    return result;
  }

  public synchronized void showCall() {
    if (callVisible)
      return;

    callVisible = true;
    if (mainActivity.webViewHolder != null) {
      mainActivity.runOnUiThread(new MainActivity.EvaluateJsRunnable(mainActivity, mainActivity.webViewHolder, "AndroidHandler.OnCallShow(true)"));
    }

    // The page first gets OnCallShow(true), then resetCallState sends OnCallShow(false) and clears
    // callVisible and finishedEarly.
    if (finishedEarly) {
      resetCallState();
      return;
    }

    mainActivity.setKeepScreenOn(1, true);
    NotificationHelper.getInstance().showCallNotification(context, 30);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // The fragment must be hosted by MainActivity, or this cast fails.
    mainActivity = (MainActivity)getActivity();
    context = getActivity();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment

    final View view = inflater.inflate(R.layout.activity_call, container, false);

    answerButton = view.findViewById(R.id.answerButton);
    declineButton = view.findViewById(R.id.declineButton);
    profileImageView = view.findViewById(R.id.profileImage);
    profileNameView = view.findViewById(R.id.profileName);
    profileLocationView = view.findViewById(R.id.profileLocation);
    primeInfosLayout = view.findViewById(R.id.primeInfos);
    primeCostDescView = view.findViewById(R.id.primeCostDesc);
    primeCostValueView = view.findViewById(R.id.primeCostValue);
    ImageView primeIconView = view.findViewById(R.id.primeImage);
    primeCostImageView = view.findViewById(R.id.primeCostImage);
    return view;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume()
  {
    super.onResume();
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();

    if (!callVisible) {
    }
  }

  // loads an image from a url and shows it as a circle
  public class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

    public ImageView imageView;

    public ImageLoadTask(ImageView imageView) {
      this.imageView = imageView;
    }

    @Override
    public Bitmap doInBackground(String... strings) {
      // Only the first URL is used.
      String urlString = strings[0];
      Bitmap bitmap = null;
      try {
        // On any failure the bitmap stays null and is returned as null.
        InputStream in = FirebasePerfUrlConnection.openStream(new URL(urlString));
        bitmap = BitmapFactory.decodeStream(in);
        in.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
      return bitmap;
    }

    @Override
    public void onPostExecute(Bitmap result) {
      try {
        ImageView targetImage = (ImageView)imageView;
        // A null bitmap from a failed download throws inside createCircularAvatar and lands in the
        // catch below, leaving the image view as it was.
        RoundedBitmapDrawable avatar = createCircularAvatar(CallFragment.this, result, true);
        if (avatar != null) {
          // Half the larger side, so a 200x150 view gives radius 100. An unmeasured view gives 0
          // and clears the shader.
          float largerSide = Math.max(targetImage.getWidth(), targetImage.getHeight());
          float radius = 0.5f * largerSide;
          avatar.setCornerRadius(radius);
          targetImage.setImageDrawable(avatar);
        }

        // The avatar draws from the square copy made in createCircularAvatar, so the downloaded
        // bitmap can be freed here.
        result.recycle();
      } catch (Exception e) {
        e.printStackTrace();
      }

    }
  }

  // draws the bitmap onto a square canvas and wraps it in a rounded drawable
  public static RoundedBitmapDrawable createCircularAvatar(CallFragment fragment, Bitmap originalBitmap, boolean doFallback) {
    Bitmap circularBitmap;
    int originalWidth  = originalBitmap.getWidth();
    int originalHeight = originalBitmap.getHeight();
    // The square's side is the smaller dimension, so the canvas crops a wider or taller image.
    int shortestSide = Math.min(originalWidth, originalHeight);

    circularBitmap = Bitmap.createBitmap(shortestSide, shortestSide, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(circularBitmap);
    // The square is filled first, so any part the drawn image leaves uncovered shows this fill.
    canvas.drawColor(0xFFFF0000);

    // just calculate the difference to the left
    int left = (shortestSide - originalWidth) / 2;
    int top = 0;
    if (!doFallback) {
      // Example with a 200x100 image: the side is 100 and left is (100-200)/2 = -50, which centres
      // it horizontally. A 100x200 image gets left 0, and top -50 only when doFallback is false;
      // otherwise top stays 0 and the upper part is kept.
      top = (shortestSide - originalHeight) / 2;
    }

    canvas.drawBitmap(originalBitmap, left, top, null);

    try {
      Resources res = fragment.getResources();
      RoundedBitmapDrawable result = RoundedBitmapDrawableFactory.create(res, circularBitmap);
      result.setAntiAlias(true);
      return result;
    } catch (Exception e) {
      // Any failure getting resources, for example from a fragment no longer attached, returns
      // null, which onPostExecute skips.
      return null;
    }
  }
}
