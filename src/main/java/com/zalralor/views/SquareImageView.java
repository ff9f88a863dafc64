/*
 * Image view that is always as tall as it is wide: onMeasure resolves only the width from the
 * parent's spec and reuses it as the height, and onSizeChanged reports the width for both sides.
 */
package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {
	
	public SquareImageView(Context context) {
		super(context);
	}

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height spec is never read; an exact 300px width spec gives a 300x300 view even if
		// the parent offered less height.
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = width;
		setMeasuredDimension(width, height);
	}


	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// the width is used for both sides to keep the view square
		super.onSizeChanged(w, w, oldw, oldh);
	}

}
