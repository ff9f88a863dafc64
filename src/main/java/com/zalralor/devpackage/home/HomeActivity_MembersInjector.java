/*
 * Dagger members injector for HomeActivity: injectMembers takes one Subject<EventResult> from the
 * provider and assigns it to the activity's mSubject field.
 */
package com.zalralor.devpackage.home;

import com.zalralor.helpers.EventResult;

import dagger.MembersInjector;

import io.reactivex.subjects.Subject;

import javax.inject.Provider;

public final class HomeActivity_MembersInjector implements MembersInjector<HomeActivity> {
  private final Provider<Subject<EventResult>> mSubjectProvider;

  public HomeActivity_MembersInjector(Provider<Subject<EventResult>> mSubjectProvider) {
    this.mSubjectProvider = mSubjectProvider;
  }

  public static MembersInjector<HomeActivity> create(
      Provider<Subject<EventResult>> mSubjectProvider) {
    return new HomeActivity_MembersInjector(mSubjectProvider);
  }

  @Override
  public void injectMembers(HomeActivity instance) {
    injectMSubject(instance, mSubjectProvider.get());
  }

  /**
   * Writes the field directly, so mSubject must stay non-private and in this package.
   */
  public static void injectMSubject(HomeActivity instance, Subject<EventResult> mSubject) {
    instance.mSubject = mSubject;
  }
}
