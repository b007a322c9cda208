/*
 * Delegates each hostname check to HttpsURLConnection's default verifier and returns its answer
 * unchanged.
 */
package com.obtatec.gamesdk.utils.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class MyHostnameVerifier implements HostnameVerifier {

	@Override
	public boolean verify(String hostname, SSLSession session) {
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	}

}
