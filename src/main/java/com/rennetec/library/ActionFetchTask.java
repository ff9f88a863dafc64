package com.rennetec.library;

import android.os.AsyncTask;

import java.io.Serializable;

/**
 * Fetches a replacement action on a background thread and hands it back to the activity under the
 * given key and extra.
 */
class ActionFetchTask extends AsyncTask<Action, Void, Action> {

  final Serializable extra;
  final ProximityActivity activity;
  final Action action;
  final String key;


  ActionFetchTask(ProximityActivity proximityActivity, Action action, String key,
                  Serializable tag) {
    this.activity = proximityActivity;
    this.action = action;
    this.key = key;
    this.extra = tag;
  }

  /**
   * Only the first action is read, and only its "url" value is sent to the server.
   */
  protected Action fetchAction (Action... actions) {
    String value = actions[0].getValue("url");

    ServerAdapter api = new ServerAdapter(activity.appContext);
    Action newAction = api.getNewAction(value);
    return newAction;
  }

  /**
   * Called when the fetch action is completed.  Start any intent required to process the action.
   *
   * @param result null if the fetch failed
   */
  protected void deliverResult (Action result) {
    super.onPostExecute(action);
    // Trigger event
    if(result != null) {
      activity.processAction(key, extra, result);
    }
  }

  @Override
  protected Action doInBackground (Action[] params) { return fetchAction(params); }

  @Override
  protected void onPostExecute (Action result) { deliverResult(result); }

}
