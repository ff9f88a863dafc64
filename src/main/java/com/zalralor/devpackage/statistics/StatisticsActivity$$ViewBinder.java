/*
 * Connects the four view fields of StatisticsActivity to views in its layout, and clears them
 * again on unbind. For each id, bind looks up a required view, casts it to the field's type and
 * stores it on the target. bind then returns an unbinder that holds that target. Unbinding nulls
 * the same four fields.
 */
package com.zalralor.devpackage.statistics;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zalralor.devpackage.R;
import com.zalralor.views.TableView;

public class StatisticsActivity$$ViewBinder<T extends StatisticsActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView throws when source has no view with this id, and castView throws when the
    // view is of another type; both messages carry the quoted field name.
    view = finder.findRequiredView(source, R.id.layout_root, "field 'mLayoutRoot'");
    target.mLayoutRoot = (LinearLayout) finder.castView(view, R.id.layout_root, "field 'mLayoutRoot'");
    view = finder.findRequiredView(source, R.id.table_players, "field 'mTablePlayers'");
    target.mTablePlayers = (TableView) finder.castView(view, R.id.table_players, "field 'mTablePlayers'");
    view = finder.findRequiredView(source, R.id.table_goalies, "field 'mTableGoalies'");
    target.mTableGoalies = (TableView) finder.castView(view, R.id.table_goalies, "field 'mTableGoalies'");
    view = finder.findRequiredView(source, R.id.progress_component_large, "field 'mProgress'");
    target.mProgress = (RelativeLayout) finder.castView(view, R.id.progress_component_large, "field 'mProgress'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends StatisticsActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second call throws, because the first one sets target to null after clearing the fields.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mLayoutRoot = null;
      target.mTablePlayers = null;
      target.mTableGoalies = null;
      target.mProgress = null;
    }
  }
}
