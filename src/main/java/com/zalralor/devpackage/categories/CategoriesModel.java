/*
 * Downloads a property list from a URL and serves its category and featured rows by parent id. The
 * constructor parses it once into dataRows and featured, and getCategories and getFeatured then
 * filter those lists on each call without changing them.
 */
package com.zalralor.devpackage.categories;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.App;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.Keys;
import com.zalralor.helpers.NSUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CategoriesModel extends AbstractDataRowModel {
     
	private static final long serialVersionUID = 1L;
	
	@SuppressWarnings({ "unused" })
	public static final String TAG = CategoriesModel.class.getName();
	
	/**
	 * Resource ids used as the keys when reading row values.
	 */
	public static final int ID 				= R.string.K_ID,
							 PARENT_ID 			= R.string.K_PARENT_ID,
							 CHILDREN	 		= R.string.K_CHILDREN,
							 CONTENT_COUNT 		= R.string.K_CONTENT_COUNT,
							 NAME				= R.string.K_NAME,
							 URL				= R.string.K_URL,
							 ROW_IMAGE	 		= R.string.K_ROW_IMAGE,
							 FEATURED_IMAGE 	= R.string.K_FEATURED_IMAGE;
	
	private final String FEATURE_MAIN = "main";
	private final String FEATURE_SUB = "sub";
	private final String FEATURE = "feature";
	
	private String allImage;
	private String displayType;
	
	private List<DataRow> featured = new ArrayList<>();
	
	private List<String> omittedKeys = Arrays.asList("entity_id", "section_id", "created", "total", "bg_image", "sequence", "ipad_image");

	public CategoriesModel(String url) throws Exception {
		
		// A network or parse failure propagates out of the constructor, so no partly filled model
		// is returned.
		byte[] result = HttpClient.get().getBinary(url);

		NSDictionary root = (NSDictionary)PropertyListParser.parse(result);
		allImage = NSUtils.parseString(root, "all_image");
		displayType = NSUtils.parseString(root, "displayType");
		dataRows.addAll(NSUtils.parseList(root, "categories", omittedKeys));
		featured.addAll(NSUtils.parseList(root, "featured", omittedKeys));

	}
	
	public String getAllImage() {
		return allImage;
	}

	public String getDisplayType() {
		return displayType;
	}
	
	public List<DataRow> getFeatured(String parentId, boolean includeSelf) {

		List<DataRow> result = new ArrayList<>();
		
		for (DataRow row : featured) {
			
			// isSub is true when the feature value is anything but "sub", and isMain is true when
			// it is anything but "main".
			boolean isSub = !(row.getValue(FEATURE).equals(FEATURE_SUB));
			boolean isMain = !(row.getValue(FEATURE).equals(FEATURE_MAIN));
			
			// This is parsed inside the loop, so a non-numeric parentId throws only when featured
			// is non-empty.
			int id = Integer.parseInt(parentId);
			
			// The else-if chain adds each row at most once, even when several conditions match.
			if (id == 0 && isSub) { //top level
				result.add(row);
			} else if (row.getInt(PARENT_ID) == id && isMain) { //mid level
				result.add(row);
			} else if (includeSelf && row.getInt(ID) == id) { //all
				result.add(row);
			}
		
		}
		
		return result;
	}

	public List<DataRow> getCategories(String categoryId, boolean includeRoot) {
		List<DataRow> list = new ArrayList<>();
		
		if (includeRoot) {

            DataRow rootCategory = getRootCategory(categoryId);

            // Synthetic "all" row for the category itself; its children value "0" makes
            // OnCategoryClickListener launch an action for it instead of opening a nested category
            // screen.
            DataRow row = new DataRow(4);
		
			row.keys[0] = Keys.get(ID);
			row.keys[1] = Keys.get(NAME);
			row.keys[2] = Keys.get(CHILDREN);
			row.keys[3] = Keys.get(FEATURED_IMAGE);

			row.values[0] = categoryId;
			row.values[1] = App.get().getString(R.string.all);
			row.values[2] = "0";
			row.values[3] = rootCategory != null ? rootCategory.getValue(FEATURED_IMAGE) : "";
		
			list.add(row);
		}
		
		// A non-numeric id yields only the synthetic row, or an empty list when includeRoot is
		// false; matching children keep their dataRows order.
		if (Utils.isNumeric(categoryId)) {
			int id = Integer.parseInt(categoryId);
			
			for (DataRow row : dataRows) {
				if (row.getInt(PARENT_ID) == id) {
					list.add(row);
				}
			}
		}
		return list;
	}

    private DataRow getRootCategory(String categoryId) {
        DataRow out = null;
        if (Utils.isNumeric(categoryId)) {
            int id = Integer.parseInt(categoryId);

            // There is no break, so when ids repeat, the last matching row is returned.
            for (DataRow row : dataRows) {
                if (row.getInt(ID) == id) {
                    out = row;
                }
            }
        }

        return out;
    }



}
