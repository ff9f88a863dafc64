/*
 * Turns a link into a screen launch when run. Links accepted by UrlUtils.isMoroUrl are parsed into
 * a controller name and query values, the controller is mapped to an activity class, and an Intent
 * carrying those values as extras is started from the given activity. Other links open in
 * WebActivity, go to any app that can view them, or get a dead-link toast. The constructors only
 * store the link, initiator and title. All parsing happens in run, and parseUri must fill the
 * fields before the Intent is built.
 */
package com.zalralor.helpers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.CyroDor.CyroDor;
import com.zalralor.config.ConfigManager;
import com.zalralor.constants.AppSections;
import com.zalralor.devpackage.WebActivity;
import com.zalralor.devpackage.comments.CommentsRepliesActivity;
import com.zalralor.devpackage.user.MessagesRepliesActivity;
import com.turfpath.app_23335.R;

public class LaunchActionHelper implements Runnable{
	public static final String TAG = LaunchActionHelper.class.getName();
	
	private Activity activity;
	private Class activityClass;
	private String url;
	private String title;
	private String contentId = "";
	/**
	 * Defaults to "0", so mCategoryId is sent unless the query sets category_id to an empty value.
	 */
	private String categoryId = "0";
	private String commentType = "fanwall";
	private String itemId = "0";//item_id
	private String controller = "";
    /**
     * parseUri may set this from the query, but it then always overwrites it with
     * SectionHelper.getItemType(controller).
     */
    private String itemType = "";
    private String initiator;
    private String showId = "";
    private String imageUrl = "";
    
	public LaunchActionHelper(Activity activity, String uri, String initiator){
		this.activity = activity;
		
		init(uri, initiator, "");
		
	}
	
	public LaunchActionHelper(Activity activity, String uri, String initiator, String title){
		this.activity = activity;
		
		init(uri, initiator, title);
		
	}
	
	private void init(String uri, String initiator, String title){
		url = uri;
		this.title = title;
		this.initiator = initiator;
		
		
	}
	
	@Override
	public void run() {
		try {
			if (UrlUtils.isMoroUrl(url)) {
				parseUri();

				// When parseUri ends without an activity class, the link is treated as dead.
				if (activityClass != null) {
					if (!Utils.isEmpty(controller)) {
						// These rewrites run after the class was already resolved from the
						// original name. They change only the controller and initiator extras, not
						// which activity starts.
						if (controller.equals("FanwallPhotoViewController")) {
							controller = "FanWallViewController";
							initiator = AppSections.FAN_WALL;
						} else if (controller.equals("ShowPhotoViewController")) {
							initiator = "EventPhotos";
						}
					}

					Intent i = new Intent(App.get(), activityClass);
					if (!Utils.isEmpty(initiator)) {
						i.putExtra("initiator", initiator);
					}
					if (!Utils.isEmpty(showId)) {
						i.putExtra("showId", showId);
					}
					// Comment screens receive the content id twice: as commentId here and again as
					// guid below.
					if (CommentsRepliesActivity.class.equals(activityClass)) {
						i.putExtra("commentId", contentId);
						i.putExtra("itemId", itemId);
						i.putExtra("comment_type", commentType);
					}
					
					if (CyroDor.class.equals(activityClass)){
						ConfigManager config = ConfigManager.get();
						Bundle b = new Bundle();
						b.putString("AccountNumber", config.getValue(R.string.K_CROWD_PIX_ACCOUNT_NUMBER));
						b.putString("ClientName", config.getValue(R.string.K_CROWD_PIX_CLIENT_NAME));
						b.putString("ShowName", config.getValue(R.string.K_CROWD_PIX_SHOW_NAME));
						b.putString("NotificationsTitle", config.getValue(R.string.K_CROWD_PIX_NOTIFICATIONS_TITLE));
						b.putString("ShowContentServer", config.getValue(R.string.K_CROWD_PIX_CONTENT_SERVER));
						i.putExtras(b);
					}
					
					// The message-replies screen gets the content id as parentId, and also as guid
					// below.
					if (MessagesRepliesActivity.class.equals(activityClass)) {
						i.putExtra("parentId", contentId);
					}
					
					if (!Utils.isEmpty(controller)) {
						i.putExtra("controller", controller);
					}
					
					if (!Utils.isEmpty(contentId)) {
						i.putExtra("guid", contentId);
					}
					if (!Utils.isEmpty(title)) {
						i.putExtra("title", title);
					}
					if (!Utils.isEmpty(categoryId)){
						i.putExtra("mCategoryId", categoryId);							
					}
                    // The item type is sent only when it is numeric, and then as an int rather
                    // than a string.
                    if (!Utils.isEmpty(itemType) && Utils.isNumeric(itemType)) {
                        i.putExtra("itemType", Integer.parseInt(itemType));
                    }

                    if (!Utils.isEmpty(imageUrl)) {
                        i.putExtra("image_url", imageUrl);
                    }
					activity.startActivity(i);
				} else {
					linkDead();
				}

			} else {
				checkForPlainURL(url);
			}
		} catch (Exception e) {
			// Any exception from parsing or launching ends here and shows the same dead-link
			// toast.
			L.e(TAG, "Unexpected error launching action", e);
			linkDead();
		}
	}
	
	
	private void linkDead(){
		MoroToast.makeText(R.string.link_dead, Toast.LENGTH_SHORT);
	}	
	
	
	private void parseUri(){
		ConfigManager config = ConfigManager.get();
		// skip the deep-link prefix before the controller name
		String cleanUrl =  Strings.removeSpaces(url.substring(7));
		String[] dataSplit =  cleanUrl.split("\\?");

		// Everything before the first "?" is the controller. The query is split on "&" and then
		// "=", with no percent-decoding. For example, "…NewsViewController?guid=42&category_id=7"
		// yields controller "NewsViewController", contentId "42" and categoryId "7".
		controller =  dataSplit[0];
		
		activityClass = config.getActivityClassByController(controller);
		
		if(dataSplit.length >1 && !Utils.isEmpty(dataSplit[1])){
			String[] str = dataSplit[1].split("&");
			for(String s : str){
				String[] split = s.split("=");
				String key = split[0];
				// A pair with no "=" gives an empty value, and any text after a second "=" is
				// dropped.
				String val = split.length > 1 ? split[1] : "";
				if("category_id".equals(key)){					
					categoryId = val;
				}else if("guid".equals(key) || "id".equals(key) || "content_id".equals(key) || "content_guid".equals(key)){
					contentId = val;
				}else if("type_id".equals(key)){					
					commentType = val;
				}else if("item_id".equals(key)){
					itemId = val;
				}else if ("data_type".equals(key) || "itemType".equals(key)){
					itemType = val;
				}else if ("show_id".equals(key)){
					showId = val;
				}else if("image_url".equals(key)){
                    imageUrl = val;
                }
			}
		}
		
		Uri uri = Uri.parse(this.url);
		String uriTitle = uri.getQueryParameter("name");
		// The name query parameter, when present, overrides the title passed to the constructor.
		title = uriTitle == null ? title : uriTitle;
		
		itemType = Integer.toString(SectionHelper.getItemType(controller));
		
		// The class that finally launches is whatever SectionHelper.getModeUsedClass returns for
		// the class looked up by controller.
		activityClass = SectionHelper.getModeUsedClass(activityClass);
	}
	
	
	/**
	 * Handles links that are not deep links. Empty links, and links that are neither valid web
	 * URLs nor viewable by any app, end in linkDead.
	 */
	private void checkForPlainURL(String url) {
		if (!Utils.isEmpty(url)) {
			if (url.indexOf("www.") == 0) {
				url = Strings.build("http://", url);
			}
			
			Uri uri = Uri.parse(url);
			
			// Map and store links skip the in-app web view and fall through to the ACTION_VIEW
			// branch below.
			if (URLUtil.isValidUrl(url) && !UrlUtils.isMapUrl(url) && !UrlUtils.isPlayStoreUrl(url)) {
                if (Utils.isNetworkUp()) {
                    Intent i = new Intent(App.get(), WebActivity.class);
                    i.putExtra("url", url);
                    i.putExtra("title", title);
                    activity.startActivity(i);
                } else {
                    // When offline, a toast replaces the web view and the link is not reported as
                    // dead.
                    MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
                }
				return;

			} else if (Utils.isIntentAvailable(Intent.ACTION_VIEW,uri)) {
				// Reached only when some installed app can handle ACTION_VIEW for this URI.
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				activity.startActivity(i);
				return;
			}				
		}			
		
		linkDead();
	}
	
}
