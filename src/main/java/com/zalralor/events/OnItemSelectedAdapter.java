package com.zalralor.events;

import android.view.View;
import android.widget.AdapterView;

/**
 * <p>
 * Selected item listener adapter with empty implementations of
 * the methods so we only have to implement the ones we want
 * </p>
 */
public class OnItemSelectedAdapter implements AdapterView.OnItemSelectedListener {

	/**
	 * Both callbacks are empty. Override whichever is needed; otherwise selection changes are
	 * ignored.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view,
                               int position, long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
