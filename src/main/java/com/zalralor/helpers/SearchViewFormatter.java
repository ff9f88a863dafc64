package com.zalralor.helpers;

import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SearchView;

/** Colours a SearchView's parts (background, text, hint, icons) and sets its input type, as configured. */
public class SearchViewFormatter {

	private Integer backgroundColor, textColor, hintColor, closeColor, outsideIconColor, inputType;
	private boolean insideSearchIconVisible = true;

	public SearchViewFormatter setSearchBackGroundColorResource(int color) {
		backgroundColor = color;
		return this;
	}

	public SearchViewFormatter setInsideSearchIconVisible(boolean visible) {
		insideSearchIconVisible = visible;
		return this;
	}

	public SearchViewFormatter setSearchTextColorResource(int color) {
		textColor = color;
		return this;
	}

	public SearchViewFormatter setSearchHintColorResource(int color) {
		hintColor = color;
		return this;
	}

	public SearchViewFormatter setSearchCloseColorResource(int color) {
		closeColor = color;
		return this;
	}

	public SearchViewFormatter setSearchIconOutsideColorResource(int color) {
		outsideIconColor = color;
		return this;
	}

	public SearchViewFormatter setInputType(int inputType) {
		this.inputType = inputType;
		return this;
	}

	public void format(SearchView searchView) {
		if (backgroundColor != null)
			searchView.setBackgroundColor(backgroundColor);
		EditText text = find(searchView, "search_src_text", EditText.class);
		if (text != null) {
			if (textColor != null)
				text.setTextColor(textColor);
			if (hintColor != null)
				text.setHintTextColor(hintColor);
			if (inputType != null)
				text.setInputType(inputType);
		}
		ImageView magIcon = find(searchView, "search_mag_icon", ImageView.class);
		if (magIcon != null && !insideSearchIconVisible)
			magIcon.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
		tint(find(searchView, "search_close_btn", ImageView.class), closeColor);
		tint(find(searchView, "search_button", ImageView.class), outsideIconColor);
	}

	private static void tint(ImageView view, Integer color) {
		if (view != null && color != null)
			view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
	}

	/** the SearchView's part by its framework id name */
	private static <T extends View> T find(SearchView searchView, String idName, Class<T> type) {
		int id = searchView.getResources().getIdentifier(idName, "id", "android");
		View v = id == 0 ? null : searchView.findViewById(id);
		return type.isInstance(v) ? type.cast(v) : null;
	}
}
