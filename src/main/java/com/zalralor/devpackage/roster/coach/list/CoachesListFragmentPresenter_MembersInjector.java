package com.zalralor.devpackage.roster.coach.list;

import android.app.Application;

import com.zalralor.source.DataSource;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CoachesListFragmentPresenter_MembersInjector implements MembersInjector<CoachesListFragmentPresenter> {
  private final Provider<DataSource> mRepoProvider;

  private final Provider<Application> contextProvider;

  public CoachesListFragmentPresenter_MembersInjector(
      Provider<DataSource> mRepoProvider, Provider<Application> contextProvider) {
    this.mRepoProvider = mRepoProvider;
    this.contextProvider = contextProvider;
  }

  public static MembersInjector<CoachesListFragmentPresenter> create(
      Provider<DataSource> mRepoProvider, Provider<Application> contextProvider) {
    return new CoachesListFragmentPresenter_MembersInjector(mRepoProvider, contextProvider);
  }

  @Override
  public void injectMembers(CoachesListFragmentPresenter instance) {
    injectMRepo(instance, mRepoProvider.get());
    injectContext(instance, contextProvider.get());
  }

  public static void injectMRepo(CoachesListFragmentPresenter instance, DataSource mRepo) {
    instance.mRepo = mRepo;
  }

  public static void injectContext(CoachesListFragmentPresenter instance, Application context) {
    instance.context = context;
  }
}
