/*
 * Decodes image files into bitmaps shrunk by a power-of-two sample size, so the longer side lands
 * near a limit. Each method reads the dimensions first, then decodes the pixels; on any exception
 * it prints the stack trace and returns null.
 */
package com.aldavio.sdk.core.internal.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.aldavio.sdk.core.internal.util.Log;

public class ImageFactory {

    private static final String TAG = "ImageFactory";
    private static final int IMAGE_MAX_SIZE = 720;

    public static Bitmap createCustomSizeFromPath(String path, int maxSize) {
    	try {
    		//decode image size only
        	Log.i(TAG, "max size="+maxSize);
        	BitmapFactory.Options o = new BitmapFactory.Options();       
            // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and
            // allocates no pixels.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, o);

            int scaleFactor = 1;
            if(o.outHeight > maxSize || o.outWidth > maxSize) {
           		// The exponent is the rounded base-0.5 log of maxSize over the longer side. For
           		// maxSize 720 and a 3000 px side, 720/3000 = 0.24 and the log is about 2.06, which
           		// rounds to 2, so the factor is 4 and the result is 750 px.
           		scaleFactor = (int)Math.pow(2, (int) Math.round(Math.log((double) maxSize/(double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));        		
            }

            o.inSampleSize = scaleFactor;
            o.inJustDecodeBounds = false;
            Bitmap bm = BitmapFactory.decodeFile(path, o);
        	return bm;	            

         } catch(Exception e) {
            e.printStackTrace();
         }
         return null;
    }
    
    public static Bitmap createFromPath(String path) {
    	try {
    		//decode image size only
	        BitmapFactory.Options o = new BitmapFactory.Options();
	        o.inJustDecodeBounds = true; BitmapFactory.decodeFile(path, o);
	        
	        int scaleFactor = 1;                
	        if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE) {
	          // Rounding can leave the factor at 1 above the limit. For a 1000 px side, 0.72 gives
	          // about 0.47, which rounds to 0, so the image decodes at full size.
	          scaleFactor = (int)Math.pow(2, (int) Math.round(Math.log(IMAGE_MAX_SIZE / (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));            
	          
	        }
	        
	        o.inSampleSize = scaleFactor;
	        o.inJustDecodeBounds = false;
	        Bitmap bm = BitmapFactory.decodeFile(path, o);
	        	        
        	return bm;	        
        } catch(Exception e) {
        	e.printStackTrace();
        }
        return null;
    }

}
