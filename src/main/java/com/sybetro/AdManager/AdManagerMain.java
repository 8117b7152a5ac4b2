/*
 * Decides at run time which ad slot to load and controls the ad container's visibility. The first
 * Show starts GetWhichThread, which fetches a ten-character selection string, saves it or falls
 * back to the saved one, and posts LoadingAds to the manager's handler. LoadingAds builds the
 * AdManagerAdmob banner when slot 4 is selected, and AdsNextLoad moves past the current slot. A
 * persisted flag read at construction makes Show, Hide, onPause and onResume do nothing.
 */
package com.sybetro.AdManager;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class AdManagerMain {
    AdManager m_pManager = null;
    View m_pAdManagerView = null;
    int m_iHeight;
    AdManagerAdmob m_pAdMob = null;

    String m_pStrWhich = null;
    /**
     * Index of the slot being scanned or loaded. It only grows, so after AdsNextLoad slot 4 is not
     * revisited.
     */
    int m_iAdLoadingPos = 0;
    boolean m_bLoadingAds = false, m_bAdManagerNotUse = false, m_bShow = false;

    public AdManagerMain( AdManager pManager ) {
        m_pManager = pManager;
        CheckAdManagerUse();
    }

    public void CheckAdManagerUse() {
        // 나는 광고 허용 유무 기록을 Shared 로 처리
        String strKey = m_pManager.m_strAppID + "AdManager";
        SharedPreferences pref = m_pManager.m_pActivity.getSharedPreferences( strKey, Activity.MODE_PRIVATE );
        m_bAdManagerNotUse = pref.getBoolean( "AdManager_Bool", false );
    }

    /**
     * Only writes the flag and leaves m_bAdManagerNotUse unchanged, so the stop takes effect when
     * CheckAdManagerUse next runs, at the next construction.
     */
    public void StopAdManager() {
        String strKey = m_pManager.m_strAppID + "AdManager";
        SharedPreferences pref = m_pManager.m_pActivity.getSharedPreferences( strKey, Activity.MODE_PRIVATE );
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean( "AdManager_Bool", true );
        editor.commit();
    }

    public void Rotation( int iViewID ) {
        ViewGroup.LayoutParams layout = m_pAdManagerView.getLayoutParams();
        // The width is set to the display's height, then shifted to centre within iViewID's width.
        // For example, a 1920 wide view and a height of 1080 give an offset of 960 - 540 = 420, so
        // the padding is 420 and the width 1500.
        layout.width = m_pManager.m_pActivity.getResources().getDisplayMetrics().heightPixels;

        View pView = m_pManager.m_pActivity.findViewById( iViewID );
        int iWidth = 0;
        if( pView != null )
            iWidth = pView.getWidth();
        int iOffset = iWidth/2 - layout.width/2;
        m_pAdManagerView.setPadding( iOffset, 0, 0, 0 );
        layout.width += iOffset;
        m_pAdManagerView.setLayoutParams( layout );
    }

    public void Show() {
        if( m_bAdManagerNotUse ) return;
        m_bShow = true;
        Log.e( "WR_AdManager", "Show()" );

        // The first call starts the fetch thread and caches the container and its height before
        // any Hide can zero it; later calls restore that height.
        if( !m_bLoadingAds ) {
            new GetWhichThread();
            m_bLoadingAds = true;
            m_pAdManagerView = m_pManager.m_pActivity.findViewById( m_pManager.m_iAdManagerViewID );
            m_iHeight = m_pAdManagerView.getHeight();
        } else {
            if( m_pAdMob != null )
                m_pAdMob.onResume();

            // Once slot 4 is active, the container layout is left as it is and only the banner's
            // visibility changes.
            if( m_iAdLoadingPos == 4 ) return;
            ViewGroup.LayoutParams layout = m_pAdManagerView.getLayoutParams();
            layout.height = m_iHeight;
            m_pAdManagerView.setLayoutParams( layout );
            m_pAdManagerView.setVisibility( View.VISIBLE );
        }
    }

    public void Hide() {
        if( m_bAdManagerNotUse ) return;
        if( !m_bLoadingAds ) return;
        m_bShow = false;
        Log.e( "WR_AdManager", "Hide()" );

        if( m_pAdMob != null )
            m_pAdMob.onPause();

        if( m_iAdLoadingPos == 4 ) return;
        ViewGroup.LayoutParams layout = m_pAdManagerView.getLayoutParams();
        layout.height = 0;
        m_pAdManagerView.setLayoutParams( layout );
        m_pAdManagerView.setVisibility( View.INVISIBLE );
    }

    public void onPause() {
        if( m_bAdManagerNotUse ) return;
        if( !m_bLoadingAds ) return;

        if( m_pAdMob != null )
            m_pAdMob.onPause();
    }

    public void onResume() {
        if( m_bAdManagerNotUse ) return;
        if( !m_bLoadingAds ) return;
        if( !m_bShow ) return;

        if( m_pAdMob != null )
            m_pAdMob.onResume();
    }

    public void SaveData() {
        SharedPreferences pref = m_pManager.m_pActivity.getSharedPreferences( "AdData", Activity.MODE_PRIVATE );
        SharedPreferences.Editor editor = pref.edit();
        editor.putString( "AdDataStr", m_pStrWhich );
        editor.commit();
    }

    public void LoadData() {
        SharedPreferences pref = m_pManager.m_pActivity.getSharedPreferences( "AdData", Activity.MODE_PRIVATE );
        // Used when the fetch fails. The default has '1' at index 4, so the banner slot is still
        // chosen.
        m_pStrWhich = pref.getString( "AdDataStr", "0001100000" );
    }

    public void LoadingAds() {
        // Advances past every slot except index 4 marked '1' or 'N'. With the default string,
        // index 3 is '1' but is skipped, and index 4 stops the scan; reaching 10 or the string's
        // end loads nothing.
        while( m_iAdLoadingPos<10 ) {
            if( m_iAdLoadingPos>=m_pStrWhich.length() ) return;
            char which = m_pStrWhich.charAt( m_iAdLoadingPos );

            if( (which=='1' || which=='N') && m_iAdLoadingPos==4 ) break;
            ++m_iAdLoadingPos;
        }

        switch( m_iAdLoadingPos ) {
            case 4: {
                // The null check keeps a repeated scan at slot 4 from adding a second AdView.
                if( m_pAdMob == null )
                    m_pAdMob = new AdManagerAdmob( m_pManager, m_pStrWhich.charAt(m_iAdLoadingPos) );
            } break;
        }
    }

    public void AdsNextLoad() {
        switch( m_iAdLoadingPos ) {
            case 4:		m_pAdMob = null;					break;
        }
        // Advancing before the rescan makes LoadingAds start at the next slot, so slot 4 is
        // skipped.
        ++m_iAdLoadingPos;

        m_pManager.m_Handler.post( new Runnable() { public void run() {
            LoadingAds();
        }});
    }

    public class GetWhichThread extends Thread  {
        public GetWhichThread() {
            // Constructing the object starts the thread, so callers only need new.
            start();
        }

        public void run() {
            HttpURLConnection conn = null;
            BufferedReader reader = null;
            final String strURL = String.format( "http://ads.example/ads/%s/which.php", m_pManager.m_strAppID );
            boolean bConnectOk = true;

            try {
                URL url = new URL( strURL );
                conn = (HttpURLConnection) url.openConnection();

                if( conn!=null ) {
                    conn.setConnectTimeout( 10000 );
                    conn.setReadTimeout( 10000 );
                    conn.setUseCaches( false );

                    if( conn.getResponseCode() == HttpURLConnection.HTTP_OK ) {
                        reader = new BufferedReader( new InputStreamReader( conn.getInputStream(), StandardCharsets.UTF_8 ) );
                        String strWhat = reader.readLine();

                        // Only a first line of exactly ten characters is accepted and persisted;
                        // anything else counts as a failed connection.
                        if( strWhat!=null && strWhat.length()==10 ) {
                            m_pStrWhich = strWhat;
                            SaveData();
                        } else {
                            bConnectOk = false;
                        }
                    } else {
                        bConnectOk = false;
                    }
                } else {
                    bConnectOk = false;
                }
            } catch( Exception e ) { bConnectOk = false; }
            finally {
                try {
                    if( reader != null )
                        reader.close();
                    if( conn != null )
                        conn.disconnect();
                } catch( Exception e ) {}
            }
            if( !bConnectOk ) LoadData();
            // An 'X' in the first slot, whether fetched or saved, persists the stop flag and
            // returns without loading; this runs on the worker thread.
            if( m_pStrWhich.charAt(0)=='X' ) {
                StopAdManager();
                return;
            }
            // LoadingAds creates views, so it is posted to the handler rather than run on this
            // worker thread.
            m_pManager.m_Handler.post( new Runnable() { public void run() {
                LoadingAds();
            }});
        }
    }
}
