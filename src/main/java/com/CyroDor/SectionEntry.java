package com.CyroDor;

class SectionEntry {
    public String name;
    public String label;
    public String universe;
    public String fixture;

    final CyroDor activity;
    SectionEntry(CyroDor parent) {
        activity = parent;
    }
}
