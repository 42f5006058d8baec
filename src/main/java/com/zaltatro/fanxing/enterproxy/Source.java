package com.zaltatro.fanxing.enterproxy;

/**
 * Where an entry into a live room comes from. The builder that opens a room carries it as a
 * Serializable extra, and the stream reports send its code and description.
 * <p>
 * The server's codes of the sources aren't known to this code base, so each source's code is its
 * place in this list (from 1), and its description is its name. The entry points write P1, P2 and
 * the tab type on the shared constant right before they hand it on.
 */
public enum Source {
    FX_MIME_REAL_SING,
    FX_MIME_RECOMMEND,
    FX_PLAYER_FOLLOW,
    FX_PLAYER_RECOMMEND,
    FX_SONG_RECOMMEND,
    FX_SYS_TASK_RANDOM_ENTRY_ROOM,
    HOUR_RANK,
    KAN_CLASS,
    KAN_FOCUS_TAB_FOLLOW,
    KAN_FOCUS_TAB_FOLLOW_OUT,
    KAN_FOCUS_TAB_RECOMMEND,
    KAN_FOCUS_TAB_RECOMMEND_OUT,
    KAN_FROM_TING_SEARCH_PLAYING_ANCHOR,
    KAN_MAIN,
    KAN_MAIN_FOLLOWED,
    KAN_MAIN_OUT,
    KAN_OFFICIAL_RECOMMEND,
    KAN_SWITCH_SCREEN,
    KG_LONG_RADIO_FOR_PLAYER_STAR,
    KG_LONG_RADIO_ONLINE_STAR,
    KG_SONGSHEET_ONLINE_STAR,
    OTHER,
    PLAY_PAGE_SV,
    SCREEN_LOCK,
    SEARCH_SONG_ITEM_SINGER_ENTRY_ROOM,
    TING_BUBBLE,
    TING_COMMENT_AD,
    TING_COMMON_DIALOG,
    TING_DOWN_LOAD_MUSIC,
    TING_DYNAMIC,
    TING_FAV_MUSIC,
    TING_KU_PASS,
    TING_LIB_PLAY_LIST_MUSIC,
    TING_LOCAL_MUSIC,
    TING_MAIN_BANNER,
    TING_MAIN_FOLLOWED,
    TING_MAIN_REC,
    TING_MAIN_TOP_BANNER,
    TING_MINE_PLAY_LIST_MUSIC,
    TING_MSG_CHAT,
    TING_MUSIC_CLOUD_MUSIC,
    TING_MV,
    TING_MV_PLAYER,
    TING_MV_TAB_REC,
    TING_NEW_SONG,
    TING_RECENT_MUSIC,
    TING_REC_ALL,
    TING_SEARCH,
    TING_SINGER,
    TING_STAR_LIVE,
    TING_USER_INFO_FOLLOW,
    TING_VIDEO_FOCUS_TAB,
    TING_VIDEO_TAB,
    TING_YINFU_PLAYER_POP,
    URI_BANNER,
    URI_FLASH;

    private String p1;
    private String p2;
    private int tabType = -1;

    /** The client type sent with an entry. */
    public int getValue() {
        return ordinal() + 1;
    }

    /** The id that the stream reports compare sources by. */
    public int getNewId() {
        return ordinal() + 1;
    }

    public String getDesc() {
        return name().toLowerCase();
    }

    public String getP1() {
        return p1;
    }

    public void setP1(String p1) {
        this.p1 = p1;
    }

    public String getP2() {
        return p2;
    }

    public void setP2(String p2) {
        this.p2 = p2;
    }

    public int getTabType() {
        return tabType;
    }

    public void setTabType(int tabType) {
        this.tabType = tabType;
    }
}
