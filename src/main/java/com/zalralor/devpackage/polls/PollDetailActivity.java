/*
 * Shows the detail screen for one poll, identified by the "guid" extra of the launching intent.
 * onCreate builds a per-poll preference key and asks DataAccess for fresh poll data. The data
 * callback posts dataReady to the handler, and dataReady sets up the share listener, a header
 * sized to the question text with a blurred image behind it, an optional share button, and a
 * one-page ViewPager that hosts PollDetailFragment. Back presses open a confirmation dialog only
 * when dataReady has set confirmLeaving and the fragment has reported a non-empty free answer
 * through setFreeAnswerReady.
 */
package com.zalralor.devpackage.polls;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.user.BaseSocialActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.ga.GAScreen;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.useractions.OnShareClickListener;

import java.util.List;

public class PollDetailActivity extends BaseSocialActivity {

    public static final String TAG = PollDetailActivity.class.getName();
    private String pollTakenKey;

    @Override
    public String getController() {
        return null;
    }

    @Override
    public void onCreate(Bundle saveIn) {
        super.onCreate(saveIn);
        setContentView(R.layout.no_action_panel_details_screen);
        init();
        guid = extras.getString("guid");
        // Per-poll preference key built from "poll", "_" and the guid. The fragment sets it to
        // true after a successful submit, and dataReady reads it to treat the poll as taken even
        // if the server does not yet mark it as past.
        pollTakenKey = Strings.build("poll", "_", guid); // poll taken flag
        this.initAppBar(false);
        // Starts with a fresh load, so the poll's past flag and points come from the server rather
        // than a cached copy.
        getPoll(true);
    }

    @Override
    protected void onDestroy() {
        // Both runnables are switched off before teardown, because a data or error callback may
        // still be posted to the handler after the screen is gone.
        dataReady.setEnabled(false);
        error.setEnabled(false);
        super.onDestroy();
    }

    /**
     * With refresh true the request goes through getFreshData, otherwise through getData. Either
     * way the result comes back through onDataReady or onDataError on this activity.
     */
    private void getPoll(boolean refresh) {
        serviceUrl = confMan.getPollsDetailUrl(guid);
        if (refresh) {
            DataAccess.newInstance().getFreshData(serviceUrl, AppSections.POLL_DETAIL, this);
        } else {
            DataAccess.newInstance().getData(serviceUrl, AppSections.POLL_DETAIL, this);
        }
    }

    @Override
    public void onDataReady(Object data) {
        // The callback only stores the payload and posts the runnable, so all view work in
        // dataReady runs on the handler's thread rather than on the thread that delivered the
        // data.
        dataReady.setData(data);
        handler.post(dataReady);
    }

    @Override
    public void onDataError(Exception e) {
        handler.post(error);
    }

    protected StateCheckRunnable error = new StateCheckRunnable() {
        @Override
        public void execute() {
            MoroToast.makeText(R.string.error_try_again, Toast.LENGTH_SHORT);
        }
    };

    private boolean confirmLeaving;
    private boolean freeAnswerReady;

    /**
     * Expects the payload to be a PollsModel and uses only its first row and that row's first
     * question. If the question list is empty, nothing is set up and initialized is not set.
     */
    private final DataReadyRunnable dataReady = new DataReadyRunnable() {

        @Override
        public void execute() {
            DataRow dr = ((PollsModel) data).getFirst();
            List<DataRow> questionList = dr.getChildren(R.string.K_QUESTIONS);
            if (questionList.size() > 0) {
                DataRow questions = questionList.get(0);

                // The share listener is created once. Its analytics screen depends on the question
                // type: "free" selects the free-response screen, and any other type selects the
                // multiple-choice screen.
                if (shareClickListener == null) {
                    boolean freeQuestion = "free".equals(questions.getValue(R.string.K_TYPE));
                    GAScreen scr = freeQuestion ? GAScreen.FREE_RESPONSE_POLL_SCREEN :
                            GAScreen.MULTIPLE_CHOICE_POLL_SCREEN;
                    shareClickListener = new OnShareClickListener(PollDetailActivity.this, guid, "poll", scr);
                }

                // The "pollResult" extra is present only when the fragment relaunched this screen
                // after a submit. Otherwise it is an empty string.
                String pollResult = extras.getString("pollResult", "");
                shareClickListener.setShareValues(title, pollResult, getHeaderUrl(dr), null);

                setCollapsingLayout(getHeaderUrl(dr), questions.getValue(R.string.K_BODY));

                // Fills the thank-you string resource with the completion points first and the
                // share points second.
                String thankYouMsg = String.format(getString(R.string.polling_thank_you_points),
                        dr.getValue(R.string.K_COMPLETE_POINTS),
                        dr.getValue(R.string.K_SHARE_POINTS));

                // The poll counts as taken if the server marks K_PAST as "1" or the local key was
                // set by a previous submit. This flag decides between the results view and the
                // answer view in the fragment.
                boolean pollTaken = "1".equals(dr.getValue(R.string.K_PAST))
                        || prefMan.getBoolean(pollTakenKey, false);

                if (pollTaken && confMan.isSharingFeatureEnabled()) {
                    addTextButtonToToolBar(R.string.share, true)
                            .setOnClickListener(shareClickListener);
                }

                setupViewPager((ViewPager) findViewById(R.id.viewpager),
                        pollTaken, questions, thankYouMsg);

                initialized = true;

                // confirm leaving free response polls
                if (!pollTaken && "free".equals(questions.getValue(R.string.K_TYPE))) {
                    confirmLeaving = true;
                }
            }
        }

    };

    /**
     * Shows the question body as a large title with no line limit. After the first layout pass, it
     * resizes the app bar to fit that title and loads the header image as a dimmed, blurred
     * background.
     */
    private void setCollapsingLayout(final String imgUrl, final String title){
        titleTV.setTextSize(25f);
        titleTV.setMaxLines(Integer.MAX_VALUE);
        titleTV.setText(title);

        setToolbarValue(title);
        descriptionTV.setVisibility(View.GONE);
        thumbnailIV.setVisibility(View.GONE);
        titleTV.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener is removed first so it runs once. Otherwise the
                        // requestLayout below would fire it again on every pass.
                        titleTV.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // Example: title 300px and toolbar 150px give an imageHeight of 490. If
                        // the app bar was 400px tall, heightDif is 90, and itemDataLayout grows by
                        // the same 90px so the content keeps its place.
                        final int imageHeight = 40 + titleTV.getHeight()+toolbar.getHeight();
                        int heightDif = imageHeight - (appBarLayout.getLayoutParams().height);


                        appBarLayout.getLayoutParams().height = imageHeight;

                        itemDataLayout.getLayoutParams().height += heightDif;
                        appBarLayout.requestLayout();

                        // The image bypasses both memory and disk caches. The transformation hands
                        // the unblurred bitmap to the share listener and returns a blurred copy
                        // sized to the device width by imageHeight.
                        Glide.with(PollDetailActivity.this)
                                .load(imgUrl)
                                .centerCrop()
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .bitmapTransform(new BitmapTransformation(PollDetailActivity.this) {
                                    @Override
                                    protected Bitmap transform(BitmapPool bitmapPool, Bitmap toTransform, int i, int i1) {
                                        shareClickListener.setShareBitmap(toTransform);
                                        return GraphicsHelper.blur(PollDetailActivity.this, toTransform, 5.0f, Utils.getDeviceWidth(), imageHeight, 0, 0);
                                    }

                                    @Override
                                    public String getId() {
                                        // Glide uses this id to tell transformations apart, so the
                                        // image URL serves as its identity.
                                        return imgUrl;
                                    }
                                })
                                .into(new SimpleTarget<GlideDrawable>() {
                                    @Override
                                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                        // Alpha 80 out of 255 keeps the blurred header faint
                                        // behind the title text.
                                        resource.setAlpha(80);
                                        appBarLayout.setBackground(resource);
                                    }
                                });
                    }
                });
    }

    /**
     * Builds a pager with exactly one PollDetailFragment and one selected, untitled custom tab. It
     * then hides the tab layout, so the user sees a single page.
     */
    private void setupViewPager(ViewPager viewPager, boolean pastPoll, DataRow questions, String shareMessage) {
        viewPager.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(PollDetailFragment.newInstance(pastPoll, questions, shareMessage, guid), "");
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        View tabView = ViewBuilder.setUpTabView("", null, context);
        tabView.setSelected(true);
        tabLayout.getTabAt(0).setCustomView(tabView);

        tabLayout.setPadding(0, 0, 0, 0);
        hideTabLayout();
    }

    /**
     * Follows the K_HEADER_IMAGE child, then its K_URLS child, and returns the K_ONE_X value. It
     * returns null if either child is missing.
     */
    private String getHeaderUrl(DataRow dr) {
        DataRow image = dr.getChild(R.string.K_HEADER_IMAGE);
        if (image != null) {
            DataRow urls = image.getChild(R.string.K_URLS);
            if (urls != null) {
                return urls.getValue(R.string.K_ONE_X);
            }
        }
        return null;
    }

    /**
     * Read by PollDetailFragment after a successful submit so it can set this poll's taken flag.
     */
    public String getPollTakenKey() {
        return pollTakenKey;
    }

    @Override
    public void onBackPressed() {
        // The dialog appears only when all three conditions hold. With an empty free answer, or
        // while finishing, back behaves normally.
        if (confirmLeaving && !isFinishing() && freeAnswerReady) {
            new ConfirmPollLeavingDialog().show(getSupportFragmentManager(),
                    ConfirmPollLeavingDialog.class.getSimpleName());
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Called by the fragment's text watcher with whether the typed answer is non-empty.
     */
    public void setFreeAnswerReady(boolean freeAnswerReady) {
        this.freeAnswerReady = freeAnswerReady;
    }

    /**
     * "Yes" finishes the host activity, dropping the typed answer. "No" just dismisses the dialog
     * and stays on the poll.
     */
    public static class ConfirmPollLeavingDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.changes_wont_be_saved)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    getActivity().finish();
                }
            }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            }).create();
        }
    }
}
