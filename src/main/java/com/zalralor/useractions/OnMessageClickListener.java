/*
 * Lets the user write and send a message to another user, optionally as a reply to a parent
 * message. execute checks the network and shows the compose dialog. A non-empty trimmed body is
 * stored and posted on a worker thread while a non-cancellable progress dialog is shown.
 * messagePosted, posted back to the handler, closes that dialog, toasts the result and tells an
 * OnUserActionCommentPost callback on success.
 */
package com.zalralor.useractions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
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

public class OnMessageClickListener extends MoroActionListener {
	private static final int DIALOG_POSTING = 2;

	private static final int DIALOG_POST_MESSAGE = 1;

	public static final String TAG = OnMessageClickListener.class.getName();

	/**
	 * Both ids default to "0" and go into the post URL; the constructor replaces them with the
	 * caller's values, and setUserId can retarget later sends.
	 */
	private String userId = "0";
	private String parentMessageId = "0";
	private ProgressDialog progressDialog;
	/**
	 * Written on the UI thread by the Send button and read by the posting thread, so it is set
	 * before postMessage starts that thread.
	 */
	private String postMessageBody;
	private String serverResponse;

	private Runnable messagePosted = new Runnable() {
		public void run() {
			progressDialog.dismiss();			
			// Only the exact body "true" counts as success; any other reply shows the error toast.
			if (serverResponse.equals("true")) {
				if( callback != null && callback instanceof OnUserActionCommentPost ){
					((OnUserActionCommentPost)callback).onCommentPostedSuccessfully("");
				}
				MoroToast.makeText(R.string.message_sent_successfully, Toast.LENGTH_SHORT);
			} else {
				MoroToast.makeText(R.string.error_sending_message, Toast.LENGTH_SHORT);
			}
		}
	};

	public OnMessageClickListener(Activity activity, String userId, String parentMessageId, MoroActionCallback callback) {
		super(callback, activity);				
		this.userId = userId;		
		this.parentMessageId = parentMessageId;
		initProgressDialog(activity);
	}

	public void initProgressDialog(Activity activity) {
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(activity.getString(R.string.loading));
		// Back and outside touches cannot close it, so it stays up until messagePosted dismisses
		// it.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
	}
	
	public void setUserId(String uid){
		userId = uid;
	}

	public void execute() {		
		if (!Utils.isNetworkUp()) {
			MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
			return;
		}

		createDialog(DIALOG_POST_MESSAGE).show();

	}

	/**
	 * The post-message id builds a new compose dialog on each call, and the posting id builds a
	 * progress dialog and records it in dialogs. Any other id returns null.
	 */
	public Dialog createDialog(int dialogId) {
		LayoutInflater inflater = LayoutInflater.from(activity);		
		switch (dialogId) {
		case DIALOG_POST_MESSAGE:
			final View view = inflater.inflate(R.layout.dialog_post_comment, null);
			final EditText postMessage = (EditText)view.findViewById(R.id.post_comment_text);			
			Button clearCommentText = (Button)view.findViewById(R.id.clear_comment_text);
			clearCommentText.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					postMessage.setText("");

				}
			});
			final AlertDialog messagingDialog = new AlertDialog.Builder(activity)
				.setTitle(R.string.send_message)
				.setView(view)
				.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						postMessageBody = postMessage.getText().toString().trim();
						// An all-whitespace entry trims to empty and only shows an error toast;
						// otherwise the field is cleared once the body has been captured.
						if (postMessageBody.length() > 0) {
							postMessage.setText("");
							postMessage();
						} else {
							MoroToast.makeText(R.string.error_msg_empty, Toast.LENGTH_SHORT);
						}
					}
				})
				.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int which) {
						dismissDialog(DIALOG_POST_MESSAGE);
					}
				})
				.create();						
			// Forces the soft keyboard to stay visible in the dialog window while the text field
			// has focus.
			postMessage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus) {
						messagingDialog.getWindow().setSoftInputMode(
				                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				}
			});
			
			return messagingDialog;
		case DIALOG_POSTING:
			ProgressDialog pDialog = createProgressDialog(R.string.posting, false);			
			dialogs.put(dialogId, pDialog);     
			return pDialog;
		default:
			return null;
		}
	}
	
	private void postMessage() {		
		// Shown before the thread starts and dismissed only in messagePosted, which the thread
		// posts after the request returns.
		progressDialog.show();
		ThreadFactory.newThread(new Runnable() {
			public void run() {
				String replyMsgUrl = ConfigManager.get().getMessagesPostUrl(userId, parentMessageId);
				
				ArrayList<BasicNameValuePair> postParameters = new ArrayList<BasicNameValuePair>();
				postParameters.add(new BasicNameValuePair("subject", ""));
				postParameters.add(new BasicNameValuePair("body", postMessageBody));

				HttpClient client = HttpClient.get();
				serverResponse = client.postRequest(replyMsgUrl, postParameters);
				handler.post(messagePosted);
			}

		}, Strings.build(TAG, "->", "postMessage()")).start();
	}
	
	private ProgressDialog createProgressDialog(int messageTextId, boolean cancellable) {
		ProgressDialog progressDialog = new ProgressDialog(activity);	       
        progressDialog.setMessage(activity.getString(messageTextId));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(cancellable);
        return progressDialog;		
	}
}
