/*
 * Resolves a scanned tag id to its server record off the UI thread, then acts on it in the
 * activity. onPreExecute builds the TagResolver that lookupTag needs, doInBackground resolves the
 * id, and onPostExecute dispatches the tag with a fresh session id or finishes the activity when
 * no tag came back.
 */
package com.rennetec.library;

import android.os.AsyncTask;
import android.util.Log;

import java.util.UUID;

class TagLookupTask extends AsyncTask<String, Void, ServerTag> {

    TagResolver resolver;
    private String tagId = null;

    final ProximityActivity activity;

    TagLookupTask(ProximityActivity proximityActivity) {
        activity = proximityActivity;
    }

    protected ServerTag lookupTag (String... vals) {
        tagId = vals[0];
        return resolver.resolveTag(tagId);
    }

    protected void handleTag (ServerTag tag) {
        if (tag != null) {
            // Decryption runs only when the activity holds a second NDEF record that is a text
            // record and decryption is enabled in settings; the decrypted text is used only in the
            // debug log.
            if(activity.secondRecord != null && NdefTextRecord.isTextRecord(activity.secondRecord) && ProximitySettings.decryptEnabled) {
                try {
                    NdefTextRecord ndefTextRecord = NdefTextRecord.parse(activity.secondRecord);
                    String encryptedPayload = ndefTextRecord.getText();
                    // Eight bytes drawn from the activity's tag id are passed with the configured
                    // key; a tag id shorter than seven bytes throws, which the catch logs without
                    // stopping dispatch.
                    byte[] tagIdBytes = {activity.tagId[0], activity.tagId[1], activity.tagId[2], activity.tagId[3], activity.tagId[4], activity.tagId[5], activity.tagId[6], activity.tagId[0]};
                    PayloadCipher cipher = new PayloadCipher(tagIdBytes, ProximitySettings.cipherKey);
                    String decrypted = cipher.decrypt(encryptedPayload);
                    if(ProximitySettings.debugLogging) Log.d("ProximitySDK", "Decrypted Payload: " + decrypted);
                } catch (Exception e) {
                    if(ProximitySettings.debugLogging) Log.d("ProximitySDK", "onPostExecute Decrypt payload: " + e.getMessage());
                }
            }

            // Create a uuid to track this session.
            UUID sessionId = UUID.randomUUID();
            // The activity serves as the listener that receives the resolved action.
            resolver.dispatchTag(tag, activity, sessionId.toString());
        } else {
            activity.finish();
        }
        super.onPostExecute(tag);
    }

    @Override
    protected  void onPreExecute() {
        super.onPreExecute();
        this.resolver = new TagResolver(new ServerAdapter(activity.appContext));
    }

    @Override
    protected ServerTag doInBackground(String[] params) { return lookupTag(params); }

    @Override
    protected void onPostExecute(ServerTag result) { handleTag(result); }

}
