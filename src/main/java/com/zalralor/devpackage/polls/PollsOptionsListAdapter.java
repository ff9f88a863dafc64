/*
 * Shows a poll's answer options as a RecyclerView list of radio-button rows, followed by one
 * footer row that holds the submit button. Each row's button reports checks to the caller's
 * checked-change listener and carries the option's K_ID as its tag. The footer runs the caller's
 * submit listener. Whether the footer button is enabled lives in one flag, which the owner changes
 * through setSubmitButtonEnabled and which is applied on the next bind. Positions 0 to size-1 are
 * options and position size is the footer.
 */
package com.zalralor.devpackage.polls;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.App;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.FontRadioButton;

import java.util.List;

class PollsOptionsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    final static String TAG = PollsOptionsListAdapter.class.getName();

    /**
     * Option rows in display order. When this is null the list shows only the footer.
     */
    private List<DataRow> items;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private View.OnClickListener submitAnswerClickListener;
    /**
     * Read only when the footer binds, so a change takes effect through setSubmitButtonEnabled's
     * rebind.
     */
    private boolean enableButton = false;
    private final static int TYPE_ITEM = 0;
    private final static int TYPE_FOOTER = 1;

    public PollsOptionsListAdapter(List<DataRow> items,
                                   CompoundButton.OnCheckedChangeListener checkedChangeListener,
                                   View.OnClickListener submitAnswerClickListener) {
        this.items = items;
        this.checkedChangeListener = checkedChangeListener;
        this.submitAnswerClickListener = submitAnswerClickListener;
    }

    /**
     * Holds one option row. The row's button and click handling are wired once here and kept
     * across rebinds.
     */
    public class VHItem extends RecyclerView.ViewHolder {

        public TextView label;
        public FontRadioButton fontButton;
        public View divider;

        public VHItem(View itemView) {
            super(itemView);

            label = itemView.findViewById(R.id.label);
            fontButton = itemView.findViewById(R.id.compound_button);
            // Set once per holder, so it fires for every option this holder is later bound to. The
            // option is identified by the button's tag.
            fontButton.setOnCheckedChangeListener(checkedChangeListener);
            divider = itemView.findViewById(R.id.divider);

            // A tap anywhere on the row toggles the row's button, so the whole row works as the
            // hit area.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Finds the button by android.R.id.checkbox, an id that onBindViewHolder gives
                    // to fontButton. The lookup only succeeds after a bind has run.
                    CompoundButton optionCheckBox = (CompoundButton) view.findViewById(android.R.id.checkbox);
                    if (optionCheckBox.isChecked()) {
                        // A tap on a checked RadioButton does not uncheck it; the row is only
                        // marked selected. Any other kind of compound button is toggled off.
                        if (optionCheckBox instanceof RadioButton) {
                            view.setSelected(true);
                        } else {
                            optionCheckBox.setChecked(false);
                        }
                    } else {
                        // Checking the button fires checkedChangeListener with the button, whose
                        // tag holds the option id.
                        optionCheckBox.setChecked(true);
                    }
                }
            });
        }
    }

    public class VHFooter extends RecyclerView.ViewHolder {

        public Button button;

        public VHFooter(View itemView) {
            super(itemView);

            button = itemView.findViewById(R.id.submit_button);
            button.setOnClickListener(submitAnswerClickListener);
            ViewBuilder.buttonStyle(button, false);
            // The label is uppercased with the device's default locale.
            button.setText(App.get().getString(R.string.submit_response).toUpperCase());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            return new VHItem(LayoutInflater.from(parent.getContext()).inflate(R.layout.poll_option_row, parent, false));
        } else if (viewType == TYPE_FOOTER) {
            return new VHFooter(LayoutInflater.from(parent.getContext()).inflate(R.layout.poll_submit_button, parent, false));
        }

        // Only reached for a view type other than the two that getItemViewType returns.
        throw new RuntimeException("Could not inflate layout");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VHItem) {
            VHItem row = (VHItem) holder;
            // Option positions equal list indices, because the footer comes after the options.
            final DataRow dataRow = getItem(position);
            ViewBuilder.divider(row.divider);
            row.label.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR));
            row.label.setText(dataRow.getValue(R.string.K_BODY));
            row.fontButton.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_ICON_COLOR));
            // Renames the button on every bind so the row click handler above can find it by this
            // id.
            row.fontButton.setId(android.R.id.checkbox);
            row.fontButton.setFocusable(false);
            row.fontButton.setFocusableInTouchMode(false);
            // The option id travels on the button, which is the view checkedChangeListener
            // receives.
            row.fontButton.setTag(dataRow.getValue(R.string.K_ID));
        }

        if (holder instanceof VHFooter) {
            VHFooter footer = (VHFooter) holder;
            if (enableButton) {
                ViewBuilder.enableButton(footer.button);
            } else {
                ViewBuilder.disableButton(footer.button);
            }
        }
    }

    /**
     * Calls notifyDataSetChanged, which rebinds every row and not only the footer, so the new flag
     * reaches the button.
     */
    public void setSubmitButtonEnabled(boolean enable) {
        enableButton = enable;
        notifyDataSetChanged();
    }

    private DataRow getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        // One extra position for the footer. For example, 3 options give 4 positions with the
        // footer at 3, and a null list gives 1.
        return items != null ? 1 + items.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionFooter(position))
            return TYPE_FOOTER;

        return TYPE_ITEM;
    }

    private boolean isPositionFooter(int position) {
        // With a null list the single position 0 is the footer; otherwise the footer sits just
        // past the last option.
        return items == null ? position == 0 : position == items.size();
    }
}
