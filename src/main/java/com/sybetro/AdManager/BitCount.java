/*
 * Counts installs and launches of the app on a remote server from a background thread.
 * Constructing BitCount starts BitCountThread at once. Its run method reads a per-app preferences
 * file whose name comes from the manager's app ID. On the first run ever it sets the isInstalled
 * flag and sends a one-time install request. On every run it then sends a second request whose
 * code has R appended. Both are plain GET requests with ten-second timeouts, and their outcome is
 * only logged.
 */
package com.sybetro.AdManager;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

public class BitCount {

	AdManager m_pManager = null;
	
	
	/**
	 * The manager must already hold its app ID and activity, because the thread reads both as soon
	 * as it starts.
	 */
	public BitCount(AdManager pManager){
		m_pManager = pManager;
		new BitCountThread();
	}
	
	public class BitCountThread extends Thread{
		
		public BitCountThread(){
			start();
		}
		
		@Override
		public void run(){
			
			String prefsName = m_pManager.m_strAppID + "prefs";
			SharedPreferences prefs = m_pManager.m_pActivity.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
			// The flag is committed before the request is sent, so a failed install request is not
			// repeated on later launches.
			if(prefs.getBoolean("isInstalled", false)==false){
				Log.d("BitCount","Not Installed!");
				SharedPreferences.Editor editor;
		    	editor = prefs.edit();
		    	editor.putBoolean("isInstalled",true);
		    	editor.commit();

				HttpURLConnection con = null;
		    	try {
					String strURL = "http://www.sample-studio.example/view/appcnt.php?code=" + m_pManager.m_strAppID;
					URL url = new URL(strURL);
					con =  (HttpURLConnection)url.openConnection();
					if(con!=null){
						con.setConnectTimeout(10000);
						con.setReadTimeout(10000);
						con.setUseCaches(false);
						// getResponseCode sends the request and blocks until a status arrives or a
						// timeout throws into the catch below.
						if(con.getResponseCode()==HttpURLConnection.HTTP_OK){
							Log.d("BitCount","isInstalled is saved!");
						}
						else{
							String strError = String.format("Error:%d", con.getResponseCode());
							Log.e("BitCount",strError);
						}
					}
				} catch (Exception e) {
					Log.d("BitCount","Error:isInstall Connection Error");
				} finally {
					if(con!=null) con.disconnect();
				}
			}
			else{
				Log.d("BitCount","Installed");
			}
			
			// This runs whether or not the install branch ran, so each construction counts one
			// launch.
			HttpURLConnection con = null;
			try {
				String strURL = "http://www.sample-studio.example/view/appcnt.php?code=" + m_pManager.m_strAppID + "R";
				URL url = new URL(strURL);
				con =  (HttpURLConnection)url.openConnection();
				if(con!=null){
					con.setConnectTimeout(10000);
					con.setReadTimeout(10000);
					con.setUseCaches(false);
					if(con.getResponseCode()==HttpURLConnection.HTTP_OK){
						Log.d("BitCount","Run count is increased!");
					}
					else{
						String strError = String.format("Error:%d", con.getResponseCode());
						Log.e("BitCount",strError);
					}
				}
			} catch (Exception e) {
				Log.d("BitCount","Error:Connection Error");
			} finally {
				if(con!=null) con.disconnect();
			}
			
		}
	}

}
