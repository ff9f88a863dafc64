/*
 * Downloads a property list from the given URL and turns each dictionary in its "items" array into
 * a DataRow in the inherited dataRows, leaving out the keys in omittedKeys. Every entry of an
 * item's "extras" array is parsed with all its keys into one flat extras list shared by all items.
 * All parsing runs in the constructor, so a download or parse failure is thrown to the caller.
 */
package com.zalralor.devpackage.items;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.NSUtils;
import com.zalralor.models.DataRow;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ItemsModel extends AbstractDataRowModel {

    public static final String TAG = ItemsModel.class.getName();

    public static final int ID = R.string.K_ID;
    public static final int GUID = R.string.K_GUID;
    public static final int TITLE = R.string.K_TITLE;
    public static final int IMG = R.string.K_IMG;
    public static final int SUBTEXT = R.string.K_SUBTEXT;
    public static final int DESCRIPTION = R.string.K_DESCRIPTION;
    public static final int EXTRAS = R.string.K_EXTRAS;
    public static final int DESCRIPTION_NO_HTML = R.string.DESCRIPTION_NO_HTML;
    private static final long serialVersionUID = 1L;

    /**
     * Applies only to item rows; extras rows are parsed with an empty omit list.
     */
    private List<String> omittedKeys = Arrays.asList(
            "entity_id",
            "type_id",
            "created",
            "modified",
            "sortorder",
            "thumbnail_img",
            "width",
            "height",
            "url",
            "likes");
    /**
     * Collects extras from all items in order, without recording which item each came from.
     */
    private List<DataRow> extras;

    public ItemsModel(String url) throws Exception {
        NSDictionary plist = (NSDictionary) PropertyListParser.parse(HttpClient.get().getBinary(url));
        // The root must be a dictionary whose "items" value is an array; otherwise a cast fails
        // and the constructor throws.
        NSObject[] items = ((NSArray) plist.objectForKey("items")).getArray();
        extras = new ArrayList<>();
        for (NSObject item : items) {
            NSDictionary nsDict = (NSDictionary) item;
            DataRow dr = NSUtils.parseDictComplete(nsDict, omittedKeys);
            dataRows.add(dr);
            NSObject nsObject = nsDict.objectForKey("extras");
            // An "extras" value that is missing or not an array is skipped, and the item row is
            // still added.
            if (nsObject != null && nsObject instanceof NSArray) {
                NSObject[] array = ((NSArray) nsObject).getArray();
                for (NSObject record : array) {
                    DataRow row = NSUtils.parseDictComplete((NSDictionary) record, Collections.EMPTY_LIST);
                    extras.add(row);
                }
                NSUtils.nullArray(array);
            }
            nsDict.clear();

        }
    }

    public List<DataRow> getExtras() {
        return extras;
    }
}
