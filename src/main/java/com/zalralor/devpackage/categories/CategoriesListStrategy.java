/*
 * Drives the list-style categories screen: it fills a RecyclerView with category rows and, above
 * it, rotates featured images in a ViewFlipper. dataReady builds the featured list from categories
 * that have a featured image, then posts initFlipper and the adapter refresh to the activity's
 * handler. initFlipper adds three CView children and loads the first image. Once that image
 * arrives, the flipper is sized to it and, if there is more than one featured row, starts
 * flipping. Each later in-animation advances activeDataRowIdx and activeImageView together and
 * preloads the next row into the next view, so three views rotate over any number of rows.
 */
package com.zalralor.devpackage.categories;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.Anims;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

public class CategoriesListStrategy implements CategoriesInterface {
	
	public static final String TAG = CategoriesListStrategy.class.getName();
	
	private CategoriesActivity categoriesActivity;
	private CategoriesListAdapter listAdapter;
	private CView imageView1;
	private CView imageView2;
	private CView imageView3;
	/**
	 * View that shows featured.get(activeDataRowIdx); it starts as imageView1 with index 0, and
	 * both values advance together in CView.onAnimationStart.
	 */
	private CView activeImageView;
	private ViewFlipper flipper;
	/**
	 * Rows with a non-empty featured image, in category order; dataReady appends to it and the
	 * flipper reads it by index.
	 */
	private List<DataRow> featured = new ArrayList<DataRow>();
	private int activeDataRowIdx;
	/**
	 * Set one layout pass after the first image is placed; until then CView ignores in-animations,
	 * so the first display does not advance the rotation.
	 */
	private boolean isFirstImageLoaded;
	/**
	 * Set by the posted adapter refresh in dataReady or by the first in-animation; dataReady only
	 * posts initFlipper while it is false.
	 */
	private boolean initialized = false;
	
	private String categoryId;
	private boolean shouldFlip;

	public CategoriesListStrategy(CategoriesActivity categoriesActivity) {
		this.categoriesActivity = categoriesActivity;
	}
	
	@Override
	public void init(String categoryId){
		this.categoryId = categoryId;
		
		flipper = (ViewFlipper)categoriesActivity.findViewById(R.id.flipper);
		flipper.setVisibility(View.VISIBLE);
		Animation inAnim = Anims.newFadeIn();
		inAnim.setDetachWallpaper(true);
		flipper.setInAnimation(inAnim);
		
		Animation outAnim = Anims.newFadeOut();
		outAnim.setDetachWallpaper(true);		
		flipper.setOutAnimation(outAnim);
		
		flipper.setAnimateFirstView(true);
		// Autostart is off, so flipping waits until setFirst calls startFlipping after the first
		// image loads.
		flipper.setAutoStart(false);
		flipper.setFlipInterval(5000);
		
		listAdapter = new CategoriesListAdapter(categoriesActivity);
		RecyclerView lv = (RecyclerView)categoriesActivity.findViewById(R.id.recycler_view);

		LinearLayoutManager layoutManager = new LinearLayoutManager(categoriesActivity);
		lv.setLayoutManager(layoutManager);
		lv.setAdapter(listAdapter);
		lv.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
	}
	
	@Override
	public void dataReady(List<DataRow> data, CategoriesModel categories) {
		dataReady(data, categories, false);
	}
	
	@Override
	public void dataReady(List<DataRow> data, CategoriesModel categories, boolean addDummySubCategory) {
		data.clear();
		DataRow purchaseRow = ConfigManager.get().getData(R.string.K_IA_PURCHASE_ANDROID);
		// skipPurchased is passed to getCategories as its includeRoot flag, so the synthetic "all"
		// row is prepended only when no purchase row is configured.
		boolean skipPurchased = (purchaseRow != null) ? false : true;

		data.addAll(categories.getCategories(categoryId, skipPurchased));
		
		featured.addAll(categories.getCategories(categoryId, skipPurchased));
		List<DataRow> itemsToRemove = new ArrayList<DataRow>();
		
		// Removals are collected first because removing inside the for-each would throw
		// ConcurrentModificationException.
		for (DataRow row : featured) {
		
			String featuredImageUrl = row.getValue(R.string.K_FEATURED_IMAGE);
			if (Utils.isEmpty(featuredImageUrl)) {
				itemsToRemove.add(row);
			}
		}
		featured.removeAll(itemsToRemove);
		
		// setFirst reads featured.get(0), so the flipper is only built when at least one featured
		// row exists; a single row is shown without flipping.
		if(! initialized && ! featured.isEmpty()) {
			
			categoriesActivity.getHandler().post(initFlipper);
			shouldFlip = featured.size() > 1 ? true : false;
		}
		
		categoriesActivity.getHandler().post(new Runnable() {
            @Override
			public void run() {
				// The adapter reads the activity's category list rather than the data argument;
				// setting initialized here stops later dataReady calls from rebuilding the
				// flipper.
				listAdapter.setItems(categoriesActivity.getCategories());
				listAdapter.notifyDataSetChanged();
				CategoriesListStrategy.this.initialized = true;
			}
		});
	}
	
	private Runnable initFlipper = new Runnable(){
		@Override
		public void run(){
			L.d(TAG, "init flipper");
			// Clearing first keeps the flipper at exactly three children, which the rotation in
			// prepareNextView and setActiveImageView assumes.
			flipper.removeAllViews();
			createImageViews();
		}
	};
	
	private void createImageViews() {
		imageView1 = new CView(categoriesActivity);
		flipper.addView(imageView1, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		imageView2 = new CView(categoriesActivity);
		flipper.addView(imageView2, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,	ViewGroup.LayoutParams.WRAP_CONTENT));
		imageView3 = new CView(categoriesActivity);
		flipper.addView(imageView3, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,	ViewGroup.LayoutParams.WRAP_CONTENT));
		setFirst();
	}

	private void setFirst() {
		final DataRow row = featured.get(0);
		final String imageUrl = row.getValue(R.string.K_FEATURED_IMAGE);
		
		if (imageUrl == null) {
			flipper.setVisibility(View.GONE);
			return;
		}
		
		activeImageView = imageView1;
		
		Glide.with(activeImageView.getContext())
		    .load(imageUrl)
		    .asBitmap()
		    .error(Utils.getPlaceholderId())
		    .skipMemoryCache(false)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
		    .listener(new RequestListener<String, Bitmap>() {

				@Override
				public boolean onResourceReady(Bitmap resource,	String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
					flipper.setVisibility(View.VISIBLE);
					
					// scale the flipper to the device width, keeping the image's aspect ratio
					ViewGroup.LayoutParams params = flipper.getLayoutParams();
					params.width	= Utils.getDeviceWidth();
			        // Example: an 800x400 bitmap on a 1080-pixel-wide device gives 400 * 1080 /
			        // 800 = 540; multiplying before dividing keeps integer precision.
			        params.height	= resource.getHeight() * Utils.getDeviceWidth() / resource.getWidth();
			        
			        flipper.setLayoutParams(params);
			        
			        // The same LayoutParams object is assigned to all three views, so every image
			        // flipped in gets the flipper's size.
			        params = activeImageView.getLayoutParams();
			        params.width  = flipper.getLayoutParams().width;
			        params.height = flipper.getLayoutParams().height;
			        activeImageView.setLayoutParams(params);
			        imageView2.setLayoutParams(params);
			        imageView3.setLayoutParams(params);
			        
			        activeImageView.setOnClickListener(new OnCategoryClickListener(categoriesActivity, row));
			        
			        if(shouldFlip){
			        	flipper.startFlipping();
						// With activeDataRowIdx at 0, this preloads featured.get(1) into
						// imageView2 before the first flip.
						prepareNextView(featured.get(getNextIndex()));
			        }
			        
			        imageView1.getViewTreeObserver().addOnGlobalLayoutListener(
							new ViewTreeObserver.OnGlobalLayoutListener() {

								@Override
								public void onGlobalLayout() {
									// Removing the listener makes this run only once; posting the
									// flag to a Handler on this thread delays it past the current
									// layout.
									imageView1.getViewTreeObserver().removeOnGlobalLayoutListener(this);
									Handler h = new Handler();
									h.post(new Runnable(){
										@Override
										public void run(){
											isFirstImageLoaded = true;
										}
									});
									
								}
							});
				    
					// Returning false lets Glide still deliver the bitmap to the SimpleTarget
					// below, which sets it on activeImageView.
					return false;
				}

				@Override
				public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
					return false;
				}
		    })
		    .into(new SimpleTarget<Bitmap>() {
		        @Override
		        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
		        	activeImageView.setImageBitmap(resource);
		        }
		    });
	}
	
	/**
	 * Takes the view after activeImageView in the 1, 2, 3 cycle and clears its old bitmap so the
	 * stale image is not shown while loading.
	 */
	private void prepareNextView(DataRow row) {
		
		CView nextImageView;
		
		if (activeImageView == imageView1) {
			nextImageView = imageView2;
		} else if (activeImageView == imageView2) {
			nextImageView = imageView3;
		} else {
			nextImageView = imageView1;
		}
		
		nextImageView.setImageBitmap(null);
		nextImageView.setOnClickListener(new OnCategoryClickListener(categoriesActivity, row));
		String sizeAdjustedImageUrl = row.getValue(R.string.K_FEATURED_IMAGE);
		
		
		Glide.with(nextImageView.getContext())
		    .load(sizeAdjustedImageUrl)
		    .asBitmap()
		    .centerCrop()
		    .error(Utils.getPlaceholderId())
		    .skipMemoryCache(false)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
		    .into(nextImageView);
		
	}
	
	private class CView extends ImageView {
		
		public CView(Context context) {
			super(context);
		}

		@Override
		protected void onAnimationStart() {
		    
			// The flipper shares one in-animation object, so an identity comparison tells whether
			// this view is the one being flipped in.
			Animation a = getAnimation();
		    if (a == flipper.getInAnimation()) {
		    	if (isFirstImageLoaded && !categoriesActivity.isResuming) {
			    	// the first in-animation only marks the strategy as initialized
			    	if(! initialized) {
			    		
			    		initialized = true;
			    		
			    	} else {
			    	
				    	setActiveIndex();
				    	setActiveImageView();
						prepareNextView(featured.get(getNextIndex()));
			    	}
		    	}
		    }
		    super.onAnimationStart();
		}
	}

	/**
	 * Wraps to 0 after the last row: with 3 rows, index 2 gives 0 and index 0 gives 1.
	 */
	private int getNextIndex() {
		
		if (activeDataRowIdx == featured.size() - 1) {
			return 0;
		} else {
			return activeDataRowIdx + 1;
		}
	}
	
	/**
	 * Applies the same wrap as getNextIndex to the field, so the row that prepareNextView
	 * preloaded becomes the active one.
	 */
	private void setActiveIndex() {
		if (activeDataRowIdx < featured.size() - 1) {
			activeDataRowIdx++;
		} else {
			activeDataRowIdx = 0;
		}
	}
	
	/**
	 * Mirrors prepareNextView's choice of view, keeping activeImageView on the view that now shows
	 * featured.get(activeDataRowIdx).
	 */
	private void setActiveImageView() {
		if (activeImageView == imageView1) {
			activeImageView = imageView2;
		} else if (activeImageView == imageView2) {
			activeImageView = imageView3;
		} else if (activeImageView == imageView3) {
			activeImageView = imageView1;
		}
	}
}
