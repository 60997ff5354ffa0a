// Stand-in for Braze's (Appboy's) in-app message button, under the names the app calls.
package com.appboy.models;

import android.net.Uri;

public class MessageButton {
    // the click uri
    public Uri uri;
}
