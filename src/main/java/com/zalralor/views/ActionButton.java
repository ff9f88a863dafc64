/*
 * Builds icon-plus-counter buttons for an ActionPanel. Builder collects settings in an
 * ActionButtonParams object. Its create method inflates the action_button layout with the panel's
 * context, using the panel as parent for layout params without attaching to it. onFinishInflate
 * runs during that inflation and looks up the icon and counter children, so they exist before
 * create applies ids, colours and the click listener. The static factories fill the builder with
 * the theme's action panel colour, and createDefault also picks glyph string resources per Type;
 * afterwards setSelected swaps between the normal and selected glyph.
 */
package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.config.ThemeManager;
import com.turfpath.app_23335.R;

public class ActionButton extends LinearLayout {
    private Type type;
    /**
     * Set only in onFinishInflate, so a button made by a constructor without inflation leaves
     * these null and the setters below would throw.
     */
    private FontIcon actionIcon;
    private TextView counter;

    /**
     * String resource ids of icon-font glyphs for the unselected and selected states; they are
     * passed to setText, not drawn as images.
     */
    private int iconNormalId;
    private int iconSelectedId;

    public ActionButton(Context context) {
        super(context);
    }

    public ActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Caller-chosen glyphs and no Type, so ActionPanel shows this button but does not index it;
     * icon and counter both get the theme's action panel colour.
     */
    public static ActionButton create(int iconNormalId, int iconSelectedId, ActionPanel actionPanel, OnClickListener onClickListener) {
        return new Builder(actionPanel)
                .setIconColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR))
                .setCounterTextColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR))
                .setOnClickListener(onClickListener)
                .setIconNormal(iconNormalId)
                .setIconPressed(iconSelectedId)
                .create();
    }

    /**
     * The cases differ only in glyph ids: COMMENT and SHARE pass the same id for both states, so
     * selecting them changes nothing visible. A null type makes the switch throw
     * NullPointerException.
     */
    public static ActionButton createDefault(Type type, ActionPanel actionPanel, OnClickListener onClickListener) {
        Builder builder = new Builder(actionPanel);

        switch (type) {
            case LIKE:
                return builder
                        .setIconColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR))
                        .setCounterTextColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR))
                        .setType(type)
                        .setOnClickListener(onClickListener)
                        .setIconNormal(R.string.ic_like_normal)
                        .setIconPressed(R.string.ic_like_selected)
                        .create();

            case COMMENT:
                return builder
                        .setIconColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR))
                        .setCounterTextColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR))
                        .setType(type)
                        .setOnClickListener(onClickListener)
                        .setIconNormal(R.string.ic_comment_normal)
                        .setIconPressed(R.string.ic_comment_normal)
                        .create();

            case FAVORITE:
                return builder
                        .setIconColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR))
                        .setCounterTextColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR))
                        .setType(type)
                        .setOnClickListener(onClickListener)
                        .setIconNormal(R.string.ic_favorite_normal)
                        .setIconPressed(R.string.ic_favorite_selected)
                        .create();

            case SHARE:
                return builder
                        .setIconColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR))
                        .setCounterTextColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR))
                        .setType(type)
                        .setOnClickListener(onClickListener)
                        .setIconNormal(R.string.ic_share_normal)
                        .setIconPressed(R.string.ic_share_normal)
                        .create();
        }


        // Reached only if Type gains a constant that has no case above.
        return null;
    }

    public Type getType() {
        return type;
    }

    /**
     * Stores the id only; the glyph on screen changes at the next setSelected call.
     */
    public void setIconSelected(int iconSelectedId) {
        this.iconSelectedId = iconSelectedId;
    }

    /**
     * Like setIconSelected, this takes effect on the next setSelected.
     */
    public void setIconNormal(int iconNormalId) {
        this.iconNormalId = iconNormalId;
    }

    /**
     * Replaces View.setSelected without calling super, so only the glyph text changes and the
     * view's own selected state stays as it was.
     */
    @Override
    public void setSelected(boolean selected) {
        actionIcon.setText(selected ? iconSelectedId : iconNormalId);
    }

    public void setCounterVisible(boolean counterVisible) {
        counter.setVisibility(counterVisible ? VISIBLE : GONE);
    }

    public void setCounterValue(String counterValue) {
        counter.setText(counterValue);
    }

    /**
     * Also re-applies the shared icon typeface, so the glyph renders from the icon font whatever
     * typeface the inflated view had.
     */
    public void setIconColor(int color) {
        actionIcon.setTextColor(color);
        actionIcon.setTypeface(FontIcon.iconTypeface);
    }

    public void setCounterColor(int color) {
        counter.setTextColor(color);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Runs while Builder.create inflates action_button, so both ids must exist in that layout.
        actionIcon = (FontIcon) findViewById(R.id.action_icon);
        counter = (TextView) findViewById(R.id.action_value);
    }

    public enum Type {
        LIKE, COMMENT, FAVORITE, SHARE
    }

    private static class ActionButtonParams {
        /**
         * Sentinel for unset values; any id or colour int equal to -1 is read as unset by create.
         */
        public static final int VALUE_NOT_SET = -1;
        private Type type;
        private int iconNormalId = VALUE_NOT_SET;
        private int iconSelectedId = VALUE_NOT_SET;
        private OnClickListener onClickListener;
        private int iconColor = VALUE_NOT_SET;
        private int counterTextColor = VALUE_NOT_SET;
    }

    public static class Builder {
        /**
         * Pending settings; create does not clear them, so each call inflates a fresh button from
         * the same values.
         */
        private final ActionButtonParams P;
        private ActionPanel actionPanel;

        public Builder(ActionPanel actionPanel) {
            this.actionPanel = actionPanel;
            P = new ActionButtonParams();
        }

        public Builder setIconNormal(int iconNormalId) {
            P.iconNormalId = iconNormalId;
            return this;
        }

        public Builder setIconPressed(int iconSelectedId) {
            P.iconSelectedId = iconSelectedId;
            return this;
        }

        public Builder setOnClickListener(OnClickListener onClickListener) {
            P.onClickListener = onClickListener;
            return this;
        }

        public Builder setType(Type type) {
            P.type = type;
            return this;
        }

        public Builder setIconColor(int iconColor) {
            P.iconColor = iconColor;
            return this;
        }

        public Builder setCounterTextColor(int counterTextColor) {
            P.counterTextColor = counterTextColor;
            return this;
        }

        public ActionButton create() {
            // attachToRoot is false: the panel only supplies LayoutParams, and the caller must add
            // the button, as ActionPanel.setUpActionButtons does.
            ActionButton actionButton = (ActionButton) LayoutInflater.from(actionPanel.getContext()).inflate(R.layout.action_button, actionPanel, false);

            // Checked after inflating, so a missing normal glyph still costs one inflation before
            // the RuntimeException.
            if (P.iconNormalId == ActionButtonParams.VALUE_NOT_SET) {
                throw new RuntimeException("iconNormalId not set");
            }

            actionButton.type = P.type;
            actionButton.iconNormalId = P.iconNormalId;
            // Falls back to the normal glyph, e.g. a builder given only setIconNormal(x) stores x
            // for both states.
            actionButton.iconSelectedId = P.iconSelectedId != ActionButtonParams.VALUE_NOT_SET ? P.iconSelectedId : P.iconNormalId;
            // Puts the normal glyph on screen at the start instead of whatever text the layout
            // gave the icon.
            actionButton.setSelected(false);

            if (P.counterTextColor != ActionButtonParams.VALUE_NOT_SET) {
                actionButton.setCounterColor(P.counterTextColor);
            }

            if (P.iconColor != ActionButtonParams.VALUE_NOT_SET) {
                actionButton.setIconColor(P.iconColor);
            }

            actionButton.setIconColor(P.iconColor);
            actionButton.setOnClickListener(P.onClickListener);

            return actionButton;
        }
    }
}
