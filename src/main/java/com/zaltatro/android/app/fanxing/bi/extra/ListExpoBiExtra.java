package com.zaltatro.android.app.fanxing.bi.extra;

/**
 * What a list screen tells the BI reports about itself when its list is shown: the category (cid,
 * subCid), the page type and how the page was entered, the show type, where the user came from,
 * the recommendation payload, and the key of the BI session (sid) the events belong to.
 */
public class ListExpoBiExtra {
    private String sidKey;
    private String cid;
    private String subCid;
    private String listPageType;
    private int listPageEntryType;
    private String show_type;
    private String entryFrom;
    private int entryMark;
    private String recomJson;
    private boolean featureItem;

    public String getSidKey() { return sidKey; }
    public void setSidKey(String sidKey) { this.sidKey = sidKey; }
    public String getCid() { return cid; }
    public void setCid(String cid) { this.cid = cid; }
    public String getSubCid() { return subCid; }
    public void setSubCid(String subCid) { this.subCid = subCid; }
    public String getListPageType() { return listPageType; }
    public void setListPageType(String listPageType) { this.listPageType = listPageType; }
    public int getListPageEntryType() { return listPageEntryType; }
    public void setListPageEntryType(int listPageEntryType) { this.listPageEntryType = listPageEntryType; }
    public String getShow_type() { return show_type; }
    public void setShow_type(String show_type) { this.show_type = show_type; }
    public String getEntryFrom() { return entryFrom; }
    public void setEntryFrom(String entryFrom) { this.entryFrom = entryFrom; }
    public int getEntryMark() { return entryMark; }
    public void setEntryMark(int entryMark) { this.entryMark = entryMark; }
    public String getRecomJson() { return recomJson; }
    public void setRecomJson(String recomJson) { this.recomJson = recomJson; }
    /** True for an item of a feature (special) block rather than of the plain list. */
    public boolean isFeatureItem() { return featureItem; }
    public void setFeatureItem(boolean featureItem) { this.featureItem = featureItem; }
}
