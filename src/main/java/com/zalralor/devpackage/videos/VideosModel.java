/*
 * Downloads a binary property list and keeps the rows under its "videos" key as DataRows. It also
 * supplies the comparators the list fragment picks by the SORT_ constants. The constructor does
 * the fetch and parse, so a network or parse failure throws and no model is created. Each
 * comparator sorts in descending order: newest created date, highest sort position, or most plays
 * first.
 */
package com.zalralor.devpackage.videos;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.HttpClient;
import com.zalralor.models.DataRow;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Model for the Videos module: parses the "videos" list of a property list response.
 */
public class VideosModel extends AbstractDataRowModel {

  public static final String TAG = VideosModel.class.getName();

  /**
   * These are resource ids used as keys for DataRow.getValue and getInt, not the field values
   * themselves.
   */
  public static final int ID = R.string.K_ID;
  public static final int GUID = R.string.K_GUID;
  public static final int TITLE = R.string.K_TITLE;
  public static final int URL = R.string.URL;
  public static final int GOOGLE_URL = R.string.K_GOOGLE_URL;
  public static final int BUY_URL = R.string.K_BUY_URL;
  public static final int DESCRIPTION = R.string.K_DESCRIPTION;
  public static final int UNLOCK_GROUP_ID = R.string.K_UNLOCK_GROUP_ID;
  public static final int UNLOCK_METHOD = R.string.K_UNLOCK_METHOD;
  public static final int SORT_POS = R.string.K_SORT_POS;
  public static final int CREATED = R.string.K_CREATED;
  public static final int TOTAL_COMMENTS = R.string.K_TOTAL_COMMENTS;
  public static final int LIKES = R.string.K_LIKES;
  public static final int PLAYS = R.string.K_PLAYS;
  /**
   * Matched by the switch in VideosListFragment. Any value not listed there sorts as recent.
   */
  public static final int SORT_FEATURED = 0;
  public static final int SORT_RECENT = 1;
  public static final int SORT_POPULAR = 2;
  private static final long serialVersionUID = 1L;
  /**
   * Passed to parseSimpleList together with the "videos" key during construction.
   */
  private List<String> omittedKeys =
          Arrays.asList("band_id","archive", "category_id","type");

  public VideosModel(String url) throws Exception {
    NSDictionary d = (NSDictionary) PropertyListParser.parse(HttpClient.get().getBinary(url));
    parseSimpleList(d, "videos",omittedKeys);
  }

  public List<DataRow> getVideos() {
    return dataRows;
  }

  public static class RecentComparator implements Comparator<DataRow> {
    @Override
    public int compare(DataRow object1, DataRow object2) {
      // The arguments are reversed, so later dates come first.
      return getCreatedDate(object2).compareTo(getCreatedDate(object1));
    }

    private Date getCreatedDate(DataRow data) {
      return DateUtil.getDateFromDateStr(data.getValue(CREATED));
    }
  }

  public static class FeaturedComparator implements Comparator<DataRow> {
    @Override
    public int compare(DataRow object1, DataRow object2) {
      // Positions are clamped to at least 0, so subtracting two of them cannot overflow. For
      // positions 5, 2 and -3, the order is 5, 2, then -3, which is treated as 0.
      return getPosition(object2) - getPosition(object1);
    }

    private int getPosition(DataRow data) {
      int result = data.getInt(SORT_POS);
      if (result < 0) {
        result = 0;
      }
      return result;
    }
  }

  public static class PopularComparator implements Comparator<DataRow> {
    @Override
    public int compare(DataRow object1, DataRow object2) {
      // Uses the same clamping and descending order as FeaturedComparator, applied to play counts.
      // A row with 0 or negative plays ties with the others at 0.
      return getPlays(object2) - getPlays(object1);
    }

    private int getPlays(DataRow data) {
      int result = data.getInt(PLAYS);
      if (result < 0) {
        result = 0;
      }
      return result;
    }

  }
}
