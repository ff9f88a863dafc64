/*
 * Downloads a binary property list from the given URL, turns its "photos" entries into data rows
 * without the keys in omittedKeys, and then marks the model as ready. EventPhotosFragment receives
 * this model in onDataReady and shows its rows in a grid.
 */
package com.zalralor.devpackage.events;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Arrays;
import java.util.List;

public class EventPhotosModel extends AbstractDataRowModel {

	public static final String TAG = EventPhotosModel.class.getName();
	
	public static final int	ID = R.string.K_ID;
	public static final int GUID = R.string.K_GUID;
	public static final int THUMBNAIL = R.string.K_THUMBNAIL;
	public static final int COMMENTS = R.string.K_COMMENTS;
	public static final int SHOW_ID = R.string.K_SHOW_ID;

	private static final long serialVersionUID = 1L;

	private List<String> omittedKeys = Arrays.asList("entity_id", "show_id", "imgpath", "created", "device_id", "photocard", "photocard_id");

	public EventPhotosModel(String plistUrl) throws Exception {
		NSDictionary dict = (NSDictionary) PropertyListParser.parse(HttpClient.get().getBinary(plistUrl));
		parseSimpleList(dict, "photos", omittedKeys);
		// Set only after parsing has finished without throwing.
		forceIsDataReady = true;
	}

}
