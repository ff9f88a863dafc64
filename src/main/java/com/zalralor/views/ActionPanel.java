/*
 * Hosts ActionButtons in a LinearLayout and rebuilds its children on each setUpActionButtons call;
 * createDefaultActionButton passes this panel so the buttons inflate with its layout params.
 */
package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

public class ActionPanel extends LinearLayout {
    private Map<ActionButton.Type, ActionButton> actionButtons;

    public ActionPanel(Context context) {
        super(context);
    }

    public ActionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionButton createDefaultActionButton(ActionButton.Type type, OnClickListener onClickListener) {
        return ActionButton.createDefault(type, this, onClickListener);
    }

    /**
     * Resets the map and children first, so each call replaces rather than adds. Buttons with a
     * null Type are shown but not indexed, and a later button of the same Type overwrites the
     * earlier one in the map.
     */
    public void setUpActionButtons(ActionButton... actionButtons) {
        this.actionButtons = new HashMap<>();
        removeAllViews();

        if (actionButtons == null)
            return;

        for (ActionButton actionButton : actionButtons) {
            addView(actionButton);

            if (actionButton.getType() != null) {
                this.actionButtons.put(actionButton.getType(), actionButton);
            }
        }
    }
}
