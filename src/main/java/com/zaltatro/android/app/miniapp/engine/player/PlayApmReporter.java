/*
 * Collects playback performance data for the mini-app player and sends it through ApmReporter2.
 * One shared instance holds a PlayApmInfo for the track being tracked. startTracking creates it,
 * and the lifecycle callbacks stamp pause, resume, stop, prepare, seek and position data on it.
 * onPlayFinish or onStopWithTag then hands it to reportPlayResult, which writes the
 * APM_MINI_APP_PLAY_NET fields, adds averaged stall figures from accumulateCanton, records the
 * event and clears the state. Separately, reportPrepareTime and reportPlayStart send timing events
 * from start timestamps that callers store in the public fields, and they share bufferCount
 * between them.
 */
package com.zaltatro.android.app.miniapp.engine.player;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter2;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.filemanager.query.FileQuery;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.player.kgplayer.PlayerErrorCodes;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.framework.musicfees.feesmgr.log.FeesLog;
import com.zaltatro.framework.scan.ScanFileFilter;
import com.zaltatro.framework.service.apm.PlayApmInfo;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.ipc.core.cloud.CloudMusicChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The lifecycle callbacks, accumulateCanton and reportPlayResult synchronize on the instance, but
 * reportPrepareTime and reportPlayStart do not. The stall counters are static, so every instance
 * shares them.
 */
public class PlayApmReporter {
    /**
     * Filled lazily by getInstance; being public and static, it can also be read or replaced
     * directly.
     */
    public static PlayApmReporter instance;
    private PlayApmInfo currentPlayInfo;
    /**
     * True until the first reportPlayResult on this instance, so only that first result report
     * carries state_1 "1"; every later one carries "2".
     */
    private boolean state1Flag = true;
    /**
     * 0 means no prepare measurement is pending. Callers store a start time here, and
     * reportPrepareTime sends it and sets it back to 0.
     */
    public long prepareStartTime = 0;
    /**
     * Same contract as prepareStartTime, but consumed and cleared by reportPlayStart.
     */
    public long playStartTime = 0;
    /**
     * Counts prepare reports sent since the last play-start report. reportPlayStart sends it as
     * buf_cnt and then sets it to 0.
     */
    public int bufferCount = 0;
    /**
     * Sent as state_1 by reportPlayStart and set back to "2" after each send.
     */
    public String state1Value = "2";
    /**
     * Stall totals since the last resetCounters. The s, e and d pairs hold the part of those
     * totals that arrived with what codes 1000, 1001 and 1002.
     */
    public static volatile int cantonCount = 0;
    public static volatile int cantonTime = 0;
    public static volatile int sCantonCount = 0;
    public static volatile int sCantonTime = 0;
    public static volatile int eCantonCount = 0;
    public static volatile int eCantonTime = 0;
    public static volatile int dCantonCount = 0;
    public static volatile int dCantonTime = 0;

    public PlayApmReporter() {
        currentPlayInfo = null;
    }

    /**
     * Double-checked creation: the outer null test skips locking once the instance exists, and the
     * inner test stops two threads that both passed the outer test from each creating one.
     */
    public static PlayApmReporter getInstance() {
        if (instance == null) {
            synchronized (PlayApmReporter.class) {
                if (instance == null) {
                    instance = new PlayApmReporter();
                }
            }
        }
        return instance;
    }

    public void reportPrepareTime(KGMusicWrapper wrapper,ApmDataEnum apm, boolean isSap, String fs, String para) {
        // Nothing is sent unless a wrapper is given and a start time was stored. After sending,
        // the field is cleared, so a second call without a new start time does nothing.
        long prepareTime = prepareStartTime;

        if (wrapper != null && prepareTime != 0) {
            ApmReporter2.getInstance().recordTimePoint(apm,prepareTime);
            // sap is always "1" on this event; the isSap value goes in through putFlag instead.
            ApmReporter2.getInstance().putString(apm, "sap", "1");
            if (wrapper.getBitrate() > 0) {
                // Bitrates above 10000 are shortened by formatBitrate, and bitrates of 0 or less
                // are left out.
                ApmReporter2.getInstance().putString(apm, "sbr", formatBitrate(wrapper.getBitrate()));
            }
            if (!TextUtils.isEmpty(wrapper.getExtName()))
                ApmReporter2.getInstance().putString(apm, "format", wrapper.getExtName());
            if (!TextUtils.isEmpty(wrapper.getHash()))
                ApmReporter2.getInstance().putString(apm, "hash", wrapper.getHash());
            if (!TextUtils.isEmpty(para)){
                ApmReporter2.getInstance().putString(apm,"para",para);
            }
            ApmReporter2.getInstance().putFlag(apm,isSap);
            if (!TextUtils.isEmpty(fs)) {
                ApmReporter2.getInstance().putString(apm, "fs", fs);
            }
            ApmReporter2.getInstance().recordWithUser(apm, -2);
            // Clearing here and counting up bufferCount means that buf_cnt in the next play-start
            // report equals the number of prepare events sent since the previous one.
            prepareStartTime = 0;
            bufferCount += 1;
        }
    }

    /**
     * 累计卡顿数量和时长
     */
    public synchronized void accumulateCanton(KGMusicWrapper wrapper,ApmDataEnum apm, boolean isSap, String fs, int what,int time) {
        // Every call adds to the totals, but only codes 1000 to 1002 also feed a bucket. Example:
        // (what 1000, 200), (what 1001, 400), (what 5, 100) give totals 3 and 700, s 1 and 200, e
        // 1 and 400, and d stays 0.
        cantonCount += 1;
        cantonTime += time;
        if (what == 1000) {
            sCantonCount += 1;
            sCantonTime += time;
        } else if (what == 1001) {
            eCantonCount += 1;
            eCantonTime += time;
        } else if (what == 1002) {
            dCantonCount += 1;
            dCantonTime += time;
        }
    }

    public void reportPlayStart(KGMusicWrapper wrapper,boolean canTime, ApmDataEnum apm, boolean isSap, String fs, String para) {
        long playStartTime = this.playStartTime;
        // canTime lets the caller suppress the report while keeping the stored start time; the
        // time and counters are reset only when a report is actually sent.
        if (wrapper != null && playStartTime != 0 && canTime) {
            ApmReporter2.getInstance().recordTimePoint(apm,playStartTime);
            ApmReporter2.getInstance().putString(apm, "sap", "1");
            // File size divided by 1024 with integer division; for example 5242880 becomes "5120"
            // and 1500 becomes "1".
            ApmReporter2.getInstance().putString(apm, "ss", "" + (wrapper.getFileSize()/1024));
            ApmReporter2.getInstance().putString(apm, "buf_cnt", "" + bufferCount);
            ApmReporter2.getInstance().putString(apm, "state_1", state1Value);

            if (wrapper.getBitrate() > 0) {
                ApmReporter2.getInstance().putString(apm, "sbr", formatBitrate(wrapper.getBitrate()));
            }
            if (!TextUtils.isEmpty(wrapper.getExtName()))
                ApmReporter2.getInstance().putString(apm, "format", wrapper.getExtName());
            if (!TextUtils.isEmpty(wrapper.getHash()))
                ApmReporter2.getInstance().putString(apm, "hash", wrapper.getHash());
            if (!TextUtils.isEmpty(para))
                ApmReporter2.getInstance().putString(apm, "para", para);

            ApmReporter2.getInstance().putFlag(apm,isSap);
            if (!TextUtils.isEmpty(fs)) {
                ApmReporter2.getInstance().putString(apm, "fs", fs);
            }
            ApmReporter2.getInstance().recordWithUser(apm, -2);
            // Clearing the start time, bufferCount and state1Value together makes the next
            // play-start report begin from zero prepare events and state_1 "2".
            this.playStartTime = 0;
            bufferCount = 0;

            state1Value = "2";
        }
    }

    /**
     * Values above 10000 are divided by 1000 and truncated, so 128000 gives "128" and 10001 gives
     * "10". Values up to 10000, such as 320, pass unchanged.
     */
    private String formatBitrate(long bitrate) {
        if (bitrate > 10000)
            return "" + (bitrate / 1000);
        return "" + bitrate;
    }

    public void reportPlayResult(PlayApmInfo playInfo, int te, int what, int extra, String tab) {
        // Locks on the instance so that a report, and the counter reset at its end, cannot
        // interleave with the lifecycle callbacks or accumulateCanton.
        synchronized (this) {
            if (playInfo == null)
                return;
            KGMusicWrapper wrapper = playInfo.getMusicWrapper();
            if (wrapper == null)
                return;
            // Despite their names, duration holds the start time and time holds the end time. The
            // start is recorded as the time point, and the end is passed to recordWithUser at the
            // bottom.
            long duration = playInfo.getStartTime();
            long time = playInfo.getEndTime();
            boolean isSap = playInfo.isMusicPackage();
            long bitrate = wrapper.getBitrate();
            String format = wrapper.getExtName();
            String hash = wrapper.getHash();
            String state2 = playInfo.getState2();
            final long loadtime = wrapper.getLoadTime();
            long delay = playInfo.getDelay();
            //是否是试听文件
            boolean isAudition = playInfo.isListenPart();

            if (DebugLog.DEBUG) {
                if (!UserPrefs.isMusicPackageUser() && FileUtils2.isEncryptedFile(wrapper.getFilePath())){
                    DebugLog.warn("hanmo_playapm", "不是音乐包播放加密文件");
                }
                DebugLog.info("hanmo_playapm","name="+wrapper.getDisplayName() + ",getState_2 = "+playInfo.getState2()+",getExtName = "+playInfo.getMusicWrapper().getExtName()
                    +",getFilePath = "+playInfo.getMusicWrapper().getFilePath()+",isIsListenPart = "+isAudition+",getMaskOfForceDownload = "+playInfo.getMusicWrapper().getMaskOfForceDownload());
            }
            ApmReporter2.getInstance().recordTimePoint(ApmDataEnum.APM_MINI_APP_PLAY_NET,duration);
            // Only failed plays get the flag set to false, the te, position and fs fields, and the
            // force-download "para" field.
            if (!playInfo.isSuccess()) {
                ApmReporter2.getInstance().putFlag(ApmDataEnum.APM_MINI_APP_PLAY_NET, false);
                reportTeFsPosition(ApmDataEnum.APM_MINI_APP_PLAY_NET,te,what,extra);
                //上报强制下载
                reportForceDownload(ApmDataEnum.APM_MINI_APP_PLAY_NET, playInfo, wrapper);
            }
            ApmReporter2.getInstance().putString(ApmDataEnum.APM_MINI_APP_PLAY_NET,"sap",String.valueOf(isSap?1:2));
            ApmReporter2.getInstance().putString(ApmDataEnum.APM_MINI_APP_PLAY_NET,"state_2",state2);
            ApmReporter2.getInstance().putString(ApmDataEnum.APM_MINI_APP_PLAY_NET,"sty","1");
            if (!TextUtils.isEmpty(tab)){
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_MINI_APP_PLAY_NET,"tab",tab);
            }
            if (bitrate > 0) {
                // Unlike the prepare and play-start reports, this one sends the raw bitrate
                // without formatBitrate.
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_MINI_APP_PLAY_NET,"sbr","" +bitrate);
            }
            if (!TextUtils.isEmpty(wrapper.getExtName())) {
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_MINI_APP_PLAY_NET,"format",format);
            }
            if (!TextUtils.isEmpty(hash)) {
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_MINI_APP_PLAY_NET,"hash",hash);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_MINI_APP_PLAY_NET,"privilege","1");
            } else {
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_MINI_APP_PLAY_NET,"privilege","1");
            }
            // Read before state1Flag is cleared below, so only the first result report gets "1".
            ApmReporter2.getInstance().putString(ApmDataEnum.APM_MINI_APP_PLAY_NET,"state_1",state1Flag?"1":"2");
            if (isAudition) {
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_MINI_APP_PLAY_NET,"audition","1");
            }
            // For cloud music, works out isplayCloudMusic from state2 and the local file holders.
            // The result only reaches the debug log and adds no field to the event.
            if (playInfo.getMusicWrapper() != null && playInfo.getMusicWrapper().getFile() != null && CloudMusicChecker.isCloudMusic(playInfo.getMusicWrapper().getFile())) {

                boolean isplayCloudMusic = true;

                // state2 is the te string set by onPlayFinish, so "3" keeps true, "1" checks the
                // local copy, and any other value gives false.
                if (state2.equals(String.valueOf(3))) {
                    // state 3 keeps the initial value

                } else if (state2.equals(String.valueOf(1))) {
                    List<FileHolder> fileHolders = DownloadManager2.getFileHolders(playInfo.getMusicWrapper().getFile().getFileKey());
                    // Holder types from every holder are OR-ed together. The value stays true only
                    // if that union shares a bit with the cache or listen type and the file exists
                    // on disk. A holder set with neither bit gives false even when the file is
                    // present.
                    int maskCache = FileHolderType.FILE_HOLDER_TYPE_CACHE.getValue()|FileHolderType.FILE_HOLDER_TYPE_LISTEN.getValue();
                    int holderTypeSet = 0;

                    if(fileHolders != null && fileHolders.size() > 0){
                        for(FileHolder fileHolder : fileHolders){
                            holderTypeSet |= fileHolder.getHolderType();
                        }
                    }
                    if (!(((maskCache & holderTypeSet) > 0) && FileUtils2.isFileExist(playInfo.getMusicWrapper().getFile().getFilePath()))) {
                        isplayCloudMusic = false;
                    }

                    if (DebugLog.DEBUG) {
                        DebugLog.debug("startApmMgr", "holderMask: " + maskCache + ", holderSet: " + holderTypeSet +  ", getFilepath: " + playInfo.getMusicWrapper().getFile().getFilePath());
                    }
                } else {
                    isplayCloudMusic = false;
                }

                if (DebugLog.DEBUG) {
                    DebugLog.debug("startApmMgr", "state2: " + state2 + ", isplayCloudMusic: " + isplayCloudMusic + ", getDisplayName: " + playInfo.getMusicWrapper().getDisplayName());
                }
            }
            // "2" when the file's source type is 20 and "1" otherwise, including when there is no
            // file.
            ApmReporter2.getInstance().putString(ApmDataEnum.APM_MINI_APP_PLAY_NET,"para1",(playInfo.getMusicWrapper().getFile() != null && playInfo.getMusicWrapper().getFile().getSourceType() == 20 ? "2" : "1"));
            state1Flag = false;
            ApmReporter2.getInstance().putString(ApmDataEnum.APM_MINI_APP_PLAY_NET,"loadtime",String.valueOf(loadtime));
            ApmReporter2.getInstance().putString(ApmDataEnum.APM_MINI_APP_PLAY_NET,"delay",String.valueOf(delay));

            try {
                JSONObject json = new JSONObject();
                // Integer division truncates before Math.round sees the value, so a total of 2500
                // over 3 stalls gives 833. A zero count gives 0 instead of dividing by zero.
                int astime = cantonCount > 0 ? Math.round(cantonTime / cantonCount) : 0;
                int sstime =   sCantonCount > 0 ? Math.round(sCantonTime / sCantonCount) : 0;
                int estime =   eCantonCount > 0 ? Math.round(eCantonTime / eCantonCount) : 0;
                int dstime =   dCantonCount > 0 ? Math.round(dCantonTime /  dCantonCount) : 0;

                json.put("canton_count", cantonCount);
                json.put("canton_time", astime);
                json.put("s_canton_count", sCantonCount);
                json.put("s_canton_time", sstime);
                json.put("e_canton_count", eCantonCount);
                json.put("e_canton_time", estime);
                json.put("d_canton_count", dCantonCount);
                json.put("d_canton_time", dstime);

                String jsonStr = String.format(" ctime = %s ccount = %s stime = %s scount = %s etime = %s ecount = %s dtime = %s dcount = %s astime = %s sstime = %s estime = %s dstime = %s json = %s",
                        cantonTime, cantonCount, sCantonTime, sCantonCount, eCantonTime, eCantonCount, dCantonTime, dCantonCount,
                        astime, sstime, estime, dstime, json.toString());

                // On this event buf_cnt is the total stall count and buf_time the average stall
                // time. The bufferCount field is not used here.
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_MINI_APP_PLAY_NET, "buf_cnt", String.valueOf(cantonCount));
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_MINI_APP_PLAY_NET, "buf_time", String.valueOf(astime));
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_MINI_APP_PLAY_NET, "userdefined", json.toString());

            } catch (Exception e) {
                if (DebugLog.isLoggable()) {
                    DebugLog.printException(e);
                }
            }

            // Runs after every field above has been put and before the play-net event is recorded,
            // so it copies the details the play-net event holds at this point.
            if (isAudition) {
                reportListenPart(duration,time,playInfo.isSuccess());
            }
            ApmReporter2.getInstance().recordWithUser(ApmDataEnum.APM_MINI_APP_PLAY_NET, time);

            // Also clears currentPlayInfo, so the callbacks do nothing and a second onStopWithTag
            // sends nothing until startTracking is called again.
            resetCounters();
        }
    }

    private void resetCounters() {
        currentPlayInfo = null;
        cantonCount = 0;
        cantonTime = 0;
        sCantonCount = 0;
        sCantonTime = 0;
        eCantonCount = 0;
        eCantonTime = 0;
        dCantonCount = 0;
        dCantonTime = 0;
    }

    /**
     * 上传TE/FS/Position
     */
    private void reportTeFsPosition(ApmDataEnum apmDataEnum,int te,int what,int extra) {
        // Known te codes use their own type and fs with position "08". Unknown codes above 2000
        // become E4 with position "99" and fs equal to te, so 2500 gives fs "2500". Any other
        // unknown code becomes E6 with position "02" and fs "1000".
        PlayerErrorCodes.ErrorInfo info = PlayerErrorCodes.getErrorInfo(te);
        if (info != null) {
            ApmReporter2.getInstance().putString(apmDataEnum,"te",info.getType().getCode());
            ApmReporter2.getInstance().putString(apmDataEnum,"position","08");
            ApmReporter2.getInstance().putString(apmDataEnum,"fs",String.valueOf(info.getFs()));
        } else {
            if (te > 2000) {
                ApmReporter2.getInstance().putString(apmDataEnum,"te",PlayerErrorCodes.ErrorType.E4.getCode());
                ApmReporter2.getInstance().putString(apmDataEnum,"position","99");
                ApmReporter2.getInstance().putString(apmDataEnum,"fs",String.valueOf(te));
            } else {
                ApmReporter2.getInstance().putString(apmDataEnum,"te",PlayerErrorCodes.ErrorType.E6.getCode());
                ApmReporter2.getInstance().putString(apmDataEnum,"position","02");
                ApmReporter2.getInstance().putString(apmDataEnum,"fs","1000");
                // Captures the current stack trace so the debug log shows which path reached the
                // catch-all E6 case.
                String logText = "addTEFSPO te = " + PlayerErrorCodes.ErrorType.E6.getCode() + ", fs = 1000, position = 02, what = " + what + ", extra = " + extra + "\n" + android.util.Log.getStackTraceString(new Throwable());
                if (DebugLog.DEBUG) {
                    DebugLog.debug("MINI_APM",logText);
                }
            }
        }
    }

    /**
     * 强制下载相关
     */
    private static void reportForceDownload(ApmDataEnum apmDataEnum,PlayApmInfo playInfo,KGMusicWrapper wrapper) {
        if (DebugLog.DEBUG) {
            FeesLog.start("hanmo_playapm");
        }
        boolean isForceDownload = false;

        // Only play type 3 is checked. It also needs a force-download mask of 0 or more and a user
        // who is not a music-package user; otherwise the result stays false.
        if (3 == playInfo.getPlayType()) {
            if (wrapper.getMaskOfForceDownload() >= 0 && !UserPrefs.isMusicPackageUser()) {
                // Builds a one-item scan query whose song name is the hash and whose singer is the
                // display name. Any match from queryScanFiles counts as a forced download.
                ScanFileFilter.ScanFileInfo tmpfile = new ScanFileFilter.ScanFileInfo();
                tmpfile.addTime = wrapper.getAddTime();
                tmpfile.songName = wrapper.getHash();
                tmpfile.singer = wrapper.getDisplayName();

                ArrayList<ScanFileFilter.ScanFileInfo> list = new ArrayList<ScanFileFilter.ScanFileInfo>();
                list.add(tmpfile);

                if (DebugLog.DEBUG) {
                    FeesLog.step("hanmo_playapm","1");
                }

                ArrayList<ScanFileFilter.ScanFileInfo> lists = ScanFileFilter.queryScanFiles(list, false);

                if (DebugLog.DEBUG) {
                    DebugLog.info("hanmo_playapm", lists.toString());
                    FeesLog.step("hanmo_playapm","2");
                }

                if (lists != null && lists.size() > 0 ) {
                    isForceDownload = true;
                }
            }
        } else {
            isForceDownload = false;
        }

        //是否是强制下载
        if (isForceDownload){
            ApmReporter2.getInstance().putString(ApmDataEnum.APM_MINI_APP_PLAY_NET,"para","1");
        }else{
            ApmReporter2.getInstance().putString(ApmDataEnum.APM_MINI_APP_PLAY_NET,"para","0");
        }

        if (DebugLog.DEBUG) {
            FeesLog.end("hanmo_playapm", "isForceDownload:" + isForceDownload);
        }
    }

    /**
     * 试听部分上报
     */
    private static void reportListenPart(long stime,long etime,boolean isDone) {
        Map<String, String> map = null;
        try {
            // If getDetails throws, or returns something that is not a HashMap and the cast fails,
            // map stays null and no listen-part event is recorded.
            map = (HashMap<String, String>) ApmReporter2.getInstance().getDetails(ApmDataEnum.APM_MINI_APP_PLAY_NET);
        } catch (Exception e) {
            DebugLog.printException(e);
            map = null;
        }

        if (map != null) {
            // Uses the same start and end times as the play-net event and marks failure only when
            // the play did not succeed.
            ApmReporter2.getInstance().recordTimePoint(ApmDataEnum.APM_PLAY_LISTEN_PART, stime);
            if (!isDone) {
                ApmReporter2.getInstance().putFlag(ApmDataEnum.APM_PLAY_LISTEN_PART, false);
            }

            Bundle bundle = new Bundle();
            // Copies every play-net detail into a Bundle, so the listen-part event carries the
            // same key/value fields.
            for(Map.Entry<String,String> entry : map.entrySet()) {
                bundle.putString(entry.getKey(),entry.getValue());
            }
            ApmReporter2.getInstance().putBundle(ApmDataEnum.APM_PLAY_LISTEN_PART,bundle);

            ApmReporter2.getInstance().recordWithUser(ApmDataEnum.APM_PLAY_LISTEN_PART, etime);
        }
    }

    public synchronized void startTracking(KGMusicWrapper data) {
        if (currentPlayInfo != null) {
            // Comparison is by reference: a call with the same wrapper object keeps the existing
            // info and its start time, while an equal but distinct wrapper starts fresh. Null
            // clears tracking.
            if (currentPlayInfo.getMusicWrapper() == data) {
                return;
            }
        }
        if (data != null) {
            currentPlayInfo = new PlayApmInfo(data);
            currentPlayInfo.setCdnStatics(data.getCdnStatics());
            currentPlayInfo.setStartTime(SystemClock.elapsedRealtime());
        } else {
            currentPlayInfo = null;
        }
    }

    public synchronized void onPause() {
        if (currentPlayInfo != null) {
            // Also sets the end time, so a report made while paused measures up to the moment of
            // the pause.
            currentPlayInfo.pause();
            long time = SystemClock.elapsedRealtime();
            currentPlayInfo.setEndTime(time);
        }
    }

    public synchronized void onPlayFinish(int te, int what, int extra, String tab) {
        if (currentPlayInfo != null) {
            currentPlayInfo.stop();
            // te becomes state2, which reportPlayResult sends as state_2 and tests for "1" and "3"
            // in the cloud-music check.
            currentPlayInfo.setState2(String.valueOf(te));
            currentPlayInfo.setEndTime(SystemClock.elapsedRealtime());
            reportPlayResult(currentPlayInfo, te, what, extra, tab);
        }
    }

    public synchronized void onStartBuffer(boolean isPrepare) {
        // Stops the measurement only for buffering during prepare; other buffering leaves the info
        // running.
        if (currentPlayInfo != null && isPrepare) {
            currentPlayInfo.stop();
        }
    }

    public synchronized void setPosition(long position) {
        if (currentPlayInfo != null) {
            currentPlayInfo.setPosition(position);
        }
    }

    public synchronized void onResume() {
        if (currentPlayInfo != null) {
            long time = SystemClock.elapsedRealtime();
            currentPlayInfo.setResumeTime(time);
        }
    }

    public synchronized void onStop() {
        if (currentPlayInfo != null) {
            long time = SystemClock.elapsedRealtime();
            currentPlayInfo.setStopTime(time);
        }
    }

    public synchronized void onPrepared() {
        if (currentPlayInfo != null) {
            long time = SystemClock.elapsedRealtime();
            currentPlayInfo.setPreparedTime(time);
        }
    }

    public synchronized void onSeekStart(boolean isPrepare) {
        // Seek times are recorded only for seeks during prepare, matching onStartBuffer.
        if (isPrepare) {
            if (currentPlayInfo != null) {
                long time = SystemClock.elapsedRealtime();
                currentPlayInfo.setSeekStartTime(time);
            }
        }
    }

    public synchronized void onSeekEnd(boolean isPrepare) {
        if (isPrepare) {
            if (currentPlayInfo != null) {
                long time = SystemClock.elapsedRealtime();
                currentPlayInfo.setSeekEndTime(time);
            }
        }
    }

    /**
     *  上报当前统计的播放信息
     * @param NoPlayTag 上报的tab值
     */
    public synchronized void onStopWithTag(String NoPlayTag) {
        // Unlike onPlayFinish, this neither stops the info nor updates its end time or state2, so
        // the report uses whatever those were last set to. te, what and extra are passed as 0.
        if (currentPlayInfo != null && currentPlayInfo.getMusicWrapper() != null) {

            reportPlayResult(currentPlayInfo, 0, 0, 0, NoPlayTag);
        }
    }
}
