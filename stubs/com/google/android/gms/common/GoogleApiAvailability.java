// Stand-in for Play services' GoogleApiAvailability, under the names the app calls. Play services
// count as available when the device has the package com.google.android.gms.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class GoogleApiAvailability extends GoogleApiAvailabilityLight {
    public static final String GMS_PACKAGE = "com.google.android.gms";

    public static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    // 0 when available, 1 (SERVICE_MISSING) otherwise
    public int isGooglePlayServicesAvailable(Context context, int minVersion) {
        try {
            context.getPackageManager().getPackageInfo(GMS_PACKAGE, 0);
            return 0;
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }

    // its button asks the store for Play services, with a result under requestCode
    public Dialog getErrorDialog(final Activity activity, int errorCode, final int requestCode, DialogInterface.OnCancelListener cancelListener) {
        if (errorCode == 0) {
            return null;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage("This app won't run without Google Play services (" + ConnectionResult.getStatusString(errorCode) + ").")
                .setPositiveButton("Get Google Play services", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + GMS_PACKAGE)), requestCode);
                    }
                })
                .create();
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }
}
