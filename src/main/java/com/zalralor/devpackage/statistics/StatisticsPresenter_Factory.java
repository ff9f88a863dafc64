/*
 * Creates StatisticsPresenter instances for dependency injection. get constructs a presenter and
 * fills its repository and Application fields through the members injector's static helpers. Both
 * providers are asked again on each call.
 */
package com.zalralor.devpackage.statistics;

import android.app.Application;

import com.zalralor.source.DataSource;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StatisticsPresenter_Factory implements Factory<StatisticsPresenter> {
  private final Provider<DataSource> mRepoProvider;

  private final Provider<Application> contextProvider;

  public StatisticsPresenter_Factory(
      Provider<DataSource> mRepoProvider, Provider<Application> contextProvider) {
    this.mRepoProvider = mRepoProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public StatisticsPresenter get() {
    StatisticsPresenter instance = new StatisticsPresenter();
    StatisticsPresenter_MembersInjector.injectMRepo(instance, mRepoProvider.get());
    StatisticsPresenter_MembersInjector.injectContext(instance, contextProvider.get());
    return instance;
  }

  public static StatisticsPresenter_Factory create(
      Provider<DataSource> mRepoProvider, Provider<Application> contextProvider) {
    // Only stores the providers; neither is called until get runs.
    return new StatisticsPresenter_Factory(mRepoProvider, contextProvider);
  }

  public static StatisticsPresenter newStatisticsPresenter() {
    // Returns a presenter whose mRepo and context are still null.
    return new StatisticsPresenter();
  }
}
