package com.zalralor.devpackage.user;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Collections;
import java.util.List;

/** a user's friends (following, followers or blocked): the plist's "friends" array */
public class FriendsModel extends AbstractDataRowModel {
	public static final String TAG = FriendsModel.class.getName();
	private static final long serialVersionUID = 1L;

	public static final int DEVICE_ID = R.string.K_DEVICE_ID;
	public static final int NICKNAME = R.string.K_NICKNAME;
	public static final int PROFILE_IMAGE = R.string.K_PROFILE_IMAGE;

	public FriendsModel(final String url) throws Exception {
		final List<String> keys = Collections.emptyList();
		parseSimpleList((NSDictionary) PropertyListParser.parse(HttpClient.get().getBinary(url)), "friends", keys);
	}
}
