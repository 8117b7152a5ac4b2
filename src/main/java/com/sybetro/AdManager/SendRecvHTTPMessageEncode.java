/*
 * Sends a POST request with an encoded body and reads one line of the reply. Send starts a worker
 * thread and polls every 100 ms for up to 100 tries, about ten seconds. It returns early once the
 * worker sets m_bConnectOk. After that, m_szData holds the reply, or null if the request failed or
 * has not yet finished. GetEncode builds the body, and the Notice thread uses it too.
 */
package com.sybetro.AdManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

public class SendRecvHTTPMessageEncode {

	/**
	 * Both fields are volatile so that the polling loop sees the worker thread's writes.
	 */
	volatile String m_szData;
	volatile boolean m_bConnectOk;
	
	
	public void Send(final String szURL, final String szData){
		// These are reset before the worker starts, so a result from a previous call cannot be
		// read as this one.
		m_szData = null;
		m_bConnectOk = false;
		
		Thread t = new Thread(){
			  @Override
			  public void run() {
				HttpURLConnection con = null;
				try {
					URL url = new URL(szURL);
					con = (HttpURLConnection)url.openConnection();
					if(con!=null){
						con.setConnectTimeout(5000);
						con.setReadTimeout(5000);
						con.setRequestMethod("POST");
						con.setDoInput(true);
						con.setDoOutput(true);
						con.setUseCaches(false);
						con.setDefaultUseCaches(false);

						String data = GetEncode(szData);
						
						BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(con.getOutputStream()));
						writer.write(data);
						writer.flush();
						writer.close();
						
						BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
						m_szData = reader.readLine();
						reader.close();

						m_bConnectOk = true;
					}
				} catch (Exception e) {
					System.out.println(e.getMessage());					
				} finally {
					if(con!=null) con.disconnect();
				}
			  }
		};
		t.start();
		
		for(int i=0;i<100;i++){
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
			if(m_bConnectOk==true){
				break;
			}
		}
	}
	
	public static String GetEncode(String data){

		byte[] ori = data.getBytes();
		int i;
		int total=0;
		for(i=0;i<ori.length;i++){
			// Bytes are summed as unsigned values from the default charset, and the sum is
			// reported modulo 1000; for example, "ab" gives 97 + 98 = 195, which is appended as
			// &sum=195.
			total += ori[i] & 0x00ff;
		}
		
		data = data + String.format("&sum=%d", total%1000);

		ori = data.getBytes();
		ori = encodeBase64(ori);
		for(i=0;i<ori.length;i++){
			// Each Base64 byte is shifted down by 10, which can yield bytes outside the Base64
			// alphabet; the second encoding turns them back into printable text.
			ori[i] = (byte)(ori[i]-10);
		}
		
		ori = encodeBase64(ori);
		String temp = new String(ori);
		
		temp = "cont=" + temp;
		// The cont= prefix is added before escaping, so its own characters pass through unchanged.
		temp = encodeURI(temp);

		return temp;
	}
	
	/**
	 * Base64 is looked up by reflection; if the class or method cannot be found or invoked, the
	 * stack trace is printed and null is returned.
	 */
	public static byte[] encodeBase64(byte[] binaryData) {
	    byte[] encoded = null;
	    try{
	      //Get the class.
	      Class base64 = Class.forName("org.apache.commons.codec.binary.Base64");
	      //Get the method.
	      Method encodeBase64 = base64.getMethod("encodeBase64", new Class[]{byte[].class});
	      //Invoke the static method and encode the content.                  
	      encoded = (byte[])encodeBase64.invoke(base64,new Object[]{binaryData});
	    }catch (Exception e) {
	      e.printStackTrace();
	    }
	    return encoded;
	  }
	
	public synchronized static String encodeURI(String uri){
		// % is escaped first, so the %2B and %26 produced by the next two lines are not escaped
		// again.
		uri = uri.replaceAll("%", "%25");
		uri = uri.replaceAll("\\+", "%2B");
		uri = uri.replaceAll("&", "%26");
		return uri;
	}
	
}
