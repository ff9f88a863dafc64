/*
 * Binds the four view fields of a StandingsActivity to views looked up by id in the source, and
 * returns an Unbinder that later sets those same fields back to null. Each lookup uses Butter
 * Knife's required lookup, which fails with a message naming the field when the id is absent. The
 * returned InnerUnbinder keeps the target only until unbind is called once.
 */
package com.zalralor.devpackage.standings;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zalralor.devpackage.R;
import com.zalralor.views.TableView;

public class StandingsActivity$$ViewBinder<T extends StandingsActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created before any field is assigned. createUnbinder is protected so a
    // subclass binder can supply its own InnerUnbinder subtype.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.mLayoutRoot = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.layout_root, "field 'mLayoutRoot'"), R.id.layout_root, "field 'mLayoutRoot'");
    target.mTablePacific = (TableView) finder.castView((View) finder.findRequiredView(source, R.id.table_pacific_devision, "field 'mTablePacific'"), R.id.table_pacific_devision, "field 'mTablePacific'");
    target.mTableWestern = (TableView) finder.castView((View) finder.findRequiredView(source, R.id.table_western_conference, "field 'mTableWestern'"), R.id.table_western_conference, "field 'mTableWestern'");
    target.mProgress = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.progress_component_large, "field 'mProgress'"), R.id.progress_component_large, "field 'mProgress'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends com.zalralor.devpackage.standings.StandingsActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second call throws instead of clearing again, because target is set to null below after
      // the first call.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Clears exactly the four fields that bind assigns, so a field added to bind must also be
     * cleared here.
     */
    protected void unbind(T target) {
      target.mLayoutRoot = null;
      target.mTablePacific = null;
      target.mTableWestern = null;
      target.mProgress = null;
    }
  }
}
