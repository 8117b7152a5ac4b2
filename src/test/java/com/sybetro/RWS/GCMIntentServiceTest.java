/*
 * Feeds GCMIntentService the intents that registration and push delivery would bring, then checks
 * what reaches the push server, the notification manager and the toast. Handle creates and starts
 * the service and waits until it stops itself, so that assertions see all of its work. Push builds
 * a RECEIVE intent with the message, id, link and UI-type extras. RWS is paused before pushes that
 * must be shown, because nothing is posted while it is on top.
 */
package com.sybetro.RWS;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.sybetro.AdManager.SendRecvHTTPMessageEncode;
import com.sybetro.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

public class GCMIntentServiceTest extends ServerTest {

	/** Starts GCMIntentService with pIntent, as the host does, and waits until it has handled it. */
	static void Handle(Intent pIntent) throws Exception {
		// startCommand passes flags 0 and start id 1; the service stops itself once its queued
		// intent has been handled.
		GCMIntentService pService = Robolectric.buildService(GCMIntentService.class, pIntent).create().startCommand(0, 1).get();
		assertTrue(Wait(() -> shadowOf(pService).isStoppedBySelf()));
	}

	static Intent Push(String strId, String strLink, String strUiType) {
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("push_message", "New stage open!")
			.putExtra("push_message_id", strId).putExtra("push_message_link", strLink).putExtra("push_ui_type", strUiType);
	}

	static ShadowNotificationManager Notifications() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	static Intent Opens(Notification pNotification) {
		return shadowOf(pNotification.contentIntent).getSavedIntent();
	}

	@Test
	public void RegistrationIdReachesThePushServer() throws Exception {
		StartRWS();
		Intent pRegistration = Registration();
		Handle(pRegistration);
		// The posted body encodes the serial, the app code and the registration id that
		// registration produced.
		String strParam = "serial=" + ANDROID_ID + "&code=WRA0028&gcmid=" + pRegistration.getStringExtra("registration_id");
		assertTrue(Wait(() -> Requested("POST http://push-server.example/GCM_Manager/setgcmid.php " + SendRecvHTTPMessageEncode.GetEncode(strParam))));
	}

	@Test
	public void WithoutADeviceIdNoRegistrationIsSent() throws Exception {
		// With ANDROID_ID cleared, the service has no device id to send.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, null);
		StartRWS();
		Handle(Registration());
		// A fixed sleep is used, since there is no request whose arrival could be waited for.
		Thread.sleep(300);
		assertFalse(m_pServer.m_pRequests.stream().anyMatch(r -> r.contains("setgcmid.php")));
	}

	@Test
	public void PushPostsANotificationAndAToast() throws Exception {
		// Pausing clears s_isTopActivity, so the push is shown.
		StartRWS().pause();
		Handle(Push("7", null, "1"));
		// The notification is posted under the id parsed from push_message_id.
		Notification pNotification = Notifications().getNotification(7);
		assertEquals("RWS", shadowOf(pNotification).getContentTitle());
		assertEquals("New stage open!", shadowOf(pNotification).getContentText());
		Intent pOpens = Opens(pNotification);
		assertEquals(RWS.class.getName(), pOpens.getComponent().getClassName());
		// Opening RWS with these flags reuses the instance already on the stack rather than
		// starting a new one.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, pOpens.getFlags());
		assertTrue(Wait(() -> ShadowToast.getLatestToast() != null));
		View pToast = ShadowToast.getLatestToast().getView();
		// The toast uses its own layout, with the app name in brackets as the title.
		assertEquals("[ RWS ]", ((TextView) pToast.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("New stage open!", ((TextView) pToast.findViewById(R.id.tv_message)).getText().toString());
	}

	@Test
	public void PushRules() throws Exception {
		StartRWS().pause();
		// A link opens in a viewer; UI type 0 shows no toast
		Handle(Push("3", "http://www.sample-studio.example/event", "0"));
		Intent pOpens = Opens(Notifications().getNotification(3));
		assertEquals(Intent.ACTION_VIEW, pOpens.getAction());
		assertEquals("http://www.sample-studio.example/event", pOpens.getDataString());
		// A missing id and UI type count as 0; an empty link brings RWS back
		Handle(Push(null, "", null));
		assertEquals(RWS.class.getName(), Opens(Notifications().getNotification(0)).getComponent().getClassName());
		// A non-numeric id stops the push before anything is posted
		GCMIntentService pService = Robolectric.buildService(GCMIntentService.class).create().get();
		// Calling onHandleIntent directly on the test thread lets the NumberFormatException reach
		// assertThrows.
		assertThrows(NumberFormatException.class, () -> pService.onHandleIntent(Push("seven", null, "1")));
		// The two notifications are still those from ids 3 and 0.
		assertEquals(2, Notifications().size());
		assertNull(ShadowToast.getLatestToast());
		// While RWS is on top nothing is shown
		StartRWS();
		Handle(Push("9", null, "1"));
		assertEquals(2, Notifications().size());
		assertNull(ShadowToast.getLatestToast());
	}
}
