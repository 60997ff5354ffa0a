/*
 * Wraps Android runtime permissions for MainActivity. requestPermission either answers its
 * callback at once when the permission is held, or files the callback under its request code and
 * asks the system. handlePermissionResult turns a result, or a fresh query of the current state,
 * into OnPermissionChanged calls for camera and microphone. The draw-over-other-apps setting is
 * checked statically and offered to the user through a dialog.
 */
package app.call;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ibizasama.R;

import java.util.ArrayList;
import java.util.Hashtable;

import vixr.bermuda.MainActivity;
import vixr.bermuda.MyApplication;

public class PermissionManager {
	public MainActivity activity;
	
	/**
	 * Returns true below API 29, when there is no app context, and when the check throws. It
	 * returns false only when Settings reports the overlay as not allowed.
	 */
	public static boolean canDrawOverlays() {
		if (Build.VERSION.SDK_INT >= 29) {
			Context context = MyApplication.getAppContext();
			if (context == null)
				return true;
			try {
				if (!Settings.canDrawOverlays(context)) return false;
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return true;
		}else
			return true;
	}

	public PermissionManager(MainActivity activity) {
		this.activity = activity;
		deniedPermissions = new ArrayList<>();
		pendingCallbacks = new Hashtable<>();
	}
	
	/**
	 * True only when the permission is not granted and, on API 23 or later, the system would show
	 * a rationale.
	 */
	public final boolean shouldShowRationale (String permission) {
	    if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
	        if (Build.VERSION.SDK_INT >= 23 && activity.shouldShowRequestPermissionRationale(permission))
	            return true;
        }
	    return false;
	}

	public final void requestOverlayPermission() {
		if (Build.VERSION.SDK_INT >= 29) {
			try {
				if (!Settings.canDrawOverlays(activity)) {
					SharedPreferences pref = MyApplication.getPreferences();
					if (pref != null) {
						// Both buttons set this flag, so after one answer the dialog is skipped
						// while preferences are available.
						if (pref.getBoolean("overlay_permission_user_selected", false))
							return;
					}
					AlertDialog.Builder b = new AlertDialog.Builder(activity);
					String msg = activity.getString(R.string.call_permission_settings);
					msg = msg.replace("Northwind", "Ibiza");
					b.setMessage(msg);
					b.setCancelable(false);
					b.setPositiveButton(activity.getString(R.string.go_to_settings), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							MyApplication.setBooleanPreference("overlay_permission_user_selected", true);
							Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
							activity.startActivityForResult(myIntent, 4000);
						}
					});
					b.setNegativeButton(activity.getString(R.string.not_now), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							MyApplication.setBooleanPreference("overlay_permission_user_selected", true);
						}
					});
					AlertDialog alert = b.create();
					alert.show();
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	public interface PermissionCallback {
		void onPermissionResult(int requestCode, boolean granted);
	}
	
	public PermissionCallback pendingCallback;
	public Hashtable<Integer, PermissionCallback> pendingCallbacks;
	
	public final void requestPermission(PermissionCallback callback, String permission, int requestCode) {
		// Dropping the old callback first means a second request with the same code replaces the
		// first. When the permission is already held, the callback runs synchronously and nothing
		// is stored.
		pendingCallbacks.remove(requestCode);
		if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
			callback.onPermissionResult(requestCode, true);
		}else{
			pendingCallbacks.put(requestCode, callback);
			ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
		}
	}
	
	public ArrayList<String> deniedPermissions;

	/**
	 * Sends 1 when granted, 0 when denied but a rationale would be shown, and -1 when denied
	 * without one. Only CAMERA and RECORD_AUDIO reach the page, as camera and mic.
	 */
	public final void handlePermissionResult(String permission, int grantResult) {
		// -100 means the current permission state has to be queried
		int result = grantResult;
		if (grantResult == -100)
			result = ContextCompat.checkSelfPermission(activity, permission);
		String permissionName = null;
    	if (permission.equals("android.permission.CAMERA")) {
    		permissionName = "camera";
		}else if (permission.equals("android.permission.RECORD_AUDIO")){
    		permissionName = "mic";
    	}
    	if (result == PackageManager.PERMISSION_GRANTED) {
    		if (permissionName != null) {
    			activity.runOrQueueJavascript("AndroidHandler.OnPermissionChanged(\"" + permissionName + "\", 1)");
			}
		}else{
    		if (Build.VERSION.SDK_INT >= 23 && activity.shouldShowRequestPermissionRationale(permission)) {
				if (permissionName != null) {
					activity.runOrQueueJavascript("AndroidHandler.OnPermissionChanged(\"" + permissionName + "\", 0)");
				}
			}else{
    			// A queried denial with no rationale is only recorded, so the list may hold
    			// repeats. For example, a camera denial with no rationale adds CAMERA on -100, but
    			// sends OnPermissionChanged(camera, -1) on a real result.
    			if (grantResult == -100) {
    				deniedPermissions.add(permission);
				}else{
    				if (permissionName != null) {
    					activity.runOrQueueJavascript("AndroidHandler.OnPermissionChanged(\"" + permissionName + "\", -1)");
					}
				}
			}
		}
	}
	
}
