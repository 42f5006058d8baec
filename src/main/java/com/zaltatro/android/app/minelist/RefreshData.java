package com.zaltatro.android.app.minelist;

/**
 * The data of the divider row that the mine lists put before the rows of a fresh load. The row
 * shows no fields of its own; the item only marks where it stands.
 */
public class RefreshData {
}
