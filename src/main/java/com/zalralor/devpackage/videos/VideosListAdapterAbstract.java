/*
 * Base list adapter for video rows that routes a tapped row to one of three places. It opens
 * ContentUnlockActivity when VideosHelper reports the row locked, VideoDetailActivity when no
 * group id was set, and starts playback otherwise. It requires the hosting activity to be a
 * VideoListActivity and keeps one VideosHelper for lock checks and playback. refreshView swaps
 * that helper's content manager and redraws, so changed lock states appear.
 */
package com.zalralor.devpackage.videos;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.zalralor.constants.AppSections;
import com.zalralor.devpackage.ContentUnlockActivity;
import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

abstract class VideosListAdapterAbstract extends AbstractListAdapter{
  static final String TAG = VideosListAdapterAbstract.class.getName();
  private String groupId;
  private VideoListActivity videoListActivity;
  protected VideosHelper videosHelper;

  VideosListAdapterAbstract(Activity activity) {
    super(activity);
    // Throws ClassCastException if the adapter is created with any other activity type.
    this.videoListActivity = (VideoListActivity) activity;
    videosHelper = new VideosHelper(activity);
  }

  public void refreshView(){
    videosHelper.refreshContentManager();
    notifyDataSetChanged();
  }

  @Override
  public void onItemClick(AdapterView<?> l, View v, int position, long id) {
    final DataRow row = items.get(position);
    if (videosHelper.isLocked(row)) {
      handleLockedItem(row);
    } else if (Utils.isEmpty(groupId)) {
        openPreview(position);
    } else {
        playVideo(position);
    }
  }
  void handleLockedItem(DataRow row){
    String unlockType = row.getValue(R.string.K_UNLOCK_METHOD);
    if (Utils.isEmpty(unlockType)) {
      // Rows with no unlock method fall back to the "qr" unlock flow.
      unlockType = "qr";
    }
    Intent i = new Intent(videoListActivity, ContentUnlockActivity.class);
    populateIntent(i,row,unlockType);
    i.putExtra("dataRow", row);
    // The unlock result returns to VideoListActivity's onActivityResult under request code 214.
    videoListActivity.startActivityForResult(i, 214);
  }
  private void populateIntent(Intent i, DataRow row, String unlockType){
    i.putExtra("guid", row.getValue(R.string.K_GUID));
    i.putExtra("title", row.getValue(R.string.K_TITLE));
    i.putExtra("subtitle", row.getValue(R.string.K_TITLE));
    i.putExtra("description", row.getValue(R.string.K_DESCRIPTION));
    String imageUrl = UrlUtils.getListImageUrl(row);
    i.putExtra("image", imageUrl);
    i.putExtra("groupId", row.getValue(R.string.K_UNLOCK_GROUP_ID));
    i.putExtra("lockType", unlockType);
    i.putExtra("section", AppSections.VIDEOS);
  }

  void playVideo(int position) {
    DataRow row = items.get(position);
    videosHelper.playVideo(row);
  }

  void openPreview(int position){
    Intent i = new Intent(activity, VideoDetailActivity.class);
    i.putExtra("guid", items.get(position).getValue(R.string.K_GUID));
    // ShowLikes is true whenever the row has any likes value, even "0".
    i.putExtra("ShowLikes", !items.get(position).getValue(R.string.K_LIKES).isEmpty());
    videoListActivity.startActivity(i);
  }
  @Override
  public long getItemId(int position) {
    long id;
    try {
      id = Long.parseLong(items.get(position).getValue(R.string.K_GUID));
    } catch (Exception e) {
      id = 0;
    }
    return id;
  }
  void setGroupId(String groupId) {
    this.groupId = groupId;
  }

}
