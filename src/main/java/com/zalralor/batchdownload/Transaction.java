package com.zalralor.batchdownload;

import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

/**
 * One download of the batch: its URL, type (and the feed type DataAccess parses it as), the rows it
 * brought, and what runs once it is done (queuing the next level's transactions).
 */
public class Transaction {
    private final int id;
    private String url;
    private final Type type;
    private String feedType;
    private final List<DataRow> results = new ArrayList<>();
    private volatile boolean complete;
    private Object dataModel;
    private Runnable finishedRunnable;

    /** a data feed transaction, numbered by the Factory; its URL and feed type are set after */
    public Transaction() {
        this(Factory.nextId(), null, Type.DataFeed, null);
    }

    Transaction(int id, String url, Type type, String feedType) {
        this.id = id;
        this.url = url;
        this.type = type;
        this.feedType = feedType;
    }

    /** its place in its level's list, which the data callbacks find it by */
    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public Type getType() {
        return type;
    }

    public String getFeedType() {
        return feedType;
    }

    public void setFeedType(String feedType) {
        this.feedType = feedType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<DataRow> getResults() {
        return results;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public Object getDataModel() {
        return dataModel;
    }

    public void setDataModel(Object dataModel) {
        this.dataModel = dataModel;
    }

    public Runnable getFinishedRunnable() {
        return finishedRunnable;
    }

    public void setFinishedRunnable(Runnable finishedRunnable) {
        this.finishedRunnable = finishedRunnable;
    }
}
