/*
 * Check box preference whose row, title, summary and check box follow the current theme colors.
 */
package com.zalralor.devpackage.user;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.ViewBuilder;

public class CustomCheckBoxPreference extends CheckBoxPreference {
	private TextView txtTitle;
	private TextView txtDetail;
	
	public CustomCheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onBindView(View view) {
		
		/* Match current theme setting */
		view.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
		
		txtTitle = (TextView)view.findViewById(android.R.id.title);
		txtTitle.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TITLE_COLOR));
		
		txtDetail = ((TextView)view.findViewById(android.R.id.summary));
		txtDetail.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
		
		CheckBox checkBox = ((CheckBox)view.findViewById(android.R.id.checkbox));
		ViewBuilder.checkBox(checkBox);
		
		super.onBindView(view);
	}
}
