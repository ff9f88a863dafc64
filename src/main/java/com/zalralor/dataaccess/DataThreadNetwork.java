/*
 * Runs on its own thread to turn a URL and a section type string into one AbstractDataRowModel.
 * run() picks the model class from a chain of type comparisons and constructs it with the url. If
 * a model was built, it is written to disk through FileSystemAccessor under the key's string form.
 * Only then is the OnNetworkDataListener told the outcome, so any successful write is already done
 * when the callback fires. Every exception thrown inside run() ends in onCacheError with the same
 * key, url, type and arg the thread was given.
 */
package com.zalralor.dataaccess;

import com.zalralor.constants.AppSections;
import com.zalralor.devpackage.attendees.AttendeesModel;
import com.zalralor.devpackage.categories.CategoriesModel;
import com.zalralor.devpackage.events.EventDetailModel;
import com.zalralor.devpackage.events.EventGoingUsersModel;
import com.zalralor.devpackage.events.EventModel;
import com.zalralor.devpackage.events.EventPhotosModel;
import com.zalralor.devpackage.fanwall.CommentsModel;
import com.zalralor.devpackage.features.FeaturesModel;
import com.zalralor.devpackage.geofencing.GeoFencingModel;
import com.zalralor.devpackage.home.HomeModel;
import com.zalralor.devpackage.interactivemap.InteractiveMapModel;
import com.zalralor.devpackage.items.BookBuyUrlsModel;
import com.zalralor.devpackage.items.BookInfoModel;
import com.zalralor.devpackage.items.ItemsModel;
import com.zalralor.devpackage.locations.LocationsModel;
import com.zalralor.devpackage.menus.MenusItemModel;
import com.zalralor.devpackage.menus.MenusModel;
import com.zalralor.devpackage.menus.MenusSectionModel;
import com.zalralor.devpackage.music.DiscographyModel;
import com.zalralor.devpackage.music.MusicModel;
import com.zalralor.devpackage.news.NewsModel;
import com.zalralor.devpackage.photos.PhotocardsModel;
import com.zalralor.devpackage.photos.PhotosModel;
import com.zalralor.devpackage.polls.PollsModel;
import com.zalralor.devpackage.recentactivity.RecentActivityModel;
import com.zalralor.devpackage.sports.AthleteModel;
import com.zalralor.devpackage.topusers.TopUsersModel;
import com.zalralor.devpackage.user.FriendsModel;
import com.zalralor.devpackage.user.MessagesModel;
import com.zalralor.devpackage.user.UserProfileModel;
import com.zalralor.devpackage.videos.VideosModel;
import com.zalralor.events.OnNetworkDataListener;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.FileSystemAccessor;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.model.client.UpdatesModel;
import com.zalralor.models.FavoritesModel;
import com.zalralor.models.InAppPurchaseListModel;
import com.zalralor.models.LinksModel;
import com.zalralor.models.SearchModel;
import com.zalralor.models.StoreModel;

public class DataThreadNetwork extends Thread {

	public final static String TAG = DataThreadNetwork.class.getName();

	/**
	 * Set only inside run(); it stays null when type matches none of the branches, and that null
	 * is what the later checks report as an error.
	 */
	private AbstractDataRowModel dataModel;
	
	private String url;
	private String type;
	private OnNetworkDataListener callback;
	/**
	 * Serves twice: its string form names the file on disk, and the Integer itself goes back to
	 * the listener; a null key still yields the file name "null" through String.valueOf.
	 */
	private Integer key;
	/**
	 * Never read here, only handed back unchanged in every callback so the caller can match a
	 * result to its request.
	 */
	private Object arg;

	public DataThreadNetwork( String url, String type, OnNetworkDataListener callback, Integer key, Object arg ) {
		// Thread name is TAG, "->" and the type, so a thread dump shows which section is loading.
		super( Strings.build( TAG, "->", type ) );
		
		this.url = url;
		this.type = type;
		this.callback = callback;
		this.key = key;
		this.arg = arg;
	} 
	
	
	@Override
	public void run() {
		// A null type throws NullPointerException at the first equals call; the general catch
		// turns it into onCacheError.
		try	{
			// Branches are tested top to bottom with case-sensitive equals and the first match
			// wins, so one type string can map to only one model; several types share a model,
			// e.g. FAN_WALL, "Comments" and COMMENTS_REPLIES all build a CommentsModel.
			if ( type.equals(AppSections.ROSTER) ) {
				dataModel = new AthleteModel( url );
				
			} else if ( type.equals(AppSections.ATTENDEES) ) {
				dataModel = new AttendeesModel( url );
				
			} else if( type.equals(AppSections.SEARCH_RESULTS) ) { 
				dataModel = new SearchModel( url );
			
			} else if( type.equals(AppSections.CATEGORIES) ) { 
				dataModel = new CategoriesModel( url );
				
			} else if( type.equals(AppSections.FAN_WALL) || type.equals("Comments") || type.equals(AppSections.COMMENTS_REPLIES) ) {
				dataModel = new CommentsModel( url );
				
			} else if( type.equals(AppSections.DISCOGRAPHY) || type.equals("DiscographyDetailActivity") ) {
				dataModel = new DiscographyModel( url );
				
			} else if ( type.equals(AppSections.FAVORITES) ) {
				dataModel = new FavoritesModel( url );
				
			} else if ( type.equals(AppSections.FEATURES) || type.equals(AppSections.FEATURES_DETAIL) ) {
				dataModel = new FeaturesModel( url );
				
			} else if ( type.equals(AppSections.FRIENDS) ) {
				dataModel = new FriendsModel( url );
				
			} else if ( type.equals("GeoFencing") ) {
				dataModel = new GeoFencingModel( url );
				
			} else if ( type.equals(AppSections.HOME) ) {
				dataModel = new HomeModel( url );
				
			} else if ( type.equals("Items") || type.equals(AppSections.ITEMS_DETAIL) || 
					type.equals("Speakers") || type.equals(AppSections.DIRECTORY) ) {
				dataModel = new ItemsModel( url );
				
			} else if ( type.equals(AppSections.INAPPPURCHASELIST) ) {
				dataModel = new InAppPurchaseListModel( url );
				
			} else if ( type.equals(AppSections.LINKS) ) {
				dataModel = new LinksModel( url );
				
			} else if ( type.equals(AppSections.LOCATIONS) || type.equals(AppSections.LOCATIONS_DETAIL) ) {
				dataModel = new LocationsModel( url );
				
			} else if ( type.equals(AppSections.MENUS) ) {
				dataModel = new MenusModel( url );
				
			} else if ( type.equals(AppSections.MENUS_ITEM_DETAIL) ) {
				dataModel = new MenusItemModel( url );
				
			} else if ( type.equals(AppSections.MENUS_SECTION) ) {
				dataModel = new MenusSectionModel( url );
				
			} else if ( type.equals(AppSections.MESSAGES) || type.equals(AppSections.MESSAGE_REPLIES) ) {
				dataModel = new MessagesModel( url );
				
			} else if ( type.equals(AppSections.MUSIC) || type.equals(AppSections.MUSIC_DETAIL) ) {
				dataModel = new MusicModel( url );
				
			} else if ( type.equals(AppSections.NEWS) || type.equals(AppSections.NEWS_DETAIL) || type.equals(AppSections.TWITTER_DETAIL) ) {
				dataModel = new NewsModel( url );
				
			} else if ( type.equals(AppSections.PHOTOCARDS) ) {
				dataModel = new PhotocardsModel( url );
				
			} else if ( type.equals(AppSections.INTERACTIVE_MAP) ) {
				dataModel = new InteractiveMapModel( url );	
				
				
			} else if ( type.equals(AppSections.PHOTOS) ) {
				dataModel = new PhotosModel( url );
				
			} else if ( type.equals(AppSections.POLLS) || type.equals(AppSections.POLL_DETAIL) ) {
				dataModel = new PollsModel( url );
				
			} else if ( type.equals(AppSections.RECENT_ACTIVITY) ) {
				dataModel = new RecentActivityModel( url );
				
			} else if ( type.equals(AppSections.STORE) ) {
				dataModel = new StoreModel( url );
				
			} else if ( type.equals(AppSections.TOP_USERS) ) {
				dataModel = new TopUsersModel( url );
				
			} else if ( type.equals(AppSections.TOUR) || type.equals(AppSections.SESSIONS) ) {
				dataModel = new EventModel( url );
				
			} else if ( type.equals("TourGoingUsers") ) {
				dataModel = new EventGoingUsersModel( url );
				
			} else if ( type.equals("EventPhotos") ) {
				dataModel = new EventPhotosModel( url );
				
			} else if ( type.equals(AppSections.TOUR_DETAIL) || type.equals(AppSections.SESSIONS_DETAIL)) {
				dataModel = new EventDetailModel( url );
				
			} else if ( type.equals(AppSections.USER_PROFILE) || type.equals(AppSections.USER_ACCOUNT) ) {
				dataModel = new UserProfileModel( url );
				
			} else if ( type.equals(AppSections.VIDEOS) || type.equals(AppSections.VIDEOS_DETAIL) ) {
				dataModel = new VideosModel( url );
				
			} else if ( type.equals("BookReviews") ) {
				dataModel = new BookInfoModel( url );
				
			} else if ( type.equals("BookBuyUrls") ) {
				dataModel = new BookBuyUrlsModel( url );
				
			} else if ( type.equals("Updates") ) {
				dataModel = new UpdatesModel( url );
				
			}
			
			// Integer key is converted here, so the disk name is the decimal text of the key, e.g.
			// 42 gives the file key "42".
			String keyString = String.valueOf( key );
			final FileSystemAccessor accessor = FileSystemAccessor.get();
			
			// A failed write is retried exactly once; if the retry also fails it is only logged,
			// and the listener below is still called as if nothing happened on disk.
			if ( dataModel != null && !accessor.putObjectToFile( keyString, dataModel ) ) {
				L.e(TAG, Strings.build("FAILURE PUT TO DISK. retrying for type -> ", dataModel.getClass().getName()) );
				if ( !accessor.putObjectToFile( keyString, dataModel ) ) {
					L.e(TAG, Strings.build("aborting for type -> ", dataModel.getClass().getName()) );
				}
			}
			
			// Without a listener the thread only fills the disk cache.
			if ( callback != null ) {
				if ( dataModel == null ) {
					L.e(TAG, Strings.build( "DataModel is Null", ", make sure the right model type (", type , ") was set." ) );
					callback.onCacheError( new Exception("DataModel is Null"), key, url, type, arg );
				} else if ( Utils.isEmpty( dataModel.getData() ) && !dataModel.isDataReadyForced() ) {
					callback.onCacheError( new Exception("Zero Records"), key, url, type, arg );
				} else {
					callback.onCacheReady( dataModel, key, url, type, arg );
				}
			}
		} catch (ClassCastException e) { onException( Strings.build( "CLASS CAST EXCEPTION for type->", type ), e ); }
		  catch (Exception e) { onException( "General Exception caught in DataThreadNetwork", e ); }
	}

	
	/**
	 * Shared by both catch blocks: logs with the given message, then reports the raw exception
	 * through onCacheError with the thread's original key, url, type and arg.
	 */
	private void onException(String msg, Exception e) {
		L.e( TAG, msg, e );
		if ( callback != null ) { callback.onCacheError( e, key, url, type, arg ); }
	}

}
