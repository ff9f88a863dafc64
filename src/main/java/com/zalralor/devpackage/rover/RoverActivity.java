package com.zalralor.devpackage.rover;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;

import java.util.List;

import io.rover.Rover;
import io.rover.model.Message;

/** The Rover inbox (the home's Rover icon): reloads it and tells how many of its messages are unread. */
public class RoverActivity extends BaseActivity {

	public static final String TAG = RoverActivity.class.getName();

	private TextView body;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_with_toolbar);
		configToolBar(getString(R.string.messages));
		body = (TextView) findViewById(R.id.body);
		findViewById(R.id.progress_component_large).setVisibility(View.VISIBLE);
		Rover.reloadInbox(new Rover.OnInboxReloadListener() {
			@Override
			public void onSuccess(List<Message> messages) {
				int unread = 0;
				for (Message message : messages) {
					if (!message.isRead()) {
						unread++;
					}
				}
				showInbox(messages.isEmpty() ? getString(R.string.empty_content_title)
						: getString(R.string.messages) + ": " + messages.size() + " (" + unread + ")");
			}

			@Override
			public void onFailure() {
				showInbox(getString(R.string.error_try_again));
			}
		});
	}

	private void showInbox(final String text) {
		handler.post(() -> {
			findViewById(R.id.progress_component_large).setVisibility(View.GONE);
			body.setText(text);
		});
	}
}
