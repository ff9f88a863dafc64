package com.aldavio.sdk.core.internal.tasks;

import android.content.Context;

import com.aldavio.sdk.core.internal.SignalInternal;
import com.aldavio.sdk.core.internal.http.HttpRequest.HttpRequestMethod;
import com.aldavio.sdk.core.internal.http.HttpRequest.HttpResponse;

import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Registers the device for the application's API key: the answer holds the device's access and secret
 * keys and what its licence allows.
 */
public class RegisterDeviceTask extends HTTPTask {

    public RegisterDeviceTask(Context context, HTTPTaskListener listener) {
        super(context, REQ_REGISTER_DEVICE, listener);
    }

    public void start(String applicationGuid, String uuid) {
        try {
            JSONObject data = new JSONObject();
            data.put(FIELD_DEVICE_TYPE_ALIAS, DEVICE_TYPE);
            data.put(FIELD_UU_ID, uuid);
            data.put(FIELD_APP_GUID, applicationGuid);
            data.put(FIELD_SECONDS_FROM_GMT, TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000);
            executeWithJson(createRequest(getContext(), "/devices", HttpRequestMethod.POST, data, false));
        } catch (Exception e) {
            mListener.onTaskComplete(createTaskResultFailed(e.getMessage(), e), getContext());
        }
    }

    @Override
    public TaskResult handleSuccessfulResponse(HttpResponse response) throws Exception {
        JSONObject registration = new JSONObject(response.getResponseText());
        SignalInternal.getInternal().didRegister(registration);
        return new TaskResult(this, TaskResult.STATUS_SUCCESS, response.getResponseText(), registration);
    }

    @Override
    public TaskResult handleFailedResponse(HttpResponse response) throws Exception {
        if (response.getResponseCode() == 401 || response.getResponseCode() == 403) {
            SignalInternal.getInternal().disable();
        }
        return createTaskResultFailed(response.getResponseText(), null);
    }
}
