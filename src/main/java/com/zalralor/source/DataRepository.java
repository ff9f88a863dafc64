package com.zalralor.source;

import com.zalralor.model.client.Coach;
import com.zalralor.model.client.Player;
import com.zalralor.model.server.ServerTable;

import java.util.ArrayList;

import io.reactivex.Observable;

/**
 * The presenters' data: from the network, each answer kept locally; when the network fails,
 * the last answer kept, else the network's error.
 */
public class DataRepository implements DataSource {

    private final NetworkDataSource network;
    private final LocalDataSource local;

    public DataRepository(NetworkDataSource network, LocalDataSource local) {
        this.network = network;
        this.local = local;
    }

    private <T> Observable<T> fetch(final String kind, final String appId, Observable<T> remote, final Observable<T> kept) {
        return remote.doOnNext(data -> local.save(kind, appId, data))
                .onErrorResumeNext((Throwable e) -> kept.switchIfEmpty(Observable.<T>error(e)));
    }

    @Override
    public Observable<ArrayList<ServerTable>> getStatistics(String appId) {
        return fetch("statistics", appId, network.getStatistics(appId), local.getStatistics(appId));
    }

    @Override
    public Observable<ArrayList<ServerTable>> getStandings(String appId) {
        return fetch("standings", appId, network.getStandings(appId), local.getStandings(appId));
    }

    @Override
    public Observable<ArrayList<Coach>> getCoaches(String appId) {
        return fetch("coaches", appId, network.getCoaches(appId), local.getCoaches(appId));
    }

    @Override
    public Observable<ArrayList<Player>> getPlayers(String appId) {
        return fetch("players", appId, network.getPlayers(appId), local.getPlayers(appId));
    }
}
