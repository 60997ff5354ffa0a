/*
 * Runs off the UI thread to get the video file, then hands playback to the UI thread. The download
 * goes to a ".part" file that is renamed only after the whole stream is copied, so a later run
 * treats a partial download as missing and fetches again. Playback is guarded by the fragment's
 * lock and its videoPlaying flag, so a second call while the video plays does nothing.
 */
package app.call;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import vixr.bermuda.MainActivity;
import vixr.bermuda.SplashFragment;

/**
 * Fetches the login background video once into the cache, then plays it in a loop behind the
 * login buttons. The background image stays when there is no video.
 */
public class LoginVideoLoader implements Runnable {
    public final SplashFragment fragment;

    public LoginVideoLoader(SplashFragment splashFragment) {
        this.fragment = splashFragment;
    }

    @Override
    public void run() {
        try {
            File video = new File(fragment.mainActivity.getCacheDir(), "login_background.mp4");
            if (!video.exists()) {
                // Spaces are removed from the whole URL, including any in baseUrl.
                String url = (MainActivity.baseUrl + "/login/ibiza/background.mp4").replaceAll(" ", "");
                InputStream in = SplashFragment.openHttpStream(url, 5000);
                // No stream means no video; the fragment keeps its image and nothing is posted.
                if (in == null) {
                    return;
                }
                File partial = new File(video.getPath() + ".part");
                OutputStream out = new FileOutputStream(partial);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                out.close();
                in.close();
                partial.renameTo(video);
            }
            // The path is stored on the fragment and read back inside the posted task.
            fragment.cachedUrl = video.getPath();
            fragment.mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    play(Uri.fromFile(new File(fragment.cachedUrl)));
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void play(Uri uri) {
        synchronized (fragment) {
            final VideoView videoView = fragment.splashVideoView;
            // Playback needs the view still attached, and starts at most once while videoPlaying
            // stays set.
            if (videoView == null || fragment.rootView == null || fragment.videoPlaying) {
                return;
            }
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.setLooping(true);
                    // Loops so the background never ends; videoReady only becomes true once the
                    // player has prepared.
                    fragment.videoReady = true;
                }
            });
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    fragment.stopVideo();
                    // Returning true marks the error as handled, so no default error dialog
                    // appears.
                    return true;
                }
            });
            fragment.videoPlaying = true;
            videoView.setVisibility(View.VISIBLE);
            videoView.setVideoURI(uri);
            videoView.start();
        }
    }
}
