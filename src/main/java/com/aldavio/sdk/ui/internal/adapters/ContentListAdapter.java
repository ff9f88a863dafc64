package com.aldavio.sdk.ui.internal.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aldavio.sdk.core.Signal;
import com.aldavio.sdk.core.SignalIntent;
import com.aldavio.sdk.core.internal.db.DatabaseHelper;
import com.aldavio.sdk.core.internal.util.Log;
import com.aldavio.sdk.core.objects.SignalActivation;
import com.aldavio.sdk.core.objects.SignalActivationRule;
import com.aldavio.sdk.ui.SignalUI;

import java.util.ArrayList;
import java.util.List;

/**
 * The active content, one row each (the client's row view, else its title).
 */
public class ContentListAdapter extends BaseAdapter {

    private static final String TAG = "ContentListAdapter";

    private final Activity mActivity;
    private List<SignalActivation> mActivations = new ArrayList<>();

    public ContentListAdapter(Activity activity) {
        mActivity = activity;
        reload();
    }

    public void reload() {
        mActivations = new ArrayList<>(Signal.get().getAllActiveContent());
        notifyDataSetChanged();
    }

    /** Removes the activation from the list and the database. */
    public void deleteItem(int position) {
        SignalActivation activation = mActivations.remove(position);
        DatabaseHelper databaseHelper = DatabaseHelper.get();
        try {
            if (databaseHelper != null) {
                databaseHelper.getActivationDao().delete(activation);
            }
        } catch (Exception e) {
            Log.d(TAG, "Failed to delete activation", e);
        } finally {
            DatabaseHelper.release();
        }
        mActivity.sendBroadcast(new SignalIntent(mActivity, SignalIntent.ACTION_ACTIVATION_DEACTIVATED));
    }

    @Override
    public int getCount() {
        return mActivations.size();
    }

    @Override
    public Object getItem(int position) {
        return mActivations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mActivations.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SignalActivation activation = mActivations.get(position);
        if (SignalUI.get().getClient() != null) {
            View view = SignalUI.get().getClient().getContentNavigatorRowView(convertView, parent, activation);
            if (view != null) {
                return view;
            }
        }
        TextView row = convertView instanceof TextView ? (TextView) convertView : newRow(parent.getContext());
        row.setText(activation.getField(SignalActivationRule.FIELD_TITLE));
        return row;
    }

    private TextView newRow(Context context) {
        TextView row = new TextView(context);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        return row;
    }
}
