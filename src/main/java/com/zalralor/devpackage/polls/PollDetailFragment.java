/*
 * Shows one poll question and submits the user's answer to the polls endpoint. newInstance packs
 * the arguments, onAttach reads them back, and onCreateView builds one of three views: a results
 * list for past polls, a selectable options list for single or multiple questions, or a text field
 * for free questions. The shared pollResult field holds either the selected option's tag or the
 * typed text. freeQuestion decides which submit control setSubmitButtonEnabled drives and which
 * key resultToJSON writes. Submission posts on a worker thread, then uses handler to return to the
 * main thread, where it either reopens PollDetailActivity with the result or runs error.
 */
package com.zalralor.devpackage.polls;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseDetailActivity;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.App;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PollDetailFragment extends Fragment {

    public static final String TAG = PollDetailFragment.class.getSimpleName();

    /**
     * Bundle keys shared by newInstance, which writes them, and onAttach, which reads them, so
     * both sides must use these same constants.
     */
    private static final String IS_PAST_POLL_KEY = "IS_PAST_POLL_KEY";
    private static final String QUESTION_KEY = "QUESTION_KEY";
    private static final String SHARE_MESSAGE_KEY = "SHARE_MESSAGE_KEY";
    private static final String GUID_KEY = "GUID_KEY";

    private boolean pastPoll;
    /**
     * Set only in setupContent; it stays false for past polls, so setSubmitButtonEnabled takes its
     * adapter branch for them.
     */
    private boolean freeQuestion;
    private String shareMessage;
    private String guid;
    private DataRow question;
    /**
     * Holds a PollsResultsListAdapter for past polls or a PollsOptionsListAdapter for choice
     * questions, and stays null for free questions.
     */
    private RecyclerView.Adapter listAdapter;
    private Button submitFreeQuestionButton;

    /**
     * Created in a field initializer, so it is bound to the looper of the thread that constructs
     * the fragment; the submit thread posts its UI work here.
     */
    protected Handler handler = new Handler();

    /**
     * Empty until the user picks an option or types, and it is overwritten on every change.
     */
    private String pollResult = "";

    /**
     * Lets only one button stay checked: checking a button unchecks the one remembered from the
     * previous call.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton
            .OnCheckedChangeListener() {

        private CompoundButton prevCheckedButton = null;

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {                                
                buttonView.setChecked(true);
                if (prevCheckedButton != null) {
                    prevCheckedButton.setChecked(false);
                }
                prevCheckedButton = buttonView;                
            }
            // Runs on every change, including an uncheck, so any interaction with an option
            // enables submitting.
            setSubmitButtonEnabled(true);
            // The tag is read only after the previous button has been unchecked. If that button
            // also carries this listener, the nested callback first writes its old tag, and this
            // outer call then overwrites pollResult with the newly checked button's tag.
            Object tag = buttonView.getTag();          
            if (tag != null && tag instanceof String) {
                pollResult = (String) tag;
            }
        }
    };

    /**
     * Passes state through arguments rather than constructor fields, because the framework
     * restores arguments when it recreates a fragment.
     */
    public static PollDetailFragment newInstance(boolean pastPoll, DataRow question,
                                                 String shareMessage, String guid) {
        Bundle args = new Bundle();
        args.putBoolean(IS_PAST_POLL_KEY, pastPoll);
        args.putSerializable(QUESTION_KEY, question);
        args.putString(SHARE_MESSAGE_KEY, shareMessage);
        args.putString(GUID_KEY, guid);
        PollDetailFragment fragment = new PollDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Logged on every attach, before setupContent logs the type-specific screen.
        GATrackingHelper.trackScreen(GAScreen.RESULT_POLL_SCREEN);

        question = (DataRow) getArguments().getSerializable(QUESTION_KEY);
        pastPoll = getArguments().getBoolean(IS_PAST_POLL_KEY);
        // An absent share message or guid becomes "" rather than null.
        shareMessage = getArguments().getString(SHARE_MESSAGE_KEY, "");
        guid = getArguments().getString(GUID_KEY, "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_poll_detail, container, false);

        RecyclerView recView = (RecyclerView) v.findViewById(R.id.recycler_view);
        recView.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
        setupContent(recView);
        return v;
    }

    /**
     * The pastPoll check comes first, so for past polls the question type only decides whether
     * answers are passed. A non-past question of any other type gets no adapter and leaves
     * listAdapter null.
     */
    private void setupContent(RecyclerView listView) {
        listView.setLayoutManager(new LinearLayoutManager(listView.getContext()));

        String questionType = question.getValue(R.string.K_TYPE);
        List<DataRow> answers = question.getChildren(R.string.K_ANSWERS);

        if (pastPoll) {
            // Don't set answer options for FREE responses
            if ("free".equals(questionType)) {
                // The results adapter receives null instead of the answer list when the question
                // is free.
                answers = null;
            }

            listAdapter = new PollsResultsListAdapter(answers, shareMessage);
            listView.setAdapter(listAdapter);
        } else if ("single".equals(questionType)
                || "multiple".equals(questionType)) {
            freeQuestion = false;
            GATrackingHelper.trackScreen(GAScreen.MULTIPLE_CHOICE_POLL_SCREEN);

            listAdapter = new PollsOptionsListAdapter(answers, checkedChangeListener, submitAnswer);
            // The tag is the K_QUESTIONS string, "_" and the question id joined together.
            listView.setTag(Strings.build(getString(R.string.K_QUESTIONS), "_",
                    question.getValue(R.string.K_ID)));
            listView.setAdapter(listAdapter);
        } else if ("free".equals(questionType)) {
            freeQuestion = true;
            GATrackingHelper.trackScreen(GAScreen.FREE_RESPONSE_POLL_SCREEN);
            // Hides the list and shows a sibling layout found through the list's parent, so
            // fragment_poll_detail must keep free_question_layout and submit_button under that
            // same parent.
            listView.setVisibility(View.GONE);
            ((ViewGroup) listView.getParent()).findViewById(R.id.free_question_layout)
                    .setVisibility(View.VISIBLE);
            submitFreeQuestionButton = (Button) ((ViewGroup) listView.getParent())
                    .findViewById(R.id.submit_button);
            ViewBuilder.buttonStyle(submitFreeQuestionButton, false);
            submitFreeQuestionButton.setText(getString(R.string.submit_response).toUpperCase());
            submitFreeQuestionButton.setOnClickListener(submitAnswer);
            // Starts disabled and is enabled only once the text watcher sees a non-empty answer.
            ViewBuilder.disableButton(submitFreeQuestionButton);

            EditText freeAnswer = (EditText) ((ViewGroup) listView.getParent())
                    .findViewById(R.id.free_question_layout)
                    .findViewById(R.id.edit_text_answer);
            ViewBuilder.editText(freeAnswer, getString(R.string.answer));
            freeAnswer.setFocusable(true);
            freeAnswer.requestFocus();

            freeAnswer.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Clearing the field sets pollResult to "" and disables submit. The host
                    // PollDetailActivity is told the same readiness flag.
                    pollResult = s.toString();
                    setSubmitButtonEnabled(pollResult.length() > 0);

                    if (getActivity() instanceof PollDetailActivity) {
                        ((PollDetailActivity)getActivity()).setFreeAnswerReady(pollResult.length() > 0);
                    }
                }
            });

            freeAnswer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Collapses the host's app bar when the field is touched. Returning false lets
                    // normal touch handling, such as focus and cursor placement, continue.
                    if (getActivity() instanceof BaseDetailActivity) {
                        ((BaseDetailActivity)getActivity()).expandAppbarLayout(false);
                    }
                    return false;
                }
            });

        }
    }

    /**
     * For past polls listAdapter is a results adapter, so this call has no effect.
     */
    private void setSubmitButtonEnabled(boolean enabled) {
        if (freeQuestion) {
            if (enabled) {
                ViewBuilder.enableButton(submitFreeQuestionButton);
            } else {
                ViewBuilder.disableButton(submitFreeQuestionButton);
            }
        } else {
            if (listAdapter != null && listAdapter instanceof  PollsOptionsListAdapter) {
                ((PollsOptionsListAdapter)listAdapter).setSubmitButtonEnabled(enabled);
            }
        }
    }

    View.OnClickListener submitAnswer = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getActivity().setProgressBarIndeterminateVisibility(Boolean.TRUE);
            // Disabled while the request is in flight to block repeated submits; error re-enables
            // it.
            setSubmitButtonEnabled(false);

            if (freeQuestion) {
                GATrackingHelper.trackSubmitPoll(GAScreen.FREE_RESPONSE_POLL_SCREEN);
            } else {
                GATrackingHelper.trackSubmitPoll(GAScreen.MULTIPLE_CHOICE_POLL_SCREEN);
            }

            Thread th = ThreadFactory.newThread(new Runnable() {
                @Override
                public void run() {
                    String postUrl = ConfigManager.get().getPollsPostUrl(guid);

                    HttpClient http = HttpClient.get();
                    List<NameValuePair> postParams = new ArrayList<>();
                    // Built on the worker thread, so it captures pollResult as it stands at that
                    // moment.
                    String json = resultToJSON();
                    postParams.add(new BasicNameValuePair("questions", json));

                    try {
                        json = http.postRequest(postUrl, postParams);
                        JSONObject jo = new JSONObject(json);
                        // Success is decided by the result_code field in the JSON body, not by the
                        // HTTP status. Any other code, or a failure to post or parse, posts error
                        // instead.
                        int respCode = jo.getInt("result_code");
                        if (200 == respCode) {
                            // Stores the "poll taken" flag under a key supplied by the host
                            // activity, and only when the host is a PollDetailActivity.
                            if (getActivity() instanceof PollDetailActivity) {
                                PreferenceManager.get().setBoolean(
                                        ((PollDetailActivity) getActivity()).getPollTakenKey(), true);
                            }
                            getActivity().setResult(131, getActivity().getIntent());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The fragment may have been detached before this posted
                                    // runnable runs; in that case it does nothing.
                                    if (getActivity() == null)
                                        return;
                                    Intent intent = new Intent(App.get(), PollDetailActivity.class);
                                    intent.putExtra("guid", guid);
                                    intent.putExtra("pollResult", pollResult);
                                    // Opens a fresh PollDetailActivity carrying the guid and the
                                    // submitted answer, then finishes the current one, so the
                                    // answer screen replaces the question screen.
                                    startActivityForResult(intent, 213);
                                    getActivity().finish();
                                }
                            });
                        } else {
                            handler.post(error);
                        }
                    } catch (Exception e) {
                        L.e(TAG, "", e);
                        handler.post(error);
                    }
                }
            }, Strings.build(TAG, "->", "submitAnswer"));
            th.start();
        }
    };

    protected StateCheckRunnable error = new StateCheckRunnable() {
        @Override
        public void execute() {
            // Re-enables whichever submit control setSubmitButtonEnabled chooses, then shows a
            // retry message.
            setSubmitButtonEnabled(true);
            MoroToast.makeText(R.string.error_try_again, Toast.LENGTH_SHORT);
        }
    };

    /**
     * Builds a one-element array in the form the server expects. For example, a free question with
     * id "7", type "free" and typed text "Yes" yields one object with response "Yes", type "free"
     * and id "7". For a choice question, answer_id carries the selected tag instead. If building
     * fails, "" is returned and that empty string is what gets posted.
     */
    private String resultToJSON() {

        String json = "";
        try {

            JSONArray jsonArray = new JSONArray();
            String questionId = question.getValue(R.string.K_ID);
            String questionType = question.getValue(R.string.K_TYPE);

            JSONObject jo = new JSONObject();
            if (freeQuestion) {
                jo.put("response", pollResult);
            } else {
                jo.put("answer_id", pollResult);
            }
            jo.put("type", questionType);
            jo.put("id", questionId);
            jsonArray.put(jo);

            json = jsonArray.toString();
        } catch (JSONException e) {
            L.e(TAG, "", e);
        }
        return json;
    }

}
