/*
 * Downloads a binary property list from a URL and turns it into home-screen rows. The "homephotos"
 * entries go through the inherited list parser, and an optional "modal" dictionary is flattened
 * into one extra DataRow. The int constants are string resource ids used as row keys. Equality
 * combines the inherited comparison with the modal row, so two models differ if only their modal
 * content differs.
 */
package com.zalralor.devpackage.home;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.NSUtils;
import com.zalralor.models.DataRow;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Arrays;
import java.util.List;

public class HomeModel extends AbstractDataRowModel {

	private static final long	serialVersionUID	= 1L;
	
	public static final int TITLE = R.string.K_TITLE;
	public static final int IMG = R.string.K_IMG;

	public static final int  URL = R.string.K_URL;
	public static final int  URL_CONTROLLER = R.string.K_MUSIC_URL;

	public static final int DETAIL_TEXT = R.string.K_DETAIL_TEXT;
	public static final int ID = R.string.K_ID;
	public static final int PLATFORM = R.string.K_PLATFORM;
	public static final int ONE_X = R.string.K_ONE_X;
	public static final int ACTION_TITLE = R.string.K_ACTION_TITLE;
	public static final int ACTION_URL = R.string.K_ACTION_URL;


	public static final String	TAG	= HomeModel.class.getName();
	
	/**
	 * Keys dropped from each "homephotos" entry when it is parsed.
	 */
	private List<String> omittedKeys = Arrays.asList("guid", "pubDate");
    /**
     * Keys dropped while flattening the modal dictionary.
     */
    private List<String> omittedModalKeys = Arrays.asList("width", "height", "@2x");
    /**
     * Stays null when the downloaded list has no "modal" entry.
     */
    private DataRow modalDataRow;

    
    
    public HomeModel(final String url) throws Exception {
		// The root of the list must be a dictionary, or the cast throws a ClassCastException out
		// of the constructor.
		final NSDictionary  nsDict = (NSDictionary) PropertyListParser.parse( HttpClient.get().getBinary(url) );
        parseSimpleList(nsDict, "homephotos", omittedKeys);
        // A missing key yields null and skips the modal setup; a non-dictionary value fails the
        // cast.
        final NSDictionary modalDict = (NSDictionary) nsDict.objectForKey("modal");
        if (modalDict != null) {
            // The shared NSUtils index is reset before each flatten into a new row.
            NSUtils.resetIndex();
            modalDataRow = new DataRow(15);
            NSUtils.parseDictFlatten(modalDict, modalDataRow, omittedModalKeys);
            // Set only when a modal exists, so the model counts as ready even if the photo list
            // alone would not.
            forceIsDataReady = true;
        }
	}


    @Override
    public boolean equals(final Object obj) {
        if (obj != null && obj instanceof HomeModel) {
            final HomeModel model = (HomeModel) obj;
            // Both checks must pass: the inherited comparison first, then the modal rows.
            return !super.equals(obj)? false : modalDataRowEqual(model.getModalDataRow());
        }
        return false;
    }


    /**
     * Two absent modals are equal, one absent modal makes the models unequal, and otherwise
     * DataRow.equals decides.
     */
    private boolean modalDataRowEqual(final DataRow modalRow) {
        if(modalDataRow == null && modalRow == null) return true;
        if(modalDataRow == null || modalRow == null) return false;
        return modalDataRow.equals(modalRow);
    }
    

	DataRow getModalDataRow() {
	    return modalDataRow;
    }


	public static enum TransitionType {
		DefaultFade, ShiftLeft, ShiftRight, RevealFromRight, RevealFromLeft, RevealFromTop, RevealFromBottom, MoveInFromLeft, MoveInFromRight, MoveInFromTop, MoveInFromBottom, LaunchClose, LaunchOpen
	}


}
