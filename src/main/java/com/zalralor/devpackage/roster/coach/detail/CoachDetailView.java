/*
 * The contract the coach detail presenter calls to put one coach on screen.
 */
package com.zalralor.devpackage.roster.coach.detail;

import com.zalralor.framework.BaseMvpView;
import com.zalralor.model.client.Coach;

public interface CoachDetailView extends BaseMvpView {

	void setCoach(Coach coach);
}
