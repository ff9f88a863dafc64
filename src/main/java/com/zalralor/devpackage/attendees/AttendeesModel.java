/*
 * Builds the attendee rows. It downloads a binary property list from the given URL, parses it to
 * an NSDictionary and passes the entries under "attendees" to parseSimpleList. The key constants
 * are string resource ids used as row keys.
 */
package com.zalralor.devpackage.attendees;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Arrays;
import java.util.List;

public class AttendeesModel extends AbstractDataRowModel {

	private static final long serialVersionUID = 1L;

	// Keys
	static final int FIRST_NAME = R.string.K_FIRST_NAME;
	static final int LAST_NAME = R.string.K_LAST_NAME;
	static final int COMPANY = R.string.K_COMPANY;
	public static final int COUNTRY = R.string.K_COUNTRY;
	public static final int THUMBNAIL = R.string.K_THUMBNAIL;
	static final int URL = R.string.K_MUSIC_URL;
	static final int TWITTER = R.string.K_TWITTER;

	/**
	 * Tells parseSimpleList to leave the "id" entry out of each parsed row.
	 */
	private List<String> omittedKeys = Arrays.asList("id");
	
	public AttendeesModel(String url) throws Exception {
		parseSimpleList((NSDictionary) PropertyListParser.parse(HttpClient.get().getBinary(url)), "attendees", omittedKeys);
	}
}
