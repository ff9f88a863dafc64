/*
 * Shows an alert dialog built from fragment arguments and reports the user's choice as an
 * EventResult pushed into an injected Subject. newInstance stores the title, message, button
 * labels and result ids. onCreate injects the Subject, and onCreateDialog adds only the parts with
 * non-empty text. Pressing a button or cancelling emits the matching id unless that id is -1.
 */
package com.zalralor.views;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zalralor.helpers.App;
import com.zalralor.helpers.EventResult;

import io.reactivex.subjects.Subject;

import javax.inject.Inject;

public class MessageDialogFragment extends DialogFragment {
    private static final String LOG = MessageDialogFragment.class.getSimpleName();

    private static final String TITLE_KEY = "TITLE_KEY";
    private static final String MESSAGE_KEY = "MESSAGE_KEY";
    private static final String POSITIVE_BTN_NAME_KEY = "POSITIVE_BTN_NAME_KEY";
    private static final String POSITIVE_RESULT_ID_KEY = "POSITIVE_RESULT_ID_KEY";
    private static final String NEGATIVE_BTN_NAME_KEY = "NEGATIVE_BTN_NAME_KEY";
    private static final String NEGATIVE_RESULT_ID_KEY = "NEGATIVE_RESULT_ID_KEY";

    /**
     * Fragment arguments survive recreation, so every input, including the result ids, lives in
     * the Bundle rather than in fields. Passing -1 as a result id makes that choice emit nothing.
     */
    public static MessageDialogFragment newInstance(CharSequence title,
            CharSequence message,
            CharSequence positiveBtnName,
            int positiveResultId,
            CharSequence negativeBtnName,
            int negativeResultId) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putCharSequence(TITLE_KEY, title);
        bundle.putCharSequence(MESSAGE_KEY, message);
        bundle.putCharSequence(POSITIVE_BTN_NAME_KEY, positiveBtnName);
        bundle.putInt(POSITIVE_RESULT_ID_KEY, positiveResultId);
        bundle.putCharSequence(NEGATIVE_BTN_NAME_KEY, negativeBtnName);
        bundle.putInt(NEGATIVE_RESULT_ID_KEY, negativeResultId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Filled during onCreate. Both button handlers and onCancel emit into it, so it must be set
     * before the dialog is shown.
     */
    @Inject
    Subject<EventResult> mSubject;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((App) getActivity().getApplication()).getComponent().inject(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        CharSequence title = getArguments().getCharSequence(TITLE_KEY);
        // A null or empty title leaves the dialog without a title; the message and the two buttons
        // follow the same rule.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        CharSequence message = getArguments().getCharSequence(MESSAGE_KEY);
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }

        CharSequence positiveBtnName = getArguments().getCharSequence(POSITIVE_BTN_NAME_KEY);
        if (!TextUtils.isEmpty(positiveBtnName)) {
            builder.setPositiveButton(positiveBtnName, (dialog, id) -> {
                // The id is reread from the arguments when the button is clicked, defaulting to -1
                // when the key is absent.
                int resultId = getArguments().getInt(POSITIVE_RESULT_ID_KEY, -1);
                if (resultId != -1) {
                    mSubject.onNext(new EventResult(resultId));
                }
            });
        }

        CharSequence negativeBtnName = getArguments().getCharSequence(NEGATIVE_BTN_NAME_KEY);
        if (!TextUtils.isEmpty(negativeBtnName)) {
            builder.setNegativeButton(negativeBtnName, (dialog, id) -> {
                int resultId = getArguments().getInt(NEGATIVE_RESULT_ID_KEY, -1);
                if (resultId != -1) {
                    mSubject.onNext(new EventResult(resultId));
                }
            });
        }

        return builder.create();
    }

    @Override
    public void onStart() {
        // The dialog is shown during super.onStart, so its message view can only be looked up
        // after it. LinkMovementMethod makes links in the message respond to taps.
        super.onStart();
        ((TextView) getDialog().findViewById(android.R.id.message))
                .setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancel, such as a back press, reports the negative result id, the same as pressing the
        // negative button. With -1 nothing is emitted.
        int resultId = getArguments().getInt(NEGATIVE_RESULT_ID_KEY, -1);
        if (resultId != -1) {
            mSubject.onNext(new EventResult(resultId));
        }
    }
}
