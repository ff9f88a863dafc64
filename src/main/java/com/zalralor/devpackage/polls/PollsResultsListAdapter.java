/*
 * Shows a poll's results: first a centred header with a thank-you title and the share message,
 * then one row per option with its label, its percentage as text and a progress bar. Position 0 is
 * always the header, so position p shows items[p-1]. The item count adds one for the header, and a
 * null list yields only the header.
 */
package com.zalralor.devpackage.polls;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.App;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.List;

class PollsResultsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    final static String TAG = PollsResultsListAdapter.class.getName();

    /**
     * Result rows. Each one is read for K_BODY and K_RESULTS_PERCENTAGE.
     */
    private List<DataRow> items;
    /**
     * Shown as the header's subtitle.
     */
    private String shareMessage;
    private final static int TYPE_HEADER = 0;
    private final static int TYPE_ITEM = 1;

    public PollsResultsListAdapter(List<DataRow> items, String shareMessage) {
        this.items = items;
        this.shareMessage = shareMessage;
    }

    public class VHItem extends RecyclerView.ViewHolder {
        public TextView resultLabel;
        public TextView resultValue;
        public PollResultsProgressView resultProgress;

        public VHItem(View itemView) {
            super(itemView);

            resultLabel = itemView.findViewById(R.id.result_label);
            resultValue = itemView.findViewById(R.id.result_value);
            resultProgress = itemView.findViewById(R.id.progressBar);
        }
    }

    public class VHHeader extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView subTitle;

        public VHHeader(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.poll_message_title);
            subTitle = itemView.findViewById(R.id.poll_message_subtitle);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            // Row and header layouts are chosen purely by the type that getItemViewType assigns to
            // each position.
            return new VHItem(LayoutInflater.from(parent.getContext()).inflate(R.layout.poll_result_row, parent, false));
        } else if (viewType == TYPE_HEADER) {
            return new VHHeader(LayoutInflater.from(parent.getContext()).inflate(R.layout.poll_message_header, parent, false));
        }

        // Only reached for a view type other than TYPE_ITEM and TYPE_HEADER.
        throw new RuntimeException("Could not inflate layout");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VHItem) {
            VHItem row = (VHItem) holder;
            // getItem subtracts one for the header. For example, position 1 reads items[0].
            final DataRow dataRow = getItem(position);
            int textColor = ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR);
            row.resultLabel.setText(dataRow.getValue(R.string.K_BODY));
            row.resultLabel.setTextColor(textColor);
            String percentage = dataRow.getValue(R.string.K_RESULTS_PERCENTAGE);
            // The "%s%%" format appends a literal percent sign, so "42" is shown as "42%".
            row.resultValue.setText(Strings.formatString(percentage, "%s%%", percentage));
            row.resultValue.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_ICON_COLOR));

            // The percentage must parse as a whole number. A value such as "42.5", or a missing
            // one, makes Integer.valueOf throw during binding.
            row.resultProgress.setProgress(Integer.valueOf(percentage));
        } else if (holder instanceof VHHeader) {
            VHHeader row = (VHHeader) holder;
            // The title is always the "thanks" string; only the subtitle depends on the
            // constructor argument.
            ViewBuilder.newsTitleText(row.title, App.get().getString(R.string.thanks));
            row.title.setGravity(Gravity.CENTER_HORIZONTAL);
            ViewBuilder.infoText(row.subTitle, shareMessage, false);
            row.subTitle.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
            row.subTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        }
    }

    private DataRow getItem(int position) {
        // Valid only for positions of 1 or more, which is where getItemViewType puts items.
        return items.get(position - 1);
    }

    @Override
    public int getItemCount() {
        // Adds one for the header. For example, 3 results give 4 positions.
        return items != null ? 1 + items.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position))
            return TYPE_HEADER;

        return TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        // The header is fixed at the top whatever the list holds.
        return position == 0;
    }
}
