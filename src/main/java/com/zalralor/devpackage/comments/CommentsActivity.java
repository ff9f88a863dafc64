package com.zalralor.devpackage.comments;

import android.os.Bundle;

import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;

/**
 * The comments of an item (extras comment_type, controller, itemId, commentId), or the user's own comments
 * (extra profileComments): a CommentsListFragment under the toolbar.
 */
public class CommentsActivity extends BaseActivity {

	public static final String TAG = CommentsActivity.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_with_toolbar);
		configToolBar();
		if (savedInstanceState == null) {
			Bundle args = extras == null ? new Bundle() : extras;
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.container, CommentsListFragment.newInstance(args.getString("comment_type", ""),
							args.getString("controller"), args.getString("itemId", "0"), args.getString("commentId", "0"),
							args.getBoolean(CommentsListFragment.PROFILE_COMMENTS, false)))
					.commit();
		}
	}
}
