/*
 * Dagger members injector for EventsListActivity: it holds a provider of the event-result subject,
 * and injectMembers fetches one subject from that provider and assigns it to the activity's
 * mSubject field.
 */
package com.zalralor.devpackage.events;

import com.zalralor.helpers.EventResult;

import dagger.MembersInjector;

import io.reactivex.subjects.Subject;

import javax.inject.Provider;

public final class EventsListActivity_MembersInjector implements MembersInjector<EventsListActivity> {
  private final Provider<Subject<EventResult>> mSubjectProvider;

  public EventsListActivity_MembersInjector(Provider<Subject<EventResult>> mSubjectProvider) {
    this.mSubjectProvider = mSubjectProvider;
  }

  public static MembersInjector<EventsListActivity> create(
      Provider<Subject<EventResult>> mSubjectProvider) {
    return new EventsListActivity_MembersInjector(mSubjectProvider);
  }

  @Override
  public void injectMembers(EventsListActivity instance) {
    injectMSubject(instance, mSubjectProvider.get());
  }

  public static void injectMSubject(
      EventsListActivity instance, Subject<EventResult> mSubject) {
    // Writes the field directly, which requires mSubject to be non-private and visible within the
    // package.
    instance.mSubject = mSubject;
  }
}
