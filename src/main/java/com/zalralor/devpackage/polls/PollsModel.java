/*
 * Loads polls from a binary property list at a given URL and exposes them in two ways: as two
 * localized sections, and as the subset of rows that carry header image URLs. The constructor
 * fills the parent's rows, and buildGroupedData and getHeaders then read them.
 */
package com.zalralor.devpackage.polls;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.App;
import com.zalralor.helpers.HttpClient;
import com.zalralor.models.DataRow;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The Class PollsModel.
 */
public class PollsModel extends AbstractDataRowModel {

    /** The Constant TAG. */
    @SuppressWarnings("unused")
    public static final String TAG = PollsModel.class.getName();

    /** The Constant ACTIVE_POLLS_KEY. */
    public static final String ACTIVE_POLLS_KEY = "0";

    /** The Constant PREVIOUS_POLLS_KEY. */
    public static final String PREVIOUS_POLLS_KEY = "1";

    /**
     * The Constant serialVersionUID.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Resource ids used as field keys in poll rows.
     */
    static final int ID = R.string.K_ID;
    static final int TITLE = R.string.K_TITLE;
    static final int SHARE_POINTS = R.string.K_SHARE_POINTS;
    static final int COMPLETE_POINTS = R.string.K_COMPLETE_POINTS;
    static final int BODY = R.string.K_BODY;
    static final int HEADER = R.string.K_HEADER_IMAGE;
    static final int URLS = R.string.K_URLS;
    static final int ONE_X = R.string.K_ONE_X;
    static final int QUESTIONS = R.string.K_QUESTIONS;
    static final int TYPE = R.string.K_TYPE;
    static final int PAST = R.string.K_PAST;
    static final int RESULTS_PERCENTAGE = R.string.K_RESULTS_PERCENTAGE;
    static final int ANSWERS = R.string.K_ANSWERS;
    static final String QUESTION_TYPE_SINGLE = "single";
    static final String QUESTION_TYPE_MULTIPLE = "multiple";
    static final String QUESTION_TYPE_FREE = "free";

    /**
     * Passed to parseSimpleList as the keys to omit from each row.
     */
    private List<String> omittedKeys = Arrays.asList("entity_id", "sequence", "created");

    /**
     * Instantiates a new polls model.
     *
     * @param response the address the polls are loaded from
     * @throws Exception the exception
     */
    public PollsModel(String response) throws Exception {
        // Fetches the response bytes from the given URL with HttpClient, parses them as a property
        // list and reads the list under "polls". If the root is not a dictionary, the cast throws,
        // and any failure propagates to the caller.
        this.parseSimpleList((NSDictionary) PropertyListParser.parse(HttpClient.get().getBinary(response)), "polls", omittedKeys);

    }

    @Override
    public LinkedHashMap<String, List<DataRow>> buildGroupedData(int separatorId) {
        LinkedHashMap<String, List<DataRow>> result = new LinkedHashMap<>();
        // The parent groups rows by the separator field's value. Only the groups keyed "0" and "1"
        // are kept, renamed to the localized active and previous titles and inserted in that
        // order, so the active section comes first. Any other group is dropped, and a null parent
        // result yields an empty map.
        LinkedHashMap<String, List<DataRow>> linkedHashMap = super.buildGroupedData(separatorId);
        if (linkedHashMap != null) {
            if (linkedHashMap.containsKey(ACTIVE_POLLS_KEY)) {
                List<DataRow> linkedList = linkedHashMap.get(ACTIVE_POLLS_KEY);
                result.put(App.get().getString(R.string.active_polls), linkedList);
            }

            if (linkedHashMap.containsKey(PREVIOUS_POLLS_KEY)) {
                List<DataRow> linkedList = linkedHashMap.get(PREVIOUS_POLLS_KEY);
                result.put(App.get().getString(R.string.previous_polls), linkedList);
            }
        }

        return result;
    }

    List<DataRow> getHeaders() {
        // Keeps, in row order, the rows whose header image has a URL child. Such a row may still
        // lack the ONE_X entry that the activity reads.
        final List<DataRow> headers = new ArrayList<>();
        for (DataRow row : dataRows) {
            DataRow image = row.getChild(R.string.K_HEADER_IMAGE);
            if (image != null && image.getChild(R.string.K_URLS) != null) {
                headers.add(row);
            }
        }
        return headers;
    }
}
