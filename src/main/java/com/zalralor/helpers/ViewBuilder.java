/*
 * Applies the app's theme to Android views, layouts and dialogs: text colors and sizes,
 * backgrounds, dividers, tints, toolbars, tabs and buttons. Almost every method reads colors
 * through ThemeManager.get().getColor with a theme key, or takes a state-aware drawable or color
 * list from ThemeManager.FACTORY, so styling changes follow the active theme without touching
 * layouts. Many text helpers build on one another: a base style sets color, size and gravity, and
 * a variant calls it and then overrides one property, so the later call wins. Toolbar and
 * top-layout helpers expect specific child ids in the inflated view, and they inflate extra
 * buttons into container layouts. No state is kept between calls beyond the static TAG.
 */
package com.zalralor.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.zalralor.config.ConfigHelper;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.coverflow.AbstractCoverFlowAdapter;
import com.zalralor.coverflow.CoverFlow;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.viewHolders.ProfileViewHolder;
import com.zalralor.views.FontCheckBox;
import com.zalralor.views.FontIcon;
import com.zalralor.views.HeaderTextView;
import com.zalralor.views.MoroButton;
import com.zalralor.views.StyledTextView;
import com.turfpath.app_23335.R;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.text.Bidi;

public final class ViewBuilder {

	public static final String TAG = ViewBuilder.class.getName();

	/**
	 * Sets the window's dim amount to 0.7 and adds FLAG_DIM_BEHIND, so content behind the dialog
	 * darkens while it shows. The attributes are written back before the flag is added, so the new
	 * dim amount is in place when dimming takes effect.
	 */
	public static Dialog dialogDimBehind(Dialog dialog) {
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.dimAmount = 0.7f;
		window.setAttributes(lp);
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		return dialog;
	}

	/**
	 * Wires an adapter and click listener into the list and applies the themed divider, selector
	 * and scrollbar settings. Both adapter and listener may be null, and the list then keeps
	 * whatever it already had.
	 */
	public static ListView listView(ListView lv, AbstractListAdapter adapter, AdapterView.OnItemClickListener listener) {
		if( adapter!=null ) {
			lv.setAdapter(adapter);
		}
		// An explicit listener wins. Without one, the adapter itself is used as the item click
		// listener, which the call below shows AbstractListAdapter accepts as one.
		if( listener!=null ) {
			lv.setOnItemClickListener(listener);
		} else if( adapter!=null ){
			lv.setOnItemClickListener(adapter);		
		}
		lv.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
		lv.setDivider(ThemeManager.FACTORY.newDividerHorizontal());
		// This must follow setDivider, because ListView.setDivider resets the divider height to
		// the drawable's intrinsic height, so the 1px height would otherwise be lost.
		lv.setDividerHeight(1);
		lv.setSmoothScrollbarEnabled(true);
		lv.setScrollbarFadingEnabled(true);
		lv.setVerticalFadingEdgeEnabled(false);
		lv.setSelector(ThemeManager.FACTORY.newTransparentDrawable());
		return lv;
	}

	/**
	 * Reuses the full list setup and then sets the divider height to 0. The divider drawable stays
	 * installed but takes no space.
	 */
	public static ListView listViewWithoutDivider(ListView lv, AbstractListAdapter adapter, AdapterView.OnItemClickListener listener) {
		lv = listView(lv, adapter, listener);
		lv.setDividerHeight(0);
		return lv;
	}

	/**
	 * showLastDivider draws a line after the final item as well, so a list of 3 rows gets 3
	 * one-pixel lines with no side margins.
	 */
	public static HorizontalDividerItemDecoration recyclerDivider(){
		return new HorizontalDividerItemDecoration.Builder(App.get())
			.color(ThemeManager.get().getColor(R.string.K_DELIMITER_COLOR))
			.size(1)
			.margin(0, 0)
			.showLastDivider()
			.build();
	}

	public static void recyclerView(RecyclerView recyclerView){
		recyclerView.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
	}

	public static View listViewRow(View convertView, int adapterSize) {
		return listViewRow(convertView, adapterSize, true, null);
	}

	public static View listViewRow(View convertView, int adapterSize, boolean enabled) {
		return listViewRow(convertView, adapterSize, enabled, null);
	}

	/**
	 * Only the action and the row background matter here; adapterSize and enabled pass through
	 * without use. A click listener is attached only when action is non-null, so a recycled row
	 * keeps any listener it already had.
	 */
	public static View listViewRow(View convertView, int adapterSize, boolean enabled, final Runnable action) {
		if( action!=null ) {
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					action.run();
				}
			});		
		}
		convertView.setBackground(ThemeManager.FACTORY.newListColorStates());

		return convertView;
	}

	/**
	 * Gives a row the list state background without attaching a click handler.
	 */
	public static View contentRow(View convertView) {
		return listViewRow(convertView, -1, false, null);
	}

	/**
	 * Uses a color state list rather than a single color, so the text can follow the row's pressed
	 * or selected state. A null text becomes an empty string so the view is cleared instead of
	 * keeping old text.
	 */
	public static TextView infoText(TextView tv, String text, boolean isContent) {
		tv.setTextColor(ThemeManager.FACTORY.newTextColorStates(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
		if( text==null ) {
			text = "";
		}
		tv.setText(text);
		int textSize = 13;
		tv.setTextSize(textSize);
		tv.setGravity(Gravity.CENTER_VERTICAL);

		return tv;
	}

	/**
	 * Same layout as infoText but at size 12, with one fixed color instead of a state list, so it
	 * doesn't change with row state.
	 */
	public static TextView timeAgoText(TextView tv, String text){
		tv.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
		if( text==null ) {
			text = "";
		}
		tv.setText(text);
		int textSize = 12;
		tv.setTextSize(textSize);
		tv.setGravity(Gravity.CENTER_VERTICAL);

		return tv;

	}

	/**
	 * Bidi is given left-to-right as the default direction. isLeftToRight is false as soon as the
	 * text holds any right-to-left run, so a Hebrew or Arabic title (or a mixed one) is
	 * right-aligned while a purely Latin title keeps its existing gravity.
	 */
	public static TextView RtlText(TextView tv){
		Bidi bidi = new Bidi(tv.getText().toString(), Bidi.DIRECTION_LEFT_TO_RIGHT);
		if (!bidi.isLeftToRight()) {
			 tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		}
		return tv;
	}

	/**
	 * Base style for the news text family. The variants below call it and then override size or
	 * color.
	 */
	public static TextView newsTitleText(TextView tv, String text) {
		tv.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR));
		tv.setTextSize(16);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		if( text==null ) {
			text = "";
		}
		tv.setText(text);

		return tv;
	}

	public static TextView newsContentTitleText(TextView tv, String text) {
		tv = newsTitleText(tv, text);
		tv.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TITLE_COLOR));
		return tv;
	}

	/**
	 * Chains through newsTitleText, so the title's color and null handling apply and only the size
	 * drops from 16 to 14.
	 */
	public static TextView twitterText(TextView tv, String text) {
		tv = newsTitleText(tv, text);
		tv.setTextSize(14);
		return tv;
	}

	/**
	 * Chain of three: newsTitleText sets size 16, twitterText changes it to 14, and this sets 12.
	 * The last call wins, so the final size is 12 with the main content color.
	 */
	public static TextView newsBodyText(TextView tv, String text) {
		tv = twitterText(tv, text);
		tv.setTextSize(12);
		return tv;
	}

	/**
	 * titleText fixes size, gravity and null handling, then the accent color replaces the main
	 * text color.
	 */
	public static TextView price(TextView tv, String text) {
		tv = titleText(tv, text);
		tv.setTextColor(ThemeManager.get().getColor(R.string.K_ACCENT_TEXT_COLOR));
		return tv;
	}

	public static TextView titleText(TextView tv, String text) {
		tv.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR));
		if( text==null ) {
			text = "";
		}
		tv.setText(text);
		tv.setTextSize(16);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		return tv;
	}

	/**
	 * Same as titleText but recolored with the content title color. contentTitleMediumText below
	 * is a plain alias for it.
	 */
	public static TextView contentTitleText(TextView tv, String text) {
		tv = titleText(tv, text);
		tv.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TITLE_COLOR));
		return tv;
	}

	public static TextView smallTitleText(TextView tv, String text) {
		tv = titleText(tv, text);
		tv.setTextSize(14);
		return tv;
	}

	public static TextView subtitleText(TextView tv, String text) {
		tv.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
		if( text==null ) {
			text = "";
		}
		tv.setText(text);
		tv.setTextSize(14);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		return tv;
	}

	public static TextView contentTitleMediumText(TextView tv, String text) {
		return contentTitleText(tv, text);
	}

	public static TextView sectionText(TextView tv) {
		tv.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
		tv.setTextSize(18);
		return tv;
	}

	/**
	 * Calls sectionText for the color and then shrinks the size from 18 to 16.
	 */
	public static TextView sectionTextMedium(TextView tv) {
		sectionText(tv);
		tv.setTextSize(16);
		return tv;
	}

	public static TextView sectionContentText(TextView tv) {
		tv.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR));
		tv.setTextSize(16);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		return tv;
	}

	public static ImageView sectionDelimiter(ImageView iv) {
		iv.setBackgroundColor(ThemeManager.get().getColor(R.string.K_DELIMITER_COLOR));
		return iv;
	}

	/**
	 * Unlike the other text helpers, the string is parsed as HTML, so markup such as bold tags is
	 * rendered rather than shown. setLineSpacing(8, 1) adds 8 extra pixels between lines and keeps
	 * the 1x multiplier.
	 */
	public static TextView contentText(TextView view, String text) {
		view.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR));

		CharSequence charSequence = text==null ? "" : Html.fromHtml(text);
		view.setText(charSequence);
		view.setTextSize(16);

		view.setLineSpacing(8, 1);
		return view;
	}

	/**
	 * Uses the shared icon typeface, so the text is expected to be an icon glyph string rather
	 * than readable words.
	 */
	public static TextView contentIcon(TextView tv) {
		tv.setTextSize(24);
		tv.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_ICON_COLOR));
		tv.setTypeface(FontIcon.iconTypeface);
		return tv;
	}

	public static TextView rowNumberText(TextView tv, String text) {
		tv.setTextColor(ThemeManager.FACTORY.newTextColorStates(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
		if( text==null ) {
			text = "";
		}
		tv.setText(text);
		tv.setTextSize(24);
		tv.setGravity(Gravity.CENTER);
		return tv;
	}

	/**
	 * The hint color uses a state list while the typed text uses a fixed color. The color filter
	 * with SRC_ATOP tints the existing background drawable, usually the underline, so the view
	 * must already have a background.
	 */
	public static EditText editText(EditText editText, String hint) {
		if( hint==null ) {
			hint = "";
		}
		editText.setHint(hint);
		editText.setHintTextColor(ThemeManager.FACTORY.newTextColorStates(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
		editText.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR));
		editText.setTextSize(14);
		editText.getBackground().setColorFilter(ThemeManager.get().getColor(R.string.K_COMMENT_BAR_DIVIDER_COLOR), PorterDuff.Mode.SRC_ATOP);

		return editText;
	}

	/**
	 * Same styling as editText at size 18, but it leaves the hint untouched.
	 */
	public static EditText birthday(EditText editText) {
		editText.setHintTextColor(ThemeManager.FACTORY.newTextColorStates(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
		editText.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR));
		editText.setTextSize(18);
		editText.getBackground().setColorFilter(ThemeManager.get().getColor(R.string.K_COMMENT_BAR_DIVIDER_COLOR), PorterDuff.Mode.SRC_ATOP);

		return editText;
	}

	public static TextView bodyText(TextView tv, String text) {
		tv.setTextColor(ThemeManager.FACTORY.newTextColorStates(R.string.K_CONTENT_TEXT_MAIN_COLOR));
		if( text==null ){
			text = "";
		}
		tv.setText(text);
		tv.setTextSize(12);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		return tv;
	}

	/**
	 * Unlike the other text helpers, text must be non-null, since it is upper-cased before use.
	 * Colors come from the tab state list, so selected and unselected tabs differ.
	 */
	public static TextView tabText(TextView tv, String text) {
		tv.setText(text.toUpperCase());
		tv.setTextSize(12);
		tv.setTextColor(ThemeManager.FACTORY.newTabTextColorStates());
		return tv;
	}

	/**
	 * setDefaultColor also adds a shadow when the default color is very bright, so titles stay
	 * readable over cover images.
	 */
	public static TextView coverFlowTitleText(TextView tv) {
		setDefaultColor(tv);
		tv.setTextSize(16);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		return tv;
	}

	/**
	 * The title id comes from another package's R class, while the divider id comes from the app's
	 * own R. When showDelimiter is false the divider is left as the layout defines it.
	 */
	public static View helpHeaderSectionTitle(View searchView, int titleRes, boolean showDelimiter) {
		TextView title = searchView.findViewById(io.rover.R.id.title);
		sectionText(title);
		title.setText(titleRes);
		if( showDelimiter==true ) {
			sectionDelimiter(	(ImageView) searchView.findViewById(R.id.divider));
		}

		return searchView;
	}

	/**
	 * setGravity replaces the whole gravity value, so only the second call's value stays in
	 * effect. Padding is given in raw pixels.
	 */
	public static TextView actionBarText(TextView tv, int titleColor) {
		tv.setTextSize(16);
		tv.setTextColor(titleColor);
		tv.setGravity(Gravity.LEFT);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setPadding(10, 0, 10, 0);
		return tv;
	}

	private static int getAgreementLayoutId() {
		return R.layout.policy_agreement_layout;
	}

	private static int getAgreementCheckBoxId() {
		return R.id.cb_policy_agreement;
	}

	/**
	 * Looks the checkbox up in a view built from the agreement layout and casts it. A view lacking
	 * that id gives null.
	 */
	public static CheckBox getAgreementCheckBox(View v){

		return (CheckBox) v.findViewById(getAgreementCheckBoxId());
	}

	/**
	 * Raises the snackbar text view's maximum line count to 10 so longer messages are not cut to
	 * the default few lines.
	 */
	public static Snackbar largeSnackbar(View v, String text, int length ){
		Snackbar snackbar = Snackbar.make(v, text, length);
		TextView textView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
		textView.setMaxLines(10);
		return snackbar;
	}

	@SuppressWarnings("RtlHardcoded")
	public static void toolBar(final View toolbar, String title, final Activity ctx, int titleColor, int iconColor) {
		if( toolbar == null ) {
			return;
		}

		TextView tv = toolbar.findViewById(R.id.toolbar_title);
		if( tv != null ) {
			tv.setText(title);
			actionBarText(tv, titleColor);
		}

		toolbar.setBackground(ThemeManager.FACTORY.newActionBarBackground(false));

		FontIcon btn = toolbar.findViewById(R.id.up_button);
		btn.setTextColor(iconColor);
		btn.setTypeface(FontIcon.iconTypeface);
		btn.setTextSize(14);
		LinearLayout upButtonLayout = toolbar.findViewById(R.id.up_button_layout);
		// The click handler hides the soft keyboard before navigating back, so the keyboard
		// doesn't stay open over the previous screen.
		upButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewBuilder.hideSoftKeyboard(v);
				ctx.onBackPressed();
			}
		});

		setElevation(toolbar);
	}

	/**
	 * Takes the title and icon colors from the navigation bar theme keys.
	 */
	public static void toolBar(final View toolbar, String title, final Activity ctx) {

		toolBar(toolbar, title, ctx, ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_TITLE_COLOR), ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_ICON_COLOR));

	}

	/**
	 * The full setup runs first and then the up button's glyph is replaced, because the base
	 * method only styles the glyph and never sets its text.
	 */
	public static void toolBar(final View toolbar, String title, int toolBarIcon, final Activity ctx) {

		toolBar(toolbar, title, ctx);

		((FontIcon) toolbar.findViewById(R.id.up_button)).setText(App.get().getString(toolBarIcon));

	}


	/**
	 * Passes iconColor as both the title color and the icon color.
	 */
	public static void toolBar(final View toolbar, String title, int toolBarIcon, final Activity ctx, int iconColor) {

		toolBar(toolbar, title, ctx, iconColor, iconColor);

		((FontIcon) toolbar.findViewById(R.id.up_button)).setText(App.get().getString(toolBarIcon));

	}


	/**
	 * Uses GONE rather than INVISIBLE, so the back area frees its space for the title.
	 */
	public static void hideToolbarBackBtn(View toolbar){
		if( toolbar != null ) {
			toolbar.findViewById(R.id.up_button_layout).setVisibility(View.GONE);
		}
	}

	/**
	 * Uses the navigation bar icon color as the default.
	 */
	public static View addFontIconToToolBar(View toolbar, int icon){
		return addFontIconToToolBar(toolbar,icon,ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_ICON_COLOR));
	}

	/**
	 * Inflating with buttonsLayout as root but not attaching builds LinearLayout params from the
	 * XML. The view is then added explicitly at the end of the row. Returns null when the toolbar
	 * is null, and the new view otherwise so callers can attach a click listener.
	 */
	public static View addFontIconToToolBar(View toolbar, int icon, int iconColor){
		if( toolbar == null ) {
			return null;
		}


		LinearLayout buttonsLayout = toolbar.findViewById(R.id.buttons_layout);

		LayoutInflater inflater = LayoutInflater.from(App.get());
		View view = inflater.inflate(R.layout.icon_toolbar_button, buttonsLayout, false);

		FontIcon iconView = view.findViewById(R.id.icon_toolbar_button);
		iconView.setTypeface(FontIcon.iconTypeface);
		iconView.setText(App.get().getString(icon));
		iconView.setTextColor(iconColor);
		float iconSize = toolbar.getResources().getDimension(R.dimen.toolbarIconTextSize);
		// The info icon gets a fixed 18 pixels; all others get the toolbarIconTextSize dimension,
		// which is already in pixels and so is passed with COMPLEX_UNIT_PX.
		if( icon == R.string.ic_info ){
			iconView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18);
		}else{
			iconView.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize);
		}

		buttonsLayout.addView(view);
		return view;
	}

	/**
	 * Inflating with a null root drops the layout params from the XML, which is why MATCH_PARENT
	 * params are set on the tab explicitly below.
	 */
	public static View setUpTabView(String text, String count, Context ctx){

		View v;
		ViewGroup.LayoutParams params;

		LayoutInflater inflater = LayoutInflater.from(ctx);
		v = inflater.inflate(R.layout.tab, null);

		v.setBackground(ThemeManager.FACTORY.newTabStates());

		TextView tv = (TextView) v.findViewById(R.id.tab_text);
		tv.setTextColor(ThemeManager.FACTORY.newTabTextColorStates());


		params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		v.setLayoutParams(params);

		tv.setText(text);

		tv = (TextView) v.findViewById(R.id.counter_text);
		tv.setTextColor(ThemeManager.get().getColor(R.string.K_ACCENT_TEXT_COLOR));
		// A count of "0" is treated like no count. For example, "0" becomes null and the counter
		// is hidden, while "3" is shown.
		if( count != null && count.equals("0") ){
			count = null;
		}
		tv.setText(count);
		tv.setVisibility((TextUtils.isEmpty(count ))? View.GONE : View.VISIBLE);

		return v;

	}

	/**
	 * Builds the agreement text as one spannable string and tracks character offsets for each
	 * link. With a 10-character prefix plus the appended space, lp is 11; a 14-character policy
	 * label then gives ep 25. The EULA offsets elp and eep stay 0 unless a web EULA link is
	 * configured.
	 */
	public static View buildAgreementLayout(final Activity act, final ClickableSpan policySpan, final ClickableSpan eulaSpan){
		LayoutInflater inflater = act.getLayoutInflater();
		View v = inflater.inflate(getAgreementLayoutId(), null);

		checkBox(getAgreementCheckBox(v));
		StyledTextView textView = v.findViewById(R.id.tv_policy_agreement);

		String privacyPolicyString = act.getResources().getString(R.string.i_agree_to_policy)+ " ";
		SpannableStringBuilder span = new SpannableStringBuilder(privacyPolicyString);
		int lp = span.length();
		span.append(act.getResources().getString(R.string.privacy_link));
		int ep = span.length();

		int elp = 0, eep = 0;
		if(WebHelper.isWebUrl(ConfigManager.get().getEulaLink())) {
			span.append(" and ");
			elp = span.length();
			span.append(act.getResources().getString(R.string.end_user_license_agreement));
			eep = span.length();
		}
		// The main color covers the whole string first. The accent color spans set later on the
		// link ranges are applied after it, so the links show in accent color.
		span.setSpan(new ForegroundColorSpan(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR)), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(policySpan, lp, ep, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new UnderlineSpan(), lp, ep, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new ForegroundColorSpan(ThemeManager.get().getColor(R.string.K_ACCENT_TEXT_COLOR)), lp, ep, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Repeats the EULA check from above so the EULA spans are only set when their offsets were
		// filled in.
		if(WebHelper.isWebUrl(ConfigManager.get().getEulaLink())) {
			span.setSpan(eulaSpan, elp, eep, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(new UnderlineSpan(), elp, eep, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(new ForegroundColorSpan(ThemeManager.get().getColor(R.string.K_ACCENT_TEXT_COLOR)), elp, eep, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		textView.setText(span);
		// LinkMovementMethod is what routes touches on the text to the ClickableSpan handlers.
		// Without it the links would not respond.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		return v;
	}

	/**
	 * Updates the text and counter of a tab built by setUpTabView, using the same rule that hides
	 * a "0" or empty count. Styling is not reapplied.
	 */
	public static View updateTabView(View v, String text, String count) {

		TextView tv = (TextView) v.findViewById(R.id.tab_text);
		tv.setText(text);

		tv = (TextView) v.findViewById(R.id.counter_text);
		if( count != null && count.equals("0") ){
			count = null;
		}
		tv.setText(count);
		tv.setVisibility((TextUtils.isEmpty(count ))? View.GONE : View.VISIBLE);

		return v;

	}

	/**
	 * Text counterpart of addFontIconToToolBar: inflates a text button into buttons_layout with
	 * navigation icon coloring. Returns null for a null toolbar.
	 */
	public static View addTextIconToToolBar(View toolbar, int resId){
		if( toolbar == null ) {
			return null;
		}

		LinearLayout buttonsLayout = toolbar.findViewById(R.id.buttons_layout);

		LayoutInflater inflater = LayoutInflater.from(App.get());
		View view = inflater.inflate(R.layout.text_toolbar_button, buttonsLayout, false);

		TextView textView = view.findViewById(R.id.text_toolbar_button);
		textView.setText(App.get().getString(resId));
		textView.setTextColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_ICON_COLOR));
		textView.setTextSize(16);

		buttonsLayout.addView(view);
		return view;
	}

	public static void backgroundStyle(View v){
		if( v == null ) {
			return;
		}

		v.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
	}

	public static void topLayoutStyle(LinearLayout toolbar){
		if( toolbar == null ) {
			return;
		}

		toolbar.setBackgroundColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR));
	}

	/**
	 * Returns null when the top layout or its left_buttons_layout container is missing, and
	 * otherwise the added button view.
	 */
	public static View addLeftButtonToTopLayout(LinearLayout topLayout, int resId){
		View view = null;
		if( topLayout == null || topLayout.findViewById(R.id.left_buttons_layout) == null ) return null;

		LayoutInflater inflater = LayoutInflater.from(App.get());
		LinearLayout buttonsLayout = topLayout.findViewById(R.id.left_buttons_layout);
		view = inflater.inflate(R.layout.text_top_layout_button, buttonsLayout, false);
		TextView textView = view.findViewById(R.id.top_layout_button_text);

		setTopPanelButtonStyle(textView, resId);

		buttonsLayout.addView(view);

		return view;
	}

	/**
	 * Same flow as the left-button variant, but for right_buttons_layout.
	 */
	public static View addRightButtonToTopLayout(LinearLayout topLayout, int resId){
		View view = null;

		if( topLayout == null || topLayout.findViewById(R.id.right_buttons_layout) == null ) return null;

		LayoutInflater inflater = LayoutInflater.from(App.get());
		LinearLayout buttonsLayout = topLayout.findViewById(R.id.right_buttons_layout);
		view = inflater.inflate(R.layout.text_top_layout_button, buttonsLayout, false);
		TextView textView = view.findViewById(R.id.top_layout_button_text);

		setTopPanelButtonStyle(textView, resId);

		buttonsLayout.addView(view);

		return view;
	}

	public static void setTopPanelButtonStyle( TextView textView, int resId ) {

		textView.setText(App.get().getString(resId));
		textView.setTextColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_TITLE_COLOR));
		textView.setTextSize(16);

	}

	/**
	 * Always gives full width and a height of Utils.pix(42). When fillParent is true it adds equal
	 * margins of Utils.pix(15) on all sides. Text is white-on-color style through the content
	 * background color, single line, ellipsized at the end and upper-cased.
	 */
	public static void buttonStyle( Button button, boolean fillParent, int backgroundColor ) {
		ViewGroup.MarginLayoutParams lp = getLayoutParams(button, ViewGroup.LayoutParams.MATCH_PARENT, Utils.pix(42));
		if( fillParent ) {
			int margin = Utils.pix(15);
			lp.setMargins(margin, margin, margin, margin);
		}
		button.setLayoutParams(lp);
		button.setBackgroundColor(backgroundColor);
		button.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
		button.setTextSize(16);
		button.setSingleLine(true);
		button.setEllipsize(TextUtils.TruncateAt.END);
		button.setAllCaps(true);
	}

	public static void buttonStyle( Button button, boolean fillParent ) {
		buttonStyle(button, fillParent, ThemeManager.get().getColor(R.string.K_CONTENT_ICON_COLOR));
	}

	/**
	 * Applies the standard style and then replaces the params with width 0 and weight 1. Inside a
	 * LinearLayout, weighted siblings with width 0 split the row evenly, so two such buttons each
	 * take half.
	 */
	public static void multipleButtonStyle( Button button ) {
		buttonStyle(button, true);
		button.setLayoutParams(getLayoutParams(button, Utils.pix(0), Utils.pix(42), 1f));
	}

	/**
	 * Picks a params type matching the button's current parent. LinearLayout params, or none yet,
	 * get new LinearLayout params with the optional first weight. RelativeLayout params get new
	 * RelativeLayout params, and any weight is dropped. Other margin params are reused as they
	 * are, without the given width and height. For any other params type, null is returned.
	 */
	public static ViewGroup.MarginLayoutParams getLayoutParams(Button button, int width, int height, float... weight ) {
		ViewGroup.MarginLayoutParams lp = null;
		if( button.getLayoutParams() == null || button.getLayoutParams() instanceof LinearLayout.LayoutParams ) {
			if( weight.length>0 ) {
				lp = new LinearLayout.LayoutParams(width, height, weight[0]);
			} else {
				lp = new LinearLayout.LayoutParams(width, height);
			}
		} else if( button.getLayoutParams() instanceof RelativeLayout.LayoutParams ) {
			lp = new RelativeLayout.LayoutParams(width, height);
		} else if( button.getLayoutParams() instanceof ViewGroup.MarginLayoutParams ) {
			lp = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
		}
		return lp;
	}

	/**
	 * Alpha 128 draws the background at about half opacity as a visual disabled cue. enableButton
	 * restores 255.
	 */
	public static void disableButton( Button button ) {
		button.getBackground().setAlpha(128);
		button.setEnabled(false);
	}

	public static void enableButton( Button button ) {
		button.getBackground().setAlpha(255);
		button.setEnabled(true);
	}

	/**
	 * buttonStyle runs first and its background and text color are then overridden. Reversing the
	 * order would let buttonStyle's solid fill replace the outlined shape.
	 */
	public static void buttonRevertActionStyle( Button button ) {
		buttonStyle(button, true);
		button.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_ICON_COLOR));
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
		shape.setStroke(Utils.pix(2),ThemeManager.get().getColor(R.string.K_CONTENT_ICON_COLOR));
		button.setBackground(shape);

	}

	/**
	 * Outlined variant of multipleButtonStyle, sharing the row through width 0 and weight 1.
	 */
	public static void multipleRevertButtonStyle( Button button ) {
		buttonRevertActionStyle(button);
		button.setLayoutParams(getLayoutParams(button, Utils.pix(0), Utils.pix(42), 1f));
	}

	/**
	 * setCallbackDuringFling(false) is set before the adapter. Either listener may be null, and
	 * the cover flow then keeps whatever it already had.
	 */
	public static CoverFlow coverFlow(CoverFlow coverFlow, AbstractCoverFlowAdapter adapter, AdapterView.OnItemClickListener listener, AdapterView.OnItemSelectedListener selectListener ) {
		coverFlow.setCallbackDuringFling(false);
		coverFlow.setAdapter(adapter);
		if( listener!=null ) {
			coverFlow.setOnItemClickListener(listener);
		}
		if( selectListener!=null ) {
			coverFlow.setOnItemSelectedListener(selectListener);
		}
		return coverFlow;
	}

	/**
	 * On API 21 and above the platform tint is used. Below that, only AppCompatCheckBox can be
	 * tinted, and other checkboxes are left untinted.
	 */
	public static void checkBox( CheckBox cb ) {
		if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP ) {
			cb.setButtonTintList(ThemeManager.FACTORY.newTextColorStates(R.string.K_CONTENT_ICON_COLOR));
		} else if( cb instanceof AppCompatCheckBox ) {
			((AppCompatCheckBox) cb).setSupportButtonTintList(ThemeManager.FACTORY.newTextColorStates(R.string.K_CONTENT_ICON_COLOR));
		}
	}

	/**
	 * Relies on child 0 being a TextView and child 1 a FontIcon; any other order throws
	 * ClassCastException. The number passed as position is what the counter displays.
	 */
	public static RelativeLayout commentContent( RelativeLayout commentView, int position ) {
		TextView commentCounter = (TextView) commentView.getChildAt(0);
		FontIcon commentIcon = (FontIcon) commentView.getChildAt(1);;

		commentCounter.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
		commentCounter.setText(String.valueOf(position));
		commentCounter.setTextSize(12);

		commentIcon.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
		commentIcon.setTextSize(10);

		return commentView;
	}

	/**
	 * Styles the comment bar and wires its three click areas. The layout must contain every id
	 * used here, and the close button's background must be a GradientDrawable for the stroke
	 * change.
	 */
	public static void postCommentLayout(View postLayout, View.OnClickListener attachPhotoClickListener, View.OnClickListener attachedPhotoClickListener, View.OnClickListener postClickListener){
			postLayout.setBackgroundColor(ThemeManager.get().getColor(R.string.K_COMMENT_BAR_BG_COLOR));
			((ImageView)postLayout.findViewById(R.id.divider)).setBackgroundColor(ThemeManager.get().getColor(R.string.K_COMMENT_BAR_DIVIDER_COLOR));

			FontIcon fontIcon = ((FontIcon)postLayout.findViewById(R.id.photo_icon));
			fontIcon.setTypeface(FontIcon.iconTypeface);
			fontIcon.setTextColor(ThemeManager.get().getColor(R.string.K_COMMENT_BAR_ICON_COLOR));
			// For one specific app id the photo attach area is hidden. Its click listener is still
			// set below.
			if(ConfigHelper.get().getAppId().equals("122599"))
				postLayout.findViewById(R.id.photo_icon_layout).setVisibility(View.GONE);

			fontIcon = ((FontIcon)postLayout.findViewById(R.id.post_icon));
			fontIcon.setTypeface(FontIcon.iconTypeface);
			fontIcon.setTextColor(ThemeManager.get().getColor(R.string.K_COMMENT_BAR_ICON_COLOR));

			fontIcon = ((FontIcon)postLayout.findViewById(R.id.close_button_icon));
			fontIcon.setTypeface(FontIcon.iconTypeface);
			fontIcon.setTextColor(ThemeManager.get().getColor(R.string.K_COMMENT_BAR_ICON_COLOR));

			EditText editText = ((EditText)postLayout.findViewById(R.id.comment_text));
			editText.setTextColor(ThemeManager.get().getColor(R.string.K_COMMENT_BAR_TEXT_COLOR));
			editText.getBackground().setColorFilter(ThemeManager.get().getColor(R.string.K_COMMENT_BAR_DIVIDER_COLOR),
				PorterDuff.Mode.SRC_ATOP);
			editText.setHintTextColor(ThemeManager.get().getColor(R.string.K_COMMENT_BAR_DIVIDER_COLOR));

			LinearLayout closeButton = ((LinearLayout) postLayout.findViewById(R.id.close_button));
			GradientDrawable shape = (GradientDrawable) closeButton.getBackground();
			shape.setStroke(3, ThemeManager.get().getColor(R.string.K_COMMENT_BAR_BG_COLOR));

			postLayout.findViewById(R.id.photo_icon_layout).setOnClickListener(attachPhotoClickListener);

			postLayout.findViewById(R.id.photo_attached_layout).setOnClickListener(attachedPhotoClickListener);
			postLayout.findViewById(R.id.post_icon_layout).setOnClickListener(postClickListener);

	}

	/**
	 * Applies the same comment bar colors as postCommentLayout to a generic input bar and its
	 * divider.
	 */
	public static void bottomInputLayout(View bottomLayout, View topDivider, EditText editTextField){
		bottomLayout.setBackgroundColor(ThemeManager.get().getColor(R.string.K_COMMENT_BAR_BG_COLOR));

		editTextField.setTextColor(ThemeManager.get().getColor(R.string.K_COMMENT_BAR_TEXT_COLOR));
		editTextField.getBackground().setColorFilter(ThemeManager.get().getColor(R.string.K_COMMENT_BAR_DIVIDER_COLOR),
			PorterDuff.Mode.SRC_ATOP);
		editTextField.setHintTextColor(ThemeManager.get().getColor(R.string.K_COMMENT_BAR_DIVIDER_COLOR));

		topDivider.setBackgroundColor(ThemeManager.get().getColor(R.string.K_COMMENT_BAR_DIVIDER_COLOR));
	}

	/**
	 * A black shadow offset by one pixel is added only when GraphicsHelper reports a brightness of
	 * 235 or more for the default text color. Darker text is left without a shadow.
	 */
	public static void addTextShadow( TextView tv ) {
		if( GraphicsHelper.getBrightness(tv.getTextColors().getDefaultColor())>=235 ) {
			tv.setShadowLayer(1.0f, 1.0f, 1.0f, Color.BLACK);
		}
	}

	public static void setDefaultColor( TextView tv ) {
		tv.setTextColor(ThemeManager.get().getDefaultColor());
		addTextShadow(tv);
	}

	public static void fontCheckbox( FontCheckBox fcb ) {
		fcb.setTextColor(ThemeManager.get().getColor(R.string.K_ACCENT_TEXT_COLOR));
		fcb.setTextSize(14);
	}

	public static void button( MoroButton button, String title ) {
		button.setText(title);
	}

	public static void button( MoroButton button, String title, final Runnable action ) {
		button(button, title);
		if( action!=null ) {
			button.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { action.run(); } });
		}
	}

	/**
	 * The convertView tag must already hold a ProfileViewHolder. The icon is set up only when icon
	 * is positive, and its glyph is replaced only when force is true, so otherwise the existing
	 * glyph is kept. The background is replaced only for enabled rows that have a subtitle.
	 */
	public static View profileRow( View convertView, String title,
	                               String action, int icon, boolean force, int pos, boolean enabled, boolean hasSubTitle ) {

		ProfileViewHolder holder = (ProfileViewHolder) convertView.getTag();

		if( hasSubTitle && enabled ) {
			convertView.setBackground(ThemeManager.FACTORY.newListColorStates());
		}

		if( icon>0 ) {
			if( force ) {
				holder.actionIcon.setText(icon);
			}
			holder.actionIcon.setVisibility(View.VISIBLE);
			holder.actionIcon.setTypeface(FontIcon.iconTypeface);
			holder.actionIcon.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
			// The Facebook and Twitter brand colors are set after the theme color, so they
			// override it for those two icons only.
			if( icon == R.string.ic_facebook ) {
				holder.actionIcon.setTextColor(holder.actionIcon.getResources().getColor(R.color.facebook));
			} else if( icon == R.string.ic_twitter ) {
				holder.actionIcon.setTextColor(holder.actionIcon.getResources().getColor(R.color.twitter));
			}
			holder.actionIcon.setTextSize(25);
		}

		holder.actionText.setText(title);
		holder.actionText.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TITLE_COLOR));

		// actionValue may be absent from some row layouts. An empty action hides it, and otherwise
		// infoText's state color list is replaced by a fixed color.
		if( holder.actionValue!=null ) {
			if( !Utils.isEmpty(action) ) {
				infoText(holder.actionValue, action, true);
				holder.actionValue.setVisibility(View.VISIBLE);
				holder.actionValue.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
			} else {
				holder.actionValue.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	public static View windowBackground( View view ) {
		if( view!=null ) {
			view.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
		}
		return view;
	}

	/**
	 * The icon sits on an additional-color background with content-background text, giving an
	 * inverted badge. The earn-points icon uses 14dp and every other icon 16dp.
	 */
	public static void helpContentBox( View layout, int iconCode, String text ) {
		FontIcon icon = layout.findViewById(io.rover.R.id.icon);
		ThemeManager tm = ThemeManager.get();
		icon.setBackgroundColor(tm.getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
		icon.setTextColor(tm.getColor(R.string.K_CONTENT_BG_COLOR));
		icon.setText(iconCode);

		if(iconCode == R.string.ic_earn_points) {
			icon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		} else {
			icon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		}

		TextView tv = (TextView) layout.findViewById(R.id.desc);
		smallTitleText(tv, text);
		tv.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
	}

	/**
	 * Returns the header unchanged and applies no styling.
	 */
	public static HeaderTextView expandHeader( HeaderTextView header ) {

		return header;
	}

	/**
	 * ViewCompat handles the API level check, so calling this on older platforms doesn't fail. The
	 * elevation is Utils.pix(6).
	 */
	public static void setElevation(View view){
		int elevationValue = Utils.pix(6);

		ViewCompat.setElevation(view, elevationValue);
	}

	/**
	 * Null-safe; uses the view's window token, so the view must be attached for the keyboard to
	 * close.
	 */
	public static void hideSoftKeyboard(View view) {
		if(view != null){
			InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Null-safe. The view should normally be focused for the input method to show the keyboard for
	 * it.
	 */
	public static void showSoftKeyboard(View view){
		if(view != null){
			InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.showSoftInput(view, 0);
		}
	}

	public static void divider(View view){
		view.setBackgroundColor(ThemeManager.get().getColor(R.string.K_DELIMITER_COLOR));
	}


	/**
	 * query.indexOf(query) is 0 for any non-null query, so start is 0 and the bold span covers the
	 * whole text. For "abc" it spans 0 to 3. INCLUSIVE_INCLUSIVE means text later inserted at
	 * either edge also turns bold.
	 */
	public static void setBoldText(TextView textView, String query){
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(query);
		StyleSpan bss = new StyleSpan(Typeface.BOLD);

		int start = query.indexOf(query);
		spannableStringBuilder.setSpan(bss, start, start + query.length(),
			Spannable.SPAN_INCLUSIVE_INCLUSIVE);

		textView.setText(spannableStringBuilder);
	}
	
}
