package com.torreza.pc_indoormapoverlaylib;

import java.io.InputStream;

/**
 * A file of a venue, handed in by the app (from assets, storage, ...)
 */
public abstract class AbstractFile
{
    public abstract String getName();

    /**
     * @return the file's content, or null if it can't be read
     */
    public abstract InputStream getInputStream();
}
