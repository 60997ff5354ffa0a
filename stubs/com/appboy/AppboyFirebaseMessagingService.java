// Stand-in for Braze's (Appboy's) push handling in a messaging service.
package com.appboy;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

public class AppboyFirebaseMessagingService {
    // true for Braze's own pushes, which it takes
    public static boolean handleBrazeRemoteMessage(Context context, RemoteMessage remoteMessage) {
        return "true".equals(remoteMessage.getData().get("_ab"));
    }
}
