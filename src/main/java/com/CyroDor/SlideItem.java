package com.CyroDor;

class SlideItem {
    final CyroDor owner;
    public String fileName;
    public int fadeInMillis;
    public int displayMillis;


    SlideItem ( CyroDor owner) {
        this.owner = owner;
    }

}
