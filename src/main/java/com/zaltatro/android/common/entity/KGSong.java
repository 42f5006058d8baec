package com.zaltatro.android.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.common.filemanager.entity.KGFile;

/**
 * A song as the online lists, search and rankings hand it over. toKGMusic gives the KGMusic that
 * the player and the local lists keep.
 */
public class KGSong implements Parcelable {

    public static final Creator<KGSong> CREATOR = new Creator<KGSong>() {
        @Override
        public KGSong createFromParcel(Parcel in) {
            return new KGSong(in);
        }

        @Override
        public KGSong[] newArray(int size) {
            return new KGSong[size];
        }
    };

    public KGSong() {
    }

    /** @param source the page or path the song was picked from, kept for statistics */
    public KGSong(String source) {
        this.source = source;
    }

    protected KGSong(Parcel in) {
        hashValue = in.readString();
        displayName = in.readString();
        songName = in.readString();
        hash = in.readString();
        mixId = in.readLong();
        singerName = in.readString();
        songId = in.readLong();
        audioId = in.readLong();
        albumName = in.readString();
        albumId = in.readString();
        feeType = in.readInt();
        mvHash = in.readString();
        privilege = in.readInt();
        sourceType = in.readInt();
        extName = in.readString();
        songKey = in.readString();
        bitrate = in.readInt();
        duration = in.readLong();
        source = in.readString();
        songType = in.readInt();
        imageUrl = in.readString();
        feeInfo = in.readString();
        traceFlag = in.readInt();
        albumAudioId = in.readLong();
        downloaded = in.readInt() != 0;
        artistName = in.readString();
        payType = in.readInt();
        sourcePath = in.readString();
        hash320 = in.readString();
        failProcess = in.readInt();
        remark = in.readString();
        fileId = in.readLong();
        creatorFlags = in.readInt();
        accompanyFlag = in.readInt();
        sqHash = in.readString();
        m4aSize = in.readInt();
        trackName = in.readString();
        lyricist = in.readString();
        fileName = in.readString();
        composer = in.readString();
        topic = in.readString();
        coverUrl = in.readString();
        oldCpy = in.readInt();
        traceKey = in.readString();
        favKey = in.readInt();
        sqSize = in.readInt();
        size = in.readLong();
        playFrom = in.readInt();
        fileSize = in.readLong();
        publishTime = in.readString();
        fixedPosition = in.readInt();
        feeFlags = in.readInt();
        type = in.readInt();
        rpType = in.readString();
        inList = in.readInt();
        highlightTopic = in.readString();
        fileSize320 = in.readInt();
        localFile = in.readInt() != 0;
        traceExtra = in.readString();
        mvType = in.readInt();
        sourceCode = in.readString();
        size320 = in.readInt();
        moduleId = in.readInt();
        m4aHash = in.readString();
        listSource = in.readString();
        inListState = in.readInt();
        highlightColor = in.readInt();
        hasAccompany = in.readInt();
        sticky = in.readInt() != 0;
        title = in.readString();
        tagText = in.readString();
        suffix = in.readString();
        subName = in.readString();
        sourceFlag = in.readInt();
        remarkName = in.readString();
        quality = in.readInt();
        publisherName = in.readString();
        newFlag = in.readInt();
        highlightFlag = in.readInt();
        genre = in.readString();
        forbiddenType = in.readInt();
        filePath = in.readString();
        downloadKey = in.readString();
        chargeInfo = in.readString();
        sourceFrom = in.readInt();
        sort = in.readInt();
        secondaryColor = in.readInt();
        playFlag = in.readInt();
        oldCopyright = in.readInt();
        offlineState = in.readInt();
        m4aFileSize = in.readInt();
        linkColor = in.readInt();
        hqSize = in.readInt();
        hqHash = in.readString();
        highlightSinger = in.readString();
        highlightName = in.readString();
        headlineColor = in.readInt();
        grayLinkColor = in.readInt();
        localSong = in.readInt() != 0;
        cloudFile = in.readInt() != 0;
        cached = in.readInt() != 0;
        trackNumber = in.readInt();
        superQualitySize = in.readLong();
        subtitle = in.readString();
        songSource = in.readInt();
        publishState = in.readInt();
        originalFlag = in.readInt();
        musicFeeInfo = in.readString();
        highQualitySize = in.readLong();
        extraName = in.readString();
        exposureId = in.readLong();
        downloadFlag = in.readInt();
        buyCount = in.readInt();
        accompanimentFlag = in.readInt();
        uploader = in.readString();
        sqFileSize = in.readInt();
        specialId = in.readInt();
        sourceName = in.readString();
        sourceId = in.readInt();
        shortVideoCount = in.readLong();
        secondaryHighlightColor = in.readInt();
        playable = in.readInt();
        playSource = in.readInt();
        playSourceText = in.readString();
        ownerCount = in.readInt();
        mvId = in.readInt();
        mixSongId = in.readLong();
        mediaType = in.readInt();
        isVipSong = in.readInt();
        highlightSongName = in.readString();
        highlightSingerName = in.readString();
        hashFlac = in.readString();
        globalSpecialId = in.readString();
        fromType = in.readInt();
        fileSizeFlac = in.readInt();
        downloadSource = in.readInt();
        clicked = in.readInt() != 0;
        clickPlay = in.readInt() != 0;
        categoryName = in.readString();
        brief = in.readString();
        albumIdNumber = in.readInt();
        albumCover = in.readString();
        stick = in.readInt() != 0;
        selected = in.readInt() != 0;
        playFailed = in.readInt() != 0;
        paid = in.readInt() != 0;
        locked = in.readInt() != 0;
        local = in.readInt() != 0;
        kuqunSong = in.readInt() != 0;
        cloudMusic = in.readInt() != 0;
        yytStatus = in.readInt();
        ticketExpireTime = in.readLong();
        subTitle = in.readString();
        sourceTag = in.readString();
        sortOrder = in.readInt();
        songHash = in.readString();
        singerImage = in.readString();
        secondaryTagInfo = in.readString();
        recSongInfo = in.readString();
        rankId = in.readInt();
        primaryTagInfo = in.readString();
        name = in.readString();
        mvHashValue = in.readString();
        musicHash = in.readString();
        lowQualitySize = in.readLong();
        localState = in.readInt();
        itemType = in.readString();
        fileHash = in.readString();
        feeTagInfo = in.readString();
        feeStatus = in.readInt();
        feeLevel = in.readInt();
        feeId = in.readLong();
        feeExtra = in.readString();
        extension = in.readString();
        expireTime = in.readLong();
        expContent = in.readString();
        durationMs = in.readInt();
        downloadStatus = in.readInt();
        cover = in.readString();
        chargeType = in.readInt();
        authorId = in.readLong();
        altAlbumName = in.readString();
        albumImageUrl = in.readString();
        accompanimentState = in.readInt();
        vip = in.readInt();
        videoHash = in.readString();
        url = in.readString();
        updateTime = in.readLong();
        typeName = in.readString();
        trac = in.readInt();
        topicUrl = in.readString();
        srcType = in.readInt();
        sqPrivilege = in.readInt();
        specialTag = in.readInt();
        specialMode = in.readInt() != 0;
        sourceUrl = in.readString();
        singerId = in.readString();
        sid = in.readLong();
        shareText = in.readString();
        sQHash = in.readString();
        sQFileSize = in.readInt();
        qualityType = in.readInt();
        qualityLevel = in.readInt();
        publishDate = in.readString();
        privilegeCode = in.readString();
        privilege320 = in.readInt();
        price = in.readInt();
        position = in.readInt();
        pic = in.readString();
        payBlockType = in.readInt();
        originType = in.readInt();
        noCopyRight = in.readInt();
        natural = in.readInt();
        mvDuration = in.readLong();
        musicName = in.readString();
        moduleName = in.readString();
        mid = in.readString();
        mark = in.readString();
        litFlag = in.readInt();
        listName = in.readString();
        listId = in.readString();
        lastSort = in.readInt();
        isOriginal = in.readInt();
        isNew = in.readInt();
        indexInList = in.readInt();
        imgUrl = in.readString();
        id = in.readLong();
        hashQuality = in.readInt();
        hash128 = in.readString();
        hasObbligato = in.readInt();
        hasAccompaniment = in.readInt();
        hQHash = in.readString();
        hQFileSize = in.readInt();
        fullTitle = in.readString();
        fullName = in.readString();
        fromShare = in.readInt() != 0;
        fromFav = in.readInt() != 0;
        forcePlay = in.readInt() != 0;
        fmInfo = in.readString();
        flacHash = in.readString();
        flacFileSize = in.readInt();
        firstPublish = in.readInt() != 0;
        fileLength = in.readLong();
        feeScene = in.readInt();
        feeFlag = in.readInt();
        extraId = in.readLong();
        extraFlags = in.readInt();
        extra = in.readString();
        errorType = in.readInt();
        entryType = in.readInt();
        durationMillis = in.readInt();
        downloadSaleMode = in.readInt();
        current = in.readInt() != 0;
        createTime = in.readLong();
        chargingV2 = in.readInt();
        autoPlay = in.readInt() != 0;
        audioType = in.readInt();
        audioInfoState = in.readInt();
        apeSize = in.readInt();
        apeHash = in.readString();
        albumType = in.readInt();
        albumSizableCover = in.readString();
        albumIdValue = in.readInt();
        albumIdText = in.readString();
        addTime = in.readString();
        accompany = in.readInt();
        vipSong = in.readInt() != 0;
        showTagIcon = in.readInt() != 0;
        newSong = in.readInt() != 0;
        mv = in.readInt() != 0;
        marked = in.readInt() != 0;
        free = in.readInt() != 0;
        forceFilter = in.readInt() != 0;
        deleted = in.readInt() != 0;
        checked = in.readInt() != 0;
        available = in.readInt() != 0;
        audition = in.readInt() != 0;
        newSongIcon = in.readInt() != 0;
        cache = in.readInt() != 0;
        vipType = in.readInt();
        vipFlag = in.readInt();
        versionName = in.readString();
        versionId = in.readLong();
        uploadTime = in.readLong();
        trackerData = in.readString();
        traceSource = in.readInt();
        traceInfo = in.readString();
        traceId = in.readString();
        timeLimitType = in.readInt();
        ticketStatus = in.readInt();
        tagType = in.readInt();
        superQualityHash = in.readString();
        status = in.readInt();
        sqInfo = in.readString();
        sourceKey = in.readString();
        sourceInfo = in.readString();
        singer = in.readString();
        shareTitle = in.readString();
        shareId = in.readLong();
        recInfo = in.readString();
        rcFlag = in.readInt();
        rawSongName = in.readString();
        rawSingerName = in.readString();
        rankTime = in.readLong();
        rank = in.readInt();
        radioId = in.readString();
        qualityKey = in.readString();
        publishDesc = in.readString();
        privilegeLevel = in.readInt();
        playlistSongName = in.readString();
        playlistSongId = in.readLong();
        playlistSingerName = in.readString();
        playUrl = in.readString();
        playCount = in.readLong();
        passerbyTicketCount = in.readInt();
        originalName = in.readString();
        offlineStatus = in.readInt();
        newState = in.readInt();
        mvTrack = in.readInt();
        menuType = in.readInt();
        mediaPrivilege = in.readInt();
        mediaId = in.readLong();
        listType = in.readInt();
        lastRank = in.readInt();
        kubiValue = in.readInt();
        issueDate = in.readLong();
        infoText = in.readString();
        hqFlag = in.readInt();
        highQualityHash = in.readString();
        highQualityFlag = in.readInt();
        hashSq = in.readString();
        globalCollectionId = in.readString();
        fo = in.readString();
        flags = in.readInt();
        fileType = in.readInt();
        fileSource = in.readInt();
        fetchTime = in.readLong();
        feedType = in.readInt();
        feeCheckKey = in.readString();
        fanTicketCount = in.readInt();
        extraTag = in.readString();
        extInfo = in.readString();
        downloadType = in.readInt();
        downloadState = in.readInt();
        count = in.readLong();
        attachInfo = in.readString();
        accompanyUpdateTime = in.readLong();
        accompanyState = in.readInt();
        accompanyHash = in.readString();
        absSvar3 = in.readString();
        hashKey = in.readString();
        ktvSongId = in.readString();
        ktvHash = in.readString();
        cloudInfo = in.readString();
        cloudFileSize = in.readLong();
        authorName = in.readString();
        albumIdStr = in.readString();
        parentPath = in.readString();
        pinyinNameSimple = in.readInt();
        pinyinName = in.readString();
        digitNameSimple = in.readInt();
        digitName = in.readString();
        plainSingerName = in.readString();
        plainRemark = in.readString();
        plainDisplayName = in.readString();
        plainAlbumName = in.readString();
        versionCode = in.readInt();
        gifId = in.readInt();
        privilege128 = in.readInt();
        plainMixText = in.readString();
        plainFileNameWithOriginal = in.readString();
        isFirst = in.readInt();
        playableCode = in.readString();
        lyricPosition = in.readInt();
    }

    public KGMusic toKGMusic() {
        KGMusic music = new KGMusic(source);
        music.singerInfos = singerInfos;
        music.hashValue = this.hashValue;
        music.displayName = this.displayName;
        music.songName = this.songName;
        music.hash = this.hash;
        music.mixId = this.mixId;
        music.trackerHolder = this.extraInfo;
        music.singerName = this.singerName;
        music.songId = this.songId;
        music.audioId = this.audioId;
        music.albumName = this.albumName;
        music.feeType = this.feeType;
        music.mvHash = this.mvHash;
        music.m4aHash = this.m4aHash;
        music.h320HashValue = this.hash320;
        music.privilege = this.privilege;
        music.sourceType = this.sourceType;
        music.extName = this.extName;
        music.songKey = this.songKey;
        music.duration = this.duration;
        music.source = this.source;
        music.imageUrl = this.imageUrl;
        music.feeInfo = this.feeInfo;
        music.albumAudioId = this.albumAudioId;
        music.downloaded = this.downloaded;
        music.artistName = this.artistName;
        music.payType = this.payType;
        music.sourcePath = this.sourcePath;
        music.failProcess = this.failProcess;
        music.remark = this.remark;
        music.sqHash = this.sqHash;
        music.m4aSize = this.m4aSize;
        music.trackName = this.trackName;
        music.fileName = this.fileName;
        music.coverUrl = this.coverUrl;
        music.oldCpy = this.oldCpy;
        music.sqSize = this.sqSize;
        music.size = this.size;
        music.fileSize = this.fileSize;
        music.mvType = this.mvType;
        music.title = this.title;
        music.sourceFlag = this.sourceFlag;
        music.quality = this.quality;
        music.highlightFlag = this.highlightFlag;
        music.genre = this.genre;
        music.filePath = this.filePath;
        music.sourceFrom = this.sourceFrom;
        music.sort = this.sort;
        music.hqHash = this.hqHash;
        music.cached = this.cached;
        music.songSource = this.songSource;
        music.musicFeeInfo = this.musicFeeInfo;
        music.specialId = this.specialId;
        music.sourceName = this.sourceName;
        music.sourceId = this.sourceId;
        music.playSource = this.playSource;
        music.playSourceText = this.playSourceText;
        music.transParam = this.transParam;
        music.mixSongId = this.mixSongId;
        music.downloadSource = this.downloadSource;
        music.clickPlay = this.clickPlay;
        music.albumCover = this.albumCover;
        music.sourceTag = this.sourceTag;
        music.songHash = this.songHash;
        music.name = this.name;
        music.mvHashValue = this.mvHashValue;
        music.fileHash = this.fileHash;
        music.feeExtra = this.feeExtra;
        music.expContent = this.expContent;
        music.cover = this.cover;
        music.authorId = this.authorId;
        music.albumImageUrl = this.albumImageUrl;
        music.specialTag = this.specialTag;
        music.position = this.position;
        music.pic = this.pic;
        music.musicName = this.musicName;
        music.imgUrl = this.imgUrl;
        music.id = this.id;
        music.fullName = this.fullName;
        music.extra = this.extra;
        music.audioType = this.audioType;
        music.marked = this.marked;
        music.available = this.available;
        music.trackerData = this.trackerData;
        music.traceSource = this.traceSource;
        music.traceInfo = this.traceInfo;
        music.status = this.status;
        music.sourceInfo = this.sourceInfo;
        music.singer = this.singer;
        music.rcFlag = this.rcFlag;
        music.radioId = this.radioId;
        music.playUrl = this.playUrl;
        music.mvTrack = this.mvTrack;
        music.mediaPrivilege = this.mediaPrivilege;
        music.highQualityHash = this.highQualityHash;
        music.hashSq = this.hashSq;
        music.globalCollectionId = this.globalCollectionId;
        music.fileType = this.fileType;
        music.fileSource = this.fileSource;
        music.extraTag = this.extraTag;
        music.downloadType = this.downloadType;
        music.attachInfo = this.attachInfo;
        music.accompanyUpdateTime = this.accompanyUpdateTime;
        music.accompanyHash = this.accompanyHash;
        music.hashKey = this.hashKey;
        music.ktvSongId = this.ktvSongId;
        music.ktvHash = this.ktvHash;
        return music;
    }

    public KGMusic getKGMusic() {
        return toKGMusic();
    }

    /** The song as JSON for a local cache, in KGMusic's JSON form; {@link #fromJsonObject} reads it back. */
    public org.json.JSONObject toJsonObject() {
        return toKGMusic().toJson();
    }

    /** The song that {@link #toJsonObject()} wrote; null for a null object. */
    public static KGSong fromJsonObject(org.json.JSONObject obj) {
        if (obj == null) {
            return null;
        }
        return KGMusic.fromJson(obj).toKGSong();
    }

    SingerInfo[] singerInfos;

    /** The song's singers, one entry each; null when the list gave none. */
    public SingerInfo[] getSingerInfos() {
        return singerInfos;
    }

    public void setSingerInfos(SingerInfo[] singerInfos) {
        this.singerInfos = singerInfos;
    }


    public KGMusic getMusic() {
        return toKGMusic();
    }

    public KGMusic toMusic() {
        return toKGMusic();
    }

    public KGFile toKGFile() {
        return toKGMusic().toKGFile();
    }

    public KGSong copy() {
        KGSong copy = new KGSong(source);
        copy.hashValue = this.hashValue;
        copy.displayName = this.displayName;
        copy.songName = this.songName;
        copy.hash = this.hash;
        copy.mixId = this.mixId;
        copy.singerName = this.singerName;
        copy.songId = this.songId;
        copy.audioId = this.audioId;
        copy.albumName = this.albumName;
        copy.albumId = this.albumId;
        copy.feeType = this.feeType;
        copy.mvHash = this.mvHash;
        copy.privilege = this.privilege;
        copy.sourceType = this.sourceType;
        copy.extName = this.extName;
        copy.songKey = this.songKey;
        copy.bitrate = this.bitrate;
        copy.duration = this.duration;
        copy.source = this.source;
        copy.songType = this.songType;
        copy.imageUrl = this.imageUrl;
        copy.feeInfo = this.feeInfo;
        copy.traceFlag = this.traceFlag;
        copy.albumAudioId = this.albumAudioId;
        copy.downloaded = this.downloaded;
        copy.artistName = this.artistName;
        copy.payType = this.payType;
        copy.sourcePath = this.sourcePath;
        copy.hash320 = this.hash320;
        copy.failProcess = this.failProcess;
        copy.remark = this.remark;
        copy.fileId = this.fileId;
        copy.creatorFlags = this.creatorFlags;
        copy.accompanyFlag = this.accompanyFlag;
        copy.sqHash = this.sqHash;
        copy.m4aSize = this.m4aSize;
        copy.trackName = this.trackName;
        copy.lyricist = this.lyricist;
        copy.fileName = this.fileName;
        copy.composer = this.composer;
        copy.topic = this.topic;
        copy.coverUrl = this.coverUrl;
        copy.oldCpy = this.oldCpy;
        copy.traceKey = this.traceKey;
        copy.favKey = this.favKey;
        copy.sqSize = this.sqSize;
        copy.size = this.size;
        copy.playFrom = this.playFrom;
        copy.fileSize = this.fileSize;
        copy.publishTime = this.publishTime;
        copy.fixedPosition = this.fixedPosition;
        copy.feeFlags = this.feeFlags;
        copy.extraInfo = this.extraInfo;
        copy.type = this.type;
        copy.rpType = this.rpType;
        copy.inList = this.inList;
        copy.highlightTopic = this.highlightTopic;
        copy.fileSize320 = this.fileSize320;
        copy.localFile = this.localFile;
        copy.traceExtra = this.traceExtra;
        copy.mvType = this.mvType;
        copy.sourceCode = this.sourceCode;
        copy.size320 = this.size320;
        copy.moduleId = this.moduleId;
        copy.m4aHash = this.m4aHash;
        copy.listSource = this.listSource;
        copy.inListState = this.inListState;
        copy.highlightColor = this.highlightColor;
        copy.hasAccompany = this.hasAccompany;
        copy.sticky = this.sticky;
        copy.title = this.title;
        copy.tagText = this.tagText;
        copy.suffix = this.suffix;
        copy.subName = this.subName;
        copy.sourceFlag = this.sourceFlag;
        copy.remarkName = this.remarkName;
        copy.quality = this.quality;
        copy.publisherName = this.publisherName;
        copy.newFlag = this.newFlag;
        copy.highlightFlag = this.highlightFlag;
        copy.genre = this.genre;
        copy.forbiddenType = this.forbiddenType;
        copy.filePath = this.filePath;
        copy.downloadKey = this.downloadKey;
        copy.chargeInfo = this.chargeInfo;
        copy.sourceFrom = this.sourceFrom;
        copy.sort = this.sort;
        copy.secondaryColor = this.secondaryColor;
        copy.playFlag = this.playFlag;
        copy.oldCopyright = this.oldCopyright;
        copy.offlineState = this.offlineState;
        copy.m4aFileSize = this.m4aFileSize;
        copy.linkColor = this.linkColor;
        copy.hqSize = this.hqSize;
        copy.hqHash = this.hqHash;
        copy.highlightSinger = this.highlightSinger;
        copy.highlightName = this.highlightName;
        copy.headlineColor = this.headlineColor;
        copy.grayLinkColor = this.grayLinkColor;
        copy.localSong = this.localSong;
        copy.cloudFile = this.cloudFile;
        copy.cached = this.cached;
        copy.trackNumber = this.trackNumber;
        copy.superQualitySize = this.superQualitySize;
        copy.subtitle = this.subtitle;
        copy.songSource = this.songSource;
        copy.publishState = this.publishState;
        copy.originalFlag = this.originalFlag;
        copy.musicFeeInfo = this.musicFeeInfo;
        copy.highQualitySize = this.highQualitySize;
        copy.extraName = this.extraName;
        copy.exposureId = this.exposureId;
        copy.downloadFlag = this.downloadFlag;
        copy.buyCount = this.buyCount;
        copy.accompanimentFlag = this.accompanimentFlag;
        copy.uploader = this.uploader;
        copy.sqFileSize = this.sqFileSize;
        copy.specialId = this.specialId;
        copy.sourceName = this.sourceName;
        copy.sourceId = this.sourceId;
        copy.shortVideoCount = this.shortVideoCount;
        copy.secondaryHighlightColor = this.secondaryHighlightColor;
        copy.playable = this.playable;
        copy.playSource = this.playSource;
        copy.playSourceText = this.playSourceText;
        copy.ownerCount = this.ownerCount;
        copy.mvId = this.mvId;
        copy.mixSongId = this.mixSongId;
        copy.mediaType = this.mediaType;
        copy.isVipSong = this.isVipSong;
        copy.highlightSongName = this.highlightSongName;
        copy.highlightSingerName = this.highlightSingerName;
        copy.hashFlac = this.hashFlac;
        copy.globalSpecialId = this.globalSpecialId;
        copy.fromType = this.fromType;
        copy.fileSizeFlac = this.fileSizeFlac;
        copy.downloadSource = this.downloadSource;
        copy.clicked = this.clicked;
        copy.clickPlay = this.clickPlay;
        copy.categoryName = this.categoryName;
        copy.brief = this.brief;
        copy.albumIdNumber = this.albumIdNumber;
        copy.albumCover = this.albumCover;
        copy.stick = this.stick;
        copy.selected = this.selected;
        copy.playFailed = this.playFailed;
        copy.paid = this.paid;
        copy.locked = this.locked;
        copy.local = this.local;
        copy.kuqunSong = this.kuqunSong;
        copy.cloudMusic = this.cloudMusic;
        copy.yytStatus = this.yytStatus;
        copy.ticketExpireTime = this.ticketExpireTime;
        copy.subTitle = this.subTitle;
        copy.sourceTag = this.sourceTag;
        copy.sortOrder = this.sortOrder;
        copy.songHash = this.songHash;
        copy.singerInfo = this.singerInfo;
        copy.singerImage = this.singerImage;
        copy.secondaryTagInfo = this.secondaryTagInfo;
        copy.recSongInfo = this.recSongInfo;
        copy.rankId = this.rankId;
        copy.primaryTagInfo = this.primaryTagInfo;
        copy.name = this.name;
        copy.mvHashValue = this.mvHashValue;
        copy.musicHash = this.musicHash;
        copy.lowQualitySize = this.lowQualitySize;
        copy.localState = this.localState;
        copy.itemType = this.itemType;
        copy.fileHash = this.fileHash;
        copy.feeTagInfo = this.feeTagInfo;
        copy.feeStatus = this.feeStatus;
        copy.feeLevel = this.feeLevel;
        copy.feeId = this.feeId;
        copy.feeExtra = this.feeExtra;
        copy.extension = this.extension;
        copy.expireTime = this.expireTime;
        copy.expContent = this.expContent;
        copy.durationMs = this.durationMs;
        copy.downloadStatus = this.downloadStatus;
        copy.cover = this.cover;
        copy.chargeType = this.chargeType;
        copy.authorId = this.authorId;
        copy.altAlbumName = this.altAlbumName;
        copy.albumImageUrl = this.albumImageUrl;
        copy.accompanimentState = this.accompanimentState;
        copy.vip = this.vip;
        copy.videoHash = this.videoHash;
        copy.url = this.url;
        copy.updateTime = this.updateTime;
        copy.typeName = this.typeName;
        copy.trac = this.trac;
        copy.topicUrl = this.topicUrl;
        copy.srcType = this.srcType;
        copy.sqPrivilege = this.sqPrivilege;
        copy.specialTag = this.specialTag;
        copy.specialMode = this.specialMode;
        copy.displayMode = this.displayMode;
        copy.sourceUrl = this.sourceUrl;
        copy.singerId = this.singerId;
        copy.sid = this.sid;
        copy.shareText = this.shareText;
        copy.sQHash = this.sQHash;
        copy.sQFileSize = this.sQFileSize;
        copy.qualityType = this.qualityType;
        copy.qualityLevel = this.qualityLevel;
        copy.publishDate = this.publishDate;
        copy.privilegeCode = this.privilegeCode;
        copy.privilege320 = this.privilege320;
        copy.price = this.price;
        copy.position = this.position;
        copy.pic = this.pic;
        copy.payBlockType = this.payBlockType;
        copy.originType = this.originType;
        copy.noCopyRight = this.noCopyRight;
        copy.natural = this.natural;
        copy.mvDuration = this.mvDuration;
        copy.musicName = this.musicName;
        copy.moduleName = this.moduleName;
        copy.mid = this.mid;
        copy.mark = this.mark;
        copy.litFlag = this.litFlag;
        copy.listName = this.listName;
        copy.listId = this.listId;
        copy.lastSort = this.lastSort;
        copy.isOriginal = this.isOriginal;
        copy.isNew = this.isNew;
        copy.indexInList = this.indexInList;
        copy.imgUrl = this.imgUrl;
        copy.id = this.id;
        copy.hashQuality = this.hashQuality;
        copy.hash128 = this.hash128;
        copy.hasObbligato = this.hasObbligato;
        copy.hasAccompaniment = this.hasAccompaniment;
        copy.hQHash = this.hQHash;
        copy.hQFileSize = this.hQFileSize;
        copy.fullTitle = this.fullTitle;
        copy.fullName = this.fullName;
        copy.fromShare = this.fromShare;
        copy.fromFav = this.fromFav;
        copy.forcePlay = this.forcePlay;
        copy.fmInfo = this.fmInfo;
        copy.flacHash = this.flacHash;
        copy.flacFileSize = this.flacFileSize;
        copy.firstPublish = this.firstPublish;
        copy.fileLength = this.fileLength;
        copy.feeScene = this.feeScene;
        copy.feeFlag = this.feeFlag;
        copy.extraId = this.extraId;
        copy.extraFlags = this.extraFlags;
        copy.extra = this.extra;
        copy.errorType = this.errorType;
        copy.entryType = this.entryType;
        copy.durationMillis = this.durationMillis;
        copy.downloadSaleMode = this.downloadSaleMode;
        copy.current = this.current;
        copy.createTime = this.createTime;
        copy.chargingV2 = this.chargingV2;
        copy.autoPlay = this.autoPlay;
        copy.audioType = this.audioType;
        copy.audioInfoState = this.audioInfoState;
        copy.apeSize = this.apeSize;
        copy.apeHash = this.apeHash;
        copy.albumType = this.albumType;
        copy.albumSizableCover = this.albumSizableCover;
        copy.albumIdValue = this.albumIdValue;
        copy.albumIdText = this.albumIdText;
        copy.addTime = this.addTime;
        copy.accompany = this.accompany;
        copy.vipSong = this.vipSong;
        copy.showTagIcon = this.showTagIcon;
        copy.newSong = this.newSong;
        copy.mv = this.mv;
        copy.marked = this.marked;
        copy.free = this.free;
        copy.forceFilter = this.forceFilter;
        copy.deleted = this.deleted;
        copy.checked = this.checked;
        copy.available = this.available;
        copy.audition = this.audition;
        copy.newSongIcon = this.newSongIcon;
        copy.cache = this.cache;
        copy.vipType = this.vipType;
        copy.vipFlag = this.vipFlag;
        copy.versionName = this.versionName;
        copy.versionId = this.versionId;
        copy.uploadTime = this.uploadTime;
        copy.trackerData = this.trackerData;
        copy.traceSource = this.traceSource;
        copy.traceInfo = this.traceInfo;
        copy.traceId = this.traceId;
        copy.timeLimitType = this.timeLimitType;
        copy.ticketStatus = this.ticketStatus;
        copy.tagType = this.tagType;
        copy.superQualityHash = this.superQualityHash;
        copy.status = this.status;
        copy.sqInfo = this.sqInfo;
        copy.sourceKey = this.sourceKey;
        copy.sourceInfo = this.sourceInfo;
        copy.singer = this.singer;
        copy.shareTitle = this.shareTitle;
        copy.shareId = this.shareId;
        copy.recInfo = this.recInfo;
        copy.rcFlag = this.rcFlag;
        copy.rawSongName = this.rawSongName;
        copy.rawSingerName = this.rawSingerName;
        copy.rankTime = this.rankTime;
        copy.rank = this.rank;
        copy.radioId = this.radioId;
        copy.qualityKey = this.qualityKey;
        copy.publishDesc = this.publishDesc;
        copy.privilegeLevel = this.privilegeLevel;
        copy.playlistSongName = this.playlistSongName;
        copy.playlistSongId = this.playlistSongId;
        copy.playlistSingerName = this.playlistSingerName;
        copy.playUrl = this.playUrl;
        copy.playCount = this.playCount;
        copy.passerbyTicketCount = this.passerbyTicketCount;
        copy.originalName = this.originalName;
        copy.offlineStatus = this.offlineStatus;
        copy.newState = this.newState;
        copy.mvTrack = this.mvTrack;
        copy.menuType = this.menuType;
        copy.mediaPrivilege = this.mediaPrivilege;
        copy.mediaId = this.mediaId;
        copy.listType = this.listType;
        copy.lastRank = this.lastRank;
        copy.kubiValue = this.kubiValue;
        copy.issueDate = this.issueDate;
        copy.infoText = this.infoText;
        copy.hqFlag = this.hqFlag;
        copy.highQualityHash = this.highQualityHash;
        copy.highQualityFlag = this.highQualityFlag;
        copy.hashSq = this.hashSq;
        copy.globalCollectionId = this.globalCollectionId;
        copy.fo = this.fo;
        copy.flags = this.flags;
        copy.fileType = this.fileType;
        copy.fileSource = this.fileSource;
        copy.fetchTime = this.fetchTime;
        copy.feedType = this.feedType;
        copy.feeCheckKey = this.feeCheckKey;
        copy.fanTicketCount = this.fanTicketCount;
        copy.extraTag = this.extraTag;
        copy.extInfo = this.extInfo;
        copy.downloadType = this.downloadType;
        copy.downloadState = this.downloadState;
        copy.count = this.count;
        copy.attachInfo = this.attachInfo;
        copy.accompanyUpdateTime = this.accompanyUpdateTime;
        copy.accompanyState = this.accompanyState;
        copy.accompanyHash = this.accompanyHash;
        copy.absSvar3 = this.absSvar3;
        copy.hashKey = this.hashKey;
        copy.ktvSongId = this.ktvSongId;
        copy.ktvHash = this.ktvHash;
        copy.cloudInfo = this.cloudInfo;
        copy.cloudFileSize = this.cloudFileSize;
        copy.authorName = this.authorName;
        copy.albumIdStr = this.albumIdStr;
        copy.parentPath = this.parentPath;
        copy.pinyinNameSimple = this.pinyinNameSimple;
        copy.pinyinName = this.pinyinName;
        copy.digitNameSimple = this.digitNameSimple;
        copy.digitName = this.digitName;
        copy.plainSingerName = this.plainSingerName;
        copy.plainRemark = this.plainRemark;
        copy.plainDisplayName = this.plainDisplayName;
        copy.plainAlbumName = this.plainAlbumName;
        copy.versionCode = this.versionCode;
        copy.gifId = this.gifId;
        copy.privilege128 = this.privilege128;
        copy.plainMixText = this.plainMixText;
        copy.plainFileNameWithOriginal = this.plainFileNameWithOriginal;
        copy.isFirst = this.isFirst;
        copy.playableCode = this.playableCode;
        copy.lyricPosition = this.lyricPosition;
        copy.transParam = this.transParam;
        copy.singerInfos = this.singerInfos;
        return copy;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(hashValue);
        dest.writeString(displayName);
        dest.writeString(songName);
        dest.writeString(hash);
        dest.writeLong(mixId);
        dest.writeString(singerName);
        dest.writeLong(songId);
        dest.writeLong(audioId);
        dest.writeString(albumName);
        dest.writeString(albumId);
        dest.writeInt(feeType);
        dest.writeString(mvHash);
        dest.writeInt(privilege);
        dest.writeInt(sourceType);
        dest.writeString(extName);
        dest.writeString(songKey);
        dest.writeInt(bitrate);
        dest.writeLong(duration);
        dest.writeString(source);
        dest.writeInt(songType);
        dest.writeString(imageUrl);
        dest.writeString(feeInfo);
        dest.writeInt(traceFlag);
        dest.writeLong(albumAudioId);
        dest.writeInt(downloaded ? 1 : 0);
        dest.writeString(artistName);
        dest.writeInt(payType);
        dest.writeString(sourcePath);
        dest.writeString(hash320);
        dest.writeInt(failProcess);
        dest.writeString(remark);
        dest.writeLong(fileId);
        dest.writeInt(creatorFlags);
        dest.writeInt(accompanyFlag);
        dest.writeString(sqHash);
        dest.writeInt(m4aSize);
        dest.writeString(trackName);
        dest.writeString(lyricist);
        dest.writeString(fileName);
        dest.writeString(composer);
        dest.writeString(topic);
        dest.writeString(coverUrl);
        dest.writeInt(oldCpy);
        dest.writeString(traceKey);
        dest.writeInt(favKey);
        dest.writeInt(sqSize);
        dest.writeLong(size);
        dest.writeInt(playFrom);
        dest.writeLong(fileSize);
        dest.writeString(publishTime);
        dest.writeInt(fixedPosition);
        dest.writeInt(feeFlags);
        dest.writeInt(type);
        dest.writeString(rpType);
        dest.writeInt(inList);
        dest.writeString(highlightTopic);
        dest.writeInt(fileSize320);
        dest.writeInt(localFile ? 1 : 0);
        dest.writeString(traceExtra);
        dest.writeInt(mvType);
        dest.writeString(sourceCode);
        dest.writeInt(size320);
        dest.writeInt(moduleId);
        dest.writeString(m4aHash);
        dest.writeString(listSource);
        dest.writeInt(inListState);
        dest.writeInt(highlightColor);
        dest.writeInt(hasAccompany);
        dest.writeInt(sticky ? 1 : 0);
        dest.writeString(title);
        dest.writeString(tagText);
        dest.writeString(suffix);
        dest.writeString(subName);
        dest.writeInt(sourceFlag);
        dest.writeString(remarkName);
        dest.writeInt(quality);
        dest.writeString(publisherName);
        dest.writeInt(newFlag);
        dest.writeInt(highlightFlag);
        dest.writeString(genre);
        dest.writeInt(forbiddenType);
        dest.writeString(filePath);
        dest.writeString(downloadKey);
        dest.writeString(chargeInfo);
        dest.writeInt(sourceFrom);
        dest.writeInt(sort);
        dest.writeInt(secondaryColor);
        dest.writeInt(playFlag);
        dest.writeInt(oldCopyright);
        dest.writeInt(offlineState);
        dest.writeInt(m4aFileSize);
        dest.writeInt(linkColor);
        dest.writeInt(hqSize);
        dest.writeString(hqHash);
        dest.writeString(highlightSinger);
        dest.writeString(highlightName);
        dest.writeInt(headlineColor);
        dest.writeInt(grayLinkColor);
        dest.writeInt(localSong ? 1 : 0);
        dest.writeInt(cloudFile ? 1 : 0);
        dest.writeInt(cached ? 1 : 0);
        dest.writeInt(trackNumber);
        dest.writeLong(superQualitySize);
        dest.writeString(subtitle);
        dest.writeInt(songSource);
        dest.writeInt(publishState);
        dest.writeInt(originalFlag);
        dest.writeString(musicFeeInfo);
        dest.writeLong(highQualitySize);
        dest.writeString(extraName);
        dest.writeLong(exposureId);
        dest.writeInt(downloadFlag);
        dest.writeInt(buyCount);
        dest.writeInt(accompanimentFlag);
        dest.writeString(uploader);
        dest.writeInt(sqFileSize);
        dest.writeInt(specialId);
        dest.writeString(sourceName);
        dest.writeInt(sourceId);
        dest.writeLong(shortVideoCount);
        dest.writeInt(secondaryHighlightColor);
        dest.writeInt(playable);
        dest.writeInt(playSource);
        dest.writeString(playSourceText);
        dest.writeInt(ownerCount);
        dest.writeInt(mvId);
        dest.writeLong(mixSongId);
        dest.writeInt(mediaType);
        dest.writeInt(isVipSong);
        dest.writeString(highlightSongName);
        dest.writeString(highlightSingerName);
        dest.writeString(hashFlac);
        dest.writeString(globalSpecialId);
        dest.writeInt(fromType);
        dest.writeInt(fileSizeFlac);
        dest.writeInt(downloadSource);
        dest.writeInt(clicked ? 1 : 0);
        dest.writeInt(clickPlay ? 1 : 0);
        dest.writeString(categoryName);
        dest.writeString(brief);
        dest.writeInt(albumIdNumber);
        dest.writeString(albumCover);
        dest.writeInt(stick ? 1 : 0);
        dest.writeInt(selected ? 1 : 0);
        dest.writeInt(playFailed ? 1 : 0);
        dest.writeInt(paid ? 1 : 0);
        dest.writeInt(locked ? 1 : 0);
        dest.writeInt(local ? 1 : 0);
        dest.writeInt(kuqunSong ? 1 : 0);
        dest.writeInt(cloudMusic ? 1 : 0);
        dest.writeInt(yytStatus);
        dest.writeLong(ticketExpireTime);
        dest.writeString(subTitle);
        dest.writeString(sourceTag);
        dest.writeInt(sortOrder);
        dest.writeString(songHash);
        dest.writeString(singerImage);
        dest.writeString(secondaryTagInfo);
        dest.writeString(recSongInfo);
        dest.writeInt(rankId);
        dest.writeString(primaryTagInfo);
        dest.writeString(name);
        dest.writeString(mvHashValue);
        dest.writeString(musicHash);
        dest.writeLong(lowQualitySize);
        dest.writeInt(localState);
        dest.writeString(itemType);
        dest.writeString(fileHash);
        dest.writeString(feeTagInfo);
        dest.writeInt(feeStatus);
        dest.writeInt(feeLevel);
        dest.writeLong(feeId);
        dest.writeString(feeExtra);
        dest.writeString(extension);
        dest.writeLong(expireTime);
        dest.writeString(expContent);
        dest.writeInt(durationMs);
        dest.writeInt(downloadStatus);
        dest.writeString(cover);
        dest.writeInt(chargeType);
        dest.writeLong(authorId);
        dest.writeString(altAlbumName);
        dest.writeString(albumImageUrl);
        dest.writeInt(accompanimentState);
        dest.writeInt(vip);
        dest.writeString(videoHash);
        dest.writeString(url);
        dest.writeLong(updateTime);
        dest.writeString(typeName);
        dest.writeInt(trac);
        dest.writeString(topicUrl);
        dest.writeInt(srcType);
        dest.writeInt(sqPrivilege);
        dest.writeInt(specialTag);
        dest.writeInt(specialMode ? 1 : 0);
        dest.writeString(sourceUrl);
        dest.writeString(singerId);
        dest.writeLong(sid);
        dest.writeString(shareText);
        dest.writeString(sQHash);
        dest.writeInt(sQFileSize);
        dest.writeInt(qualityType);
        dest.writeInt(qualityLevel);
        dest.writeString(publishDate);
        dest.writeString(privilegeCode);
        dest.writeInt(privilege320);
        dest.writeInt(price);
        dest.writeInt(position);
        dest.writeString(pic);
        dest.writeInt(payBlockType);
        dest.writeInt(originType);
        dest.writeInt(noCopyRight);
        dest.writeInt(natural);
        dest.writeLong(mvDuration);
        dest.writeString(musicName);
        dest.writeString(moduleName);
        dest.writeString(mid);
        dest.writeString(mark);
        dest.writeInt(litFlag);
        dest.writeString(listName);
        dest.writeString(listId);
        dest.writeInt(lastSort);
        dest.writeInt(isOriginal);
        dest.writeInt(isNew);
        dest.writeInt(indexInList);
        dest.writeString(imgUrl);
        dest.writeLong(id);
        dest.writeInt(hashQuality);
        dest.writeString(hash128);
        dest.writeInt(hasObbligato);
        dest.writeInt(hasAccompaniment);
        dest.writeString(hQHash);
        dest.writeInt(hQFileSize);
        dest.writeString(fullTitle);
        dest.writeString(fullName);
        dest.writeInt(fromShare ? 1 : 0);
        dest.writeInt(fromFav ? 1 : 0);
        dest.writeInt(forcePlay ? 1 : 0);
        dest.writeString(fmInfo);
        dest.writeString(flacHash);
        dest.writeInt(flacFileSize);
        dest.writeInt(firstPublish ? 1 : 0);
        dest.writeLong(fileLength);
        dest.writeInt(feeScene);
        dest.writeInt(feeFlag);
        dest.writeLong(extraId);
        dest.writeInt(extraFlags);
        dest.writeString(extra);
        dest.writeInt(errorType);
        dest.writeInt(entryType);
        dest.writeInt(durationMillis);
        dest.writeInt(downloadSaleMode);
        dest.writeInt(current ? 1 : 0);
        dest.writeLong(createTime);
        dest.writeInt(chargingV2);
        dest.writeInt(autoPlay ? 1 : 0);
        dest.writeInt(audioType);
        dest.writeInt(audioInfoState);
        dest.writeInt(apeSize);
        dest.writeString(apeHash);
        dest.writeInt(albumType);
        dest.writeString(albumSizableCover);
        dest.writeInt(albumIdValue);
        dest.writeString(albumIdText);
        dest.writeString(addTime);
        dest.writeInt(accompany);
        dest.writeInt(vipSong ? 1 : 0);
        dest.writeInt(showTagIcon ? 1 : 0);
        dest.writeInt(newSong ? 1 : 0);
        dest.writeInt(mv ? 1 : 0);
        dest.writeInt(marked ? 1 : 0);
        dest.writeInt(free ? 1 : 0);
        dest.writeInt(forceFilter ? 1 : 0);
        dest.writeInt(deleted ? 1 : 0);
        dest.writeInt(checked ? 1 : 0);
        dest.writeInt(available ? 1 : 0);
        dest.writeInt(audition ? 1 : 0);
        dest.writeInt(newSongIcon ? 1 : 0);
        dest.writeInt(cache ? 1 : 0);
        dest.writeInt(vipType);
        dest.writeInt(vipFlag);
        dest.writeString(versionName);
        dest.writeLong(versionId);
        dest.writeLong(uploadTime);
        dest.writeString(trackerData);
        dest.writeInt(traceSource);
        dest.writeString(traceInfo);
        dest.writeString(traceId);
        dest.writeInt(timeLimitType);
        dest.writeInt(ticketStatus);
        dest.writeInt(tagType);
        dest.writeString(superQualityHash);
        dest.writeInt(status);
        dest.writeString(sqInfo);
        dest.writeString(sourceKey);
        dest.writeString(sourceInfo);
        dest.writeString(singer);
        dest.writeString(shareTitle);
        dest.writeLong(shareId);
        dest.writeString(recInfo);
        dest.writeInt(rcFlag);
        dest.writeString(rawSongName);
        dest.writeString(rawSingerName);
        dest.writeLong(rankTime);
        dest.writeInt(rank);
        dest.writeString(radioId);
        dest.writeString(qualityKey);
        dest.writeString(publishDesc);
        dest.writeInt(privilegeLevel);
        dest.writeString(playlistSongName);
        dest.writeLong(playlistSongId);
        dest.writeString(playlistSingerName);
        dest.writeString(playUrl);
        dest.writeLong(playCount);
        dest.writeInt(passerbyTicketCount);
        dest.writeString(originalName);
        dest.writeInt(offlineStatus);
        dest.writeInt(newState);
        dest.writeInt(mvTrack);
        dest.writeInt(menuType);
        dest.writeInt(mediaPrivilege);
        dest.writeLong(mediaId);
        dest.writeInt(listType);
        dest.writeInt(lastRank);
        dest.writeInt(kubiValue);
        dest.writeLong(issueDate);
        dest.writeString(infoText);
        dest.writeInt(hqFlag);
        dest.writeString(highQualityHash);
        dest.writeInt(highQualityFlag);
        dest.writeString(hashSq);
        dest.writeString(globalCollectionId);
        dest.writeString(fo);
        dest.writeInt(this.flags);
        dest.writeInt(fileType);
        dest.writeInt(fileSource);
        dest.writeLong(fetchTime);
        dest.writeInt(feedType);
        dest.writeString(feeCheckKey);
        dest.writeInt(fanTicketCount);
        dest.writeString(extraTag);
        dest.writeString(extInfo);
        dest.writeInt(downloadType);
        dest.writeInt(downloadState);
        dest.writeLong(count);
        dest.writeString(attachInfo);
        dest.writeLong(accompanyUpdateTime);
        dest.writeInt(accompanyState);
        dest.writeString(accompanyHash);
        dest.writeString(absSvar3);
        dest.writeString(hashKey);
        dest.writeString(ktvSongId);
        dest.writeString(ktvHash);
        dest.writeString(cloudInfo);
        dest.writeLong(cloudFileSize);
        dest.writeString(authorName);
        dest.writeString(albumIdStr);
        dest.writeString(parentPath);
        dest.writeInt(pinyinNameSimple);
        dest.writeString(pinyinName);
        dest.writeInt(digitNameSimple);
        dest.writeString(digitName);
        dest.writeString(plainSingerName);
        dest.writeString(plainRemark);
        dest.writeString(plainDisplayName);
        dest.writeString(plainAlbumName);
        dest.writeInt(versionCode);
        dest.writeInt(gifId);
        dest.writeInt(privilege128);
        dest.writeString(plainMixText);
        dest.writeString(plainFileNameWithOriginal);
        dest.writeInt(isFirst);
        dest.writeString(playableCode);
        dest.writeInt(lyricPosition);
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

    public int playSourceType;
    public long playSourceId;
    public int initiatorType;
    String hashValue;
    String displayName;
    String songName;
    String hash;
    long mixId;
    String singerName;
    long songId;
    long audioId;
    String albumName;
    String albumId;
    int feeType;
    String mvHash;
    int privilege;
    public int sourceType;
    String extName;
    String songKey;
    int bitrate;
    long duration;
    String source;
    int songType;
    String imageUrl;
    String feeInfo;
    int traceFlag;
    long albumAudioId;
    boolean downloaded;
    String artistName;
    int payType;
    String sourcePath;
    String hash320;
    int failProcess;
    String remark;
    long fileId;
    int creatorFlags;
    int accompanyFlag;
    String sqHash;
    int m4aSize;
    String trackName;
    String lyricist;
    String fileName;
    String composer;
    String topic;
    String coverUrl;
    int oldCpy;
    String traceKey;
    int favKey;
    int sqSize;
    long size;
    int playFrom;
    long fileSize;
    String publishTime;
    int fixedPosition;
    int feeFlags;
    ExtraInfo extraInfo;
    int type;
    String rpType;
    int inList;
    String highlightTopic;
    int fileSize320;
    boolean localFile;
    String traceExtra;
    int mvType;
    public String sourceCode;
    int size320;
    int moduleId;
    String m4aHash;
    String listSource;
    int inListState;
    int highlightColor;
    int hasAccompany;
    boolean sticky;
    String title;
    String tagText;
    String suffix;
    String subName;
    int sourceFlag;
    String remarkName;
    int quality;
    String publisherName;
    int newFlag;
    int highlightFlag;
    String genre;
    int forbiddenType;
    String filePath;
    String downloadKey;
    String chargeInfo;
    int sourceFrom;
    int sort;
    int secondaryColor;
    int playFlag;
    int oldCopyright;
    int offlineState;
    int m4aFileSize;
    int linkColor;
    int hqSize;
    String hqHash;
    String highlightSinger;
    String highlightName;
    int headlineColor;
    int grayLinkColor;
    boolean localSong;
    boolean cloudFile;
    boolean cached;
    int trackNumber;
    long superQualitySize;
    String subtitle;
    int songSource;
    int publishState;
    int originalFlag;
    String musicFeeInfo;
    long highQualitySize;
    String extraName;
    long exposureId;
    int downloadFlag;
    int buyCount;
    int accompanimentFlag;
    String uploader;
    int sqFileSize;
    int specialId;
    String sourceName;
    int sourceId;
    long shortVideoCount;
    int secondaryHighlightColor;
    int playable;
    /**
     * The code of the list kind the song is played from (1013 a playlist radio, 1016 a singer's
     * radio, ...): the queue's music link source.
     */
    public int playSource;
    /** Where the song is played from, as text. */
    String playSourceText;
    int ownerCount;
    int mvId;
    long mixSongId;
    int mediaType;
    int isVipSong;
    String highlightSongName;
    String highlightSingerName;
    String hashFlac;
    String globalSpecialId;
    int fromType;
    int fileSizeFlac;
    int downloadSource;
    boolean clicked;
    boolean clickPlay;
    String categoryName;
    String brief;
    int albumIdNumber;
    String albumCover;
    boolean stick;
    boolean selected;
    boolean playFailed;
    boolean paid;
    boolean locked;
    boolean local;
    boolean kuqunSong;
    boolean cloudMusic;
    int yytStatus;
    long ticketExpireTime;
    String subTitle;
    String sourceTag;
    int sortOrder;
    String songHash;
    SingerInfo singerInfo;
    String singerImage;
    String secondaryTagInfo;
    String recSongInfo;
    int rankId;
    String primaryTagInfo;
    String name;
    String mvHashValue;
    String musicHash;
    long lowQualitySize;
    int localState;
    String itemType;
    String fileHash;
    String feeTagInfo;
    int feeStatus;
    int feeLevel;
    long feeId;
    String feeExtra;
    String extension;
    long expireTime;
    String expContent;
    int durationMs;
    int downloadStatus;
    String cover;
    int chargeType;
    long authorId;
    String altAlbumName;
    String albumImageUrl;
    int accompanimentState;
    int vip;
    String videoHash;
    String url;
    long updateTime;
    String typeName;
    int trac;
    String topicUrl;
    int srcType;
    int sqPrivilege;
    int specialTag;
    boolean specialMode;
    /**
     * DisplayUtils.getDisplayMode() when the song was fetched: 1 in the simple mode, 0 in the
     * standard one. Copied by copy() but not parceled.
     */
    int displayMode;
    String sourceUrl;
    String singerId;
    long sid;
    String shareText;
    String sQHash;
    int sQFileSize;
    int qualityType;
    int qualityLevel;
    String publishDate;
    String privilegeCode;
    int privilege320;
    int price;
    int position;
    String pic;
    int payBlockType;
    int originType;
    int noCopyRight;
    int natural;
    long mvDuration;
    String musicName;
    String moduleName;
    String mid;
    String mark;
    int litFlag;
    String listName;
    String listId;
    int lastSort;
    int isOriginal;
    int isNew;
    int indexInList;
    String imgUrl;
    long id;
    int hashQuality;
    String hash128;
    int hasObbligato;
    int hasAccompaniment;
    String hQHash;
    int hQFileSize;
    String fullTitle;
    String fullName;
    boolean fromShare;
    boolean fromFav;
    boolean forcePlay;
    String fmInfo;
    String flacHash;
    int flacFileSize;
    boolean firstPublish;
    long fileLength;
    int feeScene;
    int feeFlag;
    long extraId;
    int extraFlags;
    String extra;
    int errorType;
    int entryType;
    int durationMillis;
    int downloadSaleMode;
    boolean current;
    long createTime;
    int chargingV2;
    boolean autoPlay;
    int audioType;
    int audioInfoState;
    int apeSize;
    String apeHash;
    int albumType;
    String albumSizableCover;
    int albumIdValue;
    String albumIdText;
    String addTime;
    int accompany;
    boolean vipSong;
    boolean showTagIcon;
    boolean newSong;
    boolean mv;
    boolean marked;
    boolean free;
    boolean forceFilter;
    boolean deleted;
    boolean checked;
    boolean available;
    boolean audition;
    boolean newSongIcon;
    boolean cache;
    int vipType;
    int vipFlag;
    String versionName;
    long versionId;
    long uploadTime;
    String trackerData;
    int traceSource;
    String traceInfo;
    String traceId;
    int timeLimitType;
    int ticketStatus;
    int tagType;
    String superQualityHash;
    int status;
    String sqInfo;
    String sourceKey;
    String sourceInfo;
    String singer;
    String shareTitle;
    long shareId;
    String recInfo;
    int rcFlag;
    String rawSongName;
    String rawSingerName;
    long rankTime;
    int rank;
    String radioId;
    String qualityKey;
    String publishDesc;
    int privilegeLevel;
    String playlistSongName;
    long playlistSongId;
    String playlistSingerName;
    String playUrl;
    long playCount;
    int passerbyTicketCount;
    String originalName;
    int offlineStatus;
    int newState;
    int mvTrack;
    int menuType;
    int mediaPrivilege;
    long mediaId;
    int listType;
    int lastRank;
    int kubiValue;
    long issueDate;
    String infoText;
    int hqFlag;
    String highQualityHash;
    int highQualityFlag;
    String hashSq;
    String globalCollectionId;
    String fo;
    int flags;
    int fileType;
    int fileSource;
    long fetchTime;
    int feedType;
    String feeCheckKey;
    int fanTicketCount;
    String extraTag;
    String extInfo;
    int downloadType;
    int downloadState;
    long count;
    String attachInfo;
    long accompanyUpdateTime;
    int accompanyState;
    String accompanyHash;
    String absSvar3;
    String hashKey;
    String ktvSongId;
    String ktvHash;
    String cloudInfo;
    long cloudFileSize;
    String authorName;
    String albumIdStr;
    String parentPath;
    int pinyinNameSimple;
    String pinyinName;
    int digitNameSimple;
    String digitName;
    String plainSingerName;
    String plainRemark;
    String plainDisplayName;
    String plainAlbumName;
    int versionCode;
    int gifId;
    int privilege128;
    String plainMixText;
    String plainFileNameWithOriginal;
    int isFirst;
    String playableCode;
    int lyricPosition;

    public String getHashValue() {
        return hashValue;
    }

    public void setHashValue(String hashValue) {
        this.hashValue = hashValue;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public long getMixId() {
        return mixId;
    }

    public void setMixId(long mixId) {
        this.mixId = mixId;
    }

    public void setMixId(String mixId) {
        this.mixId = parseLong(mixId);
    }

    public String getSingerName() {
        return singerName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public long getSongId() {
        return songId;
    }

    public void setSongId(long songId) {
        this.songId = songId;
    }

    public long getAudioId() {
        return audioId;
    }

    public void setAudioId(long audioId) {
        this.audioId = audioId;
    }

    public void setAudioId(int audioId) {
        this.audioId = (long) audioId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = String.valueOf(albumId);
    }

    public int getFeeType() {
        return feeType;
    }

    public void setFeeType(int feeType) {
        this.feeType = feeType;
    }

    public String getMvHash() {
        return mvHash;
    }

    public void setMvHash(String mvHash) {
        this.mvHash = mvHash;
    }

    public int getPrivilege() {
        return privilege;
    }

    public void setPrivilege(int privilege) {
        this.privilege = privilege;
    }

    /** Sets the privileges of the standard, 320 kbit/s and lossless files at once. */
    public void setPrivileges(int privilege, int privilege320, int sqPrivilege) {
        this.privilege = privilege;
        this.privilege320 = privilege320;
        this.sqPrivilege = sqPrivilege;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = parseInt(sourceType);
    }

    public String getExtName() {
        return extName;
    }

    public void setExtName(String extName) {
        this.extName = extName;
    }

    public String getSongKey() {
        return songKey;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    int channelCount;
    int sampleRate;
    int bitDepth;

    /** Channel count, sample rate and bit depth of the audio, set together. */
    public void setAudioFormat(int channelCount, int sampleRate, int bitDepth) {
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
        this.bitDepth = bitDepth;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setDuration(int duration) {
        this.duration = (long) duration;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getSongType() {
        return songType;
    }

    public void setSongType(int songType) {
        this.songType = songType;
    }

    /** How the search ranked and matched a result song, as the server numbers them; 0 when not told. Not parcelled. */
    private int rankType;
    private int matchType;

    public int getRankType() {
        return rankType;
    }

    public void setRankType(int rankType) {
        this.rankType = rankType;
    }

    public int getMatchType() {
        return matchType;
    }

    public void setMatchType(int matchType) {
        this.matchType = matchType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getFeeInfo() {
        return feeInfo;
    }

    public int getTraceFlag() {
        return traceFlag;
    }

    public long getAlbumAudioId() {
        return albumAudioId;
    }

    public void setAlbumAudioId(long albumAudioId) {
        this.albumAudioId = albumAudioId;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public boolean hasDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public String getHash320() {
        return hash320;
    }

    public void setHash320(String hash320) {
        this.hash320 = hash320;
    }

    public int getFailProcess() {
        return failProcess;
    }

    public void setFailProcess(int failProcess) {
        this.failProcess = failProcess;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getFileId() {
        return fileId;
    }

    public int getCreatorFlags() {
        return creatorFlags;
    }

    public int getAccompanyFlag() {
        return accompanyFlag;
    }

    public String getSqHash() {
        return sqHash;
    }

    public void setSqHash(String sqHash) {
        this.sqHash = sqHash;
    }

    public int getM4aSize() {
        return m4aSize;
    }

    public void setM4aSize(int m4aSize) {
        this.m4aSize = m4aSize;
    }

    public String getTrackName() {
        return trackName;
    }

    public void setTrackName(String trackName) {
        this.trackName = trackName;
    }

    public String getLyricist() {
        return lyricist;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileName(int fileName) {
        this.fileName = String.valueOf(fileName);
    }

    public String getComposer() {
        return composer;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getOldCpy() {
        return oldCpy;
    }

    public void setOldCpy(int oldCpy) {
        this.oldCpy = oldCpy;
    }

    public String getTraceKey() {
        return traceKey;
    }

    public int getFavKey() {
        return favKey;
    }

    /** The key the liked list knows the song by: its mix id and hash. */
    public com.zaltatro.framework.database.entity.FileFavKey getFileFavKey() {
        return com.zaltatro.framework.database.entity.FileFavKey.create(getHash(), getMixId());
    }

    public int getSqSize() {
        return sqSize;
    }

    public void setSqSize(int sqSize) {
        this.sqSize = sqSize;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setSize(int size) {
        this.size = (long) size;
    }

    public int getPlayFrom() {
        return playFrom;
    }

    public void setPlayFrom(int playFrom) {
        this.playFrom = playFrom;
    }

    public void setPlayFrom(String playFrom) {
        this.playFrom = parseInt(playFrom);
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = (long) fileSize;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public int getFixedPosition() {
        return fixedPosition;
    }

    public boolean isFixedPosition() {
        return fixedPosition != 0;
    }

    /** The song's fee flags as the song list sent them: its trans_param (music pack, exclusive, ...). */
    public com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty getFeeFlags() {
        return transParam;
    }

    public ExtraInfo getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(ExtraInfo extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setType(String type) {
        this.type = parseInt(type);
    }

    public String getRpType() {
        return rpType;
    }

    public void setRpType(String rpType) {
        this.rpType = rpType;
    }

    public int getInList() {
        return inList;
    }

    public void setInList(int inList) {
        this.inList = inList;
    }

    public String getHighlightTopic() {
        return highlightTopic;
    }

    public void setHighlightTopic(String highlightTopic) {
        this.highlightTopic = highlightTopic;
    }

    public void setFileSize320(int fileSize320) {
        this.fileSize320 = fileSize320;
    }

    public boolean isLocalFile() {
        return localFile;
    }

    public boolean hasLocalFile() {
        return localFile;
    }

    public String getTraceExtra() {
        return traceExtra;
    }

    public int getMvType() {
        return mvType;
    }

    public void setMvType(int mvType) {
        this.mvType = mvType;
    }

    public void setSourceCode(String sourceCode) {
        this.sourceCode = sourceCode;
    }

    public void setSourceCode(int sourceCode) {
        this.sourceCode = String.valueOf(sourceCode);
    }

    public int getSize320() {
        return size320;
    }

    public void setSize320(int size320) {
        this.size320 = size320;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public String getM4aHash() {
        return m4aHash;
    }

    public void setM4aHash(String m4aHash) {
        this.m4aHash = m4aHash;
    }

    public String getListSource() {
        return listSource;
    }

    public void setListSource(String listSource) {
        this.listSource = listSource;
    }

    public void setListSource(int listSource) {
        this.listSource = String.valueOf(listSource);
    }

    public int getInListState() {
        return inListState;
    }

    public void setInListState(int inListState) {
        this.inListState = inListState;
    }

    public int getHighlightColor() {
        return highlightColor;
    }

    public void setHighlightColor(int highlightColor) {
        this.highlightColor = highlightColor;
    }

    public int getHasAccompany() {
        return hasAccompany;
    }

    public void setHasAccompany(int hasAccompany) {
        this.hasAccompany = hasAccompany;
    }

    public boolean isSticky() {
        return sticky;
    }

    public String getTitle() {
        return title;
    }

    public String getTagText() {
        return tagText;
    }

    public void setTagText(String tagText) {
        this.tagText = tagText;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getSubName() {
        return subName;
    }

    public int getSourceFlag() {
        return sourceFlag;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public int getNewFlag() {
        return newFlag;
    }

    public int getHighlightFlag() {
        return highlightFlag;
    }

    public String getGenre() {
        return genre;
    }

    public int getForbiddenType() {
        return forbiddenType;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getDownloadKey() {
        return downloadKey;
    }

    public String getChargeInfo() {
        return chargeInfo;
    }

    public void setSourceFrom(int sourceFrom) {
        this.sourceFrom = sourceFrom;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setSecondaryColor(int secondaryColor) {
        this.secondaryColor = secondaryColor;
    }

    public void setPlayFlag(int playFlag) {
        this.playFlag = playFlag;
    }

    public void setPlayFlag(boolean playFlag) {
        this.playFlag = playFlag ? 1 : 0;
    }

    public void setOldCopyright(int oldCopyright) {
        this.oldCopyright = oldCopyright;
    }

    /** The kind of device the song was fetched on (DisplayUtils.getDeviceFlag: 1 pad, 0 phone). */
    private int deviceFlag;

    public int getDeviceFlag() {
        return deviceFlag;
    }

    public void setDeviceFlag(int deviceFlag) {
        this.deviceFlag = deviceFlag;
    }

    public int getOfflineState() {
        return offlineState;
    }

    public void setOfflineState(int offlineState) {
        this.offlineState = offlineState;
    }

    public void setM4aFileSize(int m4aFileSize) {
        this.m4aFileSize = m4aFileSize;
    }

    public int getLinkColor() {
        return linkColor;
    }

    public void setLinkColor(int linkColor) {
        this.linkColor = linkColor;
    }

    public void setHqSize(int hqSize) {
        this.hqSize = hqSize;
    }

    public String getHqHash() {
        return hqHash;
    }

    public void setHqHash(String hqHash) {
        this.hqHash = hqHash;
    }

    public String getHighlightSinger() {
        return highlightSinger;
    }

    public void setHighlightSinger(String highlightSinger) {
        this.highlightSinger = highlightSinger;
    }

    public String getHighlightName() {
        return highlightName;
    }

    public void setHighlightName(String highlightName) {
        this.highlightName = highlightName;
    }

    public void setHeadlineColor(int headlineColor) {
        this.headlineColor = headlineColor;
    }

    public int getGrayLinkColor() {
        return grayLinkColor;
    }

    public void setGrayLinkColor(int grayLinkColor) {
        this.grayLinkColor = grayLinkColor;
    }

    public boolean isLocalSong() {
        return localSong;
    }

    public boolean isCloudFile() {
        return cloudFile;
    }

    public boolean isCached() {
        return cached;
    }

    public int getTrackNumber() {
        return trackNumber;
    }

    public long getSuperQualitySize() {
        return superQualitySize;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getSongSource() {
        return songSource;
    }

    public void setSongSource(int songSource) {
        this.songSource = songSource;
    }

    public int getPublishState() {
        return publishState;
    }

    public void setPublishState(int publishState) {
        this.publishState = publishState;
    }

    public int getOriginalFlag() {
        return originalFlag;
    }

    public String getMusicFeeInfo() {
        return musicFeeInfo;
    }

    public long getHighQualitySize() {
        return highQualitySize;
    }

    public String getExtraName() {
        return extraName;
    }

    public long getExposureId() {
        return exposureId;
    }

    public int getDownloadFlag() {
        return downloadFlag;
    }

    public int getBuyCount() {
        return buyCount;
    }

    public void setBuyCount(int buyCount) {
        this.buyCount = buyCount;
    }

    public int getAccompanimentFlag() {
        return accompanimentFlag;
    }

    public void setUploader(String uploader) {
        this.uploader = uploader;
    }

    public void setSqFileSize(int sqFileSize) {
        this.sqFileSize = sqFileSize;
    }

    /** The search's ztc mark with the song's rank in the result; not parcelled. */
    private transient String ztcMark;

    public String getZtcMark() {
        return ztcMark;
    }

    public void setZtcMark(String ztcMark) {
        this.ztcMark = ztcMark;
    }

    public int getSqFileSize() {
        return sqFileSize;
    }

    public int getHqFileSize() {
        return hQFileSize;
    }

    public void setSpecialId(int specialId) {
        this.specialId = specialId;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public int getSourceId() {
        return sourceId;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public void setSourceId(long sourceId) {
        this.sourceId = (int) sourceId;
    }

    public void setShortVideoCount(long shortVideoCount) {
        this.shortVideoCount = shortVideoCount;
    }

    public int getSecondaryHighlightColor() {
        return secondaryHighlightColor;
    }

    public void setSecondaryHighlightColor(int secondaryHighlightColor) {
        this.secondaryHighlightColor = secondaryHighlightColor;
    }

    public void setPlayable(int playable) {
        this.playable = playable;
    }

    public void setPlaySource(String playSource) {
        this.playSourceText = playSource;
    }

    /** How the song's fee part is passed on (its trans type), carried to the song's KGMusic. */
    com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty transParam;

    public void setTransParam(com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty transParam) {
        this.transParam = transParam;
    }

    public void setOwnerCount(int ownerCount) {
        this.ownerCount = ownerCount;
    }

    public int getMvId() {
        return mvId;
    }

    public void setMvId(int mvId) {
        this.mvId = mvId;
    }

    public long getMixSongId() {
        return mixSongId;
    }

    public void setMixSongId(long mixSongId) {
        this.mixSongId = mixSongId;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = parseInt(mediaType);
    }

    public void setIsVipSong(int isVipSong) {
        this.isVipSong = isVipSong;
    }

    public String getHighlightSongName() {
        return highlightSongName;
    }

    public void setHighlightSongName(String highlightSongName) {
        this.highlightSongName = highlightSongName;
    }

    public String getHighlightSingerName() {
        return highlightSingerName;
    }

    public void setHighlightSingerName(String highlightSingerName) {
        this.highlightSingerName = highlightSingerName;
    }

    public void setHashFlac(String hashFlac) {
        this.hashFlac = hashFlac;
    }

    public void setGlobalSpecialId(String globalSpecialId) {
        this.globalSpecialId = globalSpecialId;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public void setFileSizeFlac(int fileSizeFlac) {
        this.fileSizeFlac = fileSizeFlac;
    }

    public void setDownloadSource(int downloadSource) {
        this.downloadSource = downloadSource;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    public void setClickPlay(boolean clickPlay) {
        this.clickPlay = clickPlay;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public void setAlbumIdNumber(int albumIdNumber) {
        this.albumIdNumber = albumIdNumber;
    }

    /** The album's cover, which is also the song's image while it has none of its own. */
    public void setAlbumCover(String albumCover) {
        this.albumCover = albumCover;
        if (imageUrl == null) {
            imageUrl = albumCover;
        }
    }

    public boolean isStick() {
        return stick;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isPlayFailed() {
        return playFailed;
    }

    public boolean isPaid() {
        return paid;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isLocal() {
        return local;
    }

    public boolean isKuqunSong() {
        return kuqunSong;
    }

    public boolean isCloudMusic() {
        return cloudMusic;
    }

    public int getYytStatus() {
        return yytStatus;
    }

    public long getTicketExpireTime() {
        return ticketExpireTime;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getSourceTag() {
        return sourceTag;
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getSongHash() {
        return songHash;
    }

    public SingerInfo getSingerInfo() {
        return singerInfo;
    }

    public String getSingerImage() {
        return singerImage;
    }

    public String getSecondaryTagInfo() {
        return secondaryTagInfo;
    }

    public String getRecSongInfo() {
        return recSongInfo;
    }

    /** The hash of the song that this one was recommended for (a similar-songs answer). */
    private String recHash;

    public String getRecHash() {
        return recHash;
    }

    public void setRecHash(String recHash) {
        this.recHash = recHash;
    }

    public int getRankId() {
        return rankId;
    }

    public String getPrimaryTagInfo() {
        return primaryTagInfo;
    }

    public String getName() {
        return name;
    }

    public String getMvHashValue() {
        return mvHashValue;
    }

    public void setMvHashValue(String mvHashValue) {
        this.mvHashValue = mvHashValue;
    }

    public String getMusicHash() {
        return musicHash;
    }

    public long getLowQualitySize() {
        return lowQualitySize;
    }

    public int getLocalState() {
        return localState;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    /** The item type as a number, for the lists that compare it; 0 when it holds none. */
    public int getItemTypeValue() {
        try {
            return itemType == null ? 0 : Integer.parseInt(itemType.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getFileHash() {
        return fileHash;
    }

    public void setFileHash(String fileHash) {
        this.fileHash = fileHash;
    }

    public String getFeeTagInfo() {
        return feeTagInfo;
    }

    public int getFeeStatus() {
        return feeStatus;
    }

    public int getFeeLevel() {
        return feeLevel;
    }

    public long getFeeId() {
        return feeId;
    }

    public String getFeeExtra() {
        return feeExtra;
    }

    public String getExtension() {
        return extension;
    }

    public long getExpireTime() {
        return expireTime;
    }

    /** A song kept with the music pack whose pack has run out: its expire time (ms) has passed. */
    public boolean isMusicPackExpired() {
        return expireTime > 0 && expireTime < System.currentTimeMillis();
    }

    public String getExpContent() {
        return expContent;
    }

    public int getDurationMs() {
        return durationMs;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public String getCover() {
        return cover;
    }

    public int getChargeType() {
        return chargeType;
    }

    public long getAuthorId() {
        return authorId;
    }

    public String getAltAlbumName() {
        return altAlbumName;
    }

    public String getAlbumImageUrl() {
        return albumImageUrl;
    }

    public void setAlbumImageUrl(String albumImageUrl) {
        this.albumImageUrl = albumImageUrl;
    }

    public int getAccompanimentState() {
        return accompanimentState;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public void setVideoHash(String videoHash) {
        this.videoHash = videoHash;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setTrac(int trac) {
        this.trac = trac;
    }

    public void setTopicUrl(String topicUrl) {
        this.topicUrl = topicUrl;
    }

    /** The link of the song's topic ("topic_url"); a topic shows under the song only with it. */
    public String getTopicTag() {
        return topicUrl;
    }

    public void setSrcType(int srcType) {
        this.srcType = srcType;
    }

    public int getSqPrivilege() {
        return sqPrivilege;
    }

    public void setSqPrivilege(int sqPrivilege) {
        this.sqPrivilege = sqPrivilege;
    }

    public int getSpecialTag() {
        return specialTag;
    }

    public void setSpecialTag(int specialTag) {
        this.specialTag = specialTag;
    }

    public void setSpecialMode(boolean specialMode) {
        this.specialMode = specialMode;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getSingerId() {
        return singerId;
    }

    public void setSingerId(String singerId) {
        this.singerId = singerId;
    }

    public void setSingerId(Integer singerId) {
        this.singerId = singerId == null ? null : String.valueOf(singerId);
    }

    public void setSid(long sid) {
        this.sid = sid;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public void setSQHash(String sQHash) {
        this.sQHash = sQHash;
    }

    public void setSQFileSize(int sQFileSize) {
        this.sQFileSize = sQFileSize;
    }

    public int getQualityType() {
        return qualityType;
    }

    public void setQualityType(int qualityType) {
        this.qualityType = qualityType;
    }

    public void setQualityLevel(int qualityLevel) {
        this.qualityLevel = qualityLevel;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public void setPrivilegeCode(String privilegeCode) {
        this.privilegeCode = privilegeCode;
    }

    public int getPrivilege320() {
        return privilege320;
    }

    public void setPrivilege320(int privilege320) {
        this.privilege320 = privilege320;
    }

    /** The song's single-purchase price, in hundredths of a yuan. */
    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setPayBlockType(int payBlockType) {
        this.payBlockType = payBlockType;
    }

    public void setOriginType(int originType) {
        this.originType = originType;
    }

    public void setNoCopyRight(int noCopyRight) {
        this.noCopyRight = noCopyRight;
    }

    public void setNatural(int natural) {
        this.natural = natural;
    }

    public void setMvDuration(long mvDuration) {
        this.mvDuration = mvDuration;
    }

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public void setLitFlag(int litFlag) {
        this.litFlag = litFlag;
    }

    public void setListName(String listName) {
        this.listName = listName;
    }

    public void setListId(String listId) {
        this.listId = listId;
    }

    public void setLastSort(int lastSort) {
        this.lastSort = lastSort;
    }

    public void setIsOriginal(int isOriginal) {
        this.isOriginal = isOriginal;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public void setIndexInList(int indexInList) {
        this.indexInList = indexInList;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setHashQuality(int hashQuality) {
        this.hashQuality = hashQuality;
    }

    public String getHash128() {
        return hash128;
    }

    public void setHash128(String hash128) {
        this.hash128 = hash128;
    }

    public void setHasObbligato(int hasObbligato) {
        this.hasObbligato = hasObbligato;
    }

    public void setHasAccompaniment(int hasAccompaniment) {
        this.hasAccompaniment = hasAccompaniment;
    }

    public void setHQHash(String hQHash) {
        this.hQHash = hQHash;
    }

    public void setHQFileSize(int hQFileSize) {
        this.hQFileSize = hQFileSize;
    }

    public void setFullTitle(String fullTitle) {
        this.fullTitle = fullTitle;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setFromShare(boolean fromShare) {
        this.fromShare = fromShare;
    }

    public void setFromFav(boolean fromFav) {
        this.fromFav = fromFav;
    }

    public void setForcePlay(boolean forcePlay) {
        this.forcePlay = forcePlay;
    }

    public void setFmInfo(String fmInfo) {
        this.fmInfo = fmInfo;
    }

    public void setFlacHash(String flacHash) {
        this.flacHash = flacHash;
    }

    public void setFlacFileSize(int flacFileSize) {
        this.flacFileSize = flacFileSize;
    }

    public void setFirstPublish(boolean firstPublish) {
        this.firstPublish = firstPublish;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public void setFeeScene(int feeScene) {
        this.feeScene = feeScene;
    }

    public void setFeeFlag(int feeFlag) {
        this.feeFlag = feeFlag;
    }

    public void setExtraId(long extraId) {
        this.extraId = extraId;
    }

    public void setExtraFlags(int extraFlags) {
        this.extraFlags = extraFlags;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    public void setEntryType(int entryType) {
        this.entryType = entryType;
    }

    public void setDurationMillis(int durationMillis) {
        this.durationMillis = durationMillis;
    }

    public void setDownloadSaleMode(int downloadSaleMode) {
        this.downloadSaleMode = downloadSaleMode;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setChargingV2(int chargingV2) {
        this.chargingV2 = chargingV2;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setAudioType(int audioType) {
        this.audioType = audioType;
    }

    public void setAudioInfoState(int audioInfoState) {
        this.audioInfoState = audioInfoState;
    }

    public void setApeSize(int apeSize) {
        this.apeSize = apeSize;
    }

    public void setApeHash(String apeHash) {
        this.apeHash = apeHash;
    }

    public void setAlbumType(int albumType) {
        this.albumType = albumType;
    }

    public void setAlbumSizableCover(String albumSizableCover) {
        this.albumSizableCover = albumSizableCover;
    }

    public void setAlbumIdValue(int albumIdValue) {
        this.albumIdValue = albumIdValue;
    }

    public void setAlbumIdText(String albumIdText) {
        this.albumIdText = albumIdText;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public void setAccompany(int accompany) {
        this.accompany = accompany;
    }

    public boolean isVipSong() {
        return vipSong;
    }

    public boolean isShowTagIcon() {
        return showTagIcon;
    }

    public boolean isNewSong() {
        return newSong;
    }

    public boolean isMv() {
        return mv;
    }

    public boolean isMarked() {
        return marked;
    }

    public boolean isFree() {
        return free;
    }

    public boolean isForceFilter() {
        return forceFilter;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean isAudition() {
        return audition;
    }

    public boolean hasNewSongIcon() {
        return newSongIcon;
    }

    public boolean hasCache() {
        return cache;
    }

    public int getVipType() {
        return vipType;
    }

    public int getVipFlag() {
        return vipFlag;
    }

    public String getVersionName() {
        return versionName;
    }

    public long getVersionId() {
        return versionId;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    public String getTrackerData() {
        return trackerData;
    }

    public int getTraceSource() {
        return traceSource;
    }

    public String getTraceInfo() {
        return traceInfo;
    }

    public String getTraceId() {
        return traceId;
    }

    public int getTimeLimitType() {
        return timeLimitType;
    }

    public int getTicketStatus() {
        return ticketStatus;
    }

    public int getTagType() {
        return tagType;
    }

    public String getSuperQualityHash() {
        return superQualityHash;
    }

    public void setSuperQualityHash(String superQualityHash) {
        this.superQualityHash = superQualityHash;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSqInfo() {
        return sqInfo;
    }

    public String getSourceKey() {
        return sourceKey;
    }

    public void setSourceKey(String sourceKey) {
        this.sourceKey = sourceKey;
    }

    /** The labels that the "not interested" menu offers: the song's tag text, split at its commas. */
    public String[] getTagLabels() {
        return tagText == null || tagText.trim().length() == 0 ? new String[0] : tagText.split("[,，|]");
    }

    public String getSourceInfo() {
        return sourceInfo;
    }

    public String getSinger() {
        return singer;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public long getShareId() {
        return shareId;
    }

    public String getRecInfo() {
        return recInfo;
    }

    public int getRcFlag() {
        return rcFlag;
    }

    public String getRawSongName() {
        return rawSongName;
    }

    public String getRawSingerName() {
        return rawSingerName;
    }

    public long getRankTime() {
        return rankTime;
    }

    public int getRank() {
        return rank;
    }

    public String getRadioId() {
        return radioId;
    }

    public String getQualityKey() {
        return qualityKey;
    }

    public String getPublishDesc() {
        return publishDesc;
    }

    public int getPrivilegeLevel() {
        return privilegeLevel;
    }

    public String getPlaylistSongName() {
        return playlistSongName;
    }

    public long getPlaylistSongId() {
        return playlistSongId;
    }

    public String getPlaylistSingerName() {
        return playlistSingerName;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public long getPlayCount() {
        return playCount;
    }

    public int getPasserbyTicketCount() {
        return passerbyTicketCount;
    }

    public String getOriginalName() {
        return originalName;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

    public int getOfflineStatus() {
        return offlineStatus;
    }

    public int getNewState() {
        return newState;
    }

    public int getMvTrack() {
        return mvTrack;
    }

    public int getMenuType() {
        return menuType;
    }

    public void setMenuType(int menuType) {
        this.menuType = menuType;
    }

    public int getMediaPrivilege() {
        return mediaPrivilege;
    }

    public long getMediaId() {
        return mediaId;
    }

    public int getListType() {
        return listType;
    }

    public int getLastRank() {
        return lastRank;
    }

    public int getKubiValue() {
        return kubiValue;
    }

    public void setKubiValue(int kubiValue) {
        this.kubiValue = kubiValue;
    }

    public long getIssueDate() {
        return issueDate;
    }

    public String getInfoText() {
        return infoText;
    }

    public int getHqFlag() {
        return hqFlag;
    }

    public String getHighQualityHash() {
        return highQualityHash;
    }

    public int getHighQualityFlag() {
        return highQualityFlag;
    }

    public String getHashSq() {
        return hashSq;
    }

    public String getGlobalCollectionId() {
        return globalCollectionId;
    }

    public String getFo() {
        return fo;
    }

    public int getFlags() {
        return flags;
    }

    public int getFileType() {
        return fileType;
    }

    public int getFileSource() {
        return fileSource;
    }

    public long getFetchTime() {
        return fetchTime;
    }

    public int getFeedType() {
        return feedType;
    }

    public String getFeeCheckKey() {
        return feeCheckKey;
    }

    public int getFanTicketCount() {
        return fanTicketCount;
    }

    public String getExtraTag() {
        return extraTag;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public int getDownloadType() {
        return downloadType;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public long getCount() {
        return count;
    }

    public String getAttachInfo() {
        return attachInfo;
    }

    public long getAccompanyUpdateTime() {
        return accompanyUpdateTime;
    }

    public void setAccompanyUpdateTime(long accompanyUpdateTime) {
        this.accompanyUpdateTime = accompanyUpdateTime;
    }

    public int getAccompanyState() {
        return accompanyState;
    }

    public String getAccompanyHash() {
        return accompanyHash;
    }

    public void setAccompanyHash(String accompanyHash) {
        this.accompanyHash = accompanyHash;
    }

    public void setFeeStatus(int feeStatus) {
        this.feeStatus = feeStatus;
    }

    public void setChargeType(int chargeType) {
        this.chargeType = chargeType;
    }

    /** The sizes of the plain, high-quality (320) and lossless files, in bytes. */
    public void setFileSizes(long fileSize, long hqFileSize, long sqFileSize) {
        setFileSize(fileSize);
        setHQFileSize((int) hqFileSize);
        setSQFileSize((int) sqFileSize);
    }

    // Not parceled: set by the lists that read them from the server.
    private int copyrightType;
    private String hashOffset;
    private String mvName;

    public int getCopyrightType() {
        return copyrightType;
    }

    public void setCopyrightType(int copyrightType) {
        this.copyrightType = copyrightType;
    }

    /** The offset (trial clip) hash of the song. */
    public String getHashOffset() {
        return hashOffset;
    }

    public void setHashOffset(String hashOffset) {
        this.hashOffset = hashOffset;
    }

    public String getMvName() {
        return mvName;
    }

    public void setMvName(String mvName) {
        this.mvName = mvName;
    }

    public String getAbsSvar3() {
        return absSvar3;
    }

    public void setHashKey(String hashKey) {
        this.hashKey = hashKey;
    }

    public void setKtvSongId(String ktvSongId) {
        this.ktvSongId = ktvSongId;
    }

    public void setKtvHash(String ktvHash) {
        this.ktvHash = ktvHash;
    }

    public void setCloudInfo(String cloudInfo) {
        this.cloudInfo = cloudInfo;
    }

    public void setCloudFileSize(long cloudFileSize) {
        this.cloudFileSize = cloudFileSize;
    }

    /** The song's copy on the cloud drive, its key and its hash, when the list found one; not parcelled. */
    private transient String cloudFileKey;
    private transient MusicCloudInfo cloudAudio;
    private transient String cloudAudioHash;

    public String getCloudFileKey() {
        return cloudFileKey;
    }

    public void setCloudFileKey(String cloudFileKey) {
        this.cloudFileKey = cloudFileKey;
    }

    public MusicCloudInfo getCloudAudio() {
        return cloudAudio;
    }

    public void setCloudAudio(MusicCloudInfo cloudAudio) {
        this.cloudAudio = cloudAudio;
    }

    public String getCloudAudioHash() {
        return cloudAudioHash;
    }

    public void setCloudAudioHash(String cloudAudioHash) {
        this.cloudAudioHash = cloudAudioHash;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setAlbumIdStr(String albumIdStr) {
        this.albumIdStr = albumIdStr;
    }

    public String getParentPath() {
        return parentPath;
    }

    public int getPinyinNameSimple() {
        return pinyinNameSimple;
    }

    public String getPinyinName() {
        return pinyinName;
    }

    public int getDigitNameSimple() {
        return digitNameSimple;
    }

    public String getDigitName() {
        return digitName;
    }

    public void setPlainSingerName(String plainSingerName) {
        this.plainSingerName = plainSingerName;
    }

    public void setPlainRemark(String plainRemark) {
        this.plainRemark = plainRemark;
    }

    public void setPlainDisplayName(String plainDisplayName) {
        this.plainDisplayName = plainDisplayName;
    }

    public void setPlainAlbumName(String plainAlbumName) {
        this.plainAlbumName = plainAlbumName;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setGifId(int gifId) {
        this.gifId = gifId;
    }

    public void setPrivilege128(int privilege128) {
        this.privilege128 = privilege128;
    }

    public void setPlainMixText(String plainMixText) {
        this.plainMixText = plainMixText;
    }

    public void setPlainFileNameWithOriginal(String plainFileNameWithOriginal) {
        this.plainFileNameWithOriginal = plainFileNameWithOriginal;
    }

    public void setIsFirst(int isFirst) {
        this.isFirst = isFirst;
    }

    public String getPlayableCode() {
        return playableCode;
    }

    public int getLyricPosition() {
        return lyricPosition;
    }

    public void setLyricPosition(int lyricPosition) {
        this.lyricPosition = lyricPosition;
    }

    /** The extra data (a JSON string) that came with the song. */
    public String getExtraData() {
        return extra;
    }
    /** The kind of source that an older database's row came from (its "type" column); 2 is a downloaded file. */
    int sourceKind;
    /** Who holds the file: 0 is the user's own. */
    int ownerType;
    /** Download progress in percent. */
    int progress;

    public int getSourceKind() {
        return sourceKind;
    }

    public void setSourceKind(int sourceKind) {
        this.sourceKind = sourceKind;
    }

    public int getOwnerType() {
        return ownerType;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    /** This song as an entry of a cloud list, played from source. */
    public CloudMusicItem toCloudMusicItem(String source) {
        CloudMusicItem item = new CloudMusicItem(source);
        item.setMusic(toKGMusic());
        return item;
    }

    /**
     * The song's file in the quality: its hash is the quality's (the lossless or the 320 kbps
     * file's), or the standard file's when the song has none of that quality.
     */
    public KGFile getQualityInfo(com.zaltatro.common.entity.QualityLevel level) {
        KGFile file = toKGMusic().toKGFile(level);
        String hash = null;
        if (level == com.zaltatro.common.entity.QualityLevel.QUALITY_SUPER) {
            hash = getSqHash();
        } else if (level == com.zaltatro.common.entity.QualityLevel.QUALITY_HIGHEST) {
            hash = getHqHash();
        }
        file.setHash(hash == null || hash.isEmpty() ? getHash() : hash);
        return file;
    }

    /** How many comments the song has, as a list fetched it to show; not kept in the parcel. */
    private int commentCount;

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    /**
     * The song as the Flutter pages read it: the keys that MusicConverter reads back into a
     * KGMusic.
     */
    public java.util.HashMap<String, Object> toMap() {
        java.util.HashMap<String, Object> map = new java.util.HashMap<>();
        map.put("musicName", getMusicName());
        map.put("mixId", String.valueOf(getMixId()));
        map.put("singerName", getSingerName());
        map.put("strFileHash", getHash());
        map.put("sqHash", getSqHash());
        map.put("fileSize", (int) getFileSize());
        map.put("sqSize", getSqSize());
        map.put("m4aFileSize", getM4aSize());
        map.put("bitrate", getBitrate());
        map.put("songSource", getSongSource());
        map.put("mvtrack", getMvTrack());
        map.put("payType", getPayType());
        map.put("remark", getRemark());
        map.put("albumId", getAlbumId());
        map.put("albumname", getAlbumName());
        map.put("albumImgUrl", getImageUrl());
        map.put("audioId", getAudioId());
        return map;
    }

    /**
     * The file name, "name -《album》" mix text, singer name and song name with the search
     * highlight applied, as search lists show them; screen state, not parcelled.
     */
    private transient CharSequence styledFileName;
    private transient CharSequence styledMixText;
    private transient CharSequence styledSingerName;
    private transient CharSequence styledSongName;

    public CharSequence getStyledFileName() {
        return styledFileName;
    }

    public void setStyledFileName(CharSequence styledFileName) {
        this.styledFileName = styledFileName;
    }

    public CharSequence getStyledMixText() {
        return styledMixText;
    }

    public void setStyledMixText(CharSequence styledMixText) {
        this.styledMixText = styledMixText;
    }

    public CharSequence getStyledSingerName() {
        return styledSingerName;
    }

    public void setStyledSingerName(CharSequence styledSingerName) {
        this.styledSingerName = styledSingerName;
    }

    public CharSequence getStyledSongName() {
        return styledSongName;
    }

    public void setStyledSongName(CharSequence styledSongName) {
        this.styledSongName = styledSongName;
    }

    /** The name of the song's file on the cloud drive, when the list found one there; not parcelled. */
    private transient String cloudFileName;

    public String getCloudFileName() {
        return cloudFileName;
    }

    public void setCloudFileName(String cloudFileName) {
        this.cloudFileName = cloudFileName;
    }
}
