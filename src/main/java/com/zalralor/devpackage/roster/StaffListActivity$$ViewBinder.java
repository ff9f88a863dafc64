/*
 * Wires a StaffListActivity to its layout: bind looks up three required views by id and casts them
 * into the activity's fields. It then reads two string resources into the activity's text fields.
 * It returns an unbinder that later nulls the three view fields. Subclasses can supply their own
 * unbinder by overriding createUnbinder.
 */
package com.zalralor.devpackage.roster;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.google.android.material.tabs.TabLayout;
import com.zalralor.devpackage.R;

public class StaffListActivity$$ViewBinder<T extends StaffListActivity> implements ViewBinder<T> {
  @Override
  @CallSuper
  public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is made before any lookup, so an overriding createUnbinder decides what bind
    // returns.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // If the id is absent, findRequiredView throws, and the quoted field description names the
    // field in that error.
    view = finder.findRequiredView(source, R.id.layout_root, "field 'mLayoutRoot'");
    target.mLayoutRoot = finder.castView(view, R.id.layout_root, "field 'mLayoutRoot'");
    view = finder.findRequiredView(source, R.id.tab_layout, "field 'mTabLayout'");
    target.mTabLayout = finder.castView(view, R.id.tab_layout, "field 'mTabLayout'");
    view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.view_pager, "field 'mViewPager'");
    // The two strings come from the source's Context resources rather than from views, so unbind
    // leaves them set.
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    target.mPlayersValue = res.getString(R.string.roster_players);
    target.mCoachesValue = res.getString(R.string.roster_coaches);
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends StaffListActivity> implements Unbinder {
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
      // This is cleared only after the fields are reset, so any later unbind call is caught by the
      // check above.
      this.target = null;
    }

    @CallSuper
    protected void unbind(T target) {
      target.mLayoutRoot = null;
      target.mTabLayout = null;
      target.mViewPager = null;
    }
  }
}
