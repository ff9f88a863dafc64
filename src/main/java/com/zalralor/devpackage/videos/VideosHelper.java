/*
 * Decides how to play a video row and launches the matching player, and reports lock states for
 * list rows. playVideo stores the row in the shared video field. It then either opens
 * YouTubeActivity directly, when the URL is a YouTube embed link and a suitable YouTube app was
 * found at construction, or runs PlayVideoTask. That task may resolve the URL over HTTP before
 * choosing Brightcove, an external viewer or GenericVideoActivity. Each launch path first pauses
 * the music streamer and posts a play count on a background thread, and lock states are read from
 * a ContentManager that refreshContentManager replaces with a new instance.
 */
package com.zalralor.devpackage.videos;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zalralor.config.ConfigManager;
import com.zalralor.constants.AppSections;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.home.MediaPlayerTask;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.ContentManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.util.List;

public class VideosHelper {
  /**
   * Both paths are matched with contains() against a row URL. A YouTube embed URL contains both,
   * so when it falls through to PlayVideoTask it is also resolved over HTTP.
   */
  private static final String MORO_SERVICE_URL = "/services/videos";
  private static final String MORO_SERVICE_YOUTUBE_URL = "/services/videos/ytembed";
  public static final String TAG = VideosHelper.class.getName();
  private Activity activity;
  private ContentManager contentManager;
  private DataRow video;
  private boolean useYouTubeApi;

  /**
   * Scans installed packages once and stops at the first one whose name contains the YouTube
   * package name and whose versionCode exceeds 4216. If none matches, useYouTubeApi stays false
   * and every video goes through PlayVideoTask.
   */
  public VideosHelper(Activity activity) {
    this.activity = activity;
    refreshContentManager();
    PackageManager packageManager = this.activity.getPackageManager();
    List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
    for (int i = 0; i < packageInfoList.size(); i++) {
      PackageInfo pInfo = packageInfoList.get(i);
      System.out.println("ANR::: pkgname " + pInfo.packageName + " versionCode " + pInfo.versionCode);
      if (pInfo.packageName.contains("com.google.android.youtube") && pInfo.versionCode > 4216) {
        System.out.println("ANR::: USING YOUTUBE");
        useYouTubeApi = true;
        break;
      }
    }
  }

  public void refreshContentManager(){
    contentManager = ContentManager.newInstance();
  }
  /**
   * Returns the content manager's state for rows unlocked by "share" or "e4m", and 2 for every
   * other unlock method, including an empty one. A non-numeric guid such as "abc" is passed on as
   * "0".
   */
  public int getLockState(DataRow item) {
    String newGuid = item.getValue("guid");
    if (!Utils.isNumeric(newGuid)) {
      newGuid = "0";
    }
    if ("share".equals(item.getValue(R.string.K_UNLOCK_METHOD)) || "e4m".equals(item.getValue(R.string.K_UNLOCK_METHOD) )) {
      return contentManager.getItemState(newGuid, item.getValue("unlock_group_id"), AppSections.VIDEOS, item.getValue("hidden"));
    } else {
      return 2;
    }
  }
  /**
   * True only for state 1. Since getLockState returns 2 for any other unlock method, only share or
   * e4m rows can ever count as locked.
   */
  public boolean isLocked(DataRow row){
    int lockState = getLockState(row);
    if(lockState == 1 && ("share".equals(row.getValue(R.string.K_UNLOCK_METHOD)) || "e4m".equals(row.getValue(R.string.K_UNLOCK_METHOD)))){
      return true;
    }else {
      return false;
    }
  }
  /**
   * The tracking event is recorded even for a null row, which then starts nothing.
   */
  public void playVideo(DataRow video) {
    GATrackingHelper.trackPlayVideo();
    System.out.println("ANR:: Play Video");
    if (video != null) {
      System.out.println("ANR:: Video exists");
      this.video = video;
      String videoUrl = video.getValue("url");
      if (videoUrl.contains(MORO_SERVICE_YOUTUBE_URL)!= true || useYouTubeApi != true)
      {
        System.out.println("ANR:: is not youtube or api not ready");
        System.out.println("ANR:: Play Video Task will be called");
        new PlayVideoTask().execute();
      } else {
        System.out.println("ANR:: is youtube and ready");
        pauseMusic();
        logVideoPlay();
        // Takes the text after the last slash, so ".../ytembed/abc123" gives the id "abc123".
        String videoId = videoUrl.substring(videoUrl.lastIndexOf("/") + 1);
        Intent intent = new Intent(activity, YouTubeActivity.class);
        intent.putExtra("videoId", videoId);
        activity.startActivity(intent);
      }

    }
  }

  /**
   * Reads the URL and Brightcove fields on the UI thread before execute returns, resolves service
   * URLs off that thread, then picks and starts a player back on the UI thread.
   */
  private class PlayVideoTask extends AsyncTask<Void, Void, Void> {
    private String url;
    private String bcToken;
    private String bcVideoId;

    @Override
    protected void onPreExecute() {
      bcToken = video.getValue("bc_token");
      bcVideoId = video.getValue("bc_video_id");
      url = video.getValue("url");
    }


    @Override
    protected Void doInBackground(Void... params) {
      if (url.contains(MORO_SERVICE_URL)) {
        // The response body replaces the URL, so the player receives the address the service
        // returns rather than the service path.
        url = HttpClient.get().executeHttpMethod(url);
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      try {
        System.out.println("ANR::: checking types");
        // Brightcove wins whenever both token and id are present, even if a URL is also set.
        if (!Utils.isEmpty(bcToken) && !Utils.isEmpty(bcVideoId)) {
          System.out.println("ANR::: Video is activity_brightcove");
          pauseMusic();
          logVideoPlay();
          Intent intent = new Intent(activity, BrightCoveActivity.class);
          intent.putExtra("bcToken", bcToken);
          intent.putExtra("bcVideoId", bcVideoId);
          activity.startActivity(intent);
        } else if (!Utils.isEmpty(url)) {
          // With an empty URL, or with no app able to VIEW the URL, the user sees the error toast
          // instead of a player.
          if (Utils.isIntentAvailable("android.intent.action.VIEW", Uri.parse(url))) {
            Intent intent;
            // URLs with these extensions or the marker go to whatever app handles VIEW. Anything
            // else opens in GenericVideoActivity with the URL as an extra.
            if (url.contains(".m4v") || url.contains(".3gp") || url.contains("videoMime")) {
              System.out.println("ANR::: Video is some specific ones");
              intent = new Intent("android.intent.action.VIEW");
              intent.setData(Uri.parse(url));
            } else {
              System.out.println("ANR::: Video is any video left");
              intent = new Intent(activity, GenericVideoActivity.class);
              intent.putExtra("url", url);
            }
            System.out.println("ANR::: Pausing here but not checking if already playing");
            pauseMusic();
            System.out.println("ANR::: log Video Play");
            logVideoPlay();
            System.out.println("ANR::: Starting Player intent");
            activity.startActivity(intent);
          } else {
            error();
          }
        } else {
          error();
        }
      } catch (Exception e) {
        // Any failure while building or starting an intent is logged and shown to the user as the
        // same error toast.
        L.e(TAG, "", e);
        error();
      }
    }
  }

  /**
   * Sends the play-count request on its own thread so the UI is not blocked. The guid is read from
   * the video field when the thread runs.
   */
  private void logVideoPlay() {
    Runnable r = new Runnable() {
      @Override
      public void run() {
        String videoUrl = ConfigManager.get().getVideosPlayCountUrl(video.getValue("guid"));
        HttpClient.get().makeHttpGetRequestGetString(videoUrl);
      }
    };
    ThreadFactory.newThread(r, Strings.build(TAG, "->", "logVideoPlay()")).start();
  }

  /**
   * Pauses only when the streamer service is bound; otherwise nothing is playing through it, and
   * the call is skipped.
   */
  private void pauseMusic() {
    if (MediaPlayerTask.isMediaStreamerBound()) {
      MediaPlayerTask.getMediaStreamer().pause();
    }
  }

  private void error() {
    MoroToast.makeText(R.string.error_cannot_play_video, Toast.LENGTH_SHORT);
  }
}
