package com.aldavio.sdk.core.internal.tasks;

import android.content.Context;

import com.aldavio.sdk.core.internal.SignalInternal;
import com.aldavio.sdk.core.internal.helpers.JSONHelper;
import com.aldavio.sdk.core.internal.http.HttpRequest.HttpRequestMethod;
import com.aldavio.sdk.core.internal.http.HttpRequest.HttpResponse;
import com.aldavio.sdk.core.objects.SignalActivationRule;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the application's activation rules (signed) and stores them in place of the old ones.
 */
public class ActivationRulesTask extends HTTPTask {

    public ActivationRulesTask(Context context, HTTPTaskListener listener) {
        super(context, REQ_UPDATE_CACHE, listener);
    }

    public void start(String applicationGuid, String deviceId) {
        try {
            JSONObject data = new JSONObject();
            data.put(FIELD_APP_GUID, applicationGuid);
            data.put(FIELD_DEVICE_ID, deviceId);
            executeWithJson(createRequest(getContext(), "/activationRules", HttpRequestMethod.POST, data));
        } catch (Exception e) {
            mListener.onTaskComplete(createTaskResultFailed(e.getMessage(), e), getContext());
        }
    }

    @Override
    public TaskResult handleSuccessfulResponse(HttpResponse response) throws Exception {
        JSONArray array = new JSONObject(response.getResponseText()).getJSONArray("activationRules");
        List<SignalActivationRule> rules = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            SignalActivationRule rule = new SignalActivationRule();
            rule.setBeaconCode(json.getLong(FIELD_BEACON_CODE));
            rule.setProgramId(json.getLong(FIELD_PROGRAM_ID));
            rule.setProgramParentId(json.optLong("programParentId", -1));
            rule.setContentId(json.getLong(FIELD_CONTENT_ID));
            rule.setContentType(json.getString("contentType"));
            rule.setSequenceNumber(json.optInt("sequenceNumber"));
            rule.setCreatedDate(JSONHelper.parseJsonDate(json.getString("createdDate")));
            rule.setStartDate(JSONHelper.parseJsonDate(json.getString("startDate")));
            rule.setEndDate(JSONHelper.parseJsonDate(json.getString("endDate")));
            rule.setFieldsString(json.getJSONObject("fields").toString());
            rules.add(rule);
        }
        SignalInternal.getInternal().didReceiveActivationRules(rules);
        return new TaskResult(this, TaskResult.STATUS_SUCCESS, response.getResponseText(), rules);
    }

    @Override
    public TaskResult handleFailedResponse(HttpResponse response) throws Exception {
        return createTaskResultFailed(getRootErrorMessage(response), null);
    }
}
