package com.zalralor.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

@SuppressWarnings("all")
public final class NetworkModule_ProvideOkClientFactory implements Factory<OkHttpClient> {
  private final NetworkModule module;

  public NetworkModule_ProvideOkClientFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public OkHttpClient get() {
    return Preconditions.checkNotNull(
        module.provideOkClient(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static NetworkModule_ProvideOkClientFactory create(NetworkModule module) {
    return new NetworkModule_ProvideOkClientFactory(module);
  }

  public static OkHttpClient proxyProvideOkClient(NetworkModule instance) {
    return Preconditions.checkNotNull(
        instance.provideOkClient(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
