/*
 * Toggles the user's like on an item and reports the refreshed count. execute picks add or unlike
 * from the last known liked flag and posts it on a worker thread. A "true" reply, or a
 * getLikesCount call, fetches the property-list counts in receiveLikeValues. That method posts
 * likeReady so updateLikesCount parses the counts on the handler's thread and calls the
 * OnUserActionLiked callback.
 */
package com.zalralor.useractions;

import android.app.Activity;
import android.widget.Toast;

import com.zalralor.config.ConfigManager;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.turfpath.app_23335.R;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class OnLikeClickListener extends MoroActionListener {
	public static final String TAG = OnLikeClickListener.class.getName();
	
	private String itemId;	
	private String controller;	
	private String liked;	
			
	private static final String ACTION_LIST = "index";
	private static final String LIKES = "likes";
	private static final String LIKED = "liked";
	
	private String response;
	private String likes;
	
	private Runnable likeReady = new Runnable() {
		public void run() {						
			updateLikesCount();						
		}		
	};	
	
	public OnLikeClickListener(Activity activity, String id, String controller, OnUserActionLiked callback){	
		super(activity);		
		this.itemId = id;
		this.controller = controller;
		this.itemId = id;
		this.callback = callback;
	}
		
	public void setItemId(String itemId){
		this.itemId = itemId;
	}
	
	public void execute(){
		GATrackingHelper.trackLike(GATrackingHelper.getDetailScreenByController(controller));
		if(!Utils.isNetworkUp()){
			MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
			return;
		}	
		// liked stays null until the first fetch; null or any value but "1" counts as not liked,
		// so the click sends "add".
		if(!"1".equals(liked)){
			changeLikeStatus(true);
		}else{
			changeLikeStatus(false);
		}
	}
	
	private void changeLikeStatus(final boolean status){
		ThreadFactory.newThread(new Runnable() {
			public void run(){
				String likeUrl = status ?
				         ConfigManager.get().getLikeUrl("add", itemId, controller) :
					     ConfigManager.get().getLikeUrl("unlike", itemId, controller);
				
				ArrayList<BasicNameValuePair> postParameters = new ArrayList<BasicNameValuePair>();
				postParameters.add(new BasicNameValuePair("guid", itemId));
				postParameters.add(new BasicNameValuePair("controller", controller));
				HttpClient client = HttpClient.get();
				response = client.postRequest(likeUrl, postParameters);
				// Only an exact "true" body refreshes the counts; any other reply leaves them and
				// the callback untouched.
				if(!Utils.isEmpty(response) && "true".equals(response)){										
					receiveLikeValues();
				}
			}
		}, Strings.build(TAG, "->", "changeLikeStatus()")).start();
	}
	
	public void getLikesCount(){
		ThreadFactory.newThread(new Runnable() {
			public void run() {	
				receiveLikeValues();
			}
		}, Strings.build(TAG, "->", "updateLikesCount()")).start();
	}
	
	/**
	 * Blocks on network I/O, so both callers run it on a worker thread. On a failed request or
	 * parse the error is logged, the previous values stay, and likeReady is still posted.
	 */
	public void receiveLikeValues(){
		String likeUrl = ConfigManager.get().getLikeUrl(ACTION_LIST, itemId, controller);
		byte[] response = HttpClient.get().getBinary(likeUrl);
		NSDictionary nsDictionary;
		try {
			nsDictionary = (NSDictionary)PropertyListParser.parse(response);
			likes = nsDictionary.objectForKey(LIKES).toString();
			liked = nsDictionary.objectForKey(LIKED).toString();							
		} catch (Exception e) {
			L.e(TAG, "", e);
		}
		handler.post(likeReady);
	}
	
	private void updateLikesCount(){
		// Fetched values are dropped unless the callback is an OnUserActionLiked.
		if(callback == null || !(callback instanceof OnUserActionLiked))
			return;
		
		int numLikes = 0;
		boolean isLiked = false;
		// With likes "12" and liked "1" the callback gets 12 and true; a null or non-numeric value
		// returns without calling it.
		try {
			numLikes = Integer.parseInt(likes);
			isLiked = Integer.parseInt(liked) > 0;
		} catch (NumberFormatException e) {
			return;
		}
		
		((OnUserActionLiked)callback).onLikedSuccess(numLikes, isLiked);						
	}	
}
