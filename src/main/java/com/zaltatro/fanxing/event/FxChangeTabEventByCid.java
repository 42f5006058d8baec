package com.zaltatro.fanxing.event;

/**
 * Asks the recommend page to select the tab of the category with this id, key and name.
 */
public class FxChangeTabEventByCid {

    private final int cId;
    private final String cKey;
    private final String cName;

    public FxChangeTabEventByCid(int cId, String cKey, String cName) {
        this.cId = cId;
        this.cKey = cKey;
        this.cName = cName;
    }

    public int getcId() {
        return cId;
    }

    public String getcKey() {
        return cKey;
    }

    public String getcName() {
        return cName;
    }
}
