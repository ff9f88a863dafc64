package com.zalralor.source;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalralor.config.ConfigHelper;
import com.zalralor.model.client.Coach;
import com.zalralor.model.client.Player;
import com.zalralor.model.server.ServerTable;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import io.reactivex.Observable;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The sports data from the backend (ConfigHelper.getServer()): JSON arrays, read with Gson over OkHttp. */
public class NetworkDataSource implements DataSource {

    private final Gson gson;
    private final OkHttpClient client;

    public NetworkDataSource(Gson gson, OkHttpClient client) {
        this.gson = gson;
        this.client = client;
    }

    @Override
    public Observable<ArrayList<ServerTable>> getStatistics(String appId) {
        return get("statistics", appId, new TypeToken<ArrayList<ServerTable>>() {}.getType());
    }

    @Override
    public Observable<ArrayList<ServerTable>> getStandings(String appId) {
        return get("standings", appId, new TypeToken<ArrayList<ServerTable>>() {}.getType());
    }

    @Override
    public Observable<ArrayList<Coach>> getCoaches(String appId) {
        return get("roster/coaches", appId, new TypeToken<ArrayList<Coach>>() {}.getType());
    }

    @Override
    public Observable<ArrayList<Player>> getPlayers(String appId) {
        return get("roster/players", appId, new TypeToken<ArrayList<Player>>() {}.getType());
    }

    private <T> Observable<T> get(final String path, final String appId, final Type type) {
        return Observable.fromCallable(() -> {
            HttpUrl url = HttpUrl.get(ConfigHelper.getServer() + "/services/" + path).newBuilder()
                    .addQueryParameter("app_id", appId).build();
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful() || response.body() == null)
                    throw new IOException("HTTP " + response.code() + " for " + url);
                T result = gson.fromJson(response.body().charStream(), type);
                if (result == null)
                    throw new IOException("No data at " + url);
                return result;
            }
        });
    }
}
