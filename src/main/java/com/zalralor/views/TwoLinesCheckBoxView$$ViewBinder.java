/*
 * Binds TwoLinesCheckBoxView's title, description and checkbox fields and routes checkbox changes
 * to the view's onCheckedChanged. The checkbox view is also kept in the returned unbinder, which
 * uses it to detach that listener when unbinding.
 */
package com.zalralor.views;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.turfpath.app_23335.R;

@SuppressWarnings("ALL")
public class TwoLinesCheckBoxView$$ViewBinder<T extends TwoLinesCheckBoxView> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.mTextViewTitle = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.text_title, "field 'mTextViewTitle'"), R.id.text_title, "field 'mTextViewTitle'");
    target.mTextViewDescription = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.text_description, "field 'mTextViewDescription'"), R.id.text_description, "field 'mTextViewDescription'");
    View view;
    // The checkbox is looked up once. That same view is cast for the field, remembered for
    // unbinding and given the change listener. A missing or wrongly typed view makes binding fail.
    view = (View) finder.findRequiredView(source, io.rover.R.id.checkbox, "field 'mCheckBoxView' and method 'onCheckedChanged'");
    target.mCheckBoxView = (CheckBox) finder.castView(view, io.rover.R.id.checkbox, "field 'mCheckBoxView'");
    unbinder.checkBoxView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onCheckedChanged(isChecked);
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends TwoLinesCheckBoxView> implements Unbinder {
    private T target;

    View checkBoxView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // A second unbind throws, since target is nulled after the first.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * The change listener is removed along with the fields, so a later toggle no longer reaches a
     * target whose fields are null.
     */
    protected void unbind(T target) {
      target.mTextViewTitle = null;
      target.mTextViewDescription = null;
      ((CompoundButton) checkBoxView).setOnCheckedChangeListener(null);
      target.mCheckBoxView = null;
    }
  }
}
