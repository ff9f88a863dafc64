package com.zalralor.framework;

import android.content.Intent;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.hannesdorfmann.mosby.mvp.MvpView;

import io.reactivex.disposables.CompositeDisposable;

import javax.inject.Inject;

/**
 * Base class for the MvP presenters. Contains common functions and items which should be available in the rest of
 * subclasses.
 */
public class BaseMvpPresenter<V extends MvpView> extends MvpBasePresenter<V> {

    /**
     * Holds the background subscriptions; disposed when the view is detached.
     */
    protected CompositeDisposable mSubscription;

    @Inject
    public BaseMvpPresenter() {
        // Created here, so mSubscription is never null.
        this.mSubscription = new CompositeDisposable();
    }

    @Override
    public void detachView(boolean retainInstance) {
        super.detachView(retainInstance);
        // clear() disposes the current subscriptions but leaves the container usable for a later
        // attach, which dispose() would not.
        if (!mSubscription.isDisposed()) {
            mSubscription.clear();
        }
    }

    /**
     * No-op by default; subclasses override it to handle results.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
