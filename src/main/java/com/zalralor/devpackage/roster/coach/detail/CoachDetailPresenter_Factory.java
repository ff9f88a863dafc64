/*
 * Supplies CoachDetailPresenter instances to the dependency graph. create always hands back the
 * same shared factory, while each get call builds a new presenter that has no injected members.
 */
package com.zalralor.devpackage.roster.coach.detail;

import dagger.internal.Factory;

public final class CoachDetailPresenter_Factory implements Factory<CoachDetailPresenter> {
  private static final CoachDetailPresenter_Factory INSTANCE = new CoachDetailPresenter_Factory();

  @Override
  public CoachDetailPresenter get() {
    return new CoachDetailPresenter();
  }

  public static CoachDetailPresenter_Factory create() {
    return INSTANCE;
  }
}
