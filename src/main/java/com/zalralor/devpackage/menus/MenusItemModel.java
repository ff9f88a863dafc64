/*
 * Downloads a binary property list for one menu item and flattens its whole top-level dictionary
 * into a single DataRow, skipping the thumbnail and comment-count keys. The detail screen reads
 * this row through getFirst(). All work happens in the constructor, so a network, parse or cast
 * failure escapes as its Exception.
 */
package com.zalralor.devpackage.menus;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.NSUtils;
import com.zalralor.models.DataRow;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Arrays;
import java.util.List;

public class MenusItemModel extends AbstractDataRowModel {

	private static final long serialVersionUID = 1L;
	private static final String KEY_THUMBNAIL = "thumbnail";
	private static final String KEY_COMMENTS_TOTAL = "total_comments";

	/**
	 * These are string resource IDs used as keys for DataRow.getValue, not the text values
	 * themselves.
	 */
	public static final int CAPTION = R.string.K_CAPTION;
	public static final int PRICE_DETAIL = R.string.PRICE_DETAIL;
	public static final int NAME = R.string.K_NAME;
	public static final int PRICE = R.string.K_PRICE;


	public static final String TAG = MenusItemModel.class.getName();

	private List<String> omittedKeys = Arrays.asList(new String[] {KEY_COMMENTS_TOTAL, KEY_THUMBNAIL});

	public MenusItemModel(String url) throws Exception {

		// If the root of the list is not a dictionary, this cast throws.
		NSDictionary plist = (NSDictionary) PropertyListParser.parse(HttpClient.get().getBinary(url));

		DataRow dr = NSUtils.parseDictComplete(plist, omittedKeys);

		dataRows.add(dr);
	}
}
