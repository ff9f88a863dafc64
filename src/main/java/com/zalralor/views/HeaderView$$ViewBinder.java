/*
 * Binds HeaderView's title and divider fields to their child views by id. It returns an unbinder
 * that later clears those same fields.
 */
package com.zalralor.views;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.turfpath.app_23335.R;

public class HeaderView$$ViewBinder<T extends HeaderView>
        implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails with the quoted field description when the id is absent from the
    // inflated views, so a missing view shows up at bind time rather than as a later null.
    view = finder.findRequiredView(source, R.id.text_title, "field 'mTextViewTitle'");
    // castView reports a wrong view type by id and field name instead of throwing a bare
    // ClassCastException.
    target.mTextViewTitle = (TextView) finder.castView(view, R.id.text_title, "field 'mTextViewTitle'");
    view = finder.findRequiredView(source, R.id.divider, "field 'mDivider'");
    target.mDivider = (Divider) finder.castView(view, R.id.divider, "field 'mDivider'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends HeaderView> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind throws, because target is nulled after the first call.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mTextViewTitle = null;
      target.mDivider = null;
    }
  }
}
