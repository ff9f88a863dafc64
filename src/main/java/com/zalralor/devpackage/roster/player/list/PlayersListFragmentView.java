/*
 * Calls the presenter makes on the fragment: toggle the loading indicator and hand over the loaded
 * players.
 */
package com.zalralor.devpackage.roster.player.list;

import com.zalralor.framework.BaseMvpView;
import com.zalralor.model.client.Player;

import java.util.ArrayList;

public interface PlayersListFragmentView extends BaseMvpView {

    void setProgressVisibility(final boolean visible);

    void setPlayers(final ArrayList<Player> playerList);
}
