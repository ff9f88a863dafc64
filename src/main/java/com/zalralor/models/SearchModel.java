/*
 * Loads search results: the constructor downloads a property list, parses it as a dictionary, and
 * passes its "search" entry to the inherited parseSimpleList with "created" omitted. The string
 * constants are result type names and the int constants hold Android string resource ids.
 */
package com.zalralor.models;

import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.turfpath.app_23335.R;

import java.util.Arrays;
import java.util.List;

public class SearchModel extends AbstractDataRowModel {

	private static final long serialVersionUID = 1L;
	public static final String TAG = SearchModel.class.getName();
	
	public static final String TYPE_MUSIC = "music";
	public static final String TYPE_VIDEOS = "videos";
	public static final String TYPE_PHOTOS = "photos";
	public static final String TYPE_SHOWS = "shows";
	public static final String TYPE_SHOW_PHOTOS = "showphotos";
	public static final String TYPE_NEWS = "news";
	
	public static final int TYPE = R.string.K_TYPE; 
	public static final int CONTROLLER = R.string.K_CONTROLLER;
	public static final int GUID = R.string.K_GUID;
	public static final int IMGURL = R.string.K_IMGURL;
	public static final int BODY = R.string.K_BODY;
	
	private List<String> omittedKeys = Arrays.asList("created");
	
	/**
	 * Any download, parse or cast failure propagates as an exception from the constructor.
	 */
	public SearchModel(String url) throws Exception {
	    NSDictionary rootNsDictionary = (NSDictionary) PropertyListParser.parse(HttpClient.get().getBinary(url));
	    parseSimpleList(rootNsDictionary, "search", omittedKeys);
	}
}
