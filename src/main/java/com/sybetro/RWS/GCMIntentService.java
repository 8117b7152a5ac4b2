/*
 * Receives GCM pushes for the app. On registration, if RWS.s_pAdManager exists, it sends the
 * device identifier, a fixed code and the registration id to a server as a URL-encoded form. On
 * each message, unless RWS.s_isTopActivity is set, it posts a system notification and, for UI type
 * 1, also shows a custom toast. onMessage stores the text in s_pushMessage and inflates toastView
 * before a worker thread signals the handler, which then reads both to build the toast. The
 * remaining callbacks only log.
 */
package com.sybetro.RWS;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMBaseIntentService;

import java.net.URLEncoder;

public class GCMIntentService extends GCMBaseIntentService {
	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
		
		Log.d("RWS", "GCMIntentService start!");
	}

	private LayoutInflater inflater = null;
	private View toastView = null;
	
	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.d("RWS", "등록된 ID : " + registrationId);
		
		// The registration id reaches the server only when the ad manager exists; otherwise it is
		// just logged.
		if (RWS.s_pAdManager != null) {
			TelephonyManager mngTelephony = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			String uniqueID = mngTelephony.getDeviceId();
			
			// getDeviceId can return null, so the secure ANDROID_ID is used instead.
			if (uniqueID == null) {
				uniqueID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			}

			try {
				// Produces serial=<id>&code=WRA0028&gcmid=<registrationId>, with each key and
				// value encoded as UTF-8.
				String strParam = URLEncoder.encode("serial", "UTF-8") + "=" + URLEncoder.encode(uniqueID, "UTF-8");
				strParam += "&" + URLEncoder.encode("code", "UTF-8") + "=" + URLEncoder.encode("WRA0028", "UTF-8");
				strParam += "&" + URLEncoder.encode("gcmid", "UTF-8") + "=" + URLEncoder.encode(registrationId, "UTF-8");
				Log.d("RWS", "param : " + strParam);
				RWS.s_pAdManager.SendHTTPMessageEncode("http://push-server.example/GCM_Manager/setgcmid.php", strParam);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.d("RWS", "삭제된 ID : " + registrationId);
	}
	
	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.d("RWS", "Received message");
		// While the app's activity is in front, the push is dropped: there is no notification and
		// no toast.
		if (RWS.s_isTopActivity) return;
		
		String message = intent.getStringExtra("push_message");
		Log.d("RWS", "push message : " + message);
		
		String strMessageId = intent.getStringExtra("push_message_id");
		// A missing id becomes 0, and a non-numeric string makes Integer.valueOf throw
		// NumberFormatException.
		if (strMessageId == null) strMessageId = "0";
		int messageId = Integer.valueOf(strMessageId);
		Log.d("RWS", "push message id : " + messageId);

		String messageLink = intent.getStringExtra("push_message_link");
		Log.d("RWS", "push message link : " + messageLink);
		
		String strUiType = intent.getStringExtra("push_ui_type");
		if (strUiType == null) strUiType = "0";
		int uiType = Integer.valueOf(strUiType);		
		Log.d("RWS", "push ui type : " + uiType);
		
		// Every message that passes the check above gets a notification, whatever its UI type.
		generateNotification(context, message, messageId, messageLink);
		
		// Only type 1 adds the toast; the default 0 or any other value gives only the
		// notification.
		if (uiType == 1) {
			// Both are created once and reused, so every toast shows the same view instance.
			if (inflater == null) {
				inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			}
			if (toastView == null) {
				toastView = inflater.inflate(R.layout.push_toast, null);
			}
			
			s_pushMessage = message;
			
			// The toast is shown by the handler on the thread that created it
			Thread thread = new Thread(new Runnable() {
				public void run() {
					handler.sendEmptyMessage(0);
				}
			});
			thread.start();
		}
	}
	
	/**
	 * Text for the next toast, written by onMessage and read by the handler; a newer message
	 * overwrites it.
	 */
	private static String s_pushMessage = "";
	
	/**
	 * handleMessage ignores the message contents and assumes toastView was already inflated by
	 * onMessage.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			TextView tvTitle = (TextView)toastView.findViewById(R.id.tv_title);
			tvTitle.setText("[ " + getString(R.string.app_name) + " ]");
			
			TextView tvMsg = (TextView)toastView.findViewById(R.id.tv_message);
			tvMsg.setText(s_pushMessage);
			
			Toast toast = new Toast(getApplicationContext());
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setView(toastView);
			toast.show();
		}
	};
	
	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.d("RWS", "Deleted Messages (Count : " + total + ")");
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.d("RWS", "Error : " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.d("RWS", "Recoverable Error : " + errorId);

		return super.onRecoverableError(context, errorId);
	}
	
	/**
	 * The notification is posted under messageId, so pushes with the same id, including the
	 * default 0, replace one another.
	 */
	private static void generateNotification(Context context, String message, int messageId, String messageLink) {
		long when = System.currentTimeMillis();
		String title = context.getString(R.string.app_name);
		
		NotificationManager mngNotification = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent;
		
		// A non-empty link opens in a viewing activity as a new task; otherwise RWS is brought
		// forward, reusing the instance already on top.
		if (messageLink != null && !messageLink.equals("")) {
			notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(messageLink));
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		} else {
			notificationIntent = new Intent(context, RWS.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}		
		
		PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		
		// Auto-cancel removes the notification when tapped, and DEFAULT_ALL applies the default
		// sound, vibration and lights.
		Notification notification = new Notification.Builder(context).setSmallIcon(R.drawable.icon).setTicker(message).setWhen(when)
				.setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL).setContentTitle(title).setContentText(message).setContentIntent(intent).build();
		mngNotification.notify(messageId, notification);
	}
}
