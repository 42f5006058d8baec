package com.zaltatro.android.app.fanxing.bi.entity;

/** The p3 payload of the list exposure event; field names are the JSON keys. */
public class ListExpoBiEntity {
    private String sid;
    private String cid;
    private String subCid;
    private String listPageType;
    private int listPageEntry;
    private String show_type;
    private String entryFrom;
    private int entryMark;

    public String getSid() { return sid; }
    public void setSid(String sid) { this.sid = sid; }
    public String getCid() { return cid; }
    public void setCid(String cid) { this.cid = cid; }
    public String getSubCid() { return subCid; }
    public void setSubCid(String subCid) { this.subCid = subCid; }
    public String getListPageType() { return listPageType; }
    public void setListPageType(String listPageType) { this.listPageType = listPageType; }
    public int getListPageEntry() { return listPageEntry; }
    public void setListPageEntry(int listPageEntry) { this.listPageEntry = listPageEntry; }
    public String getShow_type() { return show_type; }
    public void setShow_type(String show_type) { this.show_type = show_type; }
    public String getEntryFrom() { return entryFrom; }
    public void setEntryFrom(String entryFrom) { this.entryFrom = entryFrom; }
    public int getEntryMark() { return entryMark; }
    public void setEntryMark(int entryMark) { this.entryMark = entryMark; }
}
