/*
 * Replaces every matched URL with an empty string when used as a Linkify transform filter; the
 * fragment argument is not kept.
 */
package app.call;

import android.text.util.Linkify;

import java.util.regex.Matcher;

import vixr.bermuda.SplashFragment;

public class NoOpUrlTransformFilter implements Linkify.TransformFilter {

    public NoOpUrlTransformFilter(SplashFragment splashFragment) {
    }

    @Override
    public String transformUrl(Matcher matcher, String str) {
        return "";
    }
}
