/*
 * Draws a row of round dot indicators, one per page. The current page's dot uses an active
 * drawable and the rest use an inactive one. setPageCount rebuilds all dots from the current
 * colours and size, then re-marks the stored current page. setCurrentPage moves the active
 * drawable from the old dot to the new one. The colour setters take effect only at the next
 * setPageCount.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.Shape;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalralor.helpers.Utils;

import java.util.ArrayList;
import java.util.List;

public class PageControl extends LinearLayout {
	
	public static final String TAG = PageControl.class.getName();
	
	/**
	 * Colours default to white and dark grey. pageCount and currentPage start at 0, and
	 * currentPage keeps its value across setPageCount calls.
	 */
	private int activeColor, inActiveColor, pageCount, currentPage;
	private int indicatorSize;
	private List<ImageView> indicators;
	private Context mContext;
	private Drawable activeDrawable;
	private Drawable inactiveDrawable;

	public PageControl(Context context) {
		super(context);
		indicators = new ArrayList<ImageView>();
		pageCount = currentPage = 0;
		// Dot width and height, from Utils.pix(7). It is used for both drawables, both shapes and
		// each ImageView's layout size.
		indicatorSize = Utils.pix(7);
		this.mContext = context;
		initDeafaultParameters();
	}

	public PageControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		indicators = new ArrayList<ImageView>();
		pageCount = currentPage = 0;
		indicatorSize = Utils.pix(7);
		this.mContext = context;
		initDeafaultParameters();
	}
	
	private void initDeafaultParameters() {
		
		activeColor = Color.WHITE;
		inActiveColor = Color.DKGRAY;
	}
	
	@SuppressWarnings("deprecation")
	private void initIndicators(){
		indicators.clear();
		this.removeAllViews();
		// Only these two drawables are made, and every dot shares one of them as its background.
		activeDrawable = new ShapeDrawable();
		inactiveDrawable = new ShapeDrawable();
		
		
		activeDrawable.setBounds(0, 0, indicatorSize, indicatorSize);
		inactiveDrawable.setBounds(0, 0, indicatorSize, indicatorSize);
		
		Shape shapeActive = new OvalShape();
		shapeActive.resize(indicatorSize, indicatorSize);
		
		Shape shapeInactive = new OvalShape();
		shapeInactive.resize(indicatorSize, indicatorSize);
		
		((ShapeDrawable)activeDrawable).getPaint().setColor(activeColor);
		((ShapeDrawable)inactiveDrawable).getPaint().setColor(inActiveColor);
		
		// Alpha is out of 255, so active dots are slightly more opaque than inactive ones.
		activeDrawable.setAlpha(175);
		inactiveDrawable.setAlpha(150);
		
		((ShapeDrawable)activeDrawable).setShape(shapeActive);
		((ShapeDrawable)inactiveDrawable).setShape(shapeInactive);
	}

	public void setActiveColor(int activeColor) {
		this.activeColor = activeColor;
	}

	public void setInActiveColor(int inActiveColor) {
		this.inActiveColor = inActiveColor;
	}
	
	public void setPageCount(int pageCount){
		this.pageCount = pageCount;
		this.initIndicators();
		// Each dot gets its own padded FrameLayout, so the gaps between dots come from that
		// padding. Example: pageCount 3 adds three FrameLayouts, each holding one ImageView.
		for(int i = 0; i < pageCount; i++){
			
			this.indicators.add(new ImageView(mContext));
			this.indicators.get(i).setLayoutParams(new LinearLayout.LayoutParams(indicatorSize, indicatorSize));
			this.indicators.get(i).setBackground(inactiveDrawable);
			int paddingTopBottom = Utils.pix(5);
			int paddingLeftRight = Utils.pix(7);
			FrameLayout fl = new FrameLayout(mContext);
			fl.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
			fl.addView(this.indicators.get(i));
			this.addView(fl);
		}
		// Restores the active dot. For pageCount 0 this returns at once, because 0 is not below 0.
		this.setCurrentPage(currentPage);
	}
	
	@SuppressWarnings("deprecation")
	public void setCurrentPage(int currentPage){
		// Indexes at or past pageCount are ignored and leave the stored page unchanged.
		if(currentPage >= pageCount)
			return;
		
		// The size check skips everything while the stored index lies outside the list. Example
		// with three dots and currentPage 0: setCurrentPage(2) resets dot 0 to inactive, stores 2
		// and gives dot 2 the active drawable.
		if(indicators.size() > this.currentPage){
			this.indicators.get(this.currentPage).setBackground(inactiveDrawable);
			this.currentPage = currentPage;
			this.indicators.get(this.currentPage).setBackground(activeDrawable);
		}
	}

}
