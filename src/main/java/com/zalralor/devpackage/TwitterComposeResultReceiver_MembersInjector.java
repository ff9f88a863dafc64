/*
 * Dagger MembersInjector that sets TwitterComposeResultReceiver's twitterResultSubject field. Each
 * injectMembers call asks the Provider for a value, so every injection receives whatever the
 * provider returns at that moment.
 */
package com.zalralor.devpackage;

import dagger.MembersInjector;

import io.reactivex.subjects.PublishSubject;

import javax.inject.Provider;

public final class TwitterComposeResultReceiver_MembersInjector implements MembersInjector<TwitterComposeResultReceiver> {
  /**
   * Queried on every injection, not once at construction.
   */
  private final Provider<PublishSubject<Long>> twitterResultSubjectProvider;

  public TwitterComposeResultReceiver_MembersInjector(Provider<PublishSubject<Long>> twitterResultSubjectProvider) {
    this.twitterResultSubjectProvider = twitterResultSubjectProvider;
  }

  public static MembersInjector<TwitterComposeResultReceiver> create(Provider<PublishSubject<Long>> twitterResultSubjectProvider) {
    return new TwitterComposeResultReceiver_MembersInjector(twitterResultSubjectProvider);
  }

  @Override
  public void injectMembers(TwitterComposeResultReceiver instance) {
    injectTwitterResultSubject(instance, twitterResultSubjectProvider.get());
  }

  /**
   * Static so that it can set the field without an injector instance; it assigns the field
   * directly, which requires package access to it.
   */
  public static void injectTwitterResultSubject(TwitterComposeResultReceiver instance, PublishSubject<Long> twitterResultSubject) {
    instance.twitterResultSubject = twitterResultSubject;
  }
}
