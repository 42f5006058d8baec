/*
 * Collects the parameters for opening a live room into a Bundle through chained setters. enter()
 * then checks storage permissions and reconciles the shared LiveRoomCache with the target room. It
 * reports playback entries, lets the room presenter start stream preloading, and starts the room
 * activity. The activity starts either directly or from a diversion filter's callback. Each
 * builder owns its Bundle, and the defaults are applied in the constructor. lastEnterTime is
 * static and shared by all builders.
 */
package com.zaltatro.fanxing.router;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.allinone.common.cache.LiveRoomCache;
import com.zaltatro.fanxing.diversion.FxDiversionFilterHelper;
import com.zaltatro.fanxing.enterproxy.LiveRoomType;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.fanxing.entity.MobileLiveRoomListItemEntity;
import com.zaltatro.fanxing.liveroom.helper.SongNameChecker;
import com.zaltatro.fanxing.media.ILiveRoomListEntity;
import com.zaltatro.fanxing.permission.PermissionDialogs;
import com.zaltatro.fanxing.pro.imp.classify.RoomInfo;
import com.zaltatro.fanxing.diversion.DiversionUtils;

import java.io.Serializable;
import java.util.List;

public class LiveRoomEnterBuilder {
    /**
     * Setters write here under fixed string keys. doEnter and LiveRoomRouterPresenter read some of
     * them back, for example KEY_ROOMID, KEY_IS_PLAYBACK and KEY_SOURCE_KEY.
     */
    private Bundle extras;

    /**
     * This is optional. When set, doEnter caches it and may take the room id from its current
     * item.
     */
    private ILiveRoomListEntity roomEntity;

    private List<RoomInfo> roomList;

    private ActivityRouter.RouteErrorCallback callback;

    /**
     * The constructor sets this to a new LiveRoomRouterPresenter. It is called once before the
     * activity start and once after.
     */
    private LiveRoomOpener router;

    /**
     * This holds wall-clock milliseconds, set by enter() before the permission check. It is
     * therefore updated even when doEnter runs later from the permission dialog.
     */
    public static long lastEnterTime = 0L;

    public static LiveRoomEnterBuilder obtain() {
        return new LiveRoomEnterBuilder();
    }

    public LiveRoomEnterBuilder() {
        this.extras = new Bundle();
        this.router = new LiveRoomRouterPresenter();
        setDefaults();
    }

    /**
     * The defaults are a list entry, not from VIP, category 0 with an empty channel, and PC room
     * type. Later setters overwrite these same keys.
     */
    private void setDefaults() {
        this.extras.putBoolean("KEY_IS_LIST", true);
        setFromKugouVip(false);
        setCategory(0, "");
        setLiveRoomType(LiveRoomType.PC);
        ignoreInt(0);
    }

    public LiveRoomEnterBuilder setForbidAnim(boolean enable) {
        this.extras.putBoolean("KEY_IS_FORBID_ANIM", enable);
        return this;
    }

    public LiveRoomEnterBuilder setRoomInfos(List<RoomInfo> roomList) {
        // A null list is ignored, keeping any list set earlier.
        if (roomList != null)
            this.roomList = roomList;
        return this;
    }

    public LiveRoomEnterBuilder setImgPath(String imgPath) {
        this.extras.putString("imgPath", imgPath);
        return this;
    }

    public LiveRoomEnterBuilder setSongName(String songName) {
        this.extras.putString("songName", songName);
        return this;
    }

    /**
     * The id is stored as a String. hasRoomId tests only that the key is present.
     */
    public LiveRoomEnterBuilder setRoomId(String roomId) {
        this.extras.putString("KEY_ROOMID", roomId);
        return this;
    }

    public LiveRoomEnterBuilder setRoomIdFromInt(int roomId) {
        return setRoomId(String.valueOf(roomId));
    }

    public LiveRoomEnterBuilder setRoomIdFromLong(long roomId) {
        return setRoomId(String.valueOf(roomId));
    }

    /** As setRoomIdFromLong: a room id the live service answered as a number. */
    public LiveRoomEnterBuilder setRoomId(long roomId) {
        return setRoomIdFromLong(roomId);
    }

    public LiveRoomEnterBuilder setKugouId(long kugouId) {
        this.extras.putLong("KEY_KUGOUID", kugouId);
        return this;
    }

    /**
     * The star is the room's anchor, so a star id given as text goes under the anchor's account id.
     * An empty id leaves any earlier one in place.
     */
    public LiveRoomEnterBuilder setStarId(String starId) {
        if (!TextUtils.isEmpty(starId)) {
            // Long.parseLong throws NumberFormatException for text such as "abc", and nothing in
            // this method catches it.
            setKugouId(Long.parseLong(starId));
        }
        return this;
    }

    public LiveRoomEnterBuilder setRoomEntity(ILiveRoomListEntity roomEntity) {
        this.roomEntity = roomEntity;
        return this;
    }

    public LiveRoomEnterBuilder setRoomSong(long kugouId, long roomId, String imgPath) {
        return setRoomSongWithList(kugouId, roomId, imgPath, null);
    }

    /**
     * Because setRoomInfos ignores null, a null roomList keeps any list set earlier.
     */
    public LiveRoomEnterBuilder setRoomSongWithList(long kugouId, long roomId, String imgPath, List<RoomInfo> roomList) {
        return setRoomId(String.valueOf(roomId))
                .setKugouId(kugouId)
                .setImgPath(imgPath)
                .setRoomInfos(roomList);
    }

    public LiveRoomEnterBuilder setOfficialRecommendId(int recommendId) {
        this.extras.putInt("KEY_OFFICIAL_RECOMMEND_ID", recommendId);
        return this;
    }

    public LiveRoomEnterBuilder setFromKugouVip(boolean isFromKugouVip) {
        this.extras.putBoolean("KEY_IS_FROM_KUGOU_VIP", isFromKugouVip);
        return this;
    }

    public LiveRoomEnterBuilder setSource(Source source) {
        // The Source is stored even when it is null. P1 and P2 are copied to their own keys only
        // when non-empty, so empty values leave earlier ones in place.
        this.extras.putSerializable("KEY_SOURCE_KEY", source);
        if (source != null) {
            if (!TextUtils.isEmpty(source.getP1())) {
                this.extras.putString("KEY_DIVERSION_SOURCE_P1", source.getP1());
            }
            if (!TextUtils.isEmpty(source.getP2())) {
                this.extras.putString("KEY_DIVERSION_SOURCE_P2", source.getP2());
            }
        }
        return this;
    }

    public LiveRoomEnterBuilder setCategory(int classifyId, String channel) {
        this.extras.putInt("KEY_CATEGORY_ID", classifyId);
        this.extras.putString("KEY_CATEGORY_SOURCE", channel);
        return this;
    }

    public LiveRoomEnterBuilder setOutReferer(int outReferer) {
        this.extras.putInt("KEY_FROM_OUT_REFERER", outReferer);
        return this;
    }

    public LiveRoomEnterBuilder setMobileType(boolean mobileType) {
        // false maps to PC, which is also the default from setDefaults.
        return setLiveRoomType(mobileType ? LiveRoomType.MOBILE : LiveRoomType.PC);
    }

    public LiveRoomEnterBuilder setLiveRoomType(LiveRoomType liveRoomType) {
        this.extras.putSerializable("KEY_LIVE_ROOM_TYPE", liveRoomType);
        return this;
    }

    public LiveRoomEnterBuilder setPosterUrl(String posterUrl) {
        this.extras.putString("KEY_POSTER_URL", posterUrl);
        return this;
    }

    public LiveRoomEnterBuilder setEnterRecSource(int enterRoomRecSource) {
        this.extras.putInt("KEY_ENTER_ROOM_REC_SOURCE", enterRoomRecSource);
        return this;
    }

    public LiveRoomEnterBuilder setOfficialChannel(boolean isOfficialChannel) {
        this.extras.putBoolean("KEY_IS_OFFICIAL_CHANNEL", isOfficialChannel);
        return this;
    }

    // 回放间
    public LiveRoomEnterBuilder setPlayback(long fxId, String songName, String playUuid, String songHash) {
        // This form sets only the flag, id, song name, uuid and hash. Any index, seek, bid or
        // official-channel values written earlier remain.
        return setPlaybackFull(true, fxId, songName, playUuid, songHash);
    }

    // 回放间
    public LiveRoomEnterBuilder setPlaybackDetailed(long fxId, String songName, String playUuid, String songHash, int bid, boolean isOfficialChannel) {
        // This passes playIndex 0 and playSeek 0L and sets the official-channel flag from the
        // argument.
        return setPlaybackAll(true, fxId, songName, playUuid, songHash, bid, 0, 0L, isOfficialChannel);
    }

    public LiveRoomEnterBuilder setPlaybackFull(boolean isPlayback, long fxId, String songName, String playUuid, String songHash) {
        this.extras.putBoolean("KEY_IS_PLAYBACK", isPlayback);
        this.extras.putLong("KEY_FXID", fxId);
        this.extras.putString("KEY_SONG_NAME", songName);
        this.extras.putString("KEY_PLAY_UUID", playUuid);
        this.extras.putString("KEY_SONG_HASH", songHash);
        return this;
    }

    public LiveRoomEnterBuilder setPlaybackBid(long fxId, String songName, String playUuid, String songHash, int bid) {
        return setPlaybackSeek(true, fxId, songName, playUuid, songHash, bid, 0, 0L);
    }

    public LiveRoomEnterBuilder setPlaybackSeek(boolean isPlayback, long fxId, String songName, String playUuid, String songHash, int bid, int playIndex, long playSeek) {
        return setPlaybackAll(isPlayback, fxId, songName, playUuid, songHash, bid, playIndex, playSeek, false);
    }

    public LiveRoomEnterBuilder setPlaybackAll(boolean isPlayback, long fxId, String songName, String playUuid, String songHash, int bid, int playIndex, long playSeek, boolean isOfficialChannel) {
        this.extras.putBoolean("KEY_IS_PLAYBACK", isPlayback);
        this.extras.putLong("KEY_FXID", fxId);
        this.extras.putString("KEY_SONG_NAME", songName);
        this.extras.putString("KEY_PLAY_UUID", playUuid);
        this.extras.putString("KEY_SONG_HASH", songHash);
        this.extras.putInt("KEY_PLAY_INDEX", playIndex);
        this.extras.putLong("KEY_PLAY_SEEK", playSeek);
        this.extras.putInt("KEY_BID", bid);
        this.extras.putBoolean("KEY_IS_OFFICIAL_CHANNEL", isOfficialChannel);
        return this;
    }

    /**
     * This clears the playback flag while still setting a hash. doEnter therefore skips the
     * playback report, and the presenter still starts a preload.
     */
    public LiveRoomEnterBuilder setHashPlayback(String songHash) {
        this.extras.putBoolean("KEY_IS_PLAYBACK", false);
        this.extras.putString("KEY_SONG_HASH", songHash);
        return this;
    }

    public LiveRoomEnterBuilder setListLocation(int listLocation) {
        this.extras.putInt("listLocation", listLocation);
        return this;
    }

    public LiveRoomEnterBuilder setNoShowPk(boolean noShowPk) {
        this.extras.putBoolean("key_no_show_pk", noShowPk);
        return this;
    }

    public LiveRoomEnterBuilder setClassifyId(int classifyId) {
        this.extras.putInt("key_classify_id", classifyId);
        return this;
    }

    public LiveRoomEnterBuilder setHasPkIcon(boolean hasPkIcon) {
        this.extras.putBoolean("key_has_pk_icon", hasPkIcon);
        return this;
    }

    public LiveRoomEnterBuilder setRecommendContent(String recommendContent) {
        this.extras.putString("recommendContent", recommendContent);
        return this;
    }

    public LiveRoomEnterBuilder setProtocolId(int requestProtocolId) {
        this.extras.putInt("requestProtocolId", requestProtocolId);
        return this;
    }

    public LiveRoomEnterBuilder setCallback(ActivityRouter.RouteErrorCallback callback) {
        this.callback = callback;
        return this;
    }

    public LiveRoomEnterBuilder setPlaybackRoomType(int playbackRoomType) {
        this.extras.putInt("key_playback_room_type", playbackRoomType);
        return this;
    }

    public LiveRoomEnterBuilder ignoreInt(int status) {
        return this;
    }

    public void enterRandomLive(Context context) {
        // A random entry turns the list flag off. When the entity has a current item, its cover
        // string is passed as the random-live type.
        this.extras.putBoolean("KEY_IS_LIST", false);
        this.extras.putBoolean("KEY_IS_RANDOM_LIVE", true);
        if (this.roomEntity != null) {
            MobileLiveRoomListItemEntity entity = this.roomEntity.getCurrent();
            if (entity != null) {
                this.extras.putString("KEY_IS_RANDOM_LIVE_TYPE", entity.getCover());
            }
        }
        enter(context);
    }

    public void enter(Context context) {
        // With a null context, nothing is recorded or opened.
        if (context == null) {
            return;
        }
        lastEnterTime = System.currentTimeMillis();
        // 进入房间前先判断写权限
        boolean hasPermissions = KGPermission.hasPermissions(context,
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        // 若存在权限直接进入房间，否则弹框请求权限
        if (hasPermissions) {
            doEnter(context);
        } else {
            requestPermissionThenEnter(context);
        }
    }

    private void requestPermissionThenEnter(final Context context) {
        // On this path, doEnter runs only from the dialog's click listener. The click is tracked
        // first, and tracking errors are swallowed so that entering still proceeds.
        PermissionDialogs.requestStoragePermission(context, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {
                }
                onPermissionGranted(v);
            }

            public void onPermissionGranted(View v) {
                doEnter(context);
            }
        });
    }

    private void doEnter(final Context context) {
        // Cleanup runs before this builder's entity is cached, so it compares against the room
        // left by an earlier entry.
        cleanupLiveRoom();
        if (this.roomEntity != null) {
            // Outside the foreground process the entity also travels in the extras as a
            // Parcelable. Inside it, only the cache entry below carries the entity.
            if (!KGCommonApplication.isForeProcess()) this.extras.putParcelable("MOBILE_LIVE_ROOM", this.roomEntity);
            // The entity's current room id is only a fallback; an explicitly set KEY_ROOMID wins.
            if (!hasRoomId()) {
                MobileLiveRoomListItemEntity entity = this.roomEntity.getCurrent();
                if (entity != null) {
                    setRoomIdFromLong(entity.getRoomId()); // 将当前直播间的id赋值给roomId
                }
            }
            LiveRoomCache.INSTANCE.put("MOBILE_LIVE_ROOM", this.roomEntity);
        }
        if (this.roomList != null) {
            LiveRoomCache.INSTANCE.put("LIVE_ROOM_INFOS", this.roomList);
        }
        if (!TextUtils.isEmpty(this.extras.getString("songName"))) {
            SongNameChecker.setSongName(this.extras.getString("songName"));
        }
        hasRoomId();
        if (context instanceof Activity) {
            // Full screen is applied only when the context is an Activity, so an application
            // context skips it.
            DisplayUtils.setFullScreen((Activity) context);
        }
        // A missing value or a value of another type falls back to Source.OTHER for the diversion
        // filter.
        Source source = Source.OTHER;
        Serializable data = this.extras.getSerializable("KEY_SOURCE_KEY");
        if (data != null && data instanceof Source) {
            source = (Source) data;
        }
        if (this.extras.getBoolean("KEY_IS_PLAYBACK", false)) {
            // Absent keys are reported with defaults: 0 for the id, "" for the strings and 0 for
            // the playback room type.
            FxDiversionFilterHelper.reportPlayback(this.extras.getLong("KEY_FXID", 0L), this.extras
                    .getString("KEY_SONG_NAME", ""), this.extras
                    .getString("KEY_PLAY_UUID", ""), this.extras
                    .getString("KEY_SONG_HASH", ""), this.extras
                    .getInt("key_playback_room_type"));
        }

        // This runs before the activity start, so the presenter's preload request is issued first.
        dispatchToRouter(context);

        final boolean noShowPk = this.extras.getBoolean("key_no_show_pk", false);
        // If filter returns true, the activity starts only from onFilter. If it returns false, the
        // filter state is reset and the activity starts at once. Either way, the same extras and
        // callback are passed.
        if (!FxDiversionFilterHelper.filter(context, this.extras
                .getString("KEY_ROOMID", "0"), source, this.extras
                .getInt("KEY_OFFICIAL_RECOMMEND_ID", 0), noShowPk, new FxDiversionFilterHelper.OnFilterCallback() {
            @Override
            public void onFilter() {
                ActivityRouter.getInstance().startActivity(context, 921694222, LiveRoomEnterBuilder.this.extras, LiveRoomEnterBuilder.this.callback);
            }
        })) {
            FxDiversionFilterHelper.reset();
            ActivityRouter.getInstance().startActivity(context, 921694222, this.extras, this.callback);
        }

        // The presenter's second hook is called after the activity start has been requested.
        notifyRouter(context);
    }

    /**
     * The cache is kept only when four conditions hold: a cached entity has a current room, this
     * builder names a room by id or entity, any set id parses to that room, and this builder's
     * entity, if present, has the same current room. Every other case clears the whole cache. For
     * example, if the cached current room is 100, there is no KEY_ROOMID, and this entity's
     * current room is 100, the cache is kept. If this entity's current room is 200, the cache is
     * cleared.
     */
    private void cleanupLiveRoom() {
        boolean isToClearCache = false;

        ILiveRoomListEntity entity = (ILiveRoomListEntity) LiveRoomCache.INSTANCE.get("MOBILE_LIVE_ROOM");
        if (entity == null || entity.getCurrent() == null) {
            isToClearCache = true;
        } else if (hasRoomId() || this.roomEntity != null) {
            long currentRoomId = entity.getCurrent().getRoomId();
            // The stored string id is compared as a number through DiversionUtils.parseRoomId,
            // defaulting to "0".
            if (!hasRoomId() || currentRoomId == DiversionUtils.parseRoomId(this.extras.getString("KEY_ROOMID", "0"))) {
                if (this.roomEntity == null || this.roomEntity.getCurrent() == null || this.roomEntity.getCurrent()
                        .getRoomId() == currentRoomId) {
                    isToClearCache = false;
                } else {
                    isToClearCache = true;
                }
            } else {
                isToClearCache = true;
            }
        } else {
            isToClearCache = true;
        }

        if (isToClearCache) {
            LiveRoomCache.INSTANCE.clear();
        }
    }

    /**
     * This is a presence test only, so an id set to "" or "0" still counts.
     */
    private boolean hasRoomId() {
        return this.extras.containsKey("KEY_ROOMID");
    }

    private void dispatchToRouter(Context context) {
        if (this.router != null) {
            this.router.openLiveRoomFromList(context, this.extras, this.roomEntity);
        }
    }

    private void notifyRouter(Context context) {
        if (this.router != null) {
            this.router.openLiveRoom(context, this.extras, this.roomEntity);
        }
    }

    public LiveRoomEnterBuilder setTimeMach(boolean timeMach) {
        this.extras.putBoolean("key_is_time_mach", timeMach);
        return this;
    }

    public LiveRoomEnterBuilder setTimeMachType(int timeMachType) {
        this.extras.putInt("key_is_time_mach_type", timeMachType);
        return this;
    }

    /** The room's star by the live service's own user id (beside the app account id of setKugouId). */
    public LiveRoomEnterBuilder setUserId(long userId) {
        this.extras.putLong("KEY_USERID", userId);
        return this;
    }

    /** What the entry that opened the room hands on to it (the search's live entry gives its extra info). */
    public LiveRoomEnterBuilder setEnterExtra(String enterExtra) {
        this.extras.putString("KEY_ENTER_EXTRA", enterExtra);
        return this;
    }
}
