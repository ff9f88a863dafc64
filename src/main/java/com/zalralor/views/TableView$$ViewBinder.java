/*
 * ButterKnife binder for TableView: bind looks up the header and table views by id, failing if
 * either is absent, and stores them in the target's fields. The InnerUnbinder it returns clears
 * those fields, and a second unbind throws.
 */
package com.zalralor.views;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.turfpath.app_23335.R;

public class TableView$$ViewBinder<T extends TableView> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView throws when the id is not found; the string names the field in that error.
    view = finder.findRequiredView(source, R.id.header, "field 'mHeader'");
    target.mHeader = (HeaderView) finder.castView(view, R.id.header, "field 'mHeader'");
    view = finder.findRequiredView(source, R.id.table, "field 'mTable'");
    target.mTable = (TableFixHeaders) finder.castView(view, R.id.table, "field 'mTable'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends TableView> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // Because target is nulled after the first unbind, a repeated call fails loudly instead of
      // doing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Subclasses can override this to clear more fields; unbind() is final, so the once-only check
     * always runs first.
     */
    protected void unbind(T target) {
      target.mHeader = null;
      target.mTable = null;
    }
  }
}
