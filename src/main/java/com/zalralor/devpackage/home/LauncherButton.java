/*
 * A launcher tile whose size, icon size and margins come from the launcher config, scaled to the
 * device. The constructor computes those sizes and creates a hidden container. init then fills the
 * container with the inflated text-and-icon view and optional background and overlay, and attaches
 * it. Because the container is a single instance, init can attach it only once per button.
 */
package com.zalralor.devpackage.home;

import android.app.Activity;
import android.graphics.Point;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

public class LauncherButton extends LinearLayout {

	public static final String TAG = LauncherButton.class.getName();

	public static final int DEFAULT_BUTTON_WIDTH = 80;
	public static final int DEFAULT_BUTTON_HEIGTH = 80;
	public static final int DEFAULT_ICON_WIDTH = 40;
	public static final int DEFAULT_ICON_HEIGTH = 40;

	/**
	 * The launcher config row, which is separate from the per-button row passed to init.
	 */
	private DataRow row;

	private LauncherButtonContainerLayout container;

	/**
	 * Pixel sizes computed once in initialize and reused by init.
	 */
	private int iconWidth;
	private int iconHeight;
	private int newButtonWidth;
	private int newButtonHeight;

	public LauncherButton(final Activity act, final int devWidth) {
		super(act);
		initialize(devWidth);
	}

	/**
	 * Adding the same container a second time throws, because Android views accept only one
	 * parent.
	 */
	public void addContainer(){
		addView(container);
	}

	public void init(final DataRow row) {

		final LinearLayout btn = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.launcher_button, this, false);

		final TextView text = btn.findViewById(R.id.text);
		// Blank text hides the label; otherwise the label and its shadow both use the configured
		// color.
		String strText = row.getValue(R.string.ICON_TEXT).trim();
		if ( !Utils.isEmpty(strText) ) {
			final int txtColor = row.getInt(R.string.TAB_ICON_TEXT_RGBA) ;
			text.setTextColor(txtColor);
			text.setShadowLayer(1, 1, 1, txtColor);
			text.setText(strText);
		} else {
			text.setVisibility(View.GONE);
		}

		final LauncherImageView icon = btn.findViewById(R.id.icon);
		// The icon starts hidden and is sized to the scaled icon dimensions.
		icon.setVisibility(View.INVISIBLE);
		final LayoutParams lp = new LayoutParams(iconWidth, iconHeight);
		icon.setLayoutParams(lp);
		icon.requestLayout();
		icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		String iconUrl = row.getValue(R.string.TAB_ICON_IMAGE_URL);
		if (!Utils.isEmpty(iconUrl)) {
			icon.setImageUrl(iconUrl);
		}
		String backgroundUrl = row.getValue(R.string.TAB_BUTTON_IMAGE_URL);
		if(!Utils.isEmpty(backgroundUrl)){
			// With a background image, the container becomes visible only once the image loads;
			// without one, it is shown right away.
			container.setBackgroundUrl(backgroundUrl, newButtonWidth, newButtonHeight);
		} else {
			container.setVisibility(View.VISIBLE);
		}

		int overlayColor = row.getInt(R.string.TAB_BUTTON_OVERLAY_RGBA);
		// A color of -1 means no overlay is added.
		if(overlayColor != -1) {
			// The overlay is added before the button content, so it is drawn beneath the text and
			// icon.
			container.setOverlay(overlayColor);
		}

		container.addView(btn);
		addContainer();
	}

	/**
	 * Without launcher config, the defaults are 80x80 buttons and 40x40 icons with no margins.
	 * Icon and margin sizes use the plain device conversion, while the button size also takes the
	 * device width passed in.
	 */
	private void initialize(final int devWidth){

		row = ConfigManager.get().getData(R.string.K_LAUNCHER_DATA);
		int _iconWidth = DEFAULT_ICON_WIDTH;
		int _iconHeight = DEFAULT_ICON_HEIGTH;

		int _buttonWidth = DEFAULT_BUTTON_WIDTH;
		int _buttonHeight = DEFAULT_BUTTON_HEIGTH;
		int marginX = 0;
		int marginY = 0;
		if(row != null) {
			_iconWidth = row.getInt(R.string.ICON_WIDTH) ;
			_iconHeight = row.getInt(R.string.ICON_HEIGHT);
			_buttonWidth = row.getInt(R.string.BUTTON_WIDTH);
			_buttonHeight = row.getInt(R.string.BUTTON_HEIGHT);
			marginX = row.getInt(R.string.BUTTON_MARGIN_X);
			marginY = row.getInt(R.string.BUTTON_MARGIN_Y);
		}

		final Point p = Utils.deviceSizeConversion(new Point(_iconWidth, _iconHeight));
		iconWidth = Utils.pix(p.x);
		iconHeight = Utils.pix(p.y);

		final Point p1 = Utils.deviceSizeConversionWithHeight(new Point(_buttonWidth, _buttonHeight), devWidth);
		newButtonWidth = Utils.pix(p1.x);
		newButtonHeight = Utils.pix(p1.y);

		final Point p2 = Utils.deviceSizeConversion(new Point(marginX, marginY));
		final int mx = Utils.pix(p2.x);
		final int my = Utils.pix(p2.y);

		// The margins become top and right padding on the tile, not layout margins.
		setPadding(0, my, mx, 0);

		LayoutParams params = new LayoutParams(newButtonWidth, newButtonHeight);
		container = new LauncherButtonContainerLayout((Activity) getContext());
		container.setLayoutParams(params);
		container.setGravity(Gravity.CENTER);
		// The container stays hidden until init or the background load reveals it.
		container.setVisibility(View.INVISIBLE);
	}
}
