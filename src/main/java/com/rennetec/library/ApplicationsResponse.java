package com.rennetec.library;

import java.util.ArrayList;

// The application data the manager server returns: beacon UUIDs and client configuration overrides
public class ApplicationsResponse {
    private ArrayList primaryList = new ArrayList();
    private ArrayList secondaryList = new ArrayList();

    public ArrayList getPrimaryList() { return primaryList; }

    public void setPrimaryList(ArrayList list) { primaryList = list; }

    public ArrayList getSecondaryList() { return secondaryList; }

    public void setSecondaryList(ArrayList list) { secondaryList = list; }
}
