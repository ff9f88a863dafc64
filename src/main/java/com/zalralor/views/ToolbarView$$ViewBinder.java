/*
 * Binds ToolbarView's child views to its fields after inflation and clears them again. bind looks
 * up each required view by id in the source, casts it to the field's type and assigns it on the
 * target. It also reads the search string resource into searchValue, then returns an InnerUnbinder
 * holding the target. Once unbind is called on that object the view fields are null, so the target
 * must not use them afterwards.
 */
package com.zalralor.views;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.turfpath.app_23335.R;

@SuppressWarnings("ALL")
public class ToolbarView$$ViewBinder<T extends ToolbarView> implements ViewBinder<T> {
  /**
   * Each findRequiredView call throws, naming the field, if the id is absent from the source.
   * castView throws if the found view is not of the field's type. A layout missing any of these
   * ten ids therefore cannot be bound.
   */
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.mLayoutToolbar = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.layout_toolbar, "field 'mLayoutToolbar'"), R.id.layout_toolbar, "field 'mLayoutToolbar'");
    target.mLayoutTitle = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.layout_title, "field 'mLayoutTitle'"), R.id.layout_title, "field 'mLayoutTitle'");
    target.mTextTitle = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.toolbar_title, "field 'mTextTitle'"), R.id.toolbar_title, "field 'mTextTitle'");
    target.mTextSubtitle = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.toolbar_subtitle, "field 'mTextSubtitle'"), R.id.toolbar_subtitle, "field 'mTextSubtitle'");
    target.mSearchView = (SearchView) finder.castView((View) finder.findRequiredView(source, R.id.search_view, "field 'mSearchView'"), R.id.search_view, "field 'mSearchView'");
    target.mLayoutUpButton = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.up_button_layout, "field 'mLayoutUpButton'"), R.id.up_button_layout, "field 'mLayoutUpButton'");
    target.mIconUp = (FontIcon) finder.castView((View) finder.findRequiredView(source, R.id.up_button, "field 'mIconUp'"), R.id.up_button, "field 'mIconUp'");
    target.mLayoutButtons = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.buttons_layout, "field 'mLayoutButtons'"), R.id.buttons_layout, "field 'mLayoutButtons'");
    target.mLayoutMessage = (FrameLayout) finder.castView((View) finder.findRequiredView(source, R.id.layout_message_error, "field 'mLayoutMessage'"), R.id.layout_message_error, "field 'mLayoutMessage'");
    target.mTextMessage = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.text_message_error, "field 'mTextMessage'"), R.id.text_message_error, "field 'mTextMessage'");
    // searchValue is a string, not a view, so it comes from the context's resources and is left
    // untouched by unbind.
    target.searchValue = finder.getContext(source).getResources().getString(R.string.search);
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends ToolbarView> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * The target reference doubles as the bound flag: it is nulled after the first unbind, so a
     * second call throws instead of clearing the fields again.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mLayoutToolbar = null;
      target.mLayoutTitle = null;
      target.mTextTitle = null;
      target.mTextSubtitle = null;
      target.mSearchView = null;
      target.mLayoutUpButton = null;
      target.mIconUp = null;
      target.mLayoutButtons = null;
      target.mLayoutMessage = null;
      target.mTextMessage = null;
    }
  }
}
