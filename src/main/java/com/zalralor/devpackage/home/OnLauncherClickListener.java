/*
 * Opens the destination of one launcher tab when clicked. Constructors copy controller, title, URL
 * and category id from a tab row, found by index in the config tab list or given directly. onClick
 * ignores a click within two seconds of the last one, using a timestamp in preferences that all
 * listeners share, then runs execute(). execute() requires network or offline availability, sends
 * app-scheme URLs to LaunchActionHelper, and otherwise checks a purchase lock and starts either
 * the purchase list or the target activity with extras. Any exception shows the dead-link toast.
 */
package com.zalralor.devpackage.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.zalralor.config.ConfigManager;
import com.zalralor.constants.AppSections;
import com.zalralor.devpackage.InAppPurchaseListActivity;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.categories.CategoriesActivity;
import com.zalralor.helpers.App;
import com.zalralor.helpers.ContentManager;
import com.zalralor.helpers.L;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.SectionHelper;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.util.List;

public class OnLauncherClickListener implements View.OnClickListener {

	public static final String TAG = OnLauncherClickListener.class.getName();
	private Activity activity;
	private String title;
	private String url;
	private String controller;
	private String categoryId;
	private boolean noActivityHistory;

	public OnLauncherClickListener(Activity activity, int position) {
		this(activity, position, false);
	}

	public OnLauncherClickListener(Activity activity, int position, boolean noActivityHistory) {
		this.activity= activity;
		this.noActivityHistory = noActivityHistory;
		List<DataRow> dataTab = ConfigManager.get().getTabData();
		// Position must index the same tab list the launcher grid was built from.
		DataRow tab = dataTab.get(position);
		controller = tab.getValue(R.string.K_TAB_CONTROLLER);
		title = tab.getValue(R.string.K_TAB_DISPLAY_NAME);
		url = tab.getValue(R.string.K_URL);
		categoryId = tab.getValue(R.string.CATEGORY_ID);
	}

	/**
	 * This constructor leaves noActivityHistory false.
	 */
	public OnLauncherClickListener(Activity activity, DataRow dataRow) {
		this.activity = activity;
		controller = dataRow.getValue(R.string.K_TAB_CONTROLLER);
		title = dataRow.getValue(R.string.K_TAB_DISPLAY_NAME);
		url = dataRow.getValue(R.string.K_URL);
		categoryId = dataRow.getValue(R.string.CATEGORY_ID);
	}

	@Override
	public void onClick(View v) {
		// Ignore clicks within two seconds of the previous one
		if (PreferenceManager.get().getLong("clicked_time") + 2000 >= System.currentTimeMillis()){
			return;
		}

		// Stored before execute(), so even a failing click starts a new two-second window.
		PreferenceManager.get().setLong("clicked_time", System.currentTimeMillis());
		execute();
	}

	public void execute() {
		
		ConfigManager confMan					= ConfigManager.get();
		Context appContext						= App.get();
		
		try {
			// Lookups sit inside the try, so a failure here shows the toast.
			Class<?> activityClass				= confMan.getActivityClassByController(controller);
			int type							= SectionHelper.getItemType(controller);

			if (isNotClickable(url)) {
				return;
			}

			// With no network and no offline support the click does nothing.
			if (Utils.isNetworkUp() || Utils.isAvailableOffline(controller)) {
				Intent intent;
				
				if (UrlUtils.isMoroUrl(url)) {													
					LaunchActionHelper launchActionHelper	= new LaunchActionHelper(activity, url, AppSections.HOME, title);
					launchActionHelper.run();
				}

				else {

					boolean isItemList		= SectionHelper.isCoverfowItem(activityClass);
					String defaultViewValue	= confMan.getValue(R.string.K_ITEM_VIEW_DEFAULT);

					if(isItemList && defaultViewValue.equals("list")) {
						activityClass = SectionHelper.getItemListActivityClass(activityClass);
					}

					if(activityClass != null) {
						StringBuffer buffer = new StringBuffer("moro://");
						buffer.append(controller);

						if(!Utils.isEmpty(categoryId)) {
							buffer.append("?category_id=").append(categoryId);
						}

						String scheme			= buffer.toString();
						boolean unlockRequired 	= false;
						DataRow iapData			= confMan.getData(R.string.K_IA_PURCHASE_ANDROID);

						if(iapData != null) {
							DataRow iapRow = iapData.getChild(scheme);
							if (iapRow != null) {
								// Locked only when a row exists for this scheme and its product
								// and term are not unlocked.
								unlockRequired = !ContentManager.newInstance().isIapUnlocked(iapRow.getValue(R.string.K_PRODUCT), iapRow.getValue(R.string.K_TERM));
							}
						}

						if (unlockRequired) {
							// The purchase screen gets none of the extras below.
							intent = new Intent(appContext, InAppPurchaseListActivity.class);
						}
						else {
							intent = new Intent(appContext, activityClass);
							intent.putExtra("title", title);
							
							// itemType and controller are passed for typed items or the categories
							// screen.
							if(type > -1 || activityClass.equals(CategoriesActivity.class)) {
								intent.putExtra("itemType", type);
								intent.putExtra("controller", controller);
							}

							if(!Utils.isEmpty(categoryId)) {
								intent.putExtra("mCategoryId", categoryId);									
								intent.putExtra("guid", categoryId);
							}
							
							if(!Utils.isEmpty(url)) {
								intent.putExtra("url", url);
							}	
						}

						if (noActivityHistory) {
							// setFlags replaces any other flags; the started activity is not kept
							// in history once left.
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						}

						activity.startActivity(intent);
					}

				}
			}
		} catch (Exception e) {
			MoroToast.makeText(R.string.link_dead, Toast.LENGTH_SHORT);
			L.e(TAG, "", e);
		}
	}
	
	/**
	 * True only for one fixed URL; calling equals on the literal makes a null URL return false.
	 */
	public boolean isNotClickable (String url) {
		if ("http://tolko.com".equals(url)) return true;
		return false;
	}
}
