/*
 * Builds CoachesListFragmentPresenter for the dependency graph. get creates a presenter with its
 * no-argument constructor, then fills its DataSource and Application fields from the two
 * providers, so each call yields a new, fully injected instance. create wraps the given providers
 * in a new factory on every call.
 */
package com.zalralor.devpackage.roster.coach.list;

import android.app.Application;

import com.zalralor.source.DataSource;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CoachesListFragmentPresenter_Factory implements Factory<CoachesListFragmentPresenter> {
  private final Provider<DataSource> mRepoProvider;

  private final Provider<Application> contextProvider;

  public CoachesListFragmentPresenter_Factory(
      Provider<DataSource> mRepoProvider, Provider<Application> contextProvider) {
    this.mRepoProvider = mRepoProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public CoachesListFragmentPresenter get() {
    CoachesListFragmentPresenter instance = newCoachesListFragmentPresenter();
    // The fields are injected after construction, so the presenter's constructor cannot see mRepo
    // or context yet, and both are set before get returns.
    CoachesListFragmentPresenter_MembersInjector.injectMRepo(instance, mRepoProvider.get());
    CoachesListFragmentPresenter_MembersInjector.injectContext(instance, contextProvider.get());
    return instance;
  }

  public static CoachesListFragmentPresenter_Factory create(
      Provider<DataSource> mRepoProvider, Provider<Application> contextProvider) {
    return new CoachesListFragmentPresenter_Factory(mRepoProvider, contextProvider);
  }

  /**
   * Builds a bare presenter whose injected fields are still unset.
   */
  public static CoachesListFragmentPresenter newCoachesListFragmentPresenter() {
    return new CoachesListFragmentPresenter();
  }
}
