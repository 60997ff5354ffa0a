// Stand-in for TensorFlow Lite's Interpreter, under the names the app calls.
package l.c.a;

import org.tensorflow.lite.NativeInterpreterWrapper;

import java.nio.ByteBuffer;

public class c_2 {
    // the wrapper, null once closed
    public NativeInterpreterWrapper b;

    public c_2(ByteBuffer model) {
        b = new NativeInterpreterWrapper(model);
    }

    public void close() {
        b = null;
    }
}
