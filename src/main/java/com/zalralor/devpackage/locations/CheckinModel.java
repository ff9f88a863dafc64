/*
 * Builds a check-in result from property-list bytes, keeping the "message" and "error" strings
 * parsed from the root dictionary; NAME and DESCRIPTION expose string resource ids.
 */
package com.zalralor.devpackage.locations;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.NSUtils;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

public class CheckinModel extends AbstractDataRowModel {
	
	private static final long serialVersionUID = 1L;
	
	public static final String TAG = CheckinModel.class.getName();
	
    public static final int NAME = R.string.K_NAME;
    public static final int DESCRIPTION = R.string.K_DESCRIPTION;
    
    private String message;
    private String error;
	
    public CheckinModel(byte[] data) throws Exception {
		super();	
		
		// Parse failures propagate from the constructor, and a root that is not a dictionary fails
		// the cast.
		NSDictionary dict = (NSDictionary)PropertyListParser.parse(data);
		this.message = NSUtils.parseString(dict, "message");
		this.error = NSUtils.parseString(dict, "error");
	}
    
    String getMessage() {
		return message;
	}
    
    String getError() {
		return error;
	}
}
