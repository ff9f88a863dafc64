/*
 * ButterKnife binder for StyledButton that only loads the button text size dimension, in pixels,
 * into mTextSize; no views are bound, so an empty Unbinder is returned.
 */
package com.zalralor.views;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.turfpath.app_23335.R;

public class StyledButton$$ViewBinder<T extends StyledButton> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    target.mTextSize = finder.getContext(source).getResources().getDimensionPixelSize(R.dimen.buttonTextSize);
    return Unbinder.EMPTY;
  }
}
