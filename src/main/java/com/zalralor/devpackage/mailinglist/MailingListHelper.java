/*
 * Builds and reads a mailing-list signup form inside a layout handed in by the activity. init
 * stores the activity, config row and layout, works out whether custom terms are required, and
 * prepares default labels and text colour before any field is set up. It then wires each field,
 * keeping view references in a view holder, while spinner and date-picker listeners write their
 * choices into fields. validateInput and submit both start with setStringParams, which copies the
 * form into string fields and blanks any value still equal to its default label. A failed age
 * check on a filled-in birthday stores a "lockMailingList" preference, after which submit returns
 * "false" without sending anything.
 */
package com.zalralor.devpackage.mailinglist;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.WebActivity;
import com.zalralor.events.OnItemSelectedAdapter;
import com.zalralor.helpers.App;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.PolicyAgreementHelper;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.Validator;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.helpers.WebHelper;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class MailingListHelper {

	public static final String CUSTOM_FIELD_NAME_KEY = "custom_field_name";
	public static final String CUSTOM_TERMS_KEY = "custom_terms";
	public static final String CUSTOM_TERMS_REQUIRED = "custom_terms_required";

    public static final String TAG = MailingListHelper.class.getName();

    private FragmentActivity activity;
	private DataRow row;

	private LinearLayout contentLayout;
	/**
	 * Holds the views found during init; setStringParams and validateInput read them, so they are
	 * null until init has run.
	 */
	private MailingListViewHolder vh = new MailingListViewHolder();
	private ConfigManager confMan = ConfigManager.get();
	private PreferenceManager prefMan = PreferenceManager.get();

	/**
	 * Birthday picked in the date dialog, with the month zero-based as Calendar gives it;
	 * createBirthday starts all three at today.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * Today's date, captured once in createBirthday, so that setStringParams can treat a birthday
	 * equal to today as not entered.
	 */
	private int thisDay;
	private int thisMonth;
	private int thisYear;
	private String defaultName;
	private String defaultSurename;
	private String defaultEmail;
    private ColorStateList userTextColor;
	private String defaultZip;
	/**
	 * Epoch milliseconds taken at init, used as the date picker's upper limit.
	 */
	private long today;
	private String name;
	private String surename;
	private String genre;
	private String email;
	private String zip;
	private String country;
	private String birthday;
	private String gender;
	private String comment;
	private String customField;
	private String emailUpdates;
	/**
	 * True only when the row flag is "1" and the row also has non-empty custom terms text.
	 */
	private boolean customTermsRequired;


	public void init(FragmentActivity activity, DataRow row, LinearLayout contentLayout) {
		L.d(TAG, "MailingListHelper init()");
		this.activity = activity;
		this.row = row;
		this.contentLayout = contentLayout;
		today = new Date().getTime();
		
		if (this.row != null) {
			String customFieldKey = row.getValue(CUSTOM_TERMS_REQUIRED);
			// For example, a flag of "1" with empty terms text gives false, so the terms box stays
			// hidden and is never checked.
			customTermsRequired = ("1".equals(customFieldKey) && !TextUtils.isEmpty(row.getValue(CUSTOM_TERMS_KEY)));
		}
		
		// Must run before the create methods, which pass these labels to ViewBuilder.editText.
		setDefaultLabels();
		
	    // Set before createGenre, createCountry and createSex, which pass it into their adapters.
	    userTextColor = ThemeManager.FACTORY.newTextColorStates(R.string.K_CONTENT_TEXT_MAIN_COLOR);
		
		createInstructions();
        createName();
        createSurename();
        createEmail();
		createGenre();
        createPostalCode();
		createCustomField();
        createMoroTerms();
        createMozes();
        createCustomTerms();
		createCountry();
		createBirthday();
        createSex();
        createComments();
	}

	private void createInstructions() {
	    TextView instructions = (TextView) contentLayout.findViewById(R.id.instructions);
	    instructions.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR));
	    
        if (row != null) {
            String customMsg = row.getValue(R.string.K_CUSTOM_MESSAGE);
            if (!Utils.isEmpty(customMsg)) {
                instructions.setText(customMsg);
            }
        }
	}

	private void createName() {
		vh.nameTxt = (EditText) contentLayout.findViewById(R.id.name);
		ViewBuilder.editText(vh.nameTxt, defaultName);
	}

    private void createSurename() {
        vh.surenameTxt = (EditText) contentLayout.findViewById(R.id.surename);
        ViewBuilder.editText(vh.surenameTxt, defaultSurename);
    }

	private void createEmail() {
		vh.emailTxt = (EditText) contentLayout.findViewById(R.id.email);
		ViewBuilder.editText(vh.emailTxt, defaultEmail);
        vh.emailTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override public void onFocusChange(View v, boolean hasFocus) {
                // Fills in the primary email only when the field is empty or whitespace as it
                // gains focus, so an address already typed is kept.
                if (hasFocus && Utils.isEmpty(vh.emailTxt.getText().toString().trim())) {
                    vh.emailTxt.setText(Utils.getPrimaryEmail());
                }
            }
        });
	}

	private void createGenre() {
		Spinner genreSpn = (Spinner) contentLayout.findViewById(R.id.genre);
		// When the config flag is off the spinner is hidden and genre is never assigned by this
		// listener.
		if (!Utils.isTrue(confMan.getValue(R.string.K_HAS_GENRE_LIST))) {
			genreSpn.setVisibility(View.GONE);
			return;
		}
		genreSpn.setAdapter(Strings.buildPaddedArrayAdapter(R.array.genre, android.R.layout.simple_spinner_item, 2, userTextColor, 13, null));
		genreSpn.setOnItemSelectedListener(new OnItemSelectedAdapter() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Maps the selected position to the entry of the R.array.genre resource.
				genre = activity.getResources().getStringArray(R.array.genre)[position];
			}

		});
	}

    private void createPostalCode() {
        vh.zipTxt = (EditText) contentLayout.findViewById(R.id.zip);
        ViewBuilder.editText(vh.zipTxt, defaultZip);
    }

	private void createCustomField() {
        vh.customFieldValueTxt = (EditText) contentLayout.findViewById(R.id.custom_field);
		if (row != null) {
			String customName = row.getValue(CUSTOM_FIELD_NAME_KEY);
			// The field is made visible only when the row names it, and that name becomes its
			// label; otherwise its visibility stays as the layout sets it.
			if (!Utils.isEmpty(customName)) {
                ViewBuilder.editText(vh.customFieldValueTxt, customName);
                vh.customFieldValueTxt.setVisibility(View.VISIBLE);
            }
		}
	}

	private void createMoroTerms() {
        vh.moroTermsChk = (CheckBox) contentLayout.findViewById(R.id.moro_agree);
        ViewBuilder.checkBox(vh.moroTermsChk);

        vh.moroTermsLink = (TextView) contentLayout.findViewById(R.id.moro_agree_text);
        vh.moroTermsHint = (TextView) contentLayout.findViewById(R.id.terms_label);
        vh.moroTermsHint.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR));

        // Wraps the whole label in a URLSpan whose URL is the label text itself, giving it link
        // styling; the click listener below opens the privacy policy article.
        SpannableString spanText = new SpannableString(vh.moroTermsLink.getText());
		spanText.setSpan(new URLSpan(spanText.toString()), 0, spanText.length(), 0);
        vh.moroTermsLink.setText(spanText);
        vh.moroTermsLink.setLinkTextColor(ThemeManager.get().getColor(R.string.K_ACCENT_TEXT_COLOR));
        vh.moroTermsLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PolicyAgreementHelper.openPrivacyPolicyArticle(activity, true);
			}
		});
	}

	private void createCustomTerms() {
        // The checkbox and link below are wired even when the container is hidden; validateInput
        // only checks the box when customTermsRequired is true.
        contentLayout.findViewById(R.id.custom_terms_container).setVisibility(customTermsRequired ? View.VISIBLE : View.GONE);
        vh.customTermsChk = (CheckBox) contentLayout.findViewById(R.id.custom_agree);
        ViewBuilder.checkBox(vh.customTermsChk);

        vh.customTermsLink = (TextView) contentLayout.findViewById(R.id.custom_agree_text);
        vh.customTermsHint = (TextView) contentLayout.findViewById(R.id.custom_terms_label);
        vh.customTermsHint.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR));

		SpannableString spanText = new SpannableString(vh.customTermsLink.getText());
		spanText.setSpan(new URLSpan(spanText.toString()), 0, spanText.length(), 0);
        vh.customTermsLink.setText(spanText);
        vh.customTermsLink.setLinkTextColor(ThemeManager.get().getColor(R.string.K_ACCENT_TEXT_COLOR));
        vh.customTermsLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                Intent prefsIntent = new Intent(activity, WebActivity.class);
                // Sends the configured terms text through WebHelper.constructWebDetail to
                // WebActivity as the "html" extra.
                prefsIntent.putExtra("html", WebHelper.constructWebDetail(row.getValue(CUSTOM_TERMS_KEY)));
                activity.startActivity(prefsIntent);
			}
		});
	}

    private void createMozes() {
		vh.mozesTermsChk = (CheckBox) contentLayout.findViewById(R.id.mozes_agree);
        ViewBuilder.checkBox(vh.mozesTermsChk);
		TextView mozesText = (TextView) contentLayout.findViewById(R.id.mozes_agree_text);
        mozesText.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR));
    }

	private void createCountry() {
		final Spinner countrySpn = (Spinner) contentLayout.findViewById(R.id.country);
		countrySpn.setAdapter(Strings.buildCountriesAdapter(android.R.layout.simple_spinner_item, 2, userTextColor, 13, activity.getString(R.string.country), activity.getString(R.string.not_specified)));
		countrySpn.setOnItemSelectedListener(new OnItemSelectedAdapter() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Reads the label from the adapter itself, unlike genre and gender, which index
				// into an array resource.
				country = countrySpn.getAdapter().getItem(position).toString();
			}

		});
        countrySpn.getBackground().setColorFilter(ThemeManager.get().getColor(R.string.K_COMMENT_BAR_DIVIDER_COLOR), PorterDuff.Mode.SRC_ATOP);
		countrySpn.setSelection(0);
	}

	private void createBirthday() {
		vh.birthdayTxt = (EditText) contentLayout.findViewById(R.id.birthday);
		ViewBuilder.editText(vh.birthdayTxt, activity.getString(R.string.birthday));
		// TYPE_NULL keeps the keyboard from opening; the touch listener consumes every event and
		// opens the date picker only when the finger lifts.
		vh.birthdayTxt.setInputType(InputType.TYPE_NULL);
		vh.birthdayTxt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					showDatePickerDialog();
				}
				return true;
			}
		});

		//set today's date as the default selection in the date picker
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		//insert today's date for birthday validation
		thisYear = c.get(Calendar.YEAR);
		thisMonth = c.get(Calendar.MONTH);
		thisDay = c.get(Calendar.DAY_OF_MONTH);
	}

	private void createSex() {
		final Spinner sexSpn = (Spinner) contentLayout.findViewById(R.id.gender);
        sexSpn.getBackground().setColorFilter(ThemeManager.get().getColor(R.string.K_COMMENT_BAR_DIVIDER_COLOR), PorterDuff.Mode.SRC_ATOP);
		sexSpn.setAdapter(Strings.buildPaddedArrayAdapter(R.array.gender, android.R.layout.simple_spinner_item, 2, userTextColor, 13, activity.getString(R.string.sex)));
		sexSpn.setOnItemSelectedListener(new OnItemSelectedAdapter() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Maps the selected position to the entry of R.array.gender, read through the
				// application resources.
				gender = App.get().getResources().getStringArray(R.array.gender)[position];
			}

		});
	}

    private void createComments() {
        vh.commentTxt = (EditText) contentLayout.findViewById(R.id.comment);
        ViewBuilder.editText(vh.commentTxt, activity.getString(R.string.comments_hint));
    }

	private void updateBirthday() {
		vh.birthdayTxt.setText(constructDate());
	}

	private String constructDate() {
		// Adds 1 because Calendar months are zero-based, so mMonth 11 and mDay 31 give "12-31-"
		// followed by the year and a trailing space.
		return Strings.build(String.valueOf(mMonth + 1), "-", String.valueOf(mDay), "-", String.valueOf(mYear), " ");
	}

	private String constructToday() {
		// Same format as constructDate; setStringParams trims both, so a birthday left on today's
		// date compares equal and is blanked.
		return Strings.build(String.valueOf(thisMonth + 1), "-", String.valueOf(thisDay), "-", String.valueOf(thisYear), " ");
	}

	private boolean validateBirthday() {
		// An empty birthday fails, so validateInput reports the age error but does not set the
		// lock.
		if (Utils.isEmpty(birthday)) {
			return false;
		}
		int allowedYears = thirteenAgeLimitation() ? 13 : 18;
		// Checks the day, month and year picked in the dialog, not the text in the field, against
		// a 13- or 18-year minimum.
		boolean validated = Validator.validateAge(allowedYears, mDay, mMonth, mYear);

		return validated;
	}
	
	// every app except one specific app id uses the 13 year age limit
	private boolean thirteenAgeLimitation() {
		return !"YOUR_APP_ID".equals(activity.getString(R.string.app_id));
	}

	private void setDefaultLabels() {
		defaultName = activity.getString(R.string.name);
		defaultSurename = activity.getString(R.string.surename);
		defaultEmail = activity.getString(R.string.email);
		defaultZip = activity.getString(R.string.postal_code);
        
		// Only name, surname and email get the required suffix; setStringParams compares each
		// field against these full labels.
		defaultName += " (" + activity.getString(R.string.required) + ")";
		defaultSurename += " (" + activity.getString(R.string.required) + ")";
		defaultEmail += " (" + activity.getString(R.string.required) + ")";
	}

	private void setStringParams() {
		name = vh.nameTxt.getText().toString().trim();
		// A field whose text still equals its default label counts as empty.
		if (name.equals(defaultName)) {
			name = "";
		}
		surename = vh.surenameTxt.getText().toString().trim();
		if (surename.equals(defaultSurename)) {
			surename = "";
		}
		email = vh.emailTxt.getText().toString().trim();
		if (email.equals(defaultEmail)) {
			email = "";
		}
		zip = vh.zipTxt.getText().toString().trim();
		if (zip.equals(defaultZip)) {
			zip = "";
		}
		birthday = vh.birthdayTxt.getText().toString().trim();
		String today = constructToday().trim();
		if (birthday.equals(today)) {
			birthday = "";
		}
		comment = vh.commentTxt.getText().toString().trim();
		if (comment.equalsIgnoreCase(activity.getString(R.string.comments))) {
			comment = "";
		}

		// "1" only when the config enables this option and the box is checked; otherwise "0", even
		// if the box is checked.
		if (Utils.isTrue(confMan.getValue(R.string.K_HAS_MOZES)) && vh.mozesTermsChk.isChecked()) {
			emailUpdates = "1";
		} else {
			emailUpdates = "0";
		}
		
		customField = vh.customFieldValueTxt.getText().toString().trim();
	}

	private void showDatePickerDialog() {
		DatePickerDialog dialog = new DatePickerDialog(activity, mDateSetListener, mYear, mMonth, mDay);
		// Caps the picker at the moment init ran, so a future birthday cannot be chosen.
		dialog.getDatePicker().setMaxDate(today);
        dialog.show();
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// monthOfYear is zero-based, matching the mMonth convention used by constructDate and
			// validateAge.
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateBirthday();
		}
	};

	public String submit() {
		setStringParams();
		// A lock stored by validateInput ends the call before any request, and returns the string
		// "false" in place of a server reply.
		if (prefMan.getBoolean("lockMailingList")) {
			return "false";
		}
		HttpClient client = HttpClient.get();
		String url = confMan.getMailingListPostUrl();
		// Any case of "other" is sent as "unknown".
		if (gender.toLowerCase().equals("other")) {
			gender = "unknown";
		}
        
		List<NameValuePair> pairs = new ArrayList<>();
		// Name and surname are joined by one space into a single "name" parameter.
		pairs.add(new BasicNameValuePair("name", name + " " + surename));
		pairs.add(new BasicNameValuePair("email", email));
		pairs.add(new BasicNameValuePair("birthday", birthday));
		pairs.add(new BasicNameValuePair("zip", zip));
        pairs.add(new BasicNameValuePair("country", country));
        pairs.add(new BasicNameValuePair("genre", genre));
        pairs.add(new BasicNameValuePair("sex", gender));
        pairs.add(new BasicNameValuePair("body", comment));
        pairs.add(new BasicNameValuePair("custom_field_value", customField));
        pairs.add(new BasicNameValuePair("email_updates", emailUpdates));
		// Returns the raw reply body, which the activity parses as JSON.
		return client.postRequest(url, pairs);
	}

	/**
	 * Checks run in a fixed order and only the first failure is reported; the first three also
	 * move focus to the offending text field.
	 */
	public int validateInput() {
		int errorMsg = 0;

		setStringParams();

		if (Utils.isEmpty(name)) {
			errorMsg = R.string.error_name_required;
            vh.nameTxt.requestFocus();
		} else if (Utils.isEmpty(surename)) {
            errorMsg = R.string.error_surename_required;
            vh.surenameTxt.requestFocus();
        } else if (!Validator.validateEmailAddress(email)) {
            errorMsg = R.string.error_invalid_email;
            vh.emailTxt.requestFocus();
		} else if (!validateBirthday()) {
			if (!Utils.isEmpty(birthday)) {
				// Locks only when a birthday was entered and failed the age check; the flag
				// persists in preferences and blocks later submits.
				prefMan.setBoolean("lockMailingList", true);
			}
			// The age error id depends on which age limit applies.
			errorMsg = thirteenAgeLimitation() ? R.string.mailing_list_error_4004 : R.string.mailing_list_error_4006;
		}else if (customTermsRequired && !vh.customTermsChk.isChecked()) {
			errorMsg = R.string.error_mailing_list_custom_terms_required;
		} else if (!vh.moroTermsChk.isChecked()) {
			errorMsg = R.string.error_mailing_list_privacy_policy_required;
		}

		return errorMsg;
	}

    // Classes used for Gson deserialization
    public class MailingListResponse {
        /**
         * Gson fills this from a JSON "errors" array whose objects carry a "code" string.
         */
        List<Result> errors;
    }
    public class Result { String code; }

	/**
	 * View references assigned by the create methods during init.
	 */
	static class MailingListViewHolder {
		EditText nameTxt;
        EditText surenameTxt;
		EditText emailTxt;
		EditText birthdayTxt;
		EditText zipTxt;
        EditText commentTxt;
        EditText customFieldValueTxt;
		CheckBox mozesTermsChk;
        CheckBox moroTermsChk;
        CheckBox customTermsChk;
		TextView moroTermsLink;
		TextView moroTermsHint;
		TextView customTermsLink;
		TextView customTermsHint;
	}

}
