// Stand-in for the Tapjoy SDK (not served by any registry here): only the members this app calls.
// The user's currency balance starts at 0; only awardCurrency (a caller playing a user who finished
// an offer) adds to it, and spendCurrency takes it off.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;

import java.util.Hashtable;

public class Tapjoy {
	static volatile boolean s_bConnected = false;
	static int s_iBalance = 0;

	/**
	 * Succeeds at once and ignores the key; the real SDK connects asynchronously.
	 */
	public static boolean connect(Context context, String strSdkKey, Hashtable<String, ?> flags, TJConnectListener pListener) {
		s_bConnected = true;
		pListener.onConnectSuccess();
		return true;
	}

	public static boolean isConnected() {
		return s_bConnected;
	}

	public static TJPlacement getPlacement(String strName, TJPlacementListener pListener) {
		return new TJPlacement(pListener);
	}

	public static void getCurrencyBalance(TJGetCurrencyBalanceListener pListener) {
		int iBalance;
		synchronized (Tapjoy.class) {
			iBalance = s_iBalance;
		}
		pListener.onGetCurrencyBalanceResponse("Diamond", iBalance);
	}

	public static void spendCurrency(int iAmount, TJSpendCurrencyListener pListener) {
		int iBalance;
		synchronized (Tapjoy.class) {
			iBalance = s_iBalance - iAmount;
			if (iBalance >= 0) s_iBalance = iBalance;
		}
		if (iBalance < 0) pListener.onSpendCurrencyResponseFailure("Balance too low");
		else pListener.onSpendCurrencyResponse("Diamond", iBalance);
	}

	public static synchronized void awardCurrency(int iAmount) {
		s_iBalance += iAmount;
	}

	public static void onActivityStart(Activity pActivity) {
	}

	public static void onActivityStop(Activity pActivity) {
	}
}
