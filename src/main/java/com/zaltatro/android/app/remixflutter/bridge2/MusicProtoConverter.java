/*
 * Converts between the app's playlist and song entities and the protobuf messages exchanged with
 * Dart, and builds the plain status and result maps that travel as JSON. A playlist detail
 * response is built from a playlist plus its songs: the playlist goes through toPlaylistInfo, each
 * song through toSongInfoProto or toSongInfoProtoFromSong, and a default response base marks
 * success. Songs for a self-built playlist are first loaded from the local database, completed and
 * fee-checked by loadCustomPlaylistSongs. The reverse direction turns Dart's song and playlist
 * messages back into entities. The class keeps no state.
 */
package com.zaltatro.android.app.remixflutter.bridge2;

import com.zaltatro.common.utils.StringUtils;
import android.text.TextUtils;

import com.zaltatro.android.app.remixflutter.channel.proto.Music;
import com.zaltatro.android.app.remixflutter.channel.proto.base.Base;
import com.zaltatro.android.common.config.AppConfig;
import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.entity.PlaylistWithGlobal;
import com.zaltatro.android.common.entity.SingerInfo;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.musicfees.feesmgr.FeesManager;
import com.zaltatro.framework.netmusic.bills.entity.AlbumSongsResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MusicProtoConverter {

    /**
     * Builds the detail response for a playlist fetched by its global collection id. Songs with no
     * positive mix id, even after falling back to the mix song id, are left out of the song list.
     */
    public static Music.PlaylistDetailResponse toPlaylistDetailResponse(PlaylistWithGlobal playlistWithGlobal,
                                                                        AlbumSongsResult albumSongsResult) {
        Music.PlaylistDetailResponse.Builder builder = Music.PlaylistDetailResponse.newBuilder();
        Playlist playlistInfo =
                playlistWithGlobal.transform2Playlist(playlistWithGlobal.global_collection_id);
        // toPlaylistInfo writes the position into the proto's type field, so every playlist built
        // here reaches Dart with type 2.
        playlistInfo.setPosition(2);
        builder.setPlaylist(toPlaylistInfo(playlistInfo));
        List<KGSong> songs = albumSongsResult.getSongs();
        if (songs != null) {
            for (KGSong kgSong : songs) {
                // The list's song fetcher keeps the mix id as the song's mix song id.
                if (kgSong.getMixId() <= 0) {
                    kgSong.setMixId(kgSong.getMixSongId());
                }
                // Still zero or negative after the fallback means neither id is set; such a song
                // is skipped rather than sent without a mix id.
                if (kgSong.getMixId() <= 0) {
                    continue;
                }
                builder.addSongs(toSongInfoProtoFromSong(kgSong));
            }
            // The count is the size of the whole fetched list, skipped songs included: 5 fetched
            // songs, 2 of them without ids, give 3 song entries and a count of 5.
            int size = songs.size();
            // getPlaylistBuilder edits the nested playlist already set above, so only its count
            // changes. When songs is null the count stays at the playlist's own song count.
            builder.setPlaylist(builder.getPlaylistBuilder().setCount(size));
        }
        // The default base carries status 1 with the error code and message left at their
        // defaults.
        builder.setBase(buildDefaultResponseBase());
        return builder.build();
    }

    /**
     * Nests the error under "fail", giving {"fail": {"errCode": errCode, "errMsg": errMsg}}.
     */
    public static HashMap<String, Object> buildFailMap(String errCode, String errMsg) {
        HashMap<String, Object> hashMap = new HashMap<>();
        HashMap<String, Object> fail = new HashMap<>();
        fail.put("errCode", errCode);
        fail.put("errMsg", errMsg);
        hashMap.put("fail", fail);
        return hashMap;
    }

    /**
     * The success map pairs statusCode 0 with the caller's data under "success"; the data map is
     * stored by reference.
     */
    public static HashMap<String, Object> buildSuccessMap(Map<String, Object> data) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("statusCode", 0);
        hashMap.put("success", data);
        return hashMap;
    }

    /**
     * Each call returns a new map, so a caller may add keys without touching other results.
     */
    public static HashMap<String, Object> buildStatusOne() {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("status", 1);
        return hashMap;
    }

    public static HashMap<String, Object> buildStatusZero() {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("status", 0);
        return hashMap;
    }

    /**
     * Same status 1 as buildStatusOne, with the payload under "data".
     */
    public static HashMap<String, Object> buildDataMap(HashMap<String, Object> data) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("status", 1);
        hashMap.put("data", data);
        return hashMap;
    }

    /**
     * The same message goes in under both "errorMsg" and "errMsg", so readers expecting either key
     * find it.
     */
    public static HashMap<String, Object> buildErrorMap(String errCodeMsg, String errMsg) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("errCode", errCodeMsg);
        hashMap.put("errorMsg", errMsg);
        hashMap.put("errMsg", errMsg);
        return hashMap;
    }

    /**
     * Wraps the map in an org.json JSONObject; nested maps such as those from buildFailMap become
     * nested JSON objects.
     */
    public static String toJsonString(HashMap<String, Object> map) {
        JSONObject object = new JSONObject(map);
        return object.toString();
    }

    /**
     * Builds the detail response for a self-built playlist from the songs stored on the device.
     * The song count is not recomputed here, so the proto keeps the playlist's stored song count.
     */
    public static Music.PlaylistDetailResponse buildPlaylistDetailWithSongs(Playlist playlistInfo) {
        List<CloudMusicItem> cloudMusicItemList =
                loadCustomPlaylistSongs(playlistInfo.getListId(),
                        playlistInfo.getListName());
        Music.PlaylistDetailResponse.Builder builder = Music.PlaylistDetailResponse.newBuilder();
        // Position 2 becomes the proto's type field in toPlaylistInfo, matching
        // toPlaylistDetailResponse.
        playlistInfo.setPosition(2);
        // The user avatar field is filled with the value of UserPrefs.getBoundPhone().
        playlistInfo.setUserAvatar(UserPrefs.getBoundPhone());
        builder.setPlaylist(toPlaylistInfo(playlistInfo));
        // Songs are first gathered as KGMusic and then converted in the same order, so the
        // response keeps the database order.
        List<KGMusic> musicList = new ArrayList<>();
        for (CloudMusicItem cloudMusicItem : cloudMusicItemList) {
            musicList.add(cloudMusicItem.getMusic());
        }
        for (KGMusic kgMusic : musicList) {
            builder.addSongs(toSongInfoProto(kgMusic));
        }
        builder.setBase(buildDefaultResponseBase());
        return builder.build();
    }

    /**
     * Loads the songs of a self-built playlist by list id, tagging the query with a fixed path
     * prefix followed by the list name. Song details are filled in before fee status is updated,
     * so the fee update sees complete songs.
     */
    public static List<CloudMusicItem> loadCustomPlaylistSongs(int listId, String listName) {
        List<CloudMusicItem> customPlaylist =
                PlaylistSongDao.getPlaylistSongs(listId, "我的tab/自建歌单/" + listName);
        PlaylistSongDao.fillSongInfo(customPlaylist);
        FeesManager.getInstance().updateFees(customPlaylist).load(true);
        // Only in debug builds: each song with music gets its source type set to the app's default
        // music source, and its name, cloud file id and weight are logged.
        if (DebugLog.DEBUG && customPlaylist != null) {
            for (CloudMusicItem cloudMusicItem : customPlaylist) {
                if (cloudMusicItem.getMusic() != null) {
                    cloudMusicItem.getMusic().setSourceType(AppConfig.DEFAULT_MUSIC_SOURCE);
                    DebugLog.d("devLogPM", "name :" + cloudMusicItem.getMusic().getName() + "--kgpm cloudfileId" +
                            ":"
                            + cloudMusicItem.getCloudFileId() + "--weight :" + (cloudMusicItem).getWeight());
                }
            }
        }
        return customPlaylist;
    }

    /**
     * Marks a failed response with status 0 and the given code. A null message becomes "" because
     * protobuf setters throw on null.
     */
    public static Base.ResponseBase buildResponseBase(int errorCode, String errorMsg) {
        Base.ResponseBase.Builder builder = Base.ResponseBase.newBuilder();
        builder.setErrorCode(errorCode);
        if (errorMsg == null) {
            builder.setErrorMsg("");
        } else {
            builder.setErrorMsg(errorMsg);
        }
        builder.setStatus(0);
        return builder.build();
    }

    /**
     * Success base: status 1, with the error code and message left at 0 and "".
     */
    public static Base.ResponseBase buildDefaultResponseBase() {
        Base.ResponseBase.Builder builder = Base.ResponseBase.newBuilder();
        builder.setStatus(1);
        return builder.build();
    }

    /**
     * Converts one to one and keeps the order; the list itself must not be null.
     */
    public static List<KGMusic> toKGMusicList(List<Music.SongInfoProto> list) {
        ArrayList<KGMusic> kgMusics = new ArrayList<>();
        for (Music.SongInfoProto songInfoProto : list) {
            kgMusics.add(toKGMusic(songInfoProto));
        }
        return kgMusics;
    }

    /**
     * Rebuilds a song entity from a Dart song message. The one hash is copied into the hash, hash
     * value and file hash fields, and the name into both song name and display name. The file id
     * and each singer id are cast to int, which drops the high bits of values beyond the int
     * range.
     */
    public static KGMusic toKGMusic(Music.SongInfoProto songInfoProto) {
        KGMusic kgMusic = new KGMusic();
        kgMusic.setFileId((int) songInfoProto.getFileid());
        kgMusic.setSongName(songInfoProto.getName());
        kgMusic.setDisplayName(songInfoProto.getName());
        kgMusic.setHash(songInfoProto.getHash());
        kgMusic.setHashValue(songInfoProto.getHash());
        // An unset album message reads as the default instance, so the album name is then "".
        kgMusic.setAlbumName(songInfoProto.getAlbumInfo().getName());
        kgMusic.setFileHash(songInfoProto.getHash());
        kgMusic.setSize(songInfoProto.getSize());
        kgMusic.setDuration(songInfoProto.getDuration());
        kgMusic.setBitrate(songInfoProto.getBitrate());
        kgMusic.setSort(songInfoProto.getSort());
        kgMusic.setMvHash(songInfoProto.getMvhash());
        kgMusic.setMvType(songInfoProto.getMvtype());
        kgMusic.setMvTrack(songInfoProto.getMvtrack());
        kgMusic.setAlbumId(songInfoProto.getAlbumId());
        // The album id is kept both as a number and as its decimal string for the fee album id;
        // album id 123 gives "123".
        kgMusic.setFeeAlbumId(String.valueOf(songInfoProto.getAlbumId()));
        kgMusic.setMixId(songInfoProto.getMixId());
        kgMusic.setAudioId(songInfoProto.getAudioId());
        kgMusic.setRcFlag(songInfoProto.getRcflag());
        kgMusic.setCover(songInfoProto.getCover());
        // The array is sized from the singer count and filled in message order.
        SingerInfo[] singerinfos = new SingerInfo[songInfoProto.getSingerInfoCount()];
        for (int i = 0; i < songInfoProto.getSingerInfoList().size(); i++) {
            Music.SongInfoProto.SingerInfo singerInfo = songInfoProto.getSingerInfoList().get(i);
            SingerInfo singerInfo1 = new SingerInfo();
            singerInfo1.setId((int) singerInfo.getId());
            singerInfo1.setName(singerInfo.getName());
            singerinfos[i] = singerInfo1;
        }
        // The first singer names the artist: singers [A, B] give artist name "A". With no singers
        // the artist name is not set.
        if (singerinfos.length > 0) {
            kgMusic.setArtistName(singerinfos[0].getName());
        }
        kgMusic.setPayType(songInfoProto.getMediaPayType());
        kgMusic.setMediaPrivilege(songInfoProto.getMediaPrivilege());
        kgMusic.setSingerInfos(singerinfos);
        return kgMusic;
    }

    /**
     * Builds a playlist message from the entity's stored fields, taking type from the list type
     * and status from the permission. The share type and share status become the delete and drop
     * flags whenever they are above zero.
     */
    public static Music.PlaylistInfo toPlaylistInfoBasic(Playlist playlist) {
        Music.PlaylistInfo.Builder builder = Music.PlaylistInfo.newBuilder();
        builder.setName(playlist.getListName())
                .setType(playlist.getListType())
                .setSource(playlist.getSource())
                .setListCreateUserId(playlist.getObjectId())
                .setListCreateListId(playlist.getOriginId());
        // Source 1 uses the global id for both the creator gid and the global collection id.
        // Source 2 uses the origin id as a decimal string, so origin id 345 gives "345". Any other
        // source leaves both at "".
        if (playlist.getSource() == 1) {
            builder.setListCreateGid(playlist.getGlobalId())
                    .setGlobalCollectionId(playlist.getGlobalId());
        } else if (playlist.getSource() == 2) {
            builder.setListCreateGid(String.valueOf(playlist.getOriginId()))
                    .setGlobalCollectionId(String.valueOf(playlist.getOriginId()));
        }
        builder.setId(playlist.getListId())
                .setListId(playlist.getFavoriteCount())
                .setCover(playlist.getIconUrl())
                .setCount(playlist.getSongCount())
                .setIntro(playlist.getIntro())
                .setIsCustomPic(playlist.isPrivate())
                .setIsDel(playlist.getShareType() > 0)
                .setIsDrop(playlist.getShareStatus() > 0)
                .setIsFeatured(playlist.isFeatured())
                .setIsPrivate(playlist.isPinned())
                .setListVer(playlist.getDataVersion())
                .setSort(playlist.getShareCount())
                .setPubType(playlist.getPubType())
                .setStatus(playlist.getPermission());
        return builder.build();
    }

    /**
     * Reverses the field pairing used by toPlaylistInfoBasic. The delete and drop flags come back
     * as 1 or 0, and the creator list id is cast to int.
     */
    public static Playlist toPlaylist(Music.PlaylistInfo playlistInfo) {
        Playlist playlist = new Playlist();
        playlist.setListName(playlistInfo.getName());
        playlist.setListType(playlistInfo.getType());
        playlist.setSource(playlistInfo.getSource());
        playlist.setObjectId(playlistInfo.getListCreateUserId());
        playlist.setOriginId((int) playlistInfo.getListCreateListId());
        // The global collection id is copied whatever the source, so a source-2 playlist gets its
        // origin id back as a string here.
        playlist.setGlobalId(playlistInfo.getGlobalCollectionId());
        playlist.setListId(playlistInfo.getId());
        playlist.setFavoriteCount(playlistInfo.getListId());
        playlist.setIconUrl(playlistInfo.getCover());
        playlist.setSongCount(playlistInfo.getCount());
        playlist.setIntro(playlistInfo.getIntro());
        playlist.setPrivate(playlistInfo.getIsCustomPic());
        playlist.setShareType(playlistInfo.getIsDel() ? 1 : 0);
        playlist.setShareStatus(playlistInfo.getIsDrop() ? 1 : 0);
        playlist.setFeatured(playlistInfo.getIsFeatured());
        playlist.setPinned(playlistInfo.getIsPrivate());
        playlist.setDataVersion(playlistInfo.getListVer());
        playlist.setShareCount(playlistInfo.getSort());
        playlist.setPubType(playlistInfo.getPubType());
        playlist.setPermission(playlistInfo.getStatus());
        // A protobuf repeated field never reads as null, so the count check decides; with no tags
        // the global entries are left unset.
        if (playlistInfo.getTagList() != null && playlistInfo.getTagCount() > 0) {
            playlist.setGlobalEntries(toPlaylistTags(playlistInfo.getTagList()));
        }
        return playlist;
    }

    /**
     * Builds the playlist message sent in detail responses. Unlike toPlaylistInfoBasic, type comes
     * from the position, status from the publish status, and the creator name and user avatar are
     * added.
     */
    public static Music.PlaylistInfo toPlaylistInfo(Playlist playlist) {
        Music.PlaylistInfo.Builder builder = Music.PlaylistInfo.newBuilder();
        builder.setName(playlist.getListName());
        builder.setType(playlist.getPosition());
        builder.setSource(playlist.getSource());
        builder.setListCreateUserId(playlist.getObjectId());
        builder.setListCreateListId(playlist.getOriginId());
        // Skipped when null, since the protobuf setter would throw; the field then stays "".
        if (playlist.getGlobalId() != null) {
            builder.setGlobalCollectionId(playlist.getGlobalId());
        }
        builder.setId(playlist.getListId());
        builder.setListId(playlist.getFavoriteCount());
        builder.setCover(playlist.getIconUrl());
        builder.setCount(playlist.getSongCount());
        builder.setIntro(playlist.getIntro());
        builder.setIsCustomPic(playlist.isPrivate());
        // Only a share type of exactly 1 marks the list deleted: a share type of 2 gives false
        // here but true in toPlaylistInfoBasic. The drop flag works the same way.
        builder.setIsDel(playlist.getShareType() == 1);
        builder.setIsDrop(playlist.getShareStatus() == 1);
        builder.setIsFeatured(playlist.isFeatured());
        builder.setIsPrivate(playlist.isPinned());
        builder.setListVer(playlist.getDataVersion());
        builder.setSort(playlist.getShareCount());
        builder.setPubType(playlist.getPubType());
        builder.setUserAvatar(playlist.getUserAvatar());
        builder.setListCreateUsername(playlist.getOname());
        builder.setStatus(playlist.getPubStatus());
        // Each global entry becomes one tag in the same order, with its index as the tag id;
        // toPlaylistTags maps them back.
        if (playlist.getGlobalEntries() != null && playlist.getGlobalEntries().size() > 0) {
            for (Playlist.GlobalEntry globalEntry : playlist.getGlobalEntries()) {
                Music.PlaylistTag.Builder playlistTagBuilder = Music.PlaylistTag.newBuilder();
                playlistTagBuilder.setId(globalEntry.getIndex());
                playlistTagBuilder.setName(globalEntry.getName());
                builder.addTag(playlistTagBuilder.build());
            }
        }
        return builder.build();
    }

    /**
     * Converts a stored song for Dart. The album id is written both on the song and in its nested
     * album info, and singers are copied in order.
     */
    public static Music.SongInfoProto toSongInfoProto(KGMusic kgMusic) {
        Music.SongInfoProto.Builder builder = Music.SongInfoProto.newBuilder();
        // The stored song's id (its music id), which Dart sends back to reorder or remove the song.
        builder.setFileid(kgMusic.getMusicId());
        builder.setName(kgMusic.getTitle());
        builder.setHash(kgMusic.getHash());
        builder.setSize(kgMusic.getSize());
        builder.setDuration(kgMusic.getDuration());
        builder.setAlbumId(kgMusic.getAlbumId());
        Music.SongInfoProto.AlbumInfo.Builder infoBuilder =
                Music.SongInfoProto.AlbumInfo.newBuilder();
        infoBuilder.setId(kgMusic.getAlbumId());
        // Album name, mv hash, cover and artist name are set only when present, since protobuf
        // setters reject null; an empty cover leaves the proto default.
        if (kgMusic.getAlbumName() != null) {
            infoBuilder.setName(kgMusic.getAlbumName());
        }
        builder.setMediaPrivilege(kgMusic.getMediaPrivilege());
        // Passing the builder makes protobuf build the album info at this point, so later changes
        // to infoBuilder are not seen.
        builder.setAlbumInfo(
                infoBuilder);
        builder.setBitrate(kgMusic.getBitrate());
        builder.setSort(kgMusic.getSort());
        if (kgMusic.getMvHash() != null) {
            builder.setMvhash(kgMusic.getMvHash());
        }
        builder.setMvtype(kgMusic.getMvType());
        builder.setMvtrack(kgMusic.getMvTrack());
        builder.setMixId(kgMusic.getMixId());
        builder.setAudioId(kgMusic.getAudioId());
        builder.setRcflag(kgMusic.getRcFlag());
        if (!TextUtils.isEmpty(kgMusic.getCover())) {
            builder.setCover(kgMusic.getCover());
        }
        if (kgMusic.getSingerInfos() != null && kgMusic.getSingerInfos().length > 0) {
            for (int i = 0; i < kgMusic.getSingerInfos().length; i++) {
                Music.SongInfoProto.SingerInfo.Builder singerBuilder =
                        Music.SongInfoProto.SingerInfo.newBuilder();
                singerBuilder.setId(kgMusic.getSingerInfos()[i].getId());
                singerBuilder.setName(kgMusic.getSingerInfos()[i].getName());
                builder.addSingerInfo(singerBuilder);
            }
        }
        if (kgMusic.getArtistName() != null) {
            builder.setArtistName(kgMusic.getArtistName());
        }
        return builder.build();
    }

    /**
     * Converts a song from a fetched list for Dart, using the same fields as toSongInfoProto but
     * with fallbacks for values a fetched song may carry under other names.
     */
    public static Music.SongInfoProto toSongInfoProtoFromSong(KGSong kgSong) {
        Music.SongInfoProto.Builder builder = Music.SongInfoProto.newBuilder();
        builder.setFileid(kgSong.getFileId());
        // A list's song fetcher names the song by its track and its singer by the singer name;
        // values that a song lacks are left at the proto's defaults, since its setters reject null.
        builder.setName(kgSong.getSongName() != null ? kgSong.getSongName() : kgSong.getTrackName());
        builder.setHash(kgSong.getHash());
        builder.setSize(kgSong.getSize());
        builder.setDuration(kgSong.getDuration());
        // The album id arrives as a string; StringUtils.parseLong is called with 0 as its
        // fallback, and the parsed value fills both album id fields.
        builder.setAlbumId(StringUtils.parseLong(kgSong.getAlbumId(), 0));
        Music.SongInfoProto.AlbumInfo.Builder infoBuilder =
                Music.SongInfoProto.AlbumInfo.newBuilder();
        infoBuilder.setId(StringUtils.parseLong(kgSong.getAlbumId(), 0));
        if (kgSong.getAlbumName() != null) {
            infoBuilder.setName(kgSong.getAlbumName());
        }
        builder.setAlbumInfo(
                infoBuilder);
        builder.setBitrate(kgSong.getBitrate());
        builder.setSort(kgSong.getSort());
        if (kgSong.getMvHash() != null) {
            builder.setMvhash(kgSong.getMvHash());
        }
        builder.setMvtype(kgSong.getMvType());
        builder.setMvtrack(kgSong.getMvTrack());
        builder.setMixId(kgSong.getMixId());
        builder.setAudioId(kgSong.getAudioId());
        builder.setRcflag(kgSong.getRcFlag());
        builder.setMediaPrivilege(kgSong.getMediaPrivilege());
        // An empty cover falls back to the image URL, and with neither the cover stays "".
        if (!TextUtils.isEmpty(kgSong.getCover())) {
            builder.setCover(kgSong.getCover());
        } else if (kgSong.getImageUrl() != null) {
            builder.setCover(kgSong.getImageUrl());
        }
        if (kgSong.getSingerInfos() != null && kgSong.getSingerInfos().length > 0) {
            for (int i = 0; i < kgSong.getSingerInfos().length; i++) {
                Music.SongInfoProto.SingerInfo.Builder singerBuilder =
                        Music.SongInfoProto.SingerInfo.newBuilder();
                singerBuilder.setId(kgSong.getSingerInfos()[i].getId());
                singerBuilder.setName(kgSong.getSingerInfos()[i].getName());
                builder.addSingerInfo(singerBuilder);
            }
        }
        // The singer name stands in when no artist name is set; with neither the field stays "".
        String artist = kgSong.getArtistName() != null ? kgSong.getArtistName() : kgSong.getSingerName();
        if (artist != null) {
            builder.setArtistName(artist);
        }
        return builder.build();
    }

    /**
     * Turns Dart's playlist tags into global entries, with the tag id as the entry index and the
     * order kept. A null list gives null rather than an empty list.
     */
    public static List<Playlist.GlobalEntry> toPlaylistTags(List<Music.PlaylistTag> tagList) {
        if (tagList == null) {
            return null;
        }
        List<Playlist.GlobalEntry> globalEntries = new ArrayList<>();
        for (Music.PlaylistTag playlistTag : tagList) {
            Playlist.GlobalEntry playlistTag1 = new Playlist.GlobalEntry();
            playlistTag1.setName(playlistTag.getName());
            playlistTag1.setIndex(playlistTag.getId());
            globalEntries.add(playlistTag1);
        }
        return globalEntries;
    }
}
