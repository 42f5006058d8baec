/*
 * Carries one song through the share flow: static factories copy its fields from one of five music
 * record types, and Parcelable lets it cross between Android components. Every factory also reads
 * the album cover hash from the record's extra data, sets recognizeHash with AlbumTypeChecker,
 * copies the mix id into both mixId and trueDuration, and wraps the record in a KGMusicWrapper
 * with an empty second argument. Only the fields that writeToParcel writes survive a trip through
 * a Parcel; all others come back at their declared defaults. writeToParcel and the private Parcel
 * constructor must handle the same fields in the same order. The ShareImageProvider overrides are
 * answered from shareUrl and shareImageUrl.
 */
package com.zaltatro.framework.share.entity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.android.common.entity.KGFileForUI;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.utils.AlbumTypeChecker;
import com.zaltatro.android.common.utils.DataChecks;
import com.zaltatro.android.common.utils.ExtraDataReader;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.share.ShareImageProvider;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.useraccount.entity.CommentUserSpecialInfoEntity;

public class ShareSong implements Parcelable, ShareImageProvider {
    /**
     * The Parcel system calls createFromParcel and newArray, and both hand off to the helper
     * methods beside them, so the private Parcel constructor is the only place a parcelled
     * ShareSong is rebuilt.
     */
    public static final Parcelable.Creator<ShareSong> CREATOR = new Parcelable.Creator<ShareSong>() {
        public ShareSong[] newSongArray(int size) {
            return new ShareSong[size];
        }

        public ShareSong parseSong(Parcel src) {
            return new ShareSong(src);
        }

        @Override
        public ShareSong[] newArray(int size) {
            return newSongArray(size);
        }

        @Override
        public ShareSong createFromParcel(Parcel source) {
            return parseSong(source);
        }
    };
    public String filePath;
    public String trackName;
    public boolean playPage;
    public String source;
    public int quality;
    public String commentId;
    /**
     * -1 marks an unset audio id; fromKGFile never assigns it, so songs built there keep -1.
     */
    public long audioId = -1;

    /**
     * Stays -1 until set; getRecognizeType gives its second label for this default, as for any
     * value other than 0 or 3.
     */
    public int recognizeType = -1;
    /**
     * Starts empty, but every factory overwrites it with AlbumTypeChecker.getType of its source
     * record, and it is parcelled, so the value survives the trip.
     */
    public String recognizeHash = "";
    public String albumAudioId;
    public int bitrateLevel;
    /**
     * 缩略图部分
     */
    public boolean hasThumbnail;
    /**
     * Written to a Parcel only when non-null; on the receiving side hasThumbnail is set from that
     * presence, not from the sender's hasThumbnail field.
     */
    public Bitmap thumbnail;
    public String albumId;
    public String coverUrl;
    public String rank;
    public String lyricsUrl;
    public int fileFlag;
    public int mvType;
    public int sizeFlag;
    /**
     * fromKGSong and fromKGMusic fix this at 2, fromFileForUI computes it with
     * DataChecks.toBitrate, fromLocalMusic computes it when the record has a file and falls back
     * to 2 otherwise, and fromKGFile leaves it at 0.
     */
    public int bitrate;
    /**
     * Stays -1 unless a caller sets it; no factory assigns it, though it is parcelled.
     */
    public int songType = -1;
    public String slogan;
    public boolean isLocal;
    public int sourceFlag;
    public String extraSource;
    public boolean isPlaying;
    public int shareVersion = 1;
    public String albumCoverHash;
    public String artistName;
    public String albumTitle = null;
    public String singerName = null;
    public String singerId = null;
    public String remixId = null;
    public String remixName = null;
    public String remixArtist = null;
    public String remixSource = null;
    public String remixCover = null;
    public Drawable placeholderImage = null;
    public CommentUserSpecialInfoEntity commentUserInfo = null;
    public String commentText = null;
    public int commentCount = 0;
    public int likeCount = 0;
    public String commentSource = null;
    public String extraNote = null;
    /**
     * Every factory fills this with the record's mix id, the same value it puts in mixId, so for a
     * factory-built song getPreferredId returns that id when it is positive.
     */
    public long trueDuration = 0;
    public String extraTag = null;
    public String sharer = null;
    public String shareTitle = null;
    public String shareSubtitle = null;
    /** Where in the app the share started (a screen's code). */
    public int shareFrom;
    /** The song's source code, as the list it was shared from keeps it. */
    public int songSource;
    /** The statistics source and type the share is counted under. */
    public String statSource;
    public String statType;
    /** How many users collected the list the song was shared from. */
    public int userCount;
    public int listenCount = 0;
    public int shareCount = 0;
    public int downloadCount = 0;
    public boolean isShared = false;
    /** Set when the share starts from the recently played list; recentlyPlayId then names the entry. */
    public boolean fromRecentlyPlay = false;
    public long recentlyPlayId = 0;
    public boolean isHidden = false;
    public boolean isDeleted = false;
    public String extraInfo = null;
    public int pageIndex = 0;
    public int pageSize = 0;
    public String fileName;
    public String hashValue;
    public long duration;
    public String albumName;
    public long fileSize;
    public boolean isOffline = false;
    public int shareMode = 2;
    public String shareUrl = null;
    public String shareImageUrl = null;
    public long mixId;
    public String remark = "";
    public boolean isFavorite;
    public int sortIndex;
    public long lastModified;
    public long playCount;
    public double rating;
    public String genre;
    public String shareText;
    public String shareLink;
    public String shareImage;
    /** The key that the share's statistics carry; not parcelled. */
    public String shareKey;

    public int fileSource;
    public boolean hasExtendTrace;
    /**
     * Kept private behind getExtendTrace and setExtendTrace; it is parcelled separately from
     * hasExtendTrace, and setting one does not change the other, so the two can disagree.
     */
    private ExtendTrace extendTrace;
    public int mediaType;
    /** The id of the media list (album or programme) the song was shared from; empty when none. */
    public String mediaListId;
    /**
     * Built by every factory and written with writeParcelable, so it travels with the song; on the
     * receiving side it is rebuilt with KGMusicWrapper's class loader.
     */
    public KGMusicWrapper musicWrapper;
    /** The song's name and display name ("singer - song") as the share pages show them; not parcelled. */
    public String songName;
    public String displayName;
    /** The long video and the first short video of the song, for the mini-program code; not parcelled. */
    public String longVideoIdStr;
    public String firstVideoId;
    /** Extra query text that the share link carries; not parcelled. */
    public String extraParam;

    /** Player-page share: long-audio mode, the audio-identify entry it came from, and the play position; not parcelled. */
    public boolean isLongAudio;
    public int fromType;
    public long position;
    /** The playback speed ("1.0" by default), its share title and description, and the sound effects in use; not parcelled. */
    public String playSpeed;
    public String speedTitle;
    public String speedDesc;
    public boolean hasSpeed;
    public boolean showSpeedTag;
    public String eqName;
    public String bassName;
    /** The trace key; when set, the share carries an extended trace. Not parcelled. */
    public String traceKey;

    /** Lyric share: the countersign, the trace folder, module and extras, the link's extra query, and whether the link is checked before sharing; not parcelled. */
    public String countersign;
    public String folder;
    public String module;
    public String extra;
    public String linkExtra;
    public boolean needShareCheck;
    /** Lyric share: the comment list of the song (its id and module code) that the share names; not parcelled. */
    public String commentBizId;
    public String commentBizType;
    /** The local music row the song comes from; -1 when none. Not parcelled. */
    public long localId = -1L;

    /**
     * Comment share: the comment's list version, the commenter's picture and special picture,
     * where the comment was added from, its first image, its text (author), the reply text
     * (iRemixId) and the at-users as JSON; not parcelled.
     */
    public int iPlayListVersion;
    public String pictureUrl;
    public String specialPictureUrl;
    public int addByFrom;
    public String imgUrlBig;
    public String author;
    public String iRemixId;
    public String atListJson;

    public ExtendTrace getExtendTrace() {
        return extendTrace;
    }

    public KGMusicWrapper getMusicWrapper(){
        return musicWrapper;
    }

    public void setExtendTrace(ExtendTrace extendTrace) {
        this.extendTrace = extendTrace;
    }

    /**
     * Prefers trueDuration, then mixId, then 0: trueDuration 0 with mixId 42 gives 42, and both
     * zero or negative give 0. Because the factories set both to the same mix id, a factory-built
     * song returns that id or 0.
     */
    public long getPreferredId(){
        if(trueDuration > 0)
            return trueDuration;
        if(mixId > 0)
            return mixId;
        return 0;
    }

    @Override
    public String getTitleOverride(){
        return shareUrl;
    }

    @Override
    public String getUrlOverride(){
        return shareImageUrl;
    }

    /**
     * Leaves every field at its declared default; the factories and callers fill it field by
     * field.
     */
    public ShareSong() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field on one side without the other makes every later read take the wrong bytes, so both
     * must change together.
     */
    private ShareSong(Parcel src) {
        artistName = src.readString();
        fileSize = src.readLong();
        fileName = src.readString();
        hashValue = src.readString();
        albumName = src.readString();
        duration = src.readLong();
        filePath = src.readString();
        trackName = src.readString();
        playPage = src.readInt() == 1;// boolean 解析
        source = src.readString();
        quality = src.readInt();
        audioId = src.readLong();
        albumAudioId = src.readString();
        commentId = src.readString();
        bitrateLevel = src.readInt();
        // 缩略图信息
        hasThumbnail = src.readInt() == 1;
        // Read before the bitmap because writeToParcel writes recognizeType between the presence
        // flag and the bitmap data.
        recognizeType = src.readInt();
        // Bitmap data is in the stream only when the flag was 1; reading it unconditionally would
        // consume the bytes of albumId and every field after it.
        if (hasThumbnail) {
            thumbnail = Bitmap.CREATOR.createFromParcel(src);
        }
        albumId = src.readString();
        coverUrl = src.readString();
        fileFlag = src.readInt();
        mvType = src.readInt();
        sizeFlag = src.readInt();
        bitrate = src.readInt();
        slogan = src.readString();
        isPlaying = src.readInt() == 1;
        singerName = src.readString();
        albumTitle = src.readString();
        singerId = src.readString();
        remixId = src.readString();
        shareUrl = src.readString();
        shareImageUrl = src.readString();
        mixId = src.readLong();
        sortIndex = src.readInt();
        lastModified = src.readLong();
        songType = src.readInt();
        isLocal = src.readInt() == 1;
        sourceFlag = src.readInt();
        extraSource = src.readString();
        albumCoverHash = src.readString();
        recognizeHash = src.readString();
        // Comes back null when the sender had no trace, since writeParcelable records a null
        // marker that readParcelable turns back into null.
        extendTrace = src.readParcelable(ExtendTrace.class.getClassLoader());
        hasExtendTrace = src.readInt() == 1;
        shareText = src.readString();
        shareLink = src.readString();
        shareImage = src.readString();
        // Last item in the stream; any new field must go after musicWrapper here and in
        // writeToParcel alike.
        musicWrapper = src.readParcelable(KGMusicWrapper.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only the parcelled subset: fields such as rank, lyricsUrl, remixName, commentText and
     * the counters are skipped and come back at their defaults. The caller's flag is passed on to
     * the nested parcelables, while the thumbnail always gets 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeString(artistName);
        dest.writeLong(fileSize);
        dest.writeString(fileName);
        dest.writeString(hashValue);
        dest.writeString(albumName);
        dest.writeLong(duration);
        dest.writeString(filePath);
        dest.writeString(trackName);
        dest.writeInt(playPage ? 1 : 0);
        dest.writeString(source);
        dest.writeInt(quality);
        dest.writeLong(audioId);
        dest.writeString(albumAudioId);
        dest.writeString(commentId);
        dest.writeInt(bitrateLevel);
        // Presence is taken from thumbnail itself, not from hasThumbnail, so a sender whose
        // hasThumbnail is true but has no bitmap still sends 0.
        dest.writeInt(thumbnail != null ? 1 : 0);
        // 发送缩略图信息
        dest.writeInt(recognizeType);
        // The bitmap is appended only when present. The flag written above records that presence,
        // so the reader's hasThumbnail check always agrees with this field.
        if (thumbnail != null) {
            thumbnail.writeToParcel(dest, 0);
        }
        dest.writeString(albumId);
        dest.writeString(coverUrl);
        dest.writeInt(fileFlag);
        dest.writeInt(mvType);
        dest.writeInt(sizeFlag);
        dest.writeInt(bitrate);
        dest.writeString(slogan);
        dest.writeInt(isPlaying ? 1 : 0);
        dest.writeString(singerName);
        dest.writeString(albumTitle);
        dest.writeString(singerId);
        dest.writeString(remixId);
        dest.writeString(shareUrl);
        dest.writeString(shareImageUrl);
        dest.writeLong(mixId);
        dest.writeInt(sortIndex);
        dest.writeLong(lastModified);
        dest.writeInt(songType);
        dest.writeInt(isLocal ? 1 : 0);
        dest.writeInt(sourceFlag);
        dest.writeString(extraSource);
        dest.writeString(albumCoverHash);
        dest.writeString(recognizeHash);
        dest.writeParcelable(extendTrace, flag);
        dest.writeInt(hasExtendTrace ? 1 : 0);
        dest.writeString(shareText);
        dest.writeString(shareLink);
        dest.writeString(shareImage);
        dest.writeParcelable(musicWrapper, flag);
    }

    /**
     * Starts from LocalMusicShareSong.create and then overwrites the common fields from the file
     * and its music info. albumName is not copied here, so it keeps whatever the created object
     * holds.
     */
    public static ShareSong fromFileForUI(KGFileForUI file) {
        ShareSong item = LocalMusicShareSong.create(file);
        item.fileName = file.getFileName();
        item.artistName = file.getArtistName();
        item.fileSize = file.getFileSize();
        item.trackName = file.getTrackName();
        item.hashValue = file.getHashValue();
        item.duration = file.getDuration();
        item.source = file.getSource();
        item.audioId = file.getMusicInfo().getAudioId();
        item.albumId = file.getMusicInfo().getAlbumIdString();
        item.coverUrl = file.getMusicInfo().getCoverUrl();
        item.bitrate = DataChecks.toBitrate(file.getBitrateInfo(), file.getQualityInfo());
        item.mixId = file.getMixId();
        item.trueDuration = file.getMixId();
        item.sourceFlag = file.getSourceFlag();
        // The cover hash is read from the extra data under a fixed key, the same key every factory
        // uses.
        item.albumCoverHash = ExtraDataReader.read(file.getExtraData(), "epctfs");
        item.recognizeHash = AlbumTypeChecker.getType(file);
        item.musicWrapper = new KGMusicWrapper(file, "");
        return item;
    }

    /**
     * Builds a plain ShareSong without the LocalMusicShareSong step. remixId and albumAudioId both
     * get the album audio id through String.valueOf, and bitrate is fixed at 2 rather than read
     * from the song.
     */
    public static ShareSong fromKGSong(KGSong song) {
        ShareSong item = new ShareSong();
        item.fileName = song.getFileName();
        item.artistName = song.getArtistName();
        item.fileSize = song.getFileSize();
        item.trackName = song.getTrackName();
        item.hashValue = song.getHashValue();
        item.albumName = song.getAlbumName();
        item.duration = song.getDuration();
        item.source = song.getSource();
        item.audioId = song.getAudioId();
        item.albumId = song.getAlbumId();
        item.coverUrl = song.getCoverUrl();

        item.bitrate = 2;
        item.mixId = song.getMixId();
        item.trueDuration = song.getMixId();
        item.remixId = String.valueOf(song.getAlbumAudioId());
        item.albumAudioId = String.valueOf(song.getAlbumAudioId());
        item.sourceFlag = song.getSourceFlag();

        item.albumCoverHash = ExtraDataReader.read(song.getExtraData(), "epctfs");
        item.recognizeHash = AlbumTypeChecker.getType(song);
        // The wrapper is built from song.getMusic(), not from the KGSong itself.
        item.musicWrapper = new KGMusicWrapper(song.getMusic(), "");
        return item;
    }

    /**
     * Fills source from the album name, leaves audioId at -1 and bitrate at 0, and sets sourceFlag
     * to -1 as fromLocalMusic does.
     */
    public static ShareSong fromKGFile(KGFile item) {
        ShareSong music = LocalMusicShareSong.create(item);
        music.fileName = item.getFileName();
        music.artistName = item.getArtistName();
        music.fileSize = item.getFileSize();
        music.trackName = item.getTrackName();
        music.hashValue = item.getHashValue();
        music.albumName = item.getAlbumName();
        music.duration = item.getDuration();
        music.source = item.getAlbumName();

        music.albumId = String.valueOf(item.getAlbumId());
        music.coverUrl = item.getCoverUrl();
        music.mixId = item.getMixId();
        music.trueDuration = item.getMixId();
        music.sourceFlag = -1;
        music.albumCoverHash = ExtraDataReader.read(item.getExtraData(), "epctfs");
        music.recognizeHash = AlbumTypeChecker.getType(item);
        music.musicWrapper = new KGMusicWrapper(item, "");
        return music;
    }

    public static ShareSong fromLocalMusic(LocalMusic item) {
        LocalMusicShareSong music = LocalMusicShareSong.create(item);
        music.fileName = item.getFileName();
        music.artistName = item.getArtistName();
        music.fileSize = item.getFileSize();
        music.trackName = item.getTrackName();
        music.hashValue = item.getHashValue();
        music.albumName = item.getAlbumName();
        music.duration = item.getDuration();
        music.source = item.getSource();
        music.audioId = item.getLocalAudioId();
        music.albumId = String.valueOf(item.getAlbumId());
        music.coverUrl = item.getCoverUrl();
        // With no file there is no bitrate or quality info to convert, so the fixed 2 used by
        // fromKGSong and fromKGMusic applies.
        if (item.getFile() != null) {
            music.bitrate = DataChecks.toBitrate(item.getFile().getBitrateInfo(), item.getFile().getQualityInfo());
        } else {
            music.bitrate = 2;
        }
        music.mixId = item.getMixId();
        music.trueDuration = item.getMixId();
        music.sourceFlag = -1;
        music.albumCoverHash = ExtraDataReader.read(item.getExtraData(), "epctfs");
        music.recognizeHash = AlbumTypeChecker.getType(item);
        // The wrapper comes from item.forQuality at the quality DataChecks.toQuality derives from
        // the bitrate just chosen, so it follows the same bitrate, the fallback of 2 included.
        music.musicWrapper = new KGMusicWrapper(item.forQuality(DataChecks.toQuality(music.bitrate)), "");
        return music;
    }

    /**
     * The only factory that copies extraSource and mvType from the record; both
     * fromKGMusicWithInfo overloads build on it.
     */
    public static ShareSong fromKGMusic(KGMusic item) {
        ShareSong music = new ShareSong();
        music.fileName = item.getFileName();
        music.artistName = item.getArtistName();
        music.fileSize = item.getFileSize();
        music.trackName = item.getTrackName();
        music.hashValue = item.getHashValue();
        music.albumName = item.getAlbumName();
        music.duration = item.getDuration();
        music.source = item.getSource();
        music.audioId = item.getAudioId();
        music.albumId = String.valueOf(item.getAlbumId());
        music.coverUrl = item.getCoverUrl();
        music.bitrate = 2;
        music.mixId = item.getMixId();
        music.trueDuration = item.getMixId();
        music.extraSource = item.getExtraSource();
        music.mvType = item.getMvType();
        music.sourceFlag = item.getSourceFlag();
        music.albumAudioId = String.valueOf(item.getAlbumAudioId());

        music.albumCoverHash = ExtraDataReader.read(item.getExtraData(), "epctfs");
        music.recognizeHash = AlbumTypeChecker.getType(item);
        music.musicWrapper = new KGMusicWrapper(item, "");
        return music;
    }

    /**
     * Calls fromKGMusic first, so the arguments replace the mvType and extraSource it copied from
     * the record.
     */
    public static ShareSong fromKGMusicWithInfo(KGMusic item, int mvType, String extraSource) {
        ShareSong song = fromKGMusic(item);
        song.mvType = mvType;
        song.extraSource = extraSource;
        return song;
    }

    /**
     * A song shared from a list: extraSource names the list and mediaListId is the list's id.
     */
    public static ShareSong fromKGMusicWithInfo(KGMusic item, String listName, String listId) {
        // mvType stays as copied from the record; only extraSource is replaced and mediaListId
        // added.
        ShareSong song = fromKGMusic(item);
        song.extraSource = listName;
        song.mediaListId = listId;
        return song;
    }

    /**
     * Values 0 and 3 give the first label; every other value, the default -1 included, gives the
     * second, so the result is never empty.
     */
    public String getRecognizeType() {
        String type = "";
        if(recognizeType == 0 || recognizeType == 3){
            type = "听歌识曲";
        }else{
            type = "哼唱识别";
        }
        return type;
    }

    /**
     * Starts with Object's class-and-hash text, then a fixed subset of fields for logging; the
     * share and statistics fields are not shown.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append("\nmArtistName:");
        sb.append(artistName);
        sb.append("\nmFileName:");
        sb.append(fileName);
        sb.append("\nmHashValue:");
        sb.append(hashValue);
        sb.append("\nmDuration:");
        sb.append(duration);
        sb.append("\nmFilePath:");
        sb.append(filePath);
        sb.append("\nmTrackName:");
        sb.append(trackName);
        sb.append("\nmPlayPage:");
        sb.append(playPage);
        sb.append("\nmSource:");
        sb.append(source);
        sb.append("\nmAudioId:");
        sb.append(audioId);
        sb.append("\nmAlbumId:");
        sb.append(albumId);
        sb.append("\n slogan:");
        sb.append(slogan);
        sb.append("\n mixId");
        sb.append(mixId);
        return sb.toString();
    }
}
