/*
 * Builds the DataSource binding by pulling a NetworkDataSource and a LocalDataSource from their
 * providers and passing them to ApplicationModule.provideRepository, which wraps them in a
 * DataRepository. The module and both providers are fixed at construction, and create is a static
 * shorthand for the constructor. proxyProvideRepository skips the providers when the caller
 * already holds both sources. A null result fails with the given message.
 */
package com.zalralor.di.module;

import com.zalralor.source.DataSource;
import com.zalralor.source.LocalDataSource;
import com.zalralor.source.NetworkDataSource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class ApplicationModule_ProvideRepositoryFactory implements Factory<DataSource> {
  private final ApplicationModule module;

  private final Provider<NetworkDataSource> dataSourceProvider;

  private final Provider<LocalDataSource> localDataSourceProvider;

  public ApplicationModule_ProvideRepositoryFactory(ApplicationModule module,
      Provider<NetworkDataSource> dataSourceProvider,
      Provider<LocalDataSource> localDataSourceProvider) {
    this.module = module;
    this.dataSourceProvider = dataSourceProvider;
    this.localDataSourceProvider = localDataSourceProvider;
  }

  @Override
  public DataSource get() {
    // Both providers are queried on every get(), with the network source fetched before the local
    // one, so each repository receives whatever instances the providers hand out at that moment.
    return Preconditions.checkNotNull(
        module.provideRepository(dataSourceProvider.get(), localDataSourceProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ApplicationModule_ProvideRepositoryFactory create(ApplicationModule module,
      Provider<NetworkDataSource> dataSourceProvider,
      Provider<LocalDataSource> localDataSourceProvider) {
    return new ApplicationModule_ProvideRepositoryFactory(module, dataSourceProvider, localDataSourceProvider);
  }

  public static DataSource proxyProvideRepository(ApplicationModule instance,
      NetworkDataSource dataSource, LocalDataSource localDataSource) {
    return Preconditions.checkNotNull(
        instance.provideRepository(dataSource, localDataSource), "Cannot return null from a non-@Nullable @Provides method");
  }
}
