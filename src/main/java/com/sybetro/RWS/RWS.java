/*
 * Hosts the game's one screen and connects the AdManager, the in-app and reward object WSInAppAd
 * and push registration to it. onCreate builds the AdManager first, because the DataEncrypt
 * holding the diamond count takes it, and then restores the saved count from the activity's
 * private preferences. Each lifecycle callback is passed on to the object that needs it.
 * Add_Diamond and Add_InApp keep their counts in those same preferences.
 */
package com.sybetro.RWS;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gcm.GCMRegistrar;
import com.sybetro.AdManager.AdManager;
import com.sybetro.AdManager.DataEncrypt;

public class RWS extends Activity {
    public static AdManager s_pAdManager = null;
    /**
     * Other classes read this to tell whether the screen is showing; it is true only between
     * onResume and onPause.
     */
    public static boolean s_isTopActivity = false;
    public static WSInAppAd s_pInAppAd = null;

    DataEncrypt m_pDiamond = null;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.rws );

        s_pAdManager = new AdManager( this, "WRA0028", false, R.id.ad_layout, "YOUR_ADAM_ID", "YOUR_ADMOB_ID", "YOUR_ADMAKER_ID", true );
        // Shown once the ad layout is laid out, so that the AdManager keeps its height
        findViewById( R.id.ad_layout ).post( new Runnable() { public void run() {
            s_pAdManager.Show();
        }});

        m_pDiamond = new DataEncrypt( s_pAdManager );
        // Restores the count that Add_Diamond last committed, or 0 on a first run.
        m_pDiamond.SetInt( getPreferences( MODE_PRIVATE ).getInt( "Diamond", 0 ) );

        s_pInAppAd = new WSInAppAd( this, "YOUR_BILLING_LICENSE_KEY", "YOUR_TAPJOY_SDK_KEY", "YOUR_ADMOB_REWARDED_AD_ID" );
        GCMRegistrar.register( this, "YOUR_GCM_SENDER_ID" );
    }

    @Override
    protected void onStart() {
        super.onStart();
        s_pInAppAd.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        s_isTopActivity = true;
        s_pAdManager.onResume();
    }

    @Override
    protected void onPause() {
        // The flag is cleared before super.onPause, the reverse of the order in onResume.
        s_isTopActivity = false;
        s_pAdManager.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        s_pInAppAd.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        s_pInAppAd.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        // A result that the billing object reports as its own is not passed on to the base class.
        if( !s_pInAppAd.onActivityResult( requestCode, resultCode, data ) )
            super.onActivityResult( requestCode, resultCode, data );
    }

    public String GetUniqueId() {
        // The telephony device id comes first; when it is null, ANDROID_ID from secure settings is
        // used, and that can be null too.
        String strId = ((TelephonyManager) getSystemService( TELEPHONY_SERVICE )).getDeviceId();
        if( strId == null )
            strId = Settings.Secure.getString( getContentResolver(), Settings.Secure.ANDROID_ID );
        return strId;
    }

    public synchronized void Add_Diamond( int iDiamond ) {
        // Read, add and write happen under the activity's lock, so two calls cannot lose an
        // addition. Example: a count of 30 with iDiamond 5 becomes SetInt(35), and 35 is then
        // committed.
        m_pDiamond.SetInt( m_pDiamond.GetInt() + iDiamond );
        getPreferences( MODE_PRIVATE ).edit().putInt( "Diamond", m_pDiamond.GetInt() ).commit();
    }

    public synchronized void Add_InApp( String strProductID ) {
        SharedPreferences pref = getPreferences( MODE_PRIVATE );
        // Counts grants per product under "InApp_" plus the id, so the first grant of "gem" stores
        // 1 and the next stores 2.
        pref.edit().putInt( "InApp_" + strProductID, pref.getInt( "InApp_" + strProductID, 0 ) + 1 ).commit();
    }
}
