/*
 * Base for list adapters that keep their rows in a DataRow list and expose them through the
 * BaseAdapter contract, with item ids equal to positions. The constructor needs a non-null
 * Activity and prepares a Handler, the ConfigManager, a LayoutInflater and a circular placeholder
 * drawable for subclasses. setItems and clearItems replace the data and notify observers so
 * attached views redraw. Row clicks reach onItemClick but do nothing unless a subclass overrides
 * it.
 */
package com.zalralor.framework;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.zalralor.config.ConfigManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>A Base helper class for the list adapters, mostly just handles
 * data storage.
 * </p>
 *
 */
public abstract class AbstractListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    /**
     * The collection of <code>DataRow</code>s that holds the data
     */
    protected List<DataRow> items = new ArrayList<DataRow>();

    /**
     * Config manager interface
     */
    protected ConfigManager confMan;

    protected Activity activity;

    /**
     * Handler for thread-safe communication with the UI thread
     */
    protected Handler handler;

    protected LayoutInflater mInflater;

    protected RoundedBitmapDrawable errorBitmapDrawable;


    /**
     * @param activity reference to the container Activity
     */
    public AbstractListAdapter(Activity activity) {
        super();

        this.activity = activity;

        // new Handler() binds to the calling thread's Looper, so the adapter must be constructed
        // on a thread that has one, normally the UI thread.
        handler = new Handler();
        confMan = ConfigManager.get();

        mInflater = (LayoutInflater) activity.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);

        Resources resources = activity.getResources();
        // Decoded once in the constructor, so rows can reuse the same circular drawable instead of
        // decoding the resource each time.
        Bitmap bitmap = BitmapFactory.decodeResource(resources, Utils.getPlaceholderId());
        errorBitmapDrawable = RoundedBitmapDrawableFactory.create(resources, bitmap);
        errorBitmapDrawable.setCircular(true);
    }

    /**
     * Cleans out the data items and notifies data has changed!
     */
    public void clearItems(){
    	items.clear();
    	this.notifyDataSetChanged();
    }

    public void setItems(List<DataRow> dataRows){
        // The caller's list is copied into the adapter's own list rather than kept by reference,
        // so later changes to the caller's list reach the adapter only through another setItems
        // call.
        this.items.clear();
        this.items.addAll(dataRows);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return null == items ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return null == items ? null : items.get(position);
    }

    protected String getString(int res){
        return null == activity ? "" : activity.getString(res);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onItemClick(AdapterView<?> layout, View view, int position, long id) {
    }
}
