/*
 * Converts bitmaps to and from JPEG base64 data URIs, resolves a file path from a content or file
 * Uri, and downloads images through a disk cache in the external cache directory. In the data
 * URIs, "%20" stands in for the line breaks of the default Base64 mode, and encodeBitmapToDataUri
 * and decodeScaledDataUri both follow that rule. Failures are logged and show up as a null result
 * instead of an exception.
 */
package app.billing;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.URLUtil;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageUtils
{
    /**
     * Returns the image scaled to exactly width×height, without keeping its aspect ratio, or null
     * for a null URI, a non-positive size, or data that will not decode. The unscaled bitmap is
     * recycled once a scaled copy exists.
     */
    public static Bitmap decodeScaledDataUri(final String dataUri, final int width, final int height) {
        if (dataUri == null) {
            return null;
        }
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            // Payload starts after the ',' of the data URI; line breaks are stored as "%20"
            final int dataStart = dataUri.indexOf(',') + 1;
            final String base64 = dataUri.substring(dataStart);
            final String decodedBase64 = base64.replace("%20", "\n");
            // The default Base64 mode, the same one encodeBitmapToDataUri writes with.
            final byte[] bytes = Base64.decode(decodedBase64, Base64.DEFAULT);
            if (bytes != null) {
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        if (bitmap == null) {
            return null;
        }
        // A bitmap that is already the right size is returned as it is, with no copy made.
        if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
            return bitmap;
        }
        try {
            final Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            bitmap.recycle();
            return scaledBitmap;
        }
        catch (Throwable t) {
            t.printStackTrace();
            bitmap.recycle();
            return null;
        }
    }
    
    /**
     * Returns the local path for a "file" Uri, or a column value from the content provider for a
     * "content" Uri. It returns null for any other scheme, a missing or empty column, or a failed
     * query.
     */
    public static String getPathFromUri(final ContentResolver contentResolver, final Uri uri) {
        if (uri == null) {
            return null;
        }
        final String scheme = uri.getScheme();
        if ("file".equals(scheme)) {
            return uri.getPath();
        }
        if ("content".equals(scheme)) {
            final String[] projection = { "_data", "_display_name" };
            Cursor cursor = null;
            try {
                cursor = contentResolver.query(uri, projection, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex;
                    // For Uris starting with this gallery authority, the display name is returned
                    // in place of the "_data" column.
                    if (uri.toString().startsWith("content://com.google.android.gallery3d")) {
                        columnIndex = cursor.getColumnIndex("_display_name");
                    }
                    else {
                        columnIndex = cursor.getColumnIndex("_data");
                    }
                    if (columnIndex != -1) {
                        final String string = cursor.getString(columnIndex);
                        if (!TextUtils.isEmpty(string)) {
                            return string;
                        }
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }
    
    public static Bitmap loadCachedBitmap(final Context context, final String urlString) {
        // The cache name starts with the URL's hash code in hex, so two URLs that end in the same
        // file name still get separate files. Example: "…/a/x.png" and "…/b/x.png" map to
        // different "<hash>_x.png" files.
        final File file = new File(context.getExternalCacheDir(), Integer.toHexString(urlString.hashCode()) + "_" + URLUtil.guessFileName(urlString, null, null));
        try {
            final FileInputStream fileInputStream = new FileInputStream(file);
            final Bitmap cachedBitmap = BitmapFactory.decodeStream(fileInputStream);
            fileInputStream.close();
            if (cachedBitmap != null) {
                return cachedBitmap;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        Bitmap downloadedBitmap = null;
        try {
            final URL url = new URL(urlString);
            final InputStream inputStream = ((HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection())).getInputStream();
            // The download is streamed into the cache file first and then decoded from that file.
            // The next call can then reuse the file, and the bitmap is never decoded from the
            // network stream.
            final FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                final byte[] buffer = new byte[1024];
                int read;
                while ((read = inputStream.read(buffer, 0, 1024)) != -1) {
                    fileOutputStream.write(buffer, 0, read);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
                // a partial download is not kept in the cache
                fileOutputStream.close();
                file.delete();
                throw ex;
            }
            fileOutputStream.close();
            inputStream.close();
            final FileInputStream fileInputStream = new FileInputStream(file);
            downloadedBitmap = BitmapFactory.decodeStream(fileInputStream);
            fileInputStream.close();
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        return downloadedBitmap;
    }
    
    /**
     * Scales the bitmap to width×height, applies matrix when one is given, and compresses the
     * result as JPEG at quality. It returns a base64 data URI with line breaks written as "%20",
     * or null on failure. The caller's bitmap is never recycled here, but the copies made in this
     * method are.
     */
    public static String encodeBitmapToDataUri(final Bitmap bitmap, final int width, final int height, final int quality, final Matrix matrix) {
        Bitmap outputBitmap = null;
        Bitmap scaledBitmap = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        String dataUri = null;
        try {
            outputBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            if (matrix != null) {
                scaledBitmap = outputBitmap;
                outputBitmap = Bitmap.createBitmap(outputBitmap, 0, 0, outputBitmap.getWidth(), outputBitmap.getHeight(), matrix, true);
            }
            byteArrayOutputStream = new ByteArrayOutputStream();
            outputBitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            // Base64.DEFAULT breaks lines every 76 characters. Turning those breaks into "%20"
            // keeps the URI on a single line, and decodeScaledDataUri reverses it.
            dataUri = "data:image/jpeg;base64," + Base64.encodeToString(byteArray, Base64.DEFAULT).replace("\n", "%20");
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return dataUri;
        }
        finally {
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                }
                catch (Exception ex) {}
            }
            // createScaledBitmap hands back the caller's own bitmap when the size is unchanged
            if (outputBitmap != null && outputBitmap != bitmap) {
                try {
                    outputBitmap.recycle();
                }
                catch (Exception ex) {}
            }
            if (scaledBitmap != null && scaledBitmap != bitmap) {
                try {
                    scaledBitmap.recycle();
                }
                catch (Exception ex) {}
            }
        }
        return dataUri;
    }
}
