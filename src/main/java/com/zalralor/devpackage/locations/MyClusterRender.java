/*
 * Sets the map marker options for each ItemMarker: the item's bitmap as icon, the row's K_NAME
 * value as title, no dragging, and a Gson-serialised MarkerSnippet as snippet. The constructor
 * inflates the map_marker layout once, styles its marker_bg FontIcon with the icon font and a
 * theme colour, and keeps its avatar ImageView. Each render then puts a circular copy of the
 * item's bitmap into that ImageView.
 */
package com.zalralor.devpackage.locations;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.App;
import com.zalralor.views.FontIcon;

/**
 * A custom cluster renderer for Pin, ItemMarker type
 */
public class MyClusterRender extends DefaultClusterRenderer<ItemMarker> {
    private Context context;
    final ImageView ivAvatar;

    public MyClusterRender(Context context, GoogleMap map, ClusterManager<ItemMarker> clusterManager) {
        super(context, map, clusterManager);
        this.context = context;

        // Inflated without a parent, so it takes no layout params from one. Only its avatar
        // ImageView is kept after the constructor.
        View marker = LayoutInflater.from(context).inflate(R.layout.map_marker, null);
        ((FontIcon)marker.findViewById(R.id.marker_bg)).setTypeface(Typeface.createFromAsset(App.get().getAssets(),"fonts/iconfont.ttf"));
        ((FontIcon)marker.findViewById(R.id.marker_bg)).setTextColor(ThemeManager.get().getColor(R.string.K_TAB_INACTIVE_BG_COLOR));
        ivAvatar = marker.findViewById(R.id.avatar);
    }

    @Override
    protected void onBeforeClusterItemRendered(ItemMarker item, MarkerOptions markerOptions) {

        // item.icon must be a ready bitmap. setCircular then crops it to a circle for the avatar
        // view.
        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), item.icon);
        roundedBitmapDrawable.setCircular(true);
        ivAvatar.setImageDrawable(roundedBitmapDrawable);
        // The marker itself uses the unrounded bitmap.
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(item.icon));

        //item title
        markerOptions.title(item.item.getValue(R.string.K_NAME));
        //disallow dragging
        markerOptions.draggable(false);

        MarkerSnippet snippet = new MarkerSnippet(item.item.getValue(R.string.K_ICON_IMGURL), item.item.getValue(R.string.K_NAME));

        // The snippet holds JSON text with the icon URL and name, not plain text, so anything
        // reading it must decode the JSON. A new Gson instance is created for each marker.
        markerOptions.snippet(new Gson().toJson(snippet));

    }
}
