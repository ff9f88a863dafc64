/*
 * Fills the single frame-layout field of a ViewHolderSingleFreezed from a row view, and clears it
 * again later. bind looks up the id as an optional view, casts it and returns an InnerUnbinder
 * that holds the target. Calling its unbind once sets mLayoutFirst to null.
 */
package com.zalralor.framework;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.turfpath.app_23335.R;

/**
 * A {@link ViewBinder view binder} adapter for the {@link AbstractStatisticsAdapter.ViewHolderSingleFreezed}. */
public class AbstractStatisticsAdapter$ViewHolderSingleFreezed$$ViewBinder<T extends AbstractStatisticsAdapter.ViewHolderSingleFreezed> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    AbstractStatisticsAdapter$ViewHolderSingleFreezed$$ViewBinder.InnerUnbinder<T> unbinder = createUnbinder(target);
    // A view without layout_first leaves the field null; the string is used in the message of a
    // failed cast.
    target.mLayoutFirst = finder.castView(finder.findOptionalView(source, R.id.layout_first, null), R.id.layout_first, "field 'mLayoutFirst'");
    return unbinder;
  }

  protected AbstractStatisticsAdapter$ViewHolderSingleFreezed$$ViewBinder.InnerUnbinder<T> createUnbinder(
      T target) {
    return new AbstractStatisticsAdapter$ViewHolderSingleFreezed$$ViewBinder.InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends AbstractStatisticsAdapter.ViewHolderSingleFreezed> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      T target = this.target;
      // A second unbind throws, because target is already null.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      this.target = null;
    }

    protected void unbind(T target) {
      target.mLayoutFirst = null;
    }
  }
}
