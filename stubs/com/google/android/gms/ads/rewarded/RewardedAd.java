// Stand-in for Google Mobile Ads (not served by any registry here): only the members this app calls.
// An ad loads through the main looper, so it is not loaded right after loadAd(); show() plays a
// loaded ad once: opened, reward earned, closed.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;

public class RewardedAd {
	boolean m_bLoaded = false;

	public RewardedAd(Context context, String strAdUnitId) {
	}

	/**
	 * Every load succeeds here, while the SDK may report onRewardedAdFailedToLoad.
	 */
	public void loadAd(AdRequest pAdRequest, final RewardedAdLoadCallback pCallback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() { public void run() {
			m_bLoaded = true;
			pCallback.onRewardedAdLoaded();
		}});
	}

	public boolean isLoaded() {
		return m_bLoaded;
	}

	public void show(Activity pActivity, RewardedAdCallback pCallback) {
		if (!m_bLoaded) {
			pCallback.onRewardedAdFailedToShow(new AdError());
			return;
		}
		m_bLoaded = false;
		pCallback.onRewardedAdOpened();
		pCallback.onUserEarnedReward(new RewardItem() {});
		pCallback.onRewardedAdClosed();
	}
}
