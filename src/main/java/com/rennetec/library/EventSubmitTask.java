/*
 * Reports a tracking event to the server off the UI thread: the constructor captures the event id,
 * action taken, object id and uuid, doInBackground passes them to ServerAdapter.trackClick, and
 * the returned Boolean flows through onPostExecute to deliverResult.
 */
package com.rennetec.library;

import android.os.AsyncTask;

class EventSubmitTask extends AsyncTask<Void, Void, Boolean> {

    private int eventId;
    final ProximityActivity activity;
    private String uuid;
    private int actionTaken;
    private int objectId;

    EventSubmitTask(ProximityActivity proximityActivity, int eventId, int actionTaken, int objectId, String uuid) {
        this.activity = proximityActivity;
        this.uuid = uuid;
        this.eventId = eventId;
        this.actionTaken = actionTaken;
        this.objectId = objectId;
    }

    protected Boolean submitEvent (Void... params) {

        ServerAdapter api = new ServerAdapter(activity.appContext);
        return api.trackClick(eventId, actionTaken, objectId, uuid);
    }

    protected void deliverResult (Boolean eventsubmitted) {
        // The success flag goes only to the base AsyncTask callback; nothing in this class reacts
        // to a failed submission.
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
