/*
 * Section header built from help_header: a title styled by ViewBuilder in the theme's
 * additional-text colour, plus a delimiter line. The Activity constructor sets the label and
 * whether the host is a user account or profile screen before init, because init reads both. The
 * XML constructor takes the label from android:text and leaves the flag false. On those screens
 * the My stats, Accounts and Social headers give the divider a larger top margin.
 */
package com.zalralor.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.user.UserAccountActivity;
import com.zalralor.devpackage.user.UserProfileActivity;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.turfpath.app_23335.R;

public class HeaderTextView extends LinearLayout {
	public static final String TAG = HeaderTextView.class.getName();
	
	private String label = "";
	private TextView textView;
	private ImageView divider;
	private boolean userInfoScreen = false;

	public HeaderTextView(Activity context, String label) { 
		super(context);
		
		if(context instanceof UserAccountActivity || context instanceof UserProfileActivity)
			userInfoScreen = true;
		
		// An empty label keeps the default "", which the equals checks in init can use.
		if (!Utils.isEmpty(label))
			this.label = label;
		
		init();
	}

	public HeaderTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int[] attrNames = { android.R.attr.text };
		TypedArray typedArray = context.obtainStyledAttributes(attrs, attrNames);
		// Null when no text attribute is given; init then falls back to the layout title's text.
		label = typedArray.getString(0);
		init();
	}	
	
	/**
	 * Uppercases before display; an empty label is stored but leaves the shown text unchanged.
	 */
	public void setText(String label) {
		this.label = label;
		if (textView != null && !Utils.isEmpty(label)) {
			textView.setText(label.toUpperCase());
		}
	}

	private void init() {
		// AbsListView params let this view serve as a list row or list header.
		setLayoutParams(new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, 
				LayoutParams.WRAP_CONTENT));
		
		setOrientation(VERTICAL);
		setGravity(Gravity.TOP | Gravity.LEFT);
		
		LinearLayout layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.help_header , null);

		layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		layout.setPadding(0, 0, 0, Utils.pix(10));

		textView = (TextView) layout.findViewById(R.id.title);	
		// A still-empty label falls back to the layout title's text, so the margin checks below
		// compare against that.
		if (Utils.isEmpty(label) && textView.getText() != null)
			label = textView.getText().toString();

		divider = (ImageView) layout.findViewById(R.id.divider);
		ViewBuilder.sectionDelimiter(divider);

		// Extra top margin for these section titles on the user info screens
		if((label.equals(this.getResources().getString(R.string.my_stats))
						|| label.equals(this.getResources().getString(R.string.accounts))
						|| label.equals(this.getResources().getString(R.string.social)) ) 
						&& userInfoScreen){
			ViewGroup.MarginLayoutParams params = (MarginLayoutParams) divider.getLayoutParams();
			// Only the top margin changes; left, right and bottom keep their layout values.
			params.setMargins(params.leftMargin, Utils.pix(16), params.rightMargin, params.bottomMargin);
			divider.setLayoutParams(params);
		}

		ViewBuilder.newsTitleText(textView, label);
		textView.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));

		addView(layout);
	}

	public void setDividerVisible(boolean visible) {
		divider.setVisibility(visible ? VISIBLE : GONE);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Requests a redraw after every layout pass.
		invalidate();			
	}
}
