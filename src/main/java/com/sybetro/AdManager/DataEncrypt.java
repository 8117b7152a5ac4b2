/*
 * Holds one int or float together with an XOR-masked copy, so that a change to the plain copy
 * alone can be detected. The setters store both copies. The getters unmask the copy, and on a
 * mismatch they call Cheating and then restore the plain value from the masked one. Cheating
 * reports both values with the device ID and posts a warning toast. The int and float accessors
 * share one masked field, so a value has to be read back with the getter that matches the setter
 * that last wrote it.
 */
package com.sybetro.AdManager;

import android.view.Gravity;
import android.widget.Toast;

import com.sybetro.RWS.RWS;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class DataEncrypt {

	AdManager m_pManager = null;
	
	int m_iEncrypt = 0;
	int m_iOri = 0;
	float m_fOri = 0.0f;
	
	/**
	 * Applying the mask twice gives back the original bits; for example, SetInt(5) stores 5 ^
	 * mask, and GetInt recovers 5.
	 */
	static final int m_nLevel4 = 0x1489e919;
	
	public DataEncrypt(AdManager pManager){
		m_pManager = pManager;
	}
	
	public synchronized void SetInt(int value){
		m_iOri = value;
		m_iEncrypt = m_iOri ^ m_nLevel4;
	}
	
	public synchronized int GetInt(){
		int temp = m_iEncrypt ^ m_nLevel4;
		
		if(temp!=m_iOri){
			Cheating(1);
			m_iOri = temp;
		}
		
		return m_iOri;
	}
	
	public synchronized void SetFloat(float value){
		m_fOri = value;
		m_iEncrypt = Float.floatToRawIntBits(m_fOri) ^ m_nLevel4;
	}
	
	public synchronized float GetFloat(){
		
		float temp = Float.intBitsToFloat(m_iEncrypt ^ m_nLevel4);
		
		// This allows a tolerance of 0.0001 on either side, for example 1.0 against 1.00005
		// passes. The masked copy holds the exact raw bits, so any larger change to m_fOri reports
		// type 2.
		if(m_fOri < temp-0.0001f || m_fOri > temp+0.0001f ){
			Cheating(2);
			m_fOri = temp;
		}
		
		return m_fOri;
	}
	
	/**
	 * Runs on the caller's thread and blocks for up to the 3-second connect and read timeouts.
	 * Network errors are ignored, so the toast is still posted. Type 1 reports int values and any
	 * other type reports floats.
	 */
	public synchronized void Cheating(int type){
		HttpURLConnection con = null;
		try {
			String strURL = "http://ranking1.sample-studio.example/cheatinguser/adduser.php?serial="+((RWS)m_pManager.m_pActivity).GetUniqueId()+"&appid="+m_pManager.m_strAppID;

			if(type==1){
				int temp = m_iEncrypt ^ m_nLevel4;
				strURL += String.format("&ori=%d&temp=%d", m_iOri, temp);
			}else{
				float temp = Float.intBitsToFloat(m_iEncrypt ^ m_nLevel4);
				strURL += String.format("&ori=%f&temp=%f", m_fOri, temp);
			}

			URL url = new URL(strURL);
			con =  (HttpURLConnection)url.openConnection();
			if(con!=null){
				con.setConnectTimeout(3000);
				con.setReadTimeout(3000);
				con.setUseCaches(false);
				if(con.getResponseCode()==HttpURLConnection.HTTP_OK){
					BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(),StandardCharsets.UTF_8),8192);
					reader.close();
				}
			}
		} catch (Exception e) {
		} finally {
			if(con!=null) con.disconnect();
		}
		
		// The toast is built on the manager's handler thread rather than on the calling thread.
		m_pManager.m_Handler.post(new Runnable(){
			@Override
			public void run() {
				Toast toast = Toast.makeText(m_pManager.m_pActivity,"         WARNING!!\n\nCheating is detected!!",Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER_VERTICAL,0,0);
				toast.show();
			}
		});
		
	}
	
	/**
	 * This changes only the plain copy, so the next GetFloat sees a mismatch unless the masked
	 * value also decodes to about 10.
	 */
	public synchronized void TestFloat(){
		m_fOri = 10.0f;
	}
}
