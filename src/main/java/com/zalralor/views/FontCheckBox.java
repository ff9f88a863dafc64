/*
 * A check box that hides its standard box and shows an icon-font glyph as its text instead: empty
 * when unchecked and the checked glyph when checked, updated on each setChecked call.
 */
package com.zalralor.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.turfpath.app_23335.R;

/**
 * Check box drawn with the icon font, like FontRadioButton.
 */
public class FontCheckBox extends CheckBox {
    private String iconDefault;
    private String iconChecked;

    public FontCheckBox(Context context) {
        super(context, null);
        init();
    }

    public FontCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setButtonDrawable(null);
        setTypeface(FontIcon.iconTypeface);
        final Resources resources = getContext().getResources();
        iconDefault = "";
        iconChecked = resources.getString(R.string.ic_checkbox_selected);
        // The superclass constructor can call setChecked before init runs, while both icon fields
        // are still null, so the text is set again here once they are loaded.
        setText(isChecked() ? iconChecked : iconDefault);
    }

    @Override
    public void setChecked(boolean checked) {
        setText(checked ? iconChecked : iconDefault);
        super.setChecked(checked);
    }
}
