package com.zaltatro.android.aiRead.playmgr;

import com.zaltatro.android.aiRead.entity.AIOpusBgMusicListModel;
import com.zaltatro.android.common.entity.INotObfuscateEntity;

/**
 * An AI-read work (opus): its text, the voice it is read with, its cover, its author, its radio and the background
 * song mixed under it. The page it came in and its number in the radio are kept beside.
 */
public class KGAIOpusData implements INotObfuscateEntity {
    private String production_id;
    private String radio_id;
    private String radio_title;
    private String title;
    private String content;
    private String img_url;
    private int img_width;
    private int img_height;
    private String label_name;
    private String audit_txt;
    private long userid;
    private String nickname;
    private String user_pic;
    private int is_follow;
    private int view_count;
    private int comment_count;
    private String add_time;
    /** The voice: speed, pitch and speaker of the reading. */
    private int type;
    private int spd;
    private int pit;
    private String per;
    private String mixsongid;
    private AIOpusBgMusicListModel.BGSongSummaryInfo bg_song;
    /** 1 when the work was listed from its radio. */
    private transient int from_type;
    private transient int hasRequestDetail;
    private transient int currentPage;
    private transient int indexId;

    public String getProduction_id() {
        return production_id;
    }

    public String getRadio_id() {
        return radio_id;
    }

    public void setRadio_id(String radio_id) {
        this.radio_id = radio_id;
    }

    public String getRadio_title() {
        return radio_title;
    }

    public void setRadio_title(String radio_title) {
        this.radio_title = radio_title;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImg_url() {
        return img_url;
    }

    public int getImg_width() {
        return img_width;
    }

    public int getImg_height() {
        return img_height;
    }

    public String getLabel_name() {
        return label_name;
    }

    /** The review note shown on the author's own unapproved work. */
    public String getAuditTxt() {
        return audit_txt;
    }

    public long getUserid() {
        return userid;
    }

    public void setUserid(long userid) {
        this.userid = userid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUser_pic() {
        return user_pic;
    }

    public boolean isFollowed() {
        return is_follow == 1;
    }

    public int getView_count() {
        return view_count;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public int getType() {
        return type;
    }

    public int getSpd() {
        return spd;
    }

    public int getPit() {
        return pit;
    }

    public String getPer() {
        return per;
    }

    public String getMixsongid() {
        return mixsongid;
    }

    public AIOpusBgMusicListModel.BGSongSummaryInfo getBgSong() {
        return bg_song;
    }

    public int getFrom_type() {
        return from_type;
    }

    public void setFrom_type(int from_type) {
        this.from_type = from_type;
    }

    public int getHasRequestDetail() {
        return hasRequestDetail;
    }

    public void setHasRequestDetail(int hasRequestDetail) {
        this.hasRequestDetail = hasRequestDetail;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getIndexId() {
        return indexId;
    }

    public void setIndexId(int indexId) {
        this.indexId = indexId;
    }
}
