/*
 * Plays a video from the "url" extra full screen with ExoPlayer, sending Vimeo links down separate
 * paths first. onCreate branches on the url: player.vimeo.com links go to VideoWebViewActivity,
 * other Vimeo links go through GetVideoUrlTask, and every other URL plays directly. The task
 * fetches the Vimeo config JSON, picks a stream URL and hands it back to playVideo on the main
 * thread. The url field is shared state that the task overwrites twice, first with the config
 * endpoint and then with the resolved stream. The player is built in initPlayer, paused while
 * instance state is saved, and released in onDestroy.
 */
package com.zalralor.devpackage.videos;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;
import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.L;
import com.zalralor.helpers.MoroToast;
import com.zalralor.views.ProgressDialogFragment;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class GenericVideoActivity extends BaseActivity {

    private static final String TAG = GenericVideoActivity.class.getSimpleName();

    private RelativeLayout progress;

    /**
     * Source address. It starts as the intent extra and is later replaced by the config endpoint
     * and then by the resolved stream URL, so its meaning depends on how far the Vimeo lookup has
     * got.
     */
    private String url;

    private PlayerView pvMain;
    private SimpleExoPlayer absPlayer;

    /**
     * Last known playback position in milliseconds. onStop and onRestoreInstanceState set it, and
     * only onRestoreInstanceState uses it for a seek.
     */
    private long position;

    private static final String POSITION = "Position";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_video);

        // extras is assumed to hold "url". A missing value leaves url null and the contains check
        // below throws.
        url = extras.getString("url");

        progress = (RelativeLayout) findViewById(R.id.progress_component_large);
        progress.setVisibility(View.VISIBLE);
        pvMain = findViewById(R.id.videoFullScreenPlayer);

        // The player.vimeo.com check is nested inside the vimeo.com check, so only Vimeo URLs
        // without that host reach the background lookup.
        if(url.contains("vimeo.com")) {
            if(url.contains("player.vimeo.com")) {
                tryToPlayVideoInWebView();
            } else {
                GetVideoUrlTask task = new GetVideoUrlTask();
                task.execute();
            }
        } else {
            playVideo();
        }
        disableVideoRecordingPossibility();
    }

    // Blocks screenshots and screen recording for one specific app
    private void disableVideoRecordingPossibility() {
        // Returns early unless the configured app id equals this literal, so every other app keeps
        // the default window flags.
        if(!ConfigManager.get().getAppId().equals("93314"))
            return;
        final Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
    }

    private void initPlayer(){
        // Each call builds a new player. stopPlayer releases only the one held in absPlayer.
        absPlayer = new SimpleExoPlayer.Builder(context).build();

        String userAgent = Util.getUserAgent(this, getString(R.string.app_name));
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, userAgent);
        Uri videoUri = Uri.parse(url);

        MediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(videoUri);

        // ProgressiveMediaSource is used for every URL, including one taken from the Vimeo "hls"
        // field.
        absPlayer.prepare(videoSource);
        absPlayer.setPlayWhenReady(true);
        absPlayer.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean ready, int state) {
                // The spinner is hidden on the first reported state that is not 6, so one early
                // callback is enough to remove it.
                if(state != 6){
                    progress.setVisibility(View.GONE);
                }
            }
        });
        pvMain.setPlayer(absPlayer);
    }

    private void playVideo() {
        // Reached with a null url when the Vimeo lookup found no stream. No player is built in
        // that case.
        if (url == null) {
            return;
        }

        initPlayer();
    }

    private void error(String message) {
        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.error_cannot_play_video);
        }
        progress.setVisibility(View.GONE);
        MoroToast.makeText(message, Toast.LENGTH_SHORT);
        // Closes the activity after the toast, so the caller gets no result and no playback.
        finish();
    }

    private void stopPlayer(){
        // Detaches the view before the null check, so the view is cleared even when no player was
        // ever built.
        pvMain.setPlayer(null);

        if(absPlayer == null)
            return;
        absPlayer.release();
        absPlayer = null;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState){
        super.onSaveInstanceState(savedInstanceState);
        if(absPlayer == null)
            return;
        // Stores the position so onRestoreInstanceState can seek back to it. Playback is also
        // paused here.
        savedInstanceState.putLong(POSITION, absPlayer.getCurrentPosition());
        absPlayer.setPlayWhenReady(false);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // getLong returns 0 when no position was stored, so the seek falls back to the start.
        position = savedInstanceState.getLong(POSITION);
        if(absPlayer != null)
            absPlayer.seekTo(position);
    }

    @Override
    public void onStop() {
        if(absPlayer != null){
            position = absPlayer.getCurrentPosition();
        } else
            position = 0;
        super.onStop();
    }

    @Override
    protected void onDestroy(){
        stopPlayer();
        super.onDestroy();
    }

    private void tryToPlayVideoInWebView() {
        Intent iWeb = new Intent(context, VideoWebViewActivity.class);
        // Passes the raw extra rather than the url field, because the background task may already
        // have overwritten that field.
        iWeb.putExtra("videoWebViewLink", extras.getString("url"));
        startActivity(iWeb);
        finish();
    }

    /**
     * Runs the Vimeo lookup. onPreExecute and onPostExecute run on the main thread, while
     * doInBackground does the network call and JSON parsing.
     */
    private class GetVideoUrlTask extends AsyncTask<Void, Void, String> {
        private ProgressDialogFragment progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialogFragment(getString(R.string.submitting_form));
            progressDialog.show(getSupportFragmentManager(),
                    ProgressDialogFragment.TAG);
        }


        @Override
        protected String doInBackground(Void... params) {
            String[] temp = url.split("/");
            String vimeoId = temp[temp.length - 1];
            if(!TextUtils.isEmpty(vimeoId) && vimeoId.indexOf("?") > 0) {
                vimeoId = vimeoId.substring(0, vimeoId.indexOf("?"));
                if(vimeoId.contains(".")) {
                    vimeoId = vimeoId.substring(0, vimeoId.indexOf("."));
                }
            }

            // Overwrites the shared url field before the request, so url points at the config JSON
            // until onPostExecute replaces it.
            url = "https://player.vimeo.com/video/" + vimeoId + "/config";

            URL u = null;
            URLConnection connection = null;
            String vimeoUrl = null;
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            try {
                u = new URL(url);

                try {
                    connection = u.openConnection();
                    // Reads the whole response into one string, dropping line breaks. Neither the
                    // reader nor the connection is closed here.
                    BufferedInputStream in = new BufferedInputStream(connection.getInputStream());
                    BufferedReader br = new BufferedReader(new InputStreamReader(in));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }

                    String jsonResult = sb.toString();
                    Gson gson = new Gson();
                    VimeoResponse vimeoResponse = gson.fromJson(jsonResult, VimeoResponse.class);
                    if(vimeoResponse != null && vimeoResponse.getRequest() != null && vimeoResponse.getRequest().getFiles() != null) {
                        // HLS wins. The first progressive entry is used only when HLS is absent or
                        // has an empty url.
                        if(vimeoResponse.getRequest().getFiles().getHls() != null && !TextUtils.isEmpty(vimeoResponse.getRequest().getFiles().getHls().getUrl())) {
                            vimeoUrl = vimeoResponse.getRequest().getFiles().getHls().getUrl();
                        } else if(vimeoResponse.getRequest().getFiles().getProgressive() != null && !vimeoResponse.getRequest().getFiles().getProgressive().isEmpty() && !TextUtils.isEmpty(vimeoResponse.getRequest().getFiles().getProgressive().get(0).getUrl())) {
                            vimeoUrl = vimeoResponse.getRequest().getFiles().getProgressive().get(0).getUrl();
                        }
                    }

                } catch (IOException e) {
                    L.e(TAG, e.getMessage(), e);
                    // On a read failure the activity is started from this background thread with
                    // the original extra, and vimeoUrl stays null.
                    tryToPlayVideoInWebView();
                }
            } catch (MalformedURLException e) {
                L.e(TAG, e.getMessage(), e);
            }

            // Null when the URL was malformed, the request failed, or the JSON held no usable
            // stream.
            return vimeoUrl;
        }

        @Override
        protected void onPostExecute(String resultsUrl) {
            // Replaces the config endpoint with the result, which may be null.
            url = resultsUrl;
            progressDialog.dismiss();
            // error() finishes the activity when no URL was found. playVideo still runs afterwards
            // but returns at its null check.
            if (url == null && !isFinishing())
                error(null);
            playVideo();
        }
    }

    /**
     * Gson target for the fields this code reads: request.files.hls.url, and
     * request.files.progressive[0].url.
     */
    private class VimeoResponse {
        private Request request;

        public Request getRequest() {
            return request;
        }

        public void setRequest(Request request) {
            this.request = request;
        }

        private class Request {
            private Files files;

            public Files getFiles() {
                return files;
            }

            public void setFiles(Files files) {
                this.files = files;
            }

            private class Files {
                private Hls hls;
                /**
                 * Progressive entries reuse the Hls class because only their url field is read.
                 */
                private ArrayList<Hls> progressive;

                public Hls getHls() {
                    return hls;
                }

                public void setHls(Hls hls) {
                    this.hls = hls;
                }

                public ArrayList<Hls> getProgressive() {
                    return progressive;
                }

                public void setProgressive(ArrayList<Hls> progressive) {
                    this.progressive = progressive;
                }

                private class Hls {
                    private String url;

                    public String getUrl() {
                        return url;
                    }

                    public void setUrl(String url) {
                        this.url = url;
                    }
                }
            }
        }
    }
}
