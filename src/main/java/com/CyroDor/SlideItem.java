/*
 * Record for one slide: image file name, hold time and fade time.
 */
package com.CyroDor;

class SlideItem {
    final CyroDor owner;
    public String fileName;
    public int holdMillis;
    public int fadeMillis;


    SlideItem ( CyroDor owner) {
        this.owner = owner;
    }

}
