/*
 * Holds shared OpenGL ES 2.0 helpers: reporting GL errors, packing vertex data, sizing and
 * aspect-correcting frames, uploading textures, and fetching text files. loadTexture reads a
 * bitmap from the app assets, falls back to ImageUtils.loadCachedBitmap for a disk-cached
 * download, and then uploads it to a new texture. fetchText follows the same order for text: it
 * tries a file in the external cache directory, then the network, and it saves what it downloads.
 * The GL methods need a current GL context on the calling thread. loggedErrors is static state
 * shared by every checkGlError call.
 */
package app.billing;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.webkit.URLUtil;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashSet;

import vixr.bermuda.MainActivity;
import vixr.bermuda.MyApplication;

public class GlHelper
{
    /**
     * Holds the messages checkGlError has already sent to CrashReporter, for the life of the
     * process, so a failure that repeats every frame is reported only once.
     */
    public static HashSet<String> loggedErrors;
    // where textures missing from the assets are downloaded from
    public static String textureUrl = "https://textures.example/";
    
    static {
        GlHelper.loggedErrors = new HashSet<String>();
    }
    
    /**
     * glGetError returns one pending flag per call, so this loops until it gets 0. It returns the
     * last code read, or 0 when nothing was pending. Call it right after the GL call named by
     * glCall so the message blames the right call.
     */
    public static int checkGlError(final String method, final String glCall) {
        int lastError = 0;
        int error = GLES20.glGetError();
        while (error != 0) {
            final String message = "Failed " + method + "(). Because: Failed " + glCall + "(). glError: " + error;
            // Report each distinct failure only once
            if (GlHelper.loggedErrors.add(message)) {
                CrashReporter.recordException(new RuntimeException(message));
            }
            lastError = error;
            error = GLES20.glGetError();
        }
        return lastError;
    }
    
    /**
     * GL reads this memory outside the Java heap, so the buffer is direct and in native byte
     * order, at 4 bytes per float (8 floats take 32 bytes). An empty array gives null, not an
     * empty buffer.
     */
    public static FloatBuffer toFloatBuffer(final float[] array) {
        if (array.length == 0) {
            return null;
        }
        final ByteBuffer byteBuffer = ByteBuffer.allocateDirect(array.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        final FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
        floatBuffer.put(array);
        // put() leaves the position at the end, so rewind it or readers would see no data.
        floatBuffer.position(0);
        return floatBuffer;
    }
    
    /**
     * Shrinks width×height to a box whose width/height is aspectRatio divided by the mode's ratio.
     * Example with FIT (ratio 1), 1080×1920 and aspectRatio 1: width min(1080, 1920) = 1080,
     * height min(1920, 1080) = 1080. With BALANCED (ratio 0.5625): width min(1080, 3413) = 1080,
     * height min(1920, 1920) = 1920.
     */
    public static Point computeScaledSize(final ScaleMode scaleMode, final float aspectRatio, final int width, final int height) {
        int scaledWidth = width;
        int scaledHeight = height;
        float ratio;
        switch (scaleMode) {
            case SCALE_ASPECT_FIT: {
                ratio = 1.0f;
                break;
            }
            case SCALE_ASPECT_BALANCED: {
                ratio = 0.5625f;
                break;
            }
            default: {
                ratio = 0.0f;
                break;
            }
        }
        // FILL, or an aspectRatio of 0, skips the scaling and returns the input size unchanged.
        if (ratio != 0.0f && aspectRatio != 0.0f) {
            scaledWidth = Math.min(width, Math.round(height / ratio * aspectRatio));
            scaledHeight = Math.min(height, Math.round(width / ratio / aspectRatio));
        }
        return new Point(scaledWidth, scaledHeight);
    }
    
    public static float[] createAspectMatrix(final boolean mirror, final float width, final float height) {
        return fillAspectMatrix(new float[16], mirror, width, height);
    }
    
    /**
     * Fills a 4×4 column-major matrix that shrinks the longer axis by shorter/longer and can flip
     * x, about the point (0.5, 0.5). It reuses the given array only when its length is 16. A zero
     * width or height returns null.
     */
    public static float[] fillAspectMatrix(float[] matrix, final boolean mirror, final float width, final float height) {
        if (width == 0.0f || height == 0.0f) {
            return null;
        }
        if (matrix == null || matrix.length != 16) {
            matrix = new float[16];
        }
        float scaleX;
        float scaleY;
        // Example for 200×100: scaleX = 100/200 = 0.5 and scaleY = 1, so x is squeezed to half
        // while y is kept.
        if (height > width) {
            scaleY = width / height;
            scaleX = 1.0f;
        }
        else {
            scaleX = height / width;
            scaleY = 1.0f;
        }
        if (mirror) {
            scaleX = -1.0f * scaleX;
        }
        Matrix.setIdentityM(matrix, 0);
        Matrix.scaleM(matrix, 0, scaleX, scaleY, 1.0f);
        // Move the scaling centre to (0.5, 0.5)
        matrix[12] -= 0.5f * (matrix[0] + matrix[4]);
        matrix[13] -= 0.5f * (matrix[1] + matrix[5]);
        matrix[12] += 0.5f;
        matrix[13] += 0.5f;
        return matrix;
    }
    
    /**
     * Returns a new GL texture name holding the image at path. It returns −1, after deleting the
     * name, when neither the assets nor the download give a bitmap. It throws when glGenTextures
     * hands back 0.
     */
    public static int loadTexture(final Context context, final String path) {
        final int[] textureIds = { 0 };
        GLES20.glGenTextures(1, textureIds, 0);
        if (textureIds[0] != 0) {
            final AssetManager assets = context.getResources().getAssets();
            Bitmap bitmap = null;
            InputStream inputStream = null;
            try {
                inputStream = assets.open(path);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            if (inputStream != null) {
                try {
                    // Any path ending in "bin" is read as raw pixels. Every other asset goes
                    // through BitmapFactory.
                    if (path.endsWith("bin")) {
                        // Raw ARGB_8888 pixels, 256 pixels (1024 bytes) per row
                        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        final byte[] buffer = new byte[4096];
                        byte[] pixels = null;
                        try {
                            int read;
                            while ((read = inputStream.read(buffer)) != -1) {
                                byteArrayOutputStream.write(buffer, 0, read);
                            }
                            pixels = byteArrayOutputStream.toByteArray();
                            byteArrayOutputStream.close();
                        }
                        catch (IOException ex) {
                            ex.printStackTrace();
                        }
                        // The row count comes from the byte count: a 262144-byte file gives 262144
                        // / 1024 = 256 rows.
                        final Bitmap rawBitmap = Bitmap.createBitmap(256, pixels.length / 1024, Bitmap.Config.ARGB_8888);
                        rawBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(pixels));
                        bitmap = rawBitmap;
                    }
                    else {
                        final BitmapFactory.Options options = new BitmapFactory.Options();
                        // With inScaled off, the decoded bitmap keeps the asset's own pixel size,
                        // with no scaling for screen density.
                        options.inScaled = false;
                        bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                    }
                }
                catch (Throwable t) {
                    t.printStackTrace();
                }
                try {
                    inputStream.close();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (bitmap == null) {
                // A relative path is appended to textureUrl. A path starting with "http" is used
                // as it stands. loadCachedBitmap tries its disk copy before the network.
                final String remoteUrl = textureUrl + path;
                bitmap = ImageUtils.loadCachedBitmap(context, !path.startsWith("http") ? remoteUrl : path);
                if (bitmap == null) {
                    GLES20.glDeleteTextures(1, textureIds, 0);
                    return -1;
                }
            }
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
            // Linear filtering with no mipmaps, plus clamp-to-edge wrapping, are the settings
            // OpenGL ES 2.0 accepts for textures whose sides are not powers of two.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            // texImage2D has already copied the pixels into GL, so the bitmap's memory can be
            // freed here.
            bitmap.recycle();
        }
        if (textureIds[0] == 0) {
            throw new RuntimeException("Error loading texture.");
        }
        return textureIds[0];
    }
    
    /**
     * Returns the text at path, with '\n' after every line, so the result always ends in a newline
     * and any CR LF line ends become LF. A path not starting with "http" is appended to
     * MainActivity.baseUrl. Network failures are thrown to the caller.
     */
    public static String fetchText(final String path) throws IOException {
        final StringBuilder sb = new StringBuilder();
        String url = path;
        if (!path.startsWith("http")) {
            url = MainActivity.baseUrl + path;
        }
        File file = null;
        // A URL containing "test/" skips the cache for both reading and writing, since file stays
        // null.
        if (!url.contains("test/")) {
            // The cache file name is guessed from the URL alone, so two URLs that end in the same
            // file name share one file.
            file = new File(MyApplication.getAppContext().getExternalCacheDir(), URLUtil.guessFileName(url, null, null));
            try {
                final BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
                while (true) {
                    final String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }
                    sb.append(line);
                    sb.append('\n');
                }
                bufferedReader.close();
                // A cache hit returns with no network request, so a saved copy is served for as
                // long as the file exists.
                return sb.toString();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        try {
            final URLConnection urlConnection = (URLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
            urlConnection.setConnectTimeout(3000);
            urlConnection.setReadTimeout(3000);
            final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            while (true) {
                final String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line);
                sb.append('\n');
            }
            bufferedReader.close();
            // The cache file is written only after the whole response has been read, so a failed
            // read leaves no partial file.
            if (file != null) {
                final BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file));
                bufferedWriter.write(sb.toString());
                bufferedWriter.close();
            }
        }
        catch (Exception ex) {
            throw ex;
        }
        return sb.toString();
    }
    
    /**
     * computeScaledSize has no case for SCALE_ASPECT_FILL, so FILL keeps the full target size.
     */
    public enum ScaleMode
    {
        SCALE_ASPECT_FIT, 
        SCALE_ASPECT_FILL, 
        SCALE_ASPECT_BALANCED;
    }
}
