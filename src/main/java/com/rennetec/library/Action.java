/*
 * Holds one action as an int type plus an ordered list of name/value pairs that callers append and
 * then look up by name. The class is Serializable, so it can be persisted along with whatever
 * object owns it.
 */
package com.rennetec.library;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Action implements Serializable
{

    private int type;
    private List nameValues;

    public Action(int type) {
        nameValues = new ArrayList();
        setType(type);
    }

    public void addNameValue(String name, String value) {
        nameValues.add(new NameValuePair(name, value));
    }

    public List getNameValues() {
        return nameValues;
    }

    public int getType() {
        return type;
    }

    /**
     * Scans every pair and keeps the last match, so a name added twice returns its latest value;
     * null when no pair matches.
     */
    public String getValue(String name) {
        String x = null;
        for (Object nameValue : nameValues) {
            NameValuePair item = (NameValuePair) nameValue;
            if (item.getName().equals(name))
                x = item.getValue();
        }
        return x;
    }

    public void setType(int type) {
        this.type = type;
    }
}
