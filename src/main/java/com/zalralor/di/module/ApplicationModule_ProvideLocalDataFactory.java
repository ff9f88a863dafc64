/*
 * Supplies LocalDataSource instances to the Dagger graph by delegating to
 * ApplicationModule.provideLocalData, either through a Factory built by create or through the
 * static proxy method; both paths reject a null result with the given message.
 */
package com.zalralor.di.module;

import com.zalralor.source.LocalDataSource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings("all")
public final class ApplicationModule_ProvideLocalDataFactory implements Factory<LocalDataSource> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideLocalDataFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public LocalDataSource get() {
    // Nothing is cached here, so each get() call invokes provideLocalData again and receives a
    // freshly constructed LocalDataSource.
    return Preconditions.checkNotNull(
        module.provideLocalData(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ApplicationModule_ProvideLocalDataFactory create(ApplicationModule module) {
    return new ApplicationModule_ProvideLocalDataFactory(module);
  }

  public static LocalDataSource proxyProvideLocalData(ApplicationModule instance) {
    return Preconditions.checkNotNull(
        instance.provideLocalData(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
