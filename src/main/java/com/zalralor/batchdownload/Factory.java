package com.zalralor.batchdownload;

/**
 * Makes the batch's transactions, numbered in the order they are made: a level's transactions are
 * made while the level before it runs, so the numbering restarts (resetIdGenerator) as each level starts.
 */
public final class Factory {
    private static int nextId;

    private Factory() {
    }

    public static synchronized Transaction newTransaction(String url, Type type) {
        return new Transaction(nextId++, url, type, null);
    }

    /** a data feed transaction, parsed by DataAccess as feedType */
    public static synchronized Transaction newTransaction(String url, String feedType) {
        return new Transaction(nextId++, url, Type.DataFeed, feedType);
    }

    static synchronized int nextId() {
        return nextId++;
    }

    public static synchronized void resetIdGenerator() {
        nextId = 0;
    }
}
