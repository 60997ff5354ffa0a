/*
 * Runs the loading screen as a fragment. It inflates the loading layout and can reveal it with a
 * slide-in from the left. It also starts a frame-by-frame logo animation on one of two image
 * views, which it finds through the host activity. The host is captured in onCreate and the
 * fragment's view exists only after onCreateView, so show and startLoadingAnimation depend on both
 * having run.
 */
package vixr.bermuda;

import android.app.Fragment;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.ibizasama.R;

public class LoadingFragment extends Fragment implements Animation.AnimationListener {

    /**
     * Assigned in onCreate and null before it; both show (with animation) and
     * startLoadingAnimation read it.
     */
    public MainActivity activity = null;

    public ImageView loadingAnimView;
    private AnimationSet slideInLeftToRight = new AnimationSet(true);

    /**
     * noAnim is a boxed Boolean, so passing null throws when it is unboxed in the test.
     */
    public void show(Boolean noAnim) {
        getView().setVisibility(View.VISIBLE);
        if (!noAnim) {
            Animation slideIn = AnimationUtils.loadAnimation(activity, R.anim.slide_in_left);
            getView().startAnimation(slideIn);
        }
    }
    public void startLoadingAnimation(String res) {
        // Only the exact string "splash" picks the splash views and also sets the text logo; any
        // other value uses the plain loading view, and a null res throws here.
        if (res.equals("splash")) {
            ImageView logoTextView = (ImageView) activity.findViewById(R.id.ibizaSplashLogoTextView);
            logoTextView.setBackgroundResource(R.drawable.ibiza_text);
            loadingAnimView = (ImageView) activity.findViewById(R.id.ibizaSplashAnimView);
        } else {
            loadingAnimView = (ImageView) activity.findViewById(R.id.ibizaLoadingAnimView);
        }
        loadingAnimView.setBackgroundResource(R.drawable.ibiza_logo_anim);
        // The cast relies on the background being the frame-list drawable just set; start() then
        // cycles its frames on the chosen view.
        AnimationDrawable frameAnimation = (AnimationDrawable) loadingAnimView.getBackground();
        frameAnimation.start();
    }
    @Override
    public void onAnimationStart(Animation anim) {
    }
    @Override
    public void onAnimationEnd(Animation anim) {
    }

    @Override
    public void onAnimationRepeat(Animation anim) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a MainActivity, otherwise this cast throws ClassCastException.
        this.activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.activity_loading, container, false);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
