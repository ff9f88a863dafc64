package com.torreza.pc_indoormapoverlaylib;

public interface IArrows {
    void remove();
}
