/*
 * Resolves a picked or captured URI to a file path and decodes it as an image, downloading it
 * first when the path is an http address. It then scales the image, reads its rotation from EXIF,
 * and hands the owner a JSON string holding a data URI with the displayed width and height.
 * Results flow back only through the owner's sendImageUpdate, sendFileInfo and onFileChosen, and
 * for request code 1001 delivery is delayed through the owner's handler. When no image can be
 * made, an empty image update is sent. For request code 1002 the file is then probed as a video
 * and reported as video or other; for other codes onFileChosen(null) ends the task.
 */
package app.call;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;

import androidx.exifinterface.media.ExifInterface;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;

import app.billing.ImageUtils;

public class ImageProcessTask implements Runnable {

    public final Uri imageUri;
    public final int requestCode;
    public final ImageCaptureHandler owner;

    public ImageProcessTask(final ImageCaptureHandler owner, final Uri imageUri, final int requestCode) {
        this.owner = owner;
        this.imageUri = imageUri;
        this.requestCode = requestCode;
    }

    @Override
    public void run() {
        String imagePath = null;
        try {
            // On API 24 and later, a URI whose path contains ___temp.jpg is replaced by
            // owner.tempImagePath, and any other URI goes through the content resolver. Any
            // exception here leaves imagePath null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imagePath = imageUri.getPath();
                if (imagePath.indexOf("___temp.jpg") == -1) {
                    imagePath = ImageUtils.getPathFromUri(owner.activity.getContentResolver(), imageUri);
                } else {
                    imagePath = owner.tempImagePath;
                }
            } else {
                imagePath = ImageUtils.getPathFromUri(owner.activity.getContentResolver(), imageUri);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Without a path nothing can be read, so both the image update and the file choice are
        // reported empty.
        if (imagePath == null) {
            owner.sendImageUpdate(null);
            owner.onFileChosen(null);
            return;
        }

        Bitmap srcBitmap = null;
        String filePath = imagePath;
        // handled becomes true only once a JSON result has been sent or scheduled, and it decides
        // whether the fallback reporting below runs.
        boolean handled = false;
        try {
            srcBitmap = BitmapFactory.decodeFile(imagePath);
            // decodeFile returns null when the path is not a readable local image, and only then
            // is an http path tried as a download.
            if (srcBitmap == null) {
                if (imagePath.startsWith("http")) {
                    // a remote image is downloaded beside the temporary file, which sendImageUpdate
                    // deletes, and decoded from there
                    File copy = new File(owner.tempImageFile.getParentFile(), "___remote.jpg");
                    try (InputStream input = FirebasePerfUrlConnection.openStream(new URL(imagePath))) {
                        try (FileOutputStream output = new FileOutputStream(copy)) {
                            int read;
                            byte[] data = new byte[4096];
                            while ((read = input.read(data)) != -1) {
                                output.write(data, 0, read);
                            }
                            // From here filePath names the downloaded copy, so the EXIF read and
                            // the file length below use that copy.
                            filePath = copy.getPath();
                            srcBitmap = BitmapFactory.decodeFile(filePath);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (srcBitmap != null) {
                            srcBitmap.recycle();
                            srcBitmap = null;
                        }
                    }
                }
            }

            if (srcBitmap != null) {
                int width = srcBitmap.getWidth();
                int height = srcBitmap.getHeight();
                // Shrinks only when both sides reach maxHeight, so the longer side becomes
                // maxHeight; for example, 4000x3000 with maxHeight 1000 gives a scale of 0.25 and
                // 1000x750.
                if (width >= owner.maxHeight && height >= owner.maxHeight) {
                    float scale = (float)owner.maxHeight / (width > height ? width : height);
                    width = (int)(width * scale);
                    height = (int)(height * scale);
                }

                int rotation = 0;
                File file = new File(filePath);
                try {
                    ExifInterface exifInterface = new ExifInterface(file.getAbsolutePath());
                    // Only the three rotation tags map to an angle; mirrored or undefined
                    // orientations and an unreadable EXIF block leave rotation at 0.
                    int exifOrientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                    if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        rotation = 90;
                    } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        rotation = 180;
                    } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        rotation = 270;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // matrix stays null for an unrotated image.
                Matrix matrix = null;
                if (rotation != 0) {
                    matrix = new Matrix();
                    matrix.setRotate(rotation);
                }

                String dataUri = ImageUtils.encodeBitmapToDataUri(srcBitmap, width, height, owner.maxWidth, matrix);
                if (dataUri != null) {
                    int imageWidth;
                    int imageHeight;
                    JSONObject json;
                    String imageJson;
                    imageJson = dataUri;

                    json = new JSONObject();
                    json.put("image", imageJson);
                    // A quarter turn swaps the sides, so a 1000x750 bitmap tagged 90 is described
                    // as 750x1000, while the encoder still receives the unswapped sizes.
                    if (rotation == 90 || rotation == 270) {
                        imageWidth = height;
                        imageHeight = width;
                        json.put("width", imageWidth);
                        json.put("height", imageHeight);
                    } else {
                        imageWidth = width;
                        imageHeight = height;
                        json.put("width", imageWidth);
                        json.put("height", imageHeight);
                    }
                    imageJson = json.toString();
                    // Request code 1001 posts an ImageUpdateTask two seconds later; otherwise the
                    // update and file info go out at once, and sendFileInfo gets the unswapped
                    // width and height.
                    if (requestCode == 1001) {
                        owner.handler.postDelayed(new ImageUpdateTask(owner, imageJson), 2000);
                    } else {
                        // the length is read first: sendImageUpdate deletes the temporary file
                        long length = file.length();
                        owner.sendImageUpdate(imageJson);
                        owner.sendFileInfo(filePath, "image", length, width, height, 0);
                    }
                    // The bitmap is nulled after recycling so the finally block does not recycle
                    // it a second time.
                    srcBitmap.recycle();
                    srcBitmap = null;
                    handled = true;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (srcBitmap != null) {
                srcBitmap.recycle();
            }
        }
        // A delivered image ends the task; otherwise an empty image update is sent before any
        // fallback.
        if (!handled) {
            owner.sendImageUpdate(null);
        } else {
            return;
        }

        if (requestCode != 1002) {
            owner.onFileChosen(null);
            return;
        }

        // The probe uses the resolved path, not a downloaded copy.
        File file = new File(imagePath);
        if (!file.exists()) {
            owner.onFileChosen(null);
            return;
        }

        handled = false;
        MediaMetadataRetriever retriever = null;

        try (FileInputStream input = new FileInputStream(file)) {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(input.getFD());
            // A missing duration makes Long.valueOf throw, which the catch treats as not a video;
            // a zero duration also falls through.
            long duration = Long.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

            if (duration != 0) {
                int width = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                int height = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                if (width > 0 && height > 0) {
                    owner.sendFileInfo(imagePath, "video", file.length(), width, height, duration);
                    handled = true;
                }
            }
        } catch (Throwable e) {
            // not a readable video; it is reported as another file below
        } finally {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Anything that is not a readable video with positive dimensions is reported as other,
        // with zero size and duration.
        if (!handled) {
            owner.sendFileInfo(imagePath, "other", file.length(), 0, 0, 0);
        }
    }
}
