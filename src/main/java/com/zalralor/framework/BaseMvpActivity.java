/*
 * Base activity on mosby's MvpActivity. It runs the subclass's dependency injection right after
 * super.onCreate, passes activity results to the presenter before the framework handles them, and
 * offers a helper to drop focus from the focused view.
 */
package com.zalralor.framework;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.hannesdorfmann.mosby.mvp.MvpActivity;
import com.zalralor.di.ApplicationComponent;

/**
 * Base class for the MvP activities.
 */
public abstract class BaseMvpActivity<V extends BaseMvpView, P extends BaseMvpPresenter<V>> extends MvpActivity<V,
        P> {

    protected ApplicationComponent component;

    /**
     * Called from onCreate to set up the dagger components.
     */
    protected abstract void injectDependencies();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        injectDependencies();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The presenter must be non-null here; it sees the result before the superclass passes it
        // on.
        presenter.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void clearFocus() {
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            currentFocus.clearFocus();
        }
    }
}
