/*
 * Preference whose row background, title and summary follow the current theme colors.
 */
package com.zalralor.devpackage.user;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;

public class CustomPreference extends Preference {
		
		private TextView txtTitle;
		private TextView txtDetail;
		
		public CustomPreference(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
		
		@Override
		protected void onBindView(View view) {
			
			/* Match current theme setting */
			view.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
			
			txtTitle = (TextView)view.findViewById(android.R.id.title);
			txtTitle.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TITLE_COLOR));
			
			txtDetail = ((TextView)view.findViewById(android.R.id.summary));
			txtDetail.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR));
			// super binds the title and summary text after the colors are set.
			super.onBindView(view);
		}
	}
