// Stand-in for TensorFlow Lite's Tensor, under the names the app calls: a shape, an element type
// and the data in a direct buffer, reached through its handle.
package org.tensorflow.lite;

import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Tensor {
    static final Map<Long, Tensor> tensors = new ConcurrentHashMap<>();

    public long nativeHandle;
    public int[] shapeCopy;
    public final Class<?> type;
    public final ByteBuffer data;

    Tensor(int[] shape, Class<?> type) {
        nativeHandle = NativeInterpreterWrapper.handles.getAndIncrement();
        shapeCopy = shape;
        this.type = type;
        int count = 1;
        for (int dimension : shape) {
            count *= dimension;
        }
        data = ByteBuffer.allocateDirect(count * (type == float.class ? 4 : 1)).order(ByteOrder.nativeOrder());
        tensors.put(nativeHandle, this);
    }

    public Tensor(long handle) {
        Tensor tensor = tensors.get(handle);
        nativeHandle = handle;
        shapeCopy = tensor.shapeCopy;
        type = tensor.type;
        data = tensor.data;
    }

    public void throwIfTypeIsIncompatible(Object value) {
        Class<?> element = value.getClass();
        while (element.isArray()) {
            element = element.getComponentType();
        }
        if (element != type) {
            throw new IllegalArgumentException("Cannot convert between a TensorFlowLite tensor with type " + type + " and " + element);
        }
    }

    public void throwIfDataIsIncompatible(Object value) {
        if (value instanceof ByteBuffer) {
            if (((ByteBuffer) value).capacity() != data.capacity()) {
                throw new IllegalArgumentException("Cannot copy between a TensorFlowLite tensor with " + data.capacity() + " bytes and a buffer with " + ((ByteBuffer) value).capacity());
            }
            return;
        }
        throwIfTypeIsIncompatible(value);
        int[] shape = new int[computeNumDimensions(value)];
        fillShape(value, 0, shape);
        if (!Arrays.equals(shape, shapeCopy)) {
            throw new IllegalArgumentException("Cannot copy between a TensorFlowLite tensor with shape " + Arrays.toString(shapeCopy) + " and an object with shape " + Arrays.toString(shape));
        }
    }

    public static int computeNumDimensions(Object value) {
        // An empty array throws ArrayIndexOutOfBoundsException here, whereas TensorFlow Lite
        // throws IllegalArgumentException for zero-length arrays.
        return value.getClass().isArray() ? 1 + computeNumDimensions(Array.get(value, 0)) : 0;
    }

    /**
     * Only the first element at each level is measured, so ragged arrays pass here, whereas
     * TensorFlow Lite rejects mismatched lengths.
     */
    public static void fillShape(Object value, int dimension, int[] shape) {
        if (dimension < shape.length) {
            shape[dimension] = Array.getLength(value);
            fillShape(Array.get(value, 0), dimension + 1, shape);
        }
    }

    public static int[] shape(long handle) {
        return tensors.get(handle).shapeCopy;
    }

    /**
     * Always false here, whereas TensorFlow Lite answers true when a delegate has bound a buffer
     * handle.
     */
    public static boolean hasDelegateBufferHandle(long handle) {
        return false;
    }

    public static void writeDirectBuffer(long handle, ByteBuffer buffer) {
        ByteBuffer data = tensors.get(handle).data;
        data.clear();
        data.put(buffer.duplicate().rewind());
    }

    public static ByteBuffer buffer(long handle) {
        return tensors.get(handle).data.duplicate().clear();
    }

    public static void writeMultiDimensionalArray(long handle, Object value) {
        ByteBuffer data = buffer(handle).order(ByteOrder.nativeOrder());
        copy(value, data, true);
    }

    public static void readMultiDimensionalArray(long handle, Object value) {
        ByteBuffer data = buffer(handle).order(ByteOrder.nativeOrder());
        copy(value, data, false);
    }

    static void copy(Object array, ByteBuffer data, boolean write) {
        for (int i = 0; i < Array.getLength(array); i++) {
            Object item = Array.get(array, i);
            if (item.getClass().isArray()) {
                copy(item, data, write);
            } else if (item instanceof Float) {
                if (write) {
                    data.putFloat((Float) item);
                } else {
                    Array.setFloat(array, i, data.getFloat());
                }
            } else if (write) {
                data.put((Byte) item);
            } else {
                Array.setByte(array, i, data.get());
            }
        }
    }

    public static long create(long interpreterHandle, int outputIndex) {
        return NativeInterpreterWrapper.wrappers.get(interpreterHandle).outputTensors[outputIndex].nativeHandle;
    }
}
