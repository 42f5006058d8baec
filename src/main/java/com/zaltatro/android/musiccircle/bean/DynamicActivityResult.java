package com.zaltatro.android.musiccircle.bean;

import java.util.List;

/**
 * A page of an activity's dynamics: the activity, its share permission, its tabs (and which one is
 * selected), the dynamics, and the cursor (value) that the next page starts from.
 */
public class DynamicActivityResult {

    private DynamicActivityEntity dynamicActivityEntity;
    private DynamicSharePermission dynamicSharePermission;
    private List<AcTabTitle> acTabTitles;
    private int defSelected;
    private boolean showRank;
    private List<DynamicEntity> listDynamics;
    private long value;
    private String dybi;

    public DynamicActivityEntity getDynamicActivityEntity() {
        return dynamicActivityEntity;
    }

    public void setDynamicActivityEntity(DynamicActivityEntity dynamicActivityEntity) {
        this.dynamicActivityEntity = dynamicActivityEntity;
    }

    public DynamicSharePermission getDynamicSharePermission() {
        return dynamicSharePermission;
    }

    public void setDynamicSharePermission(DynamicSharePermission dynamicSharePermission) {
        this.dynamicSharePermission = dynamicSharePermission;
    }

    public List<AcTabTitle> getAcTabTitles() {
        return acTabTitles;
    }

    public int getDefSelected() {
        return defSelected;
    }

    public void setDefSelected(int defSelected) {
        this.defSelected = defSelected;
    }

    public boolean isShowRank() {
        return showRank;
    }

    public void setShowRank(boolean showRank) {
        this.showRank = showRank;
    }

    public List<DynamicEntity> getListDynamics() {
        return listDynamics;
    }

    public void setListDynamics(List<DynamicEntity> listDynamics) {
        this.listDynamics = listDynamics;
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public String getDybi() {
        return dybi;
    }

    public void setDybi(String dybi) {
        this.dybi = dybi;
    }
}
