/*
 * Downloads a property list from the given URL inside the constructor, takes its "user" dictionary
 * and turns it into one DataRow appended to `dataRows`. Because the download is blocking,
 * construction has to happen off Android's main thread. A parse failure, or a non-dictionary
 * value, propagates out as an exception. The int constants alias R.string.K_* resource ids, so
 * callers can read fields with getValue(NICKNAME) and similar calls.
 */
package com.zalralor.devpackage.user;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.NSUtils;
import com.zalralor.models.DataRow;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Arrays;
import java.util.List;

public class UserProfileModel extends AbstractDataRowModel {
	
	public static final String TAG = UserProfileModel.class.getName();
	private static final long serialVersionUID = 1L;
	
	public static final int CREATED				= R.string.K_CREATED;
	public static final int NICKNAME			= R.string.K_NICKNAME;
	public static final int PROFILE_IMAGE		= R.string.K_PROFILE_IMAGE;
	public static final int DEVICE_ID			= R.string.K_DEVICE_ID;
	public static final int FACEBOOK_ID			= R.string.K_FACEBOOK_ID;
	public static final int TWITTER_ID			= R.string.K_TWITTER_ID;
	public static final int GUID				= R.string.K_GUID;
	public static final int TOTAL_POINTS		= R.string.K_TOTAL_POINTS;
	public static final int TODAYS_POINTS  		= R.string.K_TODAYS_POINTS;
	public static final int RANK  				= R.string.K_RANK;
	public static final int TOTAL_COMMENTS		= R.string.K_TOTAL_COMMENTS;
	public static final int TOTAL_MESSAGES		= R.string.K_TOTAL_MESSAGES;
	/**
	 * The count constants drop the `_COUNT` suffix in their keys; for example, FOLLOWERS_COUNT
	 * reads K_FOLLOWERS.
	 */
	public static final int FOLLOWERS_COUNT		= R.string.K_FOLLOWERS;
	public static final int FOLLOWING_COUNT		= R.string.K_FOLLOWING;
	public static final int BLOCKED_COUNT		= R.string.K_BLOCKED;
	public static final int TOTAL_SENT			= R.string.K_TOTAL_SENT;
	public static final int TOTAL_SHARED		= R.string.K_TOTAL_SHARED;
	public static final int TOTAL_LIKES			= R.string.K_TOTAL_LIKES;
	public static final int TOTAL_FANWALL		= R.string.K_TOTAL_FANWALL;
	public static final int STATUS				= R.string.K_STATUS;
	public static final int DIRECT_MESSAGING	= R.string.K_DIRECT_MESSAGING;
	public static final int IS_FRIEND			= R.string.K_IS_FRIEND;
	public static final int IS_BLOCKED			= R.string.K_IS_BLOCKED;
	public static final int SAVE_LOCATION		= R.string.K_SAVE_LOCATION;
	
	/**
	 * Keys passed to parseDictComplete to be left out of the row.
	 */
	private List<String> omittedKeys = Arrays.asList("title", "app_id", "since", "device_profile", "gowalla_id");


	public UserProfileModel(String url) throws Exception {
		// A blocking network read; any HTTP error surfaces through the constructor's throws
		// clause.
		byte[] xml = HttpClient.get().getBinary(url);
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(xml);
		// The profile sits under "user" in the root dictionary; the cast fails if that value is
		// some other plist type.
		NSDictionary userDict = (NSDictionary) rootDict.objectForKey("user");
		DataRow dataRow = NSUtils.parseDictComplete(userDict, omittedKeys);
		dataRows.add(dataRow);
	}

}
