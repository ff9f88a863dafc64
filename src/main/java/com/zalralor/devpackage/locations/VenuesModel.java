/*
 * Parses a property-list reply into venue DataRows under the "venues" key, dropping address and
 * contact fields. Its constants name the resource keys used to read each row's id, name, image and
 * coordinates.
 */
package com.zalralor.devpackage.locations;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Arrays;
import java.util.List;

public class VenuesModel extends AbstractDataRowModel {

    private static final long serialVersionUID = 1L;

    public final static String TAG = VenuesModel.class.getName();

    public final static int ID = R.string.K_ID;
    public final static int NAME = R.string.K_NAME;
    public final static int IMAGE = R.string.K_IMAGE;
    public final static int LAT = R.string.K_GEOLAT;
    public final static int LON = R.string.K_GEOLONG;

    private List<String> omittedKeys;

    public VenuesModel(byte[] bytes) throws Exception {
        omittedKeys = Arrays.asList("address", "city", "state", "zip", "phone");
        // The root must be a dictionary. Otherwise the cast throws, and the constructor passes
        // that exception on to its caller.
        NSDictionary root = (NSDictionary) PropertyListParser.parse(bytes);
        parseSimpleList(root, "venues", omittedKeys);
    }

}
