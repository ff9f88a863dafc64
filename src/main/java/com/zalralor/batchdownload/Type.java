package com.zalralor.batchdownload;

/** What a batch download transaction fetches: an image into the cache, or a data feed through DataAccess. */
public enum Type {
    Image, DataFeed
}
