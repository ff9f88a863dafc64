package com.zalralor.di.module;

import android.app.Application;

import com.zalralor.helpers.EventResult;
import com.zalralor.source.DataRepository;
import com.zalralor.source.DataSource;
import com.zalralor.source.LocalDataSource;
import com.zalralor.source.NetworkDataSource;

import dagger.Module;
import dagger.Provides;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import javax.inject.Singleton;

/**
 * <p>
 * The {@link ApplicationModule} allows us to abstract the creation of objects away
 * from the constructor, making code clearer and easier to test. Read more about modules
 * at <a href="https://google.github.io/dagger/">google dagger</a>
 * </p>
 */
@Module
public class ApplicationModule {
    private final Application mApplication;

    public ApplicationModule(Application application) {
        this.mApplication = application;
    }

    /**
     * Singleton scope makes every injected Subject<EventResult> the same PublishSubject, so events
     * sent from one component reach subscribers elsewhere. Subscribers only receive events sent
     * after they subscribe.
     */
    @Singleton
    @Provides
    Subject<EventResult> providePublishSubject() {
        return PublishSubject.create();
    }

    /**
     * Expose the application to dependents graphs in the graph.
     */
    @Provides
    Application provideApplication() {
        return mApplication;
    }

    /**
     * Unscoped, so each injection point gets a new LocalDataSource.
     */
    @Provides
    LocalDataSource provideLocalData() {
        return new LocalDataSource();
    }

    /**
     * Also unscoped: every DataSource request builds a new DataRepository around the sources
     * injected for it.
     */
    @Provides
    DataSource provideRepository(NetworkDataSource dataSource,
                                 LocalDataSource localDataSource) {
        return new DataRepository(dataSource, localDataSource);
    }

}
