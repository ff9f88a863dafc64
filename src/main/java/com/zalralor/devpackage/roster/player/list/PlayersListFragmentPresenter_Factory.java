/*
 * Builds PlayersListFragmentPresenter instances. get constructs a presenter with its no-argument
 * constructor and then sets mRepo and context from the two providers through the static methods of
 * PlayersListFragmentPresenter_MembersInjector. Each get call makes a new presenter and asks each
 * provider for a value again.
 */
package com.zalralor.devpackage.roster.player.list;

import android.app.Application;

import com.zalralor.source.DataSource;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PlayersListFragmentPresenter_Factory implements Factory<PlayersListFragmentPresenter> {
  private final Provider<DataSource> mRepoProvider;

  private final Provider<Application> contextProvider;

  public PlayersListFragmentPresenter_Factory(Provider<DataSource> mRepoProvider,
      Provider<Application> contextProvider) {
    this.mRepoProvider = mRepoProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public PlayersListFragmentPresenter get() {
    PlayersListFragmentPresenter instance = new PlayersListFragmentPresenter();
    PlayersListFragmentPresenter_MembersInjector.injectMRepo(instance, mRepoProvider.get());
    PlayersListFragmentPresenter_MembersInjector.injectContext(instance, contextProvider.get());
    return instance;
  }

  public static PlayersListFragmentPresenter_Factory create(
      Provider<DataSource> mRepoProvider, Provider<Application> contextProvider) {
    return new PlayersListFragmentPresenter_Factory(mRepoProvider, contextProvider);
  }

  /**
   * Returns a presenter with neither field set; mRepo must be injected before attachView, which
   * calls getPlayers on it.
   */
  public static PlayersListFragmentPresenter newPlayersListFragmentPresenter() {
    return new PlayersListFragmentPresenter();
  }
}
