// Stand-in for Crashlytics' log-writing task.
package d.f.g.n.e.k;

public class m_2 implements Runnable {
    public final w controller;
    public final long timestamp;
    public final String message;

    public m_2(w controller, long timestamp, String message) {
        this.controller = controller;
        this.timestamp = timestamp;
        this.message = message;
    }

    @Override
    public void run() {
        controller.logs.add(timestamp + " " + message);
    }
}
