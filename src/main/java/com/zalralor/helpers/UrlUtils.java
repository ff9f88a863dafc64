package com.zalralor.helpers;

import android.graphics.Point;
import android.text.TextUtils;

import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.models.DataRow;
import com.turfpath.app_23335.R;

public class UrlUtils {
	public static final String BLANK_IMAGE_ENCODED_URL = "http://cdn.example/i/1-1/ca/aHR0cDovL2Nkbi5tYmxyZC5jb20vaS8xLTEvY2EvYUhSMGNEb3ZMMjF2WW1sc1pYSnZZV1JwWlM1amIyMHZhVzFuTHpGNE1TNXdibWMs";
	public static final String BLANK_IMAGE_URL = "http://cdn.example/i/1-1/ca/aHR0cDovL21vYmlsZXJvYWRpZS5jb20vaW1nLzF4MS5wbmc,";
	public static final String TAG = UrlUtils.class.getName();
	
	/**
	 * Returns the full MoRo URL
	 * 
	 * @param controllerClass
	 * @param catId
	 * @param dataId
	 * @param dataType
	 * @return
	 */
	public static String buildMoroUrl(String controllerClass, String catId, String dataId, String dataType) {
		// The separator starts as "?" and switches to "&" after the first parameter. Values are
		// appended as given, with no URL encoding.
		String url = Strings.build("moro://", controllerClass);
		String spacer = "?";
		if (!Utils.isEmpty(catId)) {
			url = Strings.build(url, spacer, "category_id=", catId);
			spacer = "&";
		}
		if (!Utils.isEmpty(dataId)) {
			url = Strings.build(url, spacer, "id=", dataId);
			spacer = "&";
		}
		if (!Utils.isEmpty(dataType)) {
			url = Strings.build(url, spacer, "data_type=", dataType);
		}
		
		return url;
	}//-- end method buildMoroUrl() --//
	
	/**
	 * Returns the full MoRo URL with the optional show id String parameter
	 * 
	 * @param controllerClass
	 * @param catId
	 * @param dataId
	 * @param dataType
	 * @param showId
	 * @return
	 */
	public static String buildMoroUrl(String controllerClass, String catId, String dataId, String dataType, String showId) {
		String url = buildMoroUrl(controllerClass, catId, dataId, dataType);

		if (!Utils.isEmpty(showId)) {
			
			url = Strings.build(url, "&", "show_id=", showId);
		}
		return url;
	}//-- end method buildMoroUrl() --//

	/**
	 * Returns the full MoRo URL with the optional image URL String parameter
	 * 
	 * @param controllerClass
	 * @param catId
	 * @param dataId
	 * @param dataType
	 * @param imageUrl
	 * @return
	 */
	public static String buildMoroUrlWithImage(String controllerClass, String catId, String dataId, String dataType, String imageUrl) {
		String url = buildMoroUrl(controllerClass, catId, dataId, dataType);

		if (!Utils.isEmpty(imageUrl)) {
			url = Strings.build(url, "&", "image_url=", imageUrl);
		}
		return url;
	}//-- end method buildMoroUrlWithImage() --//
	
	
	public static boolean isHttpUrl(String url) {
		return !Utils.isEmpty(url) && url.contains("http://");
	}
	
	
	public static boolean isHttpsUrl(String url) {
		return !Utils.isEmpty(url) && url.contains("https://");
	}
	
	
	/**
	 * Checks to see whether url represents a MoRo picture
	 * @param url
	 * @return
	 */
	public static boolean isMoroImageUrl(String url) {
		if (Utils.isEmpty(url)) return false;

        // the blank placeholder images are never treated as MoRo images
        if (url.equalsIgnoreCase(BLANK_IMAGE_URL) || url.equalsIgnoreCase(BLANK_IMAGE_ENCODED_URL)) {
            return false;
        }
		
		String bits[] = url.split("/");
		// Dashes are removed before parsing, so "640-480" checks as 640480. An empty or non-digit
		// segment fails Long.parseLong and gives false.
		boolean isMoro = bits.length > 4 && Utils.isNumeric(bits[4].replace("-", ""));
		if (!isMoro) {
			L.v(TAG, "Image URL not in MoRo format: " + url);
		}

		
		return isMoro;
	}//-- end method isMoroImageUrl() --//
	
	
	public static boolean isMoroUrl(String url) {
		return !Utils.isEmpty(url) && url.contains("moro://");
	}
	
	
	/**
	 * Checks to see whether url represents a Google Map
	 * @param url
	 * @return
	 */
	public static boolean isMapUrl(String url) {
		return !Utils.isEmpty(url) && url.contains("maps.google.com");
	}//-- end method isMapUrl() --//

	
	/**
	 * Checks to see whether url represents Google Play app page
	 * @param url
	 * @return
	 */
	public static boolean isPlayStoreUrl(String url) {
		return !Utils.isEmpty(url) && (url.contains("market://") || url.contains("play.google.com"));
	}
	
	
	/**
	 * Checks to see whether url represents a phone number
	 *
	 * @param url
	 * @return
	 */
	public static boolean isPhoneUrl(String url) {
		return !TextUtils.isEmpty(url) && url.startsWith("tel:");
	}

	/**
	 * If the specified MoRo url is an image, returns the height and width.
	 * 
	 * @param url
	 * @return
	 */
	public static Point getSize(String url) {
		Point p = null;
		if (UrlUtils.isMoroImageUrl(url)) {
			try {
				// "640-480" gives Point(640, 480). A segment with no dash throws on chunks[1], and
				// the catch leaves p null. Callers get null for non-MoRo URLs too.
				String dimensions = url.split("/")[4];
				String[] chunks = dimensions.split("-");					
				int width = Integer.parseInt(chunks[0]);
				int height = Integer.parseInt(chunks[1]);
				p = new Point(width, height);
			} catch (Exception e) {
				L.e(TAG, "Failed to get size from url: " + url, e);	
			}//-- end catch --//	
		}//-- end if --//
		return p;
	}//-- end method getSize() --//	


	/**
	 * Manipulates MoRo image URLs such that the presented image is
	 * scaled to the given width, taking into account the maximum height.
	 * 
	 * @param url
	 * @param maxWidth
	 * @param maxHeight
	 * @return
	 */
	public static String changeWidthScaledPhotocard(String url, int maxWidth, int maxHeight) {
		// Returns the URL unchanged if it is not a MoRo image or if any step throws, such as a
		// zero size or fewer than six segments.
		if (UrlUtils.isMoroImageUrl(url)) {
			//get w, h
			try {
				String[] bits = url.split("/");
				String[] d = bits[4].split("-");
				boolean swap = false;
				
				int w = Integer.parseInt(d[0]);
				int h = Integer.parseInt(d[1]);
				
				// Works on the short side first, and the swap is undone at the end. For example,
				// 800-600 with maxWidth 300 and maxHeight 350 becomes w=600, h=800. That gives
				// hNew=400, which is over 350, so wNew=600*350/800=262 and hNew=350, and the
				// result is written back as "350-262".
				if (w > h) {
					w = Integer.parseInt(d[1]);
					h = Integer.parseInt(d[0]);
					swap = true;
				}
				// Integer division truncates.
				int hNew = h * maxWidth / w;
				int wNew = maxWidth;

				if (hNew > maxHeight) {
					wNew = w * maxHeight / h;					
					hNew = maxHeight;					
				}
				
				if (swap) {
					bits[4] = Strings.build(String.valueOf(hNew), "-", String.valueOf(wNew));
				} else {
					bits[4] = Strings.build(String.valueOf(wNew), "-", String.valueOf(hNew));
				}
								
				// Throws and falls back to the original URL if there is no segment after the size.
				bits[5] = "swpng";
				
				StringBuffer sb = new StringBuffer();		
				// blank the segment following the scheme
				bits[1] = "";
				int i = 0;
				for (String b: bits) { 
					if (i++ > 0) sb.append("/");
					sb.append(b); 
				}
				
				L.v(TAG, "Orig (Backgrounds.GRID): " + url);
				L.v(TAG, "New (Backgrounds.GRID): " + sb.toString());
				
				return sb.toString();
			} catch ( Exception e) {
				L.e(TAG, "Failed to manipulate grid background URL: " + url, e);
			}
		}
		return url;
	}//-- end method changeWidthScaledPhotocard() --//

	
	/** 
	 * Returns the list image url for a given data row 
	 * 
	 * @param dataRow
	 * @return
	 */
	public static String getListImageUrl(DataRow dataRow) {
		// List views prefer the thumbnail. The last fallback is returned even when it is empty or
		// null.
		String url = dataRow.getValue(R.string.K_THUMBNAIL);
		if (!TextUtils.isEmpty(url)) return url;
		
		url = dataRow.getValue(R.string.K_ORIGINAL_IMAGE);
		if (!TextUtils.isEmpty(url)) return url;
		
		url = dataRow.getValue(R.string.K_IMG);
		if (!TextUtils.isEmpty(url)) return url;
		
		return dataRow.getValue(R.string.K_FULLSIZE);
	}//-- end method getListImageUrl() --//
	
	
	/**
	 * Returns the detail image url for a given data row 
	 * 
	 * @param dataRow
	 * @return
	 */
	public static String getDetailImageUrl(DataRow dataRow) {
		// Detail views try the same keys in reverse size order: full size first, thumbnail last.
		String url = dataRow.getValue(R.string.K_FULLSIZE);
		if (!TextUtils.isEmpty(url)) return url;
		
		url = dataRow.getValue(R.string.K_ORIGINAL_IMAGE);
		if (!TextUtils.isEmpty(url)) return url;
		
		url = dataRow.getValue(R.string.K_IMG);
		if (!TextUtils.isEmpty(url)) return url;
		
		return dataRow.getValue(R.string.K_THUMBNAIL);
	}//-- end method getDetailImageUrl() --//

	
	/**
	 * Sets all cached MoRo URLs to point to their local disk copies. This allows any client
	 * code to simply rip out any MoRo urls and set the image to the UI without making any
	 * kind of check with respect to where the image really resides (disk or network).
	 * 
	 * @param model
	 */
	public static void setupLocalUrls(AbstractDataRowModel model) {
		// Rewrites rows in place. Each key is replaced by its disk path only when it is non-empty
		// and DataAccess reports it on disk, so a row can end up mixing local and remote URLs.
		for (DataRow dataRow :  model.getData()) {
			String fullsizeUrl = dataRow.getValue(R.string.K_FULLSIZE);
			if (!TextUtils.isEmpty(fullsizeUrl) && DataAccess.isOnDisk(fullsizeUrl)) {
				dataRow.setValue(R.string.K_FULLSIZE, DataAccess.getDiskPath(fullsizeUrl));
			}

			fullsizeUrl = dataRow.getValue(R.string.K_ORIGINAL_IMAGE);
			if (!TextUtils.isEmpty(fullsizeUrl) && DataAccess.isOnDisk(fullsizeUrl)) {
				dataRow.setValue(R.string.K_ORIGINAL_IMAGE, DataAccess.getDiskPath(fullsizeUrl));
			}

			fullsizeUrl = dataRow.getValue(R.string.K_IMG);
			if (!TextUtils.isEmpty(fullsizeUrl) && DataAccess.isOnDisk(fullsizeUrl)) {
				dataRow.setValue(R.string.K_IMG, DataAccess.getDiskPath(fullsizeUrl));
			}

			String thumbUrl = dataRow.getValue(R.string.K_THUMBNAIL);
			if (!TextUtils.isEmpty(thumbUrl) && DataAccess.isOnDisk(thumbUrl)) {
				dataRow.setValue(R.string.K_THUMBNAIL, DataAccess.getDiskPath(thumbUrl));
			}

			String rowUrl = dataRow.getValue(R.string.K_ROW_IMAGE);
			if (!TextUtils.isEmpty(rowUrl) && DataAccess.isOnDisk(rowUrl)) {
				dataRow.setValue(R.string.K_ROW_IMAGE, DataAccess.getDiskPath(rowUrl));
			}

			String featuredUrl = dataRow.getValue(R.string.K_FEATURED_IMAGE);
			if (!TextUtils.isEmpty(featuredUrl) && DataAccess.isOnDisk(featuredUrl)) {
				dataRow.setValue(R.string.K_FEATURED_IMAGE, DataAccess.getDiskPath(featuredUrl));
			}

			String imgUrl = dataRow.getValue(R.string.K_IMGURL);
			if (!TextUtils.isEmpty(imgUrl) && DataAccess.isOnDisk(imgUrl)) {
				dataRow.setValue(R.string.K_IMGURL, DataAccess.getDiskPath(imgUrl));
			}
		}//-- end for --//
	}//-- end method setupLocalUrls() --//




}//-- end class UrlUtils --//
