/*
 * Backs a list of profile rows, each described by a map with string keys. A "view" entry is
 * returned as it is, a "header" entry becomes a HeaderTextView, and any other item is inflated as
 * profile_row and filled from "label", "value", an optional "icon" and "tintIcon". A click runs
 * the row's "action" Runnable, but only while the network is up; otherwise a toast says the
 * feature is unavailable offline.
 */
package com.zalralor.devpackage.user;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractListAdapterObjects;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.viewHolders.ProfileViewHolder;
import com.zalralor.views.HeaderTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class UserAccountListAdapter extends AbstractListAdapterObjects{
	public static final String TAG = UserAccountListAdapter.class.getName();
	private int globalColor = ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR);
	/**
	 * When true, onItemClick subtracts one from the clicked position before indexing items.
	 */
	private boolean hasHeader;
	
	/**
	 * constructor
	 */
	public UserAccountListAdapter(Activity activity, DataRow source) {
		super(activity);
	}

	public void setHasHeader(boolean hasHeader) {
		this.hasHeader = hasHeader;
	}
	
	@SuppressWarnings({"unchecked"})
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new holder is made on every call and convertView is always replaced, so every row is
		// rebuilt each time it is shown.
		ProfileViewHolder holder = new ProfileViewHolder();
		View view = convertView;
		
		HashMap<String, Object> item = (HashMap<String, Object>) items.get(position);
		boolean viewSet = item.containsKey("view");
        boolean actionSet = item.containsKey("action");
		
		if(viewSet){
			view = (View) item.get("view");
			// A prebuilt view skips all of the header and row logic below.
			return view;
		}
		
		final boolean hasHeader = item.containsKey("header");
		if(hasHeader){
			view = new HeaderTextView(activity, (String) item.get("header"));
			ViewBuilder.expandHeader((HeaderTextView)view);
			((HeaderTextView) view).setDividerVisible(position != 0);
		}else{
			view = mInflater.inflate(R.layout.profile_row, parent, false);

			view.setTag(holder);
			holder.actionText = view.findViewById(R.id.action_text);
			holder.actionValue = view.findViewById(R.id.action_value);
			holder.actionIcon = view.findViewById(R.id.action_icon);
			holder.actionArrow = view.findViewById(R.id.action_arrow);

            // Icons are tinted unless the item sets "tintIcon" to false; an item with no "icon"
            // key passes 0 as the icon.
            boolean tintIcon = true;
            if (item.containsKey("tintIcon")) {
                tintIcon = (boolean) item.get("tintIcon");
            }
            ViewBuilder.profileRow(view, ((String)item.get("label")),((String)item.get("value")),
                    item.containsKey("icon") ? (int)item.get("icon") : 0,
                    tintIcon,
                    position,
                    actionSet,
                    true);

			// Hack... fix this!
			holder.actionText.setTextSize(14);
		}
		return view;
	}
	
	//this callback will be called when we will click items
	@SuppressWarnings({"unchecked"})
	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position, long id){
		if(Utils.isNetworkUp()){
			if(hasHeader){
				// For example, with a header a click at position 1 maps to items index 0, while a
				// click on the header itself gives -1 and returns.
				position--;
			}
			if(position < 0) return;
			HashMap<String, Object> item = (HashMap<String, Object>)items.get(position);
            // Rows without an "action" entry, such as headers, do nothing when clicked.
            if (item.containsKey("action")) {
                Runnable action = (Runnable) item.get("action");
                action.run();
            }
		}else{
			MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
		}
	}
	
	public void setItems(ArrayList<HashMap<String, Object>> items) {
		// Replaces the contents of the adapter's own list rather than swapping the reference, then
		// redraws the rows.
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}
}
