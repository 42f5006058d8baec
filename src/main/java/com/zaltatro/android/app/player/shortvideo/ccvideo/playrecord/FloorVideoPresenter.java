/*
 * Fills floor slots in short-video segments with videos fetched page by page and cached by slice
 * time. filterFloorVideos first drops the caller's already-shown ids from the unused cache.
 * filterVideos then runs up to five passes that take videos from that cache and request the
 * current page for the slice times still missing. Every polled video moves to the used cache,
 * which a fallback cycles through in shuffled order for segments still empty. Caches, paging state
 * and the fetched-id set share one lock, while filterVideos serialises on the instance monitor, so
 * reset can run during a request and a generation counter marks that response stale.
 */
package com.zaltatro.android.app.player.shortvideo.ccvideo.playrecord;

import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.zaltatro.android.app.player.shortvideo.ccvideo.entity.SvCCSegmentVideoInfo;
import com.zaltatro.android.app.player.shortvideo.ccvideo.protocol.SvCCFloorsVideoProtocol;
import com.zaltatro.android.app.player.shortvideo.report.VideoTypeHelper;
import com.zaltatro.android.app.player.shortvideo.entity.AdRequest;
import com.zaltatro.android.app.player.shortvideo.entity.SvFloorsVideoEntity;
import com.zaltatro.android.app.player.shortvideo.entity.SvFloorsVideoEntity.DataBean;
import com.zaltatro.common.utils.DebugLog;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 楼层视频缓存与筛选
 */
public class FloorVideoPresenter implements FloorVideoFetcher {
    /**
     * Guards both caches, the fetched-id set, paging state and generation. filterVideos takes it
     * only briefly and never across the network call.
     */
    private final Object lock = new Object();
    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built
     * instance.
     */
    private static volatile FloorVideoPresenter instance;

    /**
     * Page number sent with the next request. It starts at 1 and advances only when an accepted
     * response reports a next page.
     */
    private int curPage = 1;
    /**
     * Set from each accepted response's next_page flag. Once it is false, no more requests are
     * made until reset.
     */
    private boolean hasNextPage = true;

    /**
     * Incremented by reset under lock, so a response to an older request can be discarded.
     */
    private int generation = 0;

    /**
     * Copied from each request by filterFloorVideos and read only by toString; reset sets both
     * back to zero.
     */
    private long mixId = 0L;
    private int themeId = 0;

    /**
     * 未用缓存</br>
     * 按 sliceTime 存放请求到、但还没有插入楼层的视频</br>
     */
    private SparseArray<LinkedList<DataBean.VideoDataBean>> unusedCache = new SparseArray<>();

    /**
     * 已用缓存</br>
     * 插入楼层成功的视频按插入顺序加入；兜底筛选时随机排列后循环使用</br>
     */
    private SparseArray<LinkedList<DataBean.VideoDataBean>> usedCache = new SparseArray<>();

    /**
     * 已请求到的视频 id 过滤集合，和缓存共用锁
     */
    private HashSet<String> shownVideoIds = new HashSet<>();

    /**
     * Creates the one shared instance lazily, locking on the class only while it is still null.
     */
    public static FloorVideoPresenter getInstance() {
        if (instance == null) {
            synchronized (FloorVideoPresenter.class) {
                if (instance == null) {
                    instance = new FloorVideoPresenter();
                }
            }
        }
        return instance;
    }

    private FloorVideoPresenter() {
    }

    /**
     * Empties both caches and the fetched-id set, and restores page 1 and the next-page flag. It
     * also bumps generation, so a filterVideos call waiting on a request drops that response
     * instead of caching it.
     */
    @Override
    public void reset() {
        synchronized (lock) {
            for (int i = 0; i < unusedCache.size(); i++) {
                List<DataBean.VideoDataBean> videos = unusedCache.valueAt(i);
                if (videos != null) {
                    videos.clear();
                }
            }
            for (int i = 0; i < usedCache.size(); i++) {
                List<DataBean.VideoDataBean> videos = usedCache.valueAt(i);
                if (videos != null) {
                    videos.clear();
                }
            }
            usedCache.clear();
            unusedCache.clear();
            shownVideoIds.clear();
            mixId = 0L;
            themeId = 0;
            curPage = 1;
            hasNextPage = true;
            // Bumped inside the same lock as the clearing, so filterVideos sees either the old
            // state with the old generation or the cleared state with the new one.
            generation++;
        }
    }

    /**
     * Reads paging fields without the lock; in this class it feeds only debug log lines.
     */
    @Override
    public String toString() {
        return "{mixId=" +
                mixId + ",mThemeId=" +
                themeId +
                ",mCurPage=" +
                getCurPage() +
                ",mHasNextPage=" +
                hasNextPage +
                "}";
    }

    /**
     * @return true 可以请求下一页
     */
    private boolean canLoadMore() {
        return hasNextPage;
    }

    private int getCurPage() {
        return curPage;
    }

    /**
     * 筛选出来需要插入楼层的视频
     *
     * @param adRequest      基础请求
     * @param needFloorVideo 待插入楼层视频的列表
     * @param shownVideoIds  已经显示过的视频，会从未用缓存中移除
     * @return 当前插入了楼层的视频，列表为空时返回 null
     */
    @Override
    public HashSet<String> filterFloorVideos(AdRequest adRequest, List<SvCCSegmentVideoInfo> needFloorVideo, HashSet<String> shownVideoIds) {
        if (needFloorVideo == null || needFloorVideo.isEmpty()) {
            return null;
        }

        this.mixId = adRequest.mixId;
        this.themeId = adRequest.themeId;

        // 1.去除缓存中，已经显示过的数据
        removeUsedVideos(shownVideoIds);

        // 2.筛选
        return filterVideos(adRequest, needFloorVideo);
    }

    /**
     * Func 筛选出来需要插入楼层的视频，缓存不足时尝试加载更多的楼层视频</br>
     */
    private HashSet<String> filterVideos(AdRequest adRequest, final List<SvCCSegmentVideoInfo> needVideoInfos) {
        // Locks the instance monitor rather than lock, so concurrent calls run one at a time while
        // reset and the cache helpers stay usable during a request.
        synchronized (this) {
            HashSet<String> flooredVideos = new HashSet<>();
            if (needVideoInfos == null || needVideoInfos.isEmpty()) {
                return flooredVideos;
            }

            HashSet<Integer> needSliceTimeList = new HashSet<>();
            HashSet<String> needVideoIds = new HashSet<>();

            if (DebugLog.isEnabled()) {
                DebugLog.logDebug("SvCCFloorVideoPresenter", "filterFloorVideos need size=: " + needVideoInfos.size());
            }

            boolean stopFetch = false;
            // doCount++ < DO_MAX_COUNT allows five passes and so at most five requests. A response
            // fetched on the fifth pass is only cached and serves a later call.
            int doCount = 0;
            final int DO_MAX_COUNT = 5;

            // 最多尝试 5 次：先用缓存填楼层，不足时请求更多
            while (!stopFetch && doCount++ < DO_MAX_COUNT) {
                needSliceTimeList.clear();
                needVideoIds.clear();

                // Filled segments are removed through this iterator, so each later pass revisits
                // only the gaps.
                Iterator<SvCCSegmentVideoInfo> iterator = needVideoInfos.iterator();

                // 尝试使用缓存，插入楼层视频
                while (iterator.hasNext()) {
                    SvCCSegmentVideoInfo it = iterator.next();

                    if (it == null) {
                        continue;
                    }

                    int sliceTime = it.getFloorSliceTime();
                    // Polling moves the head video to the used cache. Because null segments are
                    // skipped above, any non-null bean returned here is always applied.
                    DataBean.VideoDataBean usedBean = pollUnusedVideo(sliceTime);

                    // 从未用缓存插入楼层
                    if (applyVideoData(it, usedBean)) {
                        // Read after applyVideoData, so this is the floor video's id, not the
                        // segment's former one.
                        flooredVideos.add(it.getVideo_id());
                        iterator.remove();

                        if (DebugLog.isEnabled()) {
                            DebugLog.logDebug("SvCCFloorVideoPresenter", "floor cache ok: " + it.toString() + toString());
                        }
                        continue;
                    }

                    // 记录：1.缺少的时长、2.缺少的videoId。准备接下来请求楼层数据
                    needSliceTimeList.add(sliceTime);
                    needVideoIds.add(it.getVideo_id());

                    if (DebugLog.isEnabled()) {
                        DebugLog.logDebug("SvCCFloorVideoPresenter", "floor cache fail: " + it.toString() + toString());
                    }
                }

                // 是否还需要加楼层
                boolean needAddFloor = needSliceTimeList.size() > 0
                        && needVideoIds.size() > 0
                        && canLoadMore();

                // Stops once every segment is filled, or once the last accepted response reported
                // no next page; the while test then exits.
                stopFetch = !needAddFloor;

                if (DebugLog.isEnabled()) {
                    DebugLog.logDebug("SvCCFloorVideoPresenter", "floor fetch start complete: " + (stopFetch) + toString());
                }

                // 不需要再请求接口
                if (stopFetch) {
                    continue;
                }

                // 3.请求数据
                if (DebugLog.isEnabled()) {
                    DebugLog.logDebug("SvCCFloorVideoPresenter", "floor fetch start: " + toString());
                }

                // execute() returns the entity directly, so this thread waits for the response
                // while holding the monitor.
                int requestGeneration;
                int requestPage;
                // Page and generation are read together under the lock, so the later check ties
                // the response to the same reset state as the page it asked for.
                synchronized (lock) {
                    requestGeneration = generation;
                    requestPage = curPage;
                }
                SvCCFloorsVideoProtocol floorsVideoProtocol = new SvCCFloorsVideoProtocol(adRequest, requestPage, needSliceTimeList, needVideoIds);
                // isValidEntity treats null, a status other than 1 and empty data alike. The break
                // below then ends all passes, and remaining segments go to the fallback.
                SvFloorsVideoEntity floorsVideoEntity = floorsVideoProtocol.execute();

                // 缓存数据
                if (!isValidEntity(floorsVideoEntity)) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.logDebug("SvCCFloorVideoPresenter", "floor fetch isValid fail and break: " + toString());
                    }
                    // 如果无效数据，则停止。
                    break;
                }

                synchronized (lock) {
                    // reset ran while the request was in flight, so this response is discarded.
                    if (requestGeneration != generation) {
                        // Breaking here also skips the paging update, so the state left by reset
                        // stays untouched.
                        break;
                    }

                    // 先保存hasNextPage，有下一页时页码加一
                    hasNextPage = floorsVideoEntity.getNext_page() == 1;

                    if (canLoadMore()) {
                        curPage++;
                    }

                    // Entries without a video list are skipped. Each slice time's videos join that
                    // slice's unused cache, minus ids seen before, ready for the next pass.
                    for (DataBean dataBean : floorsVideoEntity.getData()) {
                        if (dataBean == null || dataBean.getVideo_data() == null) {
                            continue;
                        }

                        cacheFetchedVideos(dataBean.getSlice_time(), dataBean.getVideo_data());
                    }
                }
            }

            // 请求如果异常少，那么从已加楼层的数据中选择
            if (needVideoInfos.size() > 0) {
                if (DebugLog.isEnabled()) {
                    DebugLog.logDebug("SvCCFloorVideoPresenter", "floorPlanB: need size=" + needVideoInfos.size());
                }
                // Segments left after the passes get a second try from the used cache, including
                // those cut short by an invalid or stale response.
                HashSet<String> floorBVideos = filterWithFallback(needVideoInfos);
                if (DebugLog.isEnabled()) {
                    DebugLog.logDebug("SvCCFloorVideoPresenter", "floorPlanB: hit size=" + floorBVideos.size());
                }
                flooredVideos.addAll(floorBVideos);
            }

            // 3. 输出每次筛选之后的结果
            if (DebugLog.isEnabled()) {
                DebugLog.logDebug("SvCCFloorVideoPresenter", "flooredVideos: " + flooredVideos.toString());
            }

            return flooredVideos;
        }
    }


    /**
     * FloorB 筛选视频: 从已用缓存中循环复用已插入过楼层的视频 </br>
     * 每个时长第一次遇到时先随机排列对应的已用缓存 </br>
     *
     * @param needVideoInfos 需要筛选广告的列表
     * @return 返回已插入的广告
     */
    private HashSet<String> filterWithFallback(final List<SvCCSegmentVideoInfo> needVideoInfos) {
        // Collects the floor-video ids applied here, since applyVideoData has already replaced
        // each segment's id.
        HashSet<String> needVideoIds = new HashSet<>();


        if (needVideoInfos == null || needVideoInfos.isEmpty()) {
            return needVideoIds;
        }

        final int FLOOR_DEFAULT_VALUE = 1;
        // SparseIntArray.get returns 0 for a missing key, so any value other than
        // FLOOR_DEFAULT_VALUE marks a slice time not yet seen in this call.
        SparseIntArray sliceTimeFlags = new SparseIntArray();

        Iterator<SvCCSegmentVideoInfo> iterator = needVideoInfos.iterator();

        // 使用已用缓存替换
        while (iterator.hasNext()) {
            SvCCSegmentVideoInfo it = iterator.next();

            if (it == null) {
                continue;
            }

            int sliceTime = it.getFloorSliceTime();

            // The shuffle runs once per slice time per call and comes before the type check, so a
            // no-fallback segment still reshuffles its slice's used list.
            if (sliceTimeFlags.get(sliceTime) != FLOOR_DEFAULT_VALUE) {
                sliceTimeFlags.put(sliceTime, FLOOR_DEFAULT_VALUE);
                // 随机排列缓存
                shuffleUsedVideos(sliceTime);
            }

            // 该类型不做兜底处理，直接移除
            if (VideoTypeHelper.isNoFallbackType(it.getType())) {
                // Removed while unfilled, so the caller's list drops it even though it got no
                // floor.
                iterator.remove();
                continue;
            }

            // Rotates the used list: with used videos [A, B] for one slice time, three segments of
            // that slice get A, then B, then A again.
            DataBean.VideoDataBean usedBean = pollUsedVideo(sliceTime);

            // 从已用缓存插入楼层
            if (applyVideoData(it, usedBean)) {
                needVideoIds.add(it.getVideo_id());
                iterator.remove();
                if (DebugLog.isEnabled()) {
                    DebugLog.logDebug("SvCCFloorVideoPresenter", "floorPlanB cache ok: " + it.toString() + toString());
                }
            }
        }

        // Segments with no used video for their slice time stay in the list unchanged.
        return needVideoIds;
    }

    /**
     * Drops from every unused list the videos whose ids are in the given set. The used cache is
     * left alone, so those videos can still serve the fallback. Returns at once when handed the
     * internal fetched-id set itself, or a null or empty set.
     */
    private void removeUsedVideos(HashSet<String> usedVideoIds) {
        synchronized (lock) {
            // 缓存异常保护
            if (usedVideoIds == shownVideoIds) {
                return;
            }

            // 传入值是有效的
            if (usedVideoIds == null || usedVideoIds.isEmpty()) {
                return;
            }

            // 对所有数据进行比较
            for (int i = 0; i < unusedCache.size(); i++) {
                List<DataBean.VideoDataBean> unusedVideos = unusedCache.valueAt(i);
                if (unusedVideos == null || unusedVideos.isEmpty()) {
                    continue;
                }

                Iterator<DataBean.VideoDataBean> iterator = unusedVideos.iterator();

                while (iterator.hasNext()) {
                    DataBean.VideoDataBean it = iterator.next();
                    if (it == null) {
                        continue;
                    }

                    if (usedVideoIds.contains(it.getVideo_id())) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * The set holds every non-empty id seen in any fetched response, for all slice times, and only
     * reset empties it; an empty id is never recorded.
     */
    private void markShown(String videoId) {
        synchronized (lock) {
            if (!TextUtils.isEmpty(videoId)) {
                shownVideoIds.add(videoId);
            }
        }
    }

    /**
     * An empty id is never reported as seen, so a video without an id passes the duplicate check
     * every time.
     */
    private boolean containsShownId(String videoId) {
        synchronized (lock) {
            return !TextUtils.isEmpty(videoId) && shownVideoIds.contains(videoId);
        }
    }

    private boolean isVideoShown(DataBean.VideoDataBean videoBean) {
        synchronized (lock) {
            String videoId = "";
            if (videoBean != null) {
                videoId = videoBean.getVideo_id();
            }

            return containsShownId(videoId);
        }
    }

    private void markVideoShown(DataBean.VideoDataBean videoBean) {
        synchronized (lock) {
            String videoId = "";
            if (videoBean != null) {
                videoId = videoBean.getVideo_id();
            }
            markShown(videoId);
        }
    }

    /**
     * 从未用缓存中取出相应时长的数据，取到后加入已用缓存</br>
     *
     * @param sliceTime slicetime
     */
    private DataBean.VideoDataBean pollUnusedVideo(int sliceTime) {
        // Creates empty lists in both caches for a new slice time. Returns null when nothing is
        // left to take.
        synchronized (lock) {
            LinkedList<DataBean.VideoDataBean> unusedVideos = unusedCache.get(sliceTime);
            if (unusedVideos == null) {
                unusedVideos = new LinkedList<>();
                unusedCache.put(sliceTime, unusedVideos);
            }

            if (DebugLog.isEnabled()) {
                DebugLog.logDebug("SvCCFloorVideoPresenter", "pollFromCache: sliceTime=" + sliceTime + ",cache size=" + unusedVideos.size());
            }

            LinkedList<DataBean.VideoDataBean> usedVideos = usedCache.get(sliceTime);
            if (usedVideos == null) {
                usedVideos = new LinkedList<>();
                usedCache.put(sliceTime, usedVideos);
            }

            // Takes from the head, so videos are placed in the order they were fetched.
            DataBean.VideoDataBean usedBean = unusedVideos.poll();
            if (usedBean != null) {
                usedVideos.add(usedBean);
            }

            return usedBean;
        }
    }

    /**
     * Moves the head to the tail and returns it, so nothing leaves the cache and repeated calls
     * cycle through it. Returns null when the slice time has no used videos.
     */
    private DataBean.VideoDataBean pollUsedVideo(int sliceTime) {
        synchronized (lock) {
            LinkedList<DataBean.VideoDataBean> usedVideos = usedCache.get(sliceTime);
            DataBean.VideoDataBean usedBean = null;
            if (usedVideos != null && !usedVideos.isEmpty()) {
                usedBean = usedVideos.poll();
                usedVideos.offer(usedBean);

                if (DebugLog.isEnabled()) {
                    DebugLog.logDebug("SvCCFloorVideoPresenter", "pollFromUsedCache: sliceTime=" + sliceTime + ",used cache size=" + usedVideos.size() + ",usedBean=" + usedBean);
                }
            }

            return usedBean;
        }
    }

    /**
     * Shuffles in place, which changes the order pollUsedVideo cycles through for that slice time.
     */
    private void shuffleUsedVideos(int sliceTime) {
        synchronized (lock) {
            LinkedList<DataBean.VideoDataBean> usedVideos = usedCache.get(sliceTime);

            if (usedVideos != null && !usedVideos.isEmpty()) {
                Collections.shuffle(usedVideos);
            }
        }
    }

    /**
     * Appends fetched videos to their slice time's unused list, skipping ids already seen in any
     * earlier response, whatever their slice time.
     */
    private void cacheFetchedVideos(int sliceTime, List<DataBean.VideoDataBean> fetchDatas) {
        synchronized (lock) {
            if (fetchDatas == null || fetchDatas.isEmpty()) {
                return;
            }
            LinkedList<DataBean.VideoDataBean> cacheList = unusedCache.get(sliceTime);
            if (cacheList == null) {
                cacheList = new LinkedList<>();
                unusedCache.put(sliceTime, cacheList);
            }

            // 去重
            for (DataBean.VideoDataBean dataBean : fetchDatas) {
                if (!isVideoShown(dataBean)) {
                    cacheList.add(dataBean);
                }

                // Marked after the check, so an id repeated within the same list is kept only
                // once.
                markVideoShown(dataBean);
            }

            if (DebugLog.isEnabled()) {
                DebugLog.logDebug("SvCCFloorVideoPresenter", "sliceTime=" + sliceTime + ",fetchList: " + fetchDatas.size()
                        + ",can used size=" + cacheList.size());
            }
        }
    }

    /**
     * Accepts only status 1 with a non-empty data list; next_page is not checked here.
     */
    private boolean isValidEntity(SvFloorsVideoEntity entity) {
        return entity != null && entity.getStatus() == 1
                && entity.getData() != null && !entity.getData().isEmpty();
    }

    /**
     * Writes the floor video's _exp, video_id and views into the segment, keeps the segment's own
     * line when the floor video has none, and sets mIsAlreadyFloor. Returns false without changing
     * anything if either argument is null, which callers treat as a cache miss.
     */
    public static boolean applyVideoData(SvCCSegmentVideoInfo segmentVideoInfo, DataBean.VideoDataBean videoDataBean) {
        if (segmentVideoInfo == null || videoDataBean == null) {
            return false;
        }

        segmentVideoInfo.set_exp(videoDataBean.get_exp());
        segmentVideoInfo.setVideo_id(videoDataBean.getVideo_id());
        segmentVideoInfo.setViews(videoDataBean.getViews());

        if (!TextUtils.isEmpty(videoDataBean.getLine())) {
            segmentVideoInfo.setLine(videoDataBean.getLine());
        }

        segmentVideoInfo.mIsAlreadyFloor = true;
        return true;
    }
}
