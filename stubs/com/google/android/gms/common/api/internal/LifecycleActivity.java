// Stand-in for Play services' LifecycleActivity: the activity that manages a client.
package com.google.android.gms.common.api.internal;

import android.app.Activity;

public class LifecycleActivity {
    public final Activity activity;

    public LifecycleActivity(Activity activity) {
        this.activity = activity;
    }
}
