/*
 * Loads a user's favorites list: the constructor downloads a property list from the URL, parses it
 * as a dictionary, and hands the "favorites" entry to the inherited parseSimpleList with "created"
 * as the omitted key. The int constants hold Android string resource ids from R.string.
 */
package com.zalralor.models;

import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.turfpath.app_23335.R;

import java.util.Arrays;
import java.util.List;

public class FavoritesModel extends AbstractDataRowModel {

	private static final long serialVersionUID = 1L;
	public static final String TAG = FavoritesModel.class.getName();
	public static final int SHOW_ID 	= R.string.SHOW_ID;	
	public static final int CONTENT_GUID = R.string.K_CONTENT_GUID;	
	public static final int ID          = R.string.K_ID;
	public static final int BODY        = R.string.K_BODY;
	public static final int IMGURL      = R.string.K_IMGURL;
	public static final int TYPE		= R.string.K_TYPE; 
	public static final int CONTROLLER  = R.string.K_CONTROLLER; 
	
	private List<String> omittedKeys = Arrays.asList("created");
	
	public FavoritesModel(String url) throws Exception { 
		// Throws from the constructor if the download fails or the root is not a dictionary.
		NSDictionary rootNsDictionary = (NSDictionary) PropertyListParser.parse(HttpClient.get().getBinary(url));
		parseSimpleList(rootNsDictionary, "favorites", omittedKeys); 
	}
}
