/*
 * Checks how RWS puts its parts together and how WSInAppAd turns owned products, Tapjoy balance
 * and rewarded ads into the counts RWS keeps in its private preferences. Diamonds and Granted read
 * those preferences with the same keys that Add_Diamond and Add_InApp write. Tapjoy work runs on a
 * polling thread of WSInAppAd, so tests wait with Wait instead of asserting at once.
 */
package com.sybetro.RWS;

import static org.junit.Assert.*;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.sybetro.ServerTest;
import com.tapjoy.TJPlacement;
import com.tapjoy.Tapjoy;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class RWSTest extends ServerTest {

	static int Diamonds(RWS pRWS) {
		return pRWS.getPreferences(Context.MODE_PRIVATE).getInt("Diamond", 0);
	}

	static int Granted(RWS pRWS, String strProductID) {
		return pRWS.getPreferences(Context.MODE_PRIVATE).getInt("InApp_" + strProductID, 0);
	}

	/** Waits until the Tapjoy polling thread has requested the content of a WSInAppAd placement. */
	static void WaitForContent(String strPlacement) throws Exception {
		// The placement fields are private, so they are read by reflection.
		Field pField = WSInAppAd.class.getDeclaredField(strPlacement);
		pField.setAccessible(true);
		// Any reflection failure counts as not ready, so Wait keeps polling until its time runs
		// out.
		assertTrue(Wait(() -> { try { return ((TJPlacement) pField.get(RWS.s_pInAppAd)).isContentReady(); } catch (Exception e) { return false; } }));
	}

	@Test
	public void StartCreatesAndJoinsItsParts() throws Exception {
		ActivityController<RWS> pController = StartRWS();
		RWS pRWS = pController.get();
		assertNotNull(RWS.s_pInAppAd);
		assertTrue(RWS.s_isTopActivity);
		ViewGroup pAdLayout = pRWS.findViewById(R.id.ad_layout);
		assertTrue(Wait(() -> pAdLayout.getChildCount() == 1));
		assertTrue(pAdLayout.getChildAt(0) instanceof AdView);
		// GCMRegistrar's registration intent is aimed at GCMIntentService in the app's package.
		assertEquals(GCMIntentService.class.getName(), Registration().getComponent().getClassName());
		pController.pause();
		assertFalse(RWS.s_isTopActivity);
		Field pField = WSInAppAd.class.getDeclaredField("m_pTapjoyRequestThread");
		pField.setAccessible(true);
		// The thread is read before destroy, so its state can still be checked afterwards.
		Thread pPolling = (Thread) pField.get(RWS.s_pInAppAd);
		pController.stop().destroy();
		// Destroying RWS ends its Tapjoy polling
		pPolling.join(2000);
		assertFalse(pPolling.isAlive());
	}

	@Test
	public void InAppGrantsAnOwnedProductAndStartsThePurchaseOfAnother() throws Exception {
		// The billing library's cache of owned products holds "gem"
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
			.putString("com.sybetro.RWS_preferences.products.cache.v2_6", "gem>>>>>{\"productId\":\"gem\"}>>>>>signature").commit();
		RWS pRWS = StartRWS().get();
		// "gem" is already owned and is granted at once; "gold" is not, so its purchase starts and
		// nothing is granted until the store reports it.
		RWS.s_pInAppAd.InApp("gem");
		assertEquals(1, Granted(pRWS, "gem"));
		RWS.s_pInAppAd.InApp("gold");
		assertEquals(0, Granted(pRWS, "gold"));
		// The store reports the purchase of "gold" complete
		RWS.s_pInAppAd.onProductPurchased("gold", null);
		assertEquals(1, Granted(pRWS, "gold"));
	}

	@Test
	public void TapjoyCreditsAPositiveBalanceOnce() throws Exception {
		RWS pRWS = StartRWS().get();
		RWS.s_pInAppAd.Check_Tapjoy_Balance();
		// A balance of 0 credits nothing; 30 is credited once, and the third check adds nothing
		// more.
		assertEquals(0, Diamonds(pRWS));
		Tapjoy.awardCurrency(30);
		RWS.s_pInAppAd.Check_Tapjoy_Balance();
		assertTrue(Wait(() -> Diamonds(pRWS) == 30));
		RWS.s_pInAppAd.Check_Tapjoy_Balance();
		assertEquals(30, Diamonds(pRWS));
	}

	@Test
	public void TapjoyShopResumesPollingTheBalance() throws Exception {
		RWS pRWS = StartRWS().get();
		WaitForContent("m_pTapjoy_Shop");
		// After eleven checks, a further check credits nothing, as the 0 below shows; opening the
		// shop lets checks credit again.
		for (int i = 0; i < 11; i++) RWS.s_pInAppAd.Check_Tapjoy_Balance();
		Tapjoy.awardCurrency(10);
		RWS.s_pInAppAd.Check_Tapjoy_Balance();
		assertEquals(0, Diamonds(pRWS));
		RWS.s_pInAppAd.Tapjoy_Shop_Open();
		RWS.s_pInAppAd.Check_Tapjoy_Balance();
		assertTrue(Wait(() -> Diamonds(pRWS) == 10));
	}

	@Test
	public void RewardedAdCreditsFiveDiamondsElseTheTapjoyVideoPlays() throws Exception {
		RWS pRWS = StartRWS().get();
		WaitForContent("m_pTapjoy_Video");
		RWS.s_pInAppAd.Show_RewardedAd();
		// A loaded ad plays at once and credits 5 diamonds.
		assertEquals(5, Diamonds(pRWS));
		// The next ad is still loading: the Tapjoy video plays instead, after which the balance is polled again
		for (int i = 0; i < 11; i++) RWS.s_pInAppAd.Check_Tapjoy_Balance();
		Tapjoy.awardCurrency(10);
		RWS.s_pInAppAd.Show_RewardedAd();
		RWS.s_pInAppAd.Check_Tapjoy_Balance();
		// The 5 from the ad plus the 10 awarded through Tapjoy make 15.
		assertTrue(Wait(() -> Diamonds(pRWS) == 15));
	}
}
