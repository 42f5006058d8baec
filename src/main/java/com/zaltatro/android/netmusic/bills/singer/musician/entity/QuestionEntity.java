/*
 * Models one question with its counters, flags, timestamps, latest-answer summary, creator, song
 * and pictures, and serves as a navigation list item. Most members are plain getter and setter
 * pairs. Several values exist under two names: id, reply_count, create_ts and qlikes are read only
 * by change(), which copies them into db_id, reply_total, create_time and like_total. Pictures are
 * kept both as string lists and as a ChatImageItem list built up through addPicture. The nested
 * song beans expose public fields instead of accessors.
 */
package com.zaltatro.android.netmusic.bills.singer.musician.entity;

import com.zaltatro.android.app.msgchat.image.entity.ChatImageItem;
import com.zaltatro.android.app.navigation.cards.NavigationItem;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.fanxing.base.entity.PtcBaseEntity;

import java.util.ArrayList;
import java.util.List;

public class QuestionEntity implements NavigationItem, PtcBaseEntity {
    private String update_time;
    private int singer_id;
    private int db_id;
    private int is_invitation;
    private int like_total;
    private int lastest_ans_is_kg;
    private int reply_total;
    private int is_star;
    private int is_deleted;
    private VideoListBean video_list;
    private int pic_audit;
    private AudioListBean audio_list;
    private int is_self;
    private String create_time;
    private int is_like;
    private String lastest_ans_time;
    private String lastest_ans_content;
    private KGSong song;
    /**
     * Starts as an empty ArrayList rather than null, so getPictureList and addPicture work before
     * any data arrives; song_list and pic_list stay null until their setters run.
     */
    private List<ChatImageItem> pictureList = new ArrayList<>();
    private List<SongListBean> song_list;
    private int lastest_ans_is_self;
    private int auth_status;
    private String content;
    private List<String> pic_list;
    private List<String> pic;

    private String create_ts;
    private String title;
    /**
     * Null until setCreator is called, and the creator's own star block may also be null.
     */
    private CreatorEntity creator;

    public CreatorEntity getCreator() {
        return creator;
    }

    public void setCreator(CreatorEntity creator) {
        this.creator = creator;
    }

    /**
     * Returns the field itself, so items added through addPicture appear in the list a caller
     * already holds.
     */
    public List<ChatImageItem> getPictureList() {
        return pictureList;
    }

    /**
     * Appends without a null or duplicate check, so adding the same item twice gives two entries.
     */
    public void addPicture(ChatImageItem itemInfo) {
        pictureList.add(itemInfo);
    }

    public KGSong getSong() {
        return song;
    }

    public void setSong(KGSong song) {
        this.song = song;
    }


    /**
     * Empty marker type: video_list carries nothing beyond whether it is null.
     */
    public static class VideoListBean implements PtcBaseEntity {
    }

    /**
     * Alternate-named counterparts of reply_total, like_total and db_id; they have no accessors
     * and only change() reads them.
     */
    private int reply_count;
    private int qlikes;
    private int id;

    /**
     * Overwrites the four canonical fields from their alternates unconditionally, so call it only
     * when the alternates were actually filled. Example: with id=42, reply_count=3, qlikes=7 and
     * create_ts set, getDb_id() then gives 42, getReply_total() 3, getLike_total() 7, and
     * getCreate_time() equals create_ts. If the alternates were never set, the same call resets
     * db_id, reply_total and like_total to 0 and create_time to null. A second call gives the same
     * result as the first.
     */
    public void change() {
        db_id = id;
        reply_total = reply_count;
        create_time = create_ts;
        like_total = qlikes;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public int getIs_star() {
        return is_star;
    }

    public void setIs_star(int is_star) {
        this.is_star = is_star;
    }

    public int getIs_deleted() {
        return is_deleted;
    }

    public void setIs_deleted(int is_deleted) {
        this.is_deleted = is_deleted;
    }

    public int getLastest_ans_is_kg() {
        return lastest_ans_is_kg;
    }

    public void setLastest_ans_is_kg(int lastest_ans_is_kg) {
        this.lastest_ans_is_kg = lastest_ans_is_kg;
    }

    public VideoListBean getVideo_list() {
        return video_list;
    }

    public void setVideo_list(VideoListBean video_list) {
        this.video_list = video_list;
    }

    public int getPic_audit() {
        return pic_audit;
    }

    public void setPic_audit(int pic_audit) {
        this.pic_audit = pic_audit;
    }

    public AudioListBean getAudio_list() {
        return audio_list;
    }

    public void setAudio_list(AudioListBean audio_list) {
        this.audio_list = audio_list;
    }

    public int getIs_self() {
        return is_self;
    }

    public void setIs_self(int is_self) {
        this.is_self = is_self;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getIs_like() {
        return is_like;
    }

    public void setIs_like(int is_like) {
        this.is_like = is_like;
    }

    public String getLastest_ans_time() {
        return lastest_ans_time;
    }

    public void setLastest_ans_time(String lastest_ans_time) {
        this.lastest_ans_time = lastest_ans_time;
    }

    public String getLastest_ans_content() {
        return lastest_ans_content;
    }

    public void setLastest_ans_content(String lastest_ans_content) {
        this.lastest_ans_content = lastest_ans_content;
    }

    public int getLastest_ans_is_self() {
        return lastest_ans_is_self;
    }

    public void setLastest_ans_is_self(int lastest_ans_is_self) {
        this.lastest_ans_is_self = lastest_ans_is_self;
    }

    public int getAuth_status() {
        return auth_status;
    }

    public void setAuth_status(int auth_status) {
        this.auth_status = auth_status;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getLike_total() {
        return like_total;
    }

    public void setLike_total(int like_total) {
        this.like_total = like_total;
    }

    public int getSinger_id() {
        return singer_id;
    }

    public void setSinger_id(int singer_id) {
        this.singer_id = singer_id;
    }

    public int getReply_total() {
        return reply_total;
    }

    public void setReply_total(int reply_total) {
        this.reply_total = reply_total;
    }

    public int getDb_id() {
        return db_id;
    }

    public void setDb_id(int db_id) {
        this.db_id = db_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIs_invitation() {
        return is_invitation;
    }

    public void setIs_invitation(int is_invitation) {
        this.is_invitation = is_invitation;
    }

    public List<SongListBean> getSong_list() {
        return song_list;
    }

    public void setSong_list(List<SongListBean> song_list) {
        this.song_list = song_list;
    }

    public List<String> getPic_list() {
        return pic_list;
    }

    public void setPic_list(List<String> pic_list) {
        this.pic_list = pic_list;
    }

    /**
     * Song entry attached to a question; every field is public and read or written directly.
     * Flag-like fields such as is_publish and is_original are typed String, not int, so compare
     * them as strings.
     */
    public static class SongListBean implements PtcBaseEntity {

        public AudioInfoBean audio_info;
        public int audio_id;
        public String name;
        public String ori_audio_name;
        public String author_name;
        public String is_publish;
        public String hash;
        public String language;
        public String pic;
        public String extname;
        public String songname;
        public String remark;
        public String is_original;
        public String mixsong_type;
        public String suffix_audio_name;
        public String is_search;
        public String bpm_desc;
        public String version;
        public String singer_name;
        public String bpm_type;
        public String bpm;
        public String publish_date;
        public String official_songname;
        /**
         * album_audio_id is the only long field here; audio_id is an int.
         */
        public long album_audio_id;

        /**
         * Per-quality file data for a song: hash, file size, time length and privilege each have
         * separate fields for the _128, _320, _flac, _high and _super tiers.
         */
        public static class AudioInfoBean implements PtcBaseEntity {

            public String audio_group_id;
            public int audio_id;
            public int bitrate;
            /**
             * Unlike the int bitrate, the per-tier bitrates are Strings and need parsing before
             * any numeric use.
             */
            public String bitrate_flac;
            public String bitrate_high;
            public String bitrate_super;
            public String extname;
            public String extname_super;
            public int fail_process;
            public int filesize;
            public int filesize_128;
            public int filesize_320;
            public int filesize_flac;
            public int filesize_high;
            public int filesize_super;
            public String hash;
            public String hash_128;
            public String hash_320;
            public String hash_flac;
            public String hash_high;
            public String hash_super;
            public String is_file_head;
            public String is_file_head_320;
            public int old_cpy;
            public int pay_type;
            public int privilege;
            public int privilege_128;
            public int privilege_320;
            public int privilege_flac;
            public int privilege_high;
            public int privilege_super;
            public int timelength;
            public int timelength_128;
            public int timelength_320;
            public int timelength_flac;
            public int timelength_high;
            public int timelength_super;
            public String type;

        }
    }

    /**
     * Empty marker type, like VideoListBean.
     */
    public static class AudioListBean implements PtcBaseEntity {
    }

    /**
     * Always returns 0, so every question shares one view type as a navigation item.
     */
    @Override
    public int getViewType() {
        return 0;
    }
}
