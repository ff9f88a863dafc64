/*
 * Declares the application-wide Dagger component, built from the network, application and social
 * modules and implemented by DaggerApplicationComponent. The inject methods fill the injectable
 * fields of an object the caller has already created. The presenter methods hand back presenters
 * whose dependencies are already in place. Bindings scoped as singletons are shared by everything
 * injected through the same component instance.
 */
package com.zalralor.di;

import com.zalralor.batchdownload.BatchDownloadManager;
import com.zalralor.devpackage.ContentUnlockActivity;
import com.zalralor.devpackage.TwitterComposeResultReceiver;
import com.zalralor.devpackage.events.EventsListActivity;
import com.zalralor.devpackage.events.SortTypeAlertDialog;
import com.zalralor.devpackage.home.HomeActivity;
import com.zalralor.devpackage.roster.StaffListActivity;
import com.zalralor.devpackage.roster.coach.detail.CoachDetailActivity;
import com.zalralor.devpackage.roster.coach.detail.CoachDetailPresenter;
import com.zalralor.devpackage.roster.coach.list.CoachesListFragmentPresenter;
import com.zalralor.devpackage.roster.player.detail.PlayerDetailActivity;
import com.zalralor.devpackage.roster.player.detail.PlayerDetailPresenter;
import com.zalralor.devpackage.roster.player.detail.info.PlayerInfoPresenter;
import com.zalralor.devpackage.roster.player.list.PlayersListFragmentPresenter;
import com.zalralor.devpackage.standings.StandingsActivity;
import com.zalralor.devpackage.standings.StandingsPresenter;
import com.zalralor.devpackage.statistics.StatisticsActivity;
import com.zalralor.devpackage.statistics.StatisticsPresenter;
import com.zalralor.di.module.ApplicationModule;
import com.zalralor.di.module.NetworkModule;
import com.zalralor.di.module.SocialModule;
import com.zalralor.framework.AbstractWebContainer;
import com.zalralor.framework.BaseMvpPresenter;
import com.zalralor.framework.BaseMvpView;
import com.zalralor.views.MessageDialogFragment;

import dagger.Component;

import javax.inject.Singleton;

/**
 * Singleton scope here means one instance per component object, so callers must share a single
 * built component to share objects such as the event subject.
 */
@Singleton
@Component(modules = {NetworkModule.class, ApplicationModule.class, SocialModule.class})
public interface ApplicationComponent {

  // Member-injection entry points: the caller creates the object and must call inject before
  // reading any of its injected fields.
  void inject(BatchDownloadManager batchDownloadManager);
  void inject(AbstractWebContainer wc);

  void inject(ContentUnlockActivity contentUnlockActivity);
  void inject(TwitterComposeResultReceiver twitterComposeResultReceiver);

  void inject(HomeActivity homeActivity);
  void inject(EventsListActivity eventsListActivity);
  void inject(SortTypeAlertDialog sortTypeAlertDialog);
  void inject(MessageDialogFragment messageDialogFragment);

  void inject(StaffListActivity activity);

  // Exposed as the generic base type, so callers get a plain BaseMvpPresenter, not a
  // staff-specific subclass.
  BaseMvpPresenter<BaseMvpView> staffListPresenter();

  // Each presenter accessor is unscoped, so every call yields a separate presenter instance.
  StatisticsPresenter statisticsPresenter();

  void inject(StatisticsActivity activity);

  StandingsPresenter standingsPresenter();

  void inject(StandingsActivity activity);

  void inject(CoachDetailActivity activity);

  CoachDetailPresenter coachDetailPresenter();

  void inject(PlayerDetailActivity activity);

  CoachesListFragmentPresenter coachesListFragmentPresenter();

  PlayersListFragmentPresenter playersListFragmentPresenter();

  PlayerInfoPresenter playerInfoPresenter();

  PlayerDetailPresenter playerDetailPresenter();

}
