/*
 * An ImageView that, on each frame change during layout, scales its drawable up to cover the
 * frame. It can then shift the image to keep the bottom or top visible, and applies the result as
 * the image matrix.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zalralor.helpers.L;

public class ScaledImageView extends ImageView {

	public static final String TAG = ScaledImageView.class.getName();
	private AlignCrop alignCrop;
	
	public enum AlignCrop{
		AlignBottomCropTop, AlignTopCropBottom
	}

	public ScaledImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// ImageView uses the image matrix only with the MATRIX scale type, so both constructors
		// set it.
		setScaleType(ScaleType.MATRIX);
	}
	
	public ScaledImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	public boolean setFrame(int frameLeft, int frameTop, int frameRight, int frameBottom) {
        try{
            Drawable d = getDrawable();
            if(d != null) {
                
                float myFrameWidth = frameRight - frameLeft;
                float myFrameHeight = frameBottom - frameTop;
                float origialImageWidth = d.getIntrinsicWidth(); 
                float origialImageHeight = d.getIntrinsicHeight();
                
                //Calculate the max change needed in either direction (width or height) in order to have the image fit nicely in either direction
                float factor = 1.0f;
                // Only enlarges: if the image is at least as large as the frame on both sides,
                // factor stays 1. Otherwise the larger ratio makes the image cover both sides.
                // Example: frame 400x300 and image 200x200 give ratios 2 and 1.5, so factor is 2
                // and the image becomes 400x400.
                if ((myFrameWidth > origialImageWidth) || (myFrameHeight > origialImageHeight))
                {
                	factor= Math.max((myFrameWidth/origialImageWidth), (myFrameHeight/origialImageHeight));
                }
                
                float newWidthOfImage = origialImageWidth * factor;
                float newHeightOfImage = origialImageHeight * factor;
                // setScale below replaces the matrix's earlier content, so scaling does not build
                // up across repeated frame changes.
                Matrix matrix= getImageMatrix();
                
                //First scale the image to it's new size:
                matrix.setScale(factor, factor, 0, 0);
                //Now align it according to the crop mode:
                if (alignCrop == AlignCrop.AlignBottomCropTop) {
                	// Continuing the example, the x shift is (400-400)/2 = 0 and the y shift is
                	// 300-400 = -100. The top 100 pixels fall outside, and the image's bottom
                	// meets the frame's bottom.
                	matrix.postTranslate((myFrameWidth - newWidthOfImage)/2, myFrameHeight - newHeightOfImage);
                } else if (alignCrop == AlignCrop.AlignTopCropBottom) {
                	matrix.postTranslate((myFrameWidth - newWidthOfImage)/2, newHeightOfImage - myFrameHeight);
                }
                
                // If alignCrop matches neither constant, only the scaling about the origin is
                // applied.
                setImageMatrix(matrix);
            }
        } catch (Exception ex) {
            // Any failure is logged, and layout still goes on through super.setFrame.
            L.i(TAG, "Error setting frame in ScaledImageView.", ex);
        }
	
		
		return super.setFrame(frameLeft, frameTop, frameRight, frameBottom);
	}
}
