package com.zalralor.helpers;

import com.zalralor.config.ThemeManager;
import com.turfpath.app_23335.R;

import java.io.InputStream;
import java.util.Scanner;

/** Builds the themed HTML pages that the detail screens show in web views. */
public final class WebHelper {
	public static final String TAG = WebHelper.class.getName();
	/** where a template puts the content */
	public static final String CONTENT = "{content}";

	private WebHelper() {
	}

	public static boolean isWebUrl(String s) {
		return s != null && (s.startsWith("http://") || s.startsWith("https://"));
	}

	/** the content in a page of the theme's colours */
	public static String constructWebDetail(String content) {
		return constructWebDetail(content, null);
	}

	/** the content in the asset template (its {content} replaced), or in the theme's page */
	public static String constructWebDetail(String content, String templateAsset) {
		if (content == null)
			content = "";
		if (templateAsset != null) {
			try (InputStream in = App.get().getAssets().open(templateAsset);
				 Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
				return s.hasNext() ? s.next().replace(CONTENT, content) : content;
			} catch (Exception e) {
				L.w(TAG, Strings.build("No template ", templateAsset));
			}
		}
		ThemeManager theme = ThemeManager.get();
		return Strings.build("<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">",
				"<style>body{margin:12px;background-color:", css(theme.getColor(R.string.K_CONTENT_BG_COLOR)),
				";color:", css(theme.getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR)),
				"}a{color:", css(theme.getColor(R.string.K_ACCENT_TEXT_COLOR)),
				"}img{max-width:100%;height:auto}</style></head><body>", content, "</body></html>");
	}

	/** the page without its pictures, which can't load offline */
	public static String constructOfflineWebDetail(String content) {
		return constructWebDetail(content == null ? null : content.replaceAll("(?i)<img[^>]*>", ""));
	}

	/** links the bare http(s) addresses of the HTML */
	public static String wrapLinks(String html) {
		if (html == null)
			return null;
		return html.replaceAll("(?<![\"'=>])(https?://[^\\s<\"']+)", "<a href=\"$1\">$1</a>");
	}

	private static String css(int color) {
		return String.format("#%06X", color & 0xFFFFFF);
	}
}
