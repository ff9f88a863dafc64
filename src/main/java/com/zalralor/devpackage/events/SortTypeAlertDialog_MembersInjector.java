/*
 * Fills SortTypeAlertDialog's mSubject for Dagger: create wraps a Provider, and injectMembers
 * takes a Subject from it on each call and hands it to injectMSubject, which writes the
 * package-private field directly. Sharing the dialog's package is what allows that write.
 */
package com.zalralor.devpackage.events;

import com.zalralor.helpers.EventResult;

import dagger.MembersInjector;

import io.reactivex.subjects.Subject;

import javax.inject.Provider;

public final class SortTypeAlertDialog_MembersInjector implements MembersInjector<SortTypeAlertDialog> {
    private final Provider<Subject<EventResult>> mSubjectProvider;

    public SortTypeAlertDialog_MembersInjector(Provider<Subject<EventResult>> mSubjectProvider) {
        this.mSubjectProvider = mSubjectProvider;
    }

    public static MembersInjector<SortTypeAlertDialog> create(Provider<Subject<EventResult>> mSubjectProvider) {
        return new SortTypeAlertDialog_MembersInjector(mSubjectProvider);
    }

    @Override
    public void injectMembers(SortTypeAlertDialog instance) {
        // Fetches from the provider on every call, so whether dialogs share one Subject depends on
        // the provider's scope.
        injectMSubject(instance, mSubjectProvider.get());
    }

    public static void injectMSubject(SortTypeAlertDialog instance, Subject<EventResult> mSubject) {
        instance.mSubject = mSubject;
    }

}
