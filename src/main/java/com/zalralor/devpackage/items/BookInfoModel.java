/*
 * Loads one item's details from a binary property list at a URL into a single DataRow, which
 * becomes the row this model adds. getReviewsList later pulls reviews out of the HTML body stored
 * under extras in that same row, so it relies on the constructor having succeeded.
 */
package com.zalralor.devpackage.items;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.NSUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BookInfoModel extends AbstractDataRowModel {
	
	private static final long serialVersionUID = 1L;
	public static final String TAG = BookInfoModel.class.getName();
	
	public static final String REVIEW_CONTENT_KEY = "REVIEW_CONTENT_KEY";
	public static final String REVIEW_SOURCE_KEY = "REVIEW_SOURCE_KEY";
	
	public static final int BODY = R.string.K_BODY;
		
	private List<String> omittedKeys = Arrays.asList(
			"entity_id", "type_id", "created", "modified", "sortorder", "thumbnail_img", "width", "height", "url", "likes"
	);

	private DataRow dataRow;

	public BookInfoModel(String url) throws Exception {
		NSDictionary results = (NSDictionary) PropertyListParser.parse(HttpClient.get().getBinary(url));
		dataRow = NSUtils.parseDictComplete(results, omittedKeys);
		
		dataRows.add(dataRow);
	}
	
	public ArrayList<DataRow> getReviewsList(){
		ArrayList<DataRow> reviewsList = new ArrayList<DataRow>();
		
		if(dataRow.hasChild("extras")){
			DataRow extrasDataRow = dataRow.getChild("extras");
			
			String bodyValue = extrasDataRow.getValue("body");
			
			if(!Utils.isEmpty(bodyValue)){
				// Newlines are swapped for this marker because '.' in the pattern does not match
				// line breaks (MULTILINE only affects ^ and $). This lets quotes that span lines
				// still match, and the marker is turned back into newlines after each match.
				final String bodyMarker = "##vvvbbbnnn###&&&";
				bodyValue = bodyValue.replaceAll("\n",bodyMarker);
				
				//<div id="quote">CONTENT <b>SOURCE</b></div>
				
				Pattern pattern = Pattern.compile("<div id=\"quote\">(.+?)</b></div>", Pattern.MULTILINE);
				Matcher matcher = pattern.matcher(bodyValue);
				
				// The lazy group makes each match end at the first closing </b></div>, so every
				// quote block is found as a separate match.
				while(matcher.find()){
					String foundMarker = matcher.group();
					String[] foundContentNSource = foundMarker.replace("<div id=\"quote\">", "").replace("&mdash;", "").replace("</b></div>", "").replaceAll(bodyMarker, "\n").split("<b>");
										
					// Example: <div id="quote">"Great book"<b>&mdash; Paper</b></div> strips to
					// "Great book"<b> Paper and splits into two parts. That gives content Great
					// book (first and last characters dropped, then trimmed) and source Paper.
					// Matches that do not split into exactly two parts are skipped.
					if(foundContentNSource.length == 2){						
						DataRow foundReviewDR = new DataRow(0);
						foundReviewDR.addValue(REVIEW_CONTENT_KEY, ((foundContentNSource[0].length() > 1)? foundContentNSource[0].substring(1, foundContentNSource[0].length() - 1) : "").trim());
						foundReviewDR.addValue(REVIEW_SOURCE_KEY, foundContentNSource[1].trim());
					
						reviewsList.add(foundReviewDR);
					}
				}
			}
		}
		
		return reviewsList;
	}
	
}
