/*
 * Shows a user's profile screen: a header with a circular avatar, a blurred photo behind it, the
 * nickname and optional points and rank boxes, above a list of stat rows kept as key/value maps.
 * Subclasses supply the profile request, the data-ready runnable and the friends, accounts and
 * status sections. A profile result arrives through onDataReady, which stores its first row in
 * item and posts dataReady to the handler; an error posts a runnable that only hides the progress
 * indicator. The populate methods read item, so they must run after onDataReady has set it.
 */
package com.zalralor.devpackage.user;

import android.app.ProgressDialog;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.useractions.MoroActionCallback;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class AbstractUserActivity extends BaseSocialActivity implements MoroActionCallback {

	/**
	 * Map keys shared with the list adapter; each entry in listItems uses some of these keys to
	 * describe one row.
	 */
	public static final String
			HEADER_KEY = "header",
			ACTION_KEY = "action",
			LABEL_KEY = "label",
			VALUE_KEY = "value",
			ICON_KEY = "icon",
			TINT_ICON_KEY = "tintIcon",
			VIEW_KEY = "view";
	
	private static final int 
		DIALOG_UPDATE_STATUS = 0;
	
	RelativeLayout	progress, headerView;
	ListView userAccountList;
	UserAccountListAdapter listAdapter;
	LayoutInflater mInflater;
	
	DataRow item;
	/**
	 * userId starts as "0" until a subclass assigns it.
	 */
	String deviceId, userId = "0";
	
	protected TextView statusTV;
	private TextView triangleTV;
	private ImageView thumb;
	private View headerWrapper;
	private LinearLayout scoreWrapper;
	private String nickName;
    ProgressDialog progressDialog;
	/**
	 * Each map is one list row; a HEADER_KEY row is a section title, and other rows carry
	 * LABEL_KEY, ICON_KEY and VALUE_KEY.
	 */
	ArrayList<HashMap<String, Object>> listItems = new ArrayList<HashMap<String, Object>>();
	private ColorStateList globalStateList = ThemeManager.FACTORY.newTextColorStates(R.string.K_CONTENT_TEXT_MAIN_COLOR);

	/**
	 * Runs during field initialization, before any subclass field initializers, so an override
	 * must not depend on subclass fields.
	 */
	DataReadyRunnable dataReady = getDataReady();
	/**
	 * Posted on a data error; it only ends the busy state, so the screen keeps whatever it showed
	 * before.
	 */
	private StateCheckRunnable error = new StateCheckRunnable() {
		@Override
		public void execute() {
			operationRunning(false);
		}
	};

	abstract DataReadyRunnable getDataReady();
	abstract void populateFriends();
	abstract void populateAccounts(final boolean clear);
	abstract void populateStatus();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_account);
		// Runs before any view lookup below, after setContentView has supplied the layout.
		init(); // the detail screen's listeners (BaseDetailActivity.onStart counts the likes)
		
		ViewBuilder.windowBackground(findViewById(R.id.window));
		
		nickName = extras.getString("nickname");
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);		
		deviceId = confMan.getDeviceId();
		mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		configToolBar(title);

		initHeader();
		// item is still null here; it is only set once onDataReady receives a profile.
		listAdapter = new UserAccountListAdapter(this, item);
		userAccountList = (ListView) findViewById(R.id.user_info_list);
		// Below KitKat the list gets no adapter at this point; from KitKat on, listAdapter is
		// attached directly.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			userAccountList = ViewBuilder.listViewWithoutDivider(userAccountList, null, null);
			
		} else {
			userAccountList = ViewBuilder.listViewWithoutDivider(userAccountList, listAdapter, null);			
		}

		userAccountList.setFooterDividersEnabled(true);
        setProgessDialogOptions();
	}

    /**
     * Builds a modal dialog that can't be dismissed by back or touch, so only
     * operationRunning(false) closes it.
     */
    public void setProgessDialogOptions() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

	abstract void getUserProfile(boolean refresh);

	@Override
	protected void onDestroy() {
		// Turning both runnables off stops a result that arrives late from touching views after
		// the activity is gone.
		dataReady.setEnabled(false);
		error.setEnabled(false);
		super.onDestroy();
	}
	
	/**
	 * Order of the list sections: friends, accounts without clearing, stats, then any subclass
	 * extras.
	 */
	void populateContent() {
		populateFriends();
		populateAccounts(false);
		populatePoints();
		populateMore();
	}
	
	/**
	 * Hook for subclasses that add rows after the stats section.
	 */
	void populateMore() {
		// No-op
	}

	/**
	 * Once the inherited initialized flag is set, progress uses the modal dialog; before that, it
	 * uses the inline large spinner. In both cases the whole window is disabled while running.
	 */
	void operationRunning(boolean running) {
		if (initialized) {
			if (running) {
				progressDialog.show();
			} else {
				progressDialog.dismiss();
			}
		} else {
			progress.setVisibility(running ? View.VISIBLE : View.GONE);
		}
		findViewById(R.id.window).setEnabled(!running);
	}

	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}

	@Override
	public void onDataReady(Object obj) {
		// Only the first row of the profile model is used; it becomes the shared item read by
		// every populate method.
		UserProfileModel profileModel = (UserProfileModel) obj;
		DataRow data = profileModel.getFirst();
		item = data;
		dataReady.setData(data);
		handler.post(dataReady);
	}
	

	/**
	 * Inflates the header without a parent and tints the status bubble and its pointer triangle
	 * with the content background color. Tapping the status opens the status-update dialog.
	 */
	private void initHeader() {
		headerView = (RelativeLayout)mInflater.inflate(R.layout.user_account_header, null);
		headerWrapper = headerView.findViewById(R.id.header_wrapper);
		scoreWrapper = (LinearLayout) headerView.findViewById(R.id.score_wrapper);
		this.thumb = (ImageView)headerView.findViewById(R.id.thumb);
		statusTV = (TextView) headerView.findViewById(R.id.status_tv);
		GradientDrawable statusBG = (GradientDrawable) statusTV.getBackground();
		statusBG.setColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
		
		triangleTV = (TextView) headerView.findViewById(R.id.triangle);
		triangleTV.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
		
		statusTV.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR));
		statusTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_UPDATE_STATUS);
			}
		});
	}
	
	/**
	 * Two Glide loads share the same image URL. The first sends a disk-cached, center-cropped
	 * bitmap to thumb and draws it as a circle; the second blurs the image for the header
	 * background.
	 */
	void populateHeader() {
		final String url = item.getValue(R.string.K_PROFILE_IMAGE);

		Glide.with(this)
				.load(url)
				.asBitmap()
				.centerCrop()
				.skipMemoryCache(false)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(new BitmapImageViewTarget(thumb) {
			@Override
			protected void setResource(Bitmap resource) {
				RoundedBitmapDrawable circularBitmapDrawable =
						RoundedBitmapDrawableFactory.create(AbstractUserActivity.this.getResources(), resource);
				circularBitmapDrawable.setCircular(true);
				thumb.setImageDrawable(circularBitmapDrawable);
			}
		});

		Glide.with(this).
				load(url) .centerCrop()
				.crossFade()
				.skipMemoryCache(false)
				.diskCacheStrategy(DiskCacheStrategy.NONE)
				.bitmapTransform(new BitmapTransformation(AbstractUserActivity.this) {

			@Override
			protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
				// Blurs with radius 5 into a bitmap as wide as the device and as tall as
				// headerWrapper is at transform time.
				float radius = 5f;
				Bitmap bitmap = GraphicsHelper.blur(AbstractUserActivity.this, toTransform,
						radius, Utils.getDeviceWidth(), headerWrapper.getHeight(), 0, 0);
				return bitmap;
			}

			@Override
			public String getId() {
				// The URL is returned as this transformation's id, so the blurred result is keyed
				// by image.
				return url;
			}
		}).into(new SimpleTarget<GlideDrawable>() {
			@Override
			public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
				// Alpha 80 out of 255 leaves the blurred photo at about a third opacity behind the
				// header text.
				int testalpha = 80;
				resource.setAlpha(testalpha);
				headerWrapper.setBackground(resource);
			}
		});

		TextView nicknameTV = (TextView) headerView.findViewById(R.id.nickname);
		String nicknameValue = item.getValue(R.string.K_NICKNAME);
        // When the row's device id is "0", the nickname passed in the intent extras is shown
        // instead of the row's nickname.
        ViewBuilder.newsTitleText(nicknameTV, item.getValue(R.string.K_DEVICE_ID).equals("0") ? nickName : nicknameValue);
		nicknameTV.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_TITLE_COLOR));
		nicknameTV.setTextSize(23);
		nicknameTV.setSelected(true);
		
		// Cleared first, so repeated calls replace the points and rank boxes instead of stacking
		// them.
		scoreWrapper.removeAllViews();
		if (confMan.hasSection("TopUsersViewController")) {
			String points = getString(R.string.points).toLowerCase();
			String score = Strings.formatCount(item.getValue(R.string.K_TOTAL_POINTS));
			RelativeLayout rlPoints = getTwoToneView(points, score);
			scoreWrapper.addView(rlPoints);

			String rank = getString(R.string.rank).toLowerCase();
			String rankings = Strings.formatCount(item.getValue(R.string.K_RANK));
			RelativeLayout rlRank = getTwoToneView(rank, rankings);
			scoreWrapper.addView(rlRank);
		}
	}
	
	
	/**
	 * Appends a "my stats" header and then one row per enabled feature; likes are always added. It
	 * does not clear listItems. Example: no top-users section, comments on, sharing off gives
	 * header, comments, likes and fan wall posts, which is 4 maps.
	 */
	void populatePoints() {
		HashMap<String, Object> 
			item = new HashMap<String, Object>();
			item.put(HEADER_KEY, getString(R.string.my_stats));
		listItems.add(item);
		
		if (confMan.hasSection("TopUsersViewController")) {
			item = new HashMap<String, Object>();
			item.put(LABEL_KEY, getString(R.string.points));
			item.put(ICON_KEY, R.string.ic_points);
			item.put(VALUE_KEY, this.item.getValue(R.string.K_TOTAL_POINTS));
			listItems.add(item);
		}
		
		if (confMan.isCommentFeatureEnabled()) {
			item = new HashMap<String, Object>();
			item.put(LABEL_KEY, getString(R.string.comments));
			item.put(ICON_KEY, R.string.ic_content_comment);
			item.put(VALUE_KEY, this.item.getValue(R.string.K_TOTAL_COMMENTS));
			listItems.add(item);
		}
		
		item = new HashMap<String, Object>();
		item.put(LABEL_KEY, getString(R.string.likes));
		item.put(ICON_KEY, R.string.ic_like_selected);
		item.put(VALUE_KEY, this.item.getValue(R.string.K_TOTAL_LIKES));
		listItems.add(item);
		
		if (confMan.isCommentFeatureEnabled()) {
			item = new HashMap<String, Object>();
			item.put(LABEL_KEY, getString(R.string.fan_wall_posts));
			item.put(ICON_KEY, R.string.ic_fanwall_posts);
			item.put(VALUE_KEY, this.item.getValue(R.string.K_TOTAL_FANWALL));
			listItems.add(item);
		}
		
		if (confMan.isSharingFeatureEnabled()) {
			item = new HashMap<String, Object>();
			item.put(LABEL_KEY, getString(R.string.shares));
			item.put(ICON_KEY, R.string.ic_share_normal);
			item.put(VALUE_KEY, this.item.getValue(R.string.K_TOTAL_SHARED));
			listItems.add(item);
		}
		
	}
	
	/**
	 * Inflates a label/value box; the label ends up in the header title color and the value in the
	 * header subtitle color.
	 */
	private RelativeLayout getTwoToneView(String labelStr, String valueStr) {
		RelativeLayout wrapper = (RelativeLayout)mInflater.inflate(R.layout.twotone_box_control, null);
		TextView label = (TextView) wrapper.findViewById(R.id.label);
		label.setText(labelStr);
		
		TextView value = (TextView) wrapper.findViewById(R.id.value);
		value.setTextColor(globalStateList);
		value.setText(valueStr);
		label.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_TITLE_COLOR));
		value.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_SUBTITLE_COLOR));
		return wrapper;
	}
}
