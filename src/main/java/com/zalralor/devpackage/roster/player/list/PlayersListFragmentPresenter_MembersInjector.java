/*
 * Fills mRepo and context on an existing PlayersListFragmentPresenter. injectMembers takes one
 * value from each provider on every call, while the static inject methods set a single field from
 * a value they are given and are also used by PlayersListFragmentPresenter_Factory.
 */
package com.zalralor.devpackage.roster.player.list;

import android.app.Application;

import com.zalralor.source.DataSource;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PlayersListFragmentPresenter_MembersInjector implements MembersInjector<PlayersListFragmentPresenter> {
  private final Provider<DataSource> mRepoProvider;

  private final Provider<Application> contextProvider;

  public PlayersListFragmentPresenter_MembersInjector(Provider<DataSource> mRepoProvider,
      Provider<Application> contextProvider) {
    this.mRepoProvider = mRepoProvider;
    this.contextProvider = contextProvider;
  }

  public static MembersInjector<PlayersListFragmentPresenter> create(
      Provider<DataSource> mRepoProvider, Provider<Application> contextProvider) {
    return new PlayersListFragmentPresenter_MembersInjector(mRepoProvider, contextProvider);
  }

  @Override
  public void injectMembers(PlayersListFragmentPresenter instance) {
    injectMRepo(instance, mRepoProvider.get());
    injectContext(instance, contextProvider.get());
  }

  /**
   * Writes the package-private field directly, so this class has to stay in the presenter's
   * package.
   */
  public static void injectMRepo(PlayersListFragmentPresenter instance, DataSource mRepo) {
    instance.mRepo = mRepo;
  }

  public static void injectContext(PlayersListFragmentPresenter instance, Application context) {
    instance.context = context;
  }
}
