/*
 * Declares one Dagger binding, a @Singleton PublishSubject<Long> qualified by the name
 * TWITTER_RESULT_SUBJECT, so injection points must use the same @Named key to receive it.
 */
package com.zalralor.di.module;

import dagger.Module;
import dagger.Provides;

import io.reactivex.subjects.PublishSubject;

import javax.inject.Named;
import javax.inject.Singleton;

@Module
public class SocialModule {
    public static final String TWITTER_RESULT_SUBJECT = "twitter_result_subject";

    @Singleton
    @Provides
    @Named(TWITTER_RESULT_SUBJECT)
    PublishSubject<Long> provideTwitterResultSubject(){
        return PublishSubject.create();
    }
}
