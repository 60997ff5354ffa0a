// Stand-in for the Facebook SDK's CallbackManagerImpl: activity-result callbacks by request code.
package com.facebook.internal;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import com.facebook.CallbackManager;

public class CallbackManagerImpl implements CallbackManager {

    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    // callbacks registered on this manager
    public final Map<Integer, Callback> callbacks = new HashMap<>();
    // callbacks registered for every manager
    public static final Map<Integer, Callback> staticCallbacks = new HashMap<>();
}
