/*
 * Backs a list with a fixed set of DataRows but reports an effectively endless length, so the view
 * can keep scrolling. Any position past the last item is folded into range as (position + helpVal)
 * % size. Subclasses build each row's view in makeImageView from that folded index.
 */
package com.zalralor.framework;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractInfiniteBaseAdapter extends BaseAdapter {
    protected String urlKey = "";
    protected List<DataRow> items = new ArrayList<DataRow>();
    protected Activity mActivity;
    private Boolean isFirstSet = true;
    private int helpVal = 0;

    public int getHelpVal() {
        return helpVal;
    }

    public AbstractInfiniteBaseAdapter(Activity a){
        mActivity = a;
    }

    @Override
    public int getCount() {
        // With zero or one item the real size is returned, so a single item is not repeated.
        // Otherwise Integer.MAX_VALUE lets scrolling run far beyond the data.
        if (items.size() <= 1)
            return items.size();
        else
            return Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        if (position >= items.size()) {
            generateHelpValue(position);
            position = (position + helpVal) % items.size();
        }
        return position;
    }

    @Override
    public long getItemId(int position) {
        if (position >= items.size()) {
            generateHelpValue(position);
            position = (position + helpVal) % items.size();
        }
        return position;
    }

    protected abstract View makeImageView(int position);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position >= items.size()) {
            generateHelpValue(position);
            position = (position + helpVal) % items.size();
        }
        return makeImageView(position);
    }

    public void setImageUrlKey(String value) {
        urlKey = value;
    }

    public void setItems(List<DataRow> items){
        this.items.clear();
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    // Advances helpVal until (helpVal + position) is a multiple of the item count
    private void generateHelpValue(int position) {
        // The first out-of-range lookup sets isFirstSet to false, so helpVal is fixed from then
        // on. For example, with 3 items and a first position of 4, helpVal 1 gives 5 % 3 = 2 and
        // helpVal 2 gives 6 % 3 = 0. Position 4 therefore maps to item 0 and position 5 to item 1.
        if (isFirstSet) {
            int remainder;
            do{
                helpVal++;
                remainder = 0;
                if(helpVal + position >= items.size()){
                    remainder = (helpVal + position) % items.size();
                    isFirstSet = false;
                }
            }while(remainder != 0);
        }
    }
}
