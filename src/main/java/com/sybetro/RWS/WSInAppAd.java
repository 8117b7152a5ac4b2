/*
 * Connects the RWS activity to three monetisation channels: BillingProcessor purchases, Tapjoy
 * shop and video placements, and AdMob rewarded video. The constructor starts billing, connects to
 * Tapjoy, starts a polling thread and loads a rewarded ad. Every five seconds the thread, once
 * Tapjoy is connected, requests content for placements that are not ready and polls the currency
 * balance. A positive balance is spent and credited as diamonds. Bought products are credited and
 * then consumed.
 */
package com.sybetro.RWS;

import android.content.Intent;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJSpendCurrencyListener;
import com.tapjoy.Tapjoy;
import com.tapjoy.TapjoyConnectFlag;

//I.	Tapjoy
//II.	Admob Rewarded Ad

public class WSInAppAd implements BillingProcessor.IBillingHandler, TJConnectListener, TJPlacementListener
{
	//Billing, Tapjoy
	private BillingProcessor 	m_BillingProcessor = null;
	private RWS                 m_pActivity = null;
	private TJPlacement			m_pTapjoy_Shop = null;
	private TJPlacement 		m_pTapjoy_Video = null;
	/**
	 * Counts balance polls since the last reset. Polls run while it is at most 10, so a reset to 0
	 * allows eleven polls before Check_Tapjoy_Balance returns early.
	 */
	private int					m_iCheck_Tapjoy_Balance_Count = 0;
	private TapjoyRequestThread	m_pTapjoyRequestThread = null;

	//Admob Rewarded Ad
	private RewardedAd 			rewardedAd;
	/**
	 * Kept so Init_RewardedAd can build a new RewardedAd after each close.
	 */
	private String 				m_szAdmob_RewardedAd_Key = "";

	public WSInAppAd(RWS pActivity, String szBillingKey, String szTapjoyKey, String szAdmob_RewardedAd_Key)
	{
		//Billing, Tapjoy Init
		m_pActivity = pActivity;
		m_BillingProcessor = new BillingProcessor(m_pActivity, szBillingKey, this);
		m_BillingProcessor.initialize();

		Tapjoy.connect(m_pActivity.getApplicationContext(), szTapjoyKey, TapjoyConnectFlag.CONNECT_FLAG_DEFAULTS, this);
		// The thread starts itself in its constructor, so polling begins here. Its loop touches
		// the placements only after Tapjoy.isConnected reports true.
		m_pTapjoyRequestThread = new TapjoyRequestThread();

		//Ad Mob Rewarded Ad Init
		m_szAdmob_RewardedAd_Key = szAdmob_RewardedAd_Key;
		Init_RewardedAd();
	}

	public void onConnectSuccess()
	{
		// Until this runs, both placement fields stay null, which the open methods check for.
		m_pTapjoy_Shop = Tapjoy.getPlacement("Shop", this);
		m_pTapjoy_Video = Tapjoy.getPlacement("Video", this);
	}

	public void Check_Tapjoy_Balance()
	{
		//Stop polling after 10 attempts
		if(m_iCheck_Tapjoy_Balance_Count > 10)
			return;

		m_iCheck_Tapjoy_Balance_Count++;

		Tapjoy.getCurrencyBalance(new TJGetCurrencyBalanceListener() {
			@Override
			public void onGetCurrencyBalanceResponse(String currencyName, int balance) {
				if(balance > 0) {
					// Jumping to 100 halts further polls until a show, a dismiss or onStart resets
					// the count to 0.
					m_iCheck_Tapjoy_Balance_Count = 100;
					Tapjoy.spendCurrency(balance, new TJSpendCurrencyListener() {
						@Override
						public void onSpendCurrencyResponse(String currencyName, int remainingBalance) {
							// Credits the balance read before the spend, not remainingBalance.
							// Nothing is credited if the spend fails.
							m_pActivity.Add_Diamond(balance);
						}

						@Override
						public void onSpendCurrencyResponseFailure(String err) {
						}
					});
				}
			}

			@Override
			public void onGetCurrencyBalanceResponseFailure(String err) {
			}
		});
	}

	public class TapjoyRequestThread extends Thread
	{
		public TapjoyRequestThread()
		{
			start();
		}

		public void run()
		{
			boolean bLoop = true;
			while(bLoop)
			{
				// While Tapjoy is disconnected the loop only sleeps.
				if(Tapjoy.isConnected()) {
					if (m_pTapjoy_Shop.isContentReady() == false)
						m_pTapjoy_Shop.requestContent();
					if (m_pTapjoy_Video.isContentReady() == false)
						m_pTapjoy_Video.requestContent();

					Check_Tapjoy_Balance();
				}

				try {
					// An interrupt, as sent by onDestroy, throws here and ends the loop. The loop
					// has no other exit.
					Thread.sleep(5000);
				}catch (InterruptedException e)
				{
					bLoop = false;
				}
			}
		}
	};

	@Override
	public void onConnectFailure()
	{
	}

	public void onStart()
	{
		Tapjoy.onActivityStart(m_pActivity);
		// Restarting the activity re-arms balance polling.
		m_iCheck_Tapjoy_Balance_Count = 0;
	}

	public void onStop()
	{
		Tapjoy.onActivityStop(m_pActivity);
	}

	public void Tapjoy_Shop_Open() {
		if (m_pTapjoy_Shop != null && m_pTapjoy_Shop.isContentReady()) {
			m_pTapjoy_Shop.showContent();
			// Rewards from the shown content can arrive later, so the reset lets polling pick them
			// up.
			m_iCheck_Tapjoy_Balance_Count = 0;
		}
	}

	public void Tapjoy_Video_Open() {
		if (m_pTapjoy_Video != null && m_pTapjoy_Video.isContentReady()) {
			m_pTapjoy_Video.showContent();
			m_iCheck_Tapjoy_Balance_Count = 0;
		}
	}

	@Override
	public void onRequestSuccess(TJPlacement placement) {
	}

	@Override
	public void onRequestFailure(TJPlacement placement, TJError error) {
	}

	@Override
	public void onContentReady(TJPlacement placement) {
	}

	@Override
	public void onContentShow(TJPlacement placement) {
	}

	@Override
	public void onContentDismiss(TJPlacement placement) {
		// Dismissing a placement re-arms polling for any currency it awarded.
		m_iCheck_Tapjoy_Balance_Count = 0;
	}

	@Override
	public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
	}

	@Override
	public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
	}

	@Override
	public void onClick(TJPlacement placement) {
	}

	//I. Tapjoy_End



	//Billing
	boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (m_BillingProcessor != null) {
			// Returns true when BillingProcessor consumed the result, so the caller can skip its
			// own handling.
			return m_BillingProcessor.handleActivityResult(requestCode, resultCode, data);
		}
		return false;
	}

	public void onDestroy()
	{
		m_pTapjoyRequestThread.interrupt();
		if (m_BillingProcessor != null) {
			m_BillingProcessor.release();
		}
	}

	public void InApp(String strProductID)
	{
		// A product that is still owned is credited and consumed at once instead of being bought
		// again.
		boolean bPurchase = m_BillingProcessor.isPurchased(strProductID);
		if(bPurchase == true)
		{
			//Already Purchased
			m_pActivity.Add_InApp(strProductID);
			m_BillingProcessor.consumePurchase(strProductID);
		}
		else
		{
			m_BillingProcessor.purchase(m_pActivity, strProductID);
		}
	}

	//BillingProcessor.IBillingHandler
	public void onBillingInitialized()
	{
	}

	public void onProductPurchased(String productId, TransactionDetails details)
	{
		m_pActivity.Add_InApp(productId);
		// Consuming right after crediting makes the same product purchasable again.
		m_BillingProcessor.consumePurchase(productId);
	}

	public void onPurchaseHistoryRestored()
	{
	}

	public void onBillingError(int errorCode, Throwable error)
	{
	}

	//II. Admob Rewarded Ad
	void Init_RewardedAd()
	{
		// Each call builds and loads a fresh instance, replacing the previous one. Load success
		// and failure are ignored.
		rewardedAd = new RewardedAd(m_pActivity, m_szAdmob_RewardedAd_Key);
		RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
			@Override
			public void onRewardedAdLoaded() {
				// Ad successfully loaded.
			}
			@Override
			public void onRewardedAdFailedToLoad(LoadAdError adError) {
				// Ad failed to load.
			}
		};
		rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
	}

	public void Show_RewardedAd()
	{
		// If no AdMob ad is loaded, the Tapjoy video placement is shown instead, when it is ready.
		if (rewardedAd.isLoaded()) {
			RewardedAdCallback adCallback = new RewardedAdCallback()
			{
				@Override
				public void onRewardedAdOpened() {
					// Ad opened.
				}
				@Override
				public void onRewardedAdClosed() {
					// Ad closed.
					Init_RewardedAd();
				}
				@Override
				public void onUserEarnedReward(RewardItem reward) {
					// User earned reward.
					m_pActivity.Add_Diamond(5);
				}
				@Override
				public void onRewardedAdFailedToShow(AdError adError) {
					// Ad failed to display
				}
			};
			rewardedAd.show(m_pActivity, adCallback);
		}
		else
		{
			Tapjoy_Video_Open();
		}
	}
}
