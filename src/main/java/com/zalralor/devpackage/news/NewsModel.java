/*
 * Downloads a property list from the given URL and turns its "news" entry into rows. It then sorts
 * the rows into official, buzz and twitter lists by their type value, and splits the twitter rows
 * again by twitter_type. The totals per category come from count fields in the response, not from
 * the list sizes, and the list fragment uses them for paging. Lists and counts are filled once in
 * the constructor, and the getters return those same list objects.
 */
package com.zalralor.devpackage.news;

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

public class NewsModel extends AbstractDataRowModel {
	
	private static final long serialVersionUID = 1L;
	public static final String TAG = NewsModel.class.getName();

	public static final int ID = R.string.K_ID;
	public static final int TITLE = R.string.K_TITLE;
	public static final int TYPE = R.string.K_TYPE;
	public static final int DESCRIPTION = R.string.K_DESCRIPTION;
	public static final int GUID = R.string.K_GUID;
	public static final int THUMBNAIL = R.string.K_THUMBNAIL;
	public static final int FULLSIZE = R.string.K_FULLSIZE;
	public static final int FULLPOST = R.string.K_FULLPOST;
	public static final int TOTAL_COMMENTS = R.string.K_TOTAL_COMMENTS;
	public static final int PUB_DATE = R.string.K_PUB_DATE;
	public static final int ORIGINAL_IMAGE = R.string.K_ORIGINAL_IMAGE;
	public enum NewsTypes   {	official, buzz, twitter }
	public enum TwitterTypes { 	all, official, reply }
	
	private String featuredImageUrl = "";
	private int newsOfficialCount = 0;
	private int twitterOfficialCount = 0;
	private int twitterMentionsCount = 0;
	private int newsBuzzCount = 0;
	/**
	 * Keys passed to parseSimpleList as the ones to leave out of each row.
	 */
	private List<String> omittedKeys = Arrays.asList("entity_id", "category_id", "timeago");
	private List<DataRow> official = new ArrayList<DataRow>();
	private List<DataRow> buzz = new ArrayList<DataRow>();
	private List<DataRow> twitterAll = new ArrayList<DataRow>();
	private List<DataRow> twitterOfficial = new ArrayList<DataRow>();
	private List<DataRow> twitterMentions = new ArrayList<DataRow>();
	
	/**
	 * Network and parse failures propagate from the constructor, and the cast fails unless the
	 * response root is a dictionary.
	 */
	public NewsModel(String url) throws Exception {
		
		byte[] bytes = HttpClient.get().getBinary(url);
		
		NSDictionary nsd = (NSDictionary)PropertyListParser.parse(bytes);
		featuredImageUrl = NSUtils.parseString(nsd, "featured_image");
		newsOfficialCount = NSUtils.parseInt(nsd, "o_cnt", 0);
		newsBuzzCount = NSUtils.parseInt(nsd, "b_cnt", 0);
		twitterOfficialCount = NSUtils.parseInt(nsd, "t_cnt", 0);
		twitterMentionsCount = NSUtils.parseInt(nsd, "r_cnt", 0);

		// Fills the inherited dataRows, which parseDataRows filters below.
		parseSimpleList(nsd, "news", omittedKeys);
		
		// A category is filtered only when its count is positive. A zero count leaves the list
		// empty even if rows of that type arrived.
		if (newsOfficialCount > 0)
			official.addAll(parseDataRows(NewsTypes.official));
		
		if (newsBuzzCount > 0)
			buzz.addAll(parseDataRows(NewsTypes.buzz));

		if (twitterOfficialCount > 0 || twitterMentionsCount > 0) {
			// twitterAll keeps every twitter row, including rows whose twitter_type is neither
			// official nor reply.
			twitterAll = new ArrayList<>(parseDataRows(NewsTypes.twitter));
			parseTwitterRows(twitterAll);
		}
	}
	
	private List<DataRow> parseDataRows(NewsTypes type) {
		List<DataRow> result = new ArrayList<DataRow>();
		String rowType;
		
		for (DataRow row : dataRows) {
			rowType = row.getValue(TYPE);
			// Rows are matched on the enum's name, such as "buzz". Rows with an empty type land in
			// no list.
			if (!Utils.isEmpty(rowType) && rowType.equals(type.toString()))
				result.add(row);
		}
		
		return result;
	}
	
	private void parseTwitterRows(List<DataRow> rows) {
		String rowType;
		for (DataRow row : rows) {
			rowType = row.getValue("twitter_type");
			if (!Utils.isEmpty(rowType)) {
				if (rowType.equals(TwitterTypes.official.toString()))
					twitterOfficial.add(row);
				else if (rowType.equals(TwitterTypes.reply.toString()))
					twitterMentions.add(row);
			}
		}
	}
	
	public String getFeaturedImageUrl() {
		return featuredImageUrl;
	}
	
	public List<DataRow> getNews(NewsTypes type) {
		if (type.equals(NewsTypes.official))
			return official;
		if (type.equals(NewsTypes.buzz))
			return buzz;
		
		// Any type other than official or buzz, which means twitter, returns all twitter rows.
		return twitterAll;
	}

	public List<DataRow> getTwitterNews(TwitterTypes type) {
		if (type.equals(TwitterTypes.official))
			return twitterOfficial;
		if (type.equals(TwitterTypes.reply))
			return twitterMentions;
		
		return twitterAll;
	}
	
	public String getType(DataRow row) {
		if (official.contains(row)) return NewsTypes.official.toString();
		if (buzz.contains(row)) return NewsTypes.buzz.toString();
		// A twitter row whose twitter_type was neither value is in no list checked here, so it
		// falls through to the empty string.
		if (twitterOfficial.contains(row) || twitterMentions.contains(row)) return NewsTypes.twitter.toString();
		
		return "";
	}
	
	public int getNewsCount(NewsTypes type) {
		if (type.equals(NewsTypes.buzz))
			return newsBuzzCount;
		if (type.equals(NewsTypes.twitter))
			return twitterOfficialCount + twitterMentionsCount;

		// Official is the fallback for any type not matched above.
		return newsOfficialCount;
	}
	
	public int getTwitterCount(TwitterTypes type) {
		if (type.equals(TwitterTypes.official))
			return twitterOfficialCount;
		if (type.equals(TwitterTypes.reply))
			return twitterMentionsCount;

		return twitterOfficialCount + twitterMentionsCount;
	}

	/**
	 * Two models are equal when the base model is equal and the featured image URLs match. Counts
	 * and lists are not compared.
	 */
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof NewsModel))
			return false;
		
		if (!super.equals(obj))
			return false;
		
		NewsModel other = (NewsModel) obj;
		
		if (!this.featuredImageUrl.equals(other.getFeaturedImageUrl()))
			return false;

		return true;
	}	
}
