/*
 * Record for one seating-picker entry: its section name, universe and fixture numbers.
 */
package com.CyroDor;

class SectionItem {
    final CyroDor owner;
    public String sectionName;
    public int sectionUniverse;
    public int sectionFixture;


    SectionItem  ( CyroDor owner) {
        this.owner = owner;

    }

}
