/*
 * Downloads a property list from the given URL, parses it, and collects the "body" string of each
 * entry in its "updates" array. All work happens in the constructor, and the inherited ready flag
 * is set only after every entry has been read.
 */
package com.zalralor.model.client;

import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.NSUtils;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.util.ArrayList;
import java.util.List;

public class UpdatesModel extends AbstractDataRowModel {

	private static final long serialVersionUID = 1L;
	public static final String TAG = UpdatesModel.class.getName();

	private List<String> updateStrings = new ArrayList<>();

	public UpdatesModel(String url) throws Exception {
		// Fails by casting or null errors if the root is not a dictionary or "updates" is absent;
		// these propagate out of the constructor.
		NSDictionary rootNsDictionary = (NSDictionary) PropertyListParser.parse(HttpClient.get().getBinary(url));
		NSObject[] children = ((NSArray) rootNsDictionary.objectForKey("updates")).getArray();

		for (NSObject nsObject : children) {
			NSDictionary childDictionary = (NSDictionary) nsObject;
			updateStrings.add(NSUtils.parseString(childDictionary, "body"));
		}
		forceIsDataReady = true;
	}

	public List<String> getUpdates() {
		// Returns the live internal list.
		return updateStrings;
	}
}
