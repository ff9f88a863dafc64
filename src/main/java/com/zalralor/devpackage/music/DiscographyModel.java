/*
 * Holds albums downloaded as a binary property list. The constructor fetches the URL through
 * HttpClient, parses the bytes, and fills rows from the root dictionary's albums entry, dropping
 * the keys in omittedKeys. The int constants are string resource ids used as keys when reading
 * values from each DataRow. Any download or parse failure is thrown from the constructor, so no
 * half-filled model is returned.
 */
package com.zalralor.devpackage.music;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Arrays;
import java.util.List;

public class DiscographyModel extends AbstractDataRowModel {
	
	private final static long serialVersionUID = 1L;
	public final static String TAG = DiscographyModel.class.getName();

	//keys of the values in each album DataRow
	public final static int TITLE		        	= R.string.K_TITLE;
	public final static int DESCRIPTION    			= R.string.K_DESCRIPTION;
	public final static int CFIMAGE		   			= R.string.K_CFIMAGE;
	public final static int THUMBNAIL   			= R.string.K_THUMBNAIL;
	public final static int GUID 					= R.string.K_GUID;
	public final static int RECORD_LABEL 			= R.string.K_RECORD_LABEL;
	public final static int RELEASE_YEAR 			= R.string.K_RELEASE_YEAR;
	public final static int SEVEN_DIGITAL_URL		= R.string.K_SEVEN_DIGITAL_URL;
	
	private String url;
	/**
	 * Source fields left out of every parsed album row.
	 */
	private List<String> omittedKeys = Arrays.asList("band_id","id","created","url","url_linkshare","thumbnail_img","width","height");
	
	public DiscographyModel(String url) throws Exception {
		this.url = url;
		//download and parse the album property list.
		NSDictionary root = (NSDictionary) PropertyListParser.parse(HttpClient.get().getBinary(url));
		// The cast above fails with a ClassCastException if the property list root is not a
		// dictionary.
		parseSimpleList(root, "albums", omittedKeys);
	}
}
