/*
 * Fills the injected fields of an existing StandingsPresenter: mRepo from the DataSource provider
 * and context from the Application provider. StandingsPresenter_Factory calls the same static
 * setters, so both paths assign the fields in the same way. Those setters write the fields
 * directly, which requires the fields to be visible within the package.
 */
package com.zalralor.devpackage.standings;

import android.app.Application;

import com.zalralor.source.DataSource;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class StandingsPresenter_MembersInjector implements MembersInjector<StandingsPresenter> {
  private final Provider<DataSource> mRepoProvider;

  private final Provider<Application> contextProvider;

  public StandingsPresenter_MembersInjector(
      Provider<DataSource> mRepoProvider, Provider<Application> contextProvider) {
    this.mRepoProvider = mRepoProvider;
    this.contextProvider = contextProvider;
  }

  public static MembersInjector<StandingsPresenter> create(
      Provider<DataSource> mRepoProvider, Provider<Application> contextProvider) {
    return new StandingsPresenter_MembersInjector(mRepoProvider, contextProvider);
  }

  @Override
  public void injectMembers(StandingsPresenter instance) {
    // Asks each provider for a value on every call, overwriting any values already set on the
    // instance.
    injectMRepo(instance, mRepoProvider.get());
    injectContext(instance, contextProvider.get());
  }

  public static void injectMRepo(StandingsPresenter instance, DataSource mRepo) {
    instance.mRepo = mRepo;
  }

  public static void injectContext(StandingsPresenter instance, Application context) {
    instance.context = context;
  }
}
