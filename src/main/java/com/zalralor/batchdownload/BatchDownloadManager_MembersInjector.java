package com.zalralor.batchdownload;

import com.zalralor.helpers.DownloadManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BatchDownloadManager_MembersInjector implements MembersInjector<BatchDownloadManager> {
  private final Provider<DownloadManager> downloadManagerProvider;

  public BatchDownloadManager_MembersInjector(Provider<DownloadManager> downloadManagerProvider) {
    this.downloadManagerProvider = downloadManagerProvider;
  }

  public static MembersInjector<BatchDownloadManager> create(
      Provider<DownloadManager> downloadManagerProvider) {
    return new BatchDownloadManager_MembersInjector(downloadManagerProvider);
  }

  @Override
  public void injectMembers(BatchDownloadManager instance) {
    injectDownloadManager(instance, downloadManagerProvider.get());
  }

  public static void injectDownloadManager(BatchDownloadManager instance, DownloadManager downloadManager) {
    instance.downloadManager = downloadManager;
  }
}
