package com.aldavio.sdk.ui.anim;

import android.view.View;

import com.aldavio.sdk.core.internal.util.Log;

import java.lang.reflect.Method;

/**
 * Class to hide implementation details of Level11 view animations and modifications.
 */
public class ViewModifier {

	private static final String TAG = "ViewModifier";

	private Method mAnimate = null;
	private Method mSetTranslationX = null;
	private Method mSetAlpha = null;
	private Method mAnimateTranslationX = null;
	private Method mAnimateAlpha = null;
	private Method mAnimateDuration = null;

	private boolean supported = false;

	/**
	 * Constructor.
	 */
	public ViewModifier() {

		// Methods are resolved by reflection so this class loads where ViewPropertyAnimator does
		// not exist. Any failed lookup leaves supported false and every method a no-op.
		try {

			// View class: animate, setTranslationX, setAlpha
			this.mAnimate = View.class.getMethod("animate");

			// ViewPropertyAnimator: translationX, alpha
			Class viewPropertyAnimatorz = Class.forName("android.view.ViewPropertyAnimator");
			this.mAnimateTranslationX = viewPropertyAnimatorz.getMethod("translationX", Float.TYPE);
			this.mAnimateAlpha = viewPropertyAnimatorz.getMethod("alpha", Float.TYPE);
			this.mAnimateDuration = viewPropertyAnimatorz.getMethod("setDuration", Long.TYPE);

			// Simple View modification
			this.mSetTranslationX = View.class.getMethod("setTranslationX", Float.TYPE);
			this.mSetAlpha = View.class.getMethod("setAlpha", Float.TYPE);

			// Set only after all lookups succeed, so the invoke calls never meet a null Method.
			this.supported = true;

		} catch (Exception ex) {
			Log.v(TAG, "view animation unsupported");
			this.supported = false;
		}

	}

	/**
	 * Invoke android.view.View#animate on the specified view.
	 *
	 * @param view
	 * @param offsetX
	 * @param alpha
	 * @param durationMs
	 */
	public void animate(View view, float offsetX, float alpha, long durationMs) {

		if (!this.supported) {
			return;
		}

		try {
			// Each setter is invoked on the same animator returned by animate. The animator starts
			// by itself, and offsetX is the target translation, not an increment.
			Object viewPropertyAnimator = this.mAnimate.invoke(view);
			this.mAnimateTranslationX.invoke(viewPropertyAnimator, offsetX);
			this.mAnimateAlpha.invoke(viewPropertyAnimator, alpha);
			this.mAnimateDuration.invoke(viewPropertyAnimator, durationMs);

		} catch (Exception ex) {
			// Failures are only logged; the view may be left unchanged or partly configured.
			ex.printStackTrace();
		}
	}

	/**
	 * Invoke android.view.View#setAlpha on the specified view.
	 *
	 * @param view
	 * @param alpha
	 */
	public void setAlpha(View view, float alpha) {

		if (!this.supported) {
			return;
		}

		try {
			this.mSetAlpha.invoke(view, alpha);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Invoke android.view.View#setTranslationX on the specified view.
	 *
	 * @param view
	 * @param offsetX
	 */
	public void setTranslationX(View view, float offsetX) {

		if (!this.supported) {
			return;
		}

		try {
			this.mSetTranslationX.invoke(view, offsetX);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
