/*
 * Holds stateless checks on the coupon API responses, the toasts shown after receiving a coupon,
 * and helpers for the fee-program flow. The response checks treat a null or unsuccessful response
 * as the negative case and return false, 0 or null. The configured batch number from
 * FeeConfigManager keys the cache entry that restartFeeProgram clears. sendRestartFeeBroadcast
 * packs pay params as JSON into an Intent, and toCouponIds builds a JSON array of coupon ids in
 * the shape useCoupon takes.
 */
package com.zaltatro.android.audiobook.ticket.util;

import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.android.audiobook.ticket.entity.ListenBookCouponBatchResponse;
import com.zaltatro.android.audiobook.ticket.entity.ListenBookTicketReceiveResponse;
import com.zaltatro.android.audiobook.ticket.entity.MyListenBookTicketResponse;
import com.zaltatro.android.audiobook.ticket.entity.UseTicketResponse;
import com.zaltatro.android.mymusic.program.LongAudioPreference;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.musicfees.feeconfig.FeeConfigKeys;
import com.zaltatro.framework.musicfees.feeconfig.FeeConfigManager;
import com.zaltatro.framework.musicfees.task.ProgramPayParams;

import java.util.List;

import org.json.JSONArray;

public class ListenBookTicketUtils {

    public static void restartFeeProgram() {
        // Clears the LongAudioPreference cache entry keyed by the currently configured batch
        // number.
        LongAudioPreference.getInstance().removeCached(ListenBookTicketUtils.getFeeConfig());
    }

    public static String getFeeConfig() {
        String batchNumber = FeeConfigManager.getInstance().getValue(FeeConfigKeys.MUSIC_LISTEN_COUPON_BATCH_NUMBER);
        // Maps null or empty to "", so callers can call string methods on the result without a
        // null check.
        return TextUtils.isEmpty(batchNumber) ? "" : batchNumber;
    }

    public static boolean isBatchEmpty(ListenBookCouponBatchResponse response) {
        // && binds tighter than ||, so the batch is empty when the response is null, failed, or
        // has both qualf and received at or below 0. For example, qualf 0 with received 2 is not
        // empty.
        if (response == null || !response.isSucess() ||
                response.getData().getQualf() <= 0 && response.getData().getReceived() <= 0) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isReceiveSuccess(ListenBookTicketReceiveResponse response) {
        return response == null ? false : response.isSucess();
    }

    public static boolean isReceiveRejected(ListenBookTicketReceiveResponse response) {
        // A null or successful response is never a rejection; only a failed response with one of
        // the listed error codes counts.
        if (response == null || response.isSucess()) {
            return false;
        }
        switch (response.getError_code()) {
            case 31000:
            case 31001:
            case 31003:
            case 31004:
            case 31005:
            case 31006:
                return true;
            default:
                return false;
        }
    }

    public static void showReceiveToast(String message) {
        // An empty message falls back to a fixed default text saying the ticket was received and
        // where to view it.
        if (!TextUtils.isEmpty(message)) {
            showToast(message);
        } else {
            String defaultMsg = "听书券领取成功\n你可在会员中心-我的卡券中查看";
            showToast(defaultMsg);
        }
    }

    public static void showReceiveFailure() {
        String msg = "听书券领取失败，请检查";
        showToast(msg);
    }

    private static void showToast(String message) {
        ToastUtils.show(KGCommonApplication.getContext(), message);
    }

    public static boolean isBatchSuccess(ListenBookCouponBatchResponse response) {
        return response != null && response.isSucess();
    }

    public static int getBatchReceiveCountValue(ListenBookCouponBatchResponse response) {
        return response != null && response.isSucess()
                ? response.getData().getBatch_receive_count()
                : 0;
    }

    public static boolean isBatchQualifiedValue(ListenBookCouponBatchResponse response) {
        // Only a qualf of exactly 1 counts as qualified, whereas isBatchEmpty treats any positive
        // qualf as non-empty.
        return response != null && response.isSucess()
                && response.getData().getQualf() == 1;
    }

    public static boolean isTicketStatusOk(MyListenBookTicketResponse response) {
        return response != null && response.getStatus() == 1;
    }

    public static int getUsableTicketTotal(MyListenBookTicketResponse response) {
        if (response == null) {
            return 0;
        } else {
            return response.getCanUseTotal();
        }
    }

    public static boolean hasAnyTicket(MyListenBookTicketResponse response) {
        // Requires status 1 and non-null data. After that, any of total, expired, unused or used
        // above 0 is enough, so spent or expired tickets also count.
        if (response == null || response.getStatus() != 1) {
            return false;
        }

        MyListenBookTicketResponse.DataBean data = response.getData();
        if (data == null) {
            return false;
        }

        return data.getTotal() > 0
                || data.getExpire_total() > 0
                || data.getUnuse_total() > 0
                || data.getUse_total() > 0;
    }

    public static List<MyListenBookTicketResponse.BookTicket> getUsableBookTicketList(MyListenBookTicketResponse response) {
        // Passes 1 to getUseTickets; a null response gives null, not an empty list.
        return response == null
                ? null
                : response.getUseTickets(1);
    }

    public static boolean isUseSuccess(UseTicketResponse response) {
        return response == null ? false : response.isSuccess();
    }

    // 发送重新启动收费节目的广播
    public static void sendRestartFeeBroadcast(ProgramPayParams params) {
        // A null params object sends nothing.
        if (params == null) return;
        String json = params.toJson();
        Intent update = new Intent("com.zaltatro.android.action.restart.fee.program");
        // The pay params travel as a JSON string under key.fee.info.json in the intent's extras.
        update.putExtra("key.fee.info.json", json);
        BroadcastHelper.send(update);
    }

    public static JSONArray toCouponIds(List<MyListenBookTicketResponse.BookTicket> tickets) {
        JSONArray ids = new JSONArray();
        // When CollectionUtils does not report the list as non-empty, an empty array is returned
        // instead of null.
        if (!CollectionUtils.isNotEmpty(tickets)) {
            return ids;
        }

        for (MyListenBookTicketResponse.BookTicket ticket : tickets) {
            // Each ticket adds its coupon id in list order.
            ids.put(ticket.getCoupon_id());
        }

        return ids;
    }

}
