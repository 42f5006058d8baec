/*
 * Fetches foreground splash ads of type 1 from the server, stores them locally and starts their
 * download. prefetchForeSplash runs on a background thread and skips the request when a valid
 * local ad already exists, while refresh fetches on the calling thread without that check. Both
 * paths read the stored ads, filter them and send them with their preloaded ids. They then drop
 * boot-type results, report what came back, download the list and save the stored ads merged with
 * the response. They differ only in how downloads begin: startDownload with a downloaded flag, or
 * enqueue.
 */
package com.zaltatro.android.app.splash.foresplash;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.splash.SplashTypeChecks;
import com.zaltatro.android.splash.apm.SplashApmReporter;
import com.zaltatro.android.splash.cache.SplashDownloader;
import com.zaltatro.android.splash.cache.SplashManager;
import com.zaltatro.android.splash.cache.SplashCache;
import com.zaltatro.android.splash.model.SplashBundle;
import com.zaltatro.android.splash.model.SplashAd;
import com.zaltatro.android.splash.model.SplashAdData;
import com.zaltatro.android.splash.model.SplashDisplayRecord;
import com.zaltatro.android.splash.protocol.SplashQueryProtocol;
import com.zaltatro.android.splash.util.SplashUtil;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.report.ApmReporter;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.entity.NetworkResult;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

/***
 * 负责前台开屏数据拉取、本地数据存储、指令到时通知逻辑
 */
public class ForeSplashRequester {

    private static volatile ForeSplashRequester instance;
    private SplashCache mSplashTableOper = SplashCache.getInstance();
    private SplashDownloader mSplashDownLoad = new SplashDownloader();

    private ForeSplashRequester() {
    }

    public static ForeSplashRequester getInstance() {
        if (instance == null) {
            synchronized (ForeSplashRequester.class) {
                if (instance == null) {
                    instance = new ForeSplashRequester();
                }
            }
        }
        return instance;
    }

    /**
     * 异步请求前台开屏拉取
     */
    public void prefetchForeSplash() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (hasValidLocalSplash()) {
                    DebugLog.info(ForeSplashRequester.class.getSimpleName(), "local have valid fore guarantee Splash!");
                    return;
                }
                // 从服务器获取splash
                fetchForeSplash();
            }
        });
    }


    /**
     * @return 前台开屏是否存在
     */
    private boolean hasValidLocalSplash() {
        // These are the same read-and-filter steps as in the fetch methods. An ad counts as valid
        // if it survives the filters, is kept in the bundle and passes SplashTypeChecks.isValid.
        List<SplashAd> allSplashOfType = mSplashTableOper.querySplashList(1);
        List<SplashAd> eligibleSplash = SplashManager.getInstance().filterSplashes(allSplashOfType, 1);
        SplashBundle splashBundle = SplashUtil.buildSplashBundle(eligibleSplash);
        List<SplashAd> eligibleItems = splashBundle.getSplashes();
        if (eligibleItems != null && !eligibleItems.isEmpty()) {
            boolean found = false;
            // The loop goes on after a match, and the result is true if any item passes.
            for (SplashAd splashAd : eligibleItems) {
                if (splashAd != null && SplashTypeChecks.isValid(splashAd)) {
                    found = true;
                }
            }
            if (found) {
                return true;
            }
        }
        return false;
    }

    /**
     * 拉取前台开屏，异步线程调用
     */
    private void fetchForeSplash() {
        // 取出本地全部开屏
        List<SplashAd> allForeGuaranteeSplash = mSplashTableOper.querySplashList(1);
        List<SplashAd> eligibleForeGuaranteeSplash = SplashManager.getInstance().filterSplashes(allForeGuaranteeSplash, 1);
        // 拼装要发Server的eligibleSplash数据
        SplashBundle splashBundle = SplashUtil.buildSplashBundle(eligibleForeGuaranteeSplash);
        // 请求开屏广告
        List<SplashAd> remoteSplash = requestSplashFromServer(splashBundle.getSplashes(), splashBundle.getPreloadedIds());
        // An empty result covers both a failed request and an empty response, since
        // requestSplashFromServer returns an empty list for both. The local store is then left as
        // it is.
        if (remoteSplash == null || remoteSplash.isEmpty()) {
            DebugLog.debug(ForeSplashRequester.class.getSimpleName(), "server return null");
            return;
        }

        /** 前置过滤 */
        remoteSplash = removeInvalidSplashes(remoteSplash);
        reportSplashStats(remoteSplash);
        /** 下载准备 */
        List<SplashAd> newSplashList = applyFilter(remoteSplash, new SplashFilter() {
        });
        // The second argument tells the downloader whether any ad in the response is already
        // downloaded.
        mSplashDownLoad.startDownload(
                newSplashList,
                SplashUtil.hasDownloadedSplash(remoteSplash)
        );
        /*
         * 插入全部splash
         */
        List<SplashAd> foreGuaranteeSplash = mergeSplashLists(allForeGuaranteeSplash, remoteSplash);
        // Local ads come first, so the saved list keeps their order with same-id entries swapped
        // for server data, then the ads that were new.
        mSplashTableOper.saveSplashList(foreGuaranteeSplash, 1);
    }

    /**
     * 外部通知指令到时通知的接口
     */
    public void refresh() {
        // 后台指令获取前台开屏
        fetchForeSplashSilently();
    }


    /**
     * 指令拉取前台开屏
     */
    private void fetchForeSplashSilently() {
        // 取出本地全部开屏
        List<SplashAd> allForeGuaranteeSplash = mSplashTableOper.querySplashList(1);
        List<SplashAd> eligibleForeGuaranteeSplash = SplashManager.getInstance().filterSplashes(allForeGuaranteeSplash, 1);
        // 拼装要发Server的eligibleSplash数据
        SplashBundle splashBundle = SplashUtil.buildSplashBundle(eligibleForeGuaranteeSplash);
        // 请求开屏广告
        List<SplashAd> remoteSplash = requestSplashFromServer(splashBundle.getSplashes(), splashBundle.getPreloadedIds());
        if (remoteSplash == null || remoteSplash.isEmpty()) {
            DebugLog.debug(ForeSplashRequester.class.getSimpleName(), "server return null");
            return;
        }

        /** 前置过滤 */
        remoteSplash = removeInvalidSplashes(remoteSplash);
        reportSplashStats(remoteSplash);
        /** 下载准备 */
        List<SplashAd> newSplashList = applyFilter(remoteSplash, new SplashFilter() {
        });
        // Queuing here instead of starting a download is the only step that differs from
        // fetchForeSplash.
        mSplashDownLoad.enqueue(newSplashList);
        /*
         * 插入全部splash
         */
        List<SplashAd> foreGuaranteeSplash = mergeSplashLists(allForeGuaranteeSplash, remoteSplash);
        mSplashTableOper.saveSplashList(foreGuaranteeSplash, 1);
    }

    /**
     * Matches are collected first and removed afterwards, since removing from a list while a
     * for-each loop walks it throws ConcurrentModificationException. The list passed in is changed
     * in place and returned.
     */
    private List<SplashAd> removeInvalidSplashes(List<SplashAd> remoteSplash) {
        List<SplashAd> invalidSplashes = new ArrayList<>();
        for (SplashAd splash : remoteSplash) {
            if (SplashTypeChecks.isBootSplashCheck(splash)) {
                invalidSplashes.add(splash);
            }
        }
        remoteSplash.removeAll(invalidSplashes);
        return remoteSplash;
    }

    /**
     * 筛选入口，目前原样返回
     */
    private List<SplashAd> applyFilter(List<SplashAd> splashes, SplashFilter filter) {
        // Both branches return the same list, and the filter argument is not read.
        if (splashes == null || splashes.isEmpty()) return splashes;
        return splashes;
    }

    /**
     * Example: source ids [1, 2, 3] and server ids [2, 5] give [1, server 2, 3, 5]. Ids are
     * compared with ==.
     */
    private List<SplashAd> mergeSplashLists(List<SplashAd> source, List<SplashAd> ours) {
        List<SplashAd> latest = new ArrayList<>(source);
        List<SplashAd> discardedSplash = new ArrayList<>();
        for (SplashAd splash : ours) {
            boolean isExisted = false;
            // 同id的本地记录替换为新数据
            for (int i = 0; i < latest.size(); i++) {
                SplashAd existed = latest.get(i);
                if (splash.getId() == existed.getId()) {
                    isExisted = true;
                    latest.remove(i);
                    latest.add(i, splash);
                    break;
                }
            }

            if (!isExisted) {
                discardedSplash.add(splash);
            }
        }
        latest.addAll(discardedSplash);
        return latest;
    }

    /**
     * 向服务器请求闪屏数据
     */

    private List<SplashAd> requestSplashFromServer(List<SplashAd> records, JSONArray rejectMapData) {
        // The start point of the APM_QUERY_SPLASH measurement is recorded before the query is
        // sent.
        ApmReporter.getInstance().recordTimePoint(ApmDataEnum.APM_QUERY_SPLASH, System.currentTimeMillis());//记录起始点
        SplashQueryProtocol queryProtocol = new SplashQueryProtocol();
        NetworkResult result = queryProtocol.query(SplashDisplayRecord.fromAds(records), rejectMapData, 1);
        if (!result.isSuccess() || result.getData() == null) {//pull request failed
            // A non-negative error code replaces the protocol's apmStat with a record built from
            // that code before the failure is reported. The caller then gets an empty list.
            if (result.getErrorCode() >= 0) {
                queryProtocol.apmStat = UserAccountUtils.getApmRecord(result.getErrorCode() + "", 1);
            }
            SplashApmReporter.reportSplashApm(false, queryProtocol.apmStat, false);
            return Collections.emptyList();//empty,request failure
        }
        SplashAdData splashData = (SplashAdData) result.getData();
        // Success is reported when the request sent any records or the response has ads. Only when
        // both are empty is the fixed error record reported.
        if (records != null && !records.isEmpty() || splashData != null && splashData.getAds() != null && !splashData.getAds().isEmpty()) {
            SplashApmReporter.reportSplashApm(true, queryProtocol.apmStat, false);
            return splashData.getAds();//normal splash
        } else {//上报错误码
            SplashApmReporter.reportSplashApm(false, new ApmRecord("E5", String.valueOf(2001)), false);
        }
        return Collections.emptyList();//empty
    }

    private void reportSplashStats(List<SplashAd> splashes) {
        // The two checks are independent, so one response can send both the "0" and the "1" event.
        if (SplashUtil.hasDisplayableSplash(splashes)) {
            StatisticsReporter.onEvent(new StatisticsEvent(KGApplication.getContext(), EasyTraceKeys.FORE_SPLASH_RESPONSE).setSvar1("0"));
        }

        if (SplashUtil.hasDownloadedSplash(splashes)) {
            StatisticsReporter.onEvent(new StatisticsEvent(KGApplication.getContext(), EasyTraceKeys.FORE_SPLASH_RESPONSE).setSvar1("1"));
        }
    }

    /**
     * It has no methods, and applyFilter takes one but does not use it.
     */
    private interface SplashFilter {
    }
}
