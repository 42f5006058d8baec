package com.zaltatro.android.app.common.comment.entity;

import com.google.gson.Gson;
import com.zaltatro.dto.sing.opus.PBOpusInfo;
import com.zaltatro.framework.share.entity.ExtendTrace;

import java.util.ArrayList;

/**
 * What a comment says and carries: its text, images, playlist, MV, opus, #topics and @users. It is what the
 * input panel builds, what is posted, and what the keyboard cache keeps as JSON.
 */
public class CommentContentEntity {

    private String content;
    private boolean fromPaste;
    private String cacheKey;
    private String hash;
    private String mixId;
    private boolean mzSyncable;
    private String rcmdLabel;
    private ArrayList<ImagesBean> images = new ArrayList<>();
    private Playlist playlist;
    /** the KTV recording that the comment carries */
    private CmtKtvOpusEntity opus;
    /** the recording as the KTV app described it, kept with a draft to show it again */
    private transient PBOpusInfo pbOpusInfo;
    private MVInfo mvinfo;
    private ArrayList<SubjectHashBean> subject_hash;
    private ArrayList<AtUserBean> atlist;
    private transient ExtendTrace extendTrace;

    public CommentContentEntity() {
    }

    public CommentContentEntity(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content, boolean fromPaste) {
        this.content = content;
        this.fromPaste = fromPaste;
    }

    public boolean isFromPaste() {
        return fromPaste;
    }

    public void setFromPaste(boolean fromPaste) {
        this.fromPaste = fromPaste;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public String getHash() {
        return hash;
    }

    public String getMixId() {
        return mixId;
    }

    public void setMixId(String mixId) {
        this.mixId = mixId;
    }

    public void setMZSyncable(boolean mzSyncable) {
        this.mzSyncable = mzSyncable;
    }

    public void setRcmdLabel(String rcmdLabel) {
        this.rcmdLabel = rcmdLabel;
    }

    public ArrayList<ImagesBean> getImages() {
        return images;
    }

    public void setImages(ArrayList<ImagesBean> images) {
        this.images = images == null ? new ArrayList<ImagesBean>() : images;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public CmtKtvOpusEntity getOpus() {
        return opus;
    }

    public void setOpus(CmtKtvOpusEntity opus) {
        this.opus = opus;
    }

    public PBOpusInfo getPbOpusInfo() {
        return pbOpusInfo;
    }

    public void setPbOpusInfo(PBOpusInfo pbOpusInfo) {
        this.pbOpusInfo = pbOpusInfo;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    public MVInfo getMvinfo() {
        return mvinfo;
    }

    public void setMvinfo(MVInfo mvinfo) {
        this.mvinfo = mvinfo;
    }

    public ArrayList<SubjectHashBean> getSubject_hash() {
        return subject_hash;
    }

    public void addSubjectHashBean(SubjectHashBean bean) {
        if (subject_hash == null) {
            subject_hash = new ArrayList<>();
        }
        subject_hash.add(bean);
    }

    public ArrayList<AtUserBean> getAtlist() {
        return atlist;
    }

    public void setAtlist(ArrayList<AtUserBean> atlist) {
        this.atlist = atlist;
    }

    /** The text as shown: the @users it names that the text lacks are put in front of it. */
    public String getContentFormatted() {
        StringBuilder builder = new StringBuilder();
        if (atlist != null) {
            for (AtUserBean user : atlist) {
                String at = "@" + user.name;
                if (user.name != null && (content == null || !content.contains(at))) {
                    builder.append(at).append(' ');
                }
            }
        }
        return builder.append(content == null ? "" : content).toString();
    }

    public ExtendTrace getExtendTrace() {
        return extendTrace;
    }

    public void setExtendTrace(ExtendTrace extendTrace) {
        this.extendTrace = extendTrace;
    }

    public String toJsonString() {
        return new Gson().toJson(this);
    }

    /** An image of a comment: mark tells its kind (1 picture, 2 long-comment picture, 6 gif ...). */
    public static class ImagesBean {
        private String id;
        private String url;
        private String urlDynamic;
        private String localPath;
        private int width;
        private int height;
        private int mark;
        private boolean scalable = true;

        public String getId() { return id; }
        public String getUrl() { return url; }
        public void setUrl(String url) { this.url = url; }
        public String getUrlDynamic() { return urlDynamic; }
        public void setUrlDynamic(String urlDynamic) { this.urlDynamic = urlDynamic; }
        public String getLocalPath() { return localPath; }
        public void setLocalPath(String localPath) { this.localPath = localPath; }
        public int getWidth() { return width; }
        public void setWidth(int width) { this.width = width; }
        public int getHeight() { return height; }
        public void setHeight(int height) { this.height = height; }
        public int getMark() { return mark; }
        public void setMark(int mark) { this.mark = mark; }
        public boolean isScalable() { return scalable; }
        public void setScalable(boolean scalable) { this.scalable = scalable; }

        /** The text of an emoji or gif image (what it says, shown with its preview). */
        private String text;

        public String getText() { return text; }
        public void setText(String text) { this.text = text; }
    }

    /** A playlist attached to a comment; is_del is 1 once it was deleted. */
    public static class Playlist {
        private String id;
        private String gid;
        private String name;
        private String author;
        private String cover;
        private long user_id;
        private int audio_total;
        private int is_del;
        private String source;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getGid() { return gid; }
        public void setGid(String gid) { this.gid = gid; }
        public String getName() { return name; }
        public void setListName(String name) { this.name = name; }
        public String getAuthor() { return author; }
        public void setAuthor(String author) { this.author = author; }
        public String getCover() { return cover; }
        public void setCover(String cover) { this.cover = cover; }
        public long getUser_id() { return user_id; }
        public void setUser_id(long userId) { this.user_id = userId; }
        public int getAudio_total() { return audio_total; }
        public void setAudio_total(int audioTotal) { this.audio_total = audioTotal; }
        public int getIs_del() { return is_del; }
        public String getSource() { return source; }
        public void setSource(String source) { this.source = source; }
    }

    /** An MV attached to a comment. */
    public static class MVInfo {
        private String video_id;
        private String video_name;
        private String author_name;
        private String cover;
        private String mvhash;
        private int play_times;
        private int width;
        private int height;

        public String getVideo_id() { return video_id; }
        public void setVideo_id(String videoId) { this.video_id = videoId; }
        public String getVideo_name() { return video_name; }
        public void setVideo_name(String videoName) { this.video_name = videoName; }
        public String getAuthor_name() { return author_name; }
        public void setAuthor_name(String authorName) { this.author_name = authorName; }
        public String getCover() { return cover; }
        public void setCover(String cover) { this.cover = cover; }
        public String getMvhash() { return mvhash; }
        public void setMvhash(String mvhash) { this.mvhash = mvhash; }
        public int getPlay_times() { return play_times; }
        public void setPlay_times(int playTimes) { this.play_times = playTimes; }
        public int getWidth() { return width; }
        public void setWidth(int width) { this.width = width; }
        public int getHeight() { return height; }
        public void setHeight(int height) { this.height = height; }
    }

    /** A #topic of a comment. */
    public static class SubjectHashBean {
        private String hash;
        private String name;

        public SubjectHashBean() {
        }

        public SubjectHashBean(String hash) {
            this.hash = hash;
        }

        public String getHash() { return hash; }
        public void setHash(String hash) { this.hash = hash; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
    }

    /** An @user of a comment. */
    public static class AtUserBean {
        public long id;
        public String name;
    }
}
