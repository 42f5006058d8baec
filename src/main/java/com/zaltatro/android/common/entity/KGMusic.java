package com.zaltatro.android.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.common.filemanager.entity.KGFile;

import java.util.ArrayList;
import java.util.List;

/**
 * A song as the player, the queue and the lists keep it: hashes, names, ids and the fee and
 * source details that travel with it. KGSong is the same song as the online lists give it;
 * toKGSong and fromSongs turn one into the other.
 */
public class KGMusic implements Parcelable {

    public static final Creator<KGMusic> CREATOR = new Creator<KGMusic>() {
        @Override
        public KGMusic createFromParcel(Parcel in) {
            return new KGMusic(in);
        }

        @Override
        public KGMusic[] newArray(int size) {
            return new KGMusic[size];
        }
    };

    public KGMusic() {
    }

    /** @param source the page or path the song was picked from */
    public KGMusic(String source) {
        this.source = source;
    }

    protected KGMusic(Parcel in) {
        hash = in.readString();
        displayName = in.readString();
        mixId = in.readLong();
        songName = in.readString();
        hashValue = in.readString();
        singerName = in.readString();
        artistName = in.readString();
        id = in.readLong();
        albumId = in.readLong();
        source = in.readString();
        audioId = in.readLong();
        trackName = in.readString();
        musicId = in.readLong();
        songId = in.readLong();
        extraInfo = in.readString();
        albumName = in.readString();
        imageUrl = in.readString();
        filePath = in.readString();
        extra = in.readString();
        sourceInfo = in.readString();
        duration = in.readLong();
        mixSongId = in.readLong();
        ktvHash = in.readString();
        albumAudioId = in.readLong();
        sourcePath = in.readString();
        privilege = in.readInt();
        fileId = in.readInt();
        coverUrl = in.readString();
        traceInfo = in.readString();
        remark = in.readString();
        mvHash = in.readString();
        feeType = in.readInt();
        extName = in.readString();
        bitrate = in.readLong();
        albumImageUrl = in.readString();
        accompanyHash = in.readString();
        sourceType = in.readInt();
        flag = in.readInt();
        sqHash = in.readString();
        sortKey = in.readString();
        songHash = in.readString();
        singerImageUrl = in.readString();
        hqHash = in.readString();
        hashKey = in.readString();
        fileSize = in.readLong();
        feeKey = in.readString();
        version = in.readInt();
        taskId = in.readLong();
        size = in.readLong();
        originalId = in.readLong();
        losslessHash = in.readString();
        highQualityHash = in.readString();
        fileName = in.readString();
        fileHash = in.readString();
        feeInfo = in.readString();
        sourceId = in.readInt();
        playSource = in.readInt();
        playSourceText = in.readString();
        name = in.readString();
        filename = in.readString();
        favType = in.readInt();
        extraTag = in.readString();
        tempMusic = in.readInt() != 0;
        uploadState = in.readInt();
        trackInfo = in.readString();
        sourceName = in.readString();
        singer = in.readString();
        serverId = in.readLong();
        playlistId = in.readInt();
        playUrl = in.readString();
        payType = in.readInt();
        oldCpy = in.readInt();
        mvType = in.readInt();
        language = in.readString();
        ktvSongId = in.readString();
        imageUrlTemplate = in.readString();
        globalCollectionId = in.readString();
        fullName = in.readString();
        fixStatus = in.readInt();
        feeExtra = in.readString();
        failProcess = in.readInt();
        cover = in.readString();
        authorId = in.readLong();
        alias = in.readString();
        ztcMark = in.readString();
        tag = in.readString();
        superMp3Size = in.readInt();
        m4aHash = in.readString();
        superMp3Hash = in.readString();
        status = in.readInt();
        sqSize = in.readInt();
        specialId = in.readInt();
        sourcePage = in.readString();
        sourceFlag = in.readInt();
        sort = in.readInt();
        songSource = in.readInt();
        sharedHash = in.readString();
        rcFlag = in.readInt();
        quality = in.readInt();
        position = in.readInt();
        playlistName = in.readString();
        mvTrack = in.readInt();
        musicSource = in.readInt();
        musicName = in.readString();
        musicCloud = in.readInt() != 0;
        mode = in.readInt();
        mimeType = in.readString();
        m4aSize = in.readInt();
        localFileExists = in.readInt() != 0;
        ktvUpdateTime = in.readLong();
        from = in.readString();
        downloadType = in.readInt();
        downloadSource = in.readInt();
        cloudId = in.readLong();
        clickPlay = in.readInt() != 0;
        charge = in.readInt();
        available = in.readInt() != 0;
        audioType = in.readInt();
        accompanyUpdateTime = in.readLong();
        downloaded = in.readInt() != 0;
        cloudOnly = in.readInt() != 0;
        cached = in.readInt() != 0;
        traceName = in.readString();
        title = in.readString();
        statSource = in.readInt();
        statInfo = in.readString();
        specialTag = in.readInt();
        songKey = in.readString();
        priceType = in.readInt();
        playHash = in.readString();
        pic = in.readString();
        originalFileName = in.readString();
        mvHashValue = in.readString();
        mixIdValue = in.readInt();
        mixIdString = in.readInt();
        mixHash = in.readString();
        mediaPrivilege = in.readInt();
        matchKey = in.readString();
        listId = in.readInt();
        listCloudId = in.readLong();
        ktvFlag = in.readInt();
        key = in.readString();
        itemType = in.readInt();
        imgUrl = in.readString();
        hashStd = in.readString();
        hashSq = in.readString();
        hashHq = in.readInt();
        genre = in.readString();
        fileMd5 = in.readString();
        feeValue = in.readInt();
        feeAlbumId = in.readString();
        favStatus = in.readInt();
        favInfo = in.readString();
        extraSource = in.readString();
        expContent = in.readString();
        copyrightFlag = in.readInt();
        cloudFileId = in.readLong();
        bitRate = in.readInt();
        beginTime = in.readLong();
        backupCoverUrl = in.readString();
        audioName = in.readString();
        albumPrivilege = in.readInt();
        albumCoverUrl = in.readString();
        addedTime = in.readLong();
        sqHashValue = in.readString();
        sourceTag = in.readString();
        h320HashValue = in.readString();
        localId = in.readLong();
        wrapperHash = in.readString();
        trackerData = in.readString();
        specialKey = in.readString();
        repairFlag = in.readInt();
        recommendKey = in.readString();
        moduleId = in.readLong();
        fileInfo = in.readString();
        count = in.readInt();
        chargeStatus = in.readInt();
        attachInfo = in.readString();
        addTime = in.readLong();
        ugcInfo = in.readString();
        traceSource = in.readInt();
        timeLength = in.readLong();
        radioId = in.readString();
        ownerName = in.readString();
        ownerId = in.readLong();
        jumpInfo = in.readString();
        highlightFlag = in.readInt();
        fileType = in.readInt();
        fileSource = in.readInt();
        cloudListSequence = in.readInt();
        cloudCollectionId = in.readLong();
        cloudListType = in.readInt();
        cloudListStatus = in.readInt();
        cloudListPicType = in.readInt();
        cloudListName = in.readString();
        cloudListId = in.readInt();
        reason = in.readString();
        cloudListOrigin = in.readInt();
        cloudListCreator = in.readString();
        cloudListCover = in.readString();
        sourceFrom = in.readInt();
        musicFeeInfo = in.readString();
        musicType = in.readInt();
        genreId = in.readInt();
        marked = in.readInt() != 0;
        localFlag = in.readInt();
        albumCover = in.readString();
        createListId = in.readInt();
        createUserId = in.readLong();
        playlistType = in.readInt();
        musicLibId = in.readInt();
        playlistSource = in.readInt();
    }

    public static KGMusic fromMusic(KGMusic music) {
        if (music == null) {
            return null;
        }
        KGMusic copy = new KGMusic();
        copy.hash = music.hash;
        copy.displayName = music.displayName;
        copy.mixId = music.mixId;
        copy.songName = music.songName;
        copy.hashValue = music.hashValue;
        copy.singerName = music.singerName;
        copy.artistName = music.artistName;
        copy.id = music.id;
        copy.albumId = music.albumId;
        copy.source = music.source;
        copy.audioId = music.audioId;
        copy.trackName = music.trackName;
        copy.musicId = music.musicId;
        copy.songId = music.songId;
        copy.extraInfo = music.extraInfo;
        copy.albumName = music.albumName;
        copy.imageUrl = music.imageUrl;
        copy.filePath = music.filePath;
        copy.extra = music.extra;
        copy.sourceInfo = music.sourceInfo;
        copy.duration = music.duration;
        copy.mixSongId = music.mixSongId;
        copy.ktvHash = music.ktvHash;
        copy.albumAudioId = music.albumAudioId;
        copy.sourcePath = music.sourcePath;
        copy.privilege = music.privilege;
        copy.fileId = music.fileId;
        copy.coverUrl = music.coverUrl;
        copy.traceInfo = music.traceInfo;
        copy.remark = music.remark;
        copy.mvHash = music.mvHash;
        copy.feeType = music.feeType;
        copy.extName = music.extName;
        copy.bitrate = music.bitrate;
        copy.albumImageUrl = music.albumImageUrl;
        copy.accompanyHash = music.accompanyHash;
        copy.sourceType = music.sourceType;
        copy.flag = music.flag;
        copy.sqHash = music.sqHash;
        copy.sortKey = music.sortKey;
        copy.songHash = music.songHash;
        copy.singerImageUrl = music.singerImageUrl;
        copy.hqHash = music.hqHash;
        copy.hashKey = music.hashKey;
        copy.fileSize = music.fileSize;
        copy.feeKey = music.feeKey;
        copy.version = music.version;
        copy.trackerHolder = music.trackerHolder;
        copy.taskId = music.taskId;
        copy.size = music.size;
        copy.singers = music.singers;
        copy.originalId = music.originalId;
        copy.musicCloudInfo = music.musicCloudInfo;
        copy.losslessHash = music.losslessHash;
        copy.highQualityHash = music.highQualityHash;
        copy.fileName = music.fileName;
        copy.fileHash = music.fileHash;
        copy.feeInfo = music.feeInfo;
        copy.sourceId = music.sourceId;
        copy.playSource = music.playSource;
        copy.playSourceText = music.playSourceText;
        copy.name = music.name;
        copy.filename = music.filename;
        copy.favType = music.favType;
        copy.extraTag = music.extraTag;
        copy.tempMusic = music.tempMusic;
        copy.uploadState = music.uploadState;
        copy.trackInfo = music.trackInfo;
        copy.sourceName = music.sourceName;
        copy.singer = music.singer;
        copy.serverId = music.serverId;
        copy.playlistId = music.playlistId;
        copy.playUrl = music.playUrl;
        copy.payType = music.payType;
        copy.oldCpy = music.oldCpy;
        copy.mvType = music.mvType;
        copy.language = music.language;
        copy.ktvSongId = music.ktvSongId;
        copy.imageUrlTemplate = music.imageUrlTemplate;
        copy.globalCollectionId = music.globalCollectionId;
        copy.fullName = music.fullName;
        copy.fixStatus = music.fixStatus;
        copy.feeExtra = music.feeExtra;
        copy.failProcess = music.failProcess;
        copy.cover = music.cover;
        copy.authorId = music.authorId;
        copy.alias = music.alias;
        copy.ztcMark = music.ztcMark;
        copy.tag = music.tag;
        copy.superMp3Size = music.superMp3Size;
        copy.m4aHash = music.m4aHash;
        copy.transParam = music.transParam;
        copy.superMp3Hash = music.superMp3Hash;
        copy.status = music.status;
        copy.sqSize = music.sqSize;
        copy.specialId = music.specialId;
        copy.sourcePage = music.sourcePage;
        copy.sourceFlag = music.sourceFlag;
        copy.sort = music.sort;
        copy.songSource = music.songSource;
        copy.sharedHash = music.sharedHash;
        copy.rcFlag = music.rcFlag;
        copy.quality = music.quality;
        copy.position = music.position;
        copy.playlistName = music.playlistName;
        copy.mvTrack = music.mvTrack;
        copy.musicSource = music.musicSource;
        copy.musicName = music.musicName;
        copy.musicCloud = music.musicCloud;
        copy.mode = music.mode;
        copy.mimeType = music.mimeType;
        copy.m4aSize = music.m4aSize;
        copy.localFileExists = music.localFileExists;
        copy.ktvUpdateTime = music.ktvUpdateTime;
        copy.from = music.from;
        copy.downloadType = music.downloadType;
        copy.downloadSource = music.downloadSource;
        copy.cloudId = music.cloudId;
        copy.clickPlay = music.clickPlay;
        copy.charge = music.charge;
        copy.available = music.available;
        copy.audioType = music.audioType;
        copy.accompanyUpdateTime = music.accompanyUpdateTime;
        copy.downloaded = music.downloaded;
        copy.cloudOnly = music.cloudOnly;
        copy.cached = music.cached;
        copy.traceName = music.traceName;
        copy.title = music.title;
        copy.statSource = music.statSource;
        copy.statInfo = music.statInfo;
        copy.specialTag = music.specialTag;
        copy.songKey = music.songKey;
        copy.priceType = music.priceType;
        copy.playHash = music.playHash;
        copy.pic = music.pic;
        copy.originalFileName = music.originalFileName;
        copy.mvHashValue = music.mvHashValue;
        copy.mixIdValue = music.mixIdValue;
        copy.mixIdString = music.mixIdString;
        copy.mixHash = music.mixHash;
        copy.mediaPrivilege = music.mediaPrivilege;
        copy.matchKey = music.matchKey;
        copy.listId = music.listId;
        copy.listCloudId = music.listCloudId;
        copy.ktvFlag = music.ktvFlag;
        copy.key = music.key;
        copy.itemType = music.itemType;
        copy.imgUrl = music.imgUrl;
        copy.hashStd = music.hashStd;
        copy.hashSq = music.hashSq;
        copy.hashHq = music.hashHq;
        copy.genre = music.genre;
        copy.fileMd5 = music.fileMd5;
        copy.feeValue = music.feeValue;
        copy.feeAlbumId = music.feeAlbumId;
        copy.favStatus = music.favStatus;
        copy.favInfo = music.favInfo;
        copy.extraSource = music.extraSource;
        copy.expContent = music.expContent;
        copy.copyrightFlag = music.copyrightFlag;
        copy.cloudInfo = music.cloudInfo;
        copy.cloudFileId = music.cloudFileId;
        copy.bitRate = music.bitRate;
        copy.beginTime = music.beginTime;
        copy.backupCoverUrl = music.backupCoverUrl;
        copy.audioName = music.audioName;
        copy.albumPrivilege = music.albumPrivilege;
        copy.albumCoverUrl = music.albumCoverUrl;
        copy.addedTime = music.addedTime;
        copy.sqHashValue = music.sqHashValue;
        copy.sourceTag = music.sourceTag;
        copy.h320HashValue = music.h320HashValue;
        copy.localId = music.localId;
        copy.wrapperHash = music.wrapperHash;
        copy.trackerData = music.trackerData;
        copy.specialKey = music.specialKey;
        copy.repairFlag = music.repairFlag;
        copy.recommendKey = music.recommendKey;
        copy.moduleId = music.moduleId;
        copy.fileInfo = music.fileInfo;
        copy.count = music.count;
        copy.chargeStatus = music.chargeStatus;
        copy.attachInfo = music.attachInfo;
        copy.addTime = music.addTime;
        copy.ugcInfo = music.ugcInfo;
        copy.traceSource = music.traceSource;
        copy.timeLength = music.timeLength;
        copy.radioId = music.radioId;
        copy.ownerName = music.ownerName;
        copy.ownerId = music.ownerId;
        copy.jumpInfo = music.jumpInfo;
        copy.highlightFlag = music.highlightFlag;
        copy.fileType = music.fileType;
        copy.fileSource = music.fileSource;
        copy.cloudListSequence = music.cloudListSequence;
        copy.cloudCollectionId = music.cloudCollectionId;
        copy.cloudListType = music.cloudListType;
        copy.cloudListStatus = music.cloudListStatus;
        copy.cloudListPicType = music.cloudListPicType;
        copy.cloudListName = music.cloudListName;
        copy.cloudListId = music.cloudListId;
        copy.reason = music.reason;
        copy.cloudListOrigin = music.cloudListOrigin;
        copy.cloudListCreator = music.cloudListCreator;
        copy.cloudListCover = music.cloudListCover;
        copy.sourceFrom = music.sourceFrom;
        copy.musicFeeInfo = music.musicFeeInfo;
        copy.musicType = music.musicType;
        copy.genreId = music.genreId;
        copy.marked = music.marked;
        copy.localFlag = music.localFlag;
        copy.albumCover = music.albumCover;
        copy.createListId = music.createListId;
        copy.createUserId = music.createUserId;
        copy.playlistType = music.playlistType;
        copy.musicLibId = music.musicLibId;
        copy.playlistSource = music.playlistSource;
        return copy;
    }

    /** The song's identity, file and fee fields as JSON, for caches; {@link #fromJson} reads it back. */
    public org.json.JSONObject toJson() {
        org.json.JSONObject obj = new org.json.JSONObject();
        try {
            obj.put("hash", hash);
            obj.put("displayName", displayName);
            obj.put("songName", songName);
            obj.put("singerName", singerName);
            obj.put("mixId", mixId);
            obj.put("albumId", albumId);
            obj.put("albumName", albumName);
            obj.put("albumAudioId", albumAudioId);
            obj.put("audioId", audioId);
            obj.put("songId", songId);
            obj.put("duration", duration);
            obj.put("fileSize", fileSize);
            obj.put("bitrate", bitrate);
            obj.put("sqHash", sqHash);
            obj.put("hqHash", hqHash);
            obj.put("mvHash", mvHash);
            obj.put("imageUrl", imageUrl);
            obj.put("source", source);
            obj.put("sourceType", sourceType);
            obj.put("privilege", privilege);
            obj.put("payType", payType);
            obj.put("feeType", feeType);
            obj.put("failProcess", failProcess);
            obj.put("oldCpy", oldCpy);
        } catch (org.json.JSONException e) {
            // only non-finite numbers fail, and the fields hold none
        }
        return obj;
    }

    /** The song that {@link #toJson()} wrote; an empty song for null. */
    public static KGMusic fromJson(org.json.JSONObject obj) {
        KGMusic music = new KGMusic(obj == null ? "" : obj.optString("source", ""));
        if (obj == null) {
            return music;
        }
        music.hash = obj.optString("hash", null);
        music.displayName = obj.optString("displayName", null);
        music.songName = obj.optString("songName", null);
        music.singerName = obj.optString("singerName", null);
        music.mixId = obj.optLong("mixId");
        music.albumId = obj.optLong("albumId");
        music.albumName = obj.optString("albumName", null);
        music.albumAudioId = obj.optLong("albumAudioId");
        music.audioId = obj.optLong("audioId");
        music.songId = obj.optLong("songId");
        music.duration = obj.optLong("duration");
        music.fileSize = obj.optLong("fileSize");
        music.bitrate = obj.optLong("bitrate");
        music.sqHash = obj.optString("sqHash", null);
        music.hqHash = obj.optString("hqHash", null);
        music.mvHash = obj.optString("mvHash", null);
        music.imageUrl = obj.optString("imageUrl", null);
        music.sourceType = obj.optInt("sourceType");
        music.privilege = obj.optInt("privilege");
        music.payType = obj.optInt("payType");
        music.feeType = obj.optInt("feeType");
        music.failProcess = obj.optInt("failProcess");
        music.oldCpy = obj.optInt("oldCpy");
        return music;
    }

    public static List<KGMusic> fromSongs(List<KGSong> songs) {
        List<KGMusic> musics = new ArrayList<KGMusic>();
        if (songs != null) {
            for (KGSong song : songs) {
                musics.add(song == null ? null : song.toKGMusic());
            }
        }
        return musics;
    }

    public static List<KGMusic> toMusics(List<KGSong> songs) {
        return fromSongs(songs);
    }

    public static List<KGSong> toKGSongs(List<? extends KGMusic> musics) {
        List<KGSong> songs = new ArrayList<KGSong>();
        if (musics != null) {
            for (KGMusic music : musics) {
                songs.add(music == null ? null : music.toKGSong());
            }
        }
        return songs;
    }

    public static KGMusic fromLocalMusic(LocalMusic localMusic) {
        return fromMusic(localMusic);
    }

    /** The song a share card stands for: the reverse of ShareSong.fromKGMusic. */
    public static KGMusic fromShareSong(com.zaltatro.framework.share.entity.ShareSong song) {
        KGMusic music = new KGMusic(song.source);
        music.setFileName(song.fileName);
        music.setArtistName(song.artistName);
        music.setFileSize(song.fileSize);
        music.setTrackName(song.trackName);
        music.setHashValue(song.hashValue);
        music.setAlbumName(song.albumName);
        music.setDuration(song.duration);
        music.setAudioId(song.audioId);
        music.setAlbumId(com.zaltatro.common.utils.NumberParser2.parseLong(song.albumId));
        music.setCoverUrl(song.coverUrl);
        music.setMixId(song.mixId);
        music.setSourceFlag(song.sourceFlag);
        music.setAlbumAudioId(com.zaltatro.common.utils.NumberParser2.parseLong(song.albumAudioId));
        music.mvType = song.mvType;
        music.extraSource = song.extraSource;
        return music;
    }


    SingerInfo[] singerInfos;

    /** The song's singers, one entry each; null when the list gave none. */
    public SingerInfo[] getSingerInfos() {
        return singerInfos;
    }

    /** The first of the song's singers; null when the list gave none. */
    public SingerInfo getSingerInfo() {
        return singerInfos == null || singerInfos.length == 0 ? null : singerInfos[0];
    }

    public void setSingerInfos(SingerInfo[] singerInfos) {
        this.singerInfos = singerInfos;
    }

    /** A file entry of this song, as the download and file lists keep it. */
    public KGFile toKGFile() {
        KGFile file = new KGFile();
        file.setHash(hashValue);
        file.setFileName(displayName);
        file.setSongName(songName);
        file.setSingerName(singerName);
        file.setAlbumName(albumName);
        file.setFilePath(filePath);
        file.setSource(source);
        return file;
    }

    /** A file entry of this song's file at the given quality. */
    public KGFile toKGFile(com.zaltatro.common.entity.QualityLevel level) {
        KGFile file = toKGFile();
        file.setQuality(level.getValue());
        file.setMixId(mixId);
        file.setDuration(duration);
        return file;
    }

    /** The file entry of this song at the given quality, as toKGFile(level) makes it. */
    public KGFile getFileForQuality(com.zaltatro.common.entity.QualityLevel level) {
        return toKGFile(level);
    }

    public KGSong getKGSong() {
        return toKGSong();
    }

    public KGSong toSong() {
        return toKGSong();
    }

    /** The songs as KGMusic, in order. */
    public static java.util.List<KGMusic> toMusicList(java.util.List<KGSong> songs) {
        java.util.List<KGMusic> musics = new java.util.ArrayList<>();
        if (songs != null) {
            for (KGSong song : songs) {
                musics.add(song.toKGMusic());
            }
        }
        return musics;
    }

    public static KGMusic[] toMusicArray(java.util.List<KGMusic> musics) {
        return musics == null ? new KGMusic[0] : musics.toArray(new KGMusic[0]);
    }

    public KGSong toKGSong() {
        KGSong song = new KGSong(source);
        song.singerInfos = singerInfos;
        song.hash = this.hash;
        song.displayName = this.displayName;
        song.mixId = this.mixId;
        song.songName = this.songName;
        song.hashValue = this.hashValue;
        song.singerName = this.singerName;
        song.artistName = this.artistName;
        song.id = this.id;
        song.source = this.source;
        song.audioId = this.audioId;
        song.trackName = this.trackName;
        song.songId = this.songId;
        song.albumName = this.albumName;
        song.imageUrl = this.imageUrl;
        song.filePath = this.filePath;
        song.extra = this.extra;
        song.sourceInfo = this.sourceInfo;
        song.duration = this.duration;
        song.mixSongId = this.mixSongId;
        song.ktvHash = this.ktvHash;
        song.albumAudioId = this.albumAudioId;
        song.sourcePath = this.sourcePath;
        song.privilege = this.privilege;
        song.coverUrl = this.coverUrl;
        song.traceInfo = this.traceInfo;
        song.remark = this.remark;
        song.mvHash = this.mvHash;
        song.feeType = this.feeType;
        song.extName = this.extName;
        song.albumImageUrl = this.albumImageUrl;
        song.accompanyHash = this.accompanyHash;
        song.sourceType = this.sourceType;
        song.sqHash = this.sqHash;
        song.songHash = this.songHash;
        song.hqHash = this.hqHash;
        song.hashKey = this.hashKey;
        song.fileSize = this.fileSize;
        song.size = this.size;
        song.highQualityHash = this.highQualityHash;
        song.fileName = this.fileName;
        song.fileHash = this.fileHash;
        song.feeInfo = this.feeInfo;
        song.sourceId = this.sourceId;
        song.playSource = this.playSource;
        song.playSourceText = this.playSourceText;
        song.name = this.name;
        song.extraTag = this.extraTag;
        song.sourceName = this.sourceName;
        song.singer = this.singer;
        song.playUrl = this.playUrl;
        song.payType = this.payType;
        song.oldCpy = this.oldCpy;
        song.mvType = this.mvType;
        song.ktvSongId = this.ktvSongId;
        song.globalCollectionId = this.globalCollectionId;
        song.fullName = this.fullName;
        song.feeExtra = this.feeExtra;
        song.failProcess = this.failProcess;
        song.cover = this.cover;
        song.authorId = this.authorId;
        song.status = this.status;
        song.sqSize = this.sqSize;
        song.specialId = this.specialId;
        song.sourceFlag = this.sourceFlag;
        song.sort = this.sort;
        song.songSource = this.songSource;
        song.rcFlag = this.rcFlag;
        song.quality = this.quality;
        song.position = this.position;
        song.mvTrack = this.mvTrack;
        song.musicName = this.musicName;
        song.m4aSize = this.m4aSize;
        song.m4aHash = this.m4aHash;
        song.downloadType = this.downloadType;
        song.downloadSource = this.downloadSource;
        song.clickPlay = this.clickPlay;
        song.available = this.available;
        song.audioType = this.audioType;
        song.accompanyUpdateTime = this.accompanyUpdateTime;
        song.downloaded = this.downloaded;
        song.cached = this.cached;
        song.title = this.title;
        song.specialTag = this.specialTag;
        song.songKey = this.songKey;
        song.pic = this.pic;
        song.mvHashValue = this.mvHashValue;
        song.mediaPrivilege = this.mediaPrivilege;
        song.imgUrl = this.imgUrl;
        song.hashSq = this.hashSq;
        song.genre = this.genre;
        song.expContent = this.expContent;
        song.sourceTag = this.sourceTag;
        song.trackerData = this.trackerData;
        song.attachInfo = this.attachInfo;
        song.traceSource = this.traceSource;
        song.radioId = this.radioId;
        song.highlightFlag = this.highlightFlag;
        song.fileType = this.fileType;
        song.fileSource = this.fileSource;
        song.sourceFrom = this.sourceFrom;
        song.musicFeeInfo = this.musicFeeInfo;
        song.marked = this.marked;
        song.albumCover = this.albumCover;
        song.fromType = this.fromType;
        song.sourceCode = this.sourceCode;
        song.audition = this.audition != 0;
        song.privilege320 = this.privilege320;
        song.sqPrivilege = this.sqPrivilege;
        return song;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(hash);
        dest.writeString(displayName);
        dest.writeLong(mixId);
        dest.writeString(songName);
        dest.writeString(hashValue);
        dest.writeString(singerName);
        dest.writeString(artistName);
        dest.writeLong(id);
        dest.writeLong(albumId);
        dest.writeString(source);
        dest.writeLong(audioId);
        dest.writeString(trackName);
        dest.writeLong(musicId);
        dest.writeLong(songId);
        dest.writeString(extraInfo);
        dest.writeString(albumName);
        dest.writeString(imageUrl);
        dest.writeString(filePath);
        dest.writeString(extra);
        dest.writeString(sourceInfo);
        dest.writeLong(duration);
        dest.writeLong(mixSongId);
        dest.writeString(ktvHash);
        dest.writeLong(albumAudioId);
        dest.writeString(sourcePath);
        dest.writeInt(privilege);
        dest.writeInt(fileId);
        dest.writeString(coverUrl);
        dest.writeString(traceInfo);
        dest.writeString(remark);
        dest.writeString(mvHash);
        dest.writeInt(feeType);
        dest.writeString(extName);
        dest.writeLong(bitrate);
        dest.writeString(albumImageUrl);
        dest.writeString(accompanyHash);
        dest.writeInt(sourceType);
        dest.writeInt(flag);
        dest.writeString(sqHash);
        dest.writeString(sortKey);
        dest.writeString(songHash);
        dest.writeString(singerImageUrl);
        dest.writeString(hqHash);
        dest.writeString(hashKey);
        dest.writeLong(fileSize);
        dest.writeString(feeKey);
        dest.writeInt(version);
        dest.writeLong(taskId);
        dest.writeLong(size);
        dest.writeLong(originalId);
        dest.writeString(losslessHash);
        dest.writeString(highQualityHash);
        dest.writeString(fileName);
        dest.writeString(fileHash);
        dest.writeString(feeInfo);
        dest.writeInt(sourceId);
        dest.writeInt(playSource);
        dest.writeString(playSourceText);
        dest.writeString(name);
        dest.writeString(filename);
        dest.writeInt(favType);
        dest.writeString(extraTag);
        dest.writeInt(tempMusic ? 1 : 0);
        dest.writeInt(uploadState);
        dest.writeString(trackInfo);
        dest.writeString(sourceName);
        dest.writeString(singer);
        dest.writeLong(serverId);
        dest.writeInt(playlistId);
        dest.writeString(playUrl);
        dest.writeInt(payType);
        dest.writeInt(oldCpy);
        dest.writeInt(mvType);
        dest.writeString(language);
        dest.writeString(ktvSongId);
        dest.writeString(imageUrlTemplate);
        dest.writeString(globalCollectionId);
        dest.writeString(fullName);
        dest.writeInt(fixStatus);
        dest.writeString(feeExtra);
        dest.writeInt(failProcess);
        dest.writeString(cover);
        dest.writeLong(authorId);
        dest.writeString(alias);
        dest.writeString(ztcMark);
        dest.writeString(tag);
        dest.writeInt(superMp3Size);
        dest.writeString(m4aHash);
        dest.writeString(superMp3Hash);
        dest.writeInt(status);
        dest.writeInt(sqSize);
        dest.writeInt(specialId);
        dest.writeString(sourcePage);
        dest.writeInt(sourceFlag);
        dest.writeInt(sort);
        dest.writeInt(songSource);
        dest.writeString(sharedHash);
        dest.writeInt(rcFlag);
        dest.writeInt(quality);
        dest.writeInt(position);
        dest.writeString(playlistName);
        dest.writeInt(mvTrack);
        dest.writeInt(musicSource);
        dest.writeString(musicName);
        dest.writeInt(musicCloud ? 1 : 0);
        dest.writeInt(mode);
        dest.writeString(mimeType);
        dest.writeInt(m4aSize);
        dest.writeInt(localFileExists ? 1 : 0);
        dest.writeLong(ktvUpdateTime);
        dest.writeString(from);
        dest.writeInt(downloadType);
        dest.writeInt(downloadSource);
        dest.writeLong(cloudId);
        dest.writeInt(clickPlay ? 1 : 0);
        dest.writeInt(charge);
        dest.writeInt(available ? 1 : 0);
        dest.writeInt(audioType);
        dest.writeLong(accompanyUpdateTime);
        dest.writeInt(downloaded ? 1 : 0);
        dest.writeInt(cloudOnly ? 1 : 0);
        dest.writeInt(cached ? 1 : 0);
        dest.writeString(traceName);
        dest.writeString(title);
        dest.writeInt(statSource);
        dest.writeString(statInfo);
        dest.writeInt(specialTag);
        dest.writeString(songKey);
        dest.writeInt(priceType);
        dest.writeString(playHash);
        dest.writeString(pic);
        dest.writeString(originalFileName);
        dest.writeString(mvHashValue);
        dest.writeInt(mixIdValue);
        dest.writeInt(mixIdString);
        dest.writeString(mixHash);
        dest.writeInt(mediaPrivilege);
        dest.writeString(matchKey);
        dest.writeInt(listId);
        dest.writeLong(listCloudId);
        dest.writeInt(ktvFlag);
        dest.writeString(key);
        dest.writeInt(itemType);
        dest.writeString(imgUrl);
        dest.writeString(hashStd);
        dest.writeString(hashSq);
        dest.writeInt(hashHq);
        dest.writeString(genre);
        dest.writeString(fileMd5);
        dest.writeInt(feeValue);
        dest.writeString(feeAlbumId);
        dest.writeInt(favStatus);
        dest.writeString(favInfo);
        dest.writeString(extraSource);
        dest.writeString(expContent);
        dest.writeInt(copyrightFlag);
        dest.writeLong(cloudFileId);
        dest.writeInt(bitRate);
        dest.writeLong(beginTime);
        dest.writeString(backupCoverUrl);
        dest.writeString(audioName);
        dest.writeInt(albumPrivilege);
        dest.writeString(albumCoverUrl);
        dest.writeLong(addedTime);
        dest.writeString(sqHashValue);
        dest.writeString(sourceTag);
        dest.writeString(h320HashValue);
        dest.writeLong(localId);
        dest.writeString(wrapperHash);
        dest.writeString(trackerData);
        dest.writeString(specialKey);
        dest.writeInt(repairFlag);
        dest.writeString(recommendKey);
        dest.writeLong(moduleId);
        dest.writeString(fileInfo);
        dest.writeInt(count);
        dest.writeInt(chargeStatus);
        dest.writeString(attachInfo);
        dest.writeLong(addTime);
        dest.writeString(ugcInfo);
        dest.writeInt(traceSource);
        dest.writeLong(timeLength);
        dest.writeString(radioId);
        dest.writeString(ownerName);
        dest.writeLong(ownerId);
        dest.writeString(jumpInfo);
        dest.writeInt(highlightFlag);
        dest.writeInt(fileType);
        dest.writeInt(fileSource);
        dest.writeInt(cloudListSequence);
        dest.writeLong(cloudCollectionId);
        dest.writeInt(cloudListType);
        dest.writeInt(cloudListStatus);
        dest.writeInt(cloudListPicType);
        dest.writeString(cloudListName);
        dest.writeInt(cloudListId);
        dest.writeString(reason);
        dest.writeInt(cloudListOrigin);
        dest.writeString(cloudListCreator);
        dest.writeString(cloudListCover);
        dest.writeInt(sourceFrom);
        dest.writeString(musicFeeInfo);
        dest.writeInt(musicType);
        dest.writeInt(genreId);
        dest.writeInt(marked ? 1 : 0);
        dest.writeInt(localFlag);
        dest.writeString(albumCover);
        dest.writeInt(createListId);
        dest.writeLong(createUserId);
        dest.writeInt(playlistType);
        dest.writeInt(musicLibId);
        dest.writeInt(playlistSource);
    }

    static int parseInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static long parseLong(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int playlistFlag;
    public long bitDepth;
    public String year;
    public int trackNo;
    public long sampleRate;
    public long playCount;
    public long modifyTime;
    public String lyricUrl;
    public String hqUrl;
    public String encodedPath;
    public String comment;
    public int channels;
    public String artist;
    public int favSource;
    public int cloudDrawable;
    String hash;
    String displayName;
    long mixId;
    public String songName;
    String hashValue;
    String singerName;
    String artistName;
    long id;
    public long albumId;
    String source;
    long audioId;
    String trackName;
    long musicId;
    long songId;
    public String extraInfo;
    public String albumName;
    String imageUrl;
    String filePath;
    String extra;
    String sourceInfo;
    public long duration;
    long mixSongId;
    String ktvHash;
    long albumAudioId;
    String sourcePath;
    int privilege;
    int fileId;
    public String coverUrl;
    String traceInfo;
    String remark;
    String mvHash;
    int feeType;
    String extName;
    public long bitrate;
    String albumImageUrl;
    String accompanyHash;
    public int sourceType;
    int flag;
    String sqHash;
    String sortKey;
    String songHash;
    String singerImageUrl;
    String hqHash;
    String hashKey;
    public long fileSize;
    String feeKey;
    int version;
    /** The extra data the song came with from its list (its tracker info); kept in this process only. */
    ExtraInfo trackerHolder;
    long taskId;
    long size;
    SingerInfo[] singers;
    long originalId;
    MusicCloudInfo musicCloudInfo;
    String losslessHash;
    String highQualityHash;
    String fileName;
    public String fileHash;
    String feeInfo;
    int sourceId;
    /**
     * The code of the list kind the song is played from (1013 a playlist radio, 1016 a singer's
     * radio, ...): the queue's music link source.
     */
    public int playSource;
    /** Where the song is played from, as text. */
    String playSourceText;
    String name;
    String filename;
    int favType;
    String extraTag;
    boolean tempMusic;
    int uploadState;
    String trackInfo;
    String sourceName;
    String singer;
    long serverId;
    int playlistId;
    String playUrl;
    int payType;
    int oldCpy;
    int mvType;
    String language;
    String ktvSongId;
    String imageUrlTemplate;
    String globalCollectionId;
    String fullName;
    int fixStatus;
    String feeExtra;
    int failProcess;
    String cover;
    long authorId;
    String alias;
    String ztcMark;
    String tag;
    int superMp3Size;
    String m4aHash;
    /** The fee parameters the song came with; they stay in this process (not parcelled). */
    com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty transParam;
    String superMp3Hash;
    int status;
    int sqSize;
    int specialId;
    String sourcePage;
    public int sourceFlag;
    int sort;
    int songSource;
    String sharedHash;
    int rcFlag;
    public int quality;
    int position;
    String playlistName;
    int mvTrack;
    int musicSource;
    String musicName;
    boolean musicCloud;
    int mode;
    public String mimeType;
    int m4aSize;
    boolean localFileExists;
    long ktvUpdateTime;
    String from;
    int downloadType;
    int downloadSource;
    long cloudId;
    boolean clickPlay;
    int charge;
    boolean available;
    int audioType;
    long accompanyUpdateTime;
    boolean downloaded;
    boolean cloudOnly;
    boolean cached;
    String traceName;
    String title;
    int statSource;
    String statInfo;
    int specialTag;
    String songKey;
    int priceType;
    String playHash;
    String pic;
    String originalFileName;
    String mvHashValue;
    int mixIdValue;
    int mixIdString;
    String mixHash;
    int mediaPrivilege;
    String matchKey;
    int listId;
    long listCloudId;
    int ktvFlag;
    String key;
    int itemType;
    String imgUrl;
    String hashStd;
    String hashSq;
    int hashHq;
    public String genre;
    String fileMd5;
    int feeValue;
    String feeAlbumId;
    int favStatus;
    String favInfo;
    String extraSource;
    String expContent;
    int copyrightFlag;
    MusicCloudInfo cloudInfo;
    long cloudFileId;
    int bitRate;
    long beginTime;
    String backupCoverUrl;
    String audioName;
    int albumPrivilege;
    String albumCoverUrl;
    long addedTime;
    String sqHashValue;
    String sourceTag;
    String h320HashValue;
    long localId;
    String wrapperHash;
    String trackerData;
    String specialKey;
    int repairFlag;
    String recommendKey;
    long moduleId;
    String fileInfo;
    int count;
    int chargeStatus;
    String attachInfo;
    public long addTime;
    String ugcInfo;
    int traceSource;
    long timeLength;
    String radioId;
    String ownerName;
    long ownerId;
    String jumpInfo;
    int highlightFlag;
    int fileType;
    int fileSource;
    int cloudListSequence;
    long cloudCollectionId;
    int cloudListType;
    int cloudListStatus;
    int cloudListPicType;
    String cloudListName;
    int cloudListId;
    String reason;
    int cloudListOrigin;
    String cloudListCreator;
    String cloudListCover;
    int sourceFrom;
    String musicFeeInfo;
    int musicType;
    int genreId;
    boolean marked;
    int localFlag;
    String albumCover;
    /**
     * The user playlist the song is played from, for the play queue: its creator's list id and
     * user id, its type, its music library id and its source (2 one kept by library id).
     */
    int createListId;
    long createUserId;
    int playlistType;
    int musicLibId;
    int playlistSource;

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    /** A song that names only its song and singer (as Flutter pages hand it over) shows as "singer - song". */
    public String getDisplayName() {
        if ((displayName == null || displayName.length() == 0) && musicName != null && musicName.length() > 0) {
            return com.zaltatro.framework.scan.ScanUtil.buildDisplayName(musicName, null, singerName);
        }
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /** Rebuilds the shown name, "singer - song", from the song and singer names once the song name is known. */
    public void updateDisplayInfo() {
        if (songName != null && songName.length() > 0) {
            displayName = com.zaltatro.framework.scan.ScanUtil.buildDisplayName(songName, null, singerName);
        }
    }

    public long getMixId() {
        return mixId;
    }

    public void setMixId(long mixId) {
        this.mixId = mixId;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public String getHashValue() {
        return hashValue;
    }

    public void setHashValue(String hashValue) {
        this.hashValue = hashValue;
    }

    public String getSingerName() {
        return singerName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public String getArtistName() {
        return artistName;
    }

    /** The song's name in pinyin ("" without a name), for the local search by typed letters. */
    public String getPinyinName() {
        return com.zaltatro.common.utils.SongNameSplitter.split(nameForPinyin())[0];
    }

    /** The initials of the song name's pinyin syllables. */
    public String getPrimaryPinyinName() {
        return com.zaltatro.common.utils.SongNameSplitter.split(nameForPinyin())[1];
    }

    /** The singer's name in pinyin. */
    public String getPinyinSinger() {
        return com.zaltatro.common.utils.SongNameSplitter.split(singerName)[0];
    }

    /** The initials of the singer name's pinyin syllables. */
    public String getPrimaryPinyinSinger() {
        return com.zaltatro.common.utils.SongNameSplitter.split(singerName)[1];
    }

    /** The pinyin the song's letter in a sorted list comes from: its name's. */
    public String getSortPinyin() {
        return getPinyinName();
    }

    /** What the song's name starts with (LocalMusicDao.songNameType). */
    public int getNameType() {
        return com.zaltatro.framework.database.LocalMusicDao.songNameType(nameForPinyin());
    }

    private String nameForPinyin() {
        return songName != null && songName.length() > 0 ? songName : displayName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = parseLong(albumId);
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSource(int source) {
        this.source = String.valueOf(source);
    }

    public long getAudioId() {
        return audioId;
    }

    public void setAudioId(long audioId) {
        this.audioId = audioId;
    }

    public String getTrackName() {
        return trackName;
    }

    public void setTrackName(String trackName) {
        this.trackName = trackName;
    }

    public long getMusicId() {
        return musicId;
    }

    public void setMusicId(long musicId) {
        this.musicId = musicId;
    }

    public long getSongId() {
        return songId;
    }

    public void setSongId(long songId) {
        this.songId = songId;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /** The song's list state (MV, trace and source data), made on first use. */
    public SongItemState getExtra() {
        if (itemState == null) {
            itemState = new SongItemState(this);
        }
        return itemState;
    }

    private transient SongItemState itemState;

    public String getSourceInfo() {
        return sourceInfo;
    }

    public void setSourceInfo(String sourceInfo) {
        this.sourceInfo = sourceInfo;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getMixSongId() {
        return mixSongId;
    }

    public String getKtvHash() {
        return ktvHash;
    }

    public void setKtvHash(String ktvHash) {
        this.ktvHash = ktvHash;
    }

    public long getAlbumAudioId() {
        return albumAudioId;
    }

    public void setAlbumAudioId(long albumAudioId) {
        this.albumAudioId = albumAudioId;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    /** Sets the source path to the page's statistics path followed by subPath. */
    public void setSourcePath(String subPath, com.zaltatro.common.base.AbsFrameworkFragment fragment) {
        setSourcePath(fragment != null ? fragment.getSourcePath() + subPath : subPath);
    }

    public int getPrivilege() {
        return privilege;
    }

    public void setPrivilege(int privilege) {
        this.privilege = privilege;
    }

    public int getFileId() {
        return fileId;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public SongItemState getTraceInfo() {
        return getExtra();
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getMvHash() {
        return mvHash;
    }

    public void setMvHash(String mvHash) {
        this.mvHash = mvHash;
    }

    public int getFeeType() {
        return feeType;
    }

    public void setFeeType(int feeType) {
        this.feeType = feeType;
    }

    public String getExtName() {
        return extName;
    }

    public void setExtName(String extName) {
        this.extName = extName;
    }

    public long getBitrate() {
        return bitrate;
    }

    public void setBitrate(Integer bitrate) {
        this.bitrate = bitrate == null ? 0 : (long) bitrate;
    }

    public void setBitrate(long bitrate) {
        this.bitrate = bitrate;
    }

    public String getAlbumImageUrl() {
        return albumImageUrl;
    }

    public void setAlbumImageUrl(String albumImageUrl) {
        this.albumImageUrl = albumImageUrl;
    }

    public String getAccompanyHash() {
        return accompanyHash;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getSqHash() {
        return sqHash;
    }

    public void setSqHash(String sqHash) {
        this.sqHash = sqHash;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public String getSongHash() {
        return songHash;
    }

    public String getSingerImageUrl() {
        return singerImageUrl;
    }

    public void setSingerImageUrl(String singerImageUrl) {
        this.singerImageUrl = singerImageUrl;
    }

    public String getHqHash() {
        return hqHash;
    }

    public String getHashKey() {
        return hashKey;
    }

    public void setHashKey(String hashKey) {
        this.hashKey = hashKey;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileSize(Integer fileSize) {
        this.fileSize = fileSize == null ? 0 : (long) fileSize;
    }

    public String getFeeKey() {
        return feeKey;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public ExtraInfo getTrackerHolder() {
        return trackerHolder;
    }

    /** Sets the song's display and tracking extras, the ones getTrackerHolder gives back. */
    public void setExtraInfo(ExtraInfo extraInfo) {
        this.trackerHolder = extraInfo;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public SingerInfo[] getSingers() {
        return singers;
    }

    public void setSingers(SingerInfo[] singers) {
        this.singers = singers;
    }

    public long getOriginalId() {
        return originalId;
    }

    public MusicCloudInfo getMusicCloudInfo() {
        return musicCloudInfo;
    }

    public void setMusicCloudInfo(MusicCloudInfo musicCloudInfo) {
        this.musicCloudInfo = musicCloudInfo;
    }

    public String getLosslessHash() {
        return losslessHash;
    }

    public void setLosslessHash(String losslessHash) {
        this.losslessHash = losslessHash;
    }

    public String getHighQualityHash() {
        return highQualityHash;
    }

    public void setHighQualityHash(String highQualityHash) {
        this.highQualityHash = highQualityHash;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileHash() {
        return fileHash;
    }

    public void setFileHash(String fileHash) {
        this.fileHash = fileHash;
    }

    public String getFeeInfo() {
        return feeInfo;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public String getPlaySource() {
        return playSourceText;
    }

    public void setPlaySource(String playSource) {
        this.playSourceText = playSource;
    }

    public void setPlaySource(int playSource) {
        this.playSource = playSource;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setFavType(int favType) {
        this.favType = favType;
    }

    public void setExtraTag(String extraTag) {
        this.extraTag = extraTag;
    }

    public boolean isTempMusic() {
        return tempMusic;
    }

    public int getUploadState() {
        return uploadState;
    }

    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }

    /** The id of the song's first singer; 0 when its singers aren't known. */
    public long getSingerId() {
        return singerInfos != null && singerInfos.length > 0 && singerInfos[0] != null ? singerInfos[0].getSingerId() : 0;
    }

    public SongItemState getTrackInfo() {
        return getExtra();
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public long getServerId() {
        return serverId;
    }

    public int getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(int playlistId) {
        this.playlistId = playlistId;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(Integer payType) {
        this.payType = payType == null ? 0 : payType;
    }

    public int getOldCpy() {
        return oldCpy;
    }

    public void setOldCpy(Integer oldCpy) {
        this.oldCpy = oldCpy == null ? 0 : oldCpy;
    }

    public int getMvType() {
        return mvType;
    }

    public void setMvType(int mvType) {
        this.mvType = mvType;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getKtvSongId() {
        return ktvSongId;
    }

    public void setKtvSongId(String ktvSongId) {
        this.ktvSongId = ktvSongId;
    }

    public String getImageUrlTemplate() {
        return imageUrlTemplate;
    }

    public String getGlobalCollectionId() {
        return globalCollectionId;
    }

    public void setGlobalCollectionId(String globalCollectionId) {
        this.globalCollectionId = globalCollectionId;
    }

    public String getFullName() {
        return fullName;
    }

    public int getFixStatus() {
        return fixStatus;
    }

    public String getFeeExtra() {
        return feeExtra;
    }

    public int getFailProcess() {
        return failProcess;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public long getAuthorId() {
        return authorId;
    }

    public String getAlias() {
        return alias;
    }

    public void setZtcMark(String ztcMark) {
        this.ztcMark = ztcMark;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setSuperMp3Size(Integer superMp3Size) {
        this.superMp3Size = superMp3Size == null ? 0 : superMp3Size;
    }

    public void setSuperMp3Hash(String superMp3Hash) {
        this.superMp3Hash = superMp3Hash;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSqSize(Integer sqSize) {
        this.sqSize = sqSize == null ? 0 : sqSize;
    }

    public int getSpecialId() {
        return specialId;
    }

    public void setSpecialId(int specialId) {
        this.specialId = specialId;
    }

    public void setSourcePage(String sourcePage) {
        this.sourcePage = sourcePage;
    }

    public int getSourceFlag() {
        return sourceFlag;
    }

    public void setSourceFlag(int sourceFlag) {
        this.sourceFlag = sourceFlag;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setSongSource(Integer songSource) {
        this.songSource = songSource == null ? 0 : songSource;
    }

    public void setSharedHash(String sharedHash) {
        this.sharedHash = sharedHash;
    }

    public int getRcFlag() {
        return rcFlag;
    }

    public void setRcFlag(Integer rcFlag) {
        this.rcFlag = rcFlag == null ? 0 : rcFlag;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    /** The name of the list the song was played from, as setPlaylistName keeps it. */
    public void setListName(String listName) {
        this.playlistName = listName;
    }

    public String getListName() {
        return playlistName;
    }

    public int getCreateListId() {
        return createListId;
    }

    public void setCreateListId(int createListId) {
        this.createListId = createListId;
    }

    public long getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(long createUserId) {
        this.createUserId = createUserId;
    }

    public int getPlaylistType() {
        return playlistType;
    }

    public void setPlaylistType(int playlistType) {
        this.playlistType = playlistType;
    }

    public int getMusicLibId() {
        return musicLibId;
    }

    public void setMusicLibId(int musicLibId) {
        this.musicLibId = musicLibId;
    }

    public int getPlaylistSource() {
        return playlistSource;
    }

    public void setPlaylistSource(int playlistSource) {
        this.playlistSource = playlistSource;
    }

    public int getMvTrack() {
        return mvTrack;
    }

    public void setMvTrack(Integer mvTrack) {
        this.mvTrack = mvTrack == null ? 0 : mvTrack;
    }

    public int getMusicSource() {
        return musicSource;
    }

    public void setMusicSource(int musicSource) {
        this.musicSource = musicSource;
    }

    /** The song's local file, as the Flutter pages name it. */
    public void setMusicPath(String musicPath) {
        this.filePath = musicPath;
    }

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public void setMusicCloud(Boolean musicCloud) {
        this.musicCloud = musicCloud == null ? false : musicCloud;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setM4aSize(Integer m4aSize) {
        this.m4aSize = m4aSize == null ? 0 : m4aSize;
    }

    public int getM4aSize() {
        return m4aSize;
    }

    public void setLocalFileExists(boolean localFileExists) {
        this.localFileExists = localFileExists;
    }

    public void setKtvUpdateTime(long ktvUpdateTime) {
        this.ktvUpdateTime = ktvUpdateTime;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setDownloadType(int downloadType) {
        this.downloadType = downloadType;
    }

    public void setDownloadSource(int downloadSource) {
        this.downloadSource = downloadSource;
    }

    public long getCloudId() {
        return cloudId;
    }

    public void setCloudId(long cloudId) {
        this.cloudId = cloudId;
    }

    public void setClickPlay(boolean clickPlay) {
        this.clickPlay = clickPlay;
    }

    public int getCharge() {
        return charge;
    }

    public void setCharge(int charge) {
        this.charge = charge;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public int getAudioType() {
        return audioType;
    }

    public void setAudioType(Integer audioType) {
        this.audioType = audioType == null ? 0 : audioType;
    }

    public long getAccompanyUpdateTime() {
        return accompanyUpdateTime;
    }

    public void setAccompanyUpdateTime(long accompanyUpdateTime) {
        this.accompanyUpdateTime = accompanyUpdateTime;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public boolean isCloudOnly() {
        return cloudOnly;
    }

    public boolean isCached() {
        return cached;
    }

    public String getTraceName() {
        return traceName;
    }

    /** The song's title; a stored song without one shows its display name. */
    public String getTitle() {
        return title != null ? title : displayName;
    }

    public int getStatSource() {
        return statSource;
    }

    public String getStatInfo() {
        return statInfo;
    }

    public int getSpecialTag() {
        return specialTag;
    }

    public String getSongKey() {
        return songKey;
    }

    public int getPriceType() {
        return priceType;
    }

    public String getPlayHash() {
        return playHash;
    }

    public String getPic() {
        return pic;
    }

    public String getOriginalFileName() {
        return originalFileName;
    }

    public String getMvHashValue() {
        return mvHashValue;
    }

    public int getMixIdValue() {
        return mixIdValue;
    }

    public int getMixIdString() {
        return mixIdString;
    }

    public String getMixHash() {
        return mixHash;
    }

    public int getMediaPrivilege() {
        return mediaPrivilege;
    }

    public void setMediaPrivilege(int mediaPrivilege) {
        this.mediaPrivilege = mediaPrivilege;
    }

    public String getMatchKey() {
        return matchKey;
    }

    public int getListId() {
        return listId;
    }

    public void setListId(int listId) {
        this.listId = listId;
    }

    public long getListCloudId() {
        return listCloudId;
    }

    public void setListCloudId(long listCloudId) {
        this.listCloudId = listCloudId;
    }

    public int getKtvFlag() {
        return ktvFlag;
    }

    public String getKey() {
        return key;
    }

    public int getItemType() {
        return itemType;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getHashStd() {
        return hashStd;
    }

    public void setHashStd(String hashStd) {
        this.hashStd = hashStd;
    }

    public String getHashSq() {
        return hashSq;
    }

    public int getHashHq() {
        return hashHq;
    }

    public void setHashHq(int hashHq) {
        this.hashHq = hashHq;
    }

    public void setHashHq(String hashHq) {
        this.hashHq = parseInt(hashHq);
    }

    public String getGenre() {
        return genre;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public int getFeeValue() {
        return feeValue;
    }

    public String getFeeAlbumId() {
        return feeAlbumId;
    }

    public void setFeeAlbumId(String feeAlbumId) {
        this.feeAlbumId = feeAlbumId;
    }

    public int getFavStatus() {
        return favStatus;
    }

    public void setFavStatus(int favStatus) {
        this.favStatus = favStatus;
    }

    public String getFavInfo() {
        return favInfo;
    }

    public String getExtraSource() {
        return extraSource;
    }

    public String getExpContent() {
        return expContent;
    }

    public void setExpContent(String expContent) {
        this.expContent = expContent;
    }

    public int getCopyrightFlag() {
        return copyrightFlag;
    }

    public MusicCloudInfo getCloudInfo() {
        return cloudInfo;
    }

    public void setCloudInfo(MusicCloudInfo cloudInfo) {
        this.cloudInfo = cloudInfo;
    }

    public long getCloudFileId() {
        return cloudFileId;
    }

    public void setCloudFileId(long cloudFileId) {
        this.cloudFileId = cloudFileId;
    }

    public int getBitRate() {
        return bitRate;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public String getBackupCoverUrl() {
        return backupCoverUrl;
    }

    public void setBackupCoverUrl(String backupCoverUrl) {
        this.backupCoverUrl = backupCoverUrl;
    }

    public String getAudioName() {
        return audioName;
    }

    public int getAlbumPrivilege() {
        return albumPrivilege;
    }

    public String getAlbumCoverUrl() {
        return albumCoverUrl;
    }

    public long getAddedTime() {
        return addedTime;
    }

    public void setAddedTime(long addedTime) {
        this.addedTime = addedTime;
    }

    public String getSqHashValue() {
        return sqHashValue;
    }

    public void setSqHashValue(String sqHashValue) {
        this.sqHashValue = sqHashValue;
    }

    public String getSourceTag() {
        return sourceTag;
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    public String getH320HashValue() {
        return h320HashValue;
    }

    public void setH320HashValue(String h320HashValue) {
        this.h320HashValue = h320HashValue;
    }

    public long getLocalId() {
        return localId;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public void setWrapperHash(String wrapperHash) {
        this.wrapperHash = wrapperHash;
    }

    public void setTrackerData(String trackerData) {
        this.trackerData = trackerData;
    }

    public String getTrackerInfo() {
        return trackerData;
    }

    public void setTrackerInfo(String trackerInfo) {
        this.trackerData = trackerInfo;
    }

    public String getSpecialKey() {
        return specialKey;
    }

    public void setSpecialKey(String specialKey) {
        this.specialKey = specialKey;
    }

    public void setRepairFlag(int repairFlag) {
        this.repairFlag = repairFlag;
    }

    public String getRecommendKey() {
        return recommendKey;
    }

    public void setRecommendKey(String recommendKey) {
        this.recommendKey = recommendKey;
    }

    public void setModuleId(long moduleId) {
        this.moduleId = moduleId;
    }

    public String getFileInfo() {
        return fileInfo;
    }

    public void setFileInfo(String fileInfo) {
        this.fileInfo = fileInfo;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setChargeStatus(int chargeStatus) {
        this.chargeStatus = chargeStatus;
    }

    /** The purchase flag (buy type) of the song's fee answer. */
    int purchaseFlag;

    public int getPurchaseFlag() {
        return purchaseFlag;
    }

    public void setPurchaseFlag(int purchaseFlag) {
        this.purchaseFlag = purchaseFlag;
    }

    public String getAttachInfo() {
        return attachInfo;
    }

    public void setAttachInfo(String attachInfo) {
        this.attachInfo = attachInfo;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public String getUgcInfo() {
        return ugcInfo;
    }

    public void setUgcInfo(String ugcInfo) {
        this.ugcInfo = ugcInfo;
    }

    public int getTraceSource() {
        return traceSource;
    }

    public void setTraceSource(int traceSource) {
        this.traceSource = traceSource;
    }

    public long getTimeLength() {
        return timeLength;
    }

    public String getRadioId() {
        return radioId;
    }

    /** Personal radio songs keep the radio's id, given as a number. */
    public void setRadioId(int radioId) {
        this.radioId = String.valueOf(radioId);
    }

    /** Where the song was favorited from (favSource). */
    public void setFavSourceType(int favSource) {
        this.favSource = favSource;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    /** A song of the user's music cloud (its file lies on the cloud drive). */
    private boolean cloudFile;
    /** The cloud drive folder that the song's file lies in. */
    private String folderPath;
    /** When the file was uploaded to the cloud drive, and its state and source there. */
    private long uploadTime;
    private int cloudStatus;
    private int cloudSource;

    public boolean isCloudFile() {
        return cloudFile;
    }

    public void setCloudFile(boolean cloudFile) {
        this.cloudFile = cloudFile;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }

    public int getCloudStatus() {
        return cloudStatus;
    }

    public void setCloudStatus(int cloudStatus) {
        this.cloudStatus = cloudStatus;
    }

    public int getCloudSource() {
        return cloudSource;
    }

    public void setCloudSource(int cloudSource) {
        this.cloudSource = cloudSource;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public String getJumpInfo() {
        return jumpInfo;
    }

    public void setJumpInfo(String jumpInfo) {
        this.jumpInfo = jumpInfo;
    }

    /** The song's play statistics as a list of the server gives them (not kept in a parcel). */
    public static class PlayStats {
        private int totalPlayCount;

        public int getTotalPlayCount() {
            return totalPlayCount;
        }

        public void setTotalPlayCount(int totalPlayCount) {
            this.totalPlayCount = totalPlayCount;
        }
    }

    private transient PlayStats playStats;

    public PlayStats getPlayStats() {
        if (playStats == null) {
            playStats = new PlayStats();
        }
        return playStats;
    }

    /** The part of the song (from startOffset to endOffset, in ms) that a segment mode plays. */
    public static class PlaySegment {
        public long startOffset;
        public long endOffset;
    }

    private PlaySegment playSegment;

    /** The part of the song to play in a segment mode, or null to play all of it. */
    public PlaySegment getPlaySegment() {
        return playSegment;
    }

    public int getHighlightFlag() {
        return highlightFlag;
    }

    public void setHighlightFlag(int highlightFlag) {
        this.highlightFlag = highlightFlag;
    }

    public int getFileType() {
        return fileType;
    }

    public int getFileSource() {
        return fileSource;
    }

    public void setFileSource(int fileSource) {
        this.fileSource = fileSource;
    }

    /** The play trace's extra text that goes with the song into a list (as KGSong's); not parcelled. */
    private String traceExtra;

    public String getTraceExtra() {
        return traceExtra;
    }

    public void setTraceExtra(String traceExtra) {
        this.traceExtra = traceExtra;
    }

    public void setCloudListSequence(int cloudListSequence) {
        this.cloudListSequence = cloudListSequence;
    }

    public void setCloudCollectionId(long cloudCollectionId) {
        this.cloudCollectionId = cloudCollectionId;
    }

    public void setCloudListType(int cloudListType) {
        this.cloudListType = cloudListType;
    }

    public void setCloudListStatus(int cloudListStatus) {
        this.cloudListStatus = cloudListStatus;
    }

    public void setCloudListPicType(int cloudListPicType) {
        this.cloudListPicType = cloudListPicType;
    }

    public void setCloudListName(String cloudListName) {
        this.cloudListName = cloudListName;
    }

    public int getCloudListId() {
        return cloudListId;
    }

    public void setCloudListId(int cloudListId) {
        this.cloudListId = cloudListId;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setCloudListOrigin(int cloudListOrigin) {
        this.cloudListOrigin = cloudListOrigin;
    }

    public void setCloudListCreator(String cloudListCreator) {
        this.cloudListCreator = cloudListCreator;
    }

    public void setCloudListCover(String cloudListCover) {
        this.cloudListCover = cloudListCover;
    }

    public int getSourceFrom() {
        return sourceFrom;
    }

    public String getMusicFeeInfo() {
        return musicFeeInfo;
    }

    public int getSongSource() {
        return songSource;
    }

    public int getMusicType() {
        return musicType;
    }

    public int getGenreId() {
        return genreId;
    }

    public void setGenreId(int genreId) {
        this.genreId = genreId;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public int getLocalFlag() {
        return localFlag;
    }

    public String getAlbumCover() {
        return albumCover;
    }

    public String getAlbumIdString() {
        return String.valueOf(getAlbumId());
    }

    /** The extra data (a JSON string) that came with the song, as KGFile.getExtraData gives a file's. */
    public String getExtraData() {
        return extraInfo;
    }

    /** A copy of this song that plays at the given quality. */
    public KGMusic forQuality(com.zaltatro.common.entity.QualityLevel level) {
        KGMusic copy = fromMusic(this);
        copy.quality = level.getValue();
        return copy;
    }

    public String getM4aHash() {
        return m4aHash;
    }

    public void setM4aHash(String m4aHash) {
        this.m4aHash = m4aHash;
    }

    /** The 320 kbit/s file's hash, as KGSong.getHash320 gives a song's. */
    public String getHash320() {
        return h320HashValue;
    }

    /** The hash of the song's file at the highest quality (320 kbit/s). */
    public String getHighestQualityHash() {
        return h320HashValue;
    }

    /** The hash of the song's lossless (super quality) file. */
    public String getSuperQualityHash() {
        return sqHashValue != null && sqHashValue.length() > 0 ? sqHashValue : sqHash;
    }

    public com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty getTransParam() {
        return transParam;
    }

    public void setTransParam(com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty transParam) {
        this.transParam = transParam;
    }

    // ---- what a playlist page sets on the songs it shows ----

    long sourceUserId;
    int accompanimentFlag;
    String traceSourceKey;

    public void setHqHash(String hqHash) {
        this.hqHash = hqHash;
    }

    /** The accompaniment (karaoke) version's hash; empty when the song has none. */
    public void setAccompanimentHash(String hash) {
        this.accompanyHash = hash;
    }

    /** The accompaniment version's length in seconds, as the accompaniment lookup gives it; 0 when unknown. Not parcelled. */
    int accompanimentDuration;

    public int getAccompanimentDuration() {
        return accompanimentDuration;
    }

    public void setAccompanimentDuration(int accompanimentDuration) {
        this.accompanimentDuration = accompanimentDuration;
    }

    /** The accompaniment (karaoke) version's id; 0 when the song has none. */
    int accompanyId;

    public int getAccompanyId() {
        return accompanyId;
    }

    public void setAccompanyId(int accompanyId) {
        this.accompanyId = accompanyId;
    }

    public int getAccompanimentFlag() {
        return accompanimentFlag;
    }

    public void setAccompanimentFlag(int flag) {
        this.accompanimentFlag = flag;
    }

    /** Drops the song's list state, so that the next use makes it anew from the song. */
    public void refreshState() {
        itemState = null;
    }

    public void setExtra(SongItemState extra) {
        this.itemState = extra;
    }

    /** What statistics name the song by: its mix id, or its hash when it has none. */
    public String getObjectId() {
        return mixId > 0 ? String.valueOf(mixId) : hashValue;
    }

    /** The user whose collected list the song was added from (a long user id); 0 if none. */
    public long getSourceUserId() {
        return sourceUserId;
    }

    public void setSourceId(long sourceUserId) {
        this.sourceUserId = sourceUserId;
    }

    /** The list the song was added from; 0 if none. */
    public int getSourceListId() {
        return sourceId;
    }

    /** The page's source key that the song's play and download statistics carry. */
    public String getTraceSourceKey() {
        return traceSourceKey;
    }

    public void setTraceSource(String sourceKey) {
        this.traceSourceKey = sourceKey;
    }

    // ---- the cloud playlist's per-quality file info ----
    String cloudHash;
    int cloudSort;
    long creatorId;
    String creatorNick;
    long cloudMusicId;
    long uploaderId;
    long hqSize;
    long size320;
    String hash128;
    long size128;
    String cloudExtName;
    String highHash;
    long highSize;
    String stdHash;
    long stdSize;

    /** The hash that the cloud drive stores the file under. */
    public String getCloudHash() {
        return cloudHash;
    }

    public void setCloudHash(String cloudHash) {
        this.cloudHash = cloudHash;
    }

    /** Where the song stands in the cloud playlist. */
    public int getCloudSort() {
        return cloudSort;
    }

    public void setCloudSort(int cloudSort) {
        this.cloudSort = cloudSort;
    }

    /** Who added the song to the playlist. */
    public long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
    }

    public String getCreatorNick() {
        return creatorNick;
    }

    public void setCreatorNick(String creatorNick) {
        this.creatorNick = creatorNick;
    }

    /** The song's id in the cloud drive. */
    public long getCloudMusicId() {
        return cloudMusicId;
    }

    public void setCloudMusicId(long cloudMusicId) {
        this.cloudMusicId = cloudMusicId;
    }

    /** Who uploaded the file to the cloud drive. */
    public long getUploaderId() {
        return uploaderId;
    }

    public void setUploaderId(long uploaderId) {
        this.uploaderId = uploaderId;
    }

    /** Size of the high quality file. */
    public long getHqSize() {
        return hqSize;
    }

    public void setHqSize(long hqSize) {
        this.hqSize = hqSize;
    }

    /** Size of the 320 kbps file. */
    public long getSize320() {
        return size320;
    }

    public void setSize320(long size320) {
        this.size320 = size320;
    }

    /** Hash of the 128 kbps file. */
    public String getHash128() {
        return hash128;
    }

    public void setHash128(String hash128) {
        this.hash128 = hash128;
    }

    public long getSize128() {
        return size128;
    }

    public void setSize128(long size128) {
        this.size128 = size128;
    }

    /** File extension of the cloud copy. */
    public String getCloudExtName() {
        return cloudExtName;
    }

    public void setCloudExtName(String cloudExtName) {
        this.cloudExtName = cloudExtName;
    }

    /** Hash of the highest quality file. */
    public String getHighHash() {
        return highHash;
    }

    public void setHighHash(String highHash) {
        this.highHash = highHash;
    }

    public long getHighSize() {
        return highSize;
    }

    public void setHighSize(long highSize) {
        this.highSize = highSize;
    }

    /** Hash of the standard quality file. */
    public String getStdHash() {
        return stdHash;
    }

    public void setStdHash(String stdHash) {
        this.stdHash = stdHash;
    }

    public long getStdSize() {
        return stdSize;
    }

    public void setStdSize(long stdSize) {
        this.stdSize = stdSize;
    }

    public int getSqSize() {
        return sqSize;
    }

    /** The lossless hash when there is one, else the highest quality hash. */
    public String getPreferredSqHash() {
        String sq = getSqHash();
        return sq != null && sq.length() > 0 ? sq : highHash;
    }

    // ---- what a web page's song list hands in (kept in this process, carried on to the KGSong) ----
    int fromType;
    String sourceCode;
    int audition;
    int qualityFlag;
    int privilege320;
    int sqPrivilege;
    int albumSource;
    String downloadCouponId;

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public void setSourceCode(int sourceCode) {
        this.sourceCode = String.valueOf(sourceCode);
    }

    /** Non-zero when only a preview of the song may be played. */
    public void setAudition(int audition) {
        this.audition = audition;
    }

    public void setQualityFlag(int qualityFlag) {
        this.qualityFlag = qualityFlag;
    }

    /** Sets the privileges of the standard, 320 kbit/s and lossless files at once. */
    public void setPrivileges(int privilege, int privilege320, int sqPrivilege) {
        this.privilege = privilege;
        this.privilege320 = privilege320;
        this.sqPrivilege = sqPrivilege;
    }

    public void setAlbumSource(int albumSource) {
        this.albumSource = albumSource;
    }

    /** The id of the download coupon the page offers for this song; empty when none. */
    public String getDownloadCouponId() {
        return downloadCouponId;
    }

    public void setDownloadCouponId(String downloadCouponId) {
        this.downloadCouponId = downloadCouponId;
    }
}
