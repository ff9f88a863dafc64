package com.zalralor.devpackage.roster.player.detail.info;

import com.zalralor.framework.BaseMvpPresenter;
import com.zalralor.framework.BaseMvpView;

import javax.inject.Inject;

/** the presenter of a player's info; the component hands it out (nothing in the app asks for it yet) */
public class PlayerInfoPresenter extends BaseMvpPresenter<BaseMvpView> {

	@Inject
	public PlayerInfoPresenter(){

	}
}
