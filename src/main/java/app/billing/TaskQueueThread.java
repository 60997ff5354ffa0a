package app.billing;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * A worker thread that runs the tasks given to it one at a time, in the order they came.
 */
public class TaskQueueThread extends Thread {
    public final LinkedBlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();

    public TaskQueueThread() {
        super("TaskQueueThread");
        setDaemon(true);
    }

    public void enqueue(Runnable task) {
        tasks.add(task);
    }

    @Override
    public void run() {
        while (true) {
            try {
                tasks.take().run();
            } catch (InterruptedException e) {
                return;
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
