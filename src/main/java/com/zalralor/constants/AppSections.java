package com.zalralor.constants;

/** Section names: the data type a screen asks DataAccess for (DataThreadNetwork picks the model by it). */
public final class AppSections {

    public static final String HOME = "Home";
    public static final String NEWS = "News";
    public static final String NEWS_DETAIL = "NewsDetail";
    public static final String TWITTER_DETAIL = "TwitterDetail";
    public static final String VIDEOS = "Videos";
    public static final String VIDEOS_DETAIL = "VideoDetail";
    public static final String MUSIC = "Music";
    public static final String MUSIC_DETAIL = "MusicDetail";
    public static final String DISCOGRAPHY = "Disc";
    public static final String DISCOGRAPHY_LIST = "DiscList";
    public static final String PHOTOS = "Photos";
    public static final String PHOTOCARDS = "Photocards";
    public static final String TOUR = "TourBus";
    public static final String TOUR_DETAIL = "TourBusDetail";
    public static final String SESSIONS = "Sessions";
    public static final String SESSIONS_DETAIL = "SessionsDetail";
    public static final String LOCATIONS = "Locations";
    public static final String LOCATIONS_DETAIL = "LocationsDetail";
    public static final String DIRECTORY = "Directory";
    public static final String DIRECTORY_LIST = "DirectoryList";
    public static final String ITEMS_DETAIL = "ItemDetail";
    public static final String ATTENDEES = "Attendees";
    public static final String MENUS = "Menus";
    public static final String MENUS_SECTION = "MenusSection";
    public static final String MENUS_ITEM_DETAIL = "MenusDetail";
    public static final String FEATURES = "Features";
    public static final String FEATURES_DETAIL = "FeaturesDetail";
    public static final String FAVORITES = "Favorites";
    public static final String FAN_WALL = "FanWall";
    public static final String COMMENTS_REPLIES = "CommentsReplies";
    public static final String CATEGORIES = "Categories";
    public static final String STORE = "Store";
    public static final String LINKS = "Profile";
    public static final String POLLS = "MRPollList";
    public static final String POLL_DETAIL = "MRPollDetail";
    public static final String TOP_USERS = "TopUsers";
    public static final String RECENT_ACTIVITY = "RecentActivity";
    public static final String SEARCH_RESULTS = "SearchResults";
    public static final String USER_ACCOUNT = "MyAccount";
    public static final String USER_PROFILE = "MRUser";
    public static final String FRIENDS = "Friends";
    public static final String MESSAGES = "Messages";
    public static final String MESSAGE_REPLIES = "MessageReplies";
    public static final String INAPPPURCHASELIST = "InAppPurchaseList";
    public static final String ROSTER = "RosterPlayers";
    public static final String INTERACTIVE_MAP = "InteractiveMap";

    private AppSections() {
    }
}
