package com.zalralor.source;

import com.zalralor.model.client.Coach;
import com.zalralor.model.client.Player;
import com.zalralor.model.server.ServerTable;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Observable;

/** The sports data last received, kept in memory for this run: empty until the network has answered. */
public class LocalDataSource implements DataSource {

    private static final Map<String, Object> store = new ConcurrentHashMap<>();

    public LocalDataSource() {
    }

    void save(String kind, String appId, Object data) {
        store.put(kind + "/" + appId, data);
    }

    @SuppressWarnings("unchecked")
    private <T> Observable<T> load(String kind, String appId) {
        Object data = store.get(kind + "/" + appId);
        return data == null ? Observable.<T>empty() : Observable.just((T) data);
    }

    @Override
    public Observable<ArrayList<ServerTable>> getStatistics(String appId) {
        return load("statistics", appId);
    }

    @Override
    public Observable<ArrayList<ServerTable>> getStandings(String appId) {
        return load("standings", appId);
    }

    @Override
    public Observable<ArrayList<Coach>> getCoaches(String appId) {
        return load("coaches", appId);
    }

    @Override
    public Observable<ArrayList<Player>> getPlayers(String appId) {
        return load("players", appId);
    }
}
