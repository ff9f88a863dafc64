package com.aldavio.sdk.core.internal.tasks;

import android.content.Context;

import com.aldavio.sdk.core.internal.SignalInternal;
import com.aldavio.sdk.core.internal.http.HttpRequest.HttpRequestMethod;
import com.aldavio.sdk.core.internal.http.HttpRequest.HttpResponse;
import com.aldavio.sdk.core.objects.SignalEvent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends analytics events (signed); once the content API took them they are marked as sent.
 */
public class EventsTask extends HTTPTask {

    private List<SignalEvent> mEvents;

    public EventsTask(Context context, HTTPTaskListener listener) {
        super(context, REQ_EVENTS, listener);
    }

    public void start(List<SignalEvent> events) {
        mEvents = events;
        try {
            JSONArray data = new JSONArray();
            for (SignalEvent event : events) {
                data.put(new JSONObject(event.getJsonValue()));
            }
            executeWithJson(createRequest(getContext(), "/events", HttpRequestMethod.POST, data, true));
        } catch (Exception e) {
            mListener.onTaskComplete(createTaskResultFailed(e.getMessage(), e), getContext());
        }
    }

    @Override
    public TaskResult handleSuccessfulResponse(HttpResponse response) throws Exception {
        SignalInternal.getInternal().didSendEvents(mEvents);
        return new TaskResult(this, TaskResult.STATUS_SUCCESS, response.getResponseText(), mEvents);
    }

    @Override
    public TaskResult handleFailedResponse(HttpResponse response) throws Exception {
        return createTaskResultFailed(getRootErrorMessage(response), null);
    }
}
