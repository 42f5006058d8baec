/*
 * Picks which player banner ad to show, or which cached banners are still eligible, from banner
 * lists and the local show, close and click records. Both public entry points run the same chain:
 * filterShowable keeps banners that canShowOnThisMoment, filterNotClosed drops closed, clicked or
 * over-shown ones, and a VipFreeChecker predicate drops the rest it rejects. selectBanner then
 * narrows the survivors to one bean through pickBanner's tiers. selectBannerFromSource instead
 * returns the list left after song targeting and the cache's time window. SongRelatedInfo gathers
 * the current song's attributes used for that targeting.
 */
package com.zaltatro.android.app.player.toppop.banner;

import com.zaltatro.common.utils.StringUtils;
import android.text.TextUtils;

import com.zaltatro.android.ads.model.bean.PlayerBannerResult;
import com.zaltatro.android.ads.player_bannerad.RecordEntity1;
import com.zaltatro.android.ksplugin.DisplayIntervalUtil;
import com.zaltatro.android.ksplugin.VipFreeChecker;
import com.zaltatro.android.app.player.PlayerPresenter;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.avatar.entity.AvatarAlbumEntity;
import com.zaltatro.framework.database.AlbumEntityDao;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 播放器广告选取器
 */
public class PlayerAdSelecter extends BaseAdSelecter {


    private static volatile PlayerAdSelecter instance;

    /**
     * Lazily creates the shared instance with double-checked locking; the field is volatile so a
     * thread passing the unsynchronized first check cannot see a partly built object.
     */
    public static PlayerAdSelecter getInstance() {
        if (instance == null) {
            synchronized (PlayerAdSelecter.class) {
                if (instance == null) {
                    instance = new PlayerAdSelecter();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null for a null or empty input, and also when nothing survives, since the last
     * tier's pickWeighted returns null for an empty list; each stage only sees what the previous
     * stage kept.
     */
    public PlayerBannerResult.PlayerBannerBean selectBanner(SongRelatedInfo songInfo,
                                                            List<PlayerBannerResult.PlayerBannerBean> bannerBeans,
                                                            List<RecordEntity1> localShowRecord) {
        if (DebugLog.isDebug) {
            DebugLog.log("PlayerAdSelecter", "ori bannerBeans:" + bannerBeans);
        }
        if (DebugLog.isDebug) {
            DebugLog.log("PlayerAdSelecter", "ori localShowRecord:" + localShowRecord);
        }
        if (bannerBeans == null || bannerBeans.isEmpty()) {
            return null;
        }
        List<PlayerBannerResult.PlayerBannerBean> playerBannerBeans;

        //过滤不在投放时间和代码版本不符合的广告
        playerBannerBeans = filterShowable(bannerBeans);
        if (DebugLog.isDebug) {
            DebugLog.log("PlayerAdSelecter", "inScheduledList:" + playerBannerBeans);
        }

        // Besides filtering, this copies each banner's current count into its matching record, so
        // entries in localShowRecord are changed by the call.
        playerBannerBeans = filterNotClosed(playerBannerBeans, localShowRecord);
        if (DebugLog.isDebug) {
            DebugLog.log("PlayerAdSelecter", "notCloseAndNotOverShowList:" + playerBannerBeans);
        }

        playerBannerBeans = filterBy(playerBannerBeans, new BannerPredicate() {
            @Override
            public boolean matches(PlayerBannerResult.PlayerBannerBean playerBannerBean) {
                //如果当前是vip过滤vip广告
                return VipFreeChecker.canShow(playerBannerBean);
            }
        });
        if (DebugLog.isDebug) {
            DebugLog.log("PlayerAdSelecter", "removeVipFreeList:" + playerBannerBeans);
        }

        PlayerBannerResult.PlayerBannerBean bannerBean = pickBanner(songInfo, playerBannerBeans, localShowRecord);
        return bannerBean;
    }


    /**
     * localAdCache must be non-null because getAds2 is called on it directly; returns null when
     * the cache holds no banners, otherwise a possibly empty list rather than a single choice.
     */
    public List<PlayerBannerResult.PlayerBannerBean> selectBannerFromSource(SongRelatedInfo songInfo,
                                                                            PlayerAdStorageDealer.LocalAdCache localAdCache,
                                                                            List<RecordEntity1> localShowRecord) {
        List<PlayerBannerResult.PlayerBannerBean> bannerBeans = localAdCache.getAds2();

        if (DebugLog.isDebug) {
            DebugLog.log("PlayerAdSelecter", "ori bannerBeans:" + (bannerBeans == null ? "null" : bannerBeans.toString()));
        }
        if (DebugLog.isDebug) {
            DebugLog.log("PlayerAdSelecter", "ori localShowRecord:" + (localShowRecord == null ? "null" : localShowRecord.toString()));
        }
        if (bannerBeans == null || bannerBeans.isEmpty()) {
            //缓存接口返回空，那么校验结果也返回空
            return null;
        }
        List<PlayerBannerResult.PlayerBannerBean> playerBannerBeans;

        //过滤不在投放时间和代码版本不符合的广告
        playerBannerBeans = filterShowable(bannerBeans);
        if (DebugLog.isDebug) {
            DebugLog.log("PlayerAdSelecter", "inScheduledList:" + playerBannerBeans);
        }

        playerBannerBeans = filterNotClosed(playerBannerBeans, localShowRecord);
        if (DebugLog.isDebug) {
            DebugLog.log("PlayerAdSelecter", "notCloseAndNotOverShowList:" + playerBannerBeans);
        }

        playerBannerBeans = filterBy(playerBannerBeans, new BannerPredicate() {
            @Override
            public boolean matches(PlayerBannerResult.PlayerBannerBean playerBannerBean) {
                //如果当前是vip过滤vip广告
                return VipFreeChecker.canShow(playerBannerBean);
            }
        });
        if (DebugLog.isDebug) {
            DebugLog.log("PlayerAdSelecter", "removeVipFreeList:" + playerBannerBeans);
        }

        List<PlayerBannerResult.PlayerBannerBean> result = filterInPeriod(localAdCache, songInfo, playerBannerBeans);
        return result;
    }


    /**
     * Two passes: a song-directional banner survives only when SongDirector matches it to
     * songRelatedInfo while others pass, then every banner must still be inside the window that
     * starts at the cache's timestamp.
     */
    private List<PlayerBannerResult.PlayerBannerBean> filterInPeriod(final PlayerAdStorageDealer.LocalAdCache localAdCache, final SongRelatedInfo songRelatedInfo, List<PlayerBannerResult.PlayerBannerBean> notCloseAndNotOverShowList) {
        if (DebugLog.isDebug) {
            DebugLog.log("PlayerAdSelecter", "songRelatedInfo:" + songRelatedInfo);
        }
        if (DebugLog.isDebug) {
            DebugLog.log("PlayerAdSelecter", "notCloseAndNotOverShowList:" + notCloseAndNotOverShowList);
        }

        notCloseAndNotOverShowList = filterBy(notCloseAndNotOverShowList, new BannerPredicate() {
            @Override
            public boolean matches(PlayerBannerResult.PlayerBannerBean playerBannerBean) {
                if (!playerBannerBean.isSongDirectional()) {
                    //不是定向广告直接通过
                    return true;
                }
                //是定向广告走到这里判断是否命中
                return SongDirector.matchesSongDirect(songRelatedInfo, playerBannerBean);
            }
        });

        if (DebugLog.isDebug) {
            DebugLog.log("PlayerAdSelecter", "songHitDirectionalList:" + notCloseAndNotOverShowList);
        }

        // Despite its name this holds whole seconds, so getTimestamp2() plus getEstimate() is
        // compared in seconds; e.g. a cache stamp of 1000 and an estimate of 600 keep the banner
        // while now is below 1600.
        final long timeMillis = System.currentTimeMillis() / 1000;

        //过滤出投放时间内的数据
        notCloseAndNotOverShowList = filterBy(notCloseAndNotOverShowList, new BannerPredicate() {
            @Override
            public boolean matches(PlayerBannerResult.PlayerBannerBean playerBannerBean) {
                return timeMillis < localAdCache.getTimestamp2() + playerBannerBean.getEstimate();
            }
        });

        if (DebugLog.isDebug) {
            DebugLog.log("PlayerAdSelecter", "inPeriodList:" + notCloseAndNotOverShowList);
        }

        return notCloseAndNotOverShowList;
    }

    /**
     * Tries four tiers and returns from the first non-empty one: unshown user-directional banners
     * via chooseBanner, banners SongDirector matches to the song via chooseBanner, unshown banners
     * with priority above zero via BannerPrioritier, and last non-song-directional banners by a
     * cpm-weighted draw.
     */
    private PlayerBannerResult.PlayerBannerBean pickBanner(final SongRelatedInfo songInfo, List<PlayerBannerResult.PlayerBannerBean> removeVipFreeList, final List<RecordEntity1> localShowRecord) {
        //用户定向的谁还有优先级
        List<PlayerBannerResult.PlayerBannerBean> playerBannerBeans = filterBy(removeVipFreeList, new BannerPredicate() {
            @Override
            public boolean matches(PlayerBannerResult.PlayerBannerBean playerBannerBean) {
                return !hasBeenShown(playerBannerBean, localShowRecord) && playerBannerBean.isUserDirectional();
            }
        });

        if (playerBannerBeans != null && !playerBannerBeans.isEmpty()) {
            if (DebugLog.isDebug) {
                DebugLog.log("PlayerAdSelecter", "userDirectionalList:" + playerBannerBeans.toString());
            }
            return chooseBanner(playerBannerBeans);
        }

        //对比歌曲是否在Banner配置的范围内
        playerBannerBeans = filterBy(removeVipFreeList, new BannerPredicate() {
            @Override
            public boolean matches(PlayerBannerResult.PlayerBannerBean playerBannerBean) {
                return SongDirector.matchesSongDirect(songInfo, playerBannerBean);
            }
        });

        if (playerBannerBeans != null && !playerBannerBeans.isEmpty()) {
            if (DebugLog.isDebug) {
                DebugLog.log("PlayerAdSelecter", "songDirectionalList:" + playerBannerBeans.toString());
            }
            return chooseBanner(playerBannerBeans);
        }


        //属于没有指定范围的B端广告需要走到这里
        playerBannerBeans = filterBy(removeVipFreeList, new BannerPredicate() {
            @Override
            public boolean matches(PlayerBannerResult.PlayerBannerBean playerBannerBean) {
                // Priority of 0 or below, or any earlier showing, sends a banner on to the
                // weighted draw instead.
                return playerBannerBean.getPriority() > 0 && !hasBeenShown(playerBannerBean, localShowRecord);
            }
        });
        if (playerBannerBeans != null && !playerBannerBeans.isEmpty()) {
            if (DebugLog.isDebug) {
                DebugLog.log("PlayerAdSelecter", "highPriorityList:" + playerBannerBeans.toString());
            }
            return BannerPrioritier.pickHighestPriority(playerBannerBeans);
        }

        //过滤掉所有定向广告，加权随机
        playerBannerBeans = filterBy(removeVipFreeList, new BannerPredicate() {
            @Override
            public boolean matches(PlayerBannerResult.PlayerBannerBean playerBannerBean) {
                return !playerBannerBean.isSongDirectional();
            }
        });
        if (DebugLog.isDebug) {
            DebugLog.log("PlayerAdSelecter", "notDirectionalList:" + playerBannerBeans);
        }

        // An empty list here gives null, which selectBanner passes back to its caller.
        PlayerBannerResult.PlayerBannerBean result = pickWeighted(playerBannerBeans);
        return result;
    }

    /**
     * Draws one banner with probability proportional to its cpm; a single banner is returned
     * directly and a zero or negative cpm total hands the choice to chooseBanner.
     */
    private PlayerBannerResult.PlayerBannerBean pickWeighted(List<PlayerBannerResult.PlayerBannerBean> playerBannerBeans) {
        if (playerBannerBeans == null || playerBannerBeans.isEmpty()) {
            return null;
        }
        if (playerBannerBeans.size() == 1) {
            return playerBannerBeans.get(0);
        }

        // Kept as the answer when the running shares never pass randomValue, for instance when
        // float rounding leaves the final sum just under 1.0.
        PlayerBannerResult.PlayerBannerBean fallbackBean = playerBannerBeans.get(0);
        //加权随机
        int cpmSum = sumCpm(playerBannerBeans);
        if (cpmSum <= 0) { return chooseBanner(playerBannerBeans); }
        // randomValue lies in 0 to 99 and the first banner whose running share times 100 exceeds
        // it wins; e.g. cpm 30 and 70 sum to 100, so the first wins for 0 to 29 (30%) and the
        // second for 30 to 99.
        int randomValue = new Random().nextInt(100);
        if (DebugLog.isDebug) {
            DebugLog.log("PlayerAdSelecter", "randomValue:" + randomValue);
        }
        float stepPercent = 0;
        for (PlayerBannerResult.PlayerBannerBean bannerBean : playerBannerBeans) {
            if (bannerBean == null) {
                continue;
            }
            stepPercent += (bannerBean.getCpm() * 1F) / cpmSum;
            if (DebugLog.isDebug) {
                DebugLog.log("PlayerAdSelecter", "stepPercent:" + stepPercent);
            }
            if (stepPercent * 100 > randomValue) {
                return bannerBean;
            }
        }
        //特殊情况：随机值大于所有步进百分比之和
        return fallbackBean;
    }

    /**
     * 根据条件筛选满足条件的弹窗集合
     *
     * @param list      候选弹窗
     * @param predicate 筛选条件
     * @return 筛选过后的集合
     */
    public List<PlayerBannerResult.PlayerBannerBean> filterBy(List<PlayerBannerResult.PlayerBannerBean> list, BannerPredicate predicate) {
        // Returns the same list object, not a copy, when it is null or empty or the predicate is
        // null; otherwise builds a new list and drops null entries before the predicate sees them.
        if (list == null || list.isEmpty()) {
            return list;
        }

        if (predicate == null) {
            return list;
        }

        List<PlayerBannerResult.PlayerBannerBean> result = new ArrayList<>();
        for (PlayerBannerResult.PlayerBannerBean playerBannerBean : list) {
            if (playerBannerBean == null) {
                continue;
            }
            if (predicate.matches(playerBannerBean)) {
                result.add(playerBannerBean);
            }
        }
        return result;
    }


    /**
     * @param playerBannerBeans
     * @param localShowRecord
     * @return 删除掉关闭过或者超过了最大次数的bannerBean
     */
    private List<PlayerBannerResult.PlayerBannerBean> filterNotClosed(List<PlayerBannerResult.PlayerBannerBean> playerBannerBeans, List<RecordEntity1> localShowRecord) {
        // Null or empty input comes back unchanged; otherwise a new list keeps banners for which
        // isClosedOrOverShown is false, which excludes nulls because it reports them as true.
        if (playerBannerBeans == null || playerBannerBeans.isEmpty()) {
            return playerBannerBeans;
        }
        List<PlayerBannerResult.PlayerBannerBean> result = new ArrayList<>();
        for (PlayerBannerResult.PlayerBannerBean playerBannerBean : playerBannerBeans) {
            boolean b = isClosedOrOverShown(playerBannerBean, localShowRecord);
            DebugLog.trace("devuser", "filterNotCloseAndNotOverShow: 111 :" + b + " playerBannerBean " + playerBannerBean);
            if (playerBannerBean != null && !b) {
                result.add(playerBannerBean);
            }
        }
        return result;
    }

    /**
     * @param bannerBean      广告数据
     * @param localShowRecord 展示记录
     * @return true -> 时间间隔内被点击了，或者超过了最大展示次数
     */
    private boolean isClosedOrOverShown(PlayerBannerResult.PlayerBannerBean bannerBean, List<RecordEntity1> localShowRecord) {
        // With no records nothing can be closed or over-shown, so any non-null banner passes; a
        // null banner counts as excluded in both branches.
        if (localShowRecord == null || localShowRecord.isEmpty()) {
            if (bannerBean == null) {
                return true;
            }
            return false;
        }
        if (bannerBean == null) {
            return true;
        }
        for (RecordEntity1 recordEntity : localShowRecord) {
            if (recordEntity == null) {
                continue;
            }
            // Every record with the banner's id is checked, and any one of closed-within-interval,
            // clicked with no_display_after_click, or overShow excludes the banner.
            if (recordEntity.getId() == bannerBean.getId()) {
                //更新缓存里面的当前次数值
                recordEntity.setCount(bannerBean.getCount());

                boolean b = hasClosedWithinDays(bannerBean, recordEntity);
                boolean b1 = hasClickedAd(bannerBean, recordEntity.isHaveClick());
                DebugLog.trace("devuser", "haveOverShowOrClose: treatAsClosed:" + b + " recordEntity.ishaveClickedAD():" + b1
                        + " recordEntity.overShow():" + recordEntity.overShow() + " id:" + recordEntity.getId());
                if (b || b1 || recordEntity.overShow()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A click only hides the banner when no_display_after_click equals 1; any other value ignores
     * the record's click state.
     */
    private boolean hasClickedAd(PlayerBannerResult.PlayerBannerBean bannerBean, boolean haveClickedAD) {
        int noDisplayAfterClick = bannerBean.getNo_display_after_click();

        if (noDisplayAfterClick == 1) {
            DebugLog.trace("devuser", "hasClickedAd: 000 点击过不再展示，直接返回点击状态 :" + haveClickedAD);
            return haveClickedAD;
        }
        return false;
    }

    /**
     * A record that never saw a user close gives false, so only explicit closes can suppress the
     * banner here.
     */
    private boolean hasClosedWithinDays(PlayerBannerResult.PlayerBannerBean bannerBean, RecordEntity1 recordEntity) {
        DebugLog.trace("devuser", "hasClosedWithInDays() called with: bannerBean = [" + bannerBean + "], recordEntity = [" + recordEntity + "]");
        if (!recordEntity.isClickClose()) {
            DebugLog.trace("devuser", "hasClosedWithInDays: 111 如果没点击，返回false: " + recordEntity.isClickClose());
            return false;
        }

        String clickCloseTime = recordEntity.getClickCloseTime();
        // An empty close time or a negative display interval counts as closed with no expiry,
        // keeping the banner excluded whatever the current time.
        if (clickCloseTime.isEmpty()
                || bannerBean.getDisplay_interval() < 0) {
            return true;
        }

        boolean between = DisplayIntervalUtil.isWithinInterval(clickCloseTime, DisplayIntervalUtil.getCurrentTime(),
                bannerBean.getDisplay_interval());
        // The result is isWithinInterval for the close time, the current time and the banner's
        // interval.
        boolean result = between;

        return result;
    }

    /**
     * @param playerBannerBeans
     * @return 筛选出在投放时间内并且满足版本号要求的广告数据
     */
    private List<PlayerBannerResult.PlayerBannerBean> filterShowable(List<PlayerBannerResult.PlayerBannerBean> playerBannerBeans) {
        // Null or empty input comes back as is; otherwise a new list keeps only non-null banners
        // whose canShowOnThisMoment() is true.
        if (playerBannerBeans == null || playerBannerBeans.isEmpty()) {
            return playerBannerBeans;
        }
        List<PlayerBannerResult.PlayerBannerBean> result = new ArrayList<>();
        for (PlayerBannerResult.PlayerBannerBean playerBannerBean : playerBannerBeans) {
            if (playerBannerBean == null) {
                continue;
            }
            if (!playerBannerBean.canShowOnThisMoment()) {
                continue;
            }
            result.add(playerBannerBean);
        }
        return result;
    }

    /**
     * A banner counts as shown when any record with its id has haveShowTimes above zero; with no
     * records nothing counts as shown, and a null banner always counts as shown so the tiers
     * preferring unshown banners skip it.
     */
    private boolean hasBeenShown(PlayerBannerResult.PlayerBannerBean playerBannerBean, List<RecordEntity1> localShowRecord) {
        if (localShowRecord == null || localShowRecord.isEmpty()) {
            if (playerBannerBean == null) {
                return true;
            }
            return false;
        }
        if (playerBannerBean == null) {
            return true;
        }
        for (RecordEntity1 recordEntity : localShowRecord) {
            if (recordEntity == null) {
                continue;
            }
            if (recordEntity.getId() == playerBannerBean.getId() && recordEntity.getHaveShowTimes() > 0) {
                return true;
            }
        }
        return false;
    }


    /**
     * Snapshot of the playing song's name, hash, singer, album and radio, passed to SongDirector
     * when matching song-directional banners.
     */
    public static class SongRelatedInfo {
        private String songName;
        private String songHash;
        private String singerName;
        private String singerId;
        private String albumName;
        private long albumId;
        private String radioName;
        private long radioId;


        public String getSongName() {
            return songName;
        }

        public String getSongHash() {
            return songHash;
        }


        public String getSingerName() {
            return singerName;
        }

        public String getSingerId() {
            return singerId;
        }

        public String getAlbumName() {
            return albumName;
        }

        public String getRadioName() {
            return radioName;
        }

        public long getRadioId() {
            return radioId;
        }

        public long getAlbumId() {
            return albumId;
        }

        /**
         * Singer fields come from the caller and the rest from playback; album values prefer the
         * current KGSong and fall back to PlaybackServiceUtil when it is null, with 0 given as
         * parseLong's default for the album id.
         */
        public static SongRelatedInfo buildFromPlayback(String singerId, String singerName) {
            SongRelatedInfo songInfo = new SongRelatedInfo();

            KGSong curKGSong = PlaybackServiceUtil.getCurKGSong();

            songInfo.songHash = PlaybackServiceUtil.getCurrentHashvalue();
            songInfo.songName = PlayerPresenter.getCurSongName();

            songInfo.singerId = singerId;
            songInfo.singerName = singerName;

            songInfo.albumName = curKGSong == null ? PlaybackServiceUtil.getAlbumName() : curKGSong.getAlbumName();
            songInfo.albumId = curKGSong == null ? PlaybackServiceUtil.getCurrentAlbumId() : StringUtils.parseLong(curKGSong.getAlbumId(), 0);

            // Radio fields start as copies of the album values and take the channel's category id
            // and name only while a channel is playing music.
            songInfo.radioName = curKGSong == null ? PlaybackServiceUtil.getAlbumName() : curKGSong.getAlbumName();
            songInfo.radioId = curKGSong == null ? PlaybackServiceUtil.getCurrentAlbumId() : StringUtils.parseLong(curKGSong.getAlbumId(), 0);
            Channel currentPlayChannel = PlaybackServiceUtil.getCurrentPlayChannel();
            if (currentPlayChannel != null && PlaybackServiceUtil.isPlayChannelMusic()) {
                songInfo.radioId = currentPlayChannel.getCategoryId();
                songInfo.radioName = currentPlayChannel.getChannelName();
            }

            //有些额外逻辑 补全一些没有的数据
            if (TextUtils.isEmpty(songInfo.albumName) || songInfo.albumId <= 0) {
                AvatarAlbumEntity avatarAlbumEntity = null;
                if (songInfo.albumId > 0) {
                    avatarAlbumEntity = AlbumEntityDao.queryById((int) songInfo.albumId);
                }
                if (avatarAlbumEntity == null) {
                    KGMusicWrapper curKGMusicWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
                    if (curKGMusicWrapper != null) {
                        avatarAlbumEntity = AlbumEntityDao.queryByMusic(curKGMusicWrapper.getMusicId(), curKGMusicWrapper.getHashValue(),
                                curKGMusicWrapper.getAudioId());
                    }
                }
                if (avatarAlbumEntity != null) {
                    songInfo.albumName = avatarAlbumEntity.getAlbumName();
                    if (songInfo.albumId <= 0) {
                        songInfo.albumId = avatarAlbumEntity.getAlbumId();
                    }
                    if (DebugLog.isDebug) {
                        DebugLog.log("PlayerAdSelecter", "补全专辑名，AvatarAlbumEntity：" + avatarAlbumEntity);
                    }
                }
            }

            if (DebugLog.isDebug) {
                DebugLog.log("PlayerAdSelecter", "SongRelatedInfo:" + songInfo);
            }
            return songInfo;
        }

        @Override
        public String toString() {
            return "SongRelatedInfo{" +
                    "songName='" + songName + '\'' +
                    ", songHash='" + songHash + '\'' +
                    ", singerName='" + singerName + '\'' +
                    ", singerID='" + singerId + '\'' +
                    ", albumName='" + albumName + '\'' +
                    ", albumID=" + albumId +
                    ", radioName='" + radioName + '\'' +
                    ", radioID=" + radioId +
                    '}';
        }
    }

    /**
     * Test used by filterBy; only non-null beans reach matches, and returning true keeps the bean.
     */
    public interface BannerPredicate {
        boolean matches(PlayerBannerResult.PlayerBannerBean bannerBean);
    }
}
