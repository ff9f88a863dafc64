/*
 * Downloads a binary property list from a URL and turns it into track rows, a list of album rows
 * and a header image name. The constructor does all loading in order: parse the document, read the
 * header, parse the tracks, parse the albums, then look up each track in the device's media
 * library and record its file path. Later calls only read the loaded state: getStartUpMusic
 * filters tracks by the autoplay flag, and getAlbumData indexes albums by title.
 */
package com.zalralor.devpackage.music;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.MediaStore;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.App;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.NSUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

@SuppressWarnings("unchecked")
public class MusicModel extends AbstractDataRowModel {

	private static final long serialVersionUID = 1L;

	public static final String TAG = MusicModel.class.getName();

	public static final int ALBUM = R.string.K_ALBUM;
	public static final int ARTIST= R.string.K_ARTIST;
	public static final int DESCRIPTION= R.string.K_DESCRIPTION;;
	public static final int STREAMFORMAT = R.string.K_STRAMFORMAT;
	public static final int THUMBNAIL = R.string.K_THUMBNAIL;
	public static final int AUTOPLAY = R.string.K_AUTOPLAY;
	public static final int LYRICS = R.string.K_LYRICS;
	public static final int URL = R.string.K_MUSIC_URL;
	public static final int TITLE = R.string.K_TITLE;
	public static final int GUID = R.string.K_GUID;
	public static final int SAVE_LOCATION = R.string.K_SAVE_LOCATION;

	public static final int UNLOCK_GROUP_ID = R.string.K_UNLOCK_GROUP_ID;
	public static final int UNLOCK_METHOD = R.string.K_UNLOCK_METHOD;
	public static final int HIDDEN = R.string.K_HIDDEN;
	public static final int CATEGORY_ID = R.string.CATEGORY_ID;
	public static final int SEVEN_DIGITAL_URL = R.string.K_7DIGITAL_URL;

	private String url;
	private List<String> omittedKeys   = Arrays.asList("name", "link", "duration", "img");
	private List<String> omittedAlbumKeys = Arrays.asList("entity_id", "created", "url_itunes", "url_linkshare", "sequence", "amazon_url", "image_width", "image_height");	

	private List<DataRow> albums = new ArrayList<DataRow>();
	private String headerImage;

	/**
	 * Loads the tracks and albums from the property list at the given url.
	 * @throws Exception 
	**/
	public MusicModel (String url) throws Exception {
		this.url = url;
		// Download and parse failures are thrown from the constructor; only failures inside the
		// try below are swallowed. If the root is not a dictionary, the model stays empty with a
		// null header.
		NSObject nsObject = PropertyListParser.parse(HttpClient.get().getBinary(url));
		if (nsObject instanceof NSDictionary) {
			NSDictionary rootDict = (NSDictionary) nsObject;
			headerImage = NSUtils.parseString(rootDict, "header"); //image to display with albums
			// An exception here is logged and dropped, so the model may be left partly filled: if
			// tracks parse but albums fail, updateLibrary never runs and no track gets a save
			// location.
			try {
				parseSimpleList(rootDict, "tracks", omittedKeys);
				albums.addAll(NSUtils.parseList(rootDict, "albums", omittedAlbumKeys));
				updateLibrary();
			} catch (Exception e) {
				L.d(TAG, "no music data", e);
			}
			
		} 
	}

	
	/**
	 * Returns the tracks flagged to play automatically.
	**/
	public List<DataRow> getStartUpMusic () {
		// The list is new on each call, but the rows in it are the model's own objects.
		List<DataRow> dataRows = new ArrayList<DataRow> ();
		for (DataRow dataRow : this.dataRows) {
			// Only an autoplay value of exactly "1" selects a track.
			if (Utils.isEqual(dataRow.getValue(AUTOPLAY), "1"))
				dataRows.add(dataRow);
		}
		return dataRows;
	}

	/**
	 * Stores the path of each track found in the local library
	**/
	private void updateLibrary () {
		// Without mounted storage no lookup runs, and tracks keep no path.
		if (Utils.isStorageMounted()) {
			for (DataRow music : dataRows) {
				String path = getSongPath(music.getValue(ARTIST), music.getValue(TITLE));
				// Tracks with no library match are left as they are.
				if (path != null)
					music.addValue("save_location", path);
			}	
		}
	}

	public String getHeader () {
		return this.headerImage;
	}


	public LinkedHashMap<String, DataRow> getAlbumData () {
		LinkedHashMap<String, DataRow> temp = new LinkedHashMap<String, DataRow> ();
		
		if (this.albums != null) {
			for (DataRow dr : this.albums) {
				// A repeated title replaces the earlier album in the map but keeps the first one's
				// position, since LinkedHashMap keeps insertion order on re-insert: albums A, B,
				// A' give keys A then B, with A mapped to A'.
				temp.put(dr.getValue("title"), dr);
			}
		}
		return temp;
	}
	
	private String getSongPath(String artist, String title) {
		final Uri SONG_CONTENT_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		ContentResolver cr   = App.get().getContentResolver();
		String[] projection  = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ARTIST };
		String sWhere;
		List<String> selectionArgs = new ArrayList<String>();

		// With no artist, the query matches on title alone: artist "" and title "Song" give
		// "is_music != 0 AND title like ?" with arguments ["Song"].
		if (Utils.isEmpty(artist)) {
			sWhere = MediaStore.Audio.Media.IS_MUSIC + " != 0";
		} else {
			sWhere = MediaStore.Audio.Media.IS_MUSIC + " != 0 AND " + MediaStore.Audio.Media.ARTIST + " like ?";
			selectionArgs.add(artist);
		}
		// Arguments are bound without wildcards, so LIKE compares the whole value; String.valueOf
		// turns a null title into the text "null".
		sWhere += " AND " + MediaStore.Audio.Media.TITLE + " like ?";
		selectionArgs.add(String.valueOf(title));
		Cursor c;
		String result = null;
		try {
			c = cr.query(SONG_CONTENT_URI, projection, sWhere, selectionArgs.toArray(new String[0]), null);
			if (c != null) {
				if(c.getCount() != 0 ) {
					if (c.moveToFirst()){
						// Rows are scanned until one has a non-null file path, and that first path
						// is returned.
						do {
							result = c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA));
						} while (c.moveToNext() && result == null);
					}
				}
				c.close();
			}
		} catch (SQLiteException e) {
			L.e(TAG , e.getMessage(), e);
		}
		return result;
	}

}
