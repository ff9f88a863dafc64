/*
 * Sends Google Analytics hits for the app. trackScreen records a screen view; every other track
 * method sends one event hit with the same shape: the category is the app id from ConfigManager,
 * the action is a GAAction key, and some methods add a label. That label is either a GAScreen key
 * or a string from the caller. Each call gets the tracker from App and builds a new hit, and the
 * class keeps no state of its own. Two lookups turn controller class names into GAScreen values
 * and fall back to GAScreen.UNKNOWN.
 */
package com.zalralor.ga;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zalralor.config.ConfigManager;
import com.zalralor.helpers.App;

/** Google Analytics tracking helper class. */
public class GATrackingHelper {
    /**
     * Private, so the class is never instantiated; every member is static and is reached through
     * the class name.
     */
    private GATrackingHelper() {
    }

    /**
     * Sets the screen name on the tracker before building the hit, because ScreenViewBuilder
     * carries no name of its own. The name stays set on the tracker, so later event hits sent
     * through the same tracker also carry it until the next trackScreen call. A null screen throws
     * NullPointerException at getKey before anything is sent.
     */
    public static void trackScreen(GAScreen screen) {
        Tracker tracker = App.getTracker();
        tracker.setScreenName(screen.getKey());
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /** Track Event buy via any screen. */
    public static void trackBuyEvent(GAAction action) {
        // The action comes from the caller, unlike the methods below, which each fix their own
        // GAAction. No label is set. For example, passing a buy action sends category = app id and
        // action = that action's key.
        App.getTracker().send(new HitBuilders.EventBuilder().
                setCategory(ConfigManager.get().getAppId()).
                setAction(action.getKey()).
                build());
    }

    /**
     * Calls ConfigManager.get().getAppId() on every hit rather than caching it, as every event
     * method here does. No label is set, so only the count of searches is recorded, not what was
     * searched.
     */
    public static void trackAttendeesSearch() {
        App.getTracker().send(new HitBuilders.EventBuilder().
                setCategory(ConfigManager.get().getAppId()).
                setAction(GAAction.ATTENDEES_SEARCH.getKey()).
                build());
    }

    // Mailing List
    public static void trackMailingListSubscribe() {
        // Same label-less shape as trackAttendeesSearch; only the action key differs.
        App.getTracker().send(new HitBuilders.EventBuilder().
                setCategory(ConfigManager.get().getAppId()).
                setAction(GAAction.MAILING_LIST_SUBSCRIBE.getKey()).
                build());
    }

    // Set social tracking.
    public static void trackTwitterLogin() {
        // Login and logout come in pairs for each network: Twitter, Facebook and Foursquare.
        // Within a pair only the GAAction key differs, and both share the app-id category, so
        // reports can compare the two by action alone.
        App.getTracker().send(new HitBuilders.EventBuilder().
                setCategory(ConfigManager.get().getAppId()).
                setAction(GAAction.TWITTER_LOGIN.getKey()).
                build());
    }

    /**
     * Logout counterpart of trackTwitterLogin.
     */
    public static void trackTwitterLogout() {
        App.getTracker().send(new HitBuilders.EventBuilder().
                setCategory(ConfigManager.get().getAppId()).
                setAction(GAAction.TWITTER_LOGOUT.getKey()).
                build());
    }

    /**
     * Facebook pair: same shape as the Twitter pair above.
     */
    public static void trackFacebookLogin() {
        App.getTracker().send(new HitBuilders.EventBuilder().
                setCategory(ConfigManager.get().getAppId()).
                setAction(GAAction.FACEBOOK_LOGIN.getKey()).
                build());
    }

    public static void trackFacebookLogout() {
        App.getTracker().send(new HitBuilders.EventBuilder().
                setCategory(ConfigManager.get().getAppId()).
                setAction(GAAction.FACEBOOK_LOGOUT.getKey()).
                build());
    }

    /**
     * Foursquare pair: same shape, with a different pair of action keys.
     */
    public static void trackFoursquareLogin() {
        App.getTracker().send(new HitBuilders.EventBuilder().
                setCategory(ConfigManager.get().getAppId()).
                setAction(GAAction.FOURSQUARE_LOGIN.getKey()).
                build());
    }

    public static void trackFoursquareLogout() {
        App.getTracker().send(new HitBuilders.EventBuilder().
                setCategory(ConfigManager.get().getAppId()).
                setAction(GAAction.FOURSQUARE_LOGOUT.getKey()).
                build());
    }

    // Music/Video
    public static void trackPlayTrack() {
        // Play events carry no label, so a hit does not say which track or video was played; only
        // plays per app id are counted.
        App.getTracker().send(new HitBuilders.EventBuilder().
                setCategory(ConfigManager.get().getAppId()).
                setAction(GAAction.PLAY_TRACK.getKey()).
                build());
    }

    public static void trackPlayVideo() {
        App.getTracker().send(new HitBuilders.EventBuilder().
                setCategory(ConfigManager.get().getAppId()).
                setAction(GAAction.PLAY_VIDEO.getKey()).
                build());
    }

    // Comments
    public static void trackFlagComment() {
        // Label-less, so which comment was flagged is not sent.
        App.getTracker().send(new HitBuilders.EventBuilder().
                setCategory(ConfigManager.get().getAppId()).
                setAction(GAAction.FLAG_COMMENT.getKey()).
                build());
    }

    // Event
    public static void trackEventUploadPhoto() {
        // Records a photo upload from an event screen, with no label.
        App.getTracker().send(new HitBuilders.EventBuilder().
                setCategory(ConfigManager.get().getAppId()).
                setAction(GAAction.EVENT_UPLOAD_PHOTO.getKey()).
                build());
    }

    // Photo
    public static void trackSlideShow() {
        // The action key is the slide-show action of the full-screen photo gallery.
        App.getTracker().send(new HitBuilders.EventBuilder().
                setCategory(ConfigManager.get().getAppId()).
                setAction(GAAction.PHOTOS_FULL_SCREEN_GALLERY_SLIDE_SHOW.getKey()).
                build());
    }

    // Polls
    public static void trackSubmitPoll(GAScreen screen) {
        // The label is the key of the screen the poll was submitted from, so one SUBMIT_POLL
        // action can be split by screen. A null screen throws NullPointerException at getKey
        // before the hit is sent.
        App.getTracker().send(new HitBuilders.EventBuilder().
                setCategory(ConfigManager.get().getAppId()).
                setAction(GAAction.SUBMIT_POLL.getKey()).
                setLabel(screen.getKey()).
                build());
    }

    // Share
    public static void trackShare(GAScreen screen) {
        // Same screen-labelled shape as trackSubmitPoll, with the SHARE action.
        App.getTracker().send(new HitBuilders.EventBuilder().
                setCategory(ConfigManager.get().getAppId()).
                setAction(GAAction.SHARE.getKey()).
                setLabel(screen.getKey()).
                build());
    }

    // Favorites
    public static void trackFavoriteAdd(GAScreen screen) {
        // For example, trackFavoriteAdd(s) sends category = app id, action = the FAVORITE_ADD key
        // and label = s.getKey(). trackFavoriteRemove differs only in its action, so adds and
        // removes from one screen share a label.
        App.getTracker().send(new HitBuilders.EventBuilder().
                setCategory(ConfigManager.get().getAppId()).
                setAction(GAAction.FAVORITE_ADD.getKey()).
                setLabel(screen.getKey()).
                build());
    }

    public static void trackFavoriteRemove(GAScreen screen) {
        App.getTracker().send(new HitBuilders.EventBuilder().
                setCategory(ConfigManager.get().getAppId()).
                setAction(GAAction.FAVORITE_REMOVE.getKey()).
                setLabel(screen.getKey()).
                build());
    }

    // Unlocks
    public static void trackUnlockShare(String label) {
        // The caller's string is passed straight to setLabel. There is no getKey call here, so any
        // value, null included, goes to the builder unchanged.
        App.getTracker().send(new HitBuilders.EventBuilder().
                setCategory(ConfigManager.get().getAppId()).
                setAction(GAAction.UNLOCK_SHARE.getKey()).
                setLabel(label).
                build());
    }

    /**
     * Same as trackUnlockShare, with the UNLOCK_EMAIL action.
     */
    public static void trackUnlockEmail(String label) {
        App.getTracker().send(new HitBuilders.EventBuilder().
                setCategory(ConfigManager.get().getAppId()).
                setAction(GAAction.UNLOCK_EMAIL.getKey()).
                setLabel(label).
                build());
    }

    /**
     * Paired with trackEventCancel; both are label-less, so which event was joined or cancelled is
     * not recorded.
     */
    public static void trackEventIAmGoing() {
        App.getTracker().send(new HitBuilders.EventBuilder().
                setCategory(ConfigManager.get().getAppId()).
                setAction(GAAction.EVENT_I_AM_GOING.getKey()).
                build());
    }

    public static void trackEventCancel() {
        App.getTracker().send(new HitBuilders.EventBuilder().
                setCategory(ConfigManager.get().getAppId()).
                setAction(GAAction.EVENT_CANCEL.getKey()).
                build());
    }

    /**
     * Four photocard actions cover taking a photo, saving it, and cancelling each of those two
     * steps.
     */
    public static void trackPhotocardsTakePhoto() {
        App.getTracker().send(new HitBuilders.EventBuilder().
                setCategory(ConfigManager.get().getAppId()).
                setAction(GAAction.PHOTOCARDS_TAKE_PHOTO.getKey()).
                build());
    }

    public static void trackPhotocardsSave() {
        App.getTracker().send(new HitBuilders.EventBuilder().
                setCategory(ConfigManager.get().getAppId()).
                setAction(GAAction.PHOTOCARDS_SAVE.getKey()).
                build());
    }

    public static void trackPhotocardsCancelTakePhoto() {
        App.getTracker().send(new HitBuilders.EventBuilder().
                setCategory(ConfigManager.get().getAppId()).
                setAction(GAAction.PHOTOCARDS_CANCEL_TAKE_PHOTO.getKey()).
                build());
    }

    public static void trackPhotocardsCancelSave() {
        App.getTracker().send(new HitBuilders.EventBuilder().
                setCategory(ConfigManager.get().getAppId()).
                setAction(GAAction.PHOTOCARDS_CANCEL_SAVE.getKey()).
                build());
    }

    /**
     * The two home actions tell a swipe on the menu apart from a swipe on the image.
     */
    public static void trackHomeSwipeMenu() {
        App.getTracker().send(new HitBuilders.EventBuilder().
                setCategory(ConfigManager.get().getAppId()).
                setAction(GAAction.HOME_SWIPE_MENU.getKey()).
                build());
    }

    public static void trackHomeSwipeImage() {
        App.getTracker().send(new HitBuilders.EventBuilder().
                setCategory(ConfigManager.get().getAppId()).
                setAction(GAAction.HOME_SWIPE_IMAGE.getKey()).
                build());
    }

    /**
     * Block and unblock, follow and unfollow are sent as separate actions with no label, so the
     * profile involved is not recorded.
     */
    public static void trackProfileBlock() {
        App.getTracker().send(new HitBuilders.EventBuilder().
                setCategory(ConfigManager.get().getAppId()).
                setAction(GAAction.PROFILE_BLOCK.getKey()).
                build());
    }

    public static void trackProfileUnblock() {
        App.getTracker().send(new HitBuilders.EventBuilder().
                setCategory(ConfigManager.get().getAppId()).
                setAction(GAAction.PROFILE_UNBLOCK.getKey()).
                build());
    }

    public static void trackProfileFollow() {
        App.getTracker().send(new HitBuilders.EventBuilder().
                setCategory(ConfigManager.get().getAppId()).
                setAction(GAAction.PROFILE_FOLLOW.getKey()).
                build());
    }

    public static void trackProfileUnfollow() {
        App.getTracker().send(new HitBuilders.EventBuilder().
                setCategory(ConfigManager.get().getAppId()).
                setAction(GAAction.PROFILE_UNFOLLOW.getKey()).
                build());
    }

    /**
     * Label-less, so neither recipient nor content is sent.
     */
    public static void trackProfileSendMessage() {
        App.getTracker().send(new HitBuilders.EventBuilder().
                setCategory(ConfigManager.get().getAppId()).
                setAction(GAAction.PROFILE_SEND_MESSAGE.getKey()).
                build());
    }

    /**
     * The select-item events for links, activity, favorites and features differ only in action key
     * and carry no label, so the chosen item is not sent.
     */
    public static void trackLinksSelectItem() {
        App.getTracker().send(new HitBuilders.EventBuilder().
                setCategory(ConfigManager.get().getAppId()).
                setAction(GAAction.LINKS_SELECT_ITEM.getKey()).
                build());
    }

    public static void trackActivitySelectItem() {
        App.getTracker().send(new HitBuilders.EventBuilder().
                setCategory(ConfigManager.get().getAppId()).
                setAction(GAAction.ACTIVITY_SELECT_ITEM.getKey()).
                build());
    }

    public static void trackFavoritesSelectItem() {
        App.getTracker().send(new HitBuilders.EventBuilder().
                setCategory(ConfigManager.get().getAppId()).
                setAction(GAAction.FAVORITES_SELECT_ITEM.getKey()).
                build());
    }

    public static void trackFeaturesSelectItem() {
        App.getTracker().send(new HitBuilders.EventBuilder().
                setCategory(ConfigManager.get().getAppId()).
                setAction(GAAction.FEATURES_SELECT_ITEM.getKey()).
                build());
    }

    /**
     * Label-less status-update event.
     */
    public static void trackUpdateStatus() {
        App.getTracker().send(new HitBuilders.EventBuilder().
                setCategory(ConfigManager.get().getAppId()).
                setAction(GAAction.UPDATE_STATUS.getKey()).
                build());
    }

    /**
     * POST_COMMENT and COMMENT are separate action keys, both labelled with the screen key, so
     * they stay apart in reports.
     */
    public static void trackPostComment(GAScreen screen) {
        App.getTracker().send(new HitBuilders.EventBuilder().
                setCategory(ConfigManager.get().getAppId()).
                setAction(GAAction.POST_COMMENT.getKey()).
                setLabel(screen.getKey()).
                build());
    }

    public static void trackComment(GAScreen screen) {
        App.getTracker().send(new HitBuilders.EventBuilder().
                setCategory(ConfigManager.get().getAppId()).
                setAction(GAAction.COMMENT.getKey()).
                setLabel(screen.getKey()).
                build());
    }

    /**
     * Screen-labelled like the comment methods, with the LIKE action.
     */
    public static void trackLike(GAScreen screen) {
        App.getTracker().send(new HitBuilders.EventBuilder().
                setCategory(ConfigManager.get().getAppId()).
                setAction(GAAction.LIKE.getKey()).
                setLabel(screen.getKey()).
                build());
    }

    /**
     * The label comes from getCategoryScreenByController. For example,
     * "ShowsCategoriesViewController" gives the key of EVENTS_CATEGORIES, and an unmatched name
     * gives the key of UNKNOWN. A null name throws NullPointerException from that method's switch.
     */
    public static void trackCategorySelected(String controller) {
        App.getTracker().send(new HitBuilders.EventBuilder().
                setCategory(ConfigManager.get().getAppId()).
                setAction(GAAction.CATEGORY_SELECTED.getKey()).
                setLabel(getCategoryScreenByController(controller).getKey()).
                build());
    }

    /** Get detail screen by controller name. */
    public static GAScreen getDetailScreenByController(String controller) {
        // Starts at UNKNOWN, so both a null name and an unmatched name return UNKNOWN, never null.
        GAScreen screen = GAScreen.UNKNOWN;
        // This guard is needed because a Java switch on a null String throws NullPointerException.
        if (controller == null) {
            return screen;
        }
        switch(controller) {
            case "PhotoViewController": {
                screen = GAScreen.PHOTOS_FULL_SCREEN_GALLERY;
                break;
            }
            // Fall-through: the session and tour-bus detail controllers both map to EVENT_DETAIL,
            // so their views count as one screen.
            case "SessionsDetailViewController":
            case "TourBusDetailViewController": {
                screen = GAScreen.EVENT_DETAIL;
                break;
            }
            case "ItemDetailViewController": {
                screen = GAScreen.BOOK_DETAIL;
                break;
            }
            case "TwitterDetailViewController": {
                screen = GAScreen.TWITTER_DETAIL;
                break;
            }
            // BioViewController maps to the general TEXT screen.
            case "BioViewController": {
                screen = GAScreen.TEXT;
                break;
            }
            case "LocationsDetailViewController": {
                screen = GAScreen.LOCATION_DETAIL;
                break;
            }
            case "NewsDetailViewController": {
                screen = GAScreen.NEWS_DETAIL;
                break;
            }
            case "CommentsRepliesViewController": {
                screen = GAScreen.COMMENT_REPLY_SCREEN;
                break;
            }
            case "MusicDetailViewController": {
                screen = GAScreen.TRACK_INFO;
                break;
            }
            case "MenusDetailViewController": {
                screen = GAScreen.MENU_ITEM_DETAIL;
                break;
            }
            case "VideoDetailViewController": {
                screen = GAScreen.VIDEO_DETAIL;
                break;
            }
            case "DiscDetailViewController": {
                screen = GAScreen.DISCOGRAPHY_ALBUM_DETAIL;
                break;
            }
            case "DirectoryDetailViewController": {
                screen = GAScreen.DIRECTORY_DETAIL;
                break;
            }
            // Unmatched names keep the UNKNOWN set at the start.
            default: {
                break;
            }
        }
        return screen;
    }

    /**
     * Resolves the controller name through getCategoryScreenByController and sends it with
     * trackScreen. That also leaves the screen name set on the tracker for later hits.
     */
    public static void trackCategoryScreen(String controllerName) {
        GAScreen screen = getCategoryScreenByController(controllerName);
        // Unmatched names resolve to UNKNOWN, which is then tracked like any other screen.
        if (null != screen) {
            trackScreen(screen);
        }
    }

    /**
     * Unlike getDetailScreenByController, this method has no null check, so switching on a null
     * controller throws NullPointerException. Each match returns at once; any other name falls out
     * of the switch to UNKNOWN. Matching is by exact, case-sensitive string.
     */
    public static GAScreen getCategoryScreenByController(String controller) {
        switch (controller) {
            case "DiscCategoriesViewController": {
                return GAScreen.DISCOGRAPHY_CATEGORIES;
            }
            case "DirectoryCategoriesViewController": {
                return GAScreen.DIRECTORY_CATEGORIES;
            }
            case "MenusCategoriesViewController": {
                return GAScreen.MENUS_CATEGORIES;
            }
            // Fall-through: the shows and sessions controllers share EVENTS_CATEGORIES.
            case "ShowsCategoriesViewController":
            case "SessionsCategoriesViewController": {
                return GAScreen.EVENTS_CATEGORIES;
            }
            case "AttendeesCategoriesViewController": {
                return GAScreen.ATTENDEES_CATEGORIES;
            }
            case "LocationsCategoriesViewController": {
                return GAScreen.LOCATIONS_CATEGORIES;
            }
            case "MusicCategoriesViewController": {
                return GAScreen.MUSIC_CATEGORIES;
            }
            case "VideosCategoriesViewController": {
                return GAScreen.VIDEOS_CATEGORIES;
            }
            case "PhotosCategoriesViewController": {
                return GAScreen.PHOTOS_CATEGORIES;
            }
            // Here the screen names do not follow the controller names: Profile maps to
            // LINKS_CATEGORIES, Items to BOOKS_CATEGORIES and Speakers to PEOPLE_CATEGORIES. A new
            // mapping has to be added by exact controller name.
            case "ProfileCategoriesViewController": {
                return GAScreen.LINKS_CATEGORIES;
            }
            case "ItemsCategoriesViewController": {
                return GAScreen.BOOKS_CATEGORIES;
            }
            case "NewsCategoriesViewController": {
                return GAScreen.NEWS_CATEGORIES;
            }
            case "SpeakersCategoriesViewController": {
                return GAScreen.PEOPLE_CATEGORIES;
            }
        }
        // Reached for any name with no case above.
        return GAScreen.UNKNOWN;
    }

    /**
     * The section names are static final String literals, so they are compile-time constants
     * inlined into any class that uses them. Changing a value means recompiling those classes.
     */
    public static class Constants {
        public static final String MUSIC_SECTION = "Music";
        public static final String PHOTO_SECTION = "Photo";
        public static final String VIDEO_SECTION = "Video";
    }
}
