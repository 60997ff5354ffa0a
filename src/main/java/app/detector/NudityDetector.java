/*
 * Runs a TensorFlow Lite detection model on 300×300 RGB images and hands filtered detections to a
 * Listener. The constructor starts a worker HandlerThread. Its first task, loadModel, blocks until
 * ModelManager signals loaded, then builds an Interpreter from the RemoteFile buffer or, failing
 * that, from the file at modelPath. isReady stays false while that task is pending. detectBitmap
 * packs pixels into the shared inputBuffer and calls runInference, which drives the interpreter's
 * native wrapper directly, applies per-class thresholds, clamps boxes to the image and reports the
 * results. pixels, inputBuffer and the output arrays are reused by every call, so calls must not
 * overlap.
 */
package app.detector;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import app.billing.ByteBufferFetcher;
import app.billing.RemoteFile;

import app.util.TextBuilder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.tensorflow.lite.Interpreter;
import org.tensorflow.lite.NativeInterpreterWrapper;
import org.tensorflow.lite.Tensor;

public class NudityDetector extends ObjectDetector {

    public static boolean globalFlag;

    public int detectorId = 0;

    public Handler workerHandler;
    public HandlerThread workerThread;

    public boolean hadResults = false;
    public Bitmap lastBitmap = null;

    public long totalTime = 0;

    public float[] thresholds = null;

    /**
     * One ARGB int per pixel of a 300×300 image. It is shared by detectBitmap and by the snapshot
     * rebuild in runInference.
     */
    public int[] pixels = null;

    public Interpreter interpreter = null;
    /**
     * Holds the model-loading task until that task finishes, which keeps isReady false.
     */
    public Runnable pendingTask = null;

    /**
     * Three bytes (R, G, B) per pixel, 270000 in all. The buffer is direct and native-ordered so
     * runInference can hand it straight to the input tensor instead of copying it through
     * Tensor.buffer.
     */
    public ByteBuffer inputBuffer = null;
    public Object[] inputs = new Object[1];

    /**
     * Maps a model output index to the Java array it is read into. It is refilled with the same
     * four arrays on each run.
     */
    public Map<Integer, Object> outputs = new HashMap<>();

    public NudityDetector(int detectorId) {
        this.detectorId = detectorId;

        pixels = new int[300 * 300];
        inputBuffer = ByteBuffer.allocateDirect(3 * 300 * 300);
        inputBuffer.order(ByteOrder.nativeOrder());

        workerThread = new HandlerThread("TFLiteNudityObjectDetector");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        // pendingTask is assigned inside the post expression, before the post happens, so it is
        // non-null before the handler can run the task and clear it.
        workerHandler.post(pendingTask = new Runnable() {
            @Override
            public void run() {
                try {
                    loadModel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                pendingTask = null;
            }
        });
    }

    /**
     * Runs on the worker thread. Returns false when no model buffer could be obtained, or when
     * release happened while the interpreter was being built.
     */
    public boolean loadModel() {
        ModelManager modelManager = ModelManager.getInstance();

        synchronized (modelManager) {
            // loaded is tested under the same monitor the loader thread sets it on, so a notifyAll
            // sent before this point does not leave the thread waiting.
            if (modelManager.loaded == false) {
                try {
                    modelManager.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        ByteBuffer modelBuffer = null;

        if (modelManager.model != null) {
            modelBuffer = modelManager.model.readBuffer(true);
        }

        // Fallback when there is no RemoteFile or it returned no buffer: read modelPath on a
        // ByteBufferFetcher thread. join(0) waits with no time limit, and the buffer is taken only
        // if the thread has ended and marked itself done.
        if (modelBuffer == null) {
            String modelPath = modelManager.modelPath;
            ByteBufferFetcher fetcher = new ByteBufferFetcher(modelPath);
            try {
                fetcher.start();

                fetcher.join(0);
                if (!fetcher.isAlive() && fetcher.done) {
                    modelBuffer = fetcher.buffer;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (modelBuffer == null) {
            return false;
        }

        // Holding the detector's lock keeps the synchronized release from running between creating
        // the interpreter and the workerThread check.
        synchronized (this) {
            interpreter = new Interpreter(modelBuffer);
            // a release during the load leaves no interpreter open
            if (workerThread == null) {
                interpreter.close();
                interpreter = null;
                return false;
            }
        }
        RemoteFile remoteFile = ModelManager.getInstance().model;

        if (remoteFile != null) {
            boolean remote = remoteFile.remote;
        }

        return true;
    }

    /**
     * Output arrays sized for up to 10 detections. Each box holds four normalized coordinates,
     * read in runInference as top, left, bottom, right.
     */
    public float[][][] boxes = new float[1][10][4];
    public float[][] classes = new float[1][10];
    public float[][] confidences = new float[1][10];
    public float[] numDetections = new float[1];

    /**
     * The latest detections. runInference replaces the whole list under the lock at the end of
     * each run.
     */
    public ArrayList<Detection> results = new ArrayList<>();

    /**
     * True only when the detector is active, the interpreter exists, loading has finished and
     * intervalMs has passed since lastRunTime. An intervalMs of 0 turns throttling off. For
     * example, with intervalMs 100 and lastRunTime 5000, it turns true at elapsedRealtime 5100.
     */
    @Override
    public synchronized boolean isReady() {
        if (!active) {
            return false;
        }

        if (interpreter == null) {
            return false;
        }

        if (pendingTask != null) {
            return false;
        }

        if (intervalMs == 0) {
            return true;
        }

        return (SystemClock.elapsedRealtime() - lastRunTime) >= intervalMs;
    }

    /**
     * Stops work in this order: clear active so isReady fails, drop queued tasks, quit the looper
     * after the message in progress, then close the interpreter. loadModel checks the cleared
     * workerThread, so it closes an interpreter it builds after this point.
     */
    @Override
    public synchronized void release() {
        synchronized (this) {
            active = false;
        }

        workerHandler.removeCallbacksAndMessages(null);

        if (workerThread != null) {
            workerThread.quitSafely();
            workerThread = null;
        }

        if (interpreter != null) {
            interpreter.close();
            interpreter = null;
        }
    }

    /**
     * Processing time is measured in ms since startTime. The bitmap is passed only when needBitmap
     * is set. Listener exceptions are printed and swallowed, so the caller carries on.
     */
    public void notifyListener(int id, ArrayList<Detection> allResults, Bitmap bitmap, long startTime, boolean needBitmap, NudityDetector.Listener listener) {
        if (listener == null) {
            return;
        }

        try {
            int processingTime = (int) (SystemClock.elapsedRealtime() - startTime);
            if (needBitmap) {
                listener.onDetection(id, allResults, processingTime, bitmap);
            } else {
                listener.onDetection(id, allResults, processingTime, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a JSON array of objects with id and score into an array indexed by id. Its size is the
     * largest id among entries that have both keys, plus one, and slots with no entry get
     * minScore. For example, [{"id":2,"score":0.7}] with minScore 0.5 gives [0.5, 0.5, 0.7].
     * Returns null for null text, an empty array, no usable id, or malformed JSON.
     */
    public float[] parseThresholds(String text) {
        if (text == null) {
            return  null;
        }

        try {
            JSONArray labels = new JSONArray(text);
            if (labels.length() > 0) {
                int maxId = -1;
                for (int i=0;i<labels.length();i++) {
                    JSONObject label = labels.getJSONObject(i);
                    if (label.has("id") && label.has("score")) {
                        int id = label.getInt("id");
                        if (maxId < id) {
                            maxId = id;
                        }
                    }
                }
                // Reached when every entry lacks a key or has a negative id.
                if (maxId < 0) {
                    return null;
                }

                float[] thresholds = new float[maxId + 1];
                Arrays.fill(thresholds, minScore);
                for (int i=0;i<labels.length();i++) {
                    JSONObject label = labels.getJSONObject(i);
                    if (!label.has("id")) {
                        continue;
                    }

                    int id = label.getInt("id");
                    // Every id that also has a score was counted in maxId, so the write below
                    // stays inside the array.
                    if (id < 0) {
                        continue;
                    }

                    if (label.has("score")) {
                        thresholds[id] = (float) label.getDouble("score");
                    }
                }

                return thresholds;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return null;
    }

    /**
     * Scales a bitmap that is not already 300×300 to that size and packs it into inputBuffer as
     * RGB bytes, dropping alpha. It then runs inference and afterwards recycles only the scaled
     * copy it made.
     */
    public void detectBitmap(final int id, Bitmap bitmap, final long startTime, final float threshold, final float[] thresholds, final boolean needBitmap, final NudityDetector.Listener listener) {

        Bitmap scaledBitmap = null;

        if ((bitmap.getWidth() != 300) || (bitmap.getHeight() != 300)) {
            scaledBitmap = Bitmap.createScaledBitmap(bitmap, 300, 300, true);
            bitmap = scaledBitmap;
        }

        // Copy image pixel data to inputBuffer.
        bitmap.getPixels(
                pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int[] pixels = this.pixels;

        // rewind moves the position back to 0, so each run overwrites the same 270000 bytes.
        inputBuffer.rewind();
        for (int pixel : pixels) {
            // R, G, B 각각 1 byte 씩.
            inputBuffer.put((byte) ((pixel >> 16) & 0xFF));
            inputBuffer.put((byte) ((pixel >> 8) & 0xFF));
            inputBuffer.put((byte) (pixel & 0xFF));
        }

        runInference(id, bitmap, inputBuffer, startTime, threshold, thresholds, needBitmap, listener);

        if (scaledBitmap != null) {
            scaledBitmap.recycle();
        }
    }

    /**
     * Drives the interpreter's NativeInterpreterWrapper directly. It resizes inputs when needed,
     * allocates tensors, copies inputs, runs the model, refreshes output shapes and copies the
     * outputs into the arrays. It then filters and clamps detections, publishes them, notifies the
     * listener and updates the timing statistics.
     */
    public void runInference(final int id, final Bitmap bitmap, ByteBuffer inputBuffer, final long startTime, final float threshold, final float[] thresholds, final boolean needBitmap, final NudityDetector.Listener listener)
    {
        // 0: boxes, 1: classes, 2: confidences, 3: numDetections
        inputs[0] = inputBuffer;
        outputs.put(0, boxes);
        outputs.put(1, classes);
        outputs.put(2, confidences);
        outputs.put(3, numDetections);

        // run the interpreter over all inputs and outputs
        NativeInterpreterWrapper wrapper = interpreter.wrapper;
        if (wrapper == null) {
            throw new IllegalStateException("Internal error: The Interpreter has already been closed.");
        }
        if (inputs == null || inputs.length == 0) {
            throw new IllegalArgumentException("Input error: Inputs should not be null or empty.");
        }
        if (outputs == null || outputs.isEmpty()) {
            throw new IllegalArgumentException("Input error: Outputs should not be null or empty.");
        }

        // resize inputs whose shape differs from the tensor's
        for (int i = 0; i < inputs.length; i++) {
            Tensor tensor = wrapper.getInputTensor(i);
            Object input = inputs[i];
            int[] newShape;
            // A ByteBuffer carries no shape, so only array inputs can trigger a resize. The buffer
            // placed in inputs above never does.
            if (input != null && !(input instanceof ByteBuffer)) {
                tensor.throwIfTypeIsIncompatible(input);
                newShape = new int[Tensor.computeNumDimensions(input)];
                Tensor.fillShape(input, 0, newShape);
                if (Arrays.equals(tensor.shapeCopy, newShape)) {
                    newShape = null;
                }
            } else {
                newShape = null;
            }
            // A successful resize invalidates the allocation. The flag is cleared to force
            // allocateTensors below, and the cached input shape is read again from native.
            if (newShape != null && NativeInterpreterWrapper.resizeInput(wrapper.interpreterHandle, wrapper.errorHandle, i, newShape)) {
                wrapper.isMemoryAllocated = false;
                Tensor[] inputTensors = wrapper.inputTensors;
                if (inputTensors[i] != null) {
                    Tensor resized = inputTensors[i];
                    resized.shapeCopy = Tensor.shape(resized.nativeHandle);
                }
            }
        }

        // Output shapes can change only when tensors are allocated, so this flag is kept to
        // re-read them after the run.
        boolean needsAllocation = !wrapper.isMemoryAllocated;
        if (needsAllocation) {
            NativeInterpreterWrapper.allocateTensors(wrapper.interpreterHandle, wrapper.errorHandle);
            wrapper.isMemoryAllocated = true;
        }

        for (int i = 0; i < inputs.length; i++) {
            Tensor tensor = wrapper.getInputTensor(i);
            Object input = inputs[i];
            if (input == null) {
                if (!Tensor.hasDelegateBufferHandle(tensor.nativeHandle)) {
                    throw new IllegalArgumentException("Null inputs are allowed only if the Tensor is bound to a buffer handle.");
                }
            } else {
                tensor.throwIfDataIsIncompatible(input);
                if (input instanceof ByteBuffer) {
                    ByteBuffer byteInput = (ByteBuffer) input;
                    // A direct, native-ordered buffer is written to native directly. Any other
                    // buffer is copied through the tensor's own buffer view.
                    if (byteInput.isDirect() && byteInput.order() == ByteOrder.nativeOrder()) {
                        Tensor.writeDirectBuffer(tensor.nativeHandle, byteInput);
                    } else {
                        Tensor.buffer(tensor.nativeHandle).order(ByteOrder.nativeOrder()).put(byteInput);
                    }
                } else {
                    Tensor.writeMultiDimensionalArray(tensor.nativeHandle, input);
                }
            }
        }

        System.nanoTime();
        NativeInterpreterWrapper.run(wrapper.interpreterHandle, wrapper.errorHandle);
        System.nanoTime();

        if (needsAllocation) {
            Tensor[] outputTensors = wrapper.outputTensors;
            for (int i = 0; i < outputTensors.length; i++) {
                if (outputTensors[i] != null) {
                    Tensor tensor = outputTensors[i];
                    tensor.shapeCopy = Tensor.shape(tensor.nativeHandle);
                }
            }
        }

        // Copies each requested output into its array. An output Tensor object is created from its
        // native index the first time it is needed.
        for (Map.Entry<Integer, Object> entry : outputs.entrySet()) {
            int index = entry.getKey().intValue();
            if (index < 0 || index >= wrapper.outputTensors.length) {
                throw new IllegalArgumentException(TextBuilder.concat("Invalid output Tensor index: ", index));
            }
            Tensor[] outputTensors = wrapper.outputTensors;
            Tensor tensor = outputTensors[index];
            if (tensor == null) {
                long handle = wrapper.interpreterHandle;
                int outputTensorIndex = NativeInterpreterWrapper.getOutputTensorIndex(handle, index);
                tensor = outputTensors[index] = new Tensor(Tensor.create(handle, outputTensorIndex));
            }
            Object value = entry.getValue();
            if (value == null) {
                if (!Tensor.hasDelegateBufferHandle(tensor.nativeHandle)) {
                    throw new IllegalArgumentException("Null outputs are allowed only if the Tensor is bound to a buffer handle.");
                }
                continue;
            }
            tensor.throwIfDataIsIncompatible(value);
            if (value instanceof ByteBuffer) {
                ((ByteBuffer) value).put(Tensor.buffer(tensor.nativeHandle).order(ByteOrder.nativeOrder()));
                continue;
            }
            Tensor.readMultiDimensionalArray(tensor.nativeHandle, value);
        }

        // The model gives the detection count as a float. It is truncated to the number of valid
        // rows.
        ArrayList<Detection> results = new ArrayList<>((int) numDetections[0]);

        for (int i=0;i<((int)numDetections[0]);i++) {
            int classNum = ((int)classes[0][i]) + 1; // 1-indexed
            float score = confidences[0][i];

            // use thresholds[classNum] if defined, else threshold

            boolean disqualified = false;

            // Example: a classes value of 0 gives classNum 1. With thresholds [0.5, 0.8], a score
            // of 0.7 is dropped because it is below 0.8. For classNum 2 the array is too short, so
            // the threshold argument applies instead.
            if (thresholds != null && thresholds.length > classNum) {
                disqualified = score < thresholds[classNum];
            } else {
                disqualified = score < threshold;
            }

            if (disqualified) {
                continue;
            }

            // 모델 출력 좌표에 입력 크기 (300, 300) 을 곱해 픽셀 좌표로 바꾼다.

            float left = boxes[0][i][1] * 300;
            float top = boxes[0][i][0] * 300;
            float right = boxes[0][i][3] * 300;
            float bottom = boxes[0][i][2] * 300;

            // Each edge is clamped to 0..299 so the box stays inside the 300×300 input. For
            // example, a right edge of 1.02 becomes 306 and then 299.
            if (left < 0) {
                left = 0;
            } else if (left >= 300) {
                left = 299;
            }

            if (top < 0) {
                top = 0;
            } else if (top >= 300) {
                top = 299;
            }

            if (right < 0) {
                right = 0;
            } else if (right >= 300) {
                right = 299;
            }

            if (bottom < 0) {
                bottom = 0;
            } else if (bottom >= 300) {
                bottom = 299;
            }

            RectF location = new RectF(left, top, right, bottom);
            // The Detection id is the row index in the model output, so ids have gaps where rows
            // were filtered out.
            results.add(new Detection(i, classNum, score, location));
        }

        // The list is swapped in whole, so a reader holding the lock sees either the old list or
        // the complete new one.
        synchronized (this) {
            this.results = results;
        }

        // With a bitmap, reporting goes through notifyListener with the caller's id. Without a
        // bitmap, detectorId is reported instead. An empty result is sent only once after a run
        // that had detections, and repeated empty runs stay silent.
        if (bitmap != null) {
            notifyListener(id, results, bitmap, startTime, needBitmap, listener);
        } else if (listener != null) {
            if (results.size() == 0) {
                if (hadResults) {
                    try {
                        int processingTime = (int)(SystemClock.elapsedRealtime() - startTime);
                        listener.onDetection(detectorId, results, processingTime, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    hadResults = false;
                }
            } else {
                Bitmap rectBitmap = null;
                // A snapshot is built only for the detector's own listener, and only once per
                // needBitmap request, because needBitmap is cleared afterwards. The image is
                // rebuilt from inputBuffer as opaque ARGB.
                if (listener == this.listener && this.needBitmap) {
                    try {
                        // rebuild the input image from the buffer
                        inputBuffer.rewind();
                        for (int i=0;i<pixels.length;i++) {
                            byte r = inputBuffer.get();
                            byte g = inputBuffer.get();
                            byte b = inputBuffer.get();

                            // The masks undo the sign extension of the bytes. For example, r =
                            // (byte) 0xC8 is -56, and -56 << 16 masked with 0xFF0000 gives
                            // 0xC80000.
                            pixels[i] = 0xFF000000 | ((r << 16) & 0xFF0000) | ((g << 8) & 0xFF00) | (b & 0xFF);
                        }

                        rectBitmap = Bitmap.createBitmap(pixels, 300, 300, Bitmap.Config.ARGB_8888);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    this.needBitmap = false;
                }

                try {
                    int processingTime = (int)(SystemClock.elapsedRealtime() - startTime);
                    listener.onDetection(detectorId, results, processingTime, rectBitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The previous snapshot is recycled only once a new one replaces it, after the
                // listener has been called.
                if (rectBitmap != null) {
                    if (lastBitmap != null) {
                        lastBitmap.recycle();
                    }
                    lastBitmap = rectBitmap;
                }

                hadResults = true;
            }
        }

        // Running average. For example, runs of 40 ms and 60 ms give totalTime 100, runCount 2 and
        // avgTimeMs 50.
        totalTime += (SystemClock.elapsedRealtime() - startTime);
        runCount++;
        avgTimeMs = (int) (totalTime / runCount);
    }
}
