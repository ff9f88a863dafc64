package com.zalralor.framework;

import com.zalralor.helpers.L;
import com.zalralor.helpers.NSUtils;
import com.zalralor.helpers.Strings;
import com.zalralor.models.DataRow;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * <p>The AbstractDataRowModel stores parsed data. Each
 * row of data gets its own DataRow instance, which is then
 * added to the internal collection.
 * </p>
 *
 * @see DataRow
 */
public abstract class AbstractDataRowModel implements Serializable {
    public static final long serialVersionUID = 1L;
    public static final String TAG_ABSTRACT_DATA_ROW_MODEL = AbstractDataRowModel.class.getName();

    /**
     * The internal data structure, collection of <code>DataRow</code>s
     */
    protected final List<DataRow> dataRows = new ArrayList<>();

    /**
     * a boolean used to force another data retrieval even when the the mDataModel
     * has data cached.
     */
    protected boolean forceIsDataReady;

    /**
     *
     * @return the dataRows collections
     */
    public List<DataRow> getData() {
        // Returns the live list, not a copy. Callers that change it change this model, including
        // its equals and hashCode.
        return this.dataRows;
    }

    /**
     *
     * @return the first DataRow in the collection
     */
    public DataRow getFirst() {
        // Throws IndexOutOfBoundsException on an empty model, so check getCount() first.
        return dataRows.get(0);
    }

    /**
     *
     * @return the current number of data rows
     */
    public int getCount() {
        return this.dataRows.size();
    }


    /**
     * <p>
     * parses each dictionary of the NSArray stored under the given key
     * into a DataRow using the given keys </p>
     *
     * @param dict nsDictionary with key/data pairs
     * @param key key for NSArray
     * @param keys keys to be stored in DataRow
     */
    @SuppressWarnings("unchecked")
    protected void parseSimpleList(NSDictionary dict, String key, List<String> keys) throws Exception
    {
        // Throws ClassCastException if the value under key is not an NSArray or an element is not
        // an NSDictionary. Rows are appended to any existing ones, and rows parsed before a
        // failure stay in the list.
        NSArray ns = (NSArray) dict.objectForKey(key);
        NSObject[] arr = ns.getArray();
        NSDictionary dict2;

        for (NSObject anArr : arr) {
            dict2 = (NSDictionary) anArr;
            dataRows.add(NSUtils.parseDictComplete(dict2, keys));
        }

        NSUtils.nullArray(arr);
    }

    /**
     * <p>
     * This method is dedicated to providing groupings (ie alphabetical)
     * by parsing the data in this adapter. </p>
     *
     * @param col the column which should be used for the headers
     * @return the new data grouped by header
     */
    public LinkedHashMap<String, List<DataRow>> buildGroupedData(int col){
        // Groups keep the order in which each title first appears, and rows keep their order
        // within a group. For example, titles A, B, A give {A: [row1, row3], B: [row2]}.
        List<DataRow> tmp;
        LinkedHashMap<String, List<DataRow>> groupedList = new LinkedHashMap<>();
        String title;
        for( DataRow d : dataRows){
            title = d.getValue(col);
            if(groupedList.containsKey(title))
                tmp = groupedList.get(title);
            else{
                tmp = new ArrayList<>();
                groupedList.put(title, tmp);
            }
            tmp.add(d);
        }
        return groupedList;
    }

    /**
     * Returns the position of the first row whose value in column index equals id, or null when
     * none matches. Callers must check for null before unboxing.
     */
    public Integer getItemIndex(int index, String id){
        Integer i = 0;
        for( DataRow d : dataRows){
            if(d.getValue(index).equals(id))
                return i;
            ++i;
        }
        return null;
    }

    /**
     * Models of any subclass are equal when their rows are equal in the same order. hashCode uses
     * the same list, so the two stay consistent.
     */
    @Override
    public boolean equals(Object obj) {
        boolean b = false;

        if ((null != obj) && (obj instanceof AbstractDataRowModel)) {
            AbstractDataRowModel model = (AbstractDataRowModel) obj;

            if (dataRows.size() != model.dataRows.size()) {
                L.d(TAG_ABSTRACT_DATA_ROW_MODEL, "DataModel comparison: lengths not same");
            }

            b = dataRows.equals(model.dataRows);
            L.d(TAG_ABSTRACT_DATA_ROW_MODEL, Strings.build("DataModel comparison: .equals() is ", String.valueOf(b)));
        }

        return b;
    }

    @Override
    public int hashCode() {
        return dataRows.hashCode();
    }

    public boolean isDataReadyForced() {
        return forceIsDataReady;
    }
}
