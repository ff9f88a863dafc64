/*
 * Dagger factory that builds a StandingsPresenter through its empty constructor and then sets the
 * two injected fields from the providers. Each get() call creates a new presenter and asks both
 * providers again.
 */
package com.zalralor.devpackage.standings;

import android.app.Application;

import com.zalralor.source.DataSource;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StandingsPresenter_Factory implements Factory<StandingsPresenter> {
  private final Provider<DataSource> mRepoProvider;

  private final Provider<Application> contextProvider;

  public StandingsPresenter_Factory(
      Provider<DataSource> mRepoProvider, Provider<Application> contextProvider) {
    this.mRepoProvider = mRepoProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public StandingsPresenter get() {
    // The fields are set after construction because the presenter uses field injection and its
    // constructor takes no arguments.
    StandingsPresenter instance = new StandingsPresenter();
    StandingsPresenter_MembersInjector.injectMRepo(instance, mRepoProvider.get());
    StandingsPresenter_MembersInjector.injectContext(instance, contextProvider.get());
    return instance;
  }

  public static StandingsPresenter_Factory create(
      Provider<DataSource> mRepoProvider, Provider<Application> contextProvider) {
    return new StandingsPresenter_Factory(mRepoProvider, contextProvider);
  }

  /**
   * Returns a presenter whose mRepo and context stay null until something injects them.
   */
  public static StandingsPresenter newStandingsPresenter() {
    return new StandingsPresenter();
  }
}
