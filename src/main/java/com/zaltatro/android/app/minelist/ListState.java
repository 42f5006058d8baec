/*
 * Holds paging counters, texts and flags for one list section, and maps its stateCode to a display
 * type.
 */
package com.zaltatro.android.app.minelist;

public class ListState {

    public int pageIndex;
    public int pageSize;
    public int itemCount;
    public String title;
    public String subtitle;

    public boolean visible;
    public boolean loaded;
    public boolean checked;
    public int stateCode;

    // Maps the state code to a display type
    public int getDisplayType() {
        // Codes 6, 7 and 8 map to 1, 2 and 3; any other code, including the default 0, gives 4.
        switch (stateCode) {
            case 6:
                return 1;
            case 7:
                return 2;
            case 8:
                return 3;
            default:
                return 4;
        }
    }

}
