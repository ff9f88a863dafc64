package com.CyroDor;

class SectionEntry {
    public String name;
    public String label;
    public String toggleKey;
    public String actionMethod;

    final CyroDor activity;
    SectionEntry(CyroDor parent) {
        activity = parent;
    }
}
