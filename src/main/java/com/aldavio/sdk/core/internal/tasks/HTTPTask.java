/*
 * Wraps an HttpRequest in a task that builds JSON requests against a fixed server prefix, can sign
 * them with access-key, timestamp and HMAC-SHA256 signature headers, runs them synchronously or
 * asynchronously, and hands a TaskResult plus the stored context to a listener. On the async path
 * the InBackground hooks let subclasses build mResult through handleSuccessfulResponse or
 * handleFailedResponse. The foreground callbacks then deliver that mResult, or a default when none
 * was stored. A failed async request is re-sent once before the listener hears of the failure.
 */
package com.aldavio.sdk.core.internal.tasks;

import android.content.Context;

import com.aldavio.sdk.core.internal.Constants;
import com.aldavio.sdk.core.internal.SDKConfig;
import com.aldavio.sdk.core.internal.SignalInternal;
import com.aldavio.sdk.core.internal.helpers.JSONHelper;
import com.aldavio.sdk.core.internal.http.HttpRequest;
import com.aldavio.sdk.core.internal.http.HttpRequest.HttpRequestMethod;
import com.aldavio.sdk.core.internal.http.HttpRequest.HttpResponse;
import com.aldavio.sdk.core.internal.security.RequestSigner;
import com.aldavio.sdk.core.internal.util.Log;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ApiTask is an add-on layer to a HttpRequest, which controls the execution of the HttpRequest
 * and sends the result (or failed cause) to the Listener
 */
public abstract class HTTPTask implements HttpRequest.HttpRequestCompleteListener, Task, Constants, SDKConfig {
    private static final String MIMETYPE_APPLICATION_JSON = "application/json";
    /**
     * With a limit of 1, the first failure raises mFailCount to 1 and re-sends; the second failure
     * goes to the listener.
     */
    public static final int MAX_FAILURES = 1;
    private static final String TAG = "ApiTask";
    /**
     * Prefixed to every path in createURL, so changing it redirects all requests created
     * afterwards.
     */
    public static String URL_SERVER = "https://content.api.example";
    /**
     * Never reset, so one task instance gets at most MAX_FAILURES re-sends over its whole life.
     */
    private int mFailCount;
    private HttpRequest mRequest;
	/**
	 * Filled by the InBackground hooks; the foreground callbacks build a default only while it is
	 * still null.
	 */
	private TaskResult mResult;
	protected HTTPTaskListener mListener;
	private long mTimestamp = 0;
	private int mRequestCode;
    private Context mContext;

    public interface HTTPTaskListener {
	    public void onTaskComplete(TaskResult result, Context context);
    }
    
	
	/**
	 * The listener may be null, because the async callbacks check for it, but the context may not,
	 * since it is passed with every result.
	 */
	public HTTPTask(Context context, int requestCode, HTTPTaskListener listener) {
		this.mListener = listener;
		this.mContext = context;
		
		if(this.mContext == null) {
			throw new IllegalArgumentException("HTTPTask requires a non-null context to forward");
		}
		
		this.mFailCount = 0;
		this.mRequestCode = requestCode;
		mTimestamp = System.currentTimeMillis();
	}
	
	/* Helper Methods */
    public static HttpRequest createRequest(Context context, String url, HttpRequestMethod method, JSONObject data) {
        return createRequest(context, url, method, data, true);
    }
    
    
    /**
     * A null array becomes an empty body rather than the text "null".
     */
    public static HttpRequest createRequest(Context context, String url, HttpRequestMethod method, JSONArray data,
			boolean signHeader) {
		if(data == null) {
            return createRequest(context, url, method, "", signHeader);
        }
        return createRequest(context, url, method, data.toString(), signHeader);
	}
    
    
	public static HttpRequest createRequest(Context context, String url, HttpRequestMethod method, JSONObject data, boolean signHeader) {
        if(data == null) {
            return createRequest(context, url, method, "", signHeader);
        }
        return createRequest(context, url, method, data.toString(), signHeader);
    }
	
	
	/**
	 * The other overloads end here, with a null body also mapped to "". Headers are added only
	 * when signHeader is set and SignalInternal reports a registered instance. Any failure,
	 * including from signing, is rethrown unchecked, so callers need not declare exceptions.
	 */
	public static HttpRequest createRequest(Context context, String url, HttpRequestMethod method, String data, boolean signHeader){
        try {

            HttpRequest httpRequest = HttpRequest.generateJsonRequest(context, createURL(url), method, MIMETYPE_APPLICATION_JSON, "UTF-8", data != null ? data : "", 2, null);

            Log.v(TAG, "Create Request: " + httpRequest);

            if(signHeader && SignalInternal.getInternal() != null && SignalInternal.getInternal().isRegistered()) {

				String timestamp = String.valueOf(System.currentTimeMillis());
               HashMap<String, String> requestHeaders = new HashMap<>();
               requestHeaders.put("sonic-access-key", SignalInternal.getInternal().getAccessKey());
               requestHeaders.put("sonic-timestamp", timestamp);

               RequestSigner requestSigner = new RequestSigner(SignalInternal.getInternal().getSecretKey(), "HMACSHA256");
               String signature = requestSigner.sign(requestHeaders);
               // The signature is put in after signing, so it covers only the access key and
               // millisecond timestamp, not itself.
               requestHeaders.put("sonic-sig", signature);
               
               httpRequest.getHeaders().putAll(requestHeaders);
            }

            return httpRequest;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    private static String createURL(String url) {
        String szURL = URL_SERVER + url;
        Log.d(TAG, "URL: " + szURL);
        return szURL;
    }

	/**
	 * Does nothing if no execute variant has run yet.
	 */
	public void cancel() {
		if (mRequest != null) {
			mRequest.cancelExecuteAsync();
		}
	}
	
	/* Overridden Helper Methods */
	protected TaskResult createTaskResultFailed(String data, Exception e){
		// Uses 0 where the default success result in onHttpRequestSuccess uses 1.
		return new TaskResult(this, 0, data, e);
	}


	public abstract TaskResult handleSuccessfulResponse(HttpResponse response) throws Exception;
	public abstract TaskResult handleFailedResponse(HttpResponse response) throws Exception;
	
	
	public long elapsed(){
		return System.currentTimeMillis() - mTimestamp;
	}
	
	
	protected void execute(HttpRequest request) {
		mRequest = request;
		mRequest.executeAsync(this);
	}

	
	/**
	 * Runs on the calling thread and feeds the response straight to handleSuccessfulResponse, with
	 * no retry. Any exception, including one thrown by the handler, becomes a failed result whose
	 * data is the exception message.
	 */
	protected void executeSync(HttpRequest request) {
        mRequest = request;
        try {
            TaskResult taskResult = handleSuccessfulResponse(mRequest.execute());
            this.mListener.onTaskComplete(taskResult, mContext);
        } catch (Exception exception) {
            this.mListener.onTaskComplete(createTaskResultFailed(exception.getMessage(), exception), mContext);
        }
    }


	/**
	 * Same as execute, but also asks the server for a JSON reply through the Accept header.
	 */
	protected void executeWithJson(HttpRequest request) {
		mRequest = request;
		mRequest.addHeader("Accept", MIMETYPE_APPLICATION_JSON);
		mRequest.executeAsync(this);
	}

	
	@Override
	public Context getContext() {
        return mContext;
    }

	
	/**
	 * "Message" wins over "message" when both exist; with neither, the literal "ERROR" is
	 * returned.
	 */
	protected String getJSONErrorMessage(JSONObject jSONObject) throws JSONException {
		String szMessage = "ERROR";
		if (jSONObject.has("Message")) {
			return jSONObject.getString("Message");
		}
		if (jSONObject.has("message")) {
			return jSONObject.getString("message");
		}
		return szMessage;
	}

	
	@Override
	public int getRequestCode() {
		return this.mRequestCode;
	}
	
	
	/**
	 * For a body {"message":"Bad key"} this returns "Bad key". A body that doesn't look like JSON,
	 * or fails to parse, comes back unchanged.
	 */
	protected String getRootErrorMessage(HttpResponse response){
		String szResponse = response.getResponseText();
		
    	Log.v(TAG, "Parsing error response: " + szResponse);
    	
    	if(JSONHelper.looksLikeJSON(szResponse)) {
            try {
                String szErrorMessage = getJSONErrorMessage(new JSONObject(szResponse));
                return szErrorMessage != null ? szErrorMessage : szResponse;
            } catch (Exception exception) {
                Log.d(TAG, "Failed to parse error message: " + szResponse, exception);
            }
        }
		
		return szResponse;
	}

	/**
	 * Returns "empty" before any request has been attached.
	 */
	public String getUrl() {
		return mRequest == null ? "empty" : mRequest.getUrl();
	}


	public boolean isTypeOfRequest(int requestCode){
		return this.mRequestCode == requestCode;
	}
	
	
	@Override
	public void onHttpRequestFailed(HttpResponse response) {
        Log.d(TAG, "Http Request Failed (" + response.getResponseCode() + "): " + response.getResponseText());
        
        if (mFailCount < MAX_FAILURES) {
        	mFailCount++;
        	response.getRequest().executeAsync(this);
        }else if (mListener != null) {
                try {
                    String errorMessage = null;
                    errorMessage = getRootErrorMessage(response);
                    
                    // Only an empty or null error message with no stored mResult leads to a
                    // default failed result; otherwise mResult from
                    // onHttpRequestFailedInBackground is delivered as it stands.
                    if (errorMessage == null || errorMessage.equals("")) {
	                    if (mResult == null) {
	                    	mResult = createTaskResultFailed(errorMessage, null);
	                    }
                    }
                    mListener.onTaskComplete(mResult, mContext);
                } catch (Throwable t) {
                    t.printStackTrace();
                    return;
                }
		}      
	}


	/**
	 * Wraps the subclass's checked exception so it fits this callback's signature.
	 */
	public void onHttpRequestFailedInBackground(HttpResponse response) {
		try {
			mResult = handleFailedResponse(response);
		} catch(Exception e) {
			throw new RuntimeException(e);
		}		
	}


	@Override
	public void onHttpRequestSuccess(HttpResponse response) {
		Log.v(TAG, "Http Response (" + response.getResponseCode() + "): " + response.getResponseText());
		if (this.mListener != null) {
			if(this.mResult == null) {
				// The default success result carries the raw response text and the response
				// itself.
				this.mResult = new TaskResult(this, 1, response.getResponseText(), response);
			}
			
			this.mListener.onTaskComplete(this.mResult, this.mContext);
		}
	}

	
	
	@Override
	public void onHttpRequestSuccessInBackground(HttpResponse response) throws Exception {
		// Exceptions from the subclass handler propagate to the caller of this hook.
		mResult = handleSuccessfulResponse(response);
	}

}
