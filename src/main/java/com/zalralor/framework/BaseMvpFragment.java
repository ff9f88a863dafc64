/*
 * Mosby fragment base with a protected ApplicationComponent field that subclasses can use to hold
 * their dependency component.
 */
package com.zalralor.framework;

import com.hannesdorfmann.mosby.mvp.MvpFragment;
import com.hannesdorfmann.mosby.mvp.MvpPresenter;
import com.hannesdorfmann.mosby.mvp.MvpView;
import com.zalralor.di.ApplicationComponent;

public abstract class BaseMvpFragment<V extends MvpView, P extends MvpPresenter<V>> extends MvpFragment<V, P> {
    protected ApplicationComponent component;
}
