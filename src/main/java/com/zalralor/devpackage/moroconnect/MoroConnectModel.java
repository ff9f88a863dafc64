/*
 * Parses the app list for the gallery from raw property-list bytes. The root must be a dictionary,
 * and its apps entry goes to the inherited list parser with the gloss_effect key left out. The int
 * constants are string-resource ids naming each row's fields.
 */
package com.zalralor.devpackage.moroconnect;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Arrays;
import java.util.List;

@SuppressWarnings("serial")
public class MoroConnectModel extends AbstractDataRowModel {

	private static final long serialVersionUID = 1L;

	static final String TAG = MoroConnectModel.class.getName();
	
	public static final int ID = R.string.K_ID;
	public static final int NAME = R.string.K_NAME;
	public static final int ICON_IMG = R.string.K_ICON_IMG;
	public static final int LOADER_IMG = R.string.K_LOADER_IMG;
	public static final int TIER = R.string.K_TIER;
	
	private List<String> omittedKeys = Arrays.asList("gloss_effect");

	public MoroConnectModel(byte[] bytes) throws Exception {
		
		NSDictionary rootDict = (NSDictionary)PropertyListParser.parse(bytes);
		
		parseSimpleList(rootDict, "apps", omittedKeys);
		
	}
	
}
