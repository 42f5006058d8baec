/*
 * Wraps the ticket checks of ListenBookTicketUtils in a login gate and decides whether the
 * fee-program feature can run. Every response check asks UserPrefs.isLogin first. When the user is
 * logged out, the checks return false, 0, null or an empty token, except isBatchUnusable, which
 * returns true. The fee-program checks read the configured batch number through
 * ListenBookTicketUtils.getFeeConfig and compare it with the last batch stored in
 * LongAudioPreference.
 */
package com.zaltatro.android.audiobook.ticket.util;

import android.text.TextUtils;

import com.zaltatro.android.audiobook.ticket.entity.ListenBookCouponBatchResponse;
import com.zaltatro.android.audiobook.ticket.entity.MyListenBookTicketResponse;
import com.zaltatro.android.mymusic.program.LongAudioPreference;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.NetworkUtils;

import java.util.List;

public class ListenBookTicketHelper {

    /**
     * 批次是否达标
     */
    public static boolean isBatchQualified(ListenBookCouponBatchResponse response) {
        return UserPrefs.isLogin()
                && ListenBookTicketUtils.isBatchQualifiedValue(response);
    }

    /**
     * 批次领取数量
     */
    public static int getBatchReceiveCount(ListenBookCouponBatchResponse response) {
        return UserPrefs.isLogin()
                ? ListenBookTicketUtils.getBatchReceiveCountValue(response)
                : 0;
    }

    /**
     * 是否有听书券记录 (含已过期、已使用的)
     */
    public static boolean hasTickets(MyListenBookTicketResponse response) {
        return UserPrefs.isLogin()
                && ListenBookTicketUtils.hasAnyTicket(response);
    }

    /**
     * 判断批次是否不可用 (未登录时视为不可用)
     */
    public static boolean isBatchUnusable(ListenBookCouponBatchResponse response) {
        // The sense is reversed here: being logged out counts as unusable, and otherwise the batch
        // is unusable when isBatchEmpty says so.
        return !UserPrefs.isLogin()
                || ListenBookTicketUtils.isBatchEmpty(response);
    }

    /**
     * 记录批次领取状态
     */
    public static void reportBatchReceive(ListenBookCouponBatchResponse response) {
        // Nothing is recorded for a null or failed response, a blank batch number or a logged-out
        // user.
        if (response != null && response.isSucess()) {
            String batchNumber = response.getData().getCoupon_batch_number();
            long userId = UserPrefs.getUserId();
            if (!TextUtils.isEmpty(batchNumber) && UserPrefs.isLogin()) {
                // Stores 0 for an empty batch and 1 otherwise, keyed by batch number and user id.
                if (ListenBookTicketUtils.isBatchEmpty(response)) {
                    LongAudioPreference.getInstance().setListenbookQualified(batchNumber, userId, 0);
                } else {
                    LongAudioPreference.getInstance().setListenbookQualified(batchNumber, userId, 1);
                }
            }
        }
    }

    /**
     * 有无可用听书券
     */
    public static boolean hasUsableTickets(MyListenBookTicketResponse response) {
        // getUsableTicketCount already returns 0 when logged out; the login check here
        // short-circuits before calling it.
        return UserPrefs.isLogin()
                && getUsableTicketCount(response) > 0;
    }

    public static int getUsableTicketCount(MyListenBookTicketResponse response) {
        return UserPrefs.isLogin()
                ? ListenBookTicketUtils.getUsableTicketTotal(response)
                : 0;
    }

    public static List<MyListenBookTicketResponse.BookTicket> getUsableBookTickets(MyListenBookTicketResponse response) {
        // Returns null, not an empty list, when logged out, so callers must check for null.
        return UserPrefs.isLogin()
                ? ListenBookTicketUtils.getUsableBookTicketList(response)
                : null;
    }

    public static String getUserToken() {
        return UserPrefs.isLogin()
                ? UserPrefs.getUserToken()
                : "";
    }

    public static boolean isFeeProgramChanged() {
        // True only when the feature is ready and the configured batch number differs, ignoring
        // case, from the last auto-popped batch. For example, "B1" against a stored "b1" gives
        // false. getFeeProgramId never returns null, so equalsIgnoreCase cannot hit a null
        // receiver.
        return isFeeFeatureReady() && !ListenBookTicketHelper.getFeeProgramId()
                .equalsIgnoreCase(LongAudioPreference.getInstance().getLastAutoPopBatchNum());
    }

    public static boolean isFeatureEnabled() {
        return true;
    }

    public static boolean isFeeDisabled() {
        return false;
    }

    public static boolean isFeeFeatureReady() {
        // All four must hold: the feature is on, the user is logged in, a configured batch number
        // is non-empty, and a network is reported available.
        return isFeatureEnabled() && UserPrefs.isLogin()
                && !TextUtils.isEmpty(getFeeProgramId())
                && NetworkUtils.isNetworkAvailable(KGCommonApplication.getContext());
    }

    public static String getFeeProgramId() {
        return ListenBookTicketUtils.getFeeConfig();
    }
}
