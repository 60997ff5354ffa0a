/*
 * Runs the native side of picking images and files for the web page. pickFile asks
 * PermissionManager for the needed permission, then onPermissionResult launches the camera, the
 * gallery or a typed file chooser. Results go back to the page as calls on AndroidHandler. Camera
 * and gallery share one cached temp file, which is deleted before each launch and on each image
 * update. sendFileInfo packs a chosen file's details into JSON with a SHA-256 tag, and
 * FileReaderThread streams a file to the page as numbered Base64 chunks.
 */
package app.call;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import app.util.TextBuilder;
import vixr.bermuda.MainActivity;

public class ImageCaptureHandler implements PermissionManager.PermissionCallback {

	public MainActivity activity;
	public PermissionManager permissions;
	public Context context;

	// カメラ・写真
	public File tempImageFile = null;
	public String tempImagePath = null;
	public Handler handler = null;

    public ImageCaptureHandler(MainActivity a, PermissionManager pm) {
		activity = a;
		context = activity;
		permissions = pm;
		// Every capture reuses this one fixed file in the external cache, and tempImagePath holds
		// the same location as a string.
		tempImageFile = new File(context.getExternalCacheDir(), "___temp.jpg");
		tempImagePath = tempImageFile.getPath();
		handler = new Handler();
	}

	/**
	 * pickFile sets this to the MIME type for request 3005 and clears it for camera and gallery
	 * picks.
	 */
	public String pendingFileType = null;

	public void onFileChosen(String path) {
    	// A null path reports a cancelled choice only when a WebView holder exists, and otherwise
    	// sends nothing. A non-null value is JSON-quoted so that quotes inside it cannot break the
    	// script.
    	if (path == null)
    		if (activity.webViewHolder != null)
    			TextBuilder.evaluateJs(activity, activity.webViewHolder, "AndroidHandler.OnChosenFile(null)");
    		else
    		;
    	else
    		activity.runJavascript("AndroidHandler.OnChosenFile(" + JSONObject.quote(path) + ")");
	}

	@Override
	public void onPermissionResult(int requestCode, boolean isGranted) {
		// Any refusal is reported as the permissionerr image update, whatever the request code,
		// and nothing is launched.
		if (!isGranted) {
    		if (activity.webViewHolder != null) {
				TextBuilder.evaluateJs(activity, activity.webViewHolder, "AndroidHandler.OnImageUpdated(\"" + "permissionerr" + "\")");
			}
    		return;
		}
		// Each permission request code leads to its own activity request code: 3004 opens the
		// camera as 1001, 3001 the gallery as 1000, and 3005 the typed chooser as 1002.
		if (requestCode == 3004) {
			// カメラ
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if(tempImageFile.exists()) tempImageFile.delete();
            Uri imageUri;
            // From API 24 a file URI handed to another app raises FileUriExposedException, so the
            // camera gets a FileProvider content URI instead.
            if(Build. VERSION. SDK_INT >= 24 ) {
                imageUri = FileProvider.getUriForFile(activity, "com.ibizasama.provider", tempImageFile);
            } else {
                imageUri = Uri.fromFile(tempImageFile);
            }
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            activity.startActivityForResult(cameraIntent, 1001);
		}else
		if (requestCode == 3001) {
            // ギャラリー
            Intent filechooser_intent = new Intent();
            if(tempImageFile.exists())tempImageFile.delete();
            filechooser_intent.setAction(Intent.ACTION_PICK);
            filechooser_intent.setType("image/*");
            activity.startActivityForResult(Intent.createChooser(filechooser_intent, "File Chooser"), 1000);
		} else
		if (requestCode == 3005) {
			// ファイル送信
			Intent filechooser_intent = new Intent();
			if(tempImageFile.exists())tempImageFile.delete();
			filechooser_intent.setAction(Intent.ACTION_PICK);
			filechooser_intent.setType(pendingFileType);
			activity.startActivityForResult(Intent.createChooser(filechooser_intent, "File Chooser"), 1002);
		}
	}

	public void sendFileInfo(String path, String type, long size, int width, int height, long duration) {
    	String pattern = type;
    	// A null path is passed on as a cancelled choice, and a null type falls back to a fixed
    	// default type string.
    	if (path == null) {
    		onFileChosen(null);
		}else{
    		// ファイルを処理する。
			// hash値の出力。
			if (pattern == null)
				pattern = "ohter";
			try {
				final String salt = "(NORTHWIND Co.)";

				JSONObject info = new JSONObject();

				long currentTime = SystemClock.elapsedRealtime();
				info.put("path", path);
				info.put("type", pattern);
				info.put("size", size);

				// Zero counts as unknown here, so a width, height or duration of 0 is left out of
				// the JSON.
				if (width != 0)
					info.put("width", width);
				if (height != 0)
					info.put("height", height);
				if (duration != 0)
					info.put("duration", duration);

				// The hash covers this same currentTime, which is sent as "time", so both must
				// come from one reading.
				String hash = computeHash(currentTime, path, pattern, size, salt);
				// If hashing fails, both time and hash are left out, and the page gets the file
				// info without a tag.
				if (hash != null) {
					info.put("time", currentTime);
					info.put("hash", hash);
				}

				onFileChosen(info.toString());
			}catch (Throwable e){
				onFileChosen(null);
			}
    	}
	}

	public ConcurrentHashMap<Integer, FileReaderThread> runningReaders = new ConcurrentHashMap<>();

	/**
	 * A null data after chunks 0..n-1 ends the stream at seq n. A seq of -1 with null marks failure
	 * or cancellation. Base64 text contains no quote, so the single-quoted argument stays intact.
	 */
	public void sendFileData(int id, int seq, String data) {
    	if (data == null)
    		activity.runJavascript("AndroidHandler.OnReadFileData(" + id + ", " + seq + ", null)");
    	else
    		activity.runJavascript("AndroidHandler.OnReadFileData(" + id + ", " + seq + ", '" + data + "')");
	}

	public class FileReaderThread extends Thread {

    	public boolean cancelled = false;
    	public int id = 0;
		public int blocksize = 0;
		public File file = null;
		/**
		 * Sends blocks of blocksize bytes as seq 0, 1, 2 and so on, encoding each only up to
		 * bytesRead. A 10-byte file with blocksize 4 gives chunks of 4, 4 and 2 bytes at seq 0 to
		 * 2, then the null end marker at seq 3. It returns false on a null file, an error or
		 * cancellation, and run then sends seq -1.
		 */
		public boolean readChunks() {
			if (file == null)
				return false;
			try (FileInputStream fis = new FileInputStream(file)) {
				final int chunkSize = blocksize;
				byte[] buffer = new byte[chunkSize];
				int bytesRead;
				int seq = 0;
				while (!cancelled) {
					bytesRead = fis.read(buffer);
					if (bytesRead == -1)
						break;
					String chunk = Base64.encodeToString(buffer, 0, bytesRead, Base64.NO_WRAP);
					sendFileData(id, seq, chunk);
					++seq;
				}
				if (cancelled)
					return false;
				else {
					runningReaders.remove(id);
					sendFileData(id, seq, null);
					return true;
				}
			} catch (Throwable e) {
				return false;
			}
		}
		public FileReaderThread(int id, int blocksize, File file) {
    		this.id = id;
    		this.blocksize = blocksize;
    		this.file = file;
		}
		@Override
		public void run() {
    		try {
    			boolean r = readChunks();
    			if (!r) {
					runningReaders.remove(id);
					sendFileData(id, -1, null);
				}
			} catch (Throwable e) {
    			e.printStackTrace();
				runningReaders.remove(id);
				sendFileData(id, -1, null);
			}
    	}
	}

	/**
	 * Joins the fields with fixed separators, digests the text with SHA-256 and returns the 32
	 * bytes as 64 lowercase hex characters. It returns null if no digest can be made.
	 */
	public String computeHash(long time, String path, String type, long size, String salt) {
		String string = Long.toString(time) + "+" + path + "-" + type + "/" + Long.toString(size) + "|" + salt;
		byte[] hash;
		try {
			hash = MessageDigest.getInstance("SHA-256").digest(string.getBytes());
		} catch (Throwable e) {
			return null;
		}
		StringBuilder hexString = new StringBuilder();
		for (byte i : hash) {
			hexString.append( String.format("%02x", i));
		}
		return hexString.toString();
	}

	public int maxWidth = 100;
	public int maxHeight = 1000;

	/**
	 * A null type does nothing; camera asks for CAMERA, and file asks for storage access for the
	 * gallery. Any other value is taken as a MIME type for the typed chooser. The size limits are
	 * stored before the request, since a permission already held runs the launch at once.
	 */
	public void pickFile(String fileType, int maxWidth, int maxHeight) {
		if (fileType == null)
			return;
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
		if (fileType.equals("camera")) {
			pendingFileType = null;
			permissions.requestPermission(this, Manifest.permission.CAMERA, 3004);
		}else
		if (fileType.equals("file")) {
			pendingFileType = null;
			permissions.requestPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, 3001);
		}else {
			pendingFileType = fileType;
			permissions.requestPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, 3005);
		}
	}

	/**
	 * The temp file is deleted on the calling thread, while the script call is posted to the UI
	 * thread.
	 */
	public void sendImageUpdate(String path) {
		if(tempImageFile.exists())tempImageFile.delete();
		// （カメラ、ギャラリーの場合）
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (path == null) {
					if (activity.webViewHolder != null) {
						TextBuilder.evaluateJs(activity, activity.webViewHolder, "AndroidHandler.OnImageUpdated(null)");
					}
				}else
					activity.runJavascript("AndroidHandler.OnImageUpdated(" + JSONObject.quote(path) + ")");
			}
		});
	}

}
