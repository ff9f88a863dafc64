/*
 * Presents a share sheet built from the configured share services and hands the chosen one to
 * Facebook or Twitter. Callers first fill title, message, link and optionally a bitmap through
 * setShareValues, setShareBitmap or the Glide listener. execute or executeNativeShare then records
 * analytics and opens the sheet. Twitter goes through TwitterHelper, after a storage-permission
 * request when a bitmap is attached, or through the Twitter composer for native sharing; Facebook
 * uses a link-share dialog. The media-scanner callbacks close the loading dialog and report
 * failures through the handler.
 */
package com.zalralor.useractions;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.user.BaseSocialActivity;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.App;
import com.zalralor.helpers.DialogOptionsListAdapter;
import com.zalralor.helpers.L;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.TwitterHelper;
import com.zalralor.helpers.Utils;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.turfpath.app_23335.R;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;

import java.util.ArrayList;
import java.util.List;

public class OnShareClickListener extends MoroActionListener implements MediaScannerConnection.MediaScannerConnectionClient {
	public static final String TAG = OnShareClickListener.class.getName();
	private GAScreen gaScreen;	
	private ProgressDialog loadingDialog;
	private Bitmap shareBitmap;
	private MediaScannerConnection mediaScannerConnection;
	private String globalImagePath;
	private String messageBody;
	private String shareTitle;
	/**
	 * Starts empty so that, until a link is set, Facebook falls back to the configured social
	 * share link.
	 */
	private String shareUrl = "";
	
	/**
	 * Captures each bitmap Glide loads for the share image; returning false lets Glide keep
	 * delivering to its target as usual.
	 */
	private RequestListener shareImageRequestListener = new RequestListener<String, Bitmap>() {

		@Override
		public boolean onResourceReady(Bitmap resource, String model,
									   Target<Bitmap> target, boolean isFromMemoryCache,
									   boolean isFirstResource) {
			shareBitmap = resource;
			return false;
		}

		@Override
		public boolean onException(Exception e, String model, Target<Bitmap> target,
								   boolean isFirstResource) {
			return false;
		}
	};			

	public OnShareClickListener(Activity activity, String url, String screenName, GAScreen gaScreen) {
		super(activity);				
		init(screenName, gaScreen);
		
	}
	
	private void init(String screenName, GAScreen gaScreen) {
		mediaScannerConnection = new MediaScannerConnection(App.get(), this);		
		this.gaScreen = gaScreen;
	}
	
	public void setShareTitle(String shareTitle){
		this.shareTitle = shareTitle;		
	}
	
	public void shareComment(String authorName) {
		shareTitle = authorName;
		share(false);
	}
		
	public void execute() {		
		if(gaScreen != null) {
			GATrackingHelper.trackShare(gaScreen);
		}
		share(false);		
	}

	public void executeNativeShare() {
		if(gaScreen != null) {
			GATrackingHelper.trackShare(gaScreen);
		}
		share(true);
	}

	/**
	 * Does nothing when sharing is disabled in config. nativeTw only changes the Twitter path:
	 * false uses TwitterHelper, true uses the composer.
	 */
	private void share(boolean nativeTw) {
		if(!ConfigManager.get().isSharingFeatureEnabled()) {
			return;
		}
		final DialogOptionsListAdapter optionsListAdapter = new DialogOptionsListAdapter(activity);
		final List<DialogOptionsListAdapter.OptionItem> options = new ArrayList<DialogOptionsListAdapter.OptionItem>();

		// Names are lower-cased for the label, icon and option key, so "Twitter" and "twitter"
		// give the same entry.
		for(String name : ConfigManager.get().getShareServices()) {
			String text = activity.getResources().getString(MenuHelper.getSocialShareStringResId(name.toLowerCase()));
			options.add(optionsListAdapter.new OptionItem(name.toLowerCase(), text, MenuHelper.getSocialIconResId(name.toLowerCase())));
		}

		optionsListAdapter.setItems(options);

		AlertDialog shareDialog = new AlertDialog.Builder(activity)
				.setTitle(R.string.share)
				.setSingleChoiceItems(optionsListAdapter, -1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int option) {
						// A null key becomes "", which matches neither branch, so only the dialog
						// is dismissed, as for any service besides Facebook and Twitter.
						String socialType = options.get(option).option == null ?
								"" : options.get(option).option.toLowerCase();

						if ("facebook".toLowerCase().equals(socialType)) {
							shareViaFacebook();
						} else if ("twitter".toLowerCase().equals(socialType)) {
							if (!nativeTw) {
								if (shareBitmap != null) {
									// filter drops a denial, so TwitterHelper.share runs only once
									// both storage permissions are granted; errors are just
									// logged.
									new RxPermissions((FragmentActivity) activity)
											.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
													Manifest.permission.READ_EXTERNAL_STORAGE)
											.filter(granted -> granted)
											.subscribe(granted -> TwitterHelper.share(activity, messageBody, shareTitle, shareBitmap, shareUrl),
													e -> L.e(TAG, e.getMessage()));
								} else {
									TwitterHelper.share(activity, messageBody, shareTitle, null, shareUrl);
								}
							} else {
								TwitterSession twitterSession = TwitterCore
										.getInstance()
										.getSessionManager()
										.getActiveSession();
								// Without an active Twitter session the user is sent to log in and
								// nothing is shared in this call.
								if (twitterSession != null) {
									Intent intent = new ComposerActivity.Builder(activity)
											.session(twitterSession)
											.text(messageBody + " " + shareUrl)
											.createIntent();
									activity.startActivity(intent);
								} else {
									TwitterHelper.loginTwitter(activity);
								}
							}
						}
						dialogInterface.dismiss();
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.create();
		shareDialog.show();
	}
	
	public void shareViaFacebook() {
		// A user not flagged as logged in to Facebook is sent to the activity's login and this
		// call ends; the flag is ignored when the activity is not a BaseSocialActivity.
		if(!prefMan.getBoolean("isLoggedInFacebook") &&  activity instanceof BaseSocialActivity) {			
			((BaseSocialActivity)activity).performFbLogin();			
			return;			
		}
		if (ShareDialog.canShow(ShareLinkContent.class)) {
		    ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
		    // The quote uses whichever parts exist: title "News" and message "Hi" give "News\nHi",
		    // only one gives that one alone, and neither leaves no quote.
		    if(!TextUtils.isEmpty(shareTitle) || !TextUtils.isEmpty(messageBody)) {
				String quote = TextUtils.isEmpty(shareTitle) ? messageBody : (TextUtils.isEmpty(messageBody) ? shareTitle : shareTitle + "\n" + messageBody);
				builder.setQuote(quote);
			}
		    if(!Utils.isEmpty(shareUrl)) {
		    	builder.setContentUrl(Uri.parse(shareUrl));
			}else {
		    	builder.setContentUrl(Uri.parse(ConfigManager.get().getSocialShareLink()));
			}

		    ShareDialog dialog = new ShareDialog(activity);
			// The callback is registered only on a BaseSocialActivity; success notifies it, while
			// cancel and error are ignored.
			if (activity instanceof BaseSocialActivity)
			dialog.registerCallback(((BaseSocialActivity)activity).getCallbackManager(),
				new FacebookCallback<Sharer.Result>() {
					@Override
					public void onSuccess(Sharer.Result result) {
						((BaseSocialActivity)activity).onShareSuccess();
					}

					@Override
					public void onCancel() {

					}

					@Override
					public void onError(FacebookException error) {

					}
				});
		    dialog.show(builder.build());
		}
	}

	private void destroyLoadingDialog() {
		if(loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	private void saveImageFailed() {
		// Posted so the dialog and toast are handled on the handler's thread, whatever thread
		// reports the failure.
		handler.post(new Runnable() {
			public void run() {
				destroyLoadingDialog();
				toast(R.string.error_try_again);
			}
		});
	}	

	private void toast(int text) {
		MoroToast.makeText(text, Toast.LENGTH_SHORT);
	}

	@Override
	public void onMediaScannerConnected() {				
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		// A null uri from the scan is reported as a failed save.
		mediaScannerConnection.disconnect();
		destroyLoadingDialog();
		if (uri == null){
			saveImageFailed();
		}
	}

	public void setShareValues(String shareTitle, String message, String imageUrl, String shareLink){
		// Each value replaces the stored one only when non-empty, so passing null or "" keeps what
		// an earlier call set.
		if(!Utils.isEmpty(shareTitle)){
			this.shareTitle = shareTitle;
		}
		if(!Utils.isEmpty(message)){
			messageBody = message;
		}
		if(!Utils.isEmpty(imageUrl)){
			globalImagePath = imageUrl;
		}
		if(!Utils.isEmpty(shareLink)){
			shareUrl = shareLink;
		}
	}
	public RequestListener getShareImageRequestListener(){
		return shareImageRequestListener;
	}

	public void setShareBitmap(Bitmap bitmap) {
		shareBitmap = bitmap;
	}
}
