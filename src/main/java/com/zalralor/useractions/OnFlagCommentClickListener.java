package com.zalralor.useractions;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Toast;

import com.zalralor.config.ConfigManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;
import com.turfpath.app_23335.R;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/** Reports a comment as inappropriate, once the user confirms; the backend answers "true". */
public class OnFlagCommentClickListener extends MoroActionListener {
	public static final String TAG = OnFlagCommentClickListener.class.getName();

	private final String commentId;

	public OnFlagCommentClickListener(Activity activity, String commentId) {
		super(activity);
		this.commentId = commentId;
	}

	public void execute() {
		if (!Utils.isNetworkUp()) {
			MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
			return;
		}
		new AlertDialog.Builder(activity)
				.setMessage(R.string.flag_comment_confirm)
				.setPositiveButton(R.string.yes, (dialog, which) -> flag())
				.setNegativeButton(R.string.no, null)
				.show();
	}

	private void flag() {
		ThreadFactory.newThread(new Runnable() {
			public void run() {
				ArrayList<BasicNameValuePair> postParameters = new ArrayList<BasicNameValuePair>();
				postParameters.add(new BasicNameValuePair("guid", commentId));
				String response = HttpClient.get().postRequest(ConfigManager.get().getCommentsFlagUrl(commentId), postParameters);
				MoroToast.makeText("true".equals(response) ? R.string.comment_flagged : R.string.error_try_again, Toast.LENGTH_SHORT);
			}
		}, Strings.build(TAG, "->", "flag()")).start();
	}
}
