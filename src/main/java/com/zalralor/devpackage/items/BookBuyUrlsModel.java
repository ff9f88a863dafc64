/*
 * Downloads a binary property list from a URL and converts its root dictionary into a DataRow
 * without the omitted keys. It then fills the inherited dataRows list with the rows found under
 * extras/children.
 */
package com.zalralor.devpackage.items;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.NSUtils;
import com.zalralor.models.DataRow;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Arrays;
import java.util.List;

public class BookBuyUrlsModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;
	public static final String TAG = BookBuyUrlsModel.class.getName();
	
	
	public static final int TITLE = R.string.K_TITLE;
	public static final int URL = R.string.K_MUSIC_URL;
	
	private List<String> omittedKeys = Arrays.asList(
			"entity_id", "parent_id", "bg_img","header_img", "body", "created", "modified", "hidden", "extras_section_id", "sortorder"
	);

	private DataRow dataRow;
	
	/**
	 * Network and parse failures propagate to the caller, and a root that is not a dictionary
	 * fails the cast with ClassCastException. If there is no extras child, dataRows is left as the
	 * base class set it up.
	 */
	public BookBuyUrlsModel(String url) throws Exception {
		NSDictionary results = (NSDictionary) PropertyListParser.parse(HttpClient.get().getBinary(url));
		dataRow = NSUtils.parseDictComplete(results, omittedKeys);
		
		if(dataRow.hasChild("extras")){
			DataRow extrasDataRow = dataRow.getChild("extras");
			if(extrasDataRow != null) dataRows.addAll(extrasDataRow.getChildren("children"));
		}
	}


}
