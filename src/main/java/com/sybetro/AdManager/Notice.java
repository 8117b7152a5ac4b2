/*
 * Fetches an optional notice from the app's server and shows it in a dialog, until the user
 * dismisses it for the current day. The constructor checks IsNoticeUse and, if allowed, starts
 * NoticeThread. The thread POSTs the app version, device ID and store flag, encoded by
 * SendRecvHTTPMessageEncode.GetEncode, and parses the XML reply with NoticeHandler. The handler
 * collects the text of the notice and link elements and, at document end, posts the dialog to the
 * manager's handler. Either button calls StopShowingToday, which stores today's day number, so
 * IsNoticeUse returns false until that number changes.
 */
package com.sybetro.AdManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.sybetro.RWS.RWS;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class Notice {
	
	AdManager m_pManager = null;

	public Notice(AdManager pManager) {
		m_pManager = pManager;
		if(IsNoticeUse()==true){
			new NoticeThread();
		}
	}
	
	/**
	 * Returns false only while the stored flag is set and its day equals today. A flag left over
	 * from an earlier day is cleared here, so later calls return true without comparing days.
	 */
	public boolean IsNoticeUse(){
		
		String prefsName = m_pManager.m_strAppID + "notice";
		SharedPreferences prefs = m_pManager.m_pActivity.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
		boolean use = prefs.getBoolean("NoticeToday_Bool", false);
		if(use==true){
			int day = prefs.getInt("NoticeToday_Day",0);
			if(day==GetDay()){
				return false;
			}
			
			SharedPreferences.Editor editor;
	    	editor = prefs.edit();
	    	editor.putBoolean("NoticeToday_Bool",false);
	    	editor.commit();			
		}

		return true;
	}
	
	public void StopShowingToday(){
		String prefsName = m_pManager.m_strAppID + "notice";
		SharedPreferences prefs = m_pManager.m_pActivity.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
		
		SharedPreferences.Editor editor;
    	editor = prefs.edit();
    	editor.putBoolean("NoticeToday_Bool",true);
    	editor.putInt("NoticeToday_Day",GetDay());
    	editor.commit();
	}
	
	/**
	 * Packs the local date into one yyyymmdd integer, for example year 2000, month index 0, day 7
	 * gives 20000000 + 100 + 7 = 20000107. MONTH is zero-based, hence the +1.
	 */
	public int GetDay(){
		Calendar today = new GregorianCalendar();
		return today.get(Calendar.YEAR)*10000 + (today.get(Calendar.MONTH)+1)*100 + today.get(Calendar.DAY_OF_MONTH);
	}
	
	/**
	 * Text is gathered per element and kept only for elements named notice or link; any other
	 * element's text is dropped at the next element start.
	 */
	class NoticeHandler extends DefaultHandler {

		String m_strData = "";
		String m_strNotice = "";
		boolean m_bNotice=false;
		String m_strLink = "";
		boolean m_bLink = false;
		
		NoticeHandler(){
		}
		
		@Override
		public void startDocument() {
		}
		
		@Override
		public void endDocument() {
			// With no notice element nothing is shown, even if a link was present.
			if(m_bNotice==false){
				return;
			}
			
			m_pManager.m_Handler.post(new Runnable(){
				@Override
				public void run() {

					try {
						// This pauses the handler's thread for 800 ms before the dialog is built.
						Thread.sleep(800);
					} catch (InterruptedException e) {
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(m_pManager.m_pActivity,android.R.style.Theme_DeviceDefault_Light_Dialog);

					builder.setMessage(m_strNotice);

					String strLanguage = m_pManager.m_pActivity.getResources().getConfiguration().locale.getDisplayLanguage();
					// The Download button appears only when a link element was parsed, and it
					// opens that link with ACTION_VIEW.
					if(m_bLink==true){
						builder.setPositiveButton("Download", 
							new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {
								StopShowingToday();
								Uri uri = Uri.parse(m_strLink);
								Intent requestIntent = new Intent(Intent.ACTION_VIEW, uri); 
								m_pManager.m_pActivity.startActivity(requestIntent);
							} }
	                    );
					}

					builder.setNegativeButton("Close", 
						new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {
							StopShowingToday();
						} }
					);

					
					AlertDialog dialog = builder.create();
					dialog.show();
					// Gravity is set after show(), on the window the dialog now has.
					dialog.getWindow().setGravity(android.view.Gravity.CENTER);
				}
			});

		}
		
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attribute){
			// The buffer resets at each element start, so an element's stored text is only what
			// follows its last child tag.
			m_strData = "";
		}
		
		@Override
		public void endElement(String uri, String localName, String qName){
			if(qName.equals("notice")==true){
				m_strNotice = m_strData;
				m_bNotice = true;
			}else if(qName.equals("link")==true){
				m_strLink = m_strData;
				m_bLink = true;
			}
		}
		
		@Override
		public void characters(char[] ch, int start, int length){
			// The parser may deliver one text run in several calls, so each piece is appended.
			m_strData += new String(ch, start, length);
		}
				
	}
	
	public class NoticeThread extends Thread{
		
		public NoticeThread(){
			start();
		}
		
		@Override
		public void run(){

			BufferedWriter writer;
			BufferedReader reader;
			HttpURLConnection httpConn = null;
			String strData;
			String strRequest;
			
			// The manager's activity must be an RWS, or this cast throws before any request is
			// made.
			String strSerial = ((RWS) m_pManager.m_pActivity).GetUniqueId();

			int version = 0;
			try {
				// If the lookup fails, version stays 0 and the request is still sent.
				version = m_pManager.m_pActivity.getPackageManager().getPackageInfo(m_pManager.m_pActivity.getPackageName(), 0).versionCode;
			} catch (Exception e) {
			}
			
			int iTStore = 0;
			if(m_pManager.m_bTStore==true){
				iTStore = 1;
			}
			
			strRequest = String.format("http://sample-studio.example/ads/%s/notice.php",m_pManager.m_strAppID);
			strData = String.format("ver=%d&serial=%s&tstore=%d", version,strSerial,iTStore);
			try {
				URL url = new URL(strRequest);
				httpConn = (HttpURLConnection) url.openConnection();
				if(httpConn!=null){
					httpConn.setConnectTimeout(10000);
					httpConn.setReadTimeout(10000);
					httpConn.setRequestMethod("POST");
					httpConn.setDoInput(true);
					httpConn.setDoOutput(true);
					httpConn.setUseCaches(false);
					httpConn.setDefaultUseCaches(false);
					// The plain form string is replaced by the encoded cont= body before it is
					// written.
					strData = SendRecvHTTPMessageEncode.GetEncode(strData);
					writer = new BufferedWriter(new OutputStreamWriter(httpConn.getOutputStream()));
					writer.write(strData);
					writer.flush();
					writer.close();
					reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(),StandardCharsets.UTF_8),8192);

					InputSource inputSource = new InputSource(reader);
					NoticeHandler noticeHandler = new NoticeHandler();
					SAXParserFactory parserFactory = SAXParserFactory.newInstance();
					SAXParser parser = parserFactory.newSAXParser();
					XMLReader xmlReader = parser.getXMLReader();
					// Do not resolve external entities from the downloaded document
					try {
						xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
						xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (Exception e) {
					}
					xmlReader.setContentHandler(noticeHandler);
					// parse drives the NoticeHandler callbacks on this thread, and endDocument
					// hands the dialog to the manager's handler. Any failure, including malformed
					// XML, is swallowed and nothing is shown.
					xmlReader.parse(inputSource);
					
					reader.close();
				}
			} catch (Exception e) {
			} finally {
				if(httpConn!=null) httpConn.disconnect();
			}			
		}		
	}
	
}
