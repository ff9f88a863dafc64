/*
 * Binds a CoachesListFragment to its inflated root view. bind finds the container, the recycler
 * view and the progress view by id, and casts the first two to their field types. It returns an
 * unbinder that clears all three fields, and only once.
 */
package com.zalralor.devpackage.roster.coach.list;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zalralor.devpackage.R;

public class CoachesListFragment$$ViewBinder<T extends CoachesListFragment> implements ViewBinder<T> {
  @Override
  @CallSuper
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Each lookup throws an error naming the field if its id is missing from the root view.
    view = finder.findRequiredView(source, R.id.layout_container, "field 'mLayout'");
    target.mLayout = finder.castView(view, R.id.layout_container, "field 'mLayout'");
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.progress_component_large, "field 'mProgress'");
    // No cast is needed here because the field is declared as a plain View.
    target.mProgress = view;
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends CoachesListFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @CallSuper
    @Override
    public final void unbind() {
      T target = this.target;
      // A second unbind fails here because the first one nulls target below.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      this.target = null;
    }

    @CallSuper
    protected void unbind(T target) {
      target.mLayout = null;
      target.mRecyclerView = null;
      target.mProgress = null;
    }
  }
}
