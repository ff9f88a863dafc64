package com.zalralor.di.module;

import com.google.gson.Gson;
import com.zalralor.source.NetworkDataSource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

@SuppressWarnings("all")
public final class NetworkModule_ProvideApiFactory implements Factory<NetworkDataSource> {
  private final NetworkModule module;

  private final Provider<Gson> gsonProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public NetworkModule_ProvideApiFactory(NetworkModule module, Provider<Gson> gsonProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.gsonProvider = gsonProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public NetworkDataSource get() {
    return Preconditions.checkNotNull(
        module.provideApi(gsonProvider.get(), okHttpClientProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static NetworkModule_ProvideApiFactory create(NetworkModule module,
      Provider<Gson> gsonProvider, Provider<OkHttpClient> okHttpClientProvider) {
    return new NetworkModule_ProvideApiFactory(module, gsonProvider, okHttpClientProvider);
  }

  public static NetworkDataSource proxyProvideApi(NetworkModule instance, Gson gson,
      OkHttpClient okHttpClient) {
    return Preconditions.checkNotNull(
        instance.provideApi(gson, okHttpClient), "Cannot return null from a non-@Nullable @Provides method");
  }
}
