package com.zalralor.source;

import com.zalralor.model.client.Coach;
import com.zalralor.model.client.Player;
import com.zalralor.model.server.ServerTable;

import java.util.ArrayList;

import io.reactivex.Observable;

/** The sports data of an app: statistics and standings tables, the coaches and the players. */
public interface DataSource {

    Observable<ArrayList<ServerTable>> getStatistics(String appId);

    Observable<ArrayList<ServerTable>> getStandings(String appId);

    Observable<ArrayList<Coach>> getCoaches(String appId);

    Observable<ArrayList<Player>> getPlayers(String appId);
}
