/*
 * Downloads a binary property list from the given URL in the constructor. It fills the model from
 * the entries under "going_users", dropping the tw_image and fb_image keys. A root that is not a
 * dictionary fails with ClassCastException.
 */
package com.zalralor.devpackage.events;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Arrays;
import java.util.List;

public class EventGoingUsersModel extends AbstractDataRowModel {

	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unused")
	public final static String TAG = EventGoingUsersModel.class.getName();

	public final static int ID = R.string.K_ID;
	public final static int NICKNAME = R.string.K_NICKNAME;
	public final static int PROFILE_IMAGE = R.string.K_PROFILE_IMAGE;
	private List<String> omittedKeys = Arrays.asList(new String[] {"tw_image", "fb_image"});

	public EventGoingUsersModel(String url) throws Exception {

		byte[] bytes = HttpClient.get().getBinary(url);
		NSDictionary root = (NSDictionary) PropertyListParser.parse(bytes);
		parseSimpleList(root, "going_users", omittedKeys);
	}
}
