/*
 * Downloads a binary property list from the given URL, parses it into a dictionary and passes it,
 * with the "locations" key and a list of keys, to the inherited parseSimpleList. getData then
 * returns the inherited dataRows list, and clearData empties it in place. The int constants are
 * string resource ids that the other location classes pass to DataRow.getValue.
 */
package com.zalralor.devpackage.locations;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.models.DataRow;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Arrays;
import java.util.List;

public class LocationsModel extends AbstractDataRowModel {

    private List<String> omittedKeys = Arrays.asList("entity_id", "created");

    /**
     * Failures while downloading or parsing propagate out of the constructor. So does a
     * ClassCastException when the root object is not a dictionary.
     */
    public LocationsModel(String url) throws Exception {
        NSDictionary pList =
                (NSDictionary) PropertyListParser.parse(HttpClient.get().getBinary(url));
        parseSimpleList(pList, "locations", omittedKeys);
    }

    @Override
    public List<DataRow> getData() {
        // Returns the shared list itself, so a later clearData also empties the list that callers
        // already hold.
        return dataRows;
    }

    public void clearData(){
        // The null check covers the case where parseSimpleList never assigned dataRows.
        if(dataRows != null) {
            dataRows.clear();
        }
    }

    public static final String TAG =
            LocationsModel.class.getName();

    private static final long serialVersionUID = 1L;

    public static final int  ID = R.string.K_ID, NAME = R.string.K_NAME, CATEGORY_ID= R.string.K_CATEGORY_ID, DESCRIPTION = R.string.K_DESCRIPTION, ADDRESS = R.string.K_ADDRESS,
            CITY = R.string.K_CITY, COUNTRY = R.string.K_COUNTRY, POSTAL_CODE = R.string.K_POSTAL_CODE, ICON_IMGURL = R.string.K_ICON_IMGURL, PIN_COLOR = R.string.K_PIN_COLOR,
            URL = R.string.K_MUSIC_URL, IMGURL = R.string.K_IMGURL,  STATE =R.string.K_STATE, PHONE= R.string.K_PHONE,
            STORE_HOURS= R.string.K_STORE_HOURS, OPENTABLE= R.string.K_OPENTABLE, LAT = R.string.K_LAT, LON = R.string.K_LON,LOCATIONS = R.string.K_LOCATIONS;
}
