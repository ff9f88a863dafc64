/*
 * Carries one statistics table as received from the server, with fields filled from JSON through
 * Gson's SerializedName keys "title", "headers", "values" and "highlighted". Headers are a single
 * list of items and values are a list of rows of items, each item a key/value pair in the nested
 * KeyValueItem type. StatisticsMapper reads these through the getters to build the client Table,
 * placing the headers above the value rows.
 */
package com.zalralor.model.server;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ServerTable implements Serializable {
    @SerializedName("title")
    private String title;
    /**
     * One item per column; StatisticsMapper takes the column count from this list's size.
     */
    @SerializedName("headers")
    private ArrayList<KeyValueItem> headerItems;
    /**
     * Outer list is rows, inner list is cells of a row in column order.
     */
    @SerializedName("values")
    private ArrayList<ArrayList<KeyValueItem>> valueItems;
    /**
     * Passed through unchanged to the client Table.
     */
    @SerializedName("highlighted")
    private ArrayList<String> highlighted;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<KeyValueItem> getHeaderItems() {
        return headerItems;
    }

    public void setHeaderItems(ArrayList<KeyValueItem> headerItems) {
        this.headerItems = headerItems;
    }

    public ArrayList<ArrayList<KeyValueItem>> getValueItems() {
        return valueItems;
    }

    public void setValueItems(ArrayList<ArrayList<KeyValueItem>> valueItems) {
        this.valueItems = valueItems;
    }

    public ArrayList<String> getHighlighted() {
        return highlighted;
    }

    public void setHighlighted(ArrayList<String> highlighted) {
        this.highlighted = highlighted;
    }

    /**
     * Prints only the title.
     */
    @Override
    public String toString() {
        return "ServerTable{" +
                "title='" + title + '\'' +
                '}';
    }

    /**
     * One cell: StatisticsMapper uses only its value, so the key is kept but not shown in the
     * matrix.
     */
    public static class KeyValueItem implements Serializable {
        @SerializedName("key")
        private String key;
        @SerializedName("value")
        private String value;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return "KeyValueItem{" +
                    "key='" + key + '\'' +
                    "value='" + value + '\'' +
                    '}';
        }
    }
}
