/*
 * Wraps the app's outgoing HTTP work behind one eagerly created instance. The private constructor
 * builds a User-Agent string from the package, device and locale, and the request methods send it,
 * except makeUrlConnectionMozillaCompliant, which sends a fixed one. GETs and form POSTs go
 * through Apache HttpClient, and each call builds its own client and single-connection manager, so
 * no connection state carries from one call to the next. Raw URLConnection handles image decoding
 * and bare connections, and commons-httpclient walks redirect chains. Most request methods catch
 * their own exceptions and report failure as null, an empty string or 404 rather than throwing.
 */
package com.zalralor.helpers;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Locale;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpClient {
	public static final String TAG = HttpClient.class.getName();
	public static final String HEADER_LOCATION = "Location";
	/**
	 * Milliseconds. The Apache clients use it as the socket read timeout, and getImageBitmap uses
	 * it as the connect timeout.
	 */
	public static final int CONNECTION_TIMEOUT = 10000;
	/**
	 * Created when the class loads, so App.get() must already return the application context the
	 * first time HttpClient is touched.
	 */
	private static HttpClient INSTANCE = new HttpClient();
	/**
	 * Starts as the bare prefix and keeps that value if anything in the constructor throws before
	 * the final assignment.
	 */
	private String userAgent = "Android";
	private String packageName;
	private String versionName;
	private String country;
	private String language;
	
	private HttpClient() {
		PackageManager pm=App.get().getPackageManager();
        PackageInfo pi;
        
        // These fallbacks stay in place when getPackageInfo throws, because that happens before
        // the locale is read.
        language = "en";
        country = "US";
        
        
		try {
			// The agent is assembled below in this order: the "Android" prefix, package, version,
			// BRAND-MODEL, release, language, country. Spaces in the device and release parts
			// become underscores, and a " moroconnect" token is appended when the is_moro_connect
			// preference is true.
			pi = pm.getPackageInfo(App.get().getPackageName(), 0);
			packageName =  pi.packageName;
			versionName = pi.versionName;
			
			Locale locale = Locale.getDefault();
			if (locale != null)
			{
				country = locale.getCountry();
				language = locale.getLanguage();
			}
			
			//build the user agent
	        userAgent = Strings.build(userAgent, " ",
	        				packageName  , " ",
	        				versionName  , " ",
	        				Strings.build(Build.BRAND, "-", Build.MODEL).replace(" ", "_")  , " ",
	        				Build.VERSION.RELEASE.replace(" ", "_")  , " ",
	        				language  , " ",
	        				country,
	        				PreferenceManager.get().getBoolean("is_moro_connect", false)
	        				?
	        				Strings.build(" ", "moroconnect"):
	        					""
	        		);
	        	
	       
	        
		} catch (Exception e) {
			// userAgent is assigned only after every part has been computed. A failure anywhere in
			// the block, including the preference read, therefore leaves it as plain "Android".
			L.e(TAG, "", e);
		}
        
	}
	
	public static HttpClient get(){
		return INSTANCE;
	}
	
	public String getUserAgent(){
		return userAgent;
	}
	
	/**
	 * Returns the body of a GET as one string. It returns null when the call throws or the
	 * response has no entity.
	 */
	public String makeHttpGetRequestGetString(String url){
	    String result  = null;
		try {
			DefaultHttpClient httpClient;
			
		    // The check matches "https" anywhere in the URL, not only as the scheme. A match gets
		    // the configured client with the read timeout; any other URL gets a default
		    // DefaultHttpClient without it.
		    if(url.contains("https")){		    	
		    	SchemeRegistry schemeRegistry = new SchemeRegistry();
				schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
				schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

				HttpParams params = new BasicHttpParams();
				params.setParameter("http.conn-manager.max-total", 30);
				params.setParameter("http.conn-manager.max-per-route", new ConnPerRouteBean(30));
				// With expect-continue off, a request goes out without waiting for a 100 response.
				// The limits and the HTTP/1.1 setting repeat in every Apache-based method here.
				params.setParameter("http.protocol.expect-continue", false);
				HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

				
				HttpConnectionParams.setSoTimeout(params, CONNECTION_TIMEOUT);

				// The single-connection manager serves only this client, which lives for this call
				// alone.
				SingleClientConnManager mgr = new SingleClientConnManager(params, schemeRegistry);
				
				httpClient = new DefaultHttpClient(mgr, params);

		    }else{
		    	httpClient = new DefaultHttpClient();
		    }
		    
		    HttpGet httpGet = new HttpGet(url);
		    httpGet.addHeader("User-Agent", userAgent);
		    
		    HttpResponse httpResponse = httpClient.execute(httpGet);
		    HttpEntity httpEntity = httpResponse.getEntity();
		    
		    if (httpEntity != null) {		    	
		    	// readLine strips line terminators and nothing re-adds them, so a body "a\nb"
		    	// comes back as "ab". The 8 only sets the reader's buffer size.
		    	BufferedReader reader = new BufferedReader(new InputStreamReader(httpEntity.getContent()), 8);
		        StringBuilder sb = new StringBuilder();
		        String line = null;
		        while ((line = reader.readLine()) != null) {
		        	sb.append(line);
		        }
		        reader.close();
		        // Marks the entity fully consumed once the reader is done.
		        httpEntity.consumeContent();
		        result = sb.toString();
		    }
		} catch (Exception e) {
			L.e(TAG, "", e);
		}
		
		return result; 
	}
	
	/**
	 * Sends vars as a UTF-8 form body and returns the response body joined without line breaks,
	 * the same way as the GET. Unlike the GET, a failure or a missing entity yields "" instead of
	 * null.
	 */
	public String postRequest(String url, List<? extends NameValuePair> vars){
		String result = "";
		// Logged at error level, but it appears only when L logging is enabled.
		L.e("url", url);
		try {

		    
		    
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			  schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			  schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

			  HttpParams params = new BasicHttpParams();
			  params.setParameter("http.conn-manager.max-total", 30);
			  params.setParameter("http.conn-manager.max-per-route", new ConnPerRouteBean(30));
			  params.setParameter("http.protocol.expect-continue", false);
			  

			  for(NameValuePair v: vars){
				  params.setParameter(v.getName(), v.getValue());
			  }
			  HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

			  HttpConnectionParams.setSoTimeout(params, CONNECTION_TIMEOUT);

			  SingleClientConnManager mgr = new SingleClientConnManager(params, schemeRegistry);
			  
			  DefaultHttpClient httpClient = new DefaultHttpClient(mgr, params);  
		    
		    HttpPost httpPost = new HttpPost(url);
		    httpPost.setHeader("User-Agent", userAgent);

		    
		 
		 // Adding post params
		    
		    
		    
		    httpPost.setEntity(new UrlEncodedFormEntity(vars, "UTF-8"));

		    HttpResponse httpResponse = httpClient.execute(httpPost);
		    HttpEntity httpEntity = httpResponse.getEntity();
		    
		    if (httpEntity != null) {		    	
		    	BufferedReader reader = new BufferedReader(new InputStreamReader(httpEntity.getContent()), 8);
		        StringBuilder sb = new StringBuilder();
		        String line = null;
		        
		        while ((line = reader.readLine()) != null) {
		        	sb.append(line);
		        }
		        
		        reader.close();
		        
		        result = sb.toString();
		    	httpEntity.consumeContent();
		    	
		    }
		    
		} catch (Exception e) {
			L.e(TAG, "", e);
		}
		
		return result; 
	}
	
	
	/**
	 * Sends the same form POST but returns only the HTTP status code. Both an exception and a
	 * missing status line produce 404, which looks the same as a real 404 response.
	 */
	public int postRequestGetStatus(String url, List<NameValuePair> vars){
		L.e("url", url);
		
		try {
			
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			  schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			  schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

			  HttpParams params = new BasicHttpParams();
			  params.setParameter("http.conn-manager.max-total", 30);
			  params.setParameter("http.conn-manager.max-per-route", new ConnPerRouteBean(30));
			  params.setParameter("http.protocol.expect-continue", false);

			  for(NameValuePair v: vars){
				  params.setParameter(v.getName(), v.getValue());
			  }
			  HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

			  HttpConnectionParams.setSoTimeout(params, CONNECTION_TIMEOUT);

			  SingleClientConnManager mgr = new SingleClientConnManager(params, schemeRegistry);
			  
			  DefaultHttpClient httpClient = new DefaultHttpClient(mgr, params);
		   
		    HttpPost httpPost = new HttpPost(url);
		    httpPost.setHeader("User-Agent", userAgent);

		    
		 
		 // Adding post params
		    
		    
		    
		    httpPost.setEntity(new UrlEncodedFormEntity(vars, "UTF-8"));

		    HttpResponse httpResponse = httpClient.execute(httpPost);
		    if(httpResponse.getStatusLine() != null)
		    	return httpResponse.getStatusLine().getStatusCode();
		    
		} catch (Exception e) {
			L.e(TAG, "", e);
		}
		
		return 404;
	}
	
	/**
	 * Sends the form and returns the raw body bytes. It returns null on an exception or when the
	 * response has no entity.
	 */
	public byte[] postRequestGetBytes(String url, List<NameValuePair> vars){
		try {
			
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			  schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			  schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

			  HttpParams params = new BasicHttpParams();
			  params.setParameter("http.conn-manager.max-total", 30);
			  params.setParameter("http.conn-manager.max-per-route", new ConnPerRouteBean(30));
			  params.setParameter("http.protocol.expect-continue", false);

			  for(NameValuePair v: vars){
				  params.setParameter(v.getName(), v.getValue());
			  }
			  HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

			  HttpConnectionParams.setSoTimeout(params, CONNECTION_TIMEOUT);

			  SingleClientConnManager mgr = new SingleClientConnManager(params, schemeRegistry);
			  
			  DefaultHttpClient httpClient = new DefaultHttpClient(mgr, params);
		    
		    HttpPost httpPost = new HttpPost(url);
		    httpPost.setHeader("User-Agent", userAgent);

		    
		 
		 // Adding post params
		    
		    
		    
		    httpPost.setEntity(new UrlEncodedFormEntity(vars, "UTF-8"));

		    HttpResponse httpResponse = httpClient.execute(httpPost);
		    HttpEntity httpEntity = httpResponse.getEntity();
		    
		    if (httpEntity != null) {
		    	InputStream input = httpEntity.getContent();
		    	
		    	// Copies one byte per read() call until -1 marks the end of the stream.
		    	int data = input.read();

		    	while (data != -1) {
		    		bos.write(data);
		    		data = input.read();
		    	}
		    	
		    	return bos.toByteArray();
		    	
		    }
		    
		} catch (Exception e) {
			L.e(TAG, "", e);
		}
		
		return null;
	}
	
	/**
	 * Downloads and decodes an image with the app agent. It returns null when the connection
	 * throws an IOException or BitmapFactory cannot decode the data.
	 */
	public Bitmap getImageBitmap(URL value) {
        Bitmap bitmap = null;
        try {
        	URLConnection connection = value.openConnection();
        	connection.setRequestProperty("User-Agent", userAgent);	        	
        	connection.setConnectTimeout(CONNECTION_TIMEOUT);
        	connection.connect();
        	InputStream is = connection.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is, 8000);
            
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inPurgeable lets the system reclaim the decoded pixel memory. Newer Android releases
            // ignore it.
            options.inPurgeable = true;
            // The Rect is the padding output argument; the decoder writes the image's padding into
            // it, or -1 values when there is none.
            bitmap = BitmapFactory.decodeStream(bis, new Rect(-1, -1, -1, -1), options);
            bis.close();
            is.close();
        } catch (IOException e) {
        	Log.e(TAG, "", e);
        }
        return bitmap;
	}
	
	/**
	 * Opens and connects using the fixed agent "Mozilla/5.0" in place of the app agent. It returns
	 * null on any failure.
	 */
	public URLConnection makeUrlConnectionMozillaCompliant(String url){
    	try{
        	URL connectURL = new URL(url);
        	URLConnection conn = connectURL.openConnection();
        	conn.setRequestProperty("User-Agent", "Mozilla/5.0");	        	
        	conn.connect();
        	return conn;
    	}catch(Exception e){
    		L.e(TAG, "", e);
    		return null;
    	}
    }
	
	/**
	 * Opens and connects with the app agent, returning the live connection for the caller to read.
	 * It returns null on any failure.
	 */
	public URLConnection makeUrlConnection(String url){
    	try{
        	URL connectURL = new URL(url);
        	URLConnection conn = connectURL.openConnection();
        	conn.setRequestProperty("User-Agent", userAgent);	        	
        	conn.connect();
        	return conn;
    	}catch(Exception e){
    		L.e(TAG, "", e);
    		return null;
    	}
    }
	
	/**
	 * Returns final URL target for a redirect
	 */
	public String executeHttpMethod(String url){		
		try{
			org.apache.commons.httpclient.HttpClient client = new org.apache.commons.httpclient.HttpClient();
			HttpMethod method;
			
			method = new GetMethod(url);			
			method.setRequestHeader("User-Agent", userAgent);
			
			// Redirects are walked by hand so that each hop's Location header can be inspected.
			method.setFollowRedirects(false);
			client.executeMethod(method);
			method.releaseConnection();

			while (method.getStatusCode() != 200) {
				// A response that is neither 200 nor carries a Location header throws here, and
				// the method returns null.
				String location = method.getResponseHeader("Location").getValue();

				if (!location.contains("http://")) {
					return location;
				}

				// Follow-up hops are sent without the app User-Agent header.
				method = new GetMethod(location);
				method.setFollowRedirects(false);
				client.executeMethod(method);
			}

			String ret = method.getURI().toString();
			return ret;
		}catch(Exception e){
			L.e(TAG, "", e);
			return null;
		}
	}
	
	/**
	 * @param url str
	 * @return binary
	 */
	public byte[] getBinary( String url ) {
		
		// Reads the whole getStream body into memory one byte at a time. It returns null when
		// getStream yields nothing or reading throws.
		try {			
			InputStream is = getStream(url);
			if(is != null){
				ByteArrayOutputStream bos = new ByteArrayOutputStream();				
				int data = is.read();
				
				while (data != -1) {
					bos.write(data);
					data = is.read();
				}
				return bos.toByteArray();
			}
			
		}catch(Exception e){
			L.e(TAG, "", e);
		}
		
		return null;
			
	}	
	
	/**
	 * Returns the response body stream still open for the caller to read. It returns null when the
	 * call throws or the response has no entity.
	 */
	public InputStream getStream(String url){
		InputStream inputStream = null;
		try{
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
	
			HttpParams params = new BasicHttpParams();
			params.setParameter("http.conn-manager.max-total", 30);
			params.setParameter("http.conn-manager.max-per-route", new ConnPerRouteBean(30));
			params.setParameter("http.protocol.expect-continue", false);
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
	
			HttpConnectionParams.setSoTimeout(params, CONNECTION_TIMEOUT);
	
			SingleClientConnManager mgr = new SingleClientConnManager(params, schemeRegistry);
			
			DefaultHttpClient httpClient = new DefaultHttpClient(mgr, params);

		    HttpGet httpGet = new HttpGet(url);
		    httpGet.addHeader("User-Agent", userAgent);
		    
		    HttpResponse httpResponse = httpClient.execute(httpGet);
		    HttpEntity httpEntity = httpResponse.getEntity();
		    
		    if (httpEntity != null) {
		    	inputStream = httpEntity.getContent();
		    }
		}catch(Exception e){
			L.e(TAG, "", e);
		}
		
		return inputStream;
	}
}
