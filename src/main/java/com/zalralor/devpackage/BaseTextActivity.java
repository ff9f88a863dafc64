/*
 * Shows one text string from the DATA intent extra, styled through ViewBuilder.titleText, on a
 * themed background and reports the TEXT screen. The toolbar is configured after the title is
 * settled.
 */
package com.zalralor.devpackage;

import android.os.Bundle;
import android.widget.TextView;

import com.zalralor.config.ThemeManager;
import com.zalralor.framework.BaseActivity;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;

public class BaseTextActivity extends BaseActivity {

    public static final String DATA = "data";

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);

        GATrackingHelper.trackScreen(GAScreen.TEXT);

        findViewById(R.id.window_container).setBackgroundColor(
                ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));

        // Get text view
        TextView textView = (TextView) findViewById(R.id.text);
        // Get text string
        ViewBuilder.titleText(textView, getIntent().getStringExtra(DATA));

        // A title already set is kept; otherwise the review string is used.
        title = Utils.isEmpty(title) ? getString(R.string.review) : title;
        configToolBar();
    }

}
