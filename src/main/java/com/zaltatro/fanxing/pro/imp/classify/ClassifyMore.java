package com.zaltatro.fanxing.pro.imp.classify;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * One category tab of the live hall: its id, name, key and icon, whether the user may reorder it
 * (orderable 0 keeps it fixed in place), how its list refreshes, and its sub-categories. A tab
 * without a key has an empty one. Stored and read with Gson, so the field names are the JSON keys.
 */
public class ClassifyMore implements Serializable {
    private int cId;
    private String cName;
    private String cKey = "";
    private String cIcon;
    private int orderable;
    private int refreshMode;
    private List<ClassifyMore> cList;

    public int getcId() {
        return cId;
    }

    public void setcId(int cId) {
        this.cId = cId;
    }

    public String getcName() {
        return cName;
    }

    public void setcName(String cName) {
        this.cName = cName;
    }

    public String getcKey() {
        return cKey;
    }

    public void setcKey(String cKey) {
        this.cKey = cKey;
    }

    public String getcIcon() {
        return cIcon;
    }

    public void setcIcon(String cIcon) {
        this.cIcon = cIcon;
    }

    public int getOrderable() {
        return orderable;
    }

    public void setOrderable(int orderable) {
        this.orderable = orderable;
    }

    public boolean isFixed() {
        return orderable == 0;
    }

    public int getRefreshMode() {
        return refreshMode;
    }

    public void setRefreshMode(int refreshMode) {
        this.refreshMode = refreshMode;
    }

    public List<ClassifyMore> getcList() {
        return cList;
    }

    /** The key a tab is kept under: its cKey, or its id when it has none. */
    public String getTabKey() {
        return TextUtils.isEmpty(cKey) ? String.valueOf(cId) : cKey;
    }
}
