package com.sybetro.RWS;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.sybetro.ServerTest;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The README's start command (mvn -q test -Dtest=Launch): runs RWS in Robolectric against the
 * game-server stand-in answering from stubs/gameserver/files, and prints what a person would see and
 * what reached the server. A launcher, not a test: it asserts nothing.
 */
public class Launch extends ServerTest {

	@Override
	protected File Folder() {
		// Answers come from the checked-in files rather than a temporary folder.
		return new File("stubs/gameserver/files");
	}

	@Test
	public void Run() throws Exception {
		// This controller is built directly, not through StartRWS, so ServerTest does not destroy
		// it; it is torn down below.
		ActivityController<RWS> pController = Robolectric.buildActivity(RWS.class).setup();
		ViewGroup pAdLayout = pController.get().findViewById(R.id.ad_layout);
		// The result is ignored: if the banner or notice never comes, the run goes on after 10
		// seconds and prints what there is.
		Wait(() -> pAdLayout.getChildCount() > 0 && ShadowAlertDialog.getLatestAlertDialog() != null);

		System.out.println("RWS is on screen, ad layout " + pAdLayout.getWidth() + "x" + pAdLayout.getHeight());
		for (int i = 0; i < pAdLayout.getChildCount(); i++) {
			View pBanner = pAdLayout.getChildAt(i);
			System.out.println("  banner: " + pBanner.getClass().getName() + " " + pBanner.getWidth() + "x" + pBanner.getHeight()
				+ (pBanner.getVisibility() == View.VISIBLE ? ", visible" : ", hidden"));
		}
		AlertDialog pNotice = ShadowAlertDialog.getLatestAlertDialog();
		// There may be no dialog, since the wait can run out.
		if (pNotice != null) {
			System.out.println("Notice dialog: \"" + shadowOf(pNotice).getMessage() + "\"");
			for (int iButton : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE })
				if (pNotice.getButton(iButton).getVisibility() == View.VISIBLE)
					System.out.println("  button: " + pNotice.getButton(iButton).getText());
		}

		// The host hands the registration id that GCMRegistrar asked for to GCMIntentService
		Intent pRegistration = Registration();
		// This is the same start as GCMIntentServiceTest.Handle, without waiting for the service
		// to stop; the next line waits for the request instead.
		Robolectric.buildService(GCMIntentService.class, pRegistration).create().startCommand(0, 1);
		Wait(() -> m_pServer.m_pRequests.stream().anyMatch(r -> r.contains("setgcmid.php")));
		System.out.println("Registration id sent to the push server: " + pRegistration.getStringExtra("registration_id"));

		pController.pause().stop().destroy();
		System.out.println("Requests that reached the game-server stand-in:");
		for (String strRequest : m_pServer.m_pRequests)
			System.out.println("  " + strRequest);
	}
}
