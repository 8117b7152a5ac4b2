// Stand-in for Google Mobile Ads (not served by any registry here): only the members this app calls.
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);

	final int m_iWidth, m_iHeight;

	public AdSize(int iWidth, int iHeight) {
		m_iWidth = iWidth;
		m_iHeight = iHeight;
	}
}
