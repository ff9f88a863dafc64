/*
 * Offers four sort orders in an AlertDialog and turns the chosen row into an EventResult carrying
 * a sort code, pushed onto an RxJava Subject injected through the app component. Injection runs in
 * onCreate, before the dialog is built, so mSubject is set by the time a row can be tapped. The
 * single button is labelled cancel and only closes the dialog.
 */
package com.zalralor.devpackage.events;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zalralor.devpackage.R;
import com.zalralor.helpers.App;
import com.zalralor.helpers.EventResult;

import io.reactivex.subjects.Subject;

import javax.inject.Inject;

public class SortTypeAlertDialog extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * Supplied by injection; each row tap emits exactly one value onto it.
     */
    @Inject
    Subject<EventResult> mSubject;

    public static SortTypeAlertDialog newInstance() {
        return new SortTypeAlertDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((App) getActivity().getApplication()).getComponent().inject(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setPositiveButton(R.string.cancel, this)
                .setTitle(R.string.sort_title)
                .setItems(new CharSequence[] {
                        getString(R.string.sort_type_date_asc),
                        getString(R.string.sort_type_date_desc),
                        getString(R.string.sort_type_az),
                        getString(R.string.sort_type_za),
                }, (dialog, which) -> {
                    // emits the sort type codes handled by EventsSimpleListFragment.sort
                    switch (which) {
                        // Row order and codes differ: row 0 (date ascending) sends 12, row 1 (date
                        // descending) 13, row 2 (A to Z) 10, row 3 (Z to A) 11; rows outside 0 to
                        // 3 send nothing.
                        case 0:
                            mSubject.onNext(new EventResult(12));
                            break;
                        case 1:
                            mSubject.onNext(new EventResult(13));
                            break;
                        case 2:
                            mSubject.onNext(new EventResult(10));
                            break;
                        case 3:
                            mSubject.onNext(new EventResult(11));
                            break;
                    }
                }).create();
    }

    /**
     * Handles the cancel button; AlertDialog dismisses itself on button clicks, so nothing more is
     * needed.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing; dialog dismissed
    }
}
