/*
 * Wraps the ad banner logic behind a small facade that an activity creates once and then drives.
 * The constructor stores the IDs and view ID that the helpers read back through this object, then
 * builds AdManagerMain, BitCount and, if asked, Notice, each handed this manager. Show, Hide,
 * onPause and onResume post their work to m_Handler, so the AdManagerMain calls run on the
 * handler's thread, while Rotation and the HTTP wrappers run on the caller's thread.
 */
package com.sybetro.AdManager;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

import com.sybetro.RWS.RWS;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class AdManager {
    /**
     * With no Looper argument this binds to the looper of the thread that constructs AdManager,
     * and every post below runs there.
     */
    Handler m_Handler = new Handler();
    Activity m_pActivity = null;
    String m_strAppID = null;
    boolean m_bTStore = false;
    int m_iAdManagerViewID = 0;
    String m_strAdamID = null;
    String m_strAdmobID = null;
    String m_strAdMakerID = null;

    AdManagerMain m_pAdManagerMain = null;
    BitCount m_pBitCount = null;
    Notice m_pNotice = null;
    SendHTTPMessageEncode	m_pSendHttpMessageEncode = null;
    SendRecvHTTPMessageEncode m_pSendRecvHttpMessageEncode = null;

    public AdManager( Activity pActivity, String strAppID, boolean bTStore, int iAdManagerViewID, String strAdamID, String strAdmobID, String strAdMakerID, boolean bUseNotice ) {
        m_pActivity = pActivity;
        m_strAppID = strAppID;
        m_bTStore = bTStore;
        m_iAdManagerViewID = iAdManagerViewID;
        m_strAdamID = strAdamID;
        m_strAdmobID = strAdmobID;
        m_strAdMakerID = strAdMakerID;

        m_pSendHttpMessageEncode = new SendHTTPMessageEncode();
        m_pSendRecvHttpMessageEncode = new SendRecvHTTPMessageEncode();

        m_pAdManagerMain = new AdManagerMain( this );
        m_pBitCount = new BitCount( this );

        if( bUseNotice )
            m_pNotice = new Notice( this );
    }

    /**
     * Runs directly on the caller's thread, unlike Show and Hide, and needs Show to have run first
     * so that the ad view is already cached.
     */
    public void Rotation( int iViewID ) {
        m_pAdManagerMain.Rotation( iViewID );
    }

    public void Show() {
        m_Handler.post( new Runnable() { public void run() {
            m_pAdManagerMain.Show();
        }});
    }

    public void Hide() {
        m_Handler.post( new Runnable() { public void run() {
            m_pAdManagerMain.Hide();
        }});
    }

    public void onPause() {
        m_Handler.post( new Runnable() { public void run() {
            m_pAdManagerMain.onPause();
        }});
    }

    public void onResume() {
        m_Handler.post( new Runnable() { public void run() {
            m_pAdManagerMain.onResume();
        }});
    }

    public void SendHTTPMessageEncode( String strURL, String strParam ) {
        m_pSendHttpMessageEncode.SendHTTPMessage( strURL, strParam );
    }

    /**
     * Returns the helper's m_bConnectOk as it stands once Send returns; fetch the reply afterwards
     * with SendRecvHTTPMessageEncodeGetData.
     */
    public boolean SendRecvHTTPMessageEncode( String strURL, String strParam ) {
        m_pSendRecvHttpMessageEncode.Send( strURL, strParam );
        return m_pSendRecvHttpMessageEncode.m_bConnectOk;
    }

    public String SendRecvHTTPMessageEncodeGetData() {
        return m_pSendRecvHttpMessageEncode.m_szData;
    }

    public void AdManagerDataCheating( String strIDs ) {
        // strIDs is appended right after the app ID with no separator, so it must carry its own
        // query syntax. The cast needs the activity to be an RWS, and it sits outside the try, so
        // a wrong type throws to the caller.
        final String strURL = String.format( "http://ranking1.example/cheatinguser/adduser.php?serial=%s&appid=%s%s", ((RWS)m_pActivity).GetUniqueId(), m_strAppID, strIDs );
        HttpURLConnection conn = null;
        try {
            URL url = new URL( strURL );
            conn = (HttpURLConnection) url.openConnection();

            if( conn != null ) {
                conn.setConnectTimeout( 5000 );
                conn.setReadTimeout( 5000 );
                conn.setUseCaches( false );

                // The body is opened and closed without being read, so only the request itself
                // matters, and any failure is swallowed.
                if( conn.getResponseCode() == HttpURLConnection.HTTP_OK ) {
                    BufferedReader reader = new BufferedReader( new InputStreamReader( conn.getInputStream(), StandardCharsets.UTF_8 ) );
                    reader.close();
                }
            }
        } catch( Exception e ) {
        } finally {
            if( conn != null ) conn.disconnect();
        }

        // Posted whether or not the request succeeded.
        m_Handler.post( new Runnable() { public void run() {
            final Toast pToast = Toast.makeText( m_pActivity, "         WARNING!!\n" + "\nCheating is detected!!", Toast.LENGTH_LONG );
            pToast.setGravity( Gravity.CENTER_VERTICAL, 0, 0 );
            pToast.show();
        }});
    }
}
