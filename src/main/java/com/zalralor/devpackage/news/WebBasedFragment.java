/*
 * Shows either a remote page or an inline HTML string in a WebView, with an optional title,
 * publication date and a button that opens a map URL in WebActivity. The newInstance factories
 * write bundle keys that onCreateView reads back, and IS_URL decides whether DATA is loaded as a
 * URL or as HTML. onSaveInstanceState saves the WebView state and onCreateView restores it,
 * falling back to a fresh load when restoring fails. catchUpMediaPlayer sets a bottom margin on
 * the activity's media player area.
 */
package com.zalralor.devpackage.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.WebActivity;
import com.zalralor.devpackage.music.CatchMediaPlayer;
import com.zalralor.helpers.App;
import com.zalralor.helpers.Utils;
import com.zalralor.mediaplayer.MediaPlayerLayout;
import com.zalralor.views.ChromeClient;
import com.zalralor.views.HeaderView;
import com.zalralor.views.WebClient;

public class WebBasedFragment extends Fragment implements View.OnClickListener, CatchMediaPlayer {
	
	/**
	 * These bundle keys are shared by both newInstance factories and onCreateView, so renaming one
	 * side breaks the read on the other.
	 */
	public static final String DATA = "data";
	public static final String IS_URL = "is_url";
	public static final String TITLE = "title";
	public static final String PUB_DATE = "pub_date";
	public static final String VIEW_MAP_URL = "view_map_url";
	private static final String TAG = WebBasedFragment.class.getSimpleName();
	
	private String url;
	private String content;
	private String title;
	private String pubDate;
	private String viewMapUrl;
	private WebView webView;
	
	/**
	 * The short form leaves title, date and map URL unset, so onCreateView reads them as null and
	 * reveals none of the header, date or map button.
	 */
	public static WebBasedFragment newInstance(String data, boolean isUrl) {
		Bundle b = new Bundle();
		b.putString(DATA, data);
		b.putBoolean(IS_URL, isUrl);
		WebBasedFragment f = new WebBasedFragment();
		f.setArguments(b);
		return f;
	}
	
	public static WebBasedFragment newInstance(String data, boolean isUrl, String title, String pubDate, String map_url) {
		Bundle b = new Bundle();
		b.putString(DATA, data);
		b.putBoolean(IS_URL, isUrl);
		b.putString(TITLE, title);
		b.putString(PUB_DATE, pubDate);
		b.putString(VIEW_MAP_URL, map_url);
		WebBasedFragment f = new WebBasedFragment();
		f.setArguments(b);
		return f;
	}

	@Override
	public void catchUpMediaPlayer(Boolean isShow) {
		final Activity activity = getActivity();
		// Either lookup finds nothing when the hosting layout lacks the root or player view, and
		// in that case nothing is changed.
		final ViewGroup rootView = (ViewGroup) activity.findViewById(android.R.id.content).findViewById(R.id.root_view);
		if (rootView == null)
			return;

		MediaPlayerLayout mediaPlayerArea = (MediaPlayerLayout) rootView.findViewById(R.id.media_player);
		if (mediaPlayerArea == null)
			return;

		ViewGroup.LayoutParams lp = mediaPlayerArea.getLayoutParams();
		// Only margin-capable params are changed, and the call also zeroes the left, top and right
		// margins. For example, isShow true gives (0, 0, 0, pix(50)).
		if (lp instanceof ViewGroup.MarginLayoutParams){
			((ViewGroup.MarginLayoutParams)lp).setMargins(0,0,0,isShow? Utils.pix(50) : Utils.pix(0));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle b = getArguments();
		boolean isUrl = b.getBoolean(IS_URL);
		title = b.getString(TITLE);
		pubDate = b.getString(PUB_DATE);
		// Each instance sets only one of url and content, which lets loadUrlOrContent choose
		// simply by checking url first.
		if (isUrl) {
			url = b.getString(DATA);				
		} else {
			content = b.getString(DATA);				
		}
		viewMapUrl = b.getString(VIEW_MAP_URL);
		
		View v = inflater.inflate(R.layout.fragment_web, null);
		webView = (WebView) v.findViewById(R.id.webContainer);
		webView.setWebViewClient(new WebClient(getActivity()));
		webView.setWebChromeClient(new ChromeClient());
		WebSettings wSett = webView.getSettings();
		wSett.setGeolocationEnabled(true);
		wSett.setJavaScriptEnabled(true);
		// The geolocation database is placed under the app's data directory, which is named after
		// its package.
		wSett.setGeolocationDatabasePath("/data/data/" + getActivity().getPackageName());
		
		if (title != null){
			HeaderView tv = (HeaderView) v.findViewById(R.id.title_tv);
			tv.setText(title);
			tv.setVisibility(View.VISIBLE);
			tv.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
		}
		
		if (pubDate != null){
			TextView tv = (TextView) v.findViewById(R.id.pub_date_tv);
			tv.setText(pubDate);
			tv.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
			tv.setVisibility(View.VISIBLE);
			tv.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
		}
		
		webView.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
		v.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
		
		if (!TextUtils.isEmpty(viewMapUrl)) {
			Button btnViewMap = (Button) v.findViewById(R.id.button_view_map);
			btnViewMap.setVisibility(View.VISIBLE);
			btnViewMap.setOnClickListener(this);
		}
		
		if (savedInstanceState != null) {
			// restoreState returns null when the bundle holds no usable WebView state. In that
			// case the page is loaded anew instead of the WebView staying blank.
			if (webView.restoreState(savedInstanceState) == null) {
				loadUrlOrContent();
			}
		} else {
			loadUrlOrContent();
		}
		return v;
	}

	private void loadUrlOrContent() {
		// When both url and content are empty, the WebView is left without any load.
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		} else {
			if (!TextUtils.isEmpty(content)) {
				// With a null base URL the HTML has no base to resolve relative links or assets
				// against.
				webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// webView stays null until onCreateView runs, so state is saved only once the view exists.
		if (webView != null) {
			webView.saveState(outState);
		}
	}
	
	/**
	 * This listener is registered only on the map button, which is shown only when viewMapUrl is
	 * non-empty, so clicks here come with a map URL.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(App.get(), WebActivity.class);
		intent.putExtra("url", viewMapUrl);
		intent.putExtra("title", title);
		startActivity(intent);
	}
	
}
