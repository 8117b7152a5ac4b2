/*
 * Creates one banner AdView through the Mobile Ads SDK, attaches it to the manager's ad container
 * and starts loading an ad, then hides or shows it on pause and resume.
 */
package com.sybetro.AdManager;

import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class AdManagerAdmob {
    AdManager m_pManager = null;
    AdView m_pAdMobView = null;
    boolean m_bShow = false, m_bNext = false;

    public AdManagerAdmob( AdManager pManager, char c ) {
        m_pManager = pManager;

        if( c == 'N' )
            m_bNext = true;

        // The completion callback is ignored, and the view is built and the ad requested right
        // away.
        MobileAds.initialize( m_pManager.m_pActivity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete( InitializationStatus initializationStatus ) {}
        });

        m_pAdMobView = new AdView( m_pManager.m_pActivity );
        m_pAdMobView.setAdSize( AdSize.BANNER );
        m_pAdMobView.setAdUnitId( "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX" );

        // The container must be a RelativeLayout with this ID in the activity's views, or the cast
        // or addView fails.
        RelativeLayout pLayout = (RelativeLayout) m_pManager.m_pActivity.findViewById( m_pManager.m_iAdManagerViewID );
        pLayout.addView( m_pAdMobView );

        AdRequest pAdRequest = new AdRequest.Builder().build();
        m_pAdMobView.loadAd( pAdRequest );
    }

    /**
     * Toggles visibility only; the AdView itself is not paused.
     */
    public void onPause() {
        m_pAdMobView.setVisibility( View.INVISIBLE );
    }

    public void onResume() {
        m_pAdMobView.setVisibility( View.VISIBLE );
    }
}
