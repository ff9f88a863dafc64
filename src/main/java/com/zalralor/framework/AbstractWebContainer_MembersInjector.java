/*
 * Dagger members injector for AbstractWebContainer: injectMembers takes a DownloadManager from the
 * provider and stores it in the public manager field, which is why that field cannot be private.
 */
package com.zalralor.framework;

import com.zalralor.helpers.DownloadManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AbstractWebContainer_MembersInjector implements MembersInjector<AbstractWebContainer> {
  private final Provider<DownloadManager> managerProvider;

  public AbstractWebContainer_MembersInjector(Provider<DownloadManager> managerProvider) {
    this.managerProvider = managerProvider;
  }

  public static MembersInjector<AbstractWebContainer> create(Provider<DownloadManager> managerProvider) {
    return new AbstractWebContainer_MembersInjector(managerProvider);
  }

  @Override
  public void injectMembers(AbstractWebContainer instance) {
    // get() is called once per injection; whether every call returns the same instance depends on
    // the provider's scope.
    injectManager(instance, managerProvider.get());
  }

  public static void injectManager(AbstractWebContainer instance, DownloadManager manager) {
    instance.manager = manager;
  }
}
