/*
 * Tag-list row of type 1 whose string value and sort order are set at construction. Its grid size
 * defaults to 25 columns by 20 rows until setGridSize replaces both values together.
 */
package com.zaltatro.android.audiobook;

public class GridTagsItem extends AbstractTagItem<String> {

    private int columnCount = 25;
    private int rowCount = 20;

    public GridTagsItem(String value, int sortOrder) {
        setValue(value);
        setSortOrder(sortOrder);
    }

    public void setGridSize(int columnCount, int rowCount) {
        this.columnCount = columnCount;
        this.rowCount = rowCount;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public int getRowCount() {
        return rowCount;
    }

    @Override
    public int getType() {
        return 1;
    }
}
