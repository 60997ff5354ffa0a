// Stand-in for TensorFlow Lite's Interpreter, under the names the app calls.
package org.tensorflow.lite;

import java.nio.ByteBuffer;

public class Interpreter {
    // null once closed
    public NativeInterpreterWrapper wrapper;

    public Interpreter(ByteBuffer model) {
        wrapper = new NativeInterpreterWrapper(model);
    }

    public void close() {
        wrapper = null;
    }
}
