/*
 * Shows a mailing-list signup form whose fields MailingListHelper builds from the K_MAILING_LIST
 * config row. The submit button asks the helper to validate the form. When validation passes, an
 * AsyncTask posts the form off the main thread and parses the JSON reply with Gson into one toast
 * message, then the activity closes. When the network is down at creation, an offline toast is
 * posted on the handler after a short delay.
 */
package com.zalralor.devpackage.mailinglist;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.L;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.views.ProgressDialogFragment;

public class MailingListActivity extends BaseActivity {

	public static final String TAG = MailingListActivity.class.getName();

	private MailingListHelper helper = new MailingListHelper();
	private Gson gson = new Gson();

	/**
	 * Posted through the activity handler only when the network is down at creation; onDestroy
	 * calls setEnabled(false) on it before the activity is torn down.
	 */
	private StateCheckRunnable noNetwork = new StateCheckRunnable() {
		@Override public void execute() {
			MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mailing_list);
		GATrackingHelper.trackScreen(GAScreen.MAILING_LIST);

		//if we already have a title, use it over the default value
		title = Utils.isEmpty(title) ? getString(R.string.mailing_list) : title;
		configToolBar(title);

		ViewBuilder.windowBackground(findViewById(R.id.window_container));

		// init looks up and stores every form view in the helper, so it must run before
		// validateInput or submit can read the form through the button below.
		helper.init(this, confMan.getData(R.string.K_MAILING_LIST), (LinearLayout) findViewById(R.id.mailing_list_content));

        createSubmitButton();

        if (!Utils.isNetworkUp()) {
            showNoNetworkMessage();
        }
	}

	@Override
	protected void onDestroy() {
		noNetwork.setEnabled(false);
		super.onDestroy();
	}

    private void createSubmitButton() {
		Button submitBtn = (Button) findViewById(R.id.submit_button);
		ViewBuilder.buttonStyle(submitBtn, true);
		submitBtn.setText(getString(R.string.submit));
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GATrackingHelper.trackMailingListSubscribe();
				
				// validateInput returns 0 when every check passes, otherwise the string resource
				// id of the first failing check; only 0 starts the background submit.
				int errorMsgId = helper.validateInput();
				if (errorMsgId != R.string.mailing_list_copa_error_message && errorMsgId == 0) {
                    new SubmitTask().execute();
                } else {
                    MoroToast.makeText(errorMsgId, Toast.LENGTH_SHORT, 215132);
                }
			}

		});
		submitBtn.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
	}

    private void showNoNetworkMessage() {
        // Delays the offline toast by 500 ms rather than showing it during onCreate.
        handler.postDelayed(noNetwork, 500L);
    }

    /**
     * doInBackground runs the blocking helper.submit call off the main thread, while onPreExecute
     * and onPostExecute run on the UI thread to show and dismiss the progress dialog around it.
     */
    private class SubmitTask extends AsyncTask<Void, Void, String> {

        private ProgressDialogFragment progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialogFragment(getString(R.string.submitting_form));
            progressDialog.show(getSupportFragmentManager(), ProgressDialogFragment.TAG);
        }

        @Override
        protected String doInBackground(Void... params) {
            return helper.submit();
        }

        @Override
        protected void onPostExecute(String response) {
            progressDialog.dismiss();
            // Default success message; it stays when the reply has no errors list or the list is
            // empty.
            String displayMessage = getString(R.string.feedback_submitted);

            try {
                MailingListHelper.MailingListResponse mailingListResponse = gson.fromJson(response, MailingListHelper.MailingListResponse.class);

                // Each error with a non-empty code overwrites displayMessage, so the last such
                // error decides the message; codes "4002" then "9999" end on the generic copa
                // message.
                if (mailingListResponse.errors != null && !mailingListResponse.errors.isEmpty()) {
                    for (MailingListHelper.Result result : mailingListResponse.errors) {
                        if (!TextUtils.isEmpty(result.code)) {
                            switch (result.code) {
                                case "4001":
                                    displayMessage = MailingListActivity.this.getString(R.string.mailing_list_error_4001);
                                    break;
                                case "4002":
                                    displayMessage = MailingListActivity.this.getString(R.string.mailing_list_error_4002);
                                    break;
                                case "4003":
                                    displayMessage = MailingListActivity.this.getString(R.string.mailing_list_error_4003);
                                    break;
                                case "4004":
                                    displayMessage = MailingListActivity.this.getString(R.string.mailing_list_error_4004);
                                    break;
                                case "4005":
                                    displayMessage = MailingListActivity.this.getString(R.string.mailing_list_error_4005);
                                    break;
                                default:
                                    displayMessage = MailingListActivity.this.getString(R.string.mailing_list_copa_error_message);
                                    break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                L.e(TAG, e.toString());
                displayMessage = MailingListActivity.this.getString(R.string.mailing_list_copa_error_message);
            }

            MoroToast.makeText(displayMessage, Toast.LENGTH_SHORT, 215132);
            // The activity closes after every outcome, success or error, once the toast is queued.
            finish();
        }
    }
}
