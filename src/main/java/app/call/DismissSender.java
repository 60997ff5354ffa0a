/*
 * Singleton that posts a dismiss message over HTTP and runs a 30-second missed-call timeout.
 * setActive(true) arms the timeout on the handler and setActive(false) cancels it. When the
 * timeout fires, a missed-call notification is shown. The open call is then declined on the UI
 * thread through RetryDismissTask. If there is no activity or call fragment, the dismiss is sent
 * here and the flag is cleared instead. sendDismiss works on its own thread and only prints
 * failures.
 */
package app.call;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.ibizasama.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

import app.billing.TlsSocketFactory;
import vixr.bermuda.CallFragment;
import vixr.bermuda.MainActivity;
import vixr.bermuda.MyApplication;

/**
 * FCM 挂断发送器
 * 负责通过 FCM 发送挂断通知，并在需要时重试发送
 */
public class DismissSender {
	public static DismissSender instance = null;

	public Handler handler = null;
	public boolean active = false;
	public String fbUid = null;
	public String sender = null;
	public String finderId = null;
	// where dismiss messages are posted
	public static String sendUrl = "https://fcm.googleapis.com/fcm/send";

	/**
	 * 获取单例实例
	 */
	public static DismissSender getInstance() {
		if (instance == null) {
			// The second null test inside the lock stops two threads that both saw null from each
			// creating an instance.
			synchronized (DismissSender.class) {
				if (instance == null) {
					instance = new DismissSender();
				}
			}
		}
		return instance;
	}

	/**
	 * 检查是否处于活动状态
	 */
	public synchronized boolean getActive() {
		return active;
	}

	/**
	 * 初始化超时处理器
	 */
	public DismissSender() {
		// Handler(Callback) binds to the Looper of the constructing thread, so the first
		// getInstance call needs a Looper thread, and the timeout callback runs on that thread.
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 0) {
					DismissSender sender = DismissSender.this;

					Context context = MyApplication.getAppContext();
					String fbUid = sender.fbUid;
					if (context != null && fbUid != null) {
						NotificationHelper.getInstance().showChatNotification(
								context,
								context.getString(R.string.missed_call),
								fbUid,
								true
						);
					}

					MainActivity activity = MyApplication.getMainActivityOrDefault(true);
					if (activity == null) {
						sender.sendDismiss(sender.finderId, sender.fbUid, "", sender.sender);
						sender.setActive(false);
					} else {
						CallFragment callFragment = activity.callFragment;
						if (callFragment == null) {
							sender.sendDismiss(sender.finderId, sender.fbUid, "", sender.sender);
							sender.setActive(false);
						} else {
							activity.runOnUiThread(new RetryDismissTask(sender,callFragment));
						}
					}
				}
				return false;
			}
		});
	}

	/**
	 * 检查权限：API 29+ 且应用在后台 且无悬浮窗权限时，不允许发送
	 */
	public final boolean canSend() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			return MyApplication.appForeground || PermissionManager.canDrawOverlays();
		}
		return true;
	}


	/**
	 * 发送 FCM 挂断通知
	 */
	public void sendDismiss(final String to, final String fbUid, final String sender, final String finderId) {
		// Nothing is sent when to, fbUid or finderId is null or to is empty; sender is not
		// checked, and a null sender would be written as the text null.
		if (to == null || fbUid == null || finderId == null) {
			return;
		}
		if (to.equals("")) {
			return;
		}

		Thread thread = new Thread("sendFCMThread") {
			public void run() {
				try {
					URL url = new URL(sendUrl);
					HttpURLConnection conn = null;
					OutputStreamWriter wr = null;

					try {
						conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
						conn.setRequestMethod("POST");
						conn.setRequestProperty("Content-Type", "application/json");
						conn.setRequestProperty("Authorization", "key=");
						conn.setDoOutput(true);

						wr = new OutputStreamWriter(conn.getOutputStream());
					} catch (Exception ex) {
						// Only an SSL handshake failure, found in the exception text, gets one
						// retry, after installing TlsSocketFactory as the process-wide
						// HttpsURLConnection default; other failures and a failed retry go to the
						// outer catch.
						if (ex.toString().contains("javax.net.ssl.SSLHandshakeException")) {
							HttpsURLConnection.setDefaultSSLSocketFactory(new TlsSocketFactory());
							conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
							conn.setRequestMethod("POST");
							conn.setRequestProperty("Content-Type", "application/json");
							conn.setRequestProperty("Authorization", "key=");
							conn.setDoOutput(true);

							wr = new OutputStreamWriter(conn.getOutputStream());
						} else {
							throw ex;
						}
					}

					// 格式化 JSON
					String json = "{\"to\":\"";
					// Values are spliced in unescaped and then parsed by JSONObject, so a value
					// holding a double quote can make the parse throw and that send is dropped.
					// With to=a, fbUid=b, finderId=c the text is
					// {"to":"a","priority":"high","time_to_live":30,"data":{"fbUid":"b","type":"dismiss","sender":"","finderId":"c"}}.
					json += to;
					json += "\",\"priority\":\"high\",\"time_to_live\":";
					json += "30,\"data\":{\"fbUid\":\"";
					json += fbUid;
					json += "\",\"type\":\"dismiss\"";
					json += ",\"sender\":\"";
					json += sender;
					json += "\",\"finderId\":\"";
					json += finderId;
					json += "\"}}";

					JSONObject jsonObject = new JSONObject(json);

					// 写入 JSON 数据并关闭写入流
					String reJson = jsonObject.toString();
					wr.write(reJson);
					wr.close();

					// 获取响应并读取输入流
					int status = conn.getResponseCode();
					// getInputStream throws on an HTTP error status, which the outer catch prints.
					BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					StringBuffer sb = new StringBuffer();
					String line;

					// 读取响应内容
					while ((line = rd.readLine()) != null) {
						sb.append(line);
					}
					rd.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
		thread.start();
	}


	/**
	 * 设置活动状态
	 */
	public synchronized void setActive(boolean active) {
		// Only a real change acts, so repeated setActive(true) calls keep the first deadline; any
		// pending timeout is dropped first, leaving at most one queued.
		if (this.active != active) {
			this.active = active;
			handler.removeMessages(0, null);
			// 30秒后仍处于活动状态则按未接来电处理
			if (this.active) {
				handler.sendEmptyMessageDelayed(0, 30000);
			}
		}
	}

}
