package com.zaltatro.android.netmusic.bills.rankinglist.albumrank.entity;

/**
 * One album of the album sales ranking, as the ranking answer lists it (Gson fills the fields by
 * the answer's key names).
 */
public class ListEntity {

    private String img;
    private String albumname;
    private String singername;
    /** 1 when the album sells single tracks, so the single-track count is shown. */
    private int is_can_single;
    private int single_buy_num;
    private int buy_count;
    /** 1 when a tap opens the album's buy page. */
    private int is_can_goto_buy_page;
    /** 1 when the album is new on the list, which then shows no ranking change. */
    private int is_new;
    /** Places gained since the last list; negative when the album fell. */
    private int ranking_change;
    /** A picture shown in place of the sale tag. */
    private String rank_pic;
    private int is_for_sale;
    private int special_tag;
    private String update_time;

    public String getImg() {
        return img;
    }

    public String getAlbumname() {
        return albumname;
    }

    public String getSingername() {
        return singername;
    }

    public int getIs_can_single() {
        return is_can_single;
    }

    public int getSingle_buy_num() {
        return single_buy_num;
    }

    public int getBuy_count() {
        return buy_count;
    }

    public int getIs_can_goto_buy_page() {
        return is_can_goto_buy_page;
    }

    public int getIs_new() {
        return is_new;
    }

    public int getRanking_change() {
        return ranking_change;
    }

    public String getRank_pic() {
        return rank_pic;
    }

    public int getIs_for_sale() {
        return is_for_sale;
    }

    public int getSpecial_tag() {
        return special_tag;
    }

    public String getUpdate_time() {
        return update_time;
    }
}
