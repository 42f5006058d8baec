/*
 * Keeps the stored splash ad lists and their files on disk in step with the server and with what
 * has been shown. Lists live in SplashCache under type codes 0, 1 and 2. updateSplash2 reads lists
 * 0 and 1, sends them to the server, splits the reply by type, merges each part with its stored
 * list in resolveSplashList, saves it, and passes the result to preloadSplashes, which deletes
 * files no remaining ad names and starts downloads. The other public methods edit stored lists in
 * place: pruning stale ads, counting displays, merging real-time ads and flagging an ad as
 * preloaded. targetSplashIds is set by requestSplashList and read by resolveSplashList, so the
 * request has to run before the lists are resolved.
 */
package com.zaltatro.android.splash.cache;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.app.splash.SplashAllConfig;
import com.zaltatro.android.app.splash.SplashTypeChecks;
import com.zaltatro.android.common.utils.TimeCostMonitor;
import com.zaltatro.android.netmusic.search.cache.SearchCacheManager;
import com.zaltatro.android.netmusic.search.cache.model.SearchItem;
import com.zaltatro.android.splash.SplashBitmapWriter;
import com.zaltatro.android.splash.SplashShowRecord;
import com.zaltatro.android.splash.apm.SplashApmReporter;
import com.zaltatro.android.splash.exception.SplashException;
import com.zaltatro.android.splash.model.SplashBundle;
import com.zaltatro.android.splash.model.SplashAd;
import com.zaltatro.android.splash.model.SplashAdData;
import com.zaltatro.android.splash.model.SplashDisplayRecord;
import com.zaltatro.android.splash.protocol.SplashQueryProtocol;
import com.zaltatro.android.splash.util.SplashUtil;
import com.zaltatro.android.splash.util.SplashUtils;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter2;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.entity.NetworkResult;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.useraccount.utils.UserAccountUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileListUtil;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;

/**
 * 闪屏存储类
 */
public class SplashUpdator {
    /**
     * Compared with how long ago an ad's end time passed in removeStaleSplashes; 604800000 ms is 7
     * × 24 × 3600 × 1000.
     */
    private long maxAgeMillis = 604800000L;// 闪屏广告保存最长过期时间（7天）
    /**
     * Parses ad start and end time strings in the device's default time zone; parseTimeMillis
     * turns a failed parse into 0.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    private SplashCache cache = SplashCache.getInstance();

    /**
     * Ids of ads the last server reply asked to discard; null until requestSplashList succeeds,
     * then read by resolveSplashList to flag matching ads.
     */
    private List<Integer> targetSplashIds;
    private SplashDownloader preloader = new SplashDownloader();// 预加载

    /**
     * 维护本地图片，去掉过期的
     */
    public void updateLocalSplashes() {
        List<SplashAd> fullSplashes = getSplashList(0);// 之前保存的闪屏广告
        List<SplashAd> singles = getSplashList(1);
        // Stale ads are dropped from both lists before the file cleanup, so the cleanup sees only
        // the survivors and deletes the files of the removed ones; the pruned lists are then
        // written back.
        removeStaleSplashes(fullSplashes);
        removeStaleSplashes(singles);
        prepareSplashFiles(SplashUtil.mergeSplashLists(fullSplashes, singles));
        cache.saveSplashList(fullSplashes, 0);
        cache.saveSplashList(singles, 1);
    }

    /**
     * 更新闪屏播放次数
     */
    public void updateDisplayCount(SplashAd splash) {
        int splashType = SplashTypeChecks.getSplashTypeCode(splash);// 广告类型
        TimeCostMonitor t = new TimeCostMonitor("SplashUpdator.updateSplashDisplayCount");
        t.start();
        if (splash != null && !splash.isEmptySplash()) {
            // Only the stored copy is changed. The ad with the same id gets its daily count reset
            // to 1 when it was last shown on another day, or incremented otherwise; for example a
            // count of 3 last shown yesterday becomes 1, while a count of 3 last shown today
            // becomes 4. The whole list is then saved, and an id not in the list leaves the file
            // untouched.
            List<SplashAd> list = getSplashList(splashType);
            t.logCost("querySplashFromLocal:" + list.size());
            if (list.size() > 0) {
                for (SplashAd s : list) {
                    if (splash.getId() == s.getId()) {// 当前显示的闪屏广告
                        if (DateUtils.isToday(s.getLastShowTime())) {// 今天已显示过
                            s.setTodayShowCount(s.getTodayShowCount() + 1);
                        } else {
                            s.setTodayShowCount(1);
                        }
                        s.setLastShowTime(System.currentTimeMillis());
                        t.logCost("storeSplashListInFile:" + s);
                        cache.saveSplashList(list, splashType);
                        break;
                    }
                }
            }
            t.logTotalCost("end:");
        }
    }

    /**
     * 处理实时闪屏广告
     *
     * @param splash 实时广告
     */
    public void updateRealTimeSplashes(List<SplashAd> splash) {
        TimeCostMonitor t = new TimeCostMonitor("SplashUpdator.updateRTSplashToLocal");
        t.start();
        // The first incoming ad's show limit is stored and its type decides which stored list
        // every incoming ad joins, so the batch should hold a single type. When that list has ads,
        // the two are merged with the incoming data winning for matching ids; the type's list is
        // then cleared and replaced.
        if (splash != null && !splash.isEmpty()) {
            updateSplashDisplayTimes(splash);
            int splashType = SplashTypeChecks.getSplashTypeCode(splash.get(0));
            List<SplashAd> splashes = getSplashList(splashType);
            t.logCost("querySplashFromLocal:" + splashes.size());
            if (!splashes.isEmpty()) {
                splash = mergeSplashLists(splashes, splash);
                t.logCost("updateSplashAndSlot:" + splash.size());
            }
            cache.clearSplashList(splashType);
            cache.saveSplashList(splash, splashType);
            t.logCost("end:" + splash.size());
        }
    }

    /***
     * 请求网络闪屏广告列表
     */
    public void updateSplash2() throws SplashException {
        if (DebugLog.DEBUG) {
            DebugLog.debug("SplashConstants", "updateSplash()");
        }

        List<SplashAd> fullSplashes, singles,netFullList, netSingleList;
        // When the flag is set, the type 2 list is cleared and, because a null list counts nothing
        // as valid, every non-hidden file in the splash image folder is deleted before the normal
        // update.
        if(SplashUtils.flag){
            // 升级兼容：清理旧数据和未处理完成的广告图片资源
            if (DebugLog.DEBUG) {
                DebugLog.debug("SplashConstants", "isUpgradeFromV803---1");
            }
            cache.clearSplashList(2);
            clearInvalidImages(null);
        }

        fullSplashes = getSplashList(0);// 之前保存的闪屏广告
        singles = getSplashList(1);
        List<SplashAd> aAll=new ArrayList<>();
        aAll.addAll(fullSplashes);
        aAll.addAll(singles);

        // Stored ads of both types are filtered by SplashManager with the argument 2 and bundled
        // into the ads reported to the server plus the preloaded-id array sent with them.
        SplashBundle bundle = SplashUtil.buildSplashBundle(SplashManager.getInstance().filterSplashes(aAll, 2));
        // Throws SplashException on a failed request; nothing below runs then, so lists 0 and 1
        // stay as stored.
        SplashLoadResult result = requestSplashList(bundle.getSplashes(), bundle.getPreloadedIds());
        List<SplashAd> list = result.items;// 本次网络请求到的最新闪屏广告列表
        if(DebugLog.DEBUG){
            DebugLog.info("unicorn","本地广告:"+aAll.toString());
        }
        if(DebugLog.DEBUG){
            DebugLog.info("unicorn","网络拉取的最新广告:"+list.toString());
        }
        SearchCacheManager.getInstance().updateSearchItems(result.searchItems);
        reportSplashStats(list);
        updateSplashDisplayTimes(list);

        // 处理返回
        netFullList = SplashUtil.filterByType(list, 0);
        netSingleList = SplashUtil.filterByType(list, 1);
        // Each type is resolved against its own stored list; either result can be null when
        // nothing is left or the save fails.
        List<SplashAd> fullList = resolveSplashList(0, netFullList, fullSplashes);
        List<SplashAd> singleList = resolveSplashList(1, netSingleList, singles);
        preloadSplashes(SplashUtil.mergeSplashLists(fullList, singleList));
    }


    /**
     * Sends one event with svar1 0 when the list has a displayable ad and another with svar1 1
     * when it has a downloaded one; both, one or neither may be sent.
     */
    private void reportSplashStats(List<SplashAd> list) {
        if (SplashUtil.hasDisplayableSplash(list)) {
            StatisticsReporter.report(new StatisticsEvent(KGApplication.getContext(), EasyTraceKeys.SPLASH_STAT).setSvar1("0"));
        }

        if (SplashUtil.hasDownloadedSplash(list)) {
            StatisticsReporter.report(new StatisticsEvent(KGApplication.getContext(), EasyTraceKeys.SPLASH_STAT).setSvar1("1"));
        }
    }

    /**
     * 预加载闪屏，如果有预加载的闪屏，清除无效图片
     */
    private void preloadSplashes(List<SplashAd> list) {
        // Files are pruned against the new list before downloads start, so files of dropped ads
        // are deleted first. A null or empty list leaves disk and downloads untouched, old files
        // included.
        if (list != null && !list.isEmpty()) {
            prepareSplashFiles(list);
            preloader.startDownload(list, true);
        }
    }

    /**
     * 将本地图片缓存按照最新应返回数据结构整理
     *
     * @param list 最新返回集合
     */
    private void prepareSplashFiles(List<SplashAd> list) {
        // Each pass scans one folder and deletes what the given ads do not name: splash images,
        // audio, landing images of media types 4 and 5, and the images and tag images of
        // single-show ads.
        clearInvalidImages(list);
        clearInvalidAudio(list);
        clearInvalidFinalImages(list);
        clearInvalidFxImages(list);
    }

    // 清除无效的Fx图片
    private void clearInvalidFxImages(List<SplashAd> list) {
        // Valid names come only from single-show ads: the image URL plus each non-empty tag value,
        // each turned into a file name by SplashUtil.toImageFileName. With a null list nothing is
        // valid, so every non-hidden file in the folder is deleted.
        List<String> allValidImageList = new ArrayList<String>();
        if(list != null) {
            for (SplashAd splashAd : list) {
                if (splashAd.isSingleShow()) {
                    if (!TextUtils.isEmpty(splashAd.getImage())) {
                        allValidImageList.add(SplashUtil.toImageFileName(splashAd.getImage()));
                    }
                    if (splashAd.getTags() != null && !splashAd.getTags().isEmpty()) {
                        for (SplashAd.SplashTag splashTag : splashAd.getTags()) {
                            if (splashTag != null && !TextUtils.isEmpty(splashTag.value)) {
                                allValidImageList.add(SplashUtil.toImageFileName(splashTag.value));
                            }
                        }
                    }
                }
            }
        }
        if (DebugLog.isEnabled()) DebugLog.info("clearInvalidFxImage", "allValidImageList:" + allValidImageList);

        LocalFile folder = new LocalFile(StoragePaths.splashFxRecommendDir);
        String[] files = FileListUtil.getInstance().listNames(folder);
        if (files == null) {
            return;
        }
        for (String fileName : files) {
            File file = new LocalFile(folder, fileName);
            String name = file.getName();
            // Names starting with a dot are skipped and never deleted.
            if (name.startsWith(".")) {
                continue;
            }
            // Matching here is exact and case-sensitive, unlike the equalsIgnoreCase checks in
            // deleteInvalidFiles.
            if (!allValidImageList.contains(name)) {
                FileUtils2.deleteFile(file);
            }
        }
    }

    /**
     * The first ad's show limit becomes the stored maximum. The record is read as three values, of
     * which the first two are written back unchanged, and the write happens only when the third
     * differs; for example a record of t, 2, 3 with a limit of 5 is saved as t, 2, 5.
     */
    private void updateSplashDisplayTimes(List<SplashAd> splash) {
        if (splash != null && !splash.isEmpty()) {
            int max = splash.get(0).getShowTimes();
            long[] record = SplashShowRecord.readShowRecord(); // 当前本地保存的次数
            if (record[2] != max) {
                SplashShowRecord.saveShowRecord(record[0], (int) record[1], max);
            }
            if (DebugLog.DEBUG) {
                DebugLog.info("burone10", "timesToday=" + record[1] + ", max = " + max);
            }
        }
    }

    /**
     * 处理网络拉取的闪屏列表
     *
     * @param splashType 闪屏类型
     * @param newerList  新增的闪屏列表
     * @param slotList   老的资源汇总列表
     * @return 返回最新闪屏列表
     */
    private List<SplashAd> resolveSplashList(int splashType, List<SplashAd> newerList, List<SplashAd> slotList) {
        // Three outcomes: no new ads and none stored gives null; no new ads but some stored keeps
        // the stored list, pruned, flagged and saved; new ads are merged with the stored list, or
        // pruned alone when nothing is stored, and then replace the type's list. slotList must be
        // non-null when new ads arrive. Saving happens before removeExpiredSplashes, so ads past
        // their end time but within seven days stay on disk while being left out of the returned
        // list.
        if (newerList.isEmpty()) {
            if (slotList == null || slotList.isEmpty()) {
                return null;
            } else {
                EnvManager.setSplashReady(true);
                removeStaleSplashes(slotList); // 删除过期的
                // Ads whose id is in the discard list are flagged, not removed, so they are still
                // saved.
                if (targetSplashIds != null && targetSplashIds.size() > 0) {
                    for (SplashAd splashAd : slotList) {
                        for (Integer id : targetSplashIds) {
                            if (id.intValue() == splashAd.getId()) {
                                splashAd.setDiscard(true);
                            }
                        }
                    }
                }
                cache.saveSplashList(slotList, splashType);
                removeExpiredSplashes(slotList);// 闪屏过期
                moveTodaySplashFirst(slotList);
                return slotList;
            }
        } else {
            if (slotList.isEmpty()) {
                removeStaleSplashes(newerList);// 删除过期的
            } else {
                newerList = mergeSplashLists(slotList, newerList);
            }
            // Flagging runs after the merge, so it also reaches stored ads the reply did not
            // repeat.
            if (targetSplashIds != null && targetSplashIds.size() > 0) {
                for (SplashAd splashAd : newerList) {
                    for (Integer id : targetSplashIds) {
                        if (id.intValue() == splashAd.getId()) {
                            splashAd.setDiscard(true);
                        }
                    }
                }
            }
            // Clearing first makes the merged list the type's whole stored content; if the save
            // then fails, null is returned and the ready flag is not set.
            cache.clearSplashList(splashType);
            boolean res = cache.saveSplashList(newerList, splashType);
            DebugLog.info("unicorn","合并保存到本地的广告:"+newerList.toString());
            if (res) {
                EnvManager.setSplashReady(true);
                removeExpiredSplashes(newerList);// 闪屏过期
                moveTodaySplashFirst(newerList);
                return newerList;
            }
        }
        return null;
    }

    /**
     * 缓存闪屏
     */
    public void loadSplashCache() {
        // Uses the type 2 list; the cache-ready flag is set once downloadAll returns, and an empty
        // list leaves it unchanged.
        List<SplashAd> fullSplashes = getSplashList(2);
        if (fullSplashes != null && !fullSplashes.isEmpty()) {
            preloader.downloadAll(fullSplashes);
            EnvManager.setSplashCacheReady(true);
        }
    }

    /**
     * Drops ads whose end time has passed, in memory only. An ad without an end time is kept,
     * while one whose end time cannot be parsed gets 0 and so counts as expired.
     */
    private void removeExpiredSplashes(List<SplashAd> list) {
        if (list != null && list.size() > 0) {
            List<SplashAd> expired = new ArrayList<SplashAd>();
            for (SplashAd splash : list) {
                String endStr = splash.getEndTime();
                if (!TextUtils.isEmpty(endStr)) {
                    long endTime = parseTimeMillis(dateFormat, endStr);
                    if (System.currentTimeMillis() > endTime) {
                        expired.add(splash);
                    }
                }
            }
            list.removeAll(expired);
        }
    }

    /**
     * Moves to the front the ads whose start time, parsed in the default time zone and read as a
     * GMT+8 calendar date, falls on the date one day after DisplayUtils.currentTimeMillis() in
     * GMT+8; moved ads and the rest each keep their relative order. For example on a GMT+8 device
     * at 10:00 on the 5th, an ad starting on the 6th moves first while one starting on the 5th
     * stays. A parse failure is logged and the ad stays put.
     */
    private void moveTodaySplashFirst(List<SplashAd> list) {
        List<SplashAd> todaySplashs = new ArrayList<>();
        for (SplashAd ad : list) {
            if (!TextUtils.isEmpty(ad.getStartTime())) {
                try {
                    Date date = dateFormat.parse(ad.getStartTime());
                    Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8" +
                            ""));
                    cal.setTime(date);

                    Calendar target = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
                    target.setTimeInMillis(DisplayUtils.currentTimeMillis());
                    target.add(Calendar.DAY_OF_MONTH, 1);
                    if (cal.get(Calendar.YEAR) == target.get(Calendar.YEAR) && cal
                            .get(Calendar.MONTH) == target.get(Calendar.MONTH) && cal
                            .get(Calendar.DAY_OF_MONTH) == target.get(Calendar
                            .DAY_OF_MONTH)) {
                        todaySplashs.add(ad);
                    }
                } catch (ParseException e) {
                    DebugLog.logException(e);
                }
            }
        }

        if (todaySplashs.size() > 0) {
            list.removeAll(todaySplashs);
            list.addAll(0, todaySplashs);// 移动到列表最前
        }
    }

    /**
     * 请求闪屏列表
     *
     * @throws SplashException 网络请求失败时
     */
    private SplashLoadResult requestSplashList(List<SplashAd> slotList, JSONArray commonQList) throws SplashException {
        // On failure a server error code above 0 replaces the APM record, the failure is reported
        // and SplashException is thrown, leaving targetSplashIds from the previous call. On
        // success the discard ids are stored first. A reply with no ads while no ads were stored
        // reports error 2001 and yields an empty immutable list; any other reply passes its ads
        // through as returned.
        SplashLoadResult result = new SplashLoadResult();
        ApmReporter2.getInstance().recordTimePoint(ApmDataEnum.APM_QUERY_SPLASH, System.currentTimeMillis());
        SplashQueryProtocol protocol = new SplashQueryProtocol();
        NetworkResult res = protocol.query(SplashDisplayRecord.fromAds(slotList), commonQList);
        if (!res.isSuccess()) {
            // 请求失败
            if (res.getErrorCode() > 0)// 服务端返回错误码
            {
                protocol.apmStat = UserAccountUtil.createApmRecord("" + res.getErrorCode(), 1);
            }
            SplashApmReporter.reportSplashApm(false, protocol.apmStat, false);
            throw new SplashException("splash network error!!");
        }
        SplashAdData adata = (SplashAdData) res.getData();
        targetSplashIds = adata.getDiscardTypes();
        if ((slotList == null || slotList.isEmpty()) && (adata.getAds() == null || adata.getAds().isEmpty())) {
            // 返回无广告可贴
            SplashApmReporter.reportSplashApm(false, new ApmRecord("E5", String.valueOf(2001)), false);
            result.items = Collections.emptyList();
        } else {
            SplashApmReporter.reportSplashApm(true, protocol.apmStat, false);
            result.items = adata.getAds();
        }
        return result;
    }

    /**
     * 根据广告类型获取广告列表
     */

    private List<SplashAd> getSplashList(int splashType) {
        return cache.querySplashList(splashType);
    }

    /**
     * 更新广告位和广告对象
     * <p>
     * 1 闪屏上次和这次的都要被返回，不能只有新的
     * 2 闪屏对象一旦已经在文件，其内容只能以网络的内容为准
     *
     * @param oldList  旧闪屏列表
     * @param newItems 新闪屏列表
     * @return 融合后的新闪屏列表
     */
    private List<SplashAd> mergeSplashLists(List<SplashAd> oldList, List<SplashAd> newItems) {
        // Starts from a copy of the old list so old positions are kept. A new ad with a matching
        // id replaces the old one in place after taking over its show count (when at least 1),
        // last show time and preloaded flag; new ads without a match are appended. Old ads absent
        // from the reply stay. For example old A1, B2 and new B2', C3 give A1, B2', C3, before
        // stale ads are removed.
        List<SplashAd> updatedList = new ArrayList<SplashAd>();
        updatedList.addAll(oldList);
        List<SplashAd> addList = new ArrayList<SplashAd>();
        for (SplashAd splash : newItems) {
            boolean found = false;
            for (int i = 0; i < updatedList.size(); i++) {
                SplashAd oldSplash = updatedList.get(i);
                // 1 查看广告是否存在
                if (splash.getId() == oldSplash.getId()) {
                    found = true;
                    // 2 更新数据
                    // 2.1 更新展示数据
                    copyDisplayState(oldSplash, splash);
                    // 2.2 更新预加载记录
                    splash.setPreloaded(oldSplash.isPreloaded());
                    // 2.3 更新跳转标签
                    if (splash.isSingleShow()) {
                        // For single-show ads the new tags are extended with the old ones, or the
                        // old tags are taken over when the new ad has none.
                        if (splash.getTags() != null && !splash.getTags().isEmpty()) {
                            if (oldSplash.getTags() != null) {
                                splash.getTags().addAll(oldSplash.getTags());
                            }
                        } else {
                            splash.setTags(oldSplash.getTags());
                        }
                    }
                    // 2.4 替换广告位中的广告
                    updatedList.remove(i);
                    updatedList.add(i, splash);
                    break;
                }
            }
            if (!found) {
                addList.add(splash);
            }
        }
        // 3 更新广告列表
        // 3.1 上次存在但是这次不存在的都保留，请求结果覆盖掉之前的
        updatedList.addAll(addList);
        removeStaleSplashes(updatedList);

        return updatedList;
    }

    /**
     * 拷贝展示统计数据
     *
     * @param target 旧的广告
     * @param origin 新的广告
     */
    private void copyDisplayState(SplashAd target, SplashAd origin) {
        // When the old count is 0 the new ad keeps the count it came with; the last show time is
        // copied whenever both ads are present.
        if (origin != null && target != null) {
            if (target.getTodayShowCount() >= 1) {
                origin.setTodayShowCount(target.getTodayShowCount());
            }
            origin.setLastShowTime(target.getLastShowTime());
        }
    }

    /**
     * 已经显示后，标注预下载为true
     */
    public boolean markSplashShown(int id) {
        // Only the type 0 list is searched. Returns true once the ad with the id is flagged and
        // the list saved, and false when the list is empty or lacks the id.
        List<SplashAd> list = getSplashList(0);
        if (list == null || list.isEmpty()) {
            return false;
        }
        SplashAd target = null;
        for (SplashAd splashAd : list) {
            if (splashAd.getId() == id) {
                target = splashAd;
                break;
            }
        }
        if (target != null) {
            target.setPreloaded(true);
            cache.saveSplashList(list, 0);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 删除结束时间已超过7天的资源，以及超时的动态图片资源
     */
    private void removeStaleSplashes(List<SplashAd> list) {
        // An ad is stale when its end time lies at least maxAgeMillis in the past, e.g. an end
        // time 8 days ago, or when it is a GIF whose timestamp, multiplied by 1000 as seconds, is
        // older than the dynamic image expiry. Null ads and ads without an end time are skipped
        // entirely, so a GIF with no end time is never removed here. An unparseable end time reads
        // as 0 and so counts as stale.
        List<SplashAd> staleList = new ArrayList<SplashAd>();
        long nowMills = System.currentTimeMillis();
        for (SplashAd ad : list) {
            if (ad == null) {
                continue;
            }
            String endStr = ad.getEndTime();// 字符串类型结束时间
            if (TextUtils.isEmpty(endStr)) {
                continue;
            }
            long passMills = nowMills - parseTimeMillis(dateFormat, endStr);
            if (passMills >= maxAgeMillis) {
                staleList.add(ad);
            }
            if (ad.isGifImage() && (nowMills - ad.getTimeStamp() * 1000L) >= SplashAllConfig.getDynamicImageExpireMillis()) {// 动态图片超时则过期
                if (!staleList.contains(ad)) {
                    staleList.add(ad);
                }
            }
        }
        list.removeAll(staleList);
    }

    /**
     * A failed parse yields 0, the epoch, so callers treat the time as long past.
     */
    private long parseTimeMillis(SimpleDateFormat dateFormat, String str) {
        long time = 0;
        try {
            time = dateFormat.parse(str).getTime();
        } catch (ParseException e) {
            DebugLog.logException(e);
        }
        return time;
    }

    /**
     * 删除列表中没有的图片
     *
     * @param list 最新展示广告列表
     */
    private void clearInvalidImages(List<SplashAd> list) {
        if (DebugLog.DEBUG) DebugLog.debug("SplashConstants", "clearInvalidImage()");
        // A null list leaves no file valid, so every non-hidden file in the splash folder is
        // deleted.
        File splashDir = new LocalFile(StoragePaths.splashDir);
        if (splashDir.exists() && splashDir.isDirectory()) {
            DebugLog.debug("SplashConstants", "clearInvalidImage(), splashDir is directory, " + splashDir.getAbsolutePath());
            deleteInvalidFiles(splashDir, FileListUtil.getInstance().listNames(splashDir), list, true);
        }
    }

    /**
     * 清除类型4、5广告的无效落地资源
     *
     * @param list 最新展示广告列表
     */
    private void clearInvalidFinalImages(List<SplashAd> list) {
        // Only ads of media type 4 or 5 with a landing config supply names: the landing image, the
        // selected URL when set, and the extra image and icon when present. Files matching none of
        // these, ignoring case, are deleted.
        File splashDir = new LocalFile(StoragePaths.splashSlashDir);
        if (splashDir.exists() && splashDir.isDirectory()) {
            DebugLog.debug("SplashConstants", "clearInvalidImage(), splashDir is directory, " + splashDir.getAbsolutePath());
            String[] names = FileListUtil.getInstance().listNames(splashDir);
            List<String> nameList = new ArrayList<String>();
            if (list != null) {
                for (SplashAd item : list) {
                    if (item != null && (item.getMediaType() == 4 || item.getMediaType() == 5)) {
                        if (item.getLandingConfig() != null) {
                            nameList.add(SplashUtils.getImageFileName(item.getLandingImageUrl()));
                            if (item.getLandingConfig() != null && !TextUtils.isEmpty(item.getLandingConfig().selectedUrl)) {
                                nameList.add(SplashUtils.getImageFileName(item.getLandingConfig().selectedUrl));
                            }
                            if (item.getLandingConfig().hasExtraImages()) {
                                nameList.add(SplashUtils.getImageFileName(item.getLandingConfig().getExtraImageUrl()));
                                nameList.add(SplashUtils.getImageFileName(item.getLandingConfig().getExtraIconUrl()));
                            }
                        }
                    }
                }
            }
            deleteUnusedFiles(splashDir, names, nameList, true);
        }
    }

    /**
     * 清除无效的音频文件
     *
     * @param list 最新展示广告列表
     */
    private void clearInvalidAudio(List<SplashAd> list) {
        if (DebugLog.DEBUG) DebugLog.debug("SplashConstants", "clearInvalidaudio()");
        // Valid names come from each ad's voice URL.
        File audioDir = new LocalFile(StoragePaths.splashAudiosDir);
        if (audioDir.exists() && audioDir.isDirectory()) {
            DebugLog.debug("SplashConstants", "clearInvalidaudio(), splashDir is directory, " + audioDir.getAbsolutePath());
            deleteInvalidFiles(audioDir, audioDir.list(), list, false);
        }
    }

    /**
     * 移除无效图片
     * 1.缓存的文件和返回的文件不一致，替换
     * 2.返回列表中删除的，历史中也应删除
     */
    private void deleteInvalidFiles(File directory, String[] existFiles, List<SplashAd> validSplashs, boolean checkImage) {
        // A file is kept when its name equals, ignoring case, a name derived from some ad: the
        // image URL's file name, replaced by the id-based name for GIF ads, or the voice URL's
        // file name for audio. Hidden files are skipped, and a null list deletes every other file.
        // A null listing means nothing is done at all.
        if (null == existFiles) {
            return;
        }
        for (String fileName : existFiles) {
            File existFile = new LocalFile(directory, fileName);
            if (existFile.getName().startsWith(".")) {
                continue;
            }
            boolean needDelete = true;
            if (validSplashs != null) {
                for (SplashAd splash : validSplashs) {
                    if (splash == null) {
                        continue;
                    }
                    String name;
                    if (checkImage) {
                        name = SplashUtils.getImageFileName(splash.getImage());
                        if (splash.isGifImage()) {
                            // 缓存图片以广告id命名
                            name = SplashBitmapWriter.formatFileName(splash.getId());
                        }
                    } else {
                        name = SplashUtils.getAudioFileName(splash.getVoice());
                    }
                    if (TextUtils.isEmpty(name)) {
                        continue;
                    }
                    if (name.equalsIgnoreCase(existFile.getName())) {
                        needDelete = false;
                        break;
                    }
                }
            }
            if (needDelete) {
                FileUtils2.deleteFile(existFile);
            }
        }
        // 需要删除的下载任务
        if (validSplashs != null) {
            SplashFileManager.cancelSplashDownloads(validSplashs, checkImage);
        }
    }

    /**
     * 移除无效图片
     * 1.缓存的文件和返回的文件不一致，替换
     * 2.返回列表中删除的，历史中也应删除
     */
    private void deleteUnusedFiles(File directory, String[] existFiles, List<String> validSplashs, boolean checkImage) {
        // Works like deleteInvalidFiles but against ready-made names; empty names never match.
        if (null == existFiles) {
            return;
        }
        for (String fileName : existFiles) {
            File existFile = new LocalFile(directory, fileName);
            if (existFile.getName().startsWith(".")) {
                continue;
            }
            boolean needDelete = true;
            if (validSplashs != null) {
                for (String validName : validSplashs) {
                    if (!TextUtils.isEmpty(validName) && validName.equalsIgnoreCase(existFile.getName())) {
                        needDelete = false;
                        break;
                    }
                }
            }
            if (needDelete) {
                FileUtils2.deleteFile(existFile);
                if (DebugLog.DEBUG) DebugLog.info("SplashConstants", "file to be delete:" + existFile.getAbsolutePath());
            }
        }
        // 需要删除的下载任务
        if (validSplashs != null && !validSplashs.isEmpty()) {
            SplashFileManager.cancelSplashDownloadsByPath(validSplashs, checkImage);
        }
    }

    /**
     * Holds the parsed reply; updateSplash2 uses items as the latest ad list.
     */
    private static class SplashLoadResult {
        List<SplashAd> items;
        @Deprecated
        List<SearchItem> searchItems;
    }


}
