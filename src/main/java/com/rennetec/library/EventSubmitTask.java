package com.rennetec.library;

import android.os.AsyncTask;

class EventSubmitTask extends AsyncTask<Void, Void, Boolean> {

    private int mode;
    final ProximityActivity activity;
    private String payload;
    private int level;
    private int index;

    EventSubmitTask(ProximityActivity proximityActivity, int versionMode, int version, int numRecords, String payloadStr) {
        this.activity = proximityActivity;
        payload = payloadStr;
        mode = versionMode;
        this.level = version;
        this.index = numRecords;
    }

    protected Boolean submitEvent (Void... nfcds) {

        ServerAdapter api = new ServerAdapter(activity.appContext);
        return api.trackClick(mode, level, index, payload);
    }

    protected void deliverResult (Boolean eventsubmitted) {
        super.onPostExecute(eventsubmitted);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void[] params) { return submitEvent(params); }

    @Override
    protected void onPostExecute(Boolean result) { deliverResult(result); }

}
