/*
 * A Dagger members injector that writes a Subject<EventResult> from its provider into
 * MessageDialogFragment's mSubject field.
 */
package com.zalralor.views;

import com.zalralor.helpers.EventResult;

import dagger.MembersInjector;

import io.reactivex.subjects.Subject;

import javax.inject.Provider;

public final class MessageDialogFragment_MembersInjector
    implements MembersInjector<MessageDialogFragment> {
  private final Provider<Subject<EventResult>> mSubjectProvider;

  public MessageDialogFragment_MembersInjector(Provider<Subject<EventResult>> mSubjectProvider) {
    this.mSubjectProvider = mSubjectProvider;
  }

  public static MembersInjector<MessageDialogFragment> create(
      Provider<Subject<EventResult>> mSubjectProvider) {
    return new MessageDialogFragment_MembersInjector(mSubjectProvider);
  }

  @Override
  public void injectMembers(MessageDialogFragment instance) {
    // get() is called once for each injected instance, so whether fragments share one Subject
    // depends on how the provider is scoped.
    injectMSubject(instance, mSubjectProvider.get());
  }

  public static void injectMSubject(MessageDialogFragment instance, Subject<EventResult> mSubject) {
    // Writes the package-visible field directly, which requires this class to sit in the
    // fragment's package.
    instance.mSubject = mSubject;
  }
}
