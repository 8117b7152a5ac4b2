// Stand-in for Google Mobile Ads (not served by any registry here): only the members this app calls.
// The banner is a plain solid block of its AdSize, so that it can be seen where it is placed.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	AdSize m_pAdSize = null;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize pAdSize) {
		m_pAdSize = pAdSize;
	}

	/**
	 * The unit id is ignored and no ad is fetched.
	 */
	public void setAdUnitId(String strAdUnitId) {
	}

	public void loadAd(AdRequest pAdRequest) {
		setBackgroundColor(0xFF2E7D32);
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float fDensity = getResources().getDisplayMetrics().density;
		setMeasuredDimension((int)(m_pAdSize.m_iWidth * fDensity), (int)(m_pAdSize.m_iHeight * fDensity));
	}
}
