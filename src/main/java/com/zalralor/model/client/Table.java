/*
 * Holds a titled grid of strings plus a list of highlighted strings, and is created through its
 * nested fluent Builder. Each Builder setter stores one value and returns the same builder, so
 * calls can be chained in any order before build. build hands the builder to the private
 * constructor, which takes the three values over, and fields never set stay null.
 */
package com.zalralor.model.client;

import java.io.Serializable;
import java.util.ArrayList;

public class Table implements Serializable {

    private String title;
    private String[][] matrix;
    private ArrayList<String> highlighted;

    /**
     * Stores the builder's array and list references as they are, so a caller who later edits its
     * matrix also changes this table's cells.
     */
    private Table(Builder builder) {
        title = builder.title;
        matrix = builder.matrix;
        highlighted = builder.highlighted;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String[][] getMatrix() {
        return matrix;
    }

    public void setMatrix(String[][] matrix) {
        this.matrix = matrix;
    }

    public ArrayList<String> getHighlighted() {
        return highlighted;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        // Only title and matrix are printed, and the matrix shows as the array's default object
        // text rather than its cells.
        return "Table{" +
                "title='" + title + '\'' +
                ", matrix='" + matrix + '\'' +
                '}';
    }

    public static final class Builder {
        private String title;
        private String[][] matrix;
        private ArrayList<String> highlighted;

        private Builder() {
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder matrix(String[][] matrix) {
            this.matrix = matrix;
            return this;
        }

        public Builder highlighted(ArrayList<String> highlighted) {
            this.highlighted = highlighted;
            return this;
        }

        public Table build() {
            return new Table(this);
        }
    }
}
