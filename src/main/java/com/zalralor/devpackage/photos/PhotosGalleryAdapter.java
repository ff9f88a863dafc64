/*
 * Shows one photo per gallery page, and covers locked photos with a lock overlay. getView reuses a
 * recycled page through its GalleryViewHolder and first strips any overlay left by an earlier
 * item. If helper reports the item as locked, makeLockedView loads a center-cropped bitmap, adds a
 * near-opaque black layer and a centered lock icon, and overwrites the item's caption. Otherwise
 * the image loads fit-center. handleLockedItem starts ContentUnlockActivity for a result, with
 * extras filled in by populateIntent.
 */
package com.zalralor.devpackage.photos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.zalralor.constants.AppSections;
import com.zalralor.devpackage.ContentUnlockActivity;
import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractGalleryAdapter;
import com.zalralor.helpers.App;
import com.zalralor.helpers.PhotosHelper;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

public class PhotosGalleryAdapter extends AbstractGalleryAdapter {
	
	public static final String TAG = PhotosGalleryAdapter.class.getName();
	/**
	 * Loaded on the first locked view and then shared by every lock ImageView this adapter
	 * creates.
	 */
	private BitmapDrawable lockIcon;
	private PhotosHelper helper;

	
	public PhotosGalleryAdapter(Activity act,PhotosHelper helper) {
		super(act);
		this.helper = helper;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		DataRow item = items.get(position);
		final GalleryViewHolder holder;
		final View rLayout;
				
		// Inflating with parent and false gives the root the parent's layout params without
		// attaching it. The holder is stored as the tag so a recycled view can be read back at the
		// else branch.
		if( convertView == null ) {
			holder = new GalleryViewHolder();
			rLayout = LayoutInflater.from(App.get()).inflate(R.layout.gallery_image_item, parent, false);
			
			holder.rootView = (RelativeLayout) rLayout;
			holder.image = (ImageView) rLayout.findViewById(R.id.image);
			
			rLayout.setTag(holder);
		} 
		else {
			holder = (GalleryViewHolder)convertView.getTag();
			rLayout = convertView; 
		}
		 
         
        // makeLockedView always adds overlay and lock together, so checking overlay alone is
        // enough. Without this removal, a recycled page would keep showing a lock over an unlocked
        // photo, or stack a second overlay on a locked one.
        if( holder.overlay != null ) {
        	holder.rootView.removeView(holder.overlay);
        	holder.rootView.removeView(holder.lock);
        	holder.overlay = null;
        	holder.lock = null;
        }
        if( helper.isLocked(item) ) {
        	makeLockedView(holder, item);
        }
        else{ 
        	final String img_url = UrlUtils.getDetailImageUrl(item);
        	 
        	     // Both overrides only call the base target, so the result is the normal display
        	     // into holder.image.
        	     Glide.with(activity)
                 .load(img_url)
                 .fitCenter()
                 .diskCacheStrategy(DiskCacheStrategy.ALL)
    	         .into( new GlideDrawableImageViewTarget(holder.image){
    	    	 	@Override
    	            public void onResourceReady(GlideDrawable g, GlideAnimation anim) 
    	                { super.onResourceReady(g, anim);  }
    		        
    	    	 	@Override
    	            public void onLoadFailed(Exception e, Drawable errorDrawable) {
    	            	super.onLoadFailed(e, errorDrawable);
    	                }
    	       });
        }
		return rLayout;
	}
	
	private void makeLockedView(GalleryViewHolder holder, DataRow item) {
		final String img_url = UrlUtils.getDetailImageUrl(item);
		
		// Locked photos use a bitmap load with a placeholder on error, and it is center-cropped to
		// fill the page under the overlay.
		Glide.with(activity)
        .load(img_url)
        .asBitmap()
        .centerCrop()
        .error(Utils.getPlaceholderId())
        .skipMemoryCache(false)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .into(holder.image);
    		
		final ShapeDrawable rect = new ShapeDrawable(new RectShape());
		rect.getPaint().setColor(Color.BLACK);
		// 245 of 255 alpha makes the black layer about 96% opaque, so the photo is barely visible
		// beneath it.
		rect.setAlpha(PhotosModel.LOCKED_PHOTO_ALPHA);

		RelativeLayout overlay = new RelativeLayout(activity);
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		layoutParams.setMargins(0, 0, 0, 0);
		overlay.setLayoutParams(layoutParams);
		overlay.setBackground(rect);
		
		holder.rootView.addView(overlay);
		holder.overlay = overlay;

		ImageView lock = new ImageView(activity);
		// Sizes are raw pixels (125 wide, 250 high), not density-scaled. CENTER_IN_PARENT places
		// the icon in the middle of the root RelativeLayout.
		LayoutParams params = new LayoutParams(125, 250);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		lock.setLayoutParams(params);
		
		if(lockIcon == null) {
			lockIcon = (BitmapDrawable) App.get().getResources().getDrawable(R.drawable.lock);
		}
		
		lock.setImageDrawable(lockIcon);
		holder.rootView.addView(lock);
		holder.lock = lock;
		// This changes the shared DataRow itself, so once the item is drawn locked, populateIntent
		// sends this replacement text as the title.
		item.updateValue(R.string.K_CAPTION, App.get().getString(R.string.item_locked));
	}

	/**
	 * When the row has no unlock method, "qr" is sent as the lock type.
	 */
	void handleLockedItem(DataRow item) {
		String lockType = item.getValue(R.string.K_UNLOCK_METHOD);
		
		if(Utils.isEmpty(lockType)) {
			lockType = "qr";
		}
		
		final Context context = App.get();
		final Intent intent = new Intent(context, ContentUnlockActivity.class);
		populateIntent(intent, item, lockType);
		intent.putExtra("dataRow", item);

		// The result comes back to the hosting activity's onActivityResult under request code 214.
		activity.startActivityForResult(intent, 214);
	}
	
	private void populateIntent(Intent intent, DataRow d, String lockType) {
		intent.putExtra("guid", d.getValue(R.string.K_GUID));
		intent.putExtra("title", d.getValue(R.string.K_CAPTION));
		intent.putExtra("image", UrlUtils.getListImageUrl(d));
		intent.putExtra("groupId", d.getValue(R.string.K_UNLOCK_GROUP_ID));
		intent.putExtra("lockType", lockType);
		intent.putExtra("section", AppSections.PHOTOS);
	} 
	
	/**
	 * Returns the currentView field inherited from AbstractGalleryAdapter.
	 */
	public View getCurrentView() {
		return currentView;
	}
	
	private class GalleryViewHolder {
		public ImageView image ;
		public RelativeLayout rootView;
		public View overlay;
		public View lock;
	}
}
