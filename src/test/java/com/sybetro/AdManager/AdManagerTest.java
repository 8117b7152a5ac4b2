/*
 * Runs the AdManager inside a real RWS screen against a local server that answers each "host/path"
 * from the files Answer writes and records every request line. The banner config comes from
 * which.php as a ten-character string. The tests show that N at index 4 brings up the AdMob banner
 * and all zeros bring none. An unusable answer falls back to the saved config and then to a
 * default that has a banner, and a leading X turns ads off for good. Loaded is called after Start,
 * so assertions see the config after it has been acted on.
 */
package com.sybetro.AdManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.sybetro.RWS.R;
import com.sybetro.RWS.RWS;
import com.sybetro.ServerTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AdManagerTest extends ServerTest {
	static final String WHICH = "ads.example/ads/WRA0028/which.php";
	static final String NOTICE = "sample-studio.example/ads/WRA0028/notice.php";
	/**
	 * COUNTER is a whole request line: a run sends it with R appended, and an install sends it
	 * exactly as it is.
	 */
	static final String COUNTER = "GET http://www.sample-studio.example/view/appcnt.php?code=WRA0028";

	RWS Start() {
		return StartRWS().get();
	}

	/** Waits until the app's AdManager has read its banner config and acted on it. */
	static AdManagerMain Loaded() throws Exception {
		AdManagerMain pMain = RWS.s_pAdManager.m_pAdManagerMain;
		// Loading counts as done once the loading position reaches 10 or an AdMob banner exists,
		// whichever comes first.
		assertTrue(Wait(() -> pMain.m_iAdLoadingPos >= 10 || pMain.m_pAdMob != null));
		return pMain;
	}

	static void Idle() {
		// Hide, Show, onPause and onResume change the views through posts to the main looper, so
		// their effect can only be checked after this has run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void BannerFollowsTheServersConfig() throws Exception {
		Answer(WHICH, "0000N00000");
		RWS pRWS = Start();
		AdManagerMain pMain = Loaded();
		assertTrue(Requested("GET http://ads.example/ads/WRA0028/which.php"));
		ViewGroup pLayout = pRWS.findViewById(R.id.ad_layout);
		View pBanner = pMain.m_pAdMob.m_pAdMobView;
		// The banner is placed as the first child of ad_layout.
		assertSame(pBanner, pLayout.getChildAt(0));
		assertTrue(pMain.m_pAdMob.m_bNext);

		RWS.s_pAdManager.Hide();
		Idle();
		assertEquals(View.INVISIBLE, pBanner.getVisibility());
		RWS.s_pAdManager.Show();
		Idle();
		assertEquals(View.VISIBLE, pBanner.getVisibility());
		RWS.s_pAdManager.onPause();
		Idle();
		assertEquals(View.INVISIBLE, pBanner.getVisibility());
		RWS.s_pAdManager.onResume();
		Idle();
		assertEquals(View.VISIBLE, pBanner.getVisibility());

		// Rotation makes the layout as wide as the screen's height and centres it in the content
		// view. For example, with a content width of 800 and a height of 480, the offset is 400 -
		// 240 = 160, giving a left padding of 160 and a width of 480 + 160 = 640.
		RWS.s_pAdManager.Rotation(android.R.id.content);
		int iScreen = pRWS.getResources().getDisplayMetrics().heightPixels;
		int iOffset = pRWS.findViewById(android.R.id.content).getWidth() / 2 - iScreen / 2;
		assertEquals(iOffset, pLayout.getPaddingLeft());
		assertEquals(iScreen + iOffset, pLayout.getLayoutParams().width);
	}

	@Test
	public void WithoutBannerHideAndShowActOnTheAdLayout() throws Exception {
		Answer(WHICH, "0000000000");
		RWS pRWS = Start();
		AdManagerMain pMain = Loaded();
		assertNull(pMain.m_pAdMob);
		View pLayout = pRWS.findViewById(R.id.ad_layout);
		int iHeight = pLayout.getHeight();
		// The layout must have a height before Hide, so that Show can be shown to restore that
		// exact value.
		assertTrue(iHeight > 0);
		RWS.s_pAdManager.Hide();
		Idle();
		// With no banner, Hide collapses the layout to height 0 and hides it, and Show puts the
		// earlier height back.
		assertEquals(0, pLayout.getLayoutParams().height);
		assertEquals(View.INVISIBLE, pLayout.getVisibility());
		RWS.s_pAdManager.Show();
		Idle();
		assertEquals(iHeight, pLayout.getLayoutParams().height);
		assertEquals(View.VISIBLE, pLayout.getVisibility());
	}

	@Test
	public void ConfigFallsBackToTheSavedOneThenTheDefault() throws Exception {
		// An unusable answer with nothing saved yet gives the default config, which has a banner.
		Answer(WHICH, "broken");
		Start();
		assertNotNull(Loaded().m_pAdMob);
		// Each Start destroys the previous RWS and loads again; this all-zero config is read and
		// kept.
		Answer(WHICH, "0000000000");
		Start();
		assertNull(Loaded().m_pAdMob);
		// An empty answer reuses the all-zero config saved by the run before, so no banner
		// appears.
		Answer(WHICH, "");
		Start();
		assertNull(Loaded().m_pAdMob);
	}

	@Test
	public void XStopsTheAdManagerForGood() throws Exception {
		Answer(WHICH, "X000100000");
		RWS pRWS = Start();
		// X is stored as a lasting flag in the WRA0028AdManager preferences. After that, the next
		// Start does not load ads and leaves ad_layout empty.
		assertTrue(Wait(() -> pRWS.getSharedPreferences("WRA0028AdManager", 0).getBoolean("AdManager_Bool", false)));
		Idle();
		assertNull(RWS.s_pAdManager.m_pAdManagerMain.m_pAdMob);
		Start();
		assertFalse(RWS.s_pAdManager.m_pAdManagerMain.m_bLoadingAds);
		assertEquals(0, ((ViewGroup) pRWS.findViewById(R.id.ad_layout)).getChildCount());
	}

	@Test
	public void NoticeWithALinkOffersTheDownloadOnceADay() throws Exception {
		Answer(NOTICE, "<result><notice>Sale today</notice><link>http://www.sample-studio.example/rws</link></result>");
		RWS pRWS = Start();
		assertTrue(Wait(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		// The notice request is a POST whose encoded body carries ver, the device serial and
		// tstore.
		assertTrue(Requested("POST http://sample-studio.example/ads/WRA0028/notice.php " + SendRecvHTTPMessageEncode.GetEncode("ver=1&serial=" + ANDROID_ID + "&tstore=0")));
		AlertDialog pDialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sale today", shadowOf(pDialog).getMessage());
		assertEquals("Close", pDialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		pDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Idle();
		Intent pOpened = shadowOf(pRWS).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, pOpened.getAction());
		assertEquals("http://www.sample-studio.example/rws", pOpened.getDataString());
		// A second start does not show the notice again: two run counts reach the server, but
		// notice.php gets only one request.
		Start();
		assertFalse(RWS.s_pAdManager.m_pNotice.IsNoticeUse());
		assertTrue(Wait(() -> m_pServer.m_pRequests.stream().filter(r -> r.startsWith(COUNTER + "R")).count() == 2));
		assertEquals(1, m_pServer.m_pRequests.stream().filter(r -> r.contains("notice.php")).count());
	}

	@Test
	public void NoticeWithoutALinkOnlyCloses() throws Exception {
		Answer(NOTICE, "<result><notice>Server check at 3am</notice></result>");
		Start();
		assertTrue(Wait(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog pDialog = ShadowAlertDialog.getLatestAlertDialog();
		// With no link in the answer, the download button is gone and only Close remains.
		assertEquals(View.GONE, pDialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
		pDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Idle();
		assertFalse(RWS.s_pAdManager.m_pNotice.IsNoticeUse());
	}

	@Test
	public void FirstRunCountsTheInstallEveryRunCountsARun() throws Exception {
		Start();
		assertTrue(Wait(() -> Requested(COUNTER + "R")));
		assertTrue(Requested(COUNTER));
		m_pServer.m_pRequests.clear();
		Start();
		assertTrue(Wait(() -> Requested(COUNTER + "R")));
		// The install count is sent only on the first run, so only the run count arrives here.
		assertFalse(Requested(COUNTER));
	}

	@Test
	public void EncodedMessagesReachTheServer() throws Exception {
		Answer("push-server.example/echo.php", "OK\nsecond line");
		Start();
		String strParam = "score=120&stage=3";
		RWS.s_pAdManager.SendHTTPMessageEncode("http://push-server.example/send.php", strParam);
		assertTrue(Wait(() -> Requested("POST http://push-server.example/send.php " + SendRecvHTTPMessageEncode.GetEncode(strParam))));
		// SendRecv blocks until the answer arrives; GetData then gives only the first line of
		// "OK\nsecond line".
		assertTrue(RWS.s_pAdManager.SendRecvHTTPMessageEncode("http://push-server.example/echo.php", strParam));
		assertEquals("OK", RWS.s_pAdManager.SendRecvHTTPMessageEncodeGetData());
		assertTrue(Requested("POST http://push-server.example/echo.php " + SendRecvHTTPMessageEncode.GetEncode(strParam)));
	}

	@Test
	public void SendRecvWithoutAnAnswerReportsNoConnection() throws Exception {
		Start();
		// With the proxy port set to 1, no answer can arrive, so SendRecv reports false and
		// GetData stays null.
		System.setProperty("http.proxyPort", "1");
		assertFalse(RWS.s_pAdManager.SendRecvHTTPMessageEncode("http://push-server.example/echo.php", "a=1"));
		assertNull(RWS.s_pAdManager.SendRecvHTTPMessageEncodeGetData());
	}

	@Test
	public void TamperedValuesAreReported() throws Exception {
		Start();
		DataEncrypt pInt = new DataEncrypt(RWS.s_pAdManager), pFloat = new DataEncrypt(RWS.s_pAdManager);
		pInt.SetInt(120);
		pFloat.SetFloat(2.5f);
		assertEquals(120, pInt.GetInt());
		assertEquals(2.5f, pFloat.GetFloat(), 0);
		Idle();
		assertNull(ShadowToast.getLatestToast());

		String strReport = "GET http://ranking1.sample-studio.example/cheatinguser/adduser.php?serial=" + ANDROID_ID + "&appid=WRA0028";
		// Altering the stored original directly makes GetInt still return 120, while the report
		// carries ori=999 and temp=120.
		pInt.m_iOri = 999;
		assertEquals(120, pInt.GetInt());
		assertTrue(Requested(strReport + "&ori=999&temp=120"));
		// After TestFloat, the report carries ori=10.000000 while GetFloat still gives 2.5; each
		// of the two reports shows a toast.
		pFloat.TestFloat();
		assertEquals(2.5f, pFloat.GetFloat(), 0);
		assertTrue(Requested(strReport + "&ori=10.000000&temp=2.500000"));
		Idle();
		assertEquals(2, ShadowToast.shownToastCount());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Cheating is detected!!"));

		// The extra text is appended to a report sent to a different host from DataEncrypt's, and
		// it adds a third toast.
		RWS.s_pAdManager.AdManagerDataCheating("&ids=7");
		assertTrue(Requested("GET http://ranking1.example/cheatinguser/adduser.php?serial=" + ANDROID_ID + "&appid=WRA0028&ids=7"));
		Idle();
		assertEquals(3, ShadowToast.shownToastCount());
	}
}
