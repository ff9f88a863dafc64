/*
 * Downloads a binary or XML property list from the given source and turns its "features" and
 * "categories" arrays into rows, dropping the keys in omittedKeys. An optional "feature"
 * dictionary becomes a single row. Features fill the inherited dataRows. When there are no
 * features, the categories are copied in instead. Download and parse errors are not caught here,
 * so they escape the constructor and no model is built.
 */
package com.zalralor.devpackage.features;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.NSUtils;
import com.zalralor.models.DataRow;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FeaturesModel extends AbstractDataRowModel {

    private static final long serialVersionUID = 1L;
    public static final String TAG = FeaturesModel.class.getName();

    public static final int IMGURL = R.string.K_IMGURL;
    public static final int IMG_HEIGHT = R.string.K_IMG_HEIGHT;

    public static final int NAME = R.string.K_NAME;
    public static final int URL = R.string.K_SIMPLE_URL;
    public static final int TITLE = R.string.K_TITLE;

    private List<DataRow> categories = new ArrayList<DataRow>();
    private DataRow feature;
    /**
     * This list is passed to every parse call below, so a key added here disappears from features,
     * categories and the single feature alike.
     */
    private final List<String> omittedKeys = Arrays.asList("id", "entitiy_id", "category_id", "section_id", "parent_id", "content_guid", "children", "sequence", "created", "bg_image", "row_image", "featured_image");

    public FeaturesModel(String dataSource) throws Exception {
        super();

        NSDictionary root = (NSDictionary) PropertyListParser.parse(HttpClient.get().getBinary(dataSource));

        dataRows.addAll(NSUtils.parseList(root, "features", omittedKeys));
        categories.addAll(NSUtils.parseList(root, "categories", omittedKeys));

        if (NSUtils.hasChildDict(root, "feature")) {
            final NSDictionary featureData = (NSDictionary) root.objectForKey("feature");
            feature  = NSUtils.parseDictComplete(featureData, omittedKeys);
        }
        // For example, a list with 0 features and 3 categories shows those 3 categories as its
        // rows. It still keeps them in categories as well.
        if (dataRows.size() == 0 && categories.size() > 0)
            dataRows.addAll(categories);
    }

    public List<DataRow> getCategories() {
        return categories;
    }

    /**
     * Returns null when the list had no "feature" dictionary.
     */
    public DataRow getItem() {
        return feature;
    }
}
