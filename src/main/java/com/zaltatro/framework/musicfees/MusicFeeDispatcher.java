package com.zaltatro.framework.musicfees;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.musicfees.entity.KuBiBuyInfo;

/**
 * Opens the buy page (MusicBuyWebActivity, the billing service's web page) for a song, MV or
 * membership, with what the page shows: how it was reached (from type, pay type, source), the item
 * (hash, goods id, name), the text of its dialog and the error that led there. Opening the page
 * grants nothing: only the billing service's answer does. Without a page to open, nothing opens.
 */
public class MusicFeeDispatcher {
    private static final String TAG = "MusicFeeDispatcher";
    private static final String BUY_PAGE = "com.zaltatro.framework.musicfees.ui.MusicBuyWebActivity";

    private static Intent buyPage(int fromType, int payType, String hash) {
        Intent intent = new Intent();
        intent.setClassName(KGCommonApplication.getAppPackageName(), BUY_PAGE);
        intent.putExtra("from_type", fromType);
        intent.putExtra("pay_type", payType);
        intent.putExtra("hash", hash);
        return intent;
    }

    private static void open(Context context, Intent intent) {
        Context starter = context != null ? context : KGCommonApplication.getContext();
        if (!(starter instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            starter.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DebugLog.d(TAG, "no buy page: " + e.getMessage());
        }
    }

    private static void putInfo(Intent intent, KuBiBuyInfo info) {
        if (info != null) {
            intent.putExtra("kubi_buy_info", info);
        }
    }

    /** The buy page of the goods res, after the error errorCode. */
    public static void dispatch(Context context, int fromType, int payType, String hash, int res, String errorCode) {
        Intent intent = buyPage(fromType, payType, hash);
        intent.putExtra("good_id", res);
        intent.putExtra("error_code", errorCode);
        open(context, intent);
    }

    /** The buy page reached from a fee bar: its source and kind, the bar's text and extra. */
    public static void dispatch(Context context, int source, int kind, String content, KuBiBuyInfo info,
                                String dialogText, String extra) {
        Intent intent = buyPage(1, kind, null);
        intent.putExtra("funnel_source_id", source);
        intent.putExtra("content", content);
        intent.putExtra("dialog_text", dialogText);
        intent.putExtra("extra", extra);
        putInfo(intent, info);
        open(context, intent);
    }

    /**
     * The buy page at url (a banner's own page), reached from fromType: the statistics key, the
     * product it counts for, whether the item asks for payment, its name and extra.
     */
    public static void dispatch(Context context, int fromType, String statKey, int productId, boolean needPay,
                                String url, String name, String payExtra) {
        Intent intent = buyPage(fromType, 1, null);
        intent.putExtra("web_url", url);
        intent.putExtra("stat_key", statKey);
        intent.putExtra("good_id", productId);
        intent.putExtra("need_pay", needPay);
        intent.putExtra("song_name", name);
        intent.putExtra("extra", payExtra);
        open(context, intent);
    }

    public static void dispatchWithDetail(Context context, String hash, int res, String label, KuBiBuyInfo info,
                                          String dialogText, String errorCode) {
        Intent intent = buyPage(1, 2, hash);
        intent.putExtra("good_id", res);
        intent.putExtra("h5_title", label);
        intent.putExtra("dialog_text", dialogText);
        intent.putExtra("error_code", errorCode);
        putInfo(intent, info);
        open(context, intent);
    }

    public static void dispatchWithInfo(Context context, int fromType, int payType, String hash, int res,
                                        String label, KuBiBuyInfo info, String errorCode) {
        Intent intent = buyPage(fromType, payType, hash);
        intent.putExtra("good_id", res);
        intent.putExtra("h5_title", label);
        intent.putExtra("error_code", errorCode);
        putInfo(intent, info);
        open(context, intent);
    }

    public static void dispatchResult(Context context, int fromType, int payType, int res, String hash, int source,
                                      String feeSession) {
        Intent intent = buyPage(fromType, payType, hash);
        intent.putExtra("good_id", res);
        intent.putExtra("funnel_source_id", source);
        intent.putExtra("fee_session", feeSession);
        open(context, intent);
    }

    public static void dispatchStart(Context context, int fromType, int payType, String hash, int source,
                                     String feeSession) {
        Intent intent = buyPage(fromType, payType, hash);
        intent.putExtra("funnel_source_id", source);
        intent.putExtra("fee_session", feeSession);
        open(context, intent);
    }

    /**
     * The buy page opened from a membership prompt, with the prompt's statistics: its kind (the
     * source), category and remark.
     */
    public static void startPurchase(Context context, int fromType, int payType, String hash, int source,
                                     String category, String remark) {
        Intent intent = buyPage(fromType, payType, hash);
        intent.putExtra("funnel_source_id", source);
        intent.putExtra("category", category);
        intent.putExtra("remark", remark);
        open(context, intent);
    }

    /**
     * The buy page opened from the listen-prompt bar over a paid song: the song's key, the module the
     * prompt counts under (the source), where the song came from, and the song's hash.
     */
    public static void startListenPromptFee(Context context, String songKey, int source, String statSource,
                                            KuBiBuyInfo info, String extra, String hash) {
        Intent intent = buyPage(1, 1, hash);
        intent.putExtra("stat_key", songKey);
        intent.putExtra("funnel_source_id", source);
        intent.putExtra("source_path", statSource);
        intent.putExtra("extra", extra);
        putInfo(intent, info);
        open(context, intent);
    }

    /** The buy page itself, reached from fromType, paying with payType (e.g. the recharge page). */
    public static void openPayPage(Context context, int fromType, int payType) {
        open(context, buyPage(fromType, payType, null));
    }

    /** The buy page itself, reached from fromType, paying with payType, counted under the source. */
    public static void startMusicFeePage(Context context, int fromType, int payType, int source) {
        Intent intent = buyPage(fromType, payType, null);
        intent.putExtra("funnel_source_id", source);
        open(context, intent);
    }

    /** The buy page of an order the user placed earlier and left unpaid (the order as JSON). */
    public static void dispatchOrder(Context context, String orderJson) {
        Intent intent = buyPage(1, 1, null);
        intent.putExtra("order", orderJson);
        open(context, intent);
    }

    /** The VIP page: how it was reached (from type, pay type), the membership (vipType), the goods and the source. */
    public static void openVipPage(Context context, int fromType, int payType, int vipType, int goodsId, int source) {
        Intent intent = buyPage(fromType, payType, null);
        intent.putExtra("vip_type", vipType);
        intent.putExtra("good_id", goodsId);
        intent.putExtra("funnel_source_id", source);
        open(context, intent);
    }

    /** The VIP page at url (a dialog's own page, e.g. the annual membership's), with its extra. */
    public static void openVipPage(Context context, String url, String payExtra) {
        Intent intent = buyPage(1, 1, null);
        intent.putExtra("web_url", url);
        intent.putExtra("extra", payExtra);
        open(context, intent);
    }

    /**
     * The VIP page at url (an ad's own page), reached from fromType: the statistics key, the goods,
     * whether it is to be paid, the item's name, the page path that led there and the extra.
     */
    public static void openVipWithUrl(Context context, int fromType, String statKey, int productId, boolean needPay,
                                      String url, String name, String sourcePath, String payExtra) {
        Intent intent = buyPage(fromType, 1, null);
        intent.putExtra("web_url", url);
        intent.putExtra("stat_key", statKey);
        intent.putExtra("good_id", productId);
        intent.putExtra("need_pay", needPay);
        intent.putExtra("song_name", name);
        intent.putExtra("source_path", sourcePath);
        intent.putExtra("extra", payExtra);
        open(context, intent);
    }

    /** The VIP page reached from fromType, paying with payType, for the membership vipType, from the page path. */
    public static void openVip(Context context, int fromType, int payType, int vipType, String sourcePath) {
        Intent intent = buyPage(fromType, payType, null);
        intent.putExtra("vip_type", vipType);
        intent.putExtra("source_path", sourcePath);
        open(context, intent);
    }

    /**
     * The membership's buy page reached from a prompt: its statistics key, source (the prompt's kind),
     * the song's hash where there is one, the kubi price, the dialog's text and the prompt's remark.
     */
    public static void openVipPurchase(Context context, String statKey, int source, String hash, KuBiBuyInfo info,
                                       String dialogText, String remark) {
        Intent intent = buyPage(1, 1, hash);
        intent.putExtra("stat_key", statKey);
        intent.putExtra("funnel_source_id", source);
        intent.putExtra("dialog_text", dialogText);
        intent.putExtra("remark", remark);
        putInfo(intent, info);
        open(context, intent);
    }

    /** The page that upgrades the membership (vipType) of the user. */
    public static void dispatchUpgrade(Context context, int fromType, int payType, int vipType, String hash,
                                       int source, String feeSession) {
        Intent intent = buyPage(fromType, payType, hash);
        intent.putExtra("vip_type", vipType);
        intent.putExtra("funnel_source_id", source);
        intent.putExtra("fee_session", feeSession);
        open(context, intent);
    }

    /**
     * The music package's buy page for the user (userType), paying with payType, for the item of
     * the statistics key, counted for the product.
     */
    public static void startPackagePay(Context context, int userType, int payType, String statKey, int productId,
                                       String payExtra) {
        Intent intent = buyPage(1, payType, null);
        intent.putExtra("user_type", userType);
        intent.putExtra("stat_key", statKey);
        intent.putExtra("good_id", productId);
        intent.putExtra("extra", payExtra);
        open(context, intent);
    }

    /**
     * The buy page of a song, reached from fromType: its statistics key, the product it counts for,
     * whether the song asks for payment, and, where known, its hash, name, kubi price and dialog text.
     */
    public static void startPay(Context context, int fromType, String statKey, int productId, boolean needPay,
                                String hash, String name, KuBiBuyInfo info, String dialogText, String payExtra) {
        Intent intent = buyPage(fromType, 1, hash);
        intent.putExtra("stat_key", statKey);
        intent.putExtra("good_id", productId);
        intent.putExtra("need_pay", needPay);
        intent.putExtra("song_name", name);
        intent.putExtra("dialog_text", dialogText);
        intent.putExtra("extra", payExtra);
        putInfo(intent, info);
        open(context, intent);
    }

    /** The membership's buy page (vipType), reached from source. */
    public static void startVipPurchase(Context context, int fromType, int payType, int vipType, String hash,
                                        int source, String feeSession) {
        dispatchUpgrade(context, fromType, payType, vipType, hash, source, feeSession);
    }

    /** The buy page of one item (an MV or song) by its hash and name. */
    public static void startPayment(Context context, int fromType, int payType, String hash, int source,
                                    String name) {
        Intent intent = buyPage(fromType, payType, hash);
        intent.putExtra("funnel_source_id", source);
        intent.putExtra("song_name", name);
        open(context, intent);
    }

    /** The buy page reached from a download prompt: its statistics key, source and the tasks' source. */
    public static void dispatchPurchase(Context context, int fromType, int payType, String statKey, int source,
                                        String from) {
        Intent intent = buyPage(fromType, payType, null);
        intent.putExtra("stat_key", statKey);
        intent.putExtra("funnel_source_id", source);
        intent.putExtra("extra", from);
        open(context, intent);
    }

    /** The membership's buy page (vipType) reached from a download prompt, as {@link #dispatchPurchase}. */
    public static void dispatchMemberPurchase(Context context, int fromType, int payType, int vipType, String statKey,
                                              int source, String from) {
        Intent intent = buyPage(fromType, payType, null);
        intent.putExtra("vip_type", vipType);
        intent.putExtra("stat_key", statKey);
        intent.putExtra("funnel_source_id", source);
        intent.putExtra("extra", from);
        open(context, intent);
    }

    /** The buy page with the message as its dialog's text. */
    public static void showMessage(Context context, int fromType, int payType, int vipType, String message,
                                   int source, String clientKey) {
        Intent intent = buyPage(fromType, payType, null);
        intent.putExtra("vip_type", vipType);
        intent.putExtra("dialog_text", message);
        intent.putExtra("funnel_source_id", source);
        intent.putExtra("client_key", clientKey);
        open(context, intent);
    }

    /** The page that recharges the coin balance to pay price (yuan) for the item titled title. */
    public static void showCoinRecharge(Context context, int fromType, float price, String title, String trace,
                                        boolean canShowMusic) {
        Intent intent = buyPage(fromType, 3, null);
        intent.putExtra("price", price);
        intent.putExtra("song_name", title);
        intent.putExtra("trace", trace);
        intent.putExtra("can_show_music", canShowMusic);
        open(context, intent);
    }
}
