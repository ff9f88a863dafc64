package com.zalralor.devpackage.roster.coach.list;

import com.zalralor.framework.BaseMvpView;
import com.zalralor.model.client.Coach;

import java.util.ArrayList;

public interface CoachesListFragmentView extends BaseMvpView {

    void setProgressVisibility(final boolean visible);

    void setCoaches(final ArrayList<Coach> coachList);
}
