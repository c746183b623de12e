/*
 * Replaces DefaultHttpClient's connection manager with one that registers http on port 80 and
 * https on port 443. The https socket factory is built from Http.getKeyStoreInstance when a client
 * first needs its connection manager.
 */
package com.welsalor.perkscard.android.utils;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;

/**
 * A client whose https connections trust only the keystore that Http.initKeyStore loaded.
 */
public class SecureHttpClient extends DefaultHttpClient {

	@Override
	protected ClientConnectionManager createClientConnectionManager() {
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		try {
			registry.register(new Scheme("https", new SSLSocketFactory(Http.getKeyStoreInstance()), 443));
		} catch (Exception e) {
			// A failure to build the https socket factory is rethrown as an unchecked
			// AssertionError.
			throw new AssertionError(e);
		}
		// SingleClientConnManager keeps one connection at a time, which fits the
		// one-request-per-client use in Http.
		return new SingleClientConnManager(getParams(), registry);
	}
}
