/*
 * Extends the shared detail-screen binder. bind first lets the parent bind its own fields, then
 * adds this screen's required view pager. The nested unbinder clears that pager field after the
 * parent's fields are cleared.
 */
package com.zalralor.devpackage.roster.coach.detail;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseDetailMvpActivity$$ViewBinder;

public class CoachDetailActivity$$ViewBinder<T extends CoachDetailActivity> extends BaseDetailMvpActivity$$ViewBinder<T> {
  @Override
  @CallSuper
  public Unbinder bind(Finder finder, T target, Object source) {
    // The cast relies on the parent returning the object built by createUnbinder, which this class
    // overrides to make its own InnerUnbinder.
    InnerUnbinder<T> unbinder = (InnerUnbinder<T>) super.bind(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.viewpager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.viewpager, "field 'viewPager'");
    return unbinder;
  }

  @Override
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends CoachDetailActivity> extends BaseDetailMvpActivity$$ViewBinder.InnerUnbinder<T> {
    protected InnerUnbinder(T target) {
      super(target);
    }

    @CallSuper
    @Override protected void unbind(T target) {
      // The parent's fields are cleared first, then the pager that only this screen binds.
      super.unbind(target);
      target.viewPager = null;
    }
  }
}
