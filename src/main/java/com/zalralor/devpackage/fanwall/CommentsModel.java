/*
 * Downloads a binary property list from a URL and turns it into fan wall rows: an optional
 * top-level "comment" dictionary becomes the parent comment, the "comments" array fills the
 * inherited row list, and "total" is read as an integer. All parsing happens in the constructor,
 * so an instance is complete once built and is only read afterwards.
 */
package com.zalralor.devpackage.fanwall;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.NSUtils;
import com.zalralor.models.DataRow;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Arrays;
import java.util.List;

public class CommentsModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;
	
	public static final String TAG = CommentsModel.class.getName();

	public static final int ID = R.string.K_ID;
	public static final int GUID = R.string.K_GUID;
	public static final int NICKNAME = R.string.K_NICKNAME;
	public static final int PROFILE_IMAGE = R.string.K_PROFILE_IMAGE;
	public static final int BODY = R.string.K_BODY;
	public static final int CREATED = R.string.K_CREATED;
	public static final int ITEM_ID = R.string.K_ITEM_ID;
	public static final int COMMENT_TYPE = R.string.K_COMMENT_TYPE;
	public static final int LAT = R.string.K_LAT;
    public static final int LON = R.string.K_LON;
    public static final int DEVICE_ID = R.string.K_DEVICE_ID;
    public static final int REPLIES = R.string.K_REPLIES;
    public static final int USER_ID = R.string.K_USER_ID;
    public static final int THUMBNAIL = R.string.K_THUMBNAIL;
    
    private int total;
    private DataRow parentComment;
    
    /**
     * These keys are dropped from every parsed row, in both the parent comment and each list
     * entry.
     */
    private List<String> omittedKeys = Arrays.asList("type_id", "app_id", "timeago");

	public CommentsModel(final String url) throws Exception {
		// A network failure, a parse failure or a root that is not a dictionary leaves the
		// constructor as an exception, so no half-filled model is returned.
		NSDictionary rootDict = (NSDictionary)PropertyListParser.parse(HttpClient.get().getBinary(url));
		NSDictionary parentCommentDic = (NSDictionary) rootDict.objectForKey("comment");
		if (parentCommentDic != null) {
		    parentComment = NSUtils.parseDictComplete(parentCommentDic, omittedKeys);
		    // The inherited ready flag is forced only when a parent comment was found.
		    forceIsDataReady = true;
		}
		parseSimpleList(rootDict, "comments", omittedKeys);
		// If "total" is absent, the count is 0.
		total = NSUtils.parseInt(rootDict, "total", 0);
		
	}
	
	
    public DataRow getParentComment() {
        return parentComment;
    }


    public int getTotal() {
        return total;
    }
}
