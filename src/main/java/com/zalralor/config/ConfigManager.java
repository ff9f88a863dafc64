package com.zalralor.config;

import android.net.Uri;

import com.CyroDor.CyroDor;

import com.zalralor.devpackage.CopyrightActivity;
import com.zalralor.devpackage.FavoritesActivity;
import com.zalralor.devpackage.InAppPurchaseListActivity;
import com.zalralor.devpackage.LinksActivity;
import com.zalralor.devpackage.PhotoViewActivity;
import com.zalralor.devpackage.SearchResultsActivity;
import com.zalralor.devpackage.StoreActivity;
import com.zalralor.devpackage.TextActivity;
import com.zalralor.devpackage.WebActivity;
import com.zalralor.devpackage.attendees.AttendeesActivity;
import com.zalralor.devpackage.categories.CategoriesActivity;
import com.zalralor.devpackage.comments.CommentsRepliesActivity;
import com.zalralor.devpackage.events.EventDetailActivity;
import com.zalralor.devpackage.events.EventsListActivity;
import com.zalralor.devpackage.events.EventsSessionsListActivity;
import com.zalralor.devpackage.fanwall.FanWallActivity;
import com.zalralor.devpackage.features.FeaturesActivity;
import com.zalralor.devpackage.features.FeaturesDetailActivity;
import com.zalralor.devpackage.items.DirectoryCoverflowActivity;
import com.zalralor.devpackage.items.ItemsDetailActivity;
import com.zalralor.devpackage.locations.LocationsDetailActivity;
import com.zalralor.devpackage.locations.LocationsListActivity;
import com.zalralor.devpackage.mailinglist.MailingListActivity;
import com.zalralor.devpackage.menus.MenusActivity;
import com.zalralor.devpackage.menus.MenusDetailActivity;
import com.zalralor.devpackage.music.DiscographyCoverflowActivity;
import com.zalralor.devpackage.music.DiscographyDetailActivity;
import com.zalralor.devpackage.music.MusicActivity;
import com.zalralor.devpackage.music.MusicDetailActivity;
import com.zalralor.devpackage.news.NewsActivity;
import com.zalralor.devpackage.news.NewsDetailActivity;
import com.zalralor.devpackage.news.TwitterDetailActivity;
import com.zalralor.devpackage.photos.PhotocardsActivity;
import com.zalralor.devpackage.photos.PhotosGalleryActivity;
import com.zalralor.devpackage.polls.PollDetailActivity;
import com.zalralor.devpackage.polls.PollsListActivity;
import com.zalralor.devpackage.recentactivity.RecentActivitiesListActivity;
import com.zalralor.devpackage.roster.StaffListActivity;
import com.zalralor.devpackage.standings.StandingsActivity;
import com.zalralor.devpackage.statistics.StatisticsActivity;
import com.zalralor.devpackage.topusers.TopUsersActivity;
import com.zalralor.devpackage.user.UserAccountActivity;
import com.zalralor.devpackage.user.UserProfileActivity;
import com.zalralor.devpackage.videos.VideoDetailActivity;
import com.zalralor.devpackage.videos.VideoListActivity;
import com.zalralor.helpers.App;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Strings;
import com.zalralor.models.DataRow;
import com.turfpath.app_23335.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's configuration, read from ConfigModel: values, feature flags, the tabs, the
 * controller → screen map, and every backend URL, all built on ConfigHelper.getServer().
 */
public final class ConfigManager {

	public static final String TAG = ConfigManager.class.getName();
	private static final String VIEW_CONTROLLER = "ViewController";
	private static final String CATEGORIES_VIEW_CONTROLLER = "CategoriesViewController";
	private static final Map<String, Class<?>> ACTIVITIES = new HashMap<>();
	private static ConfigManager instance;

	static {
		map(NewsActivity.class, "News");
		map(NewsDetailActivity.class, "NewsDetail");
		map(TwitterDetailActivity.class, "TwitterDetail");
		map(VideoListActivity.class, "Videos");
		map(VideoDetailActivity.class, "VideoDetail");
		map(MusicActivity.class, "Music");
		map(MusicDetailActivity.class, "MusicDetail");
		map(DiscographyCoverflowActivity.class, "Disc");
		map(DiscographyDetailActivity.class, "DiscDetail");
		map(PhotosGalleryActivity.class, "Photos");
		map(PhotoViewActivity.class, "Photo", "ShowPhoto");
		map(PhotocardsActivity.class, "Photocards", "MRPhotocards");
		map(EventsListActivity.class, "TourBus", "Shows");
		map(EventsSessionsListActivity.class, "Sessions");
		map(EventDetailActivity.class, "TourBusDetail", "SessionsDetail");
		map(DirectoryCoverflowActivity.class, "Items", "Speakers", "Directory");
		map(ItemsDetailActivity.class, "ItemDetail", "SpeakersDetail", "DirectoryDetail");
		map(AttendeesActivity.class, "Attendees");
		map(LocationsListActivity.class, "Locations");
		map(LocationsDetailActivity.class, "LocationsDetail");
		map(MenusActivity.class, "Menus");
		map(MenusDetailActivity.class, "MenusDetail");
		map(FeaturesActivity.class, "Features");
		map(FeaturesDetailActivity.class, "FeaturesDetail");
		map(FavoritesActivity.class, "Favorites");
		map(FanWallActivity.class, "FanWall");
		map(CommentsRepliesActivity.class, "CommentsReplies");
		map(MailingListActivity.class, "Feedback");
		map(StoreActivity.class, "Store");
		map(LinksActivity.class, "Profile");
		map(UserAccountActivity.class, "Account", "MyAccount");
		map(TextActivity.class, "About", "Bio");
		map(CopyrightActivity.class, "Copyright");
		map(TopUsersActivity.class, "TopUsers");
		map(UserProfileActivity.class, "MRUser");
		map(PollsListActivity.class, "MRPollList");
		map(PollDetailActivity.class, "MRPollDetail");
		map(StaffListActivity.class, "RosterPlayers");
		map(StandingsActivity.class, "Standings");
		map(StatisticsActivity.class, "Statistics");
		map(RecentActivitiesListActivity.class, "RecentActivity");
		map(SearchResultsActivity.class, "Search");
		map(InAppPurchaseListActivity.class, "InAppPurchase");
		map(WebActivity.class, "Web");
		map(CyroDor.class, "CrowdPix"); // the light show, with the K_CROWD_PIX_* settings (LaunchActionHelper)
	}

	private static void map(Class<?> activity, String... sections) {
		for (String section : sections)
			ACTIVITIES.put(section + VIEW_CONTROLLER, activity);
	}

	private final ConfigModel model;
	private final DataRow root;

	private ConfigManager(ConfigModel model) {
		this.model = model;
		this.root = model.getFirst();
		String certType = root.getValue("certType");
		if (!certType.isEmpty())
			PreferenceManager.get().setString("certType", certType);
		PreferenceManager.get().setBoolean("has_music_section", hasSection("MusicViewController")); // the player's readers
	}

	/** the configuration in use, or null while none has been fetched or kept */
	public static synchronized ConfigManager get() {
		if (instance == null) {
			ConfigModel model = ConfigHelper.get().getConfigModel();
			if (model == null || model.getCount() == 0)
				return null;
			instance = new ConfigManager(model);
		}
		return instance;
	}

	public static synchronized void nullify() {
		instance = null;
	}

	/** the section of a categories controller ("VideosCategoriesViewController" → "Videos"), else null */
	public static String getSectionForCategory(String controller) {
		if (controller != null && controller.endsWith(CATEGORIES_VIEW_CONTROLLER) && controller.length() > CATEGORIES_VIEW_CONTROLLER.length())
			return controller.substring(0, controller.length() - CATEGORIES_VIEW_CONTROLLER.length());
		return null;
	}

	/** the screen of a controller; every categories controller opens the categories list */
	public Class<?> getActivityClassByController(String controller) {
		if (controller == null)
			return null;
		if (getSectionForCategory(controller) != null)
			return CategoriesActivity.class;
		Class<?> activity = ACTIVITIES.get(controller);
		return activity != null ? activity : ACTIVITIES.get(controller + VIEW_CONTROLLER);
	}

	// ---- values ----

	public String getValue(int key) {
		return root.getValue(key);
	}

	public String getValue(int key, String defaultValue) {
		String value = root.getValue(key);
		return value.isEmpty() ? defaultValue : value;
	}

	public DataRow getData(int key) {
		return root.getChild(key);
	}

	public int getInt(int key) {
		return root.getInt(key);
	}

	public List<DataRow> getTabData() {
		List<DataRow> tabs = root.getChildren("tabs");
		return tabs == null ? new ArrayList<DataRow>() : tabs;
	}

	/** whether a tab opens the controller */
	public boolean hasSection(String controller) {
		for (DataRow tab : getTabData()) {
			if (controller.equals(tab.getValue(R.string.K_TAB_CONTROLLER)))
				return true;
		}
		return false;
	}

	public String getAppId() {
		return ConfigHelper.get().getAppId();
	}

	public String getDeviceId() {
		return ConfigHelper.get().getDeviceId();
	}

	public String getAppName() {
		return App.get().getString(R.string.app_name);
	}

	private boolean isOn(String key) {
		String value = root.getValue(key);
		return "1".equals(value) || "true".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value);
	}

	public boolean isSocialEnabled() {
		String value = model.getSocialEnabled();
		return "1".equals(value) || "true".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value);
	}

	public boolean isCommentFeatureEnabled() {
		return isOn("kCommentsEnabled");
	}

	public boolean isSharingFeatureEnabled() {
		return isOn("kSharingEnabled");
	}

	public boolean isSearchFeatureEnabled() {
		return isOn("kSearchEnabled");
	}

	public boolean isActivityFeedEnabled() {
		return isOn("kActivityFeedEnabled");
	}

	public boolean isScaleHomeButtonEnabled() {
		return isOn("kScaleHomeButton");
	}

	public boolean isSignal360Enabled() {
		return isOn("kSignal360Enabled");
	}

	public boolean isBeaconsInSpaceEnabled() {
		return isOn("kBeaconsInSpaceEnabled");
	}

	/** a core (not pro) app: no music player of its own at start */
	public boolean isCore() {
		return isOn("kIsCore");
	}

	public boolean isWhiteLabel() {
		return "whitelabel".equals(root.getValue("certType"));
	}

	public String getSignal360ApiKey() {
		return root.getValue("kSignal360ApiKey");
	}

	public String getBeaconsInSpaceApiKey() {
		return root.getValue("kBeaconsInSpaceApiKey");
	}

	public String getTwitterKey() {
		return root.getValue("kTwitterConsumerKey");
	}

	public String getTwitterSecret() {
		return root.getValue("kTwitterConsumerSecret");
	}

	public String getSocialShareLink() {
		return root.getValue("kSocialShareLink");
	}

	public String getEulaLink() {
		return root.getValue("kEulaLink");
	}

	/** the social services the app shares to, capitalized ("Facebook", "Twitter") */
	public List<String> getShareServices() {
		List<String> services = new ArrayList<>();
		for (String service : model.getSocialServices()) {
			if (!"foursquare".equalsIgnoreCase(service))
				services.add(Strings.capitalize(service));
		}
		return services;
	}

	/** the check-in services, capitalized ("Foursquare") */
	public List<String> getCheckinServices() {
		return model.isFoursquareEnabled() ? new ArrayList<>(Collections.singletonList("Foursquare"))
				: new ArrayList<String>();
	}

	// ---- backend URLs: ConfigHelper.getServer() + /services/<path>?app_id&device_id&<params> ----

	private String url(String path, Object... params) {
		Uri.Builder b = Uri.parse(ConfigHelper.getServer() + "/services/" + path).buildUpon()
				.appendQueryParameter("app_id", getAppId())
				.appendQueryParameter("device_id", getDeviceId());
		for (int i = 0; i + 1 < params.length; i += 2) {
			// category 0 is no category, as a missing one: one URL for both (the offline batch asks for 0, its screens for none)
			if (params[i + 1] != null && !("category_id".equals(params[i]) && "0".equals(params[i + 1])))
				b.appendQueryParameter(String.valueOf(params[i]), String.valueOf(params[i + 1]));
		}
		return b.build().toString();
	}

	/** an image of the image service: server/i/W-H/<path> */
	private String image(int width, int height, String path) {
		return Strings.build(ConfigHelper.getServer(), "/i/", width, "-", height, "/", path);
	}

	public String getApplicationImageUrl(int width, int height) { return image(width, height, "apps/" + getAppId() + ".png"); }
	public String getFlagUrl(String country) { return image(32, 32, "flags/" + country + ".png"); }
	public String getBandUrl() { return url("band"); }
	public String getHomePicturesUrl() { return url("home"); }
	public String getMusicAutoplayUrl() { return url("music/autoplay"); }
	public String getCategoriesUrl(String section) {
		String s = getSectionForCategory(section);
		return url("categories", "section", s != null ? s : section);
	}
	public String getCategorizedSectionUrl(String section, String categoryId) { return url("categories/section", "section", section, "category_id", categoryId); }
	public String getNewsUrl(int page, String categoryId) { return url("news", "page", page, "category_id", categoryId); }
	public String getNewsDetailUrl(String id) { return url("news/detail", "id", id); }
	public String getVideosUrl(String categoryId) { return url("videos/list", "category_id", categoryId); }
	public String getVideosDetailUrl(String id) { return url("videos/detail", "id", id); }
	public String getVideosPlayCountUrl(String id) { return url("videos/playcount", "id", id); }
	public String getMusicUrl(String categoryId) { return url("music", "category_id", categoryId); }
	public String getMusicDetailUrl(String id) { return url("music/detail", "id", id); }
	public String getDiscographyUrl(String categoryId) { return url("discography", "category_id", categoryId); }
	public String getDiscographyDetailUrl(String id) { return url("discography/detail", "id", id); }
	public String getPhotosUrl(String categoryId) { return url("photos", "category_id", categoryId); }
	public String getPhotosDetailUrl(String id) { return url(App.get().getString(R.string.photos_detail_url), "id", id); }
	public String getPhotocardsUrl(String categoryId) { return url("photocards", "category_id", categoryId); }
	public String getPhotocardsGalleryUrl(String categoryId) { return url("photocards/gallery", "category_id", categoryId); }
	public String getPhotocardsPostUrl(String id) { return url("photocards/post", "id", id); }
	public String getToursUrl(String categoryId, int page, String search, String sorting) { return url("tours", "category_id", categoryId, "page", page, "search", search, "sort", sorting); }
	public String getMyToursUrl(String ids) { return url("tours/mine", "ids", ids); }
	public String getToursDetailUrl(String id) { return url("tours/detail", "id", id); }
	public String getToursGoingUrl(String id) { return url("tours/going", "id", id); }
	public String getToursGoingPostUrl(String id) { return url("tours/going/add", "id", id); }
	public String getToursRemoveGoingUrl(String id) { return url("tours/going/remove", "id", id); }
	public String getToursGoingUploadPhotoUrl(String id) { return url("tours/photos/upload", "id", id); }
	public String getTourPhotosUrl(String id) { return url("tours/photos", "id", id); }
	public String getLocationsUrl(String sort, String orderBy, String categoryId, String search) { return url("locations", "sort", sort, "order_by", orderBy, "category_id", categoryId, "search", search); }
	public String getLocationsDetailUrl(String id) { return url("locations/detail", "id", id); }
	public String getCheckinLocationsUrl(String service, String limit) { return url("checkin/venues", "service", service, "limit", limit); }
	public String getCheckinUrl(String service, String venueId) { return url("checkin", "service", service, "venue_id", venueId); }
	public String getItemsUrl(int itemType, String categoryId) { return url("items", "type", itemType, "category_id", categoryId); }
	public String getItemsDetailUrl(String id) { return url("items/detail", "id", id); }
	public String getBookExtrasUrl(String url) { return url("items/extras", "url", url); }
	public String getAttendeesUrl(String categoryId) { return url("attendees", "category_id", categoryId); }
	public String getMenusUrl(String action, String id) { return url("menus/" + action, "id", id); }
	public String getMenusUrl(String action, String id, String categoryId) { return url("menus/" + action, "id", id, "category_id", categoryId); }
	public String getFeaturesUrl(String categoryId) { return url("features", "category_id", categoryId); }
	public String getFeaturesDetailUrl(String id) { return url("features/detail", "id", id); }
	public String getLinksUrl(String categoryId) { return url("links", "category_id", categoryId); }
	public String getStoreUrl() { return url("store"); }
	public String getInAppPurchaseUrl() { return url("iap"); }
	public String getPollsUrl(String categoryId) { return url("polls", "category_id", categoryId); }
	public String getPollsDetailUrl(String id) { return url("polls/detail", "id", id); }
	public String getPollsPostUrl(String id) { return url("polls/post", "id", id); }
	public String getRosterUrl(String categoryId) { return url("roster", "category_id", categoryId); }
	public String getTopUsersUrl(String range, int page) { return url("topusers", "range", range, "page", page); }
	public String getRecentActivityUrl() { return url("recentactivity"); }
	public String getSearchUrl(String query, String section) { return url("search", "q", query, "section", section); }
	public String getFavoritesUrl(String action, String id) { return url("favorites/" + action, "id", id); }
	public String getLikeUrl(String action, String id, String controller) { return url("likes/" + action, "id", id, "controller", controller); }
	public String getCommentsUrl(String type, String id, String parentId, int page) { return url("comments", "type", type, "id", id, "parent_id", parentId, "page", page); }
	public String getMyCommentsUrl(int page) { return url("comments/mine", "page", page); }
	public String getCommentsPostUrl(String type, String id, String parentId) { return url("comments/post", "type", type, "id", id, "parent_id", parentId); }
	public String getCommentsDeleteUrl(String id) { return url("comments/delete", "id", id); }
	public String getCommentsFlagUrl(String id) { return url("comments/flag", "id", id); }
	public String getMessagesThreads(int page) { return url("messages", "page", page); }
	public String getMessagesChat(String chatId, int page) { return url("messages/chat", "id", chatId, "page", page); }
	public String getMessagesPostUrl(String userId, String parentId) { return url("messages/post", "user_id", userId, "parent_id", parentId); }
	public String getMessagesDeleteUrl(String id) { return url("messages/delete", "id", id); }
	public String getStatusPostUrl() { return url("status/post"); }
	public String getShareMessageUrl() { return url("share"); }
	public String getSubmitEmailUrl() { return url("email/submit"); }
	public String getMailingListPostUrl() { return url("mailinglist/post"); }
	public String getUserAccountUrl() { return url("user/account"); }
	public String getUserProfileUrl(String userId) { return url("user/profile", "user_id", userId); }
	public String getUserProfileUpdateUrl() { return url("user/update"); }
	public String getSocialAccountUrl(String userId, String account) { return url("user/social", "user_id", userId, "account", account); }
	public String getFriendsInviteUrl(String accountType) { return url("friends/invite", "account", accountType); }
	public String getFriendsAddUrl(String userId) { return url("friends/add", "user_id", userId); }
	public String getFriendsDeleteUrl(String userId) { return url("friends/delete", "user_id", userId); }
	public String getFriendsBlockUrl(String userId) { return url("friends/block", "user_id", userId); }
	public String getFriendsUnblockUrl(String userId) { return url("friends/unblock", "user_id", userId); }
	public String getFriendsBlockedListUrl(String userId) { return url("friends/blocked", "user_id", userId); }
	public String getFriendsFollowersListUrl(String userId) { return url("friends/followers", "user_id", userId); }
	public String getFriendsFollowingListUrl(String userId) { return url("friends/following", "user_id", userId); }
	public String getFoursquareLoginUrl() { return url("foursquareconnect"); }
	public String getFoursquareVerifyUrl(String token) { return url("foursquareconnect/verify", "token", token); }
	public String getPushServiceSaveUrl(String deviceId) { return url("push/save", "device", deviceId); }
	public String getPushServiceDeleteUrl() { return url("push/delete"); }
	public String getTrackingUrl(String type, String id) { return url("tracking", "type", type, "id", id); }
	public String getGeoFencingUrl() { return url("geofencing"); }
}
