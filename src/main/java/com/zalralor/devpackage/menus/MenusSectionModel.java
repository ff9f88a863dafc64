/*
 * Builds a list of menu rows from a property list fetched over the network. The constructor
 * downloads the bytes at the given URL, parses them and passes the root dictionary to the
 * inherited list parser. The int constants are string-resource ids used as row keys.
 */
package com.zalralor.devpackage.menus;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Arrays;
import java.util.List;

@SuppressWarnings("serial")
public class MenusSectionModel extends AbstractDataRowModel {
	
	private static final long serialVersionUID = 1L;
	
	public static final String TAG = MenusSectionModel.class.getName();
	
	public static final int GUID = R.string.K_GUID;
	public static final int NAME = R.string.K_NAME;
	public static final int THUMBNAIL = R.string.K_THUMBNAIL;
	public static final int CURRENCY = R.string.K_CURRENCY;
	public static final int CAPTION = R.string.K_CAPTION;
	public static final int PRICE = R.string.K_PRICE;
	
	/**
	 * These entry keys are passed to the parser as the keys to leave out of each row.
	 */
	private List<String> omittedKeys = Arrays.asList("price_detail","total_comments");
	
	public MenusSectionModel(String url) throws Exception {
		
		// A root that is not a dictionary fails the cast with a ClassCastException. That error,
		// like any fetch or parse error, propagates out of the constructor.
		parseSimpleList((NSDictionary)PropertyListParser.parse( HttpClient.get().getBinary(url) ), "items", omittedKeys);

	}

}
