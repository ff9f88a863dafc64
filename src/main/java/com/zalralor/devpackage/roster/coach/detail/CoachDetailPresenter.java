/*
 * Holds the coach being shown, and pushes it to the view as soon as setCoach is called.
 */
package com.zalralor.devpackage.roster.coach.detail;

import com.zalralor.framework.BaseMvpPresenter;
import com.zalralor.model.client.Coach;

import javax.inject.Inject;

public class CoachDetailPresenter extends BaseMvpPresenter<CoachDetailView>{

	private Coach mCoach;

	@Inject
	public CoachDetailPresenter(){

	}

	@Override
	public void attachView(CoachDetailView view) {
		super.attachView(view);
	}

	public void setCoach(Coach coach) {
		mCoach = coach;
		// The view is called right away, so getView() must already return the attached view when
		// setCoach runs.
		getView().setCoach(mCoach);
	}
}
