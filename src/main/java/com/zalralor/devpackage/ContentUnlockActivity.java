/*
 * Shows a locked track, video or photo and lets the user unlock it by submitting an email address,
 * by sharing it, or (for e4m_share) by doing both in turn. onCreate reads the item and lock
 * details from the launching extras, fills the preview view and the share section, and then
 * setUpUnlock picks the layout for the lock type. The email path runs through the dialog, a
 * background POST and the emailSubmitted runnable. The share path ends in onShareSuccess, reached
 * either directly or when a composed tweet mentions the title. Both paths call unlock, which
 * records the unlock with ContentManager, and goToDetail, which returns result code 130 and opens
 * the section's detail screen.
 */
package com.zalralor.devpackage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultBus;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultEvent;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.devpackage.home.MediaPlayerTask;
import com.zalralor.devpackage.music.MusicDetailActivity;
import com.zalralor.devpackage.photos.PhotosGalleryActivity;
import com.zalralor.devpackage.user.BaseSocialActivity;
import com.zalralor.devpackage.videos.VideoDetailActivity;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.App;
import com.zalralor.helpers.ContentManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.TwitterHelper;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.Validator;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.mediaplayer.MediaPlayerHelper;
import com.zalralor.models.DataRow;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;
import com.zalralor.useractions.OnShareClickListener;
import com.zalralor.views.AssociatedContentView;
import com.zalralor.views.ShareSection;

import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Implements the composed-tweet callback so that a tweet naming the item counts as a share.
 */
public class ContentUnlockActivity extends BaseSocialActivity implements TwitterHelper.GetComposedTweetInterface {

	public static final String TAG = ContentUnlockActivity.class.getName();

	/**
	 * Id for the managed email dialog, passed to showDialog and matched in onCreateDialog.
	 */
	private static final int DIALOG_SUBMIT_EMAIL = 0;

	/**
	 * Trimmed address from the dialog, which the background POST thread in submitEmail reads.
	 */
	private String email;
	/**
	 * Raw body of the email POST, written by the worker thread and parsed by emailSubmitted after
	 * the handler post.
	 */
	private String submitResponse;
	private String contentTitle;
	private String contentSubTitle;
	private String contentImageUrl;
	private String contentDesc;
	private AssociatedContentView associatedContentView;
	private TextView lockDesc;
	private ShareSection shareSection;

	private String guid;
	private String groupId;
	/**
	 * Lock kind from the extras; setUpUnlock and emailSubmitted recognise e4m, e4m_share and
	 * share.
	 */
	private String lockType;
	private String section;
	private Button unlockBtn;
	private ContentManager lockedMan;

	private MediaPlayerHelper mediaPlayerHelper;
	private OnShareClickListener shareClickListener;
	private Disposable twitterResultSubscription;

	/**
	 * Filled by the members injector during the inject call in onCreate, which runs before the
	 * subscription at the end of onCreate uses it.
	 */
	@Inject
	@Named("twitter_result_subject")
	PublishSubject<Long> twitterResultSubject;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Inject
        ((App) getApplicationContext()).getComponent().inject(this);

		mediaPlayerHelper = new MediaPlayerHelper();

		setContentView(R.layout.activity_content_unlock);
		init(); // the detail screen's listeners (BaseDetailActivity.onStart counts the likes)

        GATrackingHelper.trackScreen(GAScreen.CONTENT_UNLOCK);

		ViewBuilder.toolBar(findViewById(R.id.toolbar), getString(R.string.locked_track), this);

		lockedMan = ContentManager.newInstance();

		// Lock and item details all come from the launching extras, and a missing key leaves its
		// field null.
		guid = extras.getString("guid");
		groupId = extras.getString("groupId");
		lockType = extras.getString("lockType");
		section = extras.getString("section");

		contentImageUrl = extras.getString("image");
		contentTitle = extras.getString("title");
		contentSubTitle = extras.getString("subtitle");
		contentDesc = extras.getString("description");

		View window_container = findViewById(R.id.window_container);
        ViewBuilder.windowBackground(window_container);

		super.initBackground();

		lockDesc = (TextView)findViewById(R.id.lock_description);
		unlockBtn = (Button)findViewById(R.id.unlock_button);

		associatedContentView = (AssociatedContentView)findViewById(R.id.associated_content_view);
		associatedContentView.setContentImageUrl(contentImageUrl);
		associatedContentView.setTitle(contentTitle);
		associatedContentView.setSubtitle(contentSubTitle);
		associatedContentView.setDetail(contentDesc);
		associatedContentView.setLocked(true);
		associatedContentView.init();

		// Shares the app link with the item title; both the share button below and
		// onFacebookLoginSuccess act through this listener.
		shareClickListener = new OnShareClickListener(this, confMan.getAppId(), "app", null);
		shareClickListener.setShareValues(confMan.getAppName(), contentTitle, null,
				ConfigManager.get().getSocialShareLink());

		shareSection = (ShareSection) findViewById(R.id.share_section);
		shareSection.setButtonText(R.string.share);

		// Runs after the share section is looked up, because setUpUnlock changes that section's
		// visibility and description.
		setUpUnlock();

		shareSection.init(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The analytics label depends on section; an unknown section skips tracking but
				// still shares.
				if (AppSections.MUSIC.equals(section)) {
					GATrackingHelper.trackUnlockShare("Music");
				} else if (AppSections.VIDEOS.equals(section)) {
					GATrackingHelper.trackUnlockShare("Video");
				} else if (AppSections.PHOTOS.equals(section)) {
					GATrackingHelper.trackUnlockShare("Photo");
				}
				shareClickListener.executeNativeShare();
			}
		});

		// Each tweet id the shared subject emits is shown for this activity until onDestroy
		// disposes the subscription.
		twitterResultSubscription = twitterResultSubject.subscribe(tweetId ->
				TwitterHelper.showTweet(tweetId, this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Disposing the subscription stops tweet ids from reaching this activity after it is
		// destroyed.
		twitterResultSubscription.dispose();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 140 is the tweet compose request
		if (requestCode == 140) {
			TwitterHelper.proceedTwitterOperation(requestCode, resultCode, data);
		} else {
            // forward to onActivityResult of extended fragment
            ActivityResultBus.getInstance()
                    .postQueue(new ActivityResultEvent(requestCode, resultCode, data));
        }
	}

	@Override
	public void onGetComposedTweetSuccess(long tweetId, String composedTweet) {
		// Counts as a share only when the tweet contains the title exactly as written: for a title
		// of Song A, the tweet Now playing Song A matches, but now playing song a does not.
		if (composedTweet.contains(contentTitle)) {
			onShareSuccess();
		}
	}

	/**
	 * Sets up the view for that type of unlock.
	 */
	private void setUpUnlock() {
		// Stays -1 when there is no group id, so the state-3 check below cannot match.
		int groupState = -1;
		if (!Utils.isEmpty(groupId)) {
			groupState = lockedMan.getGroupState(groupId);
		}
		// email
		if(lockType.equals("e4m") || lockType.equals("e4m_share")) {
			// group state 3: partially unlocked
			if(lockType.equals("e4m_share") && (groupState == 3)) {
				// An e4m_share item whose group is already in state 3 skips the email step, so
				// only the description is hidden and the share section keeps its layout
				// visibility.
				setPartiallyUnlockedCopy();
			} else {
				ViewBuilder.bodyText(lockDesc, getString(R.string.submit_email_to_unlock_desc));
				lockDesc.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
				// For email locks the share section starts hidden; for e4m_share,
				// showShareAfterEmail fades it in later.
				shareSection.setVisibility(View.GONE);
				unlockBtn.setVisibility(View.VISIBLE);
				unlockBtn.setText(getString(R.string.submit_email_title));
				ViewBuilder.buttonStyle(unlockBtn, false);
				unlockBtn.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						showDialog(DIALOG_SUBMIT_EMAIL);
					}
				});
			}
			// Set for every email lock, so the share section already has its text when
			// showShareAfterEmail reveals it.
			shareSection.setDescription(R.string.share_item_to_unlock_more_desc);
		// share
		} else if(lockType.equals("share")) {
			// Share-only locks keep the share section and drop the lock description; any other
			// lock type matches no branch and keeps the layout defaults.
			shareSection.setDescription(R.string.share_item_to_unlock_desc);
			lockDesc.setVisibility(View.GONE);
		}
	}

	private void fadeShareSection() {
		Animation anim;
		// Toggles the section: if it is visible it fades out to INVISIBLE, otherwise it fades in.
		// Example: after an e4m_share lock set it GONE, this call makes it VISIBLE with fade_in.
		boolean isVisible = (shareSection.getVisibility() == View.VISIBLE);
		if(isVisible) {
			shareSection.setVisibility(View.INVISIBLE);
			anim = AnimationUtils.loadAnimation(App.get(), R.anim.fade_out);
		} else {
			shareSection.setVisibility(View.VISIBLE);
			anim = AnimationUtils.loadAnimation(App.get(), R.anim.fade_in);
		}
		anim.setDetachWallpaper(true);
		shareSection.startAnimation(anim);
	}

	private void animateEmailOut() {
		// Acts only while the unlock button is still shown, so a repeat call changes nothing.
		boolean isVisible = (unlockBtn.getVisibility() == View.VISIBLE);
		if(isVisible) {
			unlockBtn.setVisibility(View.GONE);
			lockDesc.setVisibility(View.GONE);
		}
	}

	private void showShareAfterEmail() {
		// Stops the progress indicator that submitEmail started, hides the email copy and button,
		// then reveals the share section.
		setProgressBarVisibility(false);
		setPartiallyUnlockedCopy();
		animateEmailOut();
		fadeShareSection();
	}

	/**
	 * Hides the lock description once the email has been submitted
	 */
	private void setPartiallyUnlockedCopy() {
		lockDesc.setVisibility(View.GONE);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		LayoutInflater li = LayoutInflater.from(this);
		switch(id) {
			case DIALOG_SUBMIT_EMAIL:
				View view = li.inflate(R.layout.dialog_email, null);
				final EditText emailField = (EditText)view.findViewById(R.id.email_edit);
				// Prefills the field with the primary email from Utils, which the user can still
				// edit.
				final String prefillVal = Utils.getPrimaryEmail();
				emailField.setText(prefillVal);

				AlertDialog alertDialog =  new AlertDialog.Builder(this)
					.setIcon(R.drawable.icon)
					.setTitle(R.string.submit_email_title)
					.setView(view)
					.setNeutralButton(R.string.submit, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

                            if (AppSections.MUSIC.equals(section)) {
                                GATrackingHelper.trackUnlockEmail("Music");
                            } else if (AppSections.VIDEOS.equals(section)) {
                                GATrackingHelper.trackUnlockEmail("Video");
                            } else if (AppSections.PHOTOS.equals(section)) {
                                GATrackingHelper.trackUnlockEmail("Photo");
                            }

							email = emailField.getText().toString().trim();

							if(!Utils.isEmpty(email) && Validator.validateEmailAddress(email)) {
								submitEmail();
							} else {
								MoroToast.makeText(R.string.error_invalid_email, Toast.LENGTH_SHORT);
								// After an invalid entry the same managed dialog is shown again
								// 2000 ms later, still holding the typed text.
								handler.postDelayed(new Runnable(){
									@Override
									public void run() {
										showDialog(DIALOG_SUBMIT_EMAIL);
									}
								}, 2000);
							}
						}
					})
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dismissDialog(DIALOG_SUBMIT_EMAIL);
						}
					})
					.create();

				return alertDialog;
		}

		// Any other id gets no dialog.
		return null;
	}

	private void submitEmail() {
		setProgressBarVisibility(true);
		// The POST runs on a newly created named thread, and only the handler-posted
		// emailSubmitted touches views.
		ThreadFactory.newThread(new Runnable() {
			@Override
			public void run() {
				String url = confMan.getSubmitEmailUrl();
				ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
				postParams.add(new BasicNameValuePair("email", email));

				HttpClient httpClient = HttpClient.get();

				// The response goes into a field rather than being passed along, so emailSubmitted
				// reads whatever the last request stored.
				submitResponse = httpClient.postRequest(url, postParams);
				handler.post(emailSubmitted);
			}},
		Strings.build(TAG, "->", "postStatus()")).start();
	}

	/**
	 * Runs through the handler once the POST has returned.
	 */
	private Runnable emailSubmitted = new Runnable() {
		@Override
		public void run() {

			try {
				// The body is parsed as a property list whose root must be a dictionary. A failed
				// parse, a wrong type or a missing status key throws, which ends in the generic
				// error.
				NSDictionary dict = (NSDictionary)PropertyListParser.parse(submitResponse.getBytes());

				NSString message = (NSString)dict.objectForKey("message");
				NSNumber status = (NSNumber)dict.objectForKey("status");

	            // If status is true and the unlock succeeds, e4m_share moves to the share step and
	            // other lock types go straight to the detail screen. If status is false, the
	            // server's message is shown, or nothing when it is empty.
	            if(status.boolValue()) {
	            	if(unlock()) {
	            		if(lockType.equals("e4m_share")) {
	            			showShareAfterEmail();
	            		} else {
	            			goToDetail();
	            		}
	            	} else {
	            		showGenericError();
	            	}
				} else {
					if(message != null && !Utils.isEmpty(message.toString())) {
						MoroToast.makeText(message.toString(), Toast.LENGTH_LONG);
					}
				}
			} catch (Exception e) {
				L.e(TAG, "", e);
				showGenericError();
			}
		}
	};

	private boolean unlock() {
		// Records the unlock with ContentManager, keyed by guid, group, section and lock type. The
		// returned flag decides the result code and the caller's next step.
		boolean unlocked = lockedMan.unlockItem(guid, groupId, section, lockType);

		if(AppSections.MUSIC.equals(section)) {
			// Music items may start playing right away; startStreaming decides when to skip.
			startStreaming();
		}

		// The preview switches to unlocked and opens the detail screen on click, whatever
		// unlockItem returned.
		associatedContentView.setLocked(false);
		associatedContentView.setClickable(true);
		associatedContentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToDetail();
			}
		});
		if(unlocked) {
			setResult(130, getIntent());
		}

		return unlocked;
	}

	private void goToDetail() {
		// Result code 130 and the launching intent go back to the caller before finishing.
		// startActivity below still works because finish does not destroy the activity at once.
		setResult(130, getIntent());
		finish();
		if(AppSections.MUSIC.equals(section)) {
			// Music reads the full DataRow from the extras to build the song screen.
			DataRow itemDR = (DataRow)extras.get("dataRow");
			openMusicDetail(itemDR);
			return;
		}

		Class<?> cls = null;
		if(AppSections.VIDEOS.equals(section)) {
			cls = VideoDetailActivity.class;
		} else if(AppSections.PHOTOS.equals(section)) {
			cls = PhotosGalleryActivity.class;
		}

		// A section other than music, videos or photos just finishes without opening anything.
		if(cls == null)
			return;

		Intent detailIntent = new Intent(context, cls);
		detailIntent.putExtra("guid", guid);
		startActivity(detailIntent);
	}

	private void openMusicDetail(DataRow itemDR) {
		// Copies each field the song screen uses from the DataRow; the notes extra carries the
		// row's description.
		Intent songDetailIntent = new Intent(App.get(), MusicDetailActivity.class);

		songDetailIntent.putExtra("guid", itemDR.getValue("guid"));
		songDetailIntent.putExtra("artist", itemDR.getValue("artist"));
		songDetailIntent.putExtra("song", itemDR.getValue("title"));
		songDetailIntent.putExtra("thumbnail", UrlUtils.getListImageUrl(itemDR));
		songDetailIntent.putExtra("commment_type", itemDR.getValue("comment_type"));
		songDetailIntent.putExtra("album", itemDR.getValue("album"));
		songDetailIntent.putExtra("lyrics", itemDR.getValue("lyrics"));
		songDetailIntent.putExtra("notes", itemDR.getValue("description"));
		songDetailIntent.putExtra(getString(R.string.K_7DIGITAL_URL),
				itemDR.getValue(getString(R.string.K_7DIGITAL_URL)));
		startActivity(songDetailIntent);
	}

	@Override
	public void onShareSuccess() {
		super.onShareSuccess();
		// A share always ends in goToDetail, whatever unlock returns.
		unlock();
		goToDetail();
	}

	private void showGenericError() {
		MoroToast.makeText(R.string.error_try_again, Toast.LENGTH_LONG);
	}

	private void startStreaming() {
		final DataRow dataRow = (DataRow)extras.getSerializable("dataRow");

		// Playback needs both the row and a bound streamer; otherwise nothing plays.
		if(dataRow != null && MediaPlayerTask.isMediaStreamerBound()) {
			try {
				String currentTitle = MediaPlayerTask.getMediaStreamer().getCurrentPlayingItem().getValue(R.string.K_TITLE);
				String title = dataRow.getValue(R.string.K_TITLE);
				// Starts the item only when its title differs from the one now playing, so
				// unlocking the current track does not restart it. Any exception here is logged
				// and ignored, leaving playback as it was.
				if(!currentTitle.equals(title)) {
					mediaPlayerHelper.startStreaming(dataRow);
				}
			} catch (Exception e) {
				L.e(TAG, "", e);
			}

		}
	}

	@Override
	public String getController() {
		return null;
	}

	@Override
	public void onFacebookLoginSuccess() {
		// Once Facebook login succeeds, the share continues through the same listener via
		// Facebook.
		shareClickListener.shareViaFacebook();
	}
}
