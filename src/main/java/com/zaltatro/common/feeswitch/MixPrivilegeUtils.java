/*
 * Checks fee privileges for a mixed list of songs and programs: it splits the list, queries each
 * part on its own and merges the answers back into the list's order. Each of checkMixPrivilegeV2,
 * checkMixPrivilegeV1 and queryFeeResponse splits with splitByPrivilege and requests the music
 * part first. Each then marks the options as VIP, requests the program part and hands both
 * responses to mergeResponses. From the two response statuses, mergeResponses returns one part's
 * response as is or interleaves both data lists. A TimeCostMonitor logs each step.
 */
package com.zaltatro.common.feeswitch;

import com.zaltatro.android.common.utils.TimeCostMonitor;
import com.zaltatro.common.musicfees.mediastore.entity.MediaOptions;
import com.zaltatro.common.musicfees2.fee.entity.FeeResponse;
import com.zaltatro.common.musicfees2.fee.entity.FeeResult;
import com.zaltatro.common.musicfees2.fee.entity.MixRequest;
import com.zaltatro.common.musicfees2.fee.entity.SongInfo2;
import com.zaltatro.common.musicfees2.fee.protocol.MvFeeRequester;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.musicfees.FeeListUtils;
import com.zaltatro.framework.scan.ScanFilterUtil;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MixPrivilegeUtils {
    /**
     * 是否为听书VIP
     */
    public static boolean isListenBookVipEnabled() {
        return ListenBookVipUtils.isListenBookVip() ;
    }

    /**
     * True only for a non-null wrapper that is a local file whose path passes
     * ScanFilterUtil.isKglv. A null or empty array, or an index below 0 or at or past the length,
     * gives false.
     */
    public static boolean canScanWrapper(KGMusicWrapper[] scanList, int index) {
        if (CollectionUtils.isNotEmpty(scanList) && scanList.length > index && index >= 0) {
            KGMusicWrapper scan = scanList[index];
            return scan != null && scan.isLocalFile() && ScanFilterUtil.isKglv(scan.getFilePath());
        }

        return false;
    }

    /**
     * Programs (isProgram) go to intercepList and every other item to executeList, each keeping
     * its order from originList; null items land in neither list.
     */
    private static void splitByPrivilege(List<FeeResult> originList, List<FeeResult> executeList,
                                         List<FeeResult> intercepList) {
        int size = originList.size();
        for (int index = 0; index < size; ++index) {
            FeeResult feeResult = originList.get(index);
            if (feeResult == null) {
                continue;
            }

            if (feeResult.isProgram()) {
                intercepList.add(feeResult);
            } else {
                executeList.add(feeResult);
            }
        }
    }

    private static FeeResponse mergeResponses(boolean musicPrivilege, FeeResponse musicResponse,
                                              FeeResponse programResponse,
                                              List<FeeResult> originList,
                                              List<FeeResult> musicList,
                                              List<FeeResult> programList, TimeCostMonitor monitor) {
        // Status 1 is the only value counted as a privileged answer, and a null response counts as
        // not privileged.
        boolean programPrivilege = programResponse != null && programResponse.getStatus() == 1;
        monitor.logCost("program.privilege:" + programPrivilege);
        // Without a privileged program answer the music response is returned as is; it is null
        // when the list held only programs.
        if (!programPrivilege) {
            monitor.logTotalCost("mix.music");
            return musicResponse;
        }

        // When the program answer is privileged but the music one is not, or there were no music
        // items, the program response alone is returned.
        if (!musicPrivilege) {
            monitor.logTotalCost("mix.program");
            return programResponse;
        }

        int originSize = originList.size();
        int musicSize = musicList.size();
        int programSize = programList.size();
        Map<FeeResult, SongInfo2> map = new HashMap<>();

        // Items are matched to answers by position within their own sub-list, so the i-th entry of
        // a response's data belongs to the i-th item sent. Items past the end of a shorter answer
        // list map to null through getItemAt.
        for (int index = 0; index < musicSize; ++index) {
            map.put(musicList.get(index), getItemAt(musicResponse.getData(), index));
        }

        for (int index = 0; index < programSize; ++index) {
            map.put(programList.get(index), getItemAt(programResponse.getData(), index));
        }

        // Example: origin [s1, p1, s2] splits into music [s1, s2] and program [p1]; music data [a,
        // b] and program data [c] merge to [a, c, b]. A null origin item gets null. Items that are
        // equal share one map key and all get the answer put last for it.
        List<SongInfo2> mergeList = new ArrayList<>(originList.size());
        for (int index = 0; index < originSize; ++index) {
            mergeList.add(map.get(originList.get(index)));
        }

        // The merged list replaces the music response's data, so the object returned is
        // musicResponse itself, with its other fields kept.
        musicResponse.setData(mergeList);
        monitor.logTotalCost("mix.all");
        return musicResponse;
    }

    public static FeeResponse checkMixPrivilegeV2(MixRequest request, String listThreadId, int fileEncryptState,
                                                  List<FeeResult> originList, int feeType,
                                                  MediaOptions mediaOptions) {
        // A null or empty list returns null before any request is made.
        if (!CollectionUtils.isNotEmpty(originList)) {
            return null;
        }

        TimeCostMonitor monitor = new TimeCostMonitor("gehu.MixPrivilegeV2");
        monitor.start();
        List<FeeResult> musicList = new ArrayList<>();
        List<FeeResult> programList = new ArrayList<>();
        splitByPrivilege(originList, musicList, programList);
        monitor.logCost("sep:" + programList.size() + "/" + musicList.size());
        FeeResponse musicResponse = null;
        FeeResponse programResponse = null;
        MvFeeRequester requester = new MvFeeRequester();
        if (CollectionUtils.isNotEmpty(musicList)) {
            musicResponse = requester.request(request, listThreadId, fileEncryptState,
                    musicList, feeType, mediaOptions);
        }

        boolean musicPrivilege = musicResponse != null && musicResponse.getStatus() == 1;
        monitor.logCost("music.privilege:" + musicPrivilege);
        if (CollectionUtils.isNotEmpty(programList)) {
            // setVip(true) is applied only after the music request has gone out, so the music
            // items are sent with the options as passed and only the program request carries the
            // VIP mark.
            mediaOptions.setVip(true);
            programResponse = requester.request(request, listThreadId, fileEncryptState,
                    programList, feeType, mediaOptions);
        }

        // Logs a total before merging; mergeResponses then logs its own total under the name of
        // the branch it takes.
        monitor.logTotalCost("");
        return mergeResponses(musicPrivilege, musicResponse,
                programResponse, originList, musicList, programList, monitor);
    }

    public static FeeResponse checkMixPrivilegeV1(List<FeeResult> originList, String listThreadId,
                                                  String albumId, int fileEncryptState,
                                                  int feeType, MediaOptions mediaOptions) {
        if (!CollectionUtils.isNotEmpty(originList)) {
            return null;
        }

        TimeCostMonitor monitor = new TimeCostMonitor("gehu.MixPrivilegeV1");
        monitor.start();
        List<FeeResult> musicList = new ArrayList<>();
        List<FeeResult> programList = new ArrayList<>();
        // Same split and request order as checkMixPrivilegeV2, but both parts go through
        // FeeListUtils.getFeeResponse together with the album id.
        splitByPrivilege(originList, musicList, programList);
        monitor.logCost("sep:" + programList.size() + "/" + musicList.size());
        FeeResponse musicResponse = null;
        FeeResponse programResponse = null;
        FeeListUtils feeListUtils = new FeeListUtils();
        if (CollectionUtils.isNotEmpty(musicList)) {
            musicResponse = feeListUtils.getFeeResponse(musicList, listThreadId, albumId,
                    fileEncryptState, feeType, mediaOptions);
        }

        boolean musicPrivilege = musicResponse != null && musicResponse.getStatus() == 1;
        monitor.logCost("music.privilege:" + musicPrivilege);
        if (CollectionUtils.isNotEmpty(programList)) {
            mediaOptions.setVip(true);
            programResponse = feeListUtils.getFeeResponse(programList, listThreadId, albumId,
                    fileEncryptState, feeType, mediaOptions);
        }

        return mergeResponses(musicPrivilege, musicResponse,
                programResponse, originList, musicList, programList, monitor);
    }

    /**
     * The same flow for the user (userId) through FeeListUtils.queryFees: songs and programs are
     * asked apart and their answers merged in the list's order. The options only mark the program
     * query as a VIP one, as in checkMixPrivilegeV2. Returns null for a null or empty list.
     */
    public static FeeResponse queryFeeResponse(List<FeeResult> originList, String feeSource, String behavior,
                                               int mode, long userId, MediaOptions mediaOptions) {
        if (!CollectionUtils.isNotEmpty(originList)) {
            return null;
        }

        TimeCostMonitor monitor = new TimeCostMonitor("gehu.MixPrivilegeQuery");
        monitor.start();
        List<FeeResult> musicList = new ArrayList<>();
        List<FeeResult> programList = new ArrayList<>();
        splitByPrivilege(originList, musicList, programList);
        monitor.logCost("sep:" + programList.size() + "/" + musicList.size());
        FeeResponse musicResponse = null;
        FeeResponse programResponse = null;
        FeeListUtils feeListUtils = new FeeListUtils();
        if (CollectionUtils.isNotEmpty(musicList)) {
            // mediaOptions is not passed to queryFees; the setVip call below is its only use in
            // this method.
            musicResponse = feeListUtils.queryFees(musicList, feeSource, behavior, mode, userId);
        }

        boolean musicPrivilege = musicResponse != null && musicResponse.getStatus() == 1;
        monitor.logCost("music.privilege:" + musicPrivilege);
        if (CollectionUtils.isNotEmpty(programList)) {
            // Of the three entry points, only this one checks mediaOptions for null before calling
            // setVip.
            if (mediaOptions != null) {
                mediaOptions.setVip(true);
            }
            programResponse = feeListUtils.queryFees(programList, feeSource, behavior, mode, userId);
        }

        return mergeResponses(musicPrivilege, musicResponse,
                programResponse, originList, musicList, programList, monitor);
    }

    /**
     * Returns null for a null or empty list and for an index outside 0..size-1, so answer lists
     * shorter than the items sent merge with nulls.
     */
    private static SongInfo2 getItemAt(List<SongInfo2> songInfoList, int index) {
        if (!CollectionUtils.isNotEmpty(songInfoList)) {
            return null;
        }

        int songCount = songInfoList.size();
        return index >= 0 && index < songCount ? songInfoList.get(index) : null;
    }
}
