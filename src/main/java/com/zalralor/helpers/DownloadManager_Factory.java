/*
 * Dagger factory for DownloadManager: each get call takes an OkHttpClient from the provider and
 * constructs a new instance, so this class shares no instance between calls.
 */
package com.zalralor.helpers;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class DownloadManager_Factory implements Factory<DownloadManager> {
  private final Provider<OkHttpClient> clientProvider;

  public DownloadManager_Factory(Provider<OkHttpClient> clientProvider) {
    this.clientProvider = clientProvider;
  }

  @Override
  public DownloadManager get() {
    return new DownloadManager(clientProvider.get());
  }

  public static DownloadManager_Factory create(Provider<OkHttpClient> clientProvider) {
    return new DownloadManager_Factory(clientProvider);
  }
}
