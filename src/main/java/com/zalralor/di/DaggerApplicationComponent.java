/*
 * Implements ApplicationComponent by wiring module bindings by hand. Builder collects the three
 * modules, and initialize wraps selected module factories in DoubleCheck so each yields one cached
 * instance per component. Public inject methods route to private helpers that set fields through
 * the MembersInjector classes, and the presenter accessors construct a presenter and then inject
 * it the same way. The event subjects, OkHttp client, Gson and network API are cached and shared
 * by all consumers. DownloadManager, DataSource, local data and the application context are
 * requested again from their sources on every use.
 */
package com.zalralor.di;

import com.google.gson.Gson;
import com.zalralor.batchdownload.BatchDownloadManager;
import com.zalralor.batchdownload.BatchDownloadManager_MembersInjector;
import com.zalralor.devpackage.ContentUnlockActivity;
import com.zalralor.devpackage.ContentUnlockActivity_MembersInjector;
import com.zalralor.devpackage.TwitterComposeResultReceiver;
import com.zalralor.devpackage.TwitterComposeResultReceiver_MembersInjector;
import com.zalralor.devpackage.events.EventsListActivity;
import com.zalralor.devpackage.events.EventsListActivity_MembersInjector;
import com.zalralor.devpackage.events.SortTypeAlertDialog;
import com.zalralor.devpackage.events.SortTypeAlertDialog_MembersInjector;
import com.zalralor.devpackage.home.HomeActivity;
import com.zalralor.devpackage.home.HomeActivity_MembersInjector;
import com.zalralor.devpackage.roster.StaffListActivity;
import com.zalralor.devpackage.roster.coach.detail.CoachDetailActivity;
import com.zalralor.devpackage.roster.coach.detail.CoachDetailPresenter;
import com.zalralor.devpackage.roster.coach.list.CoachesListFragmentPresenter;
import com.zalralor.devpackage.roster.coach.list.CoachesListFragmentPresenter_Factory;
import com.zalralor.devpackage.roster.coach.list.CoachesListFragmentPresenter_MembersInjector;
import com.zalralor.devpackage.roster.player.detail.PlayerDetailActivity;
import com.zalralor.devpackage.roster.player.detail.PlayerDetailPresenter;
import com.zalralor.devpackage.roster.player.detail.info.PlayerInfoPresenter;
import com.zalralor.devpackage.roster.player.list.PlayersListFragmentPresenter;
import com.zalralor.devpackage.roster.player.list.PlayersListFragmentPresenter_Factory;
import com.zalralor.devpackage.roster.player.list.PlayersListFragmentPresenter_MembersInjector;
import com.zalralor.devpackage.standings.StandingsActivity;
import com.zalralor.devpackage.standings.StandingsPresenter;
import com.zalralor.devpackage.standings.StandingsPresenter_Factory;
import com.zalralor.devpackage.standings.StandingsPresenter_MembersInjector;
import com.zalralor.devpackage.statistics.StatisticsActivity;
import com.zalralor.devpackage.statistics.StatisticsPresenter;
import com.zalralor.devpackage.statistics.StatisticsPresenter_Factory;
import com.zalralor.devpackage.statistics.StatisticsPresenter_MembersInjector;
import com.zalralor.di.module.ApplicationModule;
import com.zalralor.di.module.ApplicationModule_ProvideApplicationFactory;
import com.zalralor.di.module.ApplicationModule_ProvideLocalDataFactory;
import com.zalralor.di.module.ApplicationModule_ProvidePublishSubjectFactory;
import com.zalralor.di.module.ApplicationModule_ProvideRepositoryFactory;
import com.zalralor.di.module.NetworkModule;
import com.zalralor.di.module.NetworkModule_ProvideApiFactory;
import com.zalralor.di.module.NetworkModule_ProvideGsonFactory;
import com.zalralor.di.module.NetworkModule_ProvideOkClientFactory;
import com.zalralor.di.module.SocialModule;
import com.zalralor.di.module.SocialModule_ProvideTwitterResultSubjectFactory;
import com.zalralor.framework.AbstractWebContainer;
import com.zalralor.framework.AbstractWebContainer_MembersInjector;
import com.zalralor.framework.BaseMvpPresenter;
import com.zalralor.framework.BaseMvpView;
import com.zalralor.helpers.DownloadManager;
import com.zalralor.helpers.EventResult;
import com.zalralor.source.DataSource;
import com.zalralor.source.NetworkDataSource;
import com.zalralor.views.MessageDialogFragment;
import com.zalralor.views.MessageDialogFragment_MembersInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class DaggerApplicationComponent implements ApplicationComponent {
    /**
     * Cached subject handed to HomeActivity, EventsListActivity, SortTypeAlertDialog and
     * MessageDialogFragment, so all four hold the same instance, and a value emitted through it
     * reaches every subscriber among them.
     */
    private Provider<Subject<EventResult>> providePublishSubjectProvider;

    /**
     * Cached subject given to both TwitterComposeResultReceiver and ContentUnlockActivity, so the
     * two hold the same instance.
     */
    private Provider<PublishSubject<Long>> provideTwitterResultSubjectProvider;

    /**
     * One client per component, reused by every DownloadManager built here and passed into the API
     * provider.
     */
    private Provider<OkHttpClient> provideOkClientProvider;

    /**
     * Kept as a plain module reference because its unscoped bindings are called through static
     * proxy methods each time they are needed.
     */
    private ApplicationModule applicationModule;

    private Provider<Gson> provideGsonProvider;

    /**
     * Built from the cached Gson and client providers, so those two must be assigned before this
     * one in initialize.
     */
    private Provider<NetworkDataSource> provideApiProvider;

    /**
     * Private, so the only way in is Builder.build(), which ensures all three modules are non-null
     * before initialize reads them.
     */
    private DaggerApplicationComponent(Builder builder) {
        initialize(builder);
    }

    /**
     * Set at least applicationModule on the returned builder, then call build().
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Order matters: the API factory receives provideGsonProvider and provideOkClientProvider as
     * arguments, so creating it before they are assigned would pass null providers into it.
     */
    private void initialize(final Builder builder) {
        // DoubleCheck.provider memoizes the first get() result with double-checked locking,
        // turning the factory into a per-component singleton.
        this.providePublishSubjectProvider =
                DoubleCheck.provider(ApplicationModule_ProvidePublishSubjectFactory.create(builder.applicationModule));
        this.provideTwitterResultSubjectProvider =
                DoubleCheck.provider(SocialModule_ProvideTwitterResultSubjectFactory.create(builder.socialModule));
        this.provideOkClientProvider =
                DoubleCheck.provider(
                        NetworkModule_ProvideOkClientFactory.create(builder.networkModule));
        this.applicationModule = builder.applicationModule;
        this.provideGsonProvider =
                DoubleCheck.provider(NetworkModule_ProvideGsonFactory.create(builder.networkModule));
        this.provideApiProvider =
                DoubleCheck.provider(
                        NetworkModule_ProvideApiFactory.create(
                                builder.networkModule, provideGsonProvider, provideOkClientProvider));
    }

    /**
     * Public inject methods ignore the helper's return value, while the presenter accessors use it
     * to hand back the injected object.
     */
    @Override
    public void inject(BatchDownloadManager batchDownloadManager) {
        injectBatchDownloadManager(batchDownloadManager);
    }

    @Override
    public void inject(AbstractWebContainer wc) {
        injectAbstractWebContainer(wc);
    }

    @Override
    public void inject(ContentUnlockActivity contentUnlockActivity) {
        injectContentUnlockActivity(contentUnlockActivity);
    }

    @Override
    public void inject(TwitterComposeResultReceiver twitterComposeResultReceiver) {
        injectTwitterComposeResultReceiver(twitterComposeResultReceiver);
    }

    @Override
    public void inject(HomeActivity homeActivity) {
        injectHomeActivity(homeActivity);
    }

    @Override
    public void inject(EventsListActivity eventsListActivity) {
        injectEventsListActivity(eventsListActivity);
    }

    @Override
    public void inject(SortTypeAlertDialog sortTypeAlertDialog) {
        injectSortTypeAlertDialog(sortTypeAlertDialog);
    }

    @Override
    public void inject(MessageDialogFragment messageDialogFragment) {
        injectMessageDialogFragment(messageDialogFragment);
    }

    @Override
    public BaseMvpPresenter<BaseMvpView> staffListPresenter() {
        // Built with new and nothing injected, so each call returns a fresh, bare presenter.
        return new BaseMvpPresenter<BaseMvpView>();
    }

    @Override
    public StatisticsPresenter statisticsPresenter() {
        // The factory constructs the presenter first and its fields are set afterwards, so the
        // constructor cannot rely on mRepo or context.
        return injectStatisticsPresenter(StatisticsPresenter_Factory.newStatisticsPresenter());
    }

    @Override
    public StandingsPresenter standingsPresenter() {
        return injectStandingsPresenter(StandingsPresenter_Factory.newStandingsPresenter());
    }

    @Override
    public CoachesListFragmentPresenter coachesListFragmentPresenter() {
        return injectCoachesListFragmentPresenter(
                CoachesListFragmentPresenter_Factory.newCoachesListFragmentPresenter());
    }

    @Override
    public PlayersListFragmentPresenter playersListFragmentPresenter() {
        return injectPlayersListFragmentPresenter(
                PlayersListFragmentPresenter_Factory.newPlayersListFragmentPresenter());
    }

    @Override
    public PlayerInfoPresenter playerInfoPresenter() {
        // No members are injected into these three presenters; each call is plain construction.
        return new PlayerInfoPresenter();
    }

    @Override
    public PlayerDetailPresenter playerDetailPresenter() {
        return new PlayerDetailPresenter();
    }

    @Override
    public CoachDetailPresenter coachDetailPresenter() {
        return new CoachDetailPresenter();
    }

    /**
     * These five inject methods have empty bodies, so calling them leaves the activity unchanged.
     */
    @Override
    public void inject(StaffListActivity activity) {}

    @Override
    public void inject(StatisticsActivity activity) {}

    @Override
    public void inject(StandingsActivity activity) {}

    @Override
    public void inject(CoachDetailActivity activity) {}

    @Override
    public void inject(PlayerDetailActivity activity) {}

    private HomeActivity injectHomeActivity(HomeActivity homeActivity) {
        // The same cached subject goes to every event-subject injector, so a single get() result
        // is shared across the four types.
        HomeActivity_MembersInjector.injectMSubject(homeActivity, providePublishSubjectProvider.get());
        return homeActivity;
    }

    private EventsListActivity injectEventsListActivity(EventsListActivity eventsListActivity) {
        EventsListActivity_MembersInjector.injectMSubject(eventsListActivity, providePublishSubjectProvider.get());
        return eventsListActivity;
    }

    private SortTypeAlertDialog injectSortTypeAlertDialog(SortTypeAlertDialog sortTypeAlertDialog) {
        SortTypeAlertDialog_MembersInjector.injectMSubject(sortTypeAlertDialog, providePublishSubjectProvider.get());
        return sortTypeAlertDialog;
    }

    private MessageDialogFragment injectMessageDialogFragment(MessageDialogFragment messageDialogFragment) {
        MessageDialogFragment_MembersInjector.injectMSubject(messageDialogFragment, providePublishSubjectProvider.get());
        return messageDialogFragment;
    }

    private TwitterComposeResultReceiver injectTwitterComposeResultReceiver(TwitterComposeResultReceiver instance) {
        TwitterComposeResultReceiver_MembersInjector.injectTwitterResultSubject(
                instance, provideTwitterResultSubjectProvider.get());
        return instance;
    }

    private ContentUnlockActivity injectContentUnlockActivity(ContentUnlockActivity instance) {
        ContentUnlockActivity_MembersInjector.injectTwitterResultSubject(
                instance, provideTwitterResultSubjectProvider.get());
        return instance;
    }

    private AbstractWebContainer injectAbstractWebContainer(AbstractWebContainer instance) {
        // Each injected container gets its own DownloadManager, although all of them share the
        // cached OkHttpClient.
        AbstractWebContainer_MembersInjector.injectManager(instance, getDownloadManager());
        return instance;
    }

    private BatchDownloadManager injectBatchDownloadManager(BatchDownloadManager instance) {
        BatchDownloadManager_MembersInjector.injectDownloadManager(instance, getDownloadManager());
        return instance;
    }

    private StatisticsPresenter injectStatisticsPresenter(StatisticsPresenter instance) {
        // The repository is injected first, then the application context from ApplicationModule.
        // getDataSource runs once per presenter, so whether presenters share a repository depends
        // on what the module returns.
        StatisticsPresenter_MembersInjector.injectMRepo(instance, getDataSource());
        StatisticsPresenter_MembersInjector.injectContext(instance, ApplicationModule_ProvideApplicationFactory.proxyProvideApplication(applicationModule));
        return instance;
    }

    private StandingsPresenter injectStandingsPresenter(StandingsPresenter instance) {
        StandingsPresenter_MembersInjector.injectMRepo(instance, getDataSource());
        StandingsPresenter_MembersInjector.injectContext(instance, ApplicationModule_ProvideApplicationFactory.proxyProvideApplication(applicationModule));
        return instance;
    }

    private CoachesListFragmentPresenter injectCoachesListFragmentPresenter(
            CoachesListFragmentPresenter instance) {
        CoachesListFragmentPresenter_MembersInjector.injectMRepo(instance, getDataSource());
        CoachesListFragmentPresenter_MembersInjector.injectContext(instance, ApplicationModule_ProvideApplicationFactory.proxyProvideApplication(applicationModule));
        return instance;
    }

    private PlayersListFragmentPresenter injectPlayersListFragmentPresenter(
            PlayersListFragmentPresenter instance) {
        PlayersListFragmentPresenter_MembersInjector.injectMRepo(instance, getDataSource());
        PlayersListFragmentPresenter_MembersInjector.injectContext(instance, ApplicationModule_ProvideApplicationFactory.proxyProvideApplication(applicationModule));
        return instance;
    }

    private DownloadManager getDownloadManager() {
        // Not cached: each call creates a new DownloadManager on top of the shared client.
        return new DownloadManager(provideOkClientProvider.get());
    }

    private DataSource getDataSource() {
        // Combines the shared network API with local data from the module. provideLocalData and
        // provideRepository run again on every call, since neither is wrapped in DoubleCheck.
        return ApplicationModule_ProvideRepositoryFactory.proxyProvideRepository(applicationModule, provideApiProvider.get(), ApplicationModule_ProvideLocalDataFactory.proxyProvideLocalData(applicationModule));
    }

    /**
     * Collects the modules before construction; each setter returns the builder, so calls can be
     * chained in any order before build().
     */
    public static final class Builder {
        private NetworkModule networkModule;

        private ApplicationModule applicationModule;

        private SocialModule socialModule;

        private Builder() {}

        /**
         * applicationModule has no fallback and must be set, while socialModule and networkModule
         * fall back to no-arg instances when left unset. For example, a builder given only
         * applicationModule builds a component with default social and network modules.
         */
        public ApplicationComponent build() {
            // Fails fast here rather than later with a null module inside a factory.
            if (applicationModule == null) {
                throw new IllegalStateException(ApplicationModule.class.getCanonicalName() + " must be set");
            }
            if (socialModule == null) {
                this.socialModule = new SocialModule();
            }
            if (networkModule == null) {
                this.networkModule = new NetworkModule();
            }
            return new DaggerApplicationComponent(this);
        }

        public Builder networkModule(NetworkModule networkModule) {
            // checkNotNull rejects null at once, so passing null cannot quietly fall back to the
            // default module in build().
            this.networkModule = Preconditions.checkNotNull(networkModule);
            return this;
        }

        public Builder applicationModule(ApplicationModule applicationModule) {
            this.applicationModule = Preconditions.checkNotNull(applicationModule);
            return this;
        }

        public Builder socialModule(SocialModule socialModule) {
            this.socialModule = Preconditions.checkNotNull(socialModule);
            return this;
        }
    }
}
