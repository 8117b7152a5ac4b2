package com.sybetro.AdManager;

/**
 * The reply is not read and the result of Send is dropped, so the caller never learns whether the
 * post got through.
 */
public class SendHTTPMessageEncode {

	// Posts the encoded strParam to strURL as SendRecvHTTPMessageEncode does, on a thread of its own,
	// so the caller does not wait for the reply.
	public void SendHTTPMessage(final String strURL, final String strParam){
		Thread t = new Thread(){
			  @Override
			  public void run() {
				new SendRecvHTTPMessageEncode().Send(strURL, strParam);
			  }
		};
		t.start();
	}

}
