/*
 * Shows a content card. Setters store the image URL, title, subtitle and detail; init then
 * inflates associated_content, fills it from those values and adds it as a child. init must run
 * after the setters, because values set later are not pushed to the views, and each init call adds
 * another copy of the layout.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.config.ThemeManager;
import com.zalralor.helpers.Utils;
import com.turfpath.app_23335.R;

public class AssociatedContentView extends RelativeLayout {
	public static final String TAG = AssociatedContentView.class.getName();

	private TextView buy;
	private String title;
	private String subtitle;
	private String detail;
	private String contentImageUrl;
	/**
	 * Kept from whichever constructor ran, for init to get the inflater service.
	 */
	private Context context;

	public AssociatedContentView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    this.context = context;
	}

	public AssociatedContentView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    this.context = context;
	}

	public AssociatedContentView(Context context) {
	    super(context);
	    this.context = context;
	}		
	
	public void init() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated without a parent, so the root's layout attributes from XML are not applied;
		// addView at the end gives it default params.
		RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.associated_content, null, false);
		
		ImageView contentImage = (ImageView) layout.findViewById(R.id.content_image);
		
		// When Utils.isEmpty reports the URL empty, the image is hidden with GONE so it takes no
		// space.
		if (!Utils.isEmpty(contentImageUrl)) {
			contentImage.setVisibility(VISIBLE);

			// Glide loads asynchronously, keeping the memory cache on and caching both source and
			// transformed images on disk.
			Glide.with(getContext())
					.load(contentImageUrl)
					.centerCrop()
					.crossFade()
					.skipMemoryCache(false)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(contentImage);
		} else {
			contentImage.setVisibility(GONE);
		}
		
		TextView titleTxt = (TextView) layout.findViewById(R.id.title);
		titleTxt.setText(title);
		titleTxt.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TITLE_COLOR));
	 
		TextView subtitleTxt = (TextView) layout.findViewById(R.id.subtitle);
		subtitleTxt.setText(subtitle);
		subtitleTxt.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));

		TextView detailTxt = (TextView) layout.findViewById(R.id.detail);
		detailTxt.setText(detail);
		// Only detail has its typeface reset; title and subtitle keep their layout styles and take
		// theme colours instead.
		detailTxt.setTypeface(Typeface.DEFAULT);
		
        addView(layout);
	}

    public void setContentImageUrl(String contentImageUrl) {
        this.contentImageUrl = contentImageUrl;
    }

    public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	
	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	/**
	 * Does nothing while buy is null; unlocked uses INVISIBLE, so the button keeps its space in
	 * the layout.
	 */
	public void setLocked(boolean locked) {
		if (buy != null) {
			if (locked)
				buy.setVisibility(VISIBLE);
			else
				buy.setVisibility(INVISIBLE);
		}
	}
}
