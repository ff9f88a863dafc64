package com.zalralor.devpackage.roster.player.detail;

import com.zalralor.framework.BaseMvpView;
import com.zalralor.model.client.Player;

public interface PlayerDetailView extends BaseMvpView {

	void setPlayer(Player player);
}
