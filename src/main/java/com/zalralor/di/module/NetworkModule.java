package com.zalralor.di.module;

import com.google.gson.Gson;
import com.zalralor.source.NetworkDataSource;

import java.util.concurrent.TimeUnit;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import okhttp3.OkHttpClient;

/** The HTTP client, the JSON reader and the backend data source made of them. */
@Module
public class NetworkModule {

    @Singleton
    @Provides
    OkHttpClient provideOkClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    @Singleton
    @Provides
    Gson provideGson() {
        return new Gson();
    }

    @Singleton
    @Provides
    NetworkDataSource provideApi(Gson gson, OkHttpClient okHttpClient) {
        return new NetworkDataSource(gson, okHttpClient);
    }
}
