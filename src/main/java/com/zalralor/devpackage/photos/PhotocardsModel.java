/*
 * Parses a property list from bytes that HttpClient fetches for the given string. The list is read
 * under the "photocards" key, and the card rows are taken from the first parsed row. Each card's
 * urls container then gets a "thumbnail" value copied from its one_x URL. Fetch, parse or cast
 * failures propagate out of the constructor.
 */
package com.zalralor.devpackage.photos;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.models.DataRow;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.ArrayList;
import java.util.List;

public class PhotocardsModel extends AbstractDataRowModel {
	
	public static final String TAG = PhotocardsModel.class.getName();

	/**
	 * Resource ids that act as keys for DataRow lookups.
	 */
	public static final int ID = R.string.K_ID;
	public static final int IMAGE = R.string.K_IMAGE;
	public static final int WIDTH = R.string.K_WIDTH;
	public static final int HEIGHT = R.string.K_HEIGHT;
	public static final int URLS = R.string.K_URLS;
	public static final int ONE_X = R.string.K_ONE_X;

    // the photocards
    public static final int CARDS = R.string.K_CARDS;

    public static final String PHOTOCARDS = "photocards";
	
	private static final long serialVersionUID = 1L;
	private List<String> omittedKeys = new ArrayList<>();
	private List<DataRow> cards = new ArrayList<>();

	public PhotocardsModel(final String data) throws Exception {
		super();
		final NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(HttpClient.get().getBinary(data));

		parseSimpleList(rootDict, PHOTOCARDS, omittedKeys);

        // Only the first parsed row is read; its card children are added to this model's own list.
        cards.addAll(dataRows.get(0).getChildren(PhotocardsModel.CARDS));

        // A card lacking an image or urls child fails here, aborting the whole model.
        for(final DataRow photoCard : cards) {
            // add a thumbnail entry to the urls container, pointing at the one_x image
            final String url = photoCard.getChild(PhotocardsModel.IMAGE).getChild(PhotocardsModel.URLS).getValue(PhotocardsModel.ONE_X);
            photoCard.getChild(PhotocardsModel.IMAGE).getChild(PhotocardsModel.URLS).addValue("thumbnail", url);
        }

	}

    public List<DataRow> getCards() {
        return cards;
    }

}
