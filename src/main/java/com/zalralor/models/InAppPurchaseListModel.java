/*
 * Builds one record per in-app purchase offer from a downloaded property list. The constructor
 * parses the URL's content, takes the "iap" array, converts each dictionary in it with
 * NSUtils.parseDictComplete without omitting any keys, and appends each result to the inherited
 * dataRows in array order. The int constants hold Android string resource ids.
 */
package com.zalralor.models;

import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.NSUtils;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.turfpath.app_23335.R;

import java.util.Collections;

public class InAppPurchaseListModel extends AbstractDataRowModel {

	private static final long serialVersionUID = 1L;
	public static final String IAP = "iap"; 
	public static final String TAG        = InAppPurchaseListModel.class.getName();
	public static final int URL           = R.string.URL;
	public static final int PRODUCT       = R.string.K_ANDROID_PRODUCT;
	public static final int TITLE     	  = R.string.K_TITLE;
	public static final int PRICE     	  = R.string.K_PRICE;
	public static final int DESCRIPTION   = R.string.K_DESCRIPTION;
	public static final int PREVIEW       = R.string.K_PREVIEW_URL;
	public static final int TERM		  = R.string.K_TERM;


	public InAppPurchaseListModel(String url) throws Exception {
		NSDictionary rootNsDictionary = (NSDictionary) PropertyListParser.parse(HttpClient.get().getBinary(url));
		NSDictionary dictionary = (NSDictionary) rootNsDictionary;
		// If "iap" is missing this is null and the loop below throws; a non-dictionary entry fails
		// its cast instead.
		NSArray nsArray = (NSArray) dictionary.objectForKey(IAP);
		for (NSObject nsObject : nsArray.getArray())  {
			NSDictionary nsDictionary = (NSDictionary) nsObject;
			DataRow dr = NSUtils.parseDictComplete(nsDictionary, Collections.<String>emptyList());
			dataRows.add(dr);
		}
	}
}
