package com.zaltatro.fanxing.category.entity;

import com.zaltatro.fanxing.pro.imp.classify.ClassifyMore;

/**
 * What a category list hands its PK state dispatcher: the category shown, whether the list's tab is
 * selected, and the tab key the PK state is asked for under.
 */
public class PkStateModelBO {

    private ClassifyMore tab;
    private boolean fromOut;
    private int pkStateTabKey;

    public ClassifyMore getTab() {
        return tab;
    }

    public void setTab(ClassifyMore tab) {
        this.tab = tab;
    }

    public boolean isFromOut() {
        return fromOut;
    }

    public void setFromOut(boolean fromOut) {
        this.fromOut = fromOut;
    }

    public int getPkStateTabKey() {
        return pkStateTabKey;
    }

    public void setPkStateTabKey(int pkStateTabKey) {
        this.pkStateTabKey = pkStateTabKey;
    }
}
