/*
 * Makes the indicator view clickable so that a tap opens SignalUI's content navigator.
 */
package com.aldavio.sdk.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.aldavio.sdk.ui.SignalUI;

public class SignalUIIndicatorView extends SignalIndicatorView implements View.OnClickListener {
    

	private static final String TAG = "SonicIndicatorView";

    /**
	 * {@inheritDoc}
	 */
	public SignalUIIndicatorView(Context context) {
		super(context);
	}

	/**
	 * {@inheritDoc}
	 */
	public SignalUIIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * {@inheritDoc}
	 */
	public SignalUIIndicatorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void configure() {
		// The parent constructors call configure, so this override registers the click listener in
		// every constructor, after the indicator image and badge are set up.
		super.configure();
        setOnClickListener(this);
	}

	/**
     * {@inheritDoc}
     * 
     * This click listener override will simply show the content navigator.
     */
    @Override
    public void onClick(View view) {
        SignalUI.get().showContentNavigator(getContext());
    }
}
