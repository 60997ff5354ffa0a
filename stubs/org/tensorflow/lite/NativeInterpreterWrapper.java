// Stand-in for TensorFlow Lite's interpreter wrapper, under the names the app calls: models are not
// run here. It takes a TFLite flatbuffer, has the detection model's tensors (input uint8
// [1,300,300,3]; outputs float boxes [1,10,4], classes [1,10], scores [1,10] and count [1]) and a
// run fills the outputs with the values given to it (in a test, by the test), zeros otherwise.
package org.tensorflow.lite;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class NativeInterpreterWrapper {
    static final Map<Long, NativeInterpreterWrapper> wrappers = new ConcurrentHashMap<>();
    static final AtomicLong handles = new AtomicLong(1);
    // the values of each output, flattened, for the runs to come
    public static final Map<Integer, float[]> results = new ConcurrentHashMap<>();

    public long interpreterHandle;
    public long errorHandle;
    public boolean isMemoryAllocated = false;
    public Tensor[] inputTensors;
    public Tensor[] outputTensors;

    public NativeInterpreterWrapper(ByteBuffer model) {
        if (model.capacity() < 8 || model.get(4) != 'T' || model.get(5) != 'F' || model.get(6) != 'L' || model.get(7) != '3') {
            throw new IllegalArgumentException("The model is not a valid Flatbuffer buffer");
        }
        interpreterHandle = handles.getAndIncrement();
        wrappers.put(interpreterHandle, this);
        inputTensors = new Tensor[]{new Tensor(new int[]{1, 300, 300, 3}, byte.class)};
        outputTensors = new Tensor[]{new Tensor(new int[]{1, 10, 4}, float.class), new Tensor(new int[]{1, 10}, float.class),
                new Tensor(new int[]{1, 10}, float.class), new Tensor(new int[]{1}, float.class)};
    }

    public Tensor getInputTensor(int index) {
        return inputTensors[index];
    }

    public static boolean resizeInput(long handle, long errorHandle, int index, int[] shape) {
        throw new IllegalArgumentException("The model's input shape is fixed");
    }

    public static void allocateTensors(long handle, long errorHandle) {
    }

    public static void run(long handle, long errorHandle) {
        for (int i = 0; i < 4; i++) {
            ByteBuffer data = wrappers.get(handle).outputTensors[i].data;
            data.clear();
            float[] values = results.get(i);
            for (int k = 0; k < data.capacity() / 4; k++) {
                data.putFloat(values != null && k < values.length ? values[k] : 0);
            }
        }
    }

    public static int getOutputTensorIndex(long handle, int index) {
        return index;
    }
}
