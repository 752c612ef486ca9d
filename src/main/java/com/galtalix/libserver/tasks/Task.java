/*
 * Base for background server calls. Each subclass runs as an AsyncTask and reports back by
 * broadcasting one Intent whose action is fixed at construction. Subclasses put extras on
 * resultIntent and call sendResultIntent, which lets only the first call through, so an error sent
 * from the background thread takes precedence over a later result from onPostExecute. The helpers
 * send HTTPS POST and GET requests that throw on any non-200 status, sign a query field with
 * SecurityToken, and escape markup characters in text.
 */
package com.galtalix.libserver.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.galtalix.libserver.SecurityToken;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public abstract class Task<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
			
	private Context mContext;
	/**
	 * Volatile because sendResultIntent may be called on the background thread and later on the
	 * main thread.
	 */
	private volatile boolean mResultSent=false;
	
	protected Intent resultIntent;
	
	public Task(Context context, String intentAction) {
		mContext = context;		
		resultIntent = new Intent(intentAction);
	}	
	
	protected Context getContext() {
		return mContext;
	}
	
	protected void sendResultIntent() {
		if(!mResultSent) {
			getContext().sendBroadcast(resultIntent);
			mResultSent = true;
		}
	}
	
	/**
	 * True only when TaskSerializer rebuilt this task from a stored request; a missing key reads
	 * as false.
	 */
	protected boolean isTaskFromCache(Bundle b)
	{    	
		return b.getBoolean(TaskSerializer.TASK_FROM_STORE);
	}

	/**
	 * Builds a new client for each request with only https on port 443 registered, so URLs given
	 * to the SSL helpers must use https.
	 */
	private HttpClient getSSLClient() {
		
    	SchemeRegistry schemeRegistry = new SchemeRegistry();
    	schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

    	HttpParams params = new BasicHttpParams();

    	SingleClientConnManager mgr = new SingleClientConnManager(params, schemeRegistry); 		
    	return new DefaultHttpClient( mgr, params);
	}
	
	protected HttpResponse makePostRequest(String url, List<NameValuePair> nameValuePairs)
			throws IOException, ClientProtocolException {

		HttpClient httpClient = getSSLClient();
		HttpPost httppost = new HttpPost(url);
				
		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		HttpResponse response = httpClient.execute(httppost);
		// the callers read only the status, so the connection is released at once
		httpClient.getConnectionManager().shutdown();
		// Any status other than 200 becomes ClientProtocolException, a subclass of IOException,
		// which callers handle as a network error.
		int statusCode = response.getStatusLine().getStatusCode();
		if (statusCode != HttpStatus.SC_OK) {
			throw new ClientProtocolException("Http status code " + statusCode);
		}
		return response;
	}	
	
	/**
	 * Unlike makeGetRequest, this uses a default client, so plain http URLs also work here.
	 */
	protected InputStream makeGetRequestNoSSL(String url) throws IOException,
			ClientProtocolException {

		try {
			HttpParams params = new BasicHttpParams();	

			HttpClient client = new DefaultHttpClient(params);
			HttpGet request = new HttpGet(url);
			HttpResponse response = client.execute(request);

			StatusLine status = response.getStatusLine();
			if (status != null && status.getStatusCode() != HttpStatus.SC_OK) {
				throw new ClientProtocolException("HTTP " + status.getStatusCode()
						+ " " + status.getReasonPhrase());
			}
			return response.getEntity().getContent();
		} catch (IncompatibleClassChangeError e) {		
			throw new IOException();
		} catch (RuntimeException e) {		
			throw new IOException();
		}
	}

	protected InputStream makeGetRequest(String url) throws IOException, ClientProtocolException {
		try {
			HttpClient httpClient = this.getSSLClient();
			HttpGet httpget = new HttpGet(url);
			
			HttpResponse response = httpClient.execute(httpget);
			StatusLine status = response.getStatusLine();
			if (status != null && status.getStatusCode() != HttpStatus.SC_OK) {
				throw new ClientProtocolException("HTTP " + status.getStatusCode()
						+ " " + status.getReasonPhrase());
			}
			return response.getEntity().getContent();
			
		} catch (IncompatibleClassChangeError e) {		
			// Linkage errors and runtime failures from the HTTP library are rethrown as a plain
			// IOException, so callers see them as network errors.
			throw new IOException();
		} catch (RuntimeException e) {		
			throw new IOException();
		}
	}

	/**
	 * Both values are URL-encoded, and the hash is the SecurityToken of the raw value. Example:
	 * ("deviceid", "abc", true) gives deviceid=abc&security_hash=<encoded token of abc>&test=1.
	 * Returns null if either the name or the value is null.
	 */
	protected String makeSecurityGetParams(String fieldName, String fieldValue, boolean isTest) {
		
		if(fieldName == null || fieldValue == null) return null;
		
		String hash = URLEncoder.encode(SecurityToken.generate(fieldValue));
		
		String result = "";				
		result = result.concat(fieldName + "=");			
		result = result.concat(URLEncoder.encode(fieldValue));			
		result = result.concat("&security_hash=").concat(hash);		
		if(isTest) {
			result = result.concat("&test=1");
		}

		return result;
	}
	
	/**
	 * Example: a<b&"c" becomes a;lt;b;amp;;quot;c;quot;, and null becomes the empty string. The
	 * patterns contain no regex metacharacters, so replaceAll matches them literally.
	 */
	public static String encodeTags(String s) {
		if (s == null)
			return "";
		s = s.replaceAll("<", ";lt;");
		s = s.replaceAll(">", ";gt;");
		s = s.replaceAll("&", ";amp;");
		s = s.replaceAll("\"", ";quot;");
		return s;
	}

	/**
	 * Reverses encodeTags for text it produced. Example: ;lt;b;gt; becomes <b>, and null becomes
	 * the empty string.
	 */
	public static String decodeTags(String s) {
		if (s == null)
			return "";
		s = s.replaceAll(";lt;", "<");
		s = s.replaceAll(";gt;", ">");
		s = s.replaceAll(";amp;", "&");
		s = s.replaceAll(";quot;", "\"");
		return s;
	}
}
