/*
 * Posts JSON with HttpURLConnection and returns the reply decoded as UTF-8 text. It raises an
 * IOException whose message holds the status and body for any status outside 200–299. The
 * connection is always disconnected afterwards.
 */
package com.zenmeno.qrcodeplatform.utils;

import com.zenmeno.qrcodeplatform.QRCodePlatformSettings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class Http {

	/**
	 * Posts the JSON text and returns the reply body. Every certificate is trusted only when
	 * QRCodePlatformSettings says so; otherwise the platform's default trust decides.
	 */
	public static String makeHttpJsonPostRequest(String url, String json) throws IOException, GeneralSecurityException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		if (connection instanceof HttpsURLConnection && QRCodePlatformSettings.getInstance().doesTrustAllCertificates()) {
			trustAll((HttpsURLConnection) connection);
		}
		try {
			connection.setRequestMethod("POST");
			// setDoOutput must be on before getOutputStream, or the connection refuses to give a
			// body stream.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			OutputStream out = connection.getOutputStream();
			out.write(json.getBytes("UTF-8"));
			out.close();
			// Blocks until the reply headers arrive; the request body was already flushed by
			// closing the output stream.
			int status = connection.getResponseCode();
			// For statuses of 400 and up, getInputStream throws, so the error stream is read
			// instead; it can be null when the reply has no body.
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			// A missing error body becomes "", so a bodiless 500 gives the message "HTTP 500: ".
			String body = in == null ? "" : read(in);
			// Statuses from 300 to 399 are read from the normal stream but still rejected, for
			// example "HTTP 304: ".
			if (status < 200 || status >= 300) {
				throw new IOException("HTTP " + status + ": " + body);
			}
			return body;
		} finally {
			// Runs on success and on every exception, releasing the connection.
			connection.disconnect();
		}
	}

	private static void trustAll(HttpsURLConnection connection) throws GeneralSecurityException {
		TrustManager trustAll = new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String authType) { }
			public void checkServerTrusted(X509Certificate[] chain, String authType) { }
			public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
		};
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, new TrustManager[] { trustAll }, null);
		connection.setSSLSocketFactory(context.getSocketFactory());
		connection.setHostnameVerifier(new HostnameVerifier() {
			public boolean verify(String hostname, SSLSession session) { return true; }
		});
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		// Decoded as UTF-8 whatever charset the reply declares.
		return out.toString("UTF-8");
	}
}
