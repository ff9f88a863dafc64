/*
 * Provides the data request and tap handling for a links list built on BaseLinksListActivity, and
 * requests an ad when the screen is created. getData asks DataAccess for the current category's
 * links, and getTypedData casts the result to LinksModel.
 */
package com.zalralor.devpackage;

import android.content.Intent;
import android.os.Bundle;

import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.news.UrlHandler;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.models.DataRow;
import com.zalralor.models.LinksModel;

/**
 * Displays link items including support for URL handling. Also displays
 * advertisement image if so configured.
 * 
 */
public class LinksActivity extends BaseLinksListActivity {
	public static final String TAG = LinksActivity.class.getName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		GATrackingHelper.trackScreen(GAScreen.LINKS);
		initAdNetwork();
		requestAd();
	}

	@Override
	protected void getData() {
		serviceUrl = confMan.getLinksUrl(categoryId);
		DataAccess.newInstance().getData(serviceUrl, AppSections.LINKS, this);
	}

	@Override
	protected AbstractDataRowModel getTypedData(Object data) {
		return (LinksModel) data;
	}

	@Override
	protected void clickItem(DataRow item) {
		GATrackingHelper.trackLinksSelectItem();
		// Rows flagged "1" open in an outside app. Otherwise moro URLs go through
		// LaunchActionHelper, and any other link opens in WebActivity with the row's title.
		if ("1".equals(item.getValue(R.string.K_EXTERNAL_BROWSER))) {
			UrlHandler.openInThirdPartApplication(this,
					item.getValue(R.string.K_LINK), "");
		} else {
			if (UrlUtils.isMoroUrl(item.getValue(R.string.K_LINK))) {
				new LaunchActionHelper(this, item.getValue(R.string.K_LINK), null).run();
			} else {
				Intent intent = new Intent(context, WebActivity.class);
				intent.putExtra("title", item.getValue(R.string.K_TITLE));
				intent.putExtra("url", item.getValue(R.string.K_LINK));
				startActivity(intent);
			}
		}
	}

}
