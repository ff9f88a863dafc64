package com.zalralor.devpackage.interactivemap;

import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Collections;
import java.util.List;

/** the interactive map's locations (plist "locations" array), as CategoriesHelper reads them */
public class InteractiveMapModel extends AbstractDataRowModel {

	public static final String TAG = InteractiveMapModel.class.getName();
	private static final long serialVersionUID = 1L;

	public InteractiveMapModel(String url) throws Exception {
		final List<String> keys = Collections.emptyList();
		parseSimpleList((NSDictionary) PropertyListParser.parse(HttpClient.get().getBinary(url)), "locations", keys);
	}
}
