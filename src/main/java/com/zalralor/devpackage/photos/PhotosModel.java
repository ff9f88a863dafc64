/*
 * Downloads a binary property list from a URL and turns its "photos" array into data rows,
 * skipping the keys in omittedKeys. The constants link short names to the string-resource keys
 * that other photo classes read. LOCKED_PHOTO_ALPHA sets how opaque the gallery's lock overlay is.
 */
package com.zalralor.devpackage.photos;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Arrays;
import java.util.List;

public class PhotosModel extends AbstractDataRowModel {
							
	public static final String TAG = PhotosModel.class.getName();
	private static final long serialVersionUID = 1L;
	private List<String> omittedKeys = Arrays.asList(new String[]{
			  											
			  												"type",
			  												"category_id",
			  												"allowSave",
			  												"width",
			  												"height",
			  												"cropped",
			  												"iap_id"});

	
	public static final int HIDDEN = R.string.K_HIDDEN;
	/**
	 * On the 0–255 alpha scale, 245 is about 96% opaque.
	 */
	public static final int LOCKED_PHOTO_ALPHA = 245;
	public static final int CAPTION = R.string.K_CAPTION;
	public static final int GUID = R.string.K_GUID;
	public static final int THUMBNAIL = R.string.K_THUMBNAIL;
	public static final int FULLSIZE = R.string.K_FULLSIZE;
	public static final int COMMENTS = R.string.K_COMMENTS;
	public static final int UNLOCK_GROUP_ID = R.string.K_UNLOCK_GROUP_ID;
	public static final int UNLOCK_METHOD = R.string.K_UNLOCK_METHOD;
	
	
	/**
	 * The download and parse run on the calling thread. Any network or parse error is passed to
	 * the caller through the thrown Exception.
	 */
	public PhotosModel(String url) throws Exception{
		parseSimpleList((NSDictionary)PropertyListParser.parse(HttpClient.get().getBinary(url)),"photos",omittedKeys);
	}
	
}
