package com.zaltatro.android.netmusic.ablumstore.entity;

import java.io.Serializable;

/**
 * An album of the album store (digital albums): what the lists show of it, its price and pay
 * marks, and how many copies the user bought (which may be given away through its topic).
 */
public class StoreAlbum implements Serializable {

    public int albumid;
    public String albumname;
    public int singerid;
    public String singername;
    public String img;
    public String intro;
    /** The album's sale privilege, as PrivilegeUtils reads it. */
    public int privilege;
    public int kubi_price;
    /** How many copies were sold. */
    public int buy_count;
    /** How many copies this user bought; more than one may be given away. */
    public int album_my_buy_count;
    /** The fan topic that giving copies goes through; 0 when there is none. */
    public int topic_id;
    public String special_tag;

    public String getSpecial_tag() {
        return special_tag;
    }
}
