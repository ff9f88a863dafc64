/*
 * Downloads a binary property list, reads the header image string, and parses the "menusections"
 * array into dataRows with parseSimpleList, skipping "currency" keys. MenusActivity reads
 * getData() as the list of sections.
 */
package com.zalralor.devpackage.menus;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.NSUtils;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Arrays;
import java.util.List;

public class MenusModel extends AbstractDataRowModel {

	/**
	 * Holds whatever NSUtils.parseString returned for "header_image". getMenuHeader hands it back
	 * unchanged.
	 */
	private String headerImage;

	private static final long serialVersionUID = 1L;
	private static final String KEY_MENU_SECTIONS = "menusections";
	private static final String KEY_MENU_HEADER_IMAGE = "header_image";

	public static final int GUID = R.string.K_GUID;
	public static final int TITLE = R.string.K_TITLE;
	public static final int SUBTITLE = R.string.K_SUBTITLE;

	public static final String TAG = MenusModel.class.getName();

	/**
	 * Field initializers run before the constructor body, so this list is already set when
	 * parseSimpleList uses it.
	 */
	private List<String> omittedKeys = Arrays.asList(new String[] {"currency"});

	public MenusModel(String url) throws Exception {

		NSDictionary plist = (NSDictionary) PropertyListParser.parse(HttpClient.get().getBinary(url));

		this.headerImage = NSUtils.parseString(plist, KEY_MENU_HEADER_IMAGE);

		// The sections are added to dataRows, which getData() exposes to the list screen.
		parseSimpleList(plist, KEY_MENU_SECTIONS, omittedKeys);
	}

	public String getMenuHeader(){
		return this.headerImage;
	}
}
