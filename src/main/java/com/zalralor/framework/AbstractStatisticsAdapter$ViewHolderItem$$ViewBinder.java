/*
 * Fills the mTextItem field of a ViewHolderItem from a cell view, and clears it again later. bind
 * performs an optional lookup and cast by id and returns an InnerUnbinder that holds the target.
 * Calling its unbind once sets the field to null.
 */
package com.zalralor.framework;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.turfpath.app_23335.R;

/**
 * A {@link ViewBinder view binder} adapter for the {@link AbstractStatisticsAdapter.ViewHolderItem}. */
public class AbstractStatisticsAdapter$ViewHolderItem$$ViewBinder<T extends AbstractStatisticsAdapter.ViewHolderItem> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    AbstractStatisticsAdapter$ViewHolderItem$$ViewBinder.InnerUnbinder<T> unbinder = createUnbinder(target);
    // A view without text_item leaves mTextItem null instead of failing; the string names the
    // field in the message of a failed cast.
    target.mTextItem = finder.castView(finder.findOptionalView(source, R.id.text_item, null), R.id.text_item, "field 'mTextItem'");
    return unbinder;
  }

  protected AbstractStatisticsAdapter$ViewHolderItem$$ViewBinder.InnerUnbinder<T> createUnbinder(T target) {
    return new AbstractStatisticsAdapter$ViewHolderItem$$ViewBinder.InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends AbstractStatisticsAdapter.ViewHolderItem> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      T target = this.target;
      // Unbinding twice throws, because the first call set target to null.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      this.target = null;
    }

    protected void unbind(T target) {
      target.mTextItem = null;
    }
  }
}
