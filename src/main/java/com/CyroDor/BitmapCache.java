package com.CyroDor;

import android.graphics.Bitmap;
import android.util.LruCache;

class BitmapCache extends LruCache{
	CyroDor _p;
	
	BitmapCache(CyroDor p, int cacheSize) {
		super(cacheSize);
		_p = p;
	}
	protected int bitmapSize(String key, Bitmap bitmap) {
		int bitmapMemSize=bitmap.getByteCount();
		int cacheSize= (int) Math.floor(bitmapMemSize/1024);
	    return cacheSize;
	}
	@Override
	protected int sizeOf(Object imageUrl, Object bitmap) {
		return bitmapSize((String)imageUrl,(Bitmap)bitmap);	
	}
}
