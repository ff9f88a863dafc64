/*
 * Downloads a binary property list from the given URL, turns its "shows" entries into data rows
 * without the keys in omittedKeys, and then splits those rows into past and upcoming lists by each
 * row's "past" value. Callers pick a list with getToursByType, check for content with hasPastShows
 * and hasFutureShows, and can group a list by a date field into DayEvents entries. Each list stays
 * null until a row of its kind is parsed.
 */
package com.zalralor.devpackage.events;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.App;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

public class EventModel extends AbstractDataRowModel {

	public static final String TAG = EventModel.class.getName();
	
	public static final int TOUR_TYPE_PAST = 0;
	public static final int TOUR_TYPE_UPCOMING = 1;
	public static final int TOUR_TYPE_MY_EVENTS = 2;

	public static final int CITY = R.string.K_CITY;
	public static final int STATE = R.string.K_STATE;
	public static final int TIMESTAMP = R.string.K_TIMESTAMP;
	public static final int LONGDATE = R.string.K_LONGDATE;
	public static final int VENUE = R.string.K_VENUE;
	public static final int BODY = R.string.K_BODY;
	public static final int FULLSIZE = R.string.K_FULLSIZE;
	public static final int GUID = R.string.K_GUID;
	public static final int TIMEZONE = R.string.K_TIMEZONE;
	public static final int TITLE = R.string.K_TITLE;
	public static final int WHEN = R.string.K_WHEN;

	private static final long serialVersionUID = 1L;

	/**
	 * Keys dropped from every show row while parsing.
	 */
	private List<String> omittedKeys = Arrays.asList("id", "band_id", "type", "total_comments", "link", "going", "show_photos", "country", "photocard_category_id", "showtime");
	/**
	 * Null until parseTours adds a row to it; both getters and clear allow for that.
	 */
	private List<DataRow> past;
	private List<DataRow> upcoming;

	public EventModel(String plistUrl) throws Exception {
		NSDictionary dict = (NSDictionary) PropertyListParser.parse(HttpClient.get().getBinary(plistUrl));
		// parseSimpleList fills dataRows, which parseTours then walks, so this order must stay.
		parseSimpleList(dict, "shows", omittedKeys);
		parseTours();
	}

	public List<DataRow> getToursByType(int type) {
		// Any other type, TOUR_TYPE_MY_EVENTS included, gets the upcoming list, which may be null.
		if (type == TOUR_TYPE_PAST) return past;
		return upcoming;
	}

	private void parseTours() {
		for (DataRow tour : dataRows) {
			// Every row whose "past" value Utils.isTrue does not accept goes to upcoming.
			if (Utils.isTrue(tour.getValue("past"))) {
				if (past == null) {
					past = new ArrayList<DataRow>();
				}
				past.add(tour);
			} else {
				if (upcoming == null) {
					upcoming = new ArrayList<DataRow>();
				}
				upcoming.add(tour);
			}
		}
	}

	/**
	 * Rows with the same date string share one group even when not adjacent, and groups keep
	 * first-seen order. For dates A, A, B, A the groups are A with 3 rows and B with 1.
	 */
	public List buildGroupedData(int dateKeyInMap, List<DataRow> srcDataRows) {
		LinkedHashMap<String, List<DataRow>> map = new LinkedHashMap<String, List<DataRow>>();
		DayEvents dayShows;
		List<DataRow> dayShowsData;
		for (DataRow showsRow : srcDataRows) {
			String dateKey = showsRow.getValue(dateKeyInMap);
			dayShowsData = map.get(dateKey);
			if (dayShowsData == null) {
				dayShowsData = new ArrayList<DataRow>();
				map.put(dateKey, dayShowsData);
			}
			dayShowsData.add(showsRow);
		}
		ArrayList<Object> groupData = new ArrayList<Object>();
		int position = 0;
		for (String key : map.keySet()) {
			// The count is added before the group is built, so each DayEvents gets the running row
			// total through its own group: group sizes 3 and 1 give 3 and then 4.
			position += map.get(key).size();
			dayShows = new DayEvents(position, map.get(key));
			groupData.add(dayShows);
		}
		return groupData;
	}
	
	public static String getShowtime(DataRow row) {
		return DateUtil.getFormattedTime(row.getValue(TIMESTAMP));
	}

	public boolean hasPastShows() {
		if(past == null) {
			return false;
		} else {
			// Also false when the configured app_id equals this fixed value.
			return !Utils.isEmpty(past) && !"55534".equals(App.get().getString(R.string.app_id));
		}
	}

	public boolean hasFutureShows() {
		
		if(upcoming == null) {
			return false;
		} else {
			return !Utils.isEmpty(upcoming);
		}
	}

	/**
	 * The lists are emptied but stay non-null, so afterwards both has methods return false.
	 */
	public void clear() {

		if (past != null) {
			past.clear();
		}

		if (upcoming != null) {
			upcoming.clear();
		}
	}

}
