/*
 * Reads a store link and a donation flag from the root of a downloaded property list, then marks
 * the inherited data as ready.
 */
package com.zalralor.models;

import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.NSUtils;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

public class StoreModel extends AbstractDataRowModel {

	private static final long serialVersionUID = 1L;
	public static final String TAG = StoreModel.class.getName();
	
	private String storeLink;
	private String donation;
	
	public StoreModel(String url) throws Exception {
	    NSDictionary rootNsDictionary = (NSDictionary) PropertyListParser.parse(HttpClient.get().getBinary(url));
	    storeLink = NSUtils.parseString(rootNsDictionary, "link");
	    donation = NSUtils.parseString(rootNsDictionary, "donation");
	    forceIsDataReady = true;
	}

	public String getLink() {
		return storeLink;
	}
	
	public boolean isDonation() {
		// True only for the exact string "1"; the literal on the left keeps a null donation from
		// throwing.
		return "1".equals(donation);
	}

}
