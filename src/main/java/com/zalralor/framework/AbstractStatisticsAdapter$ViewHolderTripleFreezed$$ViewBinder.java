/*
 * Fills the three frame-layout fields of a ViewHolderTripleFreezed from a row view, and clears
 * them again later. bind looks up each id as an optional view, casts it to the field's type and
 * returns an InnerUnbinder that holds the target. Calling its unbind once sets all three fields to
 * null.
 */
package com.zalralor.framework;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.turfpath.app_23335.R;

/**
 * A {@link ViewBinder view binder} adapter for the {@link AbstractStatisticsAdapter.ViewHolderTripleFreezed}. */
public class AbstractStatisticsAdapter$ViewHolderTripleFreezed$$ViewBinder<T extends AbstractStatisticsAdapter.ViewHolderTripleFreezed> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    AbstractStatisticsAdapter$ViewHolderTripleFreezed$$ViewBinder.InnerUnbinder<T> unbinder = createUnbinder(target);
    // Each lookup is optional, so a layout lacking one of the three ids leaves that field null;
    // the string names the field in the message of a failed cast.
    target.mLayoutFirst = finder.castView(finder.findOptionalView(source, R.id.layout_first, null), R.id.layout_first, "field 'mLayoutFirst'");
    target.mLayoutSecond = finder.castView(finder.findOptionalView(source, R.id.layout_second, null), R.id.layout_second, "field 'mLayoutSecond'");
    target.mLayoutThird = finder.castView(finder.findOptionalView(source, R.id.layout_third, null), R.id.layout_third, "field 'mLayoutThird'");
    return unbinder;
  }

  protected AbstractStatisticsAdapter$ViewHolderTripleFreezed$$ViewBinder.InnerUnbinder<T> createUnbinder(
      T target) {
    return new AbstractStatisticsAdapter$ViewHolderTripleFreezed$$ViewBinder.InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends AbstractStatisticsAdapter.ViewHolderTripleFreezed> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      T target = this.target;
      // Unbinding twice throws, because the first call cleared target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      this.target = null;
    }

    protected void unbind(T target) {
      target.mLayoutFirst = null;
      target.mLayoutSecond = null;
      target.mLayoutThird = null;
    }
  }
}
