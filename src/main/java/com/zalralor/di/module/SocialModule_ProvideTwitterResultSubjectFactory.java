/*
 * Exposes SocialModule.provideTwitterResultSubject as a Factory of PublishSubject<Long>, plus a
 * static proxy for direct calls. Both paths reject a null return with the given message.
 */
package com.zalralor.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.subjects.PublishSubject;

@SuppressWarnings("all")
public final class SocialModule_ProvideTwitterResultSubjectFactory implements Factory<PublishSubject<Long>> {
  private final SocialModule module;

  public SocialModule_ProvideTwitterResultSubjectFactory(SocialModule module) {
    this.module = module;
  }

  @Override
  public PublishSubject<Long> get() {
    // Each call reaches the module method, which creates a new PublishSubject, so this class on
    // its own does not share one subject between callers.
    return Preconditions.checkNotNull(
        module.provideTwitterResultSubject(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static SocialModule_ProvideTwitterResultSubjectFactory create(SocialModule module) {
    return new SocialModule_ProvideTwitterResultSubjectFactory(module);
  }

  public static PublishSubject<Long> proxyProvideTwitterResultSubject(SocialModule instance) {
    return Preconditions.checkNotNull(
        instance.provideTwitterResultSubject(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
