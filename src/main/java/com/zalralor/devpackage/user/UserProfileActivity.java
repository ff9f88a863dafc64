/*
 * Shows another user's profile as a list built from the fetched data row `item`, and lets the
 * viewer follow, unfollow, message, block or unblock that user. onCreate wires the list and
 * header, then getUserProfile asks DataAccess for the profile; the DataReadyRunnable from
 * getDataReady stores the GUID and rebuilds `listItems` through populateContent. Each social
 * action sends an HTTP GET on a worker thread, stores the response string in a field and posts a
 * matching StateCheckRunnable to `handler`. That runnable treats only the exact string "true" as
 * success, shows a toast, and on success refetches from the server so the buttons reflect the new
 * state.
 */
package com.zalralor.devpackage.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.WebActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.useractions.OnMessageClickListener;

import java.util.HashMap;

public class UserProfileActivity extends AbstractUserActivity {

	public static final String TAG_USER_PROFILE = UserProfileActivity.class.getName();

	/**
	 * Raw responses written by the worker threads and read by the matching runnable after the
	 * post; null, such as a failed request, goes to the error branch just like any text other than
	 * "true".
	 */
	private String addFriendResult;
	private String deleteFriendResult;
	private String blockFriendResult;
	private String unblockFriendResult;
	/**
	 * Set from K_GUID when data arrives and compared with `deviceId` to hide follow, message and
	 * block controls on the viewer's own profile; it also keys the friends-list URLs.
	 */
	private String userGuid;

	/**
	 * On success the nickname is appended to the toast, and getUserProfile(true) bypasses any
	 * cached copy, which would still show the old friendship state.
	 */
	private StateCheckRunnable friendAdded = new StateCheckRunnable() {
		@Override
		public void execute() {
			if (addFriendResult != null && addFriendResult.equals("true")) {
				MoroToast.makeText(getString(R.string.friend_added_successfully) + " " + item.getValue(R.string.K_NICKNAME), 
						Toast.LENGTH_SHORT, 215132);
				getUserProfile(true);
			} else {
				MoroToast.makeText(R.string.error_try_again, Toast.LENGTH_SHORT, 215132);
			}
		}
	};

	private StateCheckRunnable friendDeleted = new StateCheckRunnable() {
		@Override
		public void execute() {
			if (deleteFriendResult != null && deleteFriendResult.equals("true")) {
				// The localized string is a format pattern, so the nickname is substituted into it
				// rather than appended.
				String msg = String.format(getString(R.string.friend_deleted_successfully), 
						item.getValue(R.string.K_NICKNAME));
				getUserProfile(true);
				MoroToast.makeText(msg, Toast.LENGTH_SHORT, 215132);
			} else {
				MoroToast.makeText(R.string.error_try_again, Toast.LENGTH_SHORT, 215132);
			}
		}
	};

	private StateCheckRunnable friendBlocked = new StateCheckRunnable() {
		@Override
		public void execute() {
			if (blockFriendResult != null && blockFriendResult.equals("true")) {
				MoroToast.makeText(R.string.friend_blocked_successfully, Toast.LENGTH_SHORT, 215132);
				getUserProfile(true);
			} else {
				MoroToast.makeText(R.string.error_try_again, Toast.LENGTH_SHORT, 215132);
			}
		}
	};

	private StateCheckRunnable friendUnblocked = new StateCheckRunnable() {
		@Override
		public void execute() {
			if (unblockFriendResult != null && unblockFriendResult.equals("true")) {
				MoroToast.makeText(R.string.friend_unblocked_successfully, Toast.LENGTH_SHORT, 215132);
				getUserProfile(true);
			} else {
				MoroToast.makeText(R.string.error_try_again, Toast.LENGTH_SHORT, 215132);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GATrackingHelper.trackScreen(GAScreen.PROFILE);

		// `extras` and `title` come from the base class; the profile URL and every friend action
		// are keyed by this `userId`.
		userId = extras.getString("userId");
		title = Utils.isEmpty(title) ? getString(R.string.profile) : title;
		configToolBar(title);

		userAccountList.setAdapter(listAdapter);
		// The header view holds the follow and message buttons that populateHeader fills once data
		// exists.
		userAccountList.addHeaderView(headerView);
		listAdapter.setHasHeader(true);

		// The first load passes false, so it may be served from stored data; only the post-action
		// refreshes force the server.
		getUserProfile(false);
	}

	@Override
	void getUserProfile(boolean fetchFromServer) {
		serviceUrl = confMan.getUserProfileUrl(userId);
		// The busy state set here is cleared by operationRunning(false) in the data-ready
		// runnable.
		operationRunning(true);
		if (fetchFromServer) {
			DataAccess.newInstance().getFreshData(serviceUrl, AppSections.USER_PROFILE, this);
		} else {
			DataAccess.newInstance().getData(serviceUrl, AppSections.USER_PROFILE, this);
		}
	}

	@Override
	void populateHeader() {
		RelativeLayout buttonContainer = (RelativeLayout) headerView.findViewById(R.id.button_container_wrapper);
		Button followButton = (Button) headerView.findViewById(R.id.follow_button);
		Button messageButton = (Button) headerView.findViewById(R.id.message_button);
		View emptySpace = headerView.findViewById(R.id.empty_space);

		// On the viewer's own profile the button block is left exactly as the layout defines it.
		if (!deviceId.equals(userGuid)) {
			// Buttons appear only if the user is not blocked and the viewer is signed in with
			// Twitter or Facebook; otherwise the whole container is hidden.
			if (!item.getValue(R.string.K_IS_BLOCKED).equals("1") && (prefMan.getBoolean("isLoggedInTwitter") 
					|| prefMan.getBoolean("isLoggedInFacebook"))) {
				
				buttonContainer.setVisibility(View.VISIBLE);
				// IS_FRIEND "1" turns the button into an Unfollow action with the reverted style;
				// any other value gives Follow.
				if (item.getValue(R.string.K_IS_FRIEND).equals("1")) {
					ViewBuilder.multipleRevertButtonStyle(followButton);
					followButton.setText(getString(R.string.unfollow));
					followButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							new Runnable() {
								@Override
								public void run() {
									deleteFriend();
								}
							}.run();
						}
					});
				} else {
					ViewBuilder.multipleButtonStyle(followButton);
					followButton.setText(getString(R.string.follow));
					followButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							new Runnable() {
								@Override
								public void run() {
									addFriend();
								}
							}.run();
						}
					});
				}

				// The spacer is shown and hidden together with the message button so the follow
				// button's layout stays consistent.
				if (item.getValue(R.string.K_DIRECT_MESSAGING).equals("1")) {
					messageButton.setVisibility(View.VISIBLE);
					emptySpace.setVisibility(View.VISIBLE);
					ViewBuilder.multipleButtonStyle(messageButton);
					messageButton.setText(getString(R.string.send_message));
					messageButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							new Runnable() {
								@Override
								public void run() {
									GATrackingHelper.trackProfileSendMessage();
									new OnMessageClickListener(UserProfileActivity.this, userId, "0", null).execute();
								}
							}.run();
						}
					});
				} else {
					messageButton.setVisibility(View.GONE);
					emptySpace.setVisibility(View.GONE);
				}
			} else {
				buttonContainer.setVisibility(View.GONE);
			}
		}
		super.populateHeader();
	}

	@Override
	void populateContent() {
		// Each refetch calls this again, so clearing first stops sections from being appended
		// twice; the calls below set the display order of the sections.
		listItems.clear();
		populateHeader();
		populateAccounts(false);
		populateStatus();
		populateFriends();
		populatePoints();
		populateMore();
	}

	@Override
	void populateStatus() {
		if (! Utils.isEmpty(item.getValue(R.string.K_STATUS))) {
			item.getValue(R.string.K_STATUS);
		}
	}

	@Override
	void populateMore() {
		// && binds tighter than ||, so this returns on the viewer's own profile, or when signed in
		// with neither Twitter nor Facebook; being signed in with either one on another profile
		// continues.
		if (deviceId.equals(userGuid) 
				|| !prefMan.getBoolean("isLoggedInTwitter")
				&& !prefMan.getBoolean("isLoggedInFacebook")) {
			return;
		}
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
		linearLayout.setGravity(Gravity.CENTER);
		int padding = Utils.pix(5);
		linearLayout.setPadding(padding, padding, padding, padding);
		TextView textView = new TextView(this);
		ViewBuilder.infoText(textView, getString(R.string.block_message), true);
		textView.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
		textView.setGravity(Gravity.CENTER);
		textView.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
		textView.setPadding(padding, padding, padding, padding * 2);
		Button button = new Button(this);
		ViewBuilder.buttonRevertActionStyle(button);
		// The cast and setMargins need the styling call above to have given the button
		// LinearLayout.LayoutParams, because a newly built Button carries none.
		LinearLayout.LayoutParams linearLayoutParams =
				(LinearLayout.LayoutParams) button.getLayoutParams();
		linearLayoutParams.setMargins(padding, padding * 3, padding, padding);
		button.setLayoutParams(linearLayoutParams);
		String blockText;
		OnClickListener onClick;
		// IS_BLOCKED "1" offers Unblock and any other value offers Block, mirroring the check in
		// populateHeader.
		if (item.getValue(R.string.K_IS_BLOCKED).equals("1")) {
			blockText = getString(R.string.unblock);
			onClick = new OnClickListener() {
				@Override
				public void onClick(View v) {
					unblockFriend();
				}
			};
		} else {
			blockText = getString(R.string.block);
			onClick = new OnClickListener() {
				@Override
				public void onClick(View v) {
					blockFriend();
				}
			};
		}
		button.setText(blockText);
		button.setOnClickListener(onClick);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.addView(textView);
		linearLayout.addView(button);

		// A row with a "view" key carries a ready-built view, unlike the "header", "label"/"value"
		// and "action" rows used elsewhere.
		HashMap<String, Object> friendItem = new HashMap<String, Object>();
		friendItem.put("view", linearLayout);
		listItems.add(friendItem);
	}

	@Override
	void populateFriends() {
		HashMap<String, Object> tempMap = new HashMap<String, Object>();
		tempMap.put("header", getString(R.string.social));
		listItems.add(tempMap);
		String followingCount = item.getValue(R.string.K_FOLLOWING);

		HashMap<String, Object> friendItem = new HashMap<String, Object>();
		friendItem.put("label", getString(R.string.friends_following));
		friendItem.put("value", followingCount);
		// The count row is always shown, but it only becomes tappable when the count is non-empty
		// and not "0"; for example, "0" followers gives a plain row.
		if (!Utils.isEmpty(followingCount) && !"0".equals(followingCount)) {
			friendItem.put("action", new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(context, FriendsListActivity.class);
					// The list URL uses the GUID from the profile data, not the `userId` extra.
					intent.putExtra("url", confMan.getFriendsFollowingListUrl(userGuid));
					intent.putExtra("title", getString(R.string.friends_following));
					intent.putExtra("edit", "false");
					startActivity(intent);
				}
			});
		}
		listItems.add(friendItem);

		String followersCount = item.getValue(R.string.K_FOLLOWERS);

		friendItem = new HashMap<String, Object>();
		friendItem.put("label", getString(R.string.friends_followers));
		friendItem.put("value", followersCount);
		if (!Utils.isEmpty(followersCount) && !"0".equals(followersCount)) {
			friendItem.put("action", new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(context, FriendsListActivity.class);
					intent.putExtra("url", confMan.getFriendsFollowersListUrl(userGuid));
					intent.putExtra("title", getString(R.string.friends_followers));
					intent.putExtra("edit", "false");
					startActivity(intent);
				}
			});
		}
		listItems.add(friendItem);
	}

	private void launchSocialProfile(String socialAccount) {
		// Without a user id no social URL can be built, so the tap does nothing.
		if (Utils.isEmpty(userId)) {
			return;
		}

		String userUrl = confMan.getSocialAccountUrl(userId, socialAccount);
		Intent intent = new Intent(context, WebActivity.class);
		// The account key is capitalized for the web screen's title, for example "twitter" becomes
		// "Twitter".
		intent.putExtra("title", Strings.capitalize(socialAccount));
		intent.putExtra("url", userUrl);
		startActivity(intent);
	}

	@Override
	void populateAccounts(boolean fetchFromNetwork) {
		// Shows the "no accounts" note only when neither account row is added
		boolean noAccounts = true;
		// An empty ID field becomes 0 so that the `> 0` checks below skip that account; a
		// non-numeric Facebook value would make Long.parseLong throw.
		Integer twitterId = Utils.isEmpty(item.getValue(R.string.K_TWITTER_ID)) ?
				0 : item.getInt(R.string.K_TWITTER_ID);
		Long facebookId = Utils.isEmpty(item.getValue(R.string.K_FACEBOOK_ID)) ?
				0L : Long.parseLong(item.getValue(R.string.K_FACEBOOK_ID));

		HashMap<String, Object> tempMap = new HashMap<String, Object>();
		tempMap.put("header", getString(R.string.accounts));
		listItems.add(tempMap);

		// A row is added only for a positive ID whose service appears in the share-services list,
		// which is matched in capitalized form such as "Twitter".
		if (twitterId != null && twitterId > 0
				&& confMan.getShareServices().contains(Strings.capitalize("twitter"))) {
			HashMap<String, Object> row = new HashMap<String, Object>();
			row.put("action", new Runnable() {
				@Override
				public void run() {
					launchSocialProfile("twitter");
				}
			});
			row.put("label", getString(R.string.twitter));
			row.put("icon", R.string.ic_twitter);
			listItems.add(row);
			noAccounts = false;
		}

		if (facebookId != null && facebookId > 0
				&& confMan.getShareServices().contains(Strings.capitalize("facebook"))) {
			HashMap<String, Object> row = new HashMap<String, Object>();
			row.put("action", new Runnable() {
				@Override
				public void run() {
					String facebookUrlScheme = "fb://profile/" + facebookId;
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrlScheme));
						startActivity(intent);
					} catch (Exception e) {
						launchSocialProfile("facebook");
					}
				}
			});
			row.put("label", getString(R.string.facebook));
			row.put("icon", R.string.ic_facebook);
			listItems.add(row);
			noAccounts = false;
		}

		// The note is shown only when neither account row was added.
		if (noAccounts) {
			TextView textView = new TextView(this);
			ViewBuilder.infoText(textView, getString(R.string.no_accounts), true);
			textView.setMinimumHeight(Utils.pix(48));
			int padding = Utils.pix(10);

			textView.setPadding(padding, padding, padding, padding);
			HashMap<String, Object> row = new HashMap<String, Object>();
			row.put("view", textView);
			listItems.add(row);
		}
	}

	@Override
	protected void onDestroy() {
		// The worker threads started by the actions can still post these runnables after teardown,
		// so each one is switched off before the activity is destroyed.
		friendAdded.setEnabled(false);
		friendBlocked.setEnabled(false);
		friendDeleted.setEnabled(false);
		friendUnblocked.setEnabled(false);
		super.onDestroy();
	}

	/**
	 * Follow, unfollow, block and unblock share the same shape: track the event, show busy,
	 * request the URL off the UI thread, then post the result handler.
	 */
	private void addFriend() {
		GATrackingHelper.trackProfileFollow();
		operationRunning(true);
		ThreadFactory.newThread(new Runnable() {
			@Override
			public void run() {
				String url = confMan.getFriendsAddUrl(userId);
				HttpClient httpClient = HttpClient.get();
				// The result field is written on the worker thread and read only after
				// handler.post, so the runnable sees the value from this request.
				addFriendResult = httpClient.makeHttpGetRequestGetString(url);
				handler.post(friendAdded);
			}
		}, Strings.build(new String[]{TAG_USER_PROFILE, "->", "addFriend()"})).start();
	}

	private void deleteFriend() {
		GATrackingHelper.trackProfileUnfollow();
		operationRunning(true);
		ThreadFactory.newThread(new Runnable() {
			@Override
			public void run() {
				// Like the other actions, this targets `userId`, not the `userGuid` read from the
				// profile data.
				String url = confMan.getFriendsDeleteUrl(userId);
				HttpClient httpClient = HttpClient.get();
				deleteFriendResult = httpClient.makeHttpGetRequestGetString(url);
				handler.post(friendDeleted);
			}
		}, Strings.build(new String[]{TAG_USER_PROFILE, "->", "deleteFriend()"})).start();
	}

	public void blockFriend() {
		GATrackingHelper.trackProfileBlock();
		operationRunning(true);
		ThreadFactory.newThread(new Runnable() {
			@Override
			public void run() {
				// Block is available even when the user is not a friend, since populateMore adds
				// the button independently of IS_FRIEND.
				String url = confMan.getFriendsBlockUrl(userId);
				HttpClient httpClient = HttpClient.get();
				blockFriendResult = httpClient.makeHttpGetRequestGetString(url);
				handler.post(friendBlocked);
			}
		}, Strings.build(new String[]{TAG_USER_PROFILE, "->", "blockFriend()"})).start();
	}

	public void unblockFriend() {
		GATrackingHelper.trackProfileUnblock();
		operationRunning(true);
		ThreadFactory.newThread(new Runnable() {
			@Override
			public void run() {
				String url = confMan.getFriendsUnblockUrl(userId);
				HttpClient httpClient = HttpClient.get();
				// As with the other actions, only the response "true" makes friendUnblocked
				// refetch; any other text only shows the error toast.
				unblockFriendResult = httpClient.makeHttpGetRequestGetString(url);
				handler.post(friendUnblocked);
			}
		}, Strings.build(new String[]{TAG_USER_PROFILE, "->", "unblockFriend()"})).start();
	}

	@Override
	DataReadyRunnable getDataReady() {
		return new DataReadyRunnable() {
			@Override
			public void execute() {
				// The GUID must be stored before populateContent, because populateHeader and
				// populateMore compare it with `deviceId` and the friends rows build their URLs
				// from it.
				userGuid = item.getValue(R.string.K_GUID);
				populateContent();
				listAdapter.setItems(listItems);
				operationRunning(false);
				// The flag and invalidateOptionsMenu let the menu be rebuilt now that profile data
				// is present.
				initialized = true;
				invalidateOptionsMenu();
			}
		};
	}

	@Override
	public String getController() {
		return null;
	}

}
