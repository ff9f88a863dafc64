/*
 * ButterKnife binder for ToolbarButtonView: bind looks up an icon view and a text view as
 * optional, so either can be left null, and loads two icon text sizes in pixels. The InnerUnbinder
 * it returns clears only the two view fields, once; the sizes stay, and a second unbind throws.
 */
package com.zalralor.views;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.turfpath.app_23335.R;

public class ToolbarButtonView$$ViewBinder<T extends ToolbarButtonView> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Optional lookup yields null when the id is not in the inflated layout;
    // ToolbarButtonView.getButtonText falls back to the icon view when the text view is null.
    view = finder.findOptionalView(source, R.id.icon_toolbar_button, null);
    target.mIconToolbarButton = (FontIcon) finder.castView(view, R.id.icon_toolbar_button, "field 'mIconToolbarButton'");
    view = finder.findOptionalView(source, R.id.text_toolbar_button, null);
    target.mTextToolbarButton = (TextView) finder.castView(view, R.id.text_toolbar_button, "field 'mTextToolbarButton'");
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    // Both sizes are loaded on every bind, even for a text button, which never reads them.
    target.mToolbarIconTextSize = res.getDimensionPixelSize(R.dimen.toolbarIconTextSize);
    target.mToolbarIconTextSizeLarge = res.getDimensionPixelSize(R.dimen.toolbarIconTextSizeLarge);
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends ToolbarButtonView> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // A second call throws, because target was nulled after the first.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Subclasses can override this to clear more fields; the int sizes are left as they are.
     */
    protected void unbind(T target) {
      target.mIconToolbarButton = null;
      target.mTextToolbarButton = null;
    }
  }
}
