package com.zalralor.models;

import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.turfpath.app_23335.R;

import java.util.Collections;

public class LinksModel extends AbstractDataRowModel {

	private static final long serialVersionUID = 1L;
	public static final String TAG = LinksModel.class.getName();
	public static final int TITLE = R.string.K_TITLE;
	public static final int LINK = R.string.K_LINK;
	public static final int EXTERNAL_BROWSER = R.string.K_EXTERNAL_BROWSER;

	/**
	 * Rows come from the "profiles" array with no keys omitted. The constants are R.string
	 * resource ids, not key strings.
	 */
	public LinksModel(String url) throws Exception { 
		NSDictionary rootNsDictionary = (NSDictionary) PropertyListParser.parse(HttpClient.get().getBinary(url));
		parseSimpleList(rootNsDictionary, "profiles", Collections.<String>emptyList()); 
	}
}
