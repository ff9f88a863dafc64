/*
 * Composite toolbar that inflates its own layout into this LinearLayout, binds its children,
 * colors them from ThemeManager keys and takes its title and subtitle from XML attributes. Callers
 * then add icon or text buttons, set titles, choose or hide the up button, recolor icons, reveal a
 * themed search view and flash an error banner. The banner's hidden offset is read once at
 * construction and is the target of every hide animation.
 */
package com.zalralor.views;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;

import butterknife.ButterKnife;

import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.SearchViewFormatter;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;

public class ToolbarView extends LinearLayout {

	private final int ERROR_MESSAGE_DURATION = 250;
	private final int ERROR_MESSAGE_DELAY = 2000;
	private final int SEARCH_ALPHA = 126;

	LinearLayout mLayoutToolbar;
	LinearLayout mLayoutTitle;
	TextView mTextTitle;
	TextView mTextSubtitle;
	SearchView mSearchView;
	LinearLayout mLayoutUpButton;
	FontIcon mIconUp;
	LinearLayout mLayoutButtons;

	FrameLayout mLayoutMessage;
	TextView mTextMessage;

	private int mMessageLayoutTranslationY;

	String searchValue;

	public ToolbarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context, attrs);
	}

	public ToolbarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context, attrs);
	}

	/**
	 * The TypedArray is recycled in the finally block even if inflation or binding throws.
	 * ButterKnife.bind must run before any field below is used, because until then every view
	 * field is null.
	 */
	private void initViews(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.ToolbarView, 0, 0);

		try {
			View view = LayoutInflater.from(context)
					.inflate(com.turfpath.app_23335.R.layout.view_toolbar, this, true);
			ButterKnife.bind(this, view);
			mMessageLayoutTranslationY = (int) mLayoutMessage.getTranslationY();

			mLayoutToolbar.setBackground(
					new ColorDrawable(ThemeManager.get().getColor(
							com.turfpath.app_23335.R.string.K_NAVIGATION_BAR_BG_COLOR)));

			// Index 1 of the ToolbarView styleable supplies the title; a missing attribute gives
			// an empty title rather than null text.
			String text = typedArray.getString(1);
			mTextTitle.setText(text == null ? "" : text);
			mTextTitle.setTextColor(ThemeManager.get().getColor(
					com.turfpath.app_23335.R.string.K_NAVIGATION_BAR_TITLE_COLOR));

			text = typedArray.getString(0);
			// The subtitle is made visible only when index 0 is non-empty; otherwise its
			// visibility stays as inflated.
			if (!TextUtils.isEmpty(text)) {
				mTextSubtitle.setVisibility(View.VISIBLE);
				mTextSubtitle.setText(text);
			}
			mTextSubtitle.setTextColor(ThemeManager.get().getColor(
					com.turfpath.app_23335.R.string.K_NAVIGATION_BAR_TITLE_COLOR));

			mIconUp.setTextColor(ThemeManager.get().getColor(
					com.turfpath.app_23335.R.string.K_NAVIGATION_BAR_ICON_COLOR));

			// The view's context must be an Activity, since it is cast before onBackPressed. The
			// keyboard is hidden first so it does not stay open over the previous screen.
			mLayoutUpButton.setOnClickListener((v) -> {
				ViewBuilder.hideSoftKeyboard(v);
				((Activity) v.getContext()).onBackPressed();
			});

			ViewCompat.setElevation(mLayoutToolbar, Utils.pix(6));
		} finally {
			typedArray.recycle();
		}
	}

	public ToolbarButtonView addIconButton(int iconResource) {
		return addButton(new ToolbarButtonView(getContext(), iconResource, true));
	}

	public ToolbarButtonView addTextButton(int iconResource) {
		return addButton(new ToolbarButtonView(getContext(), iconResource, false));
	}

	private ToolbarButtonView addButton(ToolbarButtonView button) {
		mLayoutButtons.addView(button);
		return button;
	}

	public void clearIcons() {
		mLayoutButtons.removeAllViews();
	}

	
	public void setTitle(int resId) {
		mTextTitle.setText(getContext().getString(resId));
	}

	
	public void setTitle(String title) {
		mTextTitle.setText(title);
	}

	
	/**
	 * An empty or null subtitle is ignored: a subtitle shown earlier keeps its text and
	 * visibility.
	 */
	public void setSubtitle(String subtitle) {
		if (!TextUtils.isEmpty(subtitle)) {
			mTextSubtitle.setVisibility(View.VISIBLE);
			mTextSubtitle.setText(subtitle);
		}
	}

	
	public View setUpButtonResource(int iconResurce) {
		// -1 hides the up button; any other value is a string resource whose text becomes the up
		// icon's text. The container is returned so callers can attach their own click handling.
		if (iconResurce == -1) {
			mLayoutUpButton.setVisibility(View.GONE);
		} else {
			mLayoutUpButton.setVisibility(View.VISIBLE);
			mIconUp.setText(getContext().getString(iconResurce));
		}
		return mLayoutUpButton;
	}

	
	public FontIcon getIconUp() {
		return mIconUp;
	}

	
	public void setIconsColor(int color) {
		// Only ToolbarButtonView children are recolored; any other child in the buttons row is
		// skipped.
		for (int i = 0; i < mLayoutButtons.getChildCount(); i++) {
			if (mLayoutButtons.getChildAt(i) instanceof ToolbarButtonView) {
				((ToolbarButtonView) mLayoutButtons.getChildAt(i)).setTextColor(color);
			}
		}
		mIconUp.setTextColor(color);
	}
	
	public void setBg(Drawable bg) {
	    mLayoutToolbar.setBackground(bg);
    }

	public void showMessageError(String message) {
		mTextMessage.setText(message);
		// The banner slides to translationY 0 over 250 ms. When that ends, a second animation
		// waits 2000 ms and slides it back to the saved offset over 250 ms, so it is hidden about
		// 2500 ms after the call.
		mLayoutMessage.animate()
				.setStartDelay(0).translationY(0)
				.setDuration(ERROR_MESSAGE_DURATION)
		.setListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The listener is cleared first because the view's animator keeps it; otherwise
				// the end of the hide animation would run this method again and schedule another
				// hide.
				mLayoutMessage.animate().setListener(null)
						.translationY(mMessageLayoutTranslationY)
						.setDuration(ERROR_MESSAGE_DURATION)
						.setStartDelay(ERROR_MESSAGE_DELAY).start();
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		})
		.start();
	}

	public SearchView addSearchView() {
		mSearchView.setVisibility(View.VISIBLE);

		mSearchView.setQueryHint(searchValue);
		int searchTextColor = ThemeManager.get().getColor(com.turfpath.app_23335.R.string.K_NAVIGATION_BAR_TITLE_COLOR);
		int searchIconColor = ThemeManager.get().getColor(com.turfpath.app_23335.R.string.K_NAVIGATION_BAR_ICON_COLOR);

		SearchViewFormatter sf = new SearchViewFormatter();
		// The hint color is the title color at alpha 126 of 255, about half opaque: a title color
		// of 0xFFFFFFFF gives a hint of 0x7EFFFFFF.
		sf.setSearchBackGroundColorResource(ThemeManager.get().getColor(com.turfpath.app_23335.R.string.K_NAVIGATION_BAR_BG_COLOR))
				.setInsideSearchIconVisible(false)
				.setSearchTextColorResource(searchTextColor)
				.setSearchHintColorResource(Color.argb(SEARCH_ALPHA, Color.red(searchTextColor),
						Color.green(searchTextColor), Color.blue(searchTextColor)))
				.setSearchCloseColorResource(searchIconColor)
				.setSearchIconOutsideColorResource(searchIconColor)
				.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
				.format(mSearchView);

		// With focus, the title is hidden and the search view gets width 0 and weight 1, so it
		// fills the rest of the row. Losing focus restores the title and a wrap-content width with
		// no weight, and collapses the search view to its icon.
		mSearchView.setOnQueryTextFocusChangeListener((v, hasFocus) -> {
			if (hasFocus) {
				mLayoutTitle.setVisibility(View.GONE);
				LayoutParams params = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
				mSearchView.setLayoutParams(params);

			} else {
				mLayoutTitle.setVisibility(View.VISIBLE);

				LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f);
				mSearchView.setLayoutParams(params);
				mSearchView.setIconified(true);
			}
		});

		return mSearchView;
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
			Toast.makeText(getContext(), "TB!  keyboard visible", Toast.LENGTH_SHORT)
					.show();
		} else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
			Toast.makeText(getContext(), "TB! keyboard hidden", Toast.LENGTH_SHORT)
					.show();
		}
	}
}
