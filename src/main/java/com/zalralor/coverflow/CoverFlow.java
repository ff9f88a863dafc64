package com.zalralor.coverflow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * A Gallery that shows its items as a cover flow: the centred one faces the viewer, the others turn away
 * and recede the further they are from the centre.
 */
public class CoverFlow extends Gallery {

	public static final String TAG = CoverFlow.class.getName();

	private static final int MAX_ROTATION = 60;

	private final Camera camera = new Camera();
	private int centre;

	public CoverFlow(Context context) {
		this(context, null);
	}

	public CoverFlow(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.galleryStyle);
	}

	public CoverFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		centre = (w - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		final int width = child.getWidth();
		final int childCentre = child.getLeft() + width / 2;
		int rotation = 0;
		if (width > 0 && childCentre != centre) {
			rotation = (int) ((float) (centre - childCentre) / width * MAX_ROTATION);
			rotation = Math.max(-MAX_ROTATION, Math.min(MAX_ROTATION, rotation));
		}
		transform(t.getMatrix(), child, rotation);
		return true;
	}

	private void transform(Matrix matrix, View child, int rotation) {
		final int halfWidth = child.getWidth() / 2;
		final int halfHeight = child.getHeight() / 2;
		camera.save();
		camera.translate(0f, 0f, Math.abs(rotation) * 2f);
		camera.rotateY(rotation);
		camera.getMatrix(matrix);
		matrix.preTranslate(-halfWidth, -halfHeight);
		matrix.postTranslate(halfWidth, halfHeight);
		camera.restore();
	}
}
