/*
 * Runnable that hands its stored path to the owner's sendImageUpdate when run.
 */
package app.call;

public class ImageUpdateTask implements Runnable {
	public final String path;
	public final ImageCaptureHandler owner;
	public ImageUpdateTask(ImageCaptureHandler o, String path) {owner = o; this.path = path;}
	@Override
	public void run() {
        owner.sendImageUpdate(path);
    }
}
