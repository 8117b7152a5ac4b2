package com.sybetro.AdManager;

import java.io.BufferedWriter;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class SendHTTPMessageEncode {

	public void SendHTTPMessage(final String strURL, final String strParam){
		Thread t = new Thread(){
			  @Override
			  public void run() {
				try {
					URL url = new URL(strURL);
					HttpURLConnection con = (HttpURLConnection)url.openConnection();
					if(con!=null){
						con.setConnectTimeout(5000);
						con.setReadTimeout(5000);
						con.setRequestMethod("POST");
						con.setDoInput(true);
						con.setDoOutput(true);
						con.setUseCaches(false);
						con.setDefaultUseCaches(false);

						BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(con.getOutputStream()));
						writer.write(SendRecvHTTPMessageEncode.GetEncode(strParam));
						writer.flush();
						writer.close();

						con.getResponseCode();
						con.disconnect();
					}
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
			  }
		};
		t.start();
	}

}
