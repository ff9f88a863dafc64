/*
 * Serializable value holder for a tag's integer code, label and description, with plain getters
 * and setters.
 */
package com.rennetec.library;

import java.io.Serializable;

public class TagData implements Serializable {
    private String label;
    private String description;
    private int code;

    /**
     * The first argument becomes the code, and all three values are stored through the setters.
     */
    public TagData(int i, String label, String description) {
        setCode(i);
        setLabel(label);
        setDescription(description);
    }

    public String getLabel() {
        return this.label;
    }

    public void setCode(int i) {
        this.code = i;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getCode() {
        return this.code;
    }
}
