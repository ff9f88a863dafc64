/*
 * Downloads a property list from the given URL in the constructor, parses its root dictionary into
 * a single data row and pulls out two social settings that the getters expose. Any failure while
 * fetching or parsing is logged and surfaced as AppInitException carrying the URL.
 */
package com.zalralor.config;

import com.zalralor.exceptions.AppInitException;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.NSUtils;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConfigModel extends AbstractDataRowModel {
    private static final long serialVersionUID = 1L;
    public static final String TAG = ConfigModel.class.getName();

    private String socialEnabled;
    private List<String> socialServices;
    /**
     * Key names passed along with the parsed dictionary to NSUtils.parseDictComplete when the data
     * row is built.
     */
    private final List<String> omittedKeys = Arrays.asList(new String[]{
        "useDynamicTabs",
        "guid",
        "CFBundleDisplayName",
        "kBandID",
        "useDynamicTheme",
        "applink",
        "useiAds",
        "kHasTopSpin",
        "force_birthday",
        "kMoreTableSeparatorColor",
        "kDarkBackgroundColor",
        "kHighlightColor",
        "kConfigurationBundleHash",
        "kIAPurchase"
    });



    ConfigModel(String url) throws AppInitException {
        try {
            HttpClient client = HttpClient.get();
            byte[] data = client.getBinary(url);
            // A null response gets exactly one more request before parsing.
            if (data== null)
                data = client.getBinary(url);
            L.e("config_url", url);
            // The cast throws if the root of the property list is not a dictionary, and that lands
            // in the catch below.
            NSDictionary xml = (NSDictionary)PropertyListParser.parse(data);
            dataRows.add(NSUtils.parseDictComplete(xml, omittedKeys));
            socialEnabled = NSUtils.parseString(xml, "kSocialEnabled");
            socialServices = NSUtils.parseStringList(xml, "socialServices");
        } catch (Exception e) {
            L.e(TAG, "Exception parsing ConfigModel", e);
            // The original exception is only logged; the thrown one carries just the URL.
            throw new AppInitException("error parsing remote infoplist (Url): " + url);
        }
    }



    public List<String> getSocialServices() {
        // When no service list was parsed, each call gets a new empty list, so callers can iterate
        // without null checks; otherwise the held list itself is returned.
        if (socialServices == null)
            return new ArrayList<String>();
        return socialServices;
    }



    public String getSocialEnabled() {
        return socialEnabled;
    }



    public boolean isFoursquareEnabled() {
        return (socialServices != null && socialServices.contains("foursquare"));
    }
}
