/*
 * Radio button that shows its state as icon-font text instead of the button drawable. init
 * registers an internal listener with the superclass once. That listener swaps the glyph, then
 * forwards to the app's listener, which the overridden setOnCheckedChangeListener only stores.
 */
package com.zalralor.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.turfpath.app_23335.R;

public class FontRadioButton extends RadioButton {
    private String iconDefault;
    private String iconChecked;
    /**
     * One per instance and never replaced; only its forwarded listener field changes.
     */
    InternalCheckedChangeListener internalCheckedChangeListener = new InternalCheckedChangeListener();

    public FontRadioButton(Context context) {
        super(context);
        init();
    }

    public FontRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FontRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setButtonDrawable(null);
        setTypeface(FontIcon.iconTypeface);

        final Resources resources = getContext().getResources();
        iconDefault = resources.getString(R.string.ic_not_checked);
        iconChecked = resources.getString(R.string.ic_checked);

        // Matches the glyph to whatever state the super constructor applied, such as a checked
        // attribute from XML.
        setText(isChecked() ? iconChecked : iconDefault);
        // Calls super to bypass the override, which would only store the listener rather than
        // register it.
        super.setOnCheckedChangeListener(internalCheckedChangeListener);
    }

    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        // Passing null stops forwarding, while the glyph still follows the state.
        internalCheckedChangeListener.listener = listener;
    }

    private class InternalCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        OnCheckedChangeListener listener;

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            setText(isChecked ? iconChecked : iconDefault);
            if (listener != null) {
                listener.onCheckedChanged(buttonView, isChecked);
            }
        }
    }
}
