/*
 * Shows one sorted view of the videos already loaded by its VideoListActivity. newInstance stores
 * the sort type and group id as arguments, and onAttach reads them back and creates the adapter.
 * onActivityCreated then builds the list view, copies and sorts the rows, and hands them to the
 * adapter. The group id decides whether tapping a row previews it or plays it.
 */
package com.zalralor.devpackage.videos;

import android.app.Activity;
import android.os.Bundle;

import com.zalralor.framework.AbstractListFragment;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideosListFragment extends AbstractListFragment {

  public static final String TAG = VideosListFragment.class.getName();
  private VideosListAdapterAbstract mListAdapter;
  private List<DataRow> mVideosList = new ArrayList<>();
  private int mSortType;
  private String mGroupId;

  public static VideosListFragment newInstance(int sortId, String categoryId) {
    Bundle args = new Bundle();
    args.putInt("sortingType", sortId);
    args.putString("groupId", categoryId);

    VideosListFragment fragment = new VideosListFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Without extras, the sort type stays 0 (featured) and the group id stays null, so taps open
    // the preview.
    if(extras!=null) {
      mGroupId = extras.getString("groupId");
      mSortType = extras.getInt("sortingType");
    }
    detailController = "VideoDetailViewController";
    commentType = "video";
    contextMenuEnabled = true;
    mListAdapter = new VideosListAdapterEnhanced(getActivity());
    setListAdapter(mListAdapter);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    lv = ViewBuilder.listView(getListView(), mListAdapter, null);
    getVideos();
  }

  @Override
  public void onStart() {
    super.onStart();
    if (swipeRefreshLayout != null) {
      // Disabled on every start, so the swipe gesture never triggers a refresh for this list.
      swipeRefreshLayout.setEnabled(false);
    }
  }

  private void getVideos() {
    // Works on a copy, so sorting never reorders the activity's own list.
    mVideosList.clear();
    mVideosList.addAll(((VideoListActivity) getActivity()).getVideosList());
    switch (mSortType) {
      case VideosModel.SORT_FEATURED:
        Collections.sort(mVideosList, new VideosModel.FeaturedComparator());
        break;
      case VideosModel.SORT_POPULAR:
        Collections.sort(mVideosList, new VideosModel.PopularComparator());
        break;
      // SORT_RECENT and any unrecognized sort value both end up here.
      default:
        Collections.sort(mVideosList, new VideosModel.RecentComparator());
    }
    mListAdapter.setGroupId(mGroupId);
    mListAdapter.setItems(mVideosList);
    initialized = true;
  }

  @Override
  public void onDestroy() {
    mVideosList.clear();
    mListAdapter.clearItems();
    // After this, refreshView must not be called, because the adapter reference is gone.
    mListAdapter = null;
    super.onDestroy();
  }

  @Override
  protected String getShareType() {
    return "video";
  }

  protected void refreshView(){
    mListAdapter.refreshView();
  }
}
