/*
 * Bridges ApplicationModule.providePublishSubject into the Dagger graph as a Factory of
 * Subject<EventResult>, with a static proxy for calling the module method directly when a module
 * instance is already at hand. Both routes fail with the given message if the module returns null.
 */
package com.zalralor.di.module;

import com.zalralor.helpers.EventResult;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.subjects.Subject;

@SuppressWarnings("all")
public final class ApplicationModule_ProvidePublishSubjectFactory implements Factory<Subject<EventResult>> {
  private final ApplicationModule module;

  public ApplicationModule_ProvidePublishSubjectFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public Subject<EventResult> get() {
    // Calling get() directly creates a new PublishSubject each time; nothing in this class caches
    // the result, despite the @Singleton mark on the module method.
    return Preconditions.checkNotNull(
        module.providePublishSubject(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ApplicationModule_ProvidePublishSubjectFactory create(ApplicationModule module) {
    return new ApplicationModule_ProvidePublishSubjectFactory(module);
  }

  public static Subject<EventResult> proxyProvidePublishSubject(ApplicationModule instance) {
    return Preconditions.checkNotNull(
        instance.providePublishSubject(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
