/*
 * Builds a share block on demand: init inflates a section layout through the context from
 * App.get(), fills its header, body text and button from string resource ids, attaches the
 * caller's click listener to the button and adds the section as a child. The id fields hold
 * defaults, and the setters replace them, so a setter only has an effect when it is called before
 * init. Each call to init inflates and adds another section.
 */
package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.config.ThemeManager;
import com.zalralor.helpers.App;
import com.zalralor.helpers.ViewBuilder;
import com.turfpath.app_23335.R;

public class ShareSection extends RelativeLayout {
	public final static String TAG = ShareSection.class.getName();
	
	/**
	 * No setter changes this field, so the header always shows this default string.
	 */
	private int title = R.string.share_app;
	private int description = R.string.share_app_desc;
	private int buttonText = R.string.share_app_button_text;

	public ShareSection(Context context) {
		super(context);
	}

	public ShareSection(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShareSection(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	public void setDescription(int resId) {
		description = resId;
	}
	
	public void setButtonText(int resId) {
		buttonText = resId;
	}

	public void init(View.OnClickListener shareClickListener){
		Context context = App.get();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the layout root's own layout_ attributes are not applied;
		// addView below attaches it with default layout params.
		RelativeLayout section = (RelativeLayout) inflater.inflate(R.layout.share_app_section, null, false);

		HeaderTextView titleTxt = (HeaderTextView) section.findViewById(R.id.share_app_header);
		titleTxt.setText(context.getString(title));

		TextView descriptionTxt = (TextView) section.findViewById(R.id.share_app_txt);
		ViewBuilder.bodyText(descriptionTxt, context.getString(description));
		descriptionTxt.setGravity(Gravity.CENTER_HORIZONTAL);

		// Set after bodyText, so if that helper also sets a colour, this theme colour is the one
		// that stays.
		descriptionTxt.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));

		Button shareBtn = (Button) section.findViewById(R.id.share_app_button);
		ViewBuilder.buttonStyle(shareBtn, true);
		shareBtn.setText(context.getString(buttonText));

		shareBtn.setOnClickListener(shareClickListener);
		addView(section);
		
	}
}
