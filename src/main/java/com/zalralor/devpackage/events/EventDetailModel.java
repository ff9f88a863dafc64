/*
 * Loads one event's detail feed. The constructor downloads a binary property list from the service
 * URL, casts its root to a dictionary and hands it to parseSimpleList under the "shows" key,
 * skipping the listed keys. The int constants are string resource ids naming the row keys that
 * EventDetailActivity reads.
 */
package com.zalralor.devpackage.events;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Arrays;
import java.util.List;

public class EventDetailModel extends AbstractDataRowModel {
    private static final long serialVersionUID = 1L;

    public static final String TAG = EventDetailModel.class.getName();

    /**
     * Keys are given as string resource ids, the same form the activity passes to getValue.
     */
    public static final int ID = R.string.K_ID;
    public static final int TIMESTAMP = R.string.K_TIMESTAMP;
    public static final int END = R.string.K_END;
    public static final int VENUE = R.string.K_VENUE;
    public static final int ADDRESS = R.string.K_ADDRESS;
    public static final int CITY = R.string.K_CITY;
    public static final int STATE = R.string.K_STATE;
    public static final int LINK = R.string.K_LINK;
    public static final int GOING = R.string.K_GOING;
    public static final int FLYER_IMAGE = R.string.K_FLYER_IMAGE;
    public static final int PAST = R.string.K_PAST;
    public static final int LON = R.string.K_LON;
    public static final int LAT = R.string.K_LAT;
    public static final int BODY = R.string.K_BODY;
    public static final int MAP_URL = R.string.K_MAP_URL;
    public static final int TITLE = R.string.K_TITLE;

    /**
     * Keys left out of each parsed row.
     */
    private List<String> omittedKeys = Arrays.asList(
            "band_id",
            "guid",
            "type",
            "total_comments",
            "when",
            "show_photos",
            "country",
            "photocard_category_id",
            "showtime"
    );

    /**
     * The fetch and parse happen inside the constructor. Any failure, including a
     * ClassCastException when the root is not a dictionary, propagates to the caller.
     */
    public EventDetailModel(String serviceUrl) throws Exception {
        NSDictionary root = (NSDictionary) PropertyListParser.parse(HttpClient.get()
                .getBinary(serviceUrl)
        );
        parseSimpleList(root, "shows", omittedKeys);
    }

}
