/*
 * Plain public-field record pairing a name and image URL with count, id and type.
 */
package com.zaltatro.framework.netmusic.bills.entity;

public class BillEntry {
    public String name;
    public String imgUrl;
    public int count;
    public long id;
    public int type;
}
