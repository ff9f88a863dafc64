package com.aldavio.sdk.core.internal.tasks;

/**
 * Outcome of a {@link Task}: status 1 on success, 0 on failure, the response text and a result object
 * (the parsed response, or the exception of a failure).
 */
public class TaskResult {

    public static final int STATUS_FAILED = 0;
    public static final int STATUS_SUCCESS = 1;

    private final Task mTask;
    private final int mStatus;
    private final String mData;
    private final Object mObject;

    public TaskResult(Task task, int status, String data, Object object) {
        mTask = task;
        mStatus = status;
        mData = data;
        mObject = object;
    }

    public Task getTask() {
        return mTask;
    }

    public boolean isSuccess() {
        return mStatus == STATUS_SUCCESS;
    }

    public String getData() {
        return mData;
    }

    public Object getObject() {
        return mObject;
    }
}
