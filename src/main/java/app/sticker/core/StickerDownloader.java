/*
 * Downloads sticker packs as zip archives and unpacks them under the app's external files folder,
 * one folder per sticker id. download() reuses a running task, reports an already unpacked folder
 * at once, or starts a DownloadTask thread. Each running task sits in the shared tasks map until
 * its run ends. Progress goes to listeners on one HandlerThread as 0, 30, 60, 90 and 100, or -1 on
 * failure. isInstalled() checks bundled assets and the unpacked folder, and it reports false while
 * a download for that id is still running.
 */
package app.sticker.core;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import app.util.TextBuilder;
import com.google.android.gms.common.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HttpsURLConnection;

import app.billing.TlsSocketFactory;

import vixr.bermuda.MainActivity;
import vixr.bermuda.MyApplication;

public class StickerDownloader {
	public static volatile StickerDownloader instance;

	/**
	 * The volatile field and the second null check inside the lock make sure only one instance is
	 * ever created, even with concurrent first calls.
	 */
	public static StickerDownloader getInstance() {
		if (instance == null) {
			synchronized (StickerDownloader.class) {
				if (instance == null) {
					instance = new StickerDownloader();
				}
			}
		}
		return instance;
	}

	/**
	 * Maps a sticker id to its running download, in insertion order. Every read and write locks on
	 * the map itself. DownloadTask.run removes its own entry when it finishes.
	 */
	public LinkedHashMap<String, DownloadTask> tasks = null;

	public HandlerThread thread = null;
	/**
	 * Every listener callback is posted to this one looper thread, so callbacks arrive in the
	 * order they were posted and never on the download thread.
	 */
	public Handler handler = null;

	/**
	 * Compares canonical paths, so "..", "." and symbolic links are resolved first. The appended
	 * separator keeps a sibling such as "/a/bc" from counting as inside "/a/b".
	 */
	private static boolean isWithin(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
	}

	public StickerDownloader() {
		tasks = new LinkedHashMap<String, DownloadTask>();
		thread = new HandlerThread("StickerDownloadListenerThread");
		thread.start();
		handler = new Handler(thread.getLooper());
	}

	/**
	 * Keeps only the first three tasks in insertion order. It cancels and drops every task from
	 * index 3 onward. For example, with five tasks, indexes 4 and 3 are cancelled, which leaves
	 * three. Cancelled threads see the flag at their next read chunk. Callers must hold or take
	 * the tasks lock.
	 */
	public void evictOldTasks() {
		synchronized (tasks) {
			int count = tasks.size();
			if (count < 4) {
				return;
			}
			try {
				String[] keys = tasks.keySet().toArray(new String[count]);
				for (int i = count - 1; i >= 3; i--) {
					DownloadTask task = tasks.get(keys[i]);
					if (task != null) {
						task.cancelled = true;
						tasks.remove(keys[i]);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns true when the listener will hear about this id. That happens when a task is already
	 * running, when the folder is already unpacked, or when a new thread starts. Returns false for
	 * a null id, with no main activity, or when the thread fails to start.
	 */
	public boolean download(String id, ProgressListener listener) {
		if (id == null) {
			return false;
		}
		MainActivity activity = MyApplication.getMainActivity();
		if (activity == null) {
			return false;
		}
		synchronized (tasks) {
			DownloadTask task = tasks.get(id);
			if (task != null) {
				task.addListener(listener);
				return true;
			}
			boolean result = false;
			try {
				StringBuilder dir = new StringBuilder();
				dir.append(activity.getExternalFilesDir(null).getPath()).append("/sticker/").append(id).append("/");
				File file = new File(dir.toString());
				result = file.isDirectory();
				if (result) {
					final String stickerId = id;
					final ProgressListener progressListener = listener;
					// An already unpacked pack is reported as a full download, 0 then 100, on the
					// handler thread, and no task is created.
					handler.post(new Runnable() {
						@Override
						public void run() {
							progressListener.onProgress(stickerId, 0);
							progressListener.onProgress(stickerId, 100);
						}
					});
				}
				if (result) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Eviction runs before the put, so the map holds at most four tasks afterwards.
			evictOldTasks();
			task = new DownloadTask(this, id, activity);
			task.addListener(listener);
			tasks.put(id, task);
			try {
				task.start();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A thread that failed to start must not stay in the map, or later calls would attach
			// listeners to it and never hear back.
			tasks.remove(id);
			return false;
		}
	}

	public synchronized boolean isInstalled(String id) {
		if (id == null) {
			return false;
		} else {
			Activity activity = MyApplication.getMainActivity();
			if (activity == null) {
				return false;
			} else if (tasks.get(id) != null) {
				return false;
			} else {
				try {
					AssetManager manager = activity.getAssets();
					if (manager != null) {
						// Packs bundled in the APK assets count as installed without any download.
						String[] files = manager.list("sticker/" + id);
						if (files != null && files.length != 0) {
							return true;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					File dir = new File(activity.getExternalFilesDir(null).getPath() + "/sticker/" + id + "/");
					return dir.isDirectory();
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
		}
	}

	/**
	 * One download thread for one sticker id. Its progress field lets late listeners catch up on
	 * the steps they missed.
	 */
	public class DownloadTask extends Thread {
		public String stickerId = null;
		public ArrayList<ProgressListener> listeners = null;

		public StickerDownloader manager = null;
		public MainActivity activity = null;

		/**
		 * Set from other threads by evictOldTasks, and read between read chunks in run.
		 */
		public volatile boolean cancelled = false;
		/**
		 * -1 until the connection is open, then the last whole percentage computed.
		 */
		public int progress = -1;

		public DownloadTask(StickerDownloader manager, String id, MainActivity activity) {
			this.activity = activity;
			this.manager = manager;
			this.stickerId = id;
			this.listeners = new ArrayList<ProgressListener>();
		}

		/**
		 * A listener added mid-download first gets the steps already passed, posted to the
		 * handler. For example, progress 75 replays 0, 30 and 60. At -1 nothing is replayed.
		 * Because the replay is posted while holding the listeners lock, it runs before any later
		 * notifyProgress for this task.
		 */
		public void addListener(ProgressListener listener) {
			if (listener == null) {
				return;
			}
			synchronized (listeners) {
				{
					int[] snapshot = null;
					if (progress == 100) {
						snapshot = new int[]{0, 30, 60, 90, 100};
					} else if (progress >= 90) {
						snapshot = new int[]{0, 30, 60, 90};
					} else if (progress >= 60) {
						snapshot = new int[]{0, 30, 60};
					} else if (progress >= 30) {
						snapshot = new int[]{0, 30};
					} else if (progress >= 0) {
						snapshot = new int[]{0};
					}
					if (snapshot != null) {
						final int[] steps = snapshot;
						Runnable r = new Runnable() {
							@Override
							public void run() {
								for (int i = 0; i < steps.length; i++) {
									listener.onProgress(stickerId, steps[i]);
								}
							}
						};
						handler.post(r);
					}
				}
				listeners.add(listener);
			}
		}

		/**
		 * Listeners are called on the handler thread under the listeners lock, so addListener
		 * waits while a notification is being delivered.
		 */
		public void notifyProgress(final int progress) {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					synchronized (listeners) {
						for (ProgressListener l : listeners) {
							l.onProgress(stickerId, progress);
						}
					}
				}
			};
			handler.post(r);
		}


		@Override
		public void run() {
			boolean result = false;
			try {
				String zip = stickerId + ".zip";
				// Spaces are stripped from the whole URL, including the ones inside the id.
				String src = (MainActivity.baseUrl + "/imgweb/sticker_native/" + zip).replaceAll(" ", "");

				String dir = activity.getExternalFilesDir(null).getPath() + "/sticker/";
				String dest = dir + stickerId + "/";
				String temp = dir + zip;

				FileInputStream fis = null;
				BufferedInputStream bis = null;
				ZipInputStream zis = null;

				HttpURLConnection connection = null;
				FileOutputStream fos = null;
				BufferedOutputStream bos = null;

				InputStream is = null;
				try {
					long bytecounter = 0;
					int totalbit = 0;

					new File(dir).mkdirs();

					final File temp1 = new File(temp);
					fos = new FileOutputStream(temp1);
					bos = new BufferedOutputStream(fos);
					URL url = new URL(src);
					try {
						connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
						totalbit = connection.getContentLength(); // 파일의 총 byte 얻기
						connection.getResponseCode();
						is = connection.getInputStream(); // url에서 byte 단위로 읽어오기 위한 InputStream 설정
					} catch (Exception e) {
						// After a TLS handshake failure, the process-wide default HTTPS socket
						// factory is replaced and the connection is tried once more. Any other
						// error is rethrown to the outer catch.
						if (e.toString().contains("javax.net.ssl.SSLHandshakeException")) {
							HttpsURLConnection.setDefaultSSLSocketFactory(new TlsSocketFactory());
							connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
							totalbit = connection.getContentLength(); // 파일의 총 byte 얻기
							connection.getResponseCode();
							is = connection.getInputStream(); // url에서 byte 단위로 읽어오기 위한 InputStream 설정
						} else {
							throw e;
						}
					}
					progress = 0;
					notifyProgress(progress);

					byte[] buffer = new byte[4096];
					int c = 0;
					boolean aborted = false;
					while ((c = is.read(buffer)) > 0) {
						if (cancelled) {
							aborted = true;
							break;
						}
						fos.write(buffer, 0, c);
						bytecounter += c;

						// 100L keeps the product in long range. For example, 300 of 1000 bytes
						// gives 30, which is sent. A chunk that jumps from 29 straight to 31 sends
						// nothing. An unknown length (0 or -1) sends no middle steps at all.
						if (totalbit > 0) {
							int progress_ = (int) ((100L * bytecounter) / totalbit);
							if (progress != progress_) {
								progress = progress_;
								if (progress_ == 30 || progress_ == 60 || progress_ == 90) {
									notifyProgress(progress_);
								}
							}
						}
					}
					connection.disconnect();
					bos.close();
					fos.close();
					// A cancelled download leaves no temporary file, and result stays false, so
					// listeners get -1.
					if (aborted) {
						temp1.delete();
					} else {
						if (temp != null && dest != null) {
							String path = TextBuilder.joinPath(dest, "/");
							try {
								boolean entried = false;
								fis = new FileInputStream(temp);
								bis = new BufferedInputStream(fis);
								zis = new ZipInputStream(bis);
								new File(path).mkdirs();
								while (true) {
									ZipEntry zipEntry = zis.getNextEntry();
									if (zipEntry == null) {
										break;
									}
									boolean isdir = zipEntry.isDirectory();
									String filename = zipEntry.getName();
									entried = true;
									File target = new File(path + filename);
									// An entry whose path resolves outside the sticker folder is
									// skipped and not written.
									if (!isWithin(new File(path), target)) {
										zis.closeEntry();
										continue;
									}
									if (isdir) {
										target.mkdirs();
									} else {
										fos = new FileOutputStream(target);
										bos = new BufferedOutputStream(fos);
										byte[] buf = new byte[4096];

										int numRead;
										while ((numRead = zis.read(buf)) > 0) {
											bos.write(buf, 0, numRead);
										}
										bos.close();
										fos.close();
									}

									zis.closeEntry();
								}
								zis.close();
								bis.close();
								fis.close();
								// an archive with no entries installs nothing
								if (!entried) {
									FileUtils.deleteRecursively(path);
								} else {
									result = true;
								}
							} catch (Exception e) {
								e.printStackTrace();
								FileUtils.deleteRecursively(path);
							}
						}
						temp1.delete();
						if (result) {
							notifyProgress(100);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					try {
						if (connection != null) {
							connection.disconnect();
						}
						if (bos != null) {
							bos.close();
						}
						if (fos != null) {
							fos.close();
						}
					} catch (Exception closeError) {
						closeError.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Covers failure, cancellation and empty archives alike. Listeners get -1 exactly when
			// 100 was not sent.
			if (!result) {
				notifyProgress(-1);
			}
			// the download is finished either way, so it no longer blocks a new request
			if (stickerId != null) {
				synchronized (manager.tasks) {
					// a newer task for the same id, started after this one was evicted, stays
					if (manager.tasks.get(stickerId) == this) {
						manager.tasks.remove(stickerId);
					}
				}
			}
		}
	}

	/**
	 * Gets 0, 30, 60, 90, 100, or -1 on failure, always on the downloader's handler thread.
	 */
	public static interface ProgressListener {
		void onProgress(String stickerId, int progress);
	}
}
