/*
 * Sends HTTP GET and POST requests through SecureHttpClient, whose https scheme uses the keystore
 * that initKeyStore loads from a raw resource, so initKeyStore has to run before any https
 * request. Each request method builds its own client and, apart from the raw GET, sets the given
 * username and password as credentials for any auth scope. These methods read the whole reply body
 * as text, release the entity and shut the connection manager down. A 401 status becomes a
 * GeneralSecurityException carrying the body. Only the credentialed GET also rejects other
 * statuses outside 200–299, while makeRawHttpGetRequest hands back the unread body stream.
 */
package com.welsalor.perkscard.android.utils;

import android.content.Context;

import com.welsalor.perkscard.R;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class Http {

	private static final String TAG = "HttpUtility";
	/**
	 * Null until initKeyStore runs; SecureHttpClient reads it through getKeyStoreInstance each
	 * time a client creates its connection manager.
	 */
	private static KeyStore trusted;
	
	public static void initKeyStore(Context c)
	{
		try
		{
			// BKS is the Bouncy Castle keystore format that Android's KeyStore provides.
			trusted = KeyStore.getInstance("BKS");
			InputStream in = c.getResources().openRawResource(R.raw.pc_keystore);
			try
			{
				trusted.load(in, "KEYSTORE_PASSWORD".toCharArray());
			}
			finally
			{
				// Closed in a finally block so the resource stream is released even when load
				// fails.
				in.close();
			}
		}
		catch (Exception e)
		{
			// Any failure to open or load the keystore is rethrown as an unchecked AssertionError,
			// so callers declare no checked exception for it.
			throw new AssertionError(e);
		}
	}
	
	public static KeyStore getKeyStoreInstance()
	{
		return trusted;
	}
	
	public static String makeHttpGetRequest(String url, String username, String password) throws ClientProtocolException, IOException, GeneralSecurityException {

		Logger.getInstance().logDebug(TAG, ">> makeHttpGetRequest - url:" + url);		
		
		DefaultHttpClient client = new SecureHttpClient();
		// AuthScope.ANY offers these credentials to whatever host and realm challenges the
		// request.
		client.getCredentialsProvider().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(username, password));
		
		HttpGet request = new HttpGet(url);
				
		HttpResponse response = client.execute(request);
		int status = response.getStatusLine().getStatusCode();
		
	    HttpEntity entity = response.getEntity();
	    InputStream is = entity.getContent();
	    // The body is read before the status is checked, so the thrown exceptions can carry the
	    // server's reply text.
	    String result = IO.readInputStream(is); 
	    entity.consumeContent(); 
	    
	    client.getConnectionManager().shutdown();   
	    
	    // The 401 check comes before the range check, so 401 raises GeneralSecurityException
	    // rather than HttpResponseException; for example, 404 raises HttpResponseException(404,
	    // body) and 204 returns the body.
	    if (status == 401) {
	    	throw new GeneralSecurityException(result);
	    }
	    if ((status < 200) || (status >= 300)){
			throw new HttpResponseException(status,result);
		}	    	
		return result;		
	}
	
	/**
	 * No credentials are set and the status is not checked, so an error reply is returned as a
	 * stream too; the caller reads and closes it.
	 */
	public static InputStream makeRawHttpGetRequest(String url) throws ClientProtocolException, IOException {
		
		Logger.getInstance().logDebug(TAG, ">> makeHttpGetRequest - url:" + url);			
		DefaultHttpClient client = new SecureHttpClient();		
		HttpGet request = new HttpGet(url);
		
		HttpResponse response = client.execute(request);
				
	    HttpEntity entity = response.getEntity();
	    return entity.getContent();
	}	
	
	public static String makeHttpGetRequest(String url, String token) throws ClientProtocolException, IOException, GeneralSecurityException {
		// The token is sent as the username with "x" as the password.
		return makeHttpGetRequest(url, token, "x");
	}
	
	/**
	 * The form pairs are sent URL-encoded. Only 401 raises an exception, and any other status
	 * returns the body.
	 */
	public static String makeHttpPostRequest(String url, List<NameValuePair> nameValuePairs, String username, String password) throws ClientProtocolException, IOException, GeneralSecurityException {
		
		DefaultHttpClient client = new SecureHttpClient();
		client.getCredentialsProvider().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(username, password));
		
		HttpPost request = new HttpPost(url);
		request.setEntity(new UrlEncodedFormEntity(nameValuePairs));		
		HttpResponse response = client.execute(request);
		int status = response.getStatusLine().getStatusCode();
		
	    HttpEntity entity = response.getEntity();
	    InputStream is = entity.getContent();
	    String result = IO.readInputStream(is); 
	    entity.consumeContent(); 
	    client.getConnectionManager().shutdown();  
	    if (status == 401) {
	    	throw new GeneralSecurityException(result);
	    }
	    
		return result;		
	}
	
	public static String makeHttpPostRequest(String url, List<NameValuePair> nameValuePairs) throws ClientProtocolException, IOException, GeneralSecurityException {
		
		return makeHttpPostRequest(url, nameValuePairs, "", "");
	}
	
	public static String makeHttpJsonPostRequest(String url, String jsonObject, String username, String password) throws ClientProtocolException, IOException, GeneralSecurityException {
		DefaultHttpClient client = new SecureHttpClient();
		client.getCredentialsProvider().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(username, password));
		HttpPost request = new HttpPost(url);
		
		// The JSON text goes out as the request body, with its content type set to
		// application/json.
		JSONEntity json = new JSONEntity(jsonObject);
		json.setContentType("application/json");
		request.setEntity(json);
		
		HttpResponse response = client.execute(request);
		
		HttpEntity entity = response.getEntity();
	    InputStream is = entity.getContent();
	    String result = IO.readInputStream(is); 
	    int status = response.getStatusLine().getStatusCode();
	    entity.consumeContent(); 
	    client.getConnectionManager().shutdown();
	    
	    if (status == 401) {
	    	throw new GeneralSecurityException(result);
	    }
	    
	    return result;
	}

	public static String makeHttpJsonPostRequest(String url, String jsonObject, String token) throws ClientProtocolException, IOException, GeneralSecurityException {
		// The token is sent as the username.
		return makeHttpJsonPostRequest(url, jsonObject, token, "");
	}
	
	public static String makeHttpJsonPostRequest(String url, String jsonObject) throws ClientProtocolException, IOException, GeneralSecurityException {
		return makeHttpJsonPostRequest(url, jsonObject, "", "");
	}
	
	
}
