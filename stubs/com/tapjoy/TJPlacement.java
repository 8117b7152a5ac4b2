// Stand-in for the Tapjoy SDK (not served by any registry here): only the members this app calls.
// Content is ready once it was requested; showing it reports show, then dismiss, and uses it up.
package com.tapjoy;

public class TJPlacement {
	final TJPlacementListener m_pListener;
	volatile boolean m_bContentReady = false;

	TJPlacement(TJPlacementListener pListener) {
		m_pListener = pListener;
	}

	public boolean isContentReady() {
		return m_bContentReady;
	}

	/**
	 * Succeeds at once; the SDK loads asynchronously.
	 */
	public void requestContent() {
		m_pListener.onRequestSuccess(this);
		m_bContentReady = true;
		m_pListener.onContentReady(this);
	}

	public void showContent() {
		if (!m_bContentReady) return;
		m_bContentReady = false;
		m_pListener.onContentShow(this);
		m_pListener.onContentDismiss(this);
	}
}
