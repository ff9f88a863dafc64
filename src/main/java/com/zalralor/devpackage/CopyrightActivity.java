package com.zalralor.devpackage;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.zalralor.config.ThemeManager;
import com.zalralor.framework.BaseActivity;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.L;
import com.zalralor.views.FontIcon;

public class CopyrightActivity extends BaseActivity {

    public static final String TAG = CopyrightActivity.class.getName();

	/**
	 * Called when the activity is first created.
	 *
	 * @param savedInstanceState
	 *            If the activity is being re-initialized after previously being
	 *            shut down then this Bundle contains the data it most recently
	 *            supplied in onSaveInstanceState(Bundle). <b>Note: Otherwise it
	 *            is null</b>.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_copyright);

        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.copyright);
        }

        GATrackingHelper.trackScreen(GAScreen.COPYRIGHT);

        int bgColor = ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR);
		View window_container = findViewById(R.id.window_container);
        window_container.setBackgroundColor(bgColor);

		configToolBar();

		initUi();
	}

	/**
	 * Initialize all UI components on the view
	 */
	private void initUi() {

		final ImageView appImage = (ImageView) findViewById(R.id.app_image);
		ViewGroup.LayoutParams appImageLp = appImage.getLayoutParams();
		// Passes the image view's layout width and height to the config manager when building the
		// image URL.
		String appImageURL = confMan.getApplicationImageUrl(appImageLp.width, appImageLp.height);

		// Glide decodes the image to a bitmap and center-crops it. It caches only the transformed
		// result on disk and skips the memory cache, so each visit reads from the disk cache or
		// the network.
		Glide.with(this)
				.load(appImageURL)
				.asBitmap()
				.centerCrop()
				.diskCacheStrategy(DiskCacheStrategy.RESULT)
				.skipMemoryCache(true)
				.into(new BitmapImageViewTarget(appImage) {
					@Override
					protected void setResource(Bitmap resource) {
						// Wraps the bitmap in a circular drawable instead of setting it directly,
						// which gives the round icon.
						RoundedBitmapDrawable circularBitmapDrawable =
								RoundedBitmapDrawableFactory.create(CopyrightActivity.this.getResources(), resource);
						circularBitmapDrawable.setCircular(true);
						appImage.setImageDrawable(circularBitmapDrawable);
					}
				});

		ColorStateList linkColors = ThemeManager.FACTORY.newTextColorStates(R.string.K_CONTENT_TEXT_MAIN_COLOR);

		final TextView appName = (TextView) findViewById(R.id.app_name);
        appName.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TITLE_COLOR));
		appName.setText(confMan.getAppName());

		final TextView appPoweredByLabel = (TextView) findViewById(R.id.app_powered_by_label);
		appPoweredByLabel.setTextColor(linkColors);

        FontIcon iconAppPoweredBy = (FontIcon) findViewById(R.id.icon_app_powered_by);

        // White-label apps hide both the powered-by icon and its label.
        if (confMan.isWhiteLabel()) {
            iconAppPoweredBy.setVisibility(View.GONE);
            appPoweredByLabel.setVisibility(View.GONE);
        } else {
            iconAppPoweredBy.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR));
        }

		final TextView copyright = (TextView) findViewById(R.id.copyright_text);
		copyright.setTextColor(linkColors);
		copyright.setText(confMan.getValue(R.string.K_COPYRIGHT));

        TextView versionText = (TextView) findViewById(R.id.version_text);
        versionText.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));

        try {
            PackageManager packageManager = getPackageManager();
            // Reads the version name for this app's own package. If the lookup fails, the error is
            // logged and the text keeps its layout default.
            PackageInfo pInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionText.setText(getResources().getString(R.string.version, pInfo.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            L.e(TAG, e.getMessage(), e);
        }
	}
}
