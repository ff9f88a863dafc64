package com.zalralor.devpackage.roster.player.detail;

import com.zalralor.framework.BaseMvpPresenter;
import com.zalralor.model.client.Player;

import javax.inject.Inject;

public class PlayerDetailPresenter extends BaseMvpPresenter<PlayerDetailView> {

	private Player mPlayer;

	@Inject
	public PlayerDetailPresenter(){

	}

	public void setPlayer(Player player) {
		mPlayer = player;
		getView().setPlayer(mPlayer);
	}
}
