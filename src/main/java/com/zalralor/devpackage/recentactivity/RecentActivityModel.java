/*
 * Downloads a binary property list from a URL and splits its root dictionary into the official and
 * user activity lists, read from the keys "official" and "users". Both lists are also appended,
 * official first, to the inherited dataRows. The int constants are string-resource ids that name
 * DataRow fields.
 */
package com.zalralor.devpackage.recentactivity;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.NSUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecentActivityModel extends AbstractDataRowModel {

    public static final String TAG = RecentActivityModel.class.getName();

    private static final long serialVersionUID = 1L;

    /**
     * These keys also serve as tab types for RecentActivityListFragment and getRecentActivity.
     */
    public static final String OFFICIAL = "official";
    public static final String USERS = "users";

    public static final int ACTION_TITLE = R.string.K_ACTION_TITLE;
    public static final int LINK_URL = R.string.K_LINK_URL;
    public static final int ATTRIBUTION = R.string.K_ATTRIBUTION;

    public static final int ICON = R.string.K_ICON;

    public static final int TITLE_TEXT = R.string.K_TITLE_TEXT;
    public static final int DETAIL_TEXT = R.string.K_DETAIL_TEXT;

    public static final int CREATED = R.string.K_CREATED;
    public static final int CREATOR = R.string.K_CREATOR;
    public static final int ACTION_URL = R.string.K_ACTION_URL;
    public static final int LINK = R.string.K_LINK;
    public static final int TWO_X = R.string.K_TWO_X;
    public static final int URLS = R.string.K_URLS;
    public static final int NAME = R.string.K_NAME;
    public static final int TYPE = R.string.K_TYPE;
    public static final int SUMMARY = R.string.K_SUMMARY;
    public static final int MESSAGE = R.string.K_MESSAGE;
    public static final int THUMBNAIL_IMG = R.string.K_THUMBNAIL_IMG;
    public static final int ASSOCIATED_CONTENT = R.string.K_ASSOCIATED_CONTENT;


    private List<DataRow> officialItems = new ArrayList<>();
    private List<DataRow> usersItems = new ArrayList<>();

    public RecentActivityModel(String url) throws Exception {
        // Blocks on the HTTP fetch. A fetch or parse failure, or a root that is not a dictionary,
        // ends construction with an exception.
        NSDictionary dict = (NSDictionary) PropertyListParser.parse(HttpClient.get().getBinary(url));

        // Collections.emptyList() is passed as the default for this key.
        officialItems.addAll(NSUtils.parseList(dict, OFFICIAL, Collections.emptyList()));
        usersItems.addAll(NSUtils.parseList(dict, USERS, Collections.emptyList()));

        // Official entries come before user entries in dataRows.
        dataRows.addAll(officialItems);
        dataRows.addAll(usersItems);
    }

    /**
     * Returns the model's own lists. An unknown type returns null, and a null type throws.
     */
    public List<DataRow> getRecentActivity(String type) {
        if (type.equals(OFFICIAL)) {
            return officialItems;
        } else if (type.equals(USERS)) {
            return usersItems;
        }

        return null;
    }

    public boolean hasOfficialActivity() {
        return !Utils.isEmpty(officialItems);
    }

    /**
     * Decides whether RecentActivitiesListActivity adds the user tab.
     */
    public boolean hasUserActivity() {
        return !Utils.isEmpty(usersItems);
    }
}
