/*
 * Fills the mRepo and context fields of an existing StatisticsPresenter. injectMembers reads both
 * providers on each call and passes the values to the static injectors. The factory also calls
 * those injectors directly.
 */
package com.zalralor.devpackage.statistics;

import android.app.Application;

import com.zalralor.source.DataSource;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class StatisticsPresenter_MembersInjector implements MembersInjector<StatisticsPresenter> {
  private final Provider<DataSource> mRepoProvider;

  private final Provider<Application> contextProvider;

  public StatisticsPresenter_MembersInjector(
      Provider<DataSource> mRepoProvider, Provider<Application> contextProvider) {
    this.mRepoProvider = mRepoProvider;
    this.contextProvider = contextProvider;
  }

  public static MembersInjector<StatisticsPresenter> create(
      Provider<DataSource> mRepoProvider, Provider<Application> contextProvider) {
    // Provider values are not read until injectMembers runs.
    return new StatisticsPresenter_MembersInjector(mRepoProvider, contextProvider);
  }

  @Override
  public void injectMembers(StatisticsPresenter instance) {
    injectMRepo(instance, mRepoProvider.get());
    injectContext(instance, contextProvider.get());
  }

  public static void injectMRepo(StatisticsPresenter instance, DataSource mRepo) {
    // Writes the package-private field directly, so the presenter needs no setter.
    instance.mRepo = mRepo;
  }

  public static void injectContext(StatisticsPresenter instance, Application context) {
    instance.context = context;
  }
}
