package com.torreza.pc_indoormapoverlaylib;

/**
 * The folder holding a venue's files, handed in by the app to Manager.initializeAsync
 */
public abstract class AbstractFolder
{
    public abstract AbstractFile[] listFiles();

    /**
     * @return the file of that name in this folder, whether it exists or not
     */
    public abstract AbstractFile file(String name);
}
