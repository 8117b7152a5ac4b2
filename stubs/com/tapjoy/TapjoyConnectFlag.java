// Stand-in for the Tapjoy SDK (not served by any registry here): only the members this app calls.
package com.tapjoy;

public class TapjoyConnectFlag {
	public static final java.util.Hashtable<String, Object> CONNECT_FLAG_DEFAULTS = new java.util.Hashtable<String, Object>();
}
