package com.zalralor.helpers;

import android.content.res.ColorStateList;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** String helpers used throughout the app. */
public final class Strings {

	private Strings() {
	}

	/** concatenates the parts (null parts are skipped) */
	public static String build(Object... parts) {
		StringBuilder sb = new StringBuilder();
		for (Object part : parts) {
			if (part != null)
				sb.append(part);
		}
		return sb.toString();
	}

	public static String capitalize(String s) {
		if (s == null || s.isEmpty())
			return s;
		return s.substring(0, 1).toUpperCase(Locale.US) + s.substring(1);
	}

	/** a number with grouping separators ("12345" → "12,345"); other text as it is */
	public static String formatCount(String count) {
		try {
			return NumberFormat.getIntegerInstance(Locale.US).format(Long.parseLong(count.trim()));
		} catch (Exception e) {
			return count;
		}
	}

	/** the text of an HTML fragment */
	public static String convertToNonHtml(String html) {
		if (html == null)
			return "";
		return Html.fromHtml(html).toString().trim();
	}

	/** drops the presentation characters (line breaks, tabs) a summary may hold */
	public static String stripPresChars(String s) {
		if (s == null)
			return "";
		return s.replaceAll("[\\r\\n\\t]+", " ").trim();
	}

	public static String removeSpaces(String s) {
		return s == null ? null : s.replaceAll("\\s", "");
	}

	/** splits s by the regular expression */
	public static String[] explode(String s, String regex) {
		return s == null ? new String[0] : s.split(regex);
	}

	/** String.format(format, args), or "" when value is empty */
	public static String formatString(String value, String format, Object... args) {
		if (value == null || value.isEmpty())
			return "";
		return String.format(Locale.US, format, args);
	}

	/** "title (count)" */
	public static String appendCount(String title, int count) {
		return build(title, " (", count, ")");
	}

	/** a spinner adapter of the string array, the hint (when given) shown in place of its first item */
	public static ArrayAdapter<String> buildPaddedArrayAdapter(int arrayResId, int layout, int padding,
			ColorStateList textColor, int textSizeSp, String hint) {
		List<String> items = new ArrayList<>(Arrays.asList(App.get().getResources().getStringArray(arrayResId)));
		if (hint != null)
			items.set(0, hint); // the array's first value is what a screen reads while the hint shows
		return new PaddedAdapter(layout, items, padding, textColor, textSizeSp);
	}

	/** a spinner adapter of the countries' names, after the hint and the "not specified" item */
	public static ArrayAdapter<String> buildCountriesAdapter(int layout, int padding, ColorStateList textColor, int textSizeSp,
			String hint, String notSpecified) {
		List<String> countries = new ArrayList<>();
		for (String code : Locale.getISOCountries())
			countries.add(new Locale("", code).getDisplayCountry());
		Collections.sort(countries);
		countries.add(0, notSpecified);
		countries.add(0, hint);
		return new PaddedAdapter(layout, countries, padding, textColor, textSizeSp);
	}

	private static class PaddedAdapter extends ArrayAdapter<String> {
		private final int padding, textSizeSp;
		private final ColorStateList textColor;

		PaddedAdapter(int layout, List<String> items, int padding, ColorStateList textColor, int textSizeSp) {
			super(App.get(), layout, items);
			this.padding = Utils.dips(padding);
			this.textColor = textColor;
			this.textSizeSp = textSizeSp;
			setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			if (view instanceof TextView) {
				TextView tv = (TextView) view;
				tv.setPadding(padding, padding, padding, padding);
				tv.setTextColor(textColor);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
			}
			return view;
		}
	}
}
