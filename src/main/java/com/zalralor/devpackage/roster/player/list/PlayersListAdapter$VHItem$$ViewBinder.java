/*
 * Looks up the four row views of a PlayersListAdapter.VHItem by resource id and stores them on its
 * fields, returning an InnerUnbinder that later nulls the same fields. Each lookup pairs
 * findRequiredView with castView, and the quoted string names the target field so a failed lookup
 * or cast can say which field it was for. The unbinder keeps its target only until the first
 * unbind call.
 */
package com.zalralor.devpackage.roster.player.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zalralor.devpackage.R;
import com.zalralor.views.StyledTextView;

public class PlayersListAdapter$VHItem$$ViewBinder<T extends PlayersListAdapter.VHItem> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.layout_item, "field 'mListItem'");
    target.mListItem = finder.castView(view, R.id.layout_item, "field 'mListItem'");
    view = finder.findRequiredView(source, R.id.image, "field 'mImage'");
    target.mImage = finder.castView(view, R.id.image, "field 'mImage'");
    view = finder.findRequiredView(source, R.id.text_name, "field 'mTextName'");
    target.mTextName = finder.castView(view, R.id.text_name, "field 'mTextName'");
    view = finder.findRequiredView(source, R.id.text_position, "field 'mTextPosition'");
    target.mTextPosition = finder.castView(view, R.id.text_position, "field 'mTextPosition'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends PlayersListAdapter.VHItem> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // The target is cleared after the first call, so a second call to unbind throws here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Nulls exactly the fields bind assigned, so the holder no longer refers to its views.
     */
    protected void unbind(T target) {
      target.mListItem = null;
      target.mImage = null;
      target.mTextName = null;
      target.mTextPosition = null;
    }
  }
}
