/*
 * Used by ButterKnife.bind on a Divider to set mMinHeight to the dividerHeight dimension in
 * pixels; it binds no views, so it returns Unbinder.EMPTY and nothing needs unbinding.
 */
package com.zalralor.views;

import android.content.Context;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.turfpath.app_23335.R;

public class Divider$$ViewBinder<T extends Divider> implements ViewBinder<T> {
    @Override public Unbinder bind(final Finder finder, final T target, Object source) {
      Context context = finder.getContext(source);
      target.mMinHeight = context.getResources().getDimensionPixelSize(R.dimen.dividerHeight);
        return Unbinder.EMPTY;
    }
}
