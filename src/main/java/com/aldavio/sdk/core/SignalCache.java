package com.aldavio.sdk.core;

import com.aldavio.sdk.core.internal.cache.SignalCacheInternal;

import java.io.File;

/**
 * The SDK's download cache for content (zipped web content is unpacked beside its archive).
 */
public abstract class SignalCache {

    public interface CacheCallback {
        void onFileAvailable(String url, File file);

        void onFileFailed(String url, String error, Exception e);
    }

    public interface OperationCallback {
        void operationComplete();
    }

    public static SignalCache get() {
        return SignalCacheInternal.getInternal();
    }

    public abstract boolean cacheFileExists(String url);

    public abstract String getCacheArchivePath(String cacheFileUrl);

    /**
     * @return the cached file, or null while it is downloaded (the callback then hears of it)
     */
    public abstract File getCacheFile(String url, CacheCallback callback);

    public abstract void reset();
}
