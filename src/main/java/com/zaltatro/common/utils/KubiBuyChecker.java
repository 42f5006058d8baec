/*
 * Asks the fee service, off the main thread, whether one song has been bought with Kubi, and
 * reports the answer to a KubiCheckCallback on the main thread. Three kinds of song input become a
 * FeeResult. MusicFeeParams go through toCheckEntity, while KGSong and KGMusicWrapper go through
 * the framework's buildFeeRequest. Those last two first pass needCheck, which skips the query when
 * there is no logged-in user or no paid record, or when the song is already known as bought. When
 * a check is skipped, no callback is made at all.
 */
package com.zaltatro.common.utils;

import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.musicfees2.PaidRecordManager;
import com.zaltatro.common.musicfees2.fee.entity.FeeResponse;
import com.zaltatro.common.musicfees2.fee.entity.FeeResult;
import com.zaltatro.common.musicfees2.fee.entity.SongInfo2;
import com.zaltatro.framework.musicfees.FeeListUtils;
import com.zaltatro.framework.musicfees.MusicFeesHelper;
import com.zaltatro.framework.musicfees.entity.MusicFeeParams;
import com.zaltatro.framework.musicfees.limitedfree.KubiBuyRecordManager;
import com.zaltatro.framework.musicfees.limitedfree.LimitedFreeUtil;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class KubiBuyChecker {
    /**
     * Receives true only when the fee query succeeded and its first entry counts as bought; an
     * empty reply or an error gives false.
     */
    public interface KubiCheckCallback {
        void onResult(boolean z);
    }

    /**
     * Null params give null, which queryKubiBuyed then ignores. The hash is lower-cased, so "AB12"
     * becomes "ab12". Token and file size are set only when non-empty or positive, so missing
     * values leave the entity's own defaults.
     */
    private static FeeResult toCheckEntity(MusicFeeParams musicFeeParams) {
        if (musicFeeParams == null) {
            return null;
        }
        FeeResult feeResult = new FeeResult();
        if (!TextUtils.isEmpty(musicFeeParams.fileHash)) {
            feeResult.setHash(musicFeeParams.fileHash.toLowerCase());
        }
        feeResult.setName(musicFeeParams.trackName);
        if (!TextUtils.isEmpty(musicFeeParams.userToken)) {
            feeResult.setToken(musicFeeParams.userToken);
        }
        feeResult.setPayPackage(musicFeeParams.payPackage);
        if (musicFeeParams.fileSize > 0) {
            feeResult.setFileSize(musicFeeParams.fileSize);
        }
        feeResult.setMode(0);
        feeResult.setBehavior(FeeListUtils.DEFAULT_BEHAVIOR);
        feeResult.setTrial(musicFeeParams.isTrial);
        return feeResult;
    }

    /**
     * Queries directly, without the needCheck filter that checkSong and checkSongWrapper apply.
     */
    public static void checkKubiBuyed(MusicFeeParams musicFeeParams, String str, KubiCheckCallback kubiCheckCallback) {
        queryKubiBuyed(toCheckEntity(musicFeeParams), str, kubiCheckCallback);
    }

    /**
     * True only when a valid user is logged in, a paid record exists, and LimitedFreeUtil does not
     * already report this mix id and hash as bought; the name is used only for logging.
     */
    private static boolean needCheck(String str, long j, String str2) {
        boolean z = false;
        if (!UserPrefs.hasValidUser() || !PaidRecordManager.getInstance().hasPaidRecord()) {
            if (DebugLog.enabled) {
                DebugLog.log("AsynQueryKubiBuyedUtil", "needCheck no login or no exitPaidRecord");
            }
            return false;
        }
        if (LimitedFreeUtil.isBought(j, str2)) {
            if (DebugLog.enabled) {
                DebugLog.log("AsynQueryKubiBuyedUtil", "needCheck name:" + str + " alreadyKubiBuy");
            }
        } else {
            z = true;
        }
        return z;
    }

    public static void checkSong(KGSong kGSong, String str, KubiCheckCallback kubiCheckCallback) {
        if (kGSong != null && needCheck(kGSong.getDisplayName(), kGSong.getMixId(), kGSong.getHash())) {
            queryKubiBuyed(com.zaltatro.framework.musicfees.MusicFeeUtils.buildFeeRequest(kGSong), str, kubiCheckCallback);
        }
    }

    public static void checkSongWrapper(KGMusicWrapper kGMusicWrapper, String str, KubiCheckCallback kubiCheckCallback) {
        if (kGMusicWrapper != null && needCheck(kGMusicWrapper.getDisplayName(), kGMusicWrapper.getMixId(), kGMusicWrapper.getHash())) {
            queryKubiBuyed(com.zaltatro.framework.musicfees.MusicFeeUtils.buildFeeRequest(kGMusicWrapper), str, kubiCheckCallback);
        }
    }

    private static void queryKubiBuyed(final FeeResult feeResult, final String str, final KubiCheckCallback kubiCheckCallback) {
        if (UserPrefs.hasValidUser() && feeResult != null) {
            // The query runs on the io scheduler, the mapping reduces the reply to a Boolean, and
            // the result is observed on the main thread.
            rx.Observable.just(feeResult).subscribeOn(Schedulers.io()).map(new rx.functions.Func1() {
                @Override
                public Object call(Object o) {
                    FeeResult feeResult2 = (FeeResult) o;
                    boolean z;
                    // The fee query takes a list, so the single entity is wrapped, and the reply's
                    // first data entry is taken as this song's answer.
                    ArrayList arrayList = new ArrayList();
                    arrayList.add(feeResult2);
                    FeeResponse response = new FeeListUtils().queryFees(arrayList, str, feeResult2.getQueryType());
                    // A missing reply, a status other than 1, empty data or a null first entry
                    // yields false without touching the record manager.
                    if (response == null || response.getStatus() != 1 || response.getData() == null || response.getData().size() <= 0 || response.getData().get(0) == null) {
                        z = false;
                    } else {
                        // The returned entries go to the record manager before the bought flag is
                        // read.
                        KubiBuyRecordManager.getInstance().checkFileList(response.getData());
                        z = LimitedFreeUtil.isBought(response.getData().get(0));
                    }
                    return Boolean.valueOf(z);
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
                @Override
                public void call(Object o) {
                    Boolean bool = (Boolean) o;
                    if (DebugLog.enabled) {
                        DebugLog.log("AsynQueryKubiBuyedUtil", "asycCheckIsKubiBuyedSong name:" + feeResult.getName() + ",isKubiBuyed:" + bool);
                    }
                    // The hash and mix id are marked as a pending query only on this success path;
                    // the error path below does not mark them.
                    KubiBuyRecordManager.getInstance().setPendingQuery(feeResult.getHash(), feeResult.getMixId());
                    if (kubiCheckCallback != null) {
                        kubiCheckCallback.onResult(bool.booleanValue());
                    }
                }
            }, new rx.functions.Action1() {
                @Override
                public void call(Object o) {
                    Throwable th = (Throwable) o;
                    if (DebugLog.enabled) {
                        DebugLog.log("AsynQueryKubiBuyedUtil", "asycCheckIsKubiBuyedSong name:" + feeResult.getName() + Log.getStackTraceString(th));
                    }
                    // Errors report false, so once the query has started the callback always gets
                    // an answer.
                    if (kubiCheckCallback != null) {
                        kubiCheckCallback.onResult(false);
                    }
                }
            });
            return;
        } else if (DebugLog.enabled) {
            DebugLog.log("AsynQueryKubiBuyedUtil", "asycCheckIsKubiBuyedSong no login");
            return;
        } else {
            return;
        }
    }
}
