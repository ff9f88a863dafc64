/*
 * Dagger members injector for ContentUnlockActivity. Each injectMembers call takes one subject
 * from the provider and stores it in the activity's package-visible twitterResultSubject field
 * through the static helper, which callers can also use directly with a ready subject.
 */
package com.zalralor.devpackage;

import dagger.MembersInjector;

import io.reactivex.subjects.PublishSubject;

import javax.inject.Provider;

public final class ContentUnlockActivity_MembersInjector implements MembersInjector<ContentUnlockActivity> {
  private final Provider<PublishSubject<Long>> twitterResultSubjectProvider;

  public ContentUnlockActivity_MembersInjector(
      Provider<PublishSubject<Long>> twitterResultSubjectProvider) {
    this.twitterResultSubjectProvider = twitterResultSubjectProvider;
  }

  public static MembersInjector<ContentUnlockActivity> create(
      Provider<PublishSubject<Long>> twitterResultSubjectProvider) {
    return new ContentUnlockActivity_MembersInjector(twitterResultSubjectProvider);
  }

  @Override
  public void injectMembers(ContentUnlockActivity instance) {
    // The provider is asked on every injection, so its scoping decides whether activities share
    // one subject.
    injectTwitterResultSubject(instance, twitterResultSubjectProvider.get());
  }

  public static void injectTwitterResultSubject(ContentUnlockActivity instance,
      PublishSubject<Long> twitterResultSubject) {
    instance.twitterResultSubject = twitterResultSubject;
  }
}
