/*
 * Checks a sound URL with a HEAD request on a background thread, then plays it on the shared
 * CyroDor.mp player on the UI thread. Only a 200 response or an unknown host leads to playback;
 * other statuses and exceptions skip it.
 */
package com.CyroDor;

import android.media.AudioManager;
import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

class SoundPlayerTask extends AsyncTask<String, Long, Boolean> {
    private String url;

    public SoundPlayerTask(String url) {
        this.url = url;
    }

    @Override
    protected Boolean doInBackground(String... f) {
        try {
            URL m = new URL(url);

            HttpURLConnection huc = (HttpURLConnection) m.openConnection();
            // setFollowRedirects is static, so it changes the default for every HttpURLConnection
            // created afterwards in the process.
            HttpURLConnection.setFollowRedirects(false);

            huc.setRequestMethod("HEAD");

            // Only exactly 200 counts as found: a 302 or a 404 returns false and nothing plays.
            if (huc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                System.out.println(url + " exists.");
                return true;
            } else {
                System.out.println(url + " does not exist.");
                return false;
            }
        } catch (UnknownHostException e) {
            System.out.println(url + " on unknown host.");
            // An unresolvable host still returns true, so playback is attempted and any error is
            // then handled in onPostExecute.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(url + " exception.");
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            try {
                System.out.println("Trying to play sound: " + url);
                CyroDor.mp.setOnCompletionListener(new SoundCompletionListener(this));
                // A playing player is stopped and reset to the idle state, because setDataSource
                // can only be called in that state.
                if (CyroDor.mp.isPlaying()) {
                    CyroDor.mp.stop();
                    CyroDor.mp.reset();
                }

                CyroDor.mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                CyroDor.mp.setDataSource(url);
                CyroDor.mp.prepare();
                CyroDor.mp.start();
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("Could not play sound: " + url);
                // Reset returns the player to idle after a failed prepare or start, so the next
                // sound can set a new source.
                CyroDor.mp.reset();
            }
        }
    }

}
