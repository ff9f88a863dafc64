/*
 * Displays one parent comment in a detail header and hosts a list of its replies below it.
 * onCreate runs the base setup, then setupViewPager hands the comment type, owner item id, comment
 * id and controller to a single CommentsListFragment. initUI then fills the header from the parent
 * comment row, but only when that row arrived in the extras. processExtras fills the fields that
 * the report icon and setupViewPager read, so it must have run before they do. initUI shares the
 * header views, share listener and imageUrl field with the base class.
 */
package com.zalralor.devpackage.comments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.devpackage.PhotoViewActivity;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.user.BaseSocialActivity;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.OnAvatarClickListener;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.useractions.OnFlagCommentClickListener;
import com.zalralor.views.ActionButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a comment with the list of its replies.
 */
public class CommentsRepliesActivity extends BaseSocialActivity {
	public static final String TAG = CommentsRepliesActivity.class.getName();

	/**
	 * Found in initUI; shows the comment's detail image and opens PhotoViewActivity when tapped.
	 */
	private ImageView attachmentIV;

	private DataRow mComment;
	/**
	 * Id of the item the comments belong to, read from the "itemId" extra and passed on to the
	 * replies fragment.
	 */
	private String commentsOwnerId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		
		GATrackingHelper.trackScreen(GAScreen.COMMENT_REPLY_SCREEN);
		
		init();
		initAppBar(false);
		// The report icon flags the comment identified by getGuid, so guid must already be set
		// from the extras here.
		addFontIconToToolBar(R.string.ic_report, true).setOnClickListener(new OnFlagCommentClickListener(this, getGuid()));
		hideTabLayout();
		setupViewPager();
		// Without a passed parent comment row the header views are left unpopulated.
		if (mComment != null) {
			initUI(mComment);
		}
	}

	@Override
	protected void processExtras() {
		super.processExtras();
		// These extra keys must match the ones written back in setupViewPager, because the
		// fragment reads the same bundle.
		mComment = (DataRow) extras.getSerializable("parentComment");
		commentType = extras.getString("comment_type");
		guid = extras.getString("commentId");
		commentsOwnerId = extras.getString("itemId");
	}

	@Override
	public void onDataReady(Object data) {
	}

	@Override
	public void setUpActionPanel() {
		List<ActionButton> buttons = new ArrayList<>();
		// Each button is added only when its feature is enabled, so the panel gets zero, one or
		// two buttons, with share before comment.
		if(confMan.isSharingFeatureEnabled()) {
			buttons.add(actionShare);
		}
		if(confMan.isCommentFeatureEnabled()) {
			buttons.add(actionComment);
		}
		actionPanel.setUpActionButtons(buttons.toArray(new ActionButton[0]));
	}

	@Override
	public String getCommentType() {
		return commentType;
	}

	@Override
	public String getGuid() {
		return guid;
	}

	@Override
	public String getController() {
		// Read from the extras on every call; Bundle.getString gives null when the key is absent.
		return extras.getString("controller");
	}

	@Override
	protected void getDetail() {
	}

	/**
	 * Initialises the view pager with the comment replies fragment
	 */
	private void setupViewPager() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// Clears any pages left from an earlier setup before the new adapter is attached.
		viewPager.removeAllViews();
		TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
		CommentsListFragment commentsFragment = new CommentsListFragment();
		// The activity's own extras bundle is updated and then set as the fragment's arguments, so
		// the fragment receives the same object, parentComment included.
		extras.putSerializable("comment_type", getCommentType());
		extras.putSerializable("itemId", commentsOwnerId);
		extras.putSerializable("commentId", getGuid());
		extras.putSerializable("controller", getController());
		commentsFragment.setArguments(extras);
		adapter.addFragment(commentsFragment, getString(R.string.comments).toUpperCase());
		viewPager.setAdapter(adapter);
		tabLayout.setupWithViewPager(viewPager);
		// Tab 0 always exists here because exactly one fragment was added; its label is replaced
		// with a custom upper-case view.
		tabLayout.getTabAt(0).setCustomView(ViewBuilder.setUpTabView(getString(R.string.comments).toUpperCase(), null, context));
		tabLayout.setPadding(0, 0, 0, 0);
	}


	/**
	 * Fills the header with the body as the title and toolbar text, the nickname as the
	 * description and the created value as extra info. It also shows a circular avatar, loads an
	 * optional attachment and sets the share values.
	 */
	public void initUI(final DataRow comment) {
		additionalInfoTV = (TextView) findViewById(R.id.add_info);
		attachmentIV = (ImageView) findViewById(R.id.attachment_iv);
		attachmentIV.setVisibility(View.VISIBLE);
		attachmentIV.setClickable(true);
		attachmentIV.setFocusable(true);
		View.OnClickListener l = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(CommentsRepliesActivity.this, PhotoViewActivity.class);
				i.putExtra("thumbnail", UrlUtils.getDetailImageUrl(comment));
				i.putExtra("id", "");
				i.putExtra("title", comment.getValue(R.string.K_BODY));
				i.putExtra("initiator", AppSections.COMMENTS_REPLIES);
				startActivity(i);
			}
		};
		attachmentIV.setOnClickListener(l);
		titleTV.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_TITLE_COLOR));
		descriptionTV.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_SUBTITLE_COLOR));
		additionalInfoTV.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_SUBTITLE_COLOR));

		String authorTXT = comment.getValue(R.string.K_NICKNAME);
		final String bodyTXT = comment.getValue(R.string.K_BODY);
		String dateTXT = comment.getValue(R.string.K_CREATED);

		titleTV.setText(bodyTXT);
		setToolbarValue(bodyTXT);
		descriptionTV.setText(authorTXT);
		additionalInfoTV.setText(dateTXT);
		additionalInfoTV.setVisibility(View.VISIBLE);
		final String imageUrl = comment.getValue(R.string.K_PROFILE_IMAGE);
		// Also kept in the inherited field, while the local final copy feeds the blurred header
		// below.
		this.imageUrl = imageUrl;
		Glide.with(this)
				.load(imageUrl)
				.asBitmap()
				.centerCrop()
				.skipMemoryCache(false)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(new BitmapImageViewTarget(thumbnailIV) {
					@Override
					protected void setResource(Bitmap resource) {
						RoundedBitmapDrawable circularBitmapDrawable =
								RoundedBitmapDrawableFactory.create(getResources(), resource);
						circularBitmapDrawable.setCircular(true);
						thumbnailIV.setImageDrawable(circularBitmapDrawable);
					}
				});

		String detImgUrl = UrlUtils.getDetailImageUrl(comment);
		// The attachment loads only when a detail URL exists, yet the view stays visible and
		// clickable even when it is empty.
		if(!TextUtils.isEmpty(detImgUrl)) {
			Glide.with(this).load(detImgUrl)
					.asBitmap()
					.centerCrop().skipMemoryCache(false)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.listener(shareClickListener.getShareImageRequestListener())
					.into(attachmentIV);
		}
		thumbnailIV.setOnClickListener(
				new OnAvatarClickListener(
						this,
						comment.getValue(R.string.K_DEVICE_ID),
						comment.getValue(R.string.K_NICKNAME), null));
		// The detail URL may be empty here when the comment has no attachment.
		shareClickListener.setShareValues(authorTXT, bodyTXT, detImgUrl, null);
		setBlurredHeaderImage(imageUrl);
		// Set only after every header view is populated.
		initialized = true;
	}

	@Override
	protected String getShareType() {
		return "comment";
	}
}
