/*
 * Shows the user's Twitter followers in a selectable list and posts the chosen ones' ids to an
 * invite URL. onCreate builds the views and then asks TwitterHelper for followers. The success or
 * failure callback posts one of the DataReadyRunnables to the handler, which updates the list, the
 * counter text, the buttons or the empty view. The toolbar icon checks that at least one row is
 * selected, shows a progress dialog that cannot be cancelled, and runs the POST on a new thread;
 * the reply is stored in submitResult and reported by submitResultReady. onDestroy calls
 * setEnabled(false) on the three runnables that these replies post.
 */
package com.zalralor.devpackage.user;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.TwitterHelper;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TwitterFriendsInviteListActivity extends BaseActivity implements TwitterHelper.TwitterGetFollowersInterface {
    public static final String TAG = TwitterFriendsInviteListActivity.class.getName();
    /**
     * Holds only a default; setViews replaces it with the "accountType" extra, which chooses the
     * invite URL in submit.
     */
    private String accountType = "twitter";
    /**
     * True means the next tap selects every row; the value flips after each tap.
     */
    private boolean selectAllMode = true;
    /**
     * Dialog id that onCreateDialog turns into the submitting progress dialog.
     */
    public static final int SUBMITTING_PROGRESS = 0;
    private View inviteSelectedBtn, selectAllBtn;
    private FriendsInviteListAdapter listAdapter;
    /**
     * Raw reply of the last invite POST, written on the worker thread and read later in
     * submitResultReady.
     */
    private String submitResult;

    private RelativeLayout emptyView;
    private RelativeLayout progress;
    private RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_invite_list);

        toolbar = findViewById(R.id.toolbar);
        ViewBuilder.toolBar(toolbar,getString(R.string.invite_friends), R.string.ic_close, this);
        inviteSelectedBtn = addFontIconToToolBar(R.string.ic_post_comment);
        inviteSelectedBtn.setOnClickListener(inviteSelected);

        // setViews must run first, because getExternalFriends shows the progress view that
        // setViews looks up.
        setViews();
        getExternalFriends();
    }

    @SuppressWarnings("unchecked")
    public void setViews() {
        ViewBuilder.windowBackground(findViewById(R.id.window_container));
        // If the "accountType" extra is missing, Bundle.getString gives null, and that null goes
        // on to getFriendsInviteUrl.
        accountType = extras.getString("accountType");
        progress = findViewById(R.id.progress_component_large);

        TextView descText = findViewById(R.id.tab_desc_text);
        descText.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR));
        descText.setTextSize(14);
        // Shows a count of 0 until the followers load.
        descText.setText(String.format(getString(R.string.friends_to_invite), 0));

        TextView textSelectAll = findViewById(R.id.select_all_text);
        textSelectAll.setTextColor(ThemeManager.get().getColor(R.string.K_ACCENT_TEXT_COLOR));
        textSelectAll.setTextSize(14);

        ViewBuilder.divider(findViewById(R.id.divider));

        selectAllBtn = findViewById(R.id.select_all_button);
        selectAllBtn.setOnClickListener(selectAll);
        // Both buttons stay disabled until followers arrive, so nothing can be selected or sent
        // against an empty list.
        setBottomButtonsEnabled(false);


        emptyView = findViewById(R.id.container);
        // This container holds the no-results title and body that error fills in; it stays hidden
        // unless loading fails.
        emptyView.setVisibility(View.GONE);


        listAdapter = new FriendsInviteListAdapter(this);
        recyclerView = findViewById(R.id.recycler_view);
        ViewBuilder.recyclerView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(listAdapter);

    }

    private void getExternalFriends() {
        progress.setVisibility(View.VISIBLE);
        // Passes this activity as the callback; the results come back through
        // onTwitterGetFollowersSuccess or onTwitterGetFollowersFailure, which post to the handler
        // instead of touching the views.
        TwitterHelper.getTwitterFollowers(this);
    }

    private volatile DataReadyRunnable accountDetailsReady = new DataReadyRunnable() {
        @Override
        public void execute() {
            emptyView.setVisibility(View.GONE);
            // data is the follower list that onTwitterGetFollowersSuccess set just before posting
            // this runnable.
            listAdapter.setItems((ArrayList<DataRow>)data);
            TwitterFriendsInviteListActivity.this.setBottomButtonsEnabled(true);
            progress.setVisibility(View.GONE);

            TextView descText = findViewById(R.id.tab_desc_text);
            int addToLoyaltyArraySize = TwitterFriendsInviteListActivity.this.listAdapter.getItemCount();
            // Picks the singular string only when there is exactly one row; for example, 3 rows
            // give friends_to_invite formatted with 3.
            int strId = (1 == addToLoyaltyArraySize) ? R.string.friend_to_invite : R.string.friends_to_invite;
            descText.setText(String.format(TwitterFriendsInviteListActivity.this.getString(strId), addToLoyaltyArraySize));
        }
    };

    private View.OnClickListener selectAll = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // The label shows the opposite of what this tap does: with selectAllMode true, the
            // adapter selects every row and the label becomes deselect all.
            if(selectAllMode) {
                ((TextView)selectAllBtn.findViewById(R.id.select_all_text)).setText(getString(R.string.deselect_all));
            }else{
                ((TextView)selectAllBtn.findViewById(R.id.select_all_text)).setText(getString(R.string.select_all));
            }

            listAdapter.setSelectAllMode(selectAllMode);
            listAdapter.notifyDataSetChanged();
            // The flag flips after it is applied, so the next tap undoes this one.
            selectAllMode = !selectAllMode;
        }
    };

    private volatile DataReadyRunnable submitResultReady = new DataReadyRunnable(){
        @Override
        public void execute() {
            TwitterFriendsInviteListActivity.this.removeDialog(SUBMITTING_PROGRESS);
            String text = "";
            boolean error = false;
            // Only a reply equal to "false", in any letter case, counts as failure; null or any
            // other reply is shown as success.
            if(submitResult != null && submitResult.equalsIgnoreCase("false")){
                text = getString(R.string.error_try_again);
                error = true;
            }else{
                text = getString(R.string.additions_invite_success);
            }
            MoroToast.makeText(text, Toast.LENGTH_SHORT);

            // The screen closes whether the invite succeeded or failed.
            finish();

            if(!error){
                TwitterFriendsInviteListActivity.this.getExternalFriends();
            }
        }
    };

    private View.OnClickListener inviteSelected = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            ArrayList<DataRow> inviteFriends = listAdapter.getInvites();
            // This check is the only guard before submit, which needs at least one invite so that
            // it has a trailing comma to trim.
            if(inviteFriends.isEmpty()){
                MoroToast.makeText(R.string.no_friends_selected, Toast.LENGTH_SHORT, 215132);
            }else{
                showDialog(SUBMITTING_PROGRESS);
                submit();
            }
        }
    };

    @Override
    public void onTwitterGetFollowersSuccess(ArrayList<DataRow> followers) {
        // setData must come before post so that execute reads this list.
        accountDetailsReady.setData(followers);
        handler.post(accountDetailsReady);
    }

    @Override
    public void onTwitterGetFollowersFailure() {
        // Failure shows the no-results empty view instead of the list.
        handler.post(error);
    }

    private void setBottomButtonsEnabled(boolean enabled) {
        selectAllBtn.setEnabled(enabled);
        inviteSelectedBtn.setEnabled(enabled);
    }

    private void submit() {
        // The buttons stay disabled for the rest of the request, so the same invites cannot be
        // posted a second time.
        setBottomButtonsEnabled(false);
        final String url = confMan.getFriendsInviteUrl(accountType);
        final HttpClient httpClient = HttpClient.get();
        final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        //share id's among them by comma separator
        StringBuffer sb = new StringBuffer();

        String username = prefMan.getString("twitter_username");
        String password = prefMan.getString("twitter_pass");

        params.add(new BasicNameValuePair("username", username));
        params.add(new BasicNameValuePair("password", password));

        ArrayList<DataRow> invites = listAdapter.getInvites();
        for (DataRow row: invites) {
            // Builds a comma-joined id list; for example, ids 12 and 34 give "12,34," here and
            // "12,34" after the trim below.
            sb.append(row.getValue("id")).append(",");
        }

        // Removes the trailing comma. With no invites the buffer is empty and delete(-1, 0)
        // throws, which is why the click handler checks for an empty list first.
        sb = sb.delete(sb.toString().length()-1, sb.toString().length());
        params.add(new BasicNameValuePair("friend_list", sb.toString()));
        ThreadFactory.newThread(new Runnable(){
            @Override
            public void run() {
                // The blocking POST runs on this worker thread, and its result reaches the views
                // only through the handler post.
                submitResult = httpClient.postRequest(url, params);
                handler.post(TwitterFriendsInviteListActivity.this.submitResultReady);
            }
        }, Strings.build(new String[]{TAG, "->", "submit()"})).start();
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog;
        switch (id) {
            case SUBMITTING_PROGRESS:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.saving_additions));
                progressDialog.setIndeterminate(true);
                // Cannot be cancelled, so the user waits until submitResultReady removes it with
                // removeDialog.
                progressDialog.setCancelable(false);
                dialog = progressDialog;
                break;
            default:
                // Any other id yields no dialog.
                dialog = null;
                break;
        }
        return dialog;
    }

    private volatile DataReadyRunnable error = new DataReadyRunnable() {
        @Override
        public void execute() {
            final int color = ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR);
            TextView title = findViewById(R.id.title);
            title.setTextColor(color);
            title.setText(getString(R.string.no_results_found_title_invite));
            TextView body = findViewById(R.id.body);
            body.setTextColor(color);
            body.setText(getString(R.string.no_results_found_body_invite));
            progress.setVisibility(View.GONE);
            TwitterFriendsInviteListActivity.this.setBottomButtonsEnabled(false);
            emptyView.setVisibility(View.VISIBLE);
        }
    };

    @Override
    protected void onDestroy() {
        // Turns off the runnables that network callbacks post to the handler before the base class
        // tears the activity down.
        error.setEnabled(false);
        accountDetailsReady.setEnabled(false);
        submitResultReady.setEnabled(false);
        super.onDestroy();
    }
}
