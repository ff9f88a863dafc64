/*
 * Downloads a binary property list from a service URL and turns its "messages" entries into
 * DataRows, kept as the list of root threads. The int constants are string-resource keys used to
 * read fields from those rows. The constructor does the network fetch and the parse itself, and
 * throws if either fails.
 */
package com.zalralor.devpackage.user;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.models.DataRow;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MessagesModel extends AbstractDataRowModel {
    public static final int ID = R.string.K_ID;
    public static final int BODY = R.string.K_BODY;
    public static final int PARENT_ID = R.string.K_PARENT_ID;
    public static final int NICKNAME = R.string.K_NICKNAME;
    public static final int CREATED = R.string.K_CREATED;
    public static final int SENDER_DEVICE_ID = R.string.K_FROM_DEVICE_ID;
    public static final int INTERLOCUTOR_ID = R.string.K_INTERLOCUTOR_ID;
    public static final int REPLY_COUNT = R.string.K_REPLY_COUNT;
    public static final int PROFILE_IMAGE = R.string.K_PROFILE_IMAGE;

    private static final long serialVersionUID = 1L;
    public static final String TAG = MessagesModel.class.getName();
    /**
     * Keys left out of each parsed row.
     */
    private List<String> omittedKeys = Arrays.asList("timeago", "replies", "app_id");
    private List<DataRow> rootMessages = new ArrayList<DataRow>();

    public MessagesModel(String serviceUrl) throws Exception {
        super();
        // The root of the property list must be a dictionary; any other type makes this cast
        // throw.
        NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(HttpClient.get().getBinary(serviceUrl));
        parseSimpleList(rootDict, "messages", omittedKeys);

        // Copies the rows parsed into dataRows into rootMessages.
        rootMessages.addAll(dataRows);
    }

    public List<DataRow> getRootMessages() {
        // Returns the model's own list, not a copy.
        return rootMessages;
    }
}
