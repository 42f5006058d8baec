/*
 * Mutable holder for a labelled stack capture: a depth, a label and description, and a list of
 * StackRow pairs of row index and long content. Setters store the given values directly, and depth
 * has no getter.
 */
package com.zaltatro.common.datacollect.stack;

import java.util.ArrayList;

public class StackSnapshot {
    int depth;
    String label, description;

    public void setLabel(String label) {
        this.label = label;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public static class StackRow {
        int rowIndex;
        long content;

        public StackRow(int rowIndex, long content) {
            this.rowIndex = rowIndex;
            this.content = content;
        }

        public int getRowIndex() {
            return rowIndex;
        }

        public long getContent() {
            return content;
        }

        @Override
        public String toString() {
            // Example: new StackRow(3, 42) prints "row:3 content:42".
            return "row:" + rowIndex + " content:" + content;
        }
    }
    ArrayList<StackRow> rows;

    public ArrayList<StackRow> getRows() {
        return rows;
    }

    public void setRows(ArrayList<StackRow> rows) {
        // Keeps the caller's list itself, so later changes to that list are visible through
        // getRows.
        this.rows = rows;
    }
    public void setDepth(int depth) {
        this.depth = depth;
    }

}
