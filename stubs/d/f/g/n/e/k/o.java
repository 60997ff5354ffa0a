// Stand-in for Crashlytics' user-data-writing task.
package d.f.g.n.e.k;

public class o implements Runnable {
    public final w controller;
    public final e1 metadata;

    public o(w controller, e1 metadata) {
        this.controller = controller;
        this.metadata = metadata;
    }

    @Override
    public void run() {
        controller.userId = metadata.a;
    }
}
