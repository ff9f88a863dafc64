/*
 * Loads one page of top users. The constructor fetches the URL as bytes and parses them as a
 * property list whose root must be a dictionary. It then reads the dictionary's "users" entry into
 * data rows with an empty key list. Any network, parse or cast failure is thrown from the
 * constructor. The constants alias the string resource ids used as row keys and period filters.
 */
package com.zalralor.devpackage.topusers;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Collections;
import java.util.List;

public class TopUsersModel extends AbstractDataRowModel {
	public static final String TAG = TopUsersModel.class.getName();	
	private static final long serialVersionUID = 1L;		
	

	public static final int DEVICE_ID = R.string.K_DEVICE_ID;
	public static final int NICKNAME = R.string.K_NICKNAME;
	public static final int TOTAL = R.string.K_TOTAL;
	public static final int PROFILE_IMAGE = R.string.K_PROFILE_IMAGE;
	
	public static final int ALL_TIME = R.string.ALL;
	public static final int MONTHLY = R.string.MONTHLY;
	public static final int WEEKLY = R.string.WEEKLY;
	public static final int DAILY = R.string.DAILY;

	
	public TopUsersModel(final String url) throws Exception {
		final List<String> keys = Collections.emptyList();
		final byte[] data = HttpClient.get().getBinary(url);
		NSDictionary pListObject = (NSDictionary) PropertyListParser.parse(data);		
		parseSimpleList(pListObject, "users", keys);
	}
}
