package com.aldavio.sdk.core.internal.http;

import android.content.Context;
import android.os.AsyncTask;

import com.aldavio.sdk.core.internal.helpers.DataHelper;
import com.aldavio.sdk.core.internal.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * To use this class you create an HttpRequest object, set various settings (context, url, listener, etc).
 */
public class HttpRequest {
    public static final int DEFAULT_TIMEOUT_SECONDS = 60;
    public static final String CONTENT_TYPE_JSON = "application/json";
    //debug logging
    private static final String TAG = "HttpRequest";
    //the context to use for getting the files directory
    private Context mContext = null;
    //the url this request will be sent to
    private String mUrl = null;
    //the type of request
    private int mRequestType = 0;
    //codes for different request types (you can pass in custom ones if you want too)
    private int mRequestCode = 0;
    //when set, the response body is saved to a file instead of read as text
    private boolean mRaw;
    //encoding for the request
    private String mEntityEncoding = null;
    //entity type for example "text/html"
    private String mEntityType = null;
    //if we are making a jsonRequest - this is where the json string goes
    private String mStringEntity = null;
    //any headers to be sent with the request (lazy loaded)
    private HashMap<String, String> mHeaders = null;
    //if we are doing an upload then these files need to be uploaded
    private ArrayList<HttpUploadFile> mFilesToUpload = null;
    //a listener that will be notified when the request is complete
    private HttpRequestCompleteListener mListener;
    //any passed in info from the caller - will be echoed back to them in the result
    private Object mUserInfo;
    //the async task
    private HttpRequestTask mAsyncTask = null;
    //request timeout in seconds
    private int mTimeoutSeconds = DEFAULT_TIMEOUT_SECONDS;
    //params for httpclient
    private HttpParams mParams;
    //the method of the request
    private HttpRequestMethod mMethod;

    /**
     * Instances come only from the static generate factories, which require a non-null context.
     */
    private HttpRequest() {
    }

    /**
     * Throws IllegalArgumentException on a null context. The url and method are stored unchecked,
     * so a bad url or a null method only shows up as a failed response from execute().
     */
    private static HttpRequest generateGenericRequest(Context context, String url,
        HttpRequestMethod requestMethod, boolean makeRaw, int requestCode, Object userInfo) {
        HttpRequest result = new HttpRequest();

        if (context == null) {
            throw new IllegalArgumentException("non-null context required");
        }

        result.setContext(context);
        result.setUrl(url);
        result.setRequestCode(requestCode);
        result.setMethod(requestMethod);
        result.setUserInfo(userInfo);
        result.setRaw(makeRaw);

        return result;
    }

    public static HttpRequest generateGetRequest(Context context, String url, boolean makeRaw, int requestCode,
                                                 Object userInfo) {
        return generateGenericRequest(context, url, HttpRequestMethod.GET, makeRaw, requestCode, userInfo);
    }

    public static HttpRequest generateJsonDeleteRequest(Context context, String url, String entityType,
        String entityEncoding,
        String jsonString, int requestCode, Object userInfo) {
        return generateJsonRequest(context, url, HttpRequestMethod.DELETE, entityType, entityEncoding, jsonString,
                requestCode, userInfo);
    }

    public static HttpRequest generateJsonGetRequest(Context context, String url, String entityType,
        String entityEncoding,
        String jsonString, int requestCode, Object userInfo) {
        return generateJsonRequest(context, url, HttpRequestMethod.GET, entityType, entityEncoding, jsonString,
                requestCode, userInfo);
    }

    public static HttpRequest generateJsonPostRequest(Context context, String url, String entityType,
        String entityEncoding,
        String jsonString, int requestCode, Object userInfo) {
        return generateJsonRequest(context, url, HttpRequestMethod.POST, entityType, entityEncoding, jsonString,
                requestCode, userInfo);
    }

    public static HttpRequest generateJsonPutRequest(Context context, String url, String entityType,
        String entityEncoding,
        String jsonString, int requestCode, Object userInfo) {
        return generateJsonRequest(context, url, HttpRequestMethod.PUT, entityType, entityEncoding, jsonString,
                requestCode, userInfo);
    }

    public static HttpRequest generateJsonRequest(Context context, String url, HttpRequestMethod requestMethod,
        String entityType, String entityEncoding,
        String jsonString, int requestCode, Object userInfo) {
        // JSON requests are never raw, so a successful body is always returned as text.
        HttpRequest result = generateGenericRequest(context, url, requestMethod, false, requestCode, userInfo);
        result.setEntityEncoding(entityEncoding);
        result.setEntityType(entityType);
        result.addHeader("Content-Type", "application/json");

        // A null jsonString leaves the request without a body.
        if (jsonString != null) {
            result.setStringEntity(jsonString);
        }

        return result;
    }

    private void setRequestCode(int requestCode) {
        mRequestCode = requestCode;
    }

    /**
     * Headers are kept in a HashMap. Adding a name again replaces its earlier value, and send
     * order is not preserved.
     */
    public void addHeader(String headerName, String headerVal) {
        HashMap<String, String> headers = getHeaders();

        headers.put(headerName, headerVal);
    }

    /**
     * cancel(true) may interrupt the running request, and AsyncTask then skips onPostExecute, so
     * no main-thread callback fires. Background callbacks can still run if execute() has already
     * returned.
     */
    public void cancelExecuteAsync() {
        if (mAsyncTask != null) {
            mAsyncTask.cancel(true);
            mAsyncTask = null;
        }
    }

    /**
     * Executes this {@link HttpRequest} on the calling thread.
     *
     * @return The result of the request.
     */
    public HttpResponse execute() {
        // The response starts as unsuccessful with code -1. Those values remain when an exception
        // occurs before a status is read.
        HttpResponse result = new HttpResponse(this);

        try {
            HttpRequestBase request = null;
            HttpParams httpParams = new BasicHttpParams();
            // Seconds become milliseconds for both the connect and read timeouts: the default 60
            // gives 60000 ms. Values above 2147483 overflow int.
            HttpConnectionParams.setConnectionTimeout(httpParams, mTimeoutSeconds * 1000);
            HttpConnectionParams.setSoTimeout(httpParams, mTimeoutSeconds * 1000);

            // A null mMethod throws in this switch. The exception is caught below and reported as
            // a failed response.
            switch (mMethod) {
                case GET:
                    request = new HttpGet(mUrl);
                    break;
                case POST:
                    request = new HttpPost(mUrl);
                    break;
                case PUT:
                    request = new HttpPut(mUrl);
                    break;
                case DELETE:
                    request = new HttpDelete(mUrl);
                    break;
                default:
                    break;
            }

            // Only POST and PUT enclose an entity here, so a string entity on a GET or DELETE
            // request is not sent.
            if (mStringEntity != null) {
                if (request instanceof HttpEntityEnclosingRequest) {
                    StringEntity entity = new StringEntity(mStringEntity, mEntityEncoding);
                    entity.setContentType(mEntityType);
                    ((HttpEntityEnclosingRequest) request).setEntity(entity);
                }
            }

            // Caller-supplied params replace the request's own params, while the timeouts above
            // stay on the client.
            if (mParams != null) {
                request.setParams(mParams);
            }

            if (mHeaders != null) {
                for (String key : mHeaders.keySet()) {
                    request.addHeader(key, mHeaders.get(key));
                }
            }

            // A new client is created for every call, so no connection is reused between requests.
            HttpClient httpClient = new DefaultHttpClient(httpParams);
            org.apache.http.HttpResponse response = httpClient.execute((HttpUriRequest) request);
            HttpEntity entity;

            //transform the response
            entity = response.getEntity();
            // Any status above 299 counts as failure, and its body is read as text even for raw
            // requests.
            result.mResponseCode = response.getStatusLine().getStatusCode();

            //what was the status code?
            if (result.mResponseCode > 299) {
                //this was an error - there should have been some reason given by the server, put it in the result if we can
                result.mResponseText = DataHelper.getTextFromStream(entity.getContent());

                // Falls back to the status line's reason phrase when no body text is obtained.
                if (result.mResponseText == null) {
                    result.mResponseText = response.getStatusLine().getReasonPhrase();
                }

                result.mSuccesful = false;
            }
            else {
                // Raw bodies go to a new temp file with the "httpdata" prefix in the app's files
                // directory. Nothing here deletes it, so the caller owns that file.
                if (mRaw) {
                    //this is binary - set the result file target
                    File tempFile = File.createTempFile("httpdata", null,
                            mContext.getFilesDir());
                    DataHelper.copyFromStreamToFile(entity.getContent(), tempFile);
                    result.mResponseFile = tempFile;
                }
                else {
                    result.mResponseText = DataHelper.getTextFromStream(entity.getContent());
                }

                // Done only on the success path.
                entity.consumeContent();
                result.mSuccesful = true;
            }
        }
        catch (Exception e) {
            // The message may be null, so a failed response can carry no text. The response code
            // keeps any status already read.
            result.mResponseText = e.getMessage();
            result.mSuccesful = false;
        }

        return result;
    }

    /**
     * AsyncTask requires this to be called from the main thread. Each call starts a new task and
     * replaces the reference that cancelExecuteAsync uses.
     */
    public void executeAsync(HttpRequestCompleteListener listener) {
        setListener(listener);
        mAsyncTask = new HttpRequestTask(this);
        //execute the task
        mAsyncTask.execute((Void) null);
    }

    public Context getContext() {
        return mContext;
    }

    public String getEntityEncoding() {
        return mEntityEncoding;
    }

    public String getEntityType() {
        return mEntityType;
    }

    /**
     * The map is created on first use, so addHeader never sees null. Calling setHeaders(null)
     * brings back the lazy creation.
     */
    public HashMap<String, String> getHeaders() {
        if (mHeaders == null) {
            mHeaders = new HashMap<>();
        }

        return mHeaders;
    }

    public HttpRequestCompleteListener getListener() {
        return mListener;
    }

    public int getRequestCode() {
        return mRequestCode;
    }

    public String getStringEntity() {
        return mStringEntity;
    }

    public int getTimeoutSeconds() {
        return mTimeoutSeconds;
    }

    public String getUrl() {
        return mUrl;
    }

    public Object getUserInfo() {
        return mUserInfo;
    }

    public boolean isRaw() {
        return mRaw;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setEntityEncoding(String entityEncoding) {
        mEntityEncoding = entityEncoding;
    }

    public void setEntityType(String entityType) {
        mEntityType = entityType;
    }

    public void setHeaders(HashMap<String, String> headers) {
        mHeaders = headers;
    }

    public void setListener(HttpRequestCompleteListener listener) {
        mListener = listener;
    }

    public void setMethod(HttpRequestMethod method) {
        mMethod = method;
    }

    public void setParams(HttpParams params) {
        mParams = params;
    }

    public void setRaw(boolean raw) {
        mRaw = raw;
    }

    public void setStringEntity(String stringEntity) {
        mStringEntity = stringEntity;
    }

    /**
     * The value is in seconds and is multiplied by 1000 when the request runs.
     */
    public void setTimeoutSeconds(int timeoutSeconds) {
        mTimeoutSeconds = timeoutSeconds;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setUserInfo(Object userInfo) {
        mUserInfo = userInfo;
    }

    /**
     * An enum that represents the different request types.
     */
    public enum HttpRequestMethod {
        GET("GET"),
        POST("POST"),
        PUT("PUT"),
        DELETE("DELETE");

        private String mMethod;

        HttpRequestMethod(String method) {
            mMethod = method;
        }

        /**
         * This is the HTTP method name. execute() switches on the constant itself, not on this
         * string.
         */
        public String getMethod() {
            return mMethod;
        }
    }

    /**
     * A file to be uploaded with a request.
     */
    public class HttpUploadFile {
        //the request parameter name to attach the file to.
        private String mParamName;
        //path to the file to be uploaded (including filename).
        private File mFile;
        //the filename that should be sent along to the server. This allows you to specify the filename that should be used to
        //represent the file in the http upload. If this is not passed in then mFile.getName() will be used as a default.
        private String mFilenameToSendAs;

        /**
         * As a non-static inner class, an upload file needs an enclosing HttpRequest. The file's
         * own name is sent when no other name is given.
         */
        public HttpUploadFile(File file, String param) {
            initHttpUploadFile(file, param, file.getName());
        }

        public HttpUploadFile(File file, String param, String filenameToSendAs) {
            initHttpUploadFile(file, param, filenameToSendAs);
        }

        public HttpUploadFile(String filePath, String param) {
            File file = new File(filePath);
            initHttpUploadFile(file, param, file.getName());
        }

        public HttpUploadFile(String filePath, String param, String filenameToSendAs) {
            initHttpUploadFile(new File(filePath), param, filenameToSendAs);
        }

        /**
         * Checks run at construction, so the file must already exist then. A blank param or
         * filename throws NullPointerException even when it is not null.
         */
        private void initHttpUploadFile(File file, String param, String filenameToSendAs) {
            if (file == null) {
                throw new NullPointerException("Cannot create a DBHttpUpload file with a null file.");
            }

            if (!file.exists()) {
                throw new RuntimeException(new FileNotFoundException(
                        "The file you are trying to upload does not exist - fullpath:" + file.getAbsolutePath()));
            }

            if (param == null || param.length() < 1) {
                throw new NullPointerException("Cannot create a DBHttpUpload file with a null or blank param name.");
            }

            if (filenameToSendAs == null || filenameToSendAs.length() < 1) {
                throw new NullPointerException(
                        "Cannot create a DBHttpUpload file with a null or blank filenameToSend.");
            }

            mFile = file;
            mParamName = param;
            mFilenameToSendAs = filenameToSendAs;
        }

        public File getFile() {
            return mFile;
        }

        public String getFilenameToSendAs() {
            return mFilenameToSendAs;
        }

        public String getParamName() {
            return mParamName;
        }
    }

    /**
     * Request code, user info and the raw flag are read through the owning request, so later
     * changes to that request show here.
     */
    public class HttpResponse {
        //original request
        private HttpRequest mRequest;
        //whether or not it was succesful (200 = true, 500 = false, etc)
        private boolean mSuccesful;
        //if this was not raw (for example JSON or a simple text query).
        private String mResponseText;
        //if this was a raw file
        private File mResponseFile;
        //file size
        private long mResponseContentLength;
        //file type
        private String mResponseContentType;
        //encoding format
        private String mResponseContentEncoding;
        //the last time the file was modified
        private long mResponseLastModTime;
        //the http(s) response code, will be -1 if not executed / no internet - eg 404, 500, 401, etc.
        private int mResponseCode;

        public HttpResponse(HttpRequest request) {
            mRequest = request;
            mSuccesful = false;
            mResponseCode = -1;
            mResponseText = null;
            mResponseFile = null;
            mResponseContentType = null;
            mResponseContentEncoding = null;
            mResponseLastModTime = 0;
        }

        public Context getContext() {
            return mRequest.getContext();
        }

        public HttpRequest getRequest() {
            return mRequest;
        }

        public int getRequestCode() {
            return mRequest.getRequestCode();
        }

        public int getResponseCode() {
            return mResponseCode;
        }

        public String getResponseContentEncoding() {
            return mResponseContentEncoding;
        }

        public long getResponseContentLength() {
            return mResponseContentLength;
        }

        public String getResponseContentType() {
            return mResponseContentType;
        }

        public File getResponseFile() {
            return mResponseFile;
        }

        public long getResponseLastModTime() {
            return mResponseLastModTime;
        }

        public String getResponseText() {
            return mResponseText;
        }

        public Object getUserInfo() {
            return mRequest.getUserInfo();
        }

        public boolean isRaw() {
            return mRequest.isRaw();
        }

        public boolean wasSuccesful() {
            return mSuccesful;
        }
    }

    /**
     * On the worker thread the background callback runs first, and the matching main-thread
     * callback follows. A throwing background success callback turns the result into a failure.
     */
    public interface HttpRequestCompleteListener {
        /**
         * Called when an {@link HttpRequest} delivers an HttpResponse
         * succesfully.
         *
         * @param result The results of the request.
         */
        public void onHttpRequestSuccess(HttpResponse result);

        /**
         * Called when the request failed. The result will have the success flag set to false.
         *
         * @param result The results of the request.
         */
        public void onHttpRequestFailed(HttpResponse result);

        ///////////////////////////////////////////////////////////////////////////////////////////////////
        //background thread callbacks below, the above were ALL main thread callbacks.
        ///////////////////////////////////////////////////////////////////////////////////////////////////

        /**
         * Called when an {@link HttpRequest} delivers an HttpResponse
         * succesfully.
         *
         * @param result The results of the request. If this method throws, the request
         *               is marked as failed.
         */
        public void onHttpRequestSuccessInBackground(HttpResponse result) throws Exception;

        /**
         * Called when the request failed. The result will have the success flag set to false.
         *
         * @param result The results of the request.
         */
        public void onHttpRequestFailedInBackground(HttpResponse result);
    }

    /**
     * The task that runs the request on a background thread, then notifies the
     * original caller via the listener.
     */
    private class HttpRequestTask extends AsyncTask<Void, Void, Void> {
        private HttpRequest mRequest;
        private HttpResponse mResponse;

        public HttpRequestTask(HttpRequest request) {
            mRequest = request;
        }

        @Override
        protected Void doInBackground(Void... none) {
            // The request runs synchronously on the worker thread.
            mResponse = mRequest.execute();
            // The task reference is cleared before any callback, so cancelExecuteAsync from this
            // point on does nothing.
            mRequest.mAsyncTask = null;

            if (mRequest.getListener() == null) {
                return null;
            }

            // If the background success callback throws, the response is marked failed and falls
            // through to the failed callbacks on both threads.
            if (mResponse.wasSuccesful()) {
                try {
                    mRequest.getListener().onHttpRequestSuccessInBackground(mResponse);
                    return null;
                } catch (Exception e) {
                    Log.d(TAG, "Failed to execute task", e);
                    //the operation was not successfull, let the response know.
                    mResponse.mSuccesful = false;
                }
            }
            // Reached for an unsuccessful response, and for a success whose background callback
            // threw.
            mRequest.getListener().onHttpRequestFailedInBackground(mResponse);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The listener is read again here, so a listener set after executeAsync receives the
            // main-thread callback.
            if (mRequest.getListener() != null) {
                if (mResponse.wasSuccesful()) {
                    mRequest.getListener().onHttpRequestSuccess(mResponse);
                }
                else {
                    mRequest.getListener().onHttpRequestFailed(mResponse);
                }
            }
        }
    }
}
