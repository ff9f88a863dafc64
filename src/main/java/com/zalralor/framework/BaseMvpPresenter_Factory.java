/*
 * Dagger factory for BaseMvpPresenter. create returns one shared raw-typed instance whatever V is,
 * and each get call constructs a new presenter.
 */
package com.zalralor.framework;

import com.hannesdorfmann.mosby.mvp.MvpView;

import dagger.internal.Factory;

public final class BaseMvpPresenter_Factory<V extends MvpView> implements Factory<BaseMvpPresenter<V>> {
  private static final BaseMvpPresenter_Factory INSTANCE = new BaseMvpPresenter_Factory();

  @Override
  public BaseMvpPresenter<V> get() {
    return new BaseMvpPresenter();
  }

  public static <V extends MvpView> BaseMvpPresenter_Factory<V> create() {
    return INSTANCE;
  }
}
