/*
 * Pays for a selection of episodes. When allItems is non-empty, it first redeems listening tickets
 * for them and then pays for selectedItems. fillSelection stores both lists, resolves the album id
 * and amount, and calls startTicketPay or dispatchPay. The ticket callback calls dispatchPay
 * afterwards whenever there is a selection, whether or not redemption worked. useResponse is
 * shared between that callback and finishTicketPay and decides whether redeemed items count as
 * bought. Each payment success and a redemption-only purchase end in finishTicketPay, which posts
 * a ProgramBuyState and records fees locally, as an album fee when multiSelect is set.
 */
package com.zaltatro.android.audiobook.ticket;

import com.zaltatro.android.audiobook.ticket.entity.MyListenBookTicketResponse;
import com.zaltatro.android.audiobook.ticket.entity.UseTicketResponse;
import com.zaltatro.android.audiobook.ticket.util.ListenBookTicketUtils;
import com.zaltatro.android.audiobook.helper.AudioBookLocalFeeUtils;
import com.zaltatro.android.audiobook.programselect.buy.ProgramBuyState;
import com.zaltatro.android.audiobook.ticket.callback.TicketReceiveCallback;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.netmusic.album.hbshare.util.HbShareUtils;
import com.zaltatro.common.dialog.base.BaseDialog;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.feeswitch.BookTypeUtils;
import com.zaltatro.common.musicfees.dispatch.QueueItem;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 多选集数购买的支付处理，可先用听书券兑换
 */
public class TicketSongPayDelegate extends BaseTicketList<QueueItem<KGSong>> {

    /**
     * It stays null until a redemption result arrives and is cleared on each fillSelection, so an
     * earlier result never counts for a new purchase.
     */
    private UseTicketResponse useResponse = null;
    /**
     * The album the programs being bought belong to, 0 while none is known. Set on each
     * {@link #fillSelection} from the items' fee tasks.
     */
    private int albumId;

    public TicketSongPayDelegate(BaseDialog dialog, AbsFrameworkActivity activity) {
        super(dialog);
        this.activity = activity;
    }

    /**
     * 有用券兑换的集数时先用券兑换，兑换完成后再对选中的集数发起支付
     */
    @Override
    public void fillSelection(int payType, List<QueueItem<KGSong>> allItems, List<QueueItem<KGSong>> selectedItems) {
        this.allItems = allItems;
        this.selectedItems = selectedItems;
        // The selected items are tried first, then all items. For example, if no selected fee task
        // has a numeric id, the id comes from allItems.
        this.albumId = resolveAlbumId(selectedItems);
        if (this.albumId <= 0) {
            this.albumId = resolveAlbumId(allItems);
        }
        // The amount is computed from selectedItems only; the episodes in allItems go through
        // tickets, not payment.
        this.payAmount = PayJsonBuilder.countSongs(selectedItems);
        this.payType = payType;
        // A type 0 amount over the limit returns before the login name is read, so neither
        // redemption nor payment starts.
        if (payType == 0 && !PayJsonBuilder.checkPriceLimit(activity, payAmount)) {
            return;
        }
        this.userId = UserPrefs.getLoginAccountName();
        this.useResponse = null;

        // 1. 首先走券的流程
        if (CollectionUtils.isNotEmpty(allItems)) {
            startTicketPay();
        } else { // 2. 直接支付
            dispatchPay();
        }
    }

    /**
     * The album id of the first item whose fee task names a positive one, or 0. Every program in
     * one purchase comes from the same album, so the first is enough.
     */
    private static int resolveAlbumId(List<QueueItem<KGSong>> items) {
        if (items == null) {
            return 0;
        }
        for (QueueItem<KGSong> item : items) {
            long id;
            try {
                // A fee task whose album id is not numeric makes this throw NumberFormatException.
                id = AudioBookLocalFeeUtils.getSongFeeId(item);
            } catch (NumberFormatException e) {
                // A fee task without a numeric album id names no album; try the next item.
                continue;
            }
            if (id > 0) {
                // The long id is narrowed to int for the albumId field.
                return (int) id;
            }
        }
        return 0;
    }

    public void dispatchPay() {
        // 不同支付走不同的分支
        switch (payType) {
            case 60:
            case 41:
                payWithOrder();
                break;
            case 0:
                requestOrderNo();
                break;
        }
    }

    /**
     * 使用听书卷
     */
    public void startTicketPay() {
        // The pay state starts before the ticket info is checked and is stopped with the outcome
        // in the redemption callback.
        getPayState().start(bizId, 10);
        MyListenBookTicketResponse ticketResponse = ticketInfo;
        // Only ticket info with status 1 leads to redemption. Otherwise the error is logged and
        // neither redemption nor payment follows.
        if (ticketResponse != null && ticketResponse.getStatus() == 1) {
            // It asks for as many tickets as there are episodes to redeem.
            useTickets(allItems, ticketResponse.getUseTickets(allItems.size()));
        } else {
            DebugLog.error("PayAudioExcuteDeleagte", "startTicketPay params err.");
        }
    }

    /**
     * 根据听书券ID兑换
     *
     * @param ts         用券兑换的集数
     * @param useTickets 使用的听书券
     */
    private void useTickets(final List<QueueItem<KGSong>> ts,
                            final List<MyListenBookTicketResponse.BookTicket> useTickets) {
        // Loading is hidden in the callback only when redemption fails or nothing is left to pay.
        // Otherwise it stays shown for the payment that follows.
        showLoading();
        ListenBookTicketManager.getInstance().useTickets(ListenBookTicketUtils.toCouponIds(useTickets),
                PayJsonBuilder.buildSongsJsonNoPrice(ts), new TicketReceiveCallback() {
                    @Override
                    public void onResult(Object o) {
                        handleUseResult((UseTicketResponse) o);
                    }

                    public void handleUseResult(final UseTicketResponse response) {
                        // This is read before anything else in the callback and decides whether
                        // redemption alone ends the purchase.
                        boolean hasSelection = CollectionUtils.isNotEmpty(selectedItems);
                        useResponse = response;
                        if (response != null && response.getStatus() == 1) {
                            getPayState().stop(true);
                            ToastUtils.show(KGCommonApplication.getContext(), "听书券兑换成功");
                            // Fees for the redeemed episodes are recorded right away under the
                            // resolved album id.
                            AudioBookLocalFeeUtils.insertSongFeesWithAlbumAsync(allItems, albumId);
                            // With nothing selected, no payment callback will run, so
                            // finishTicketPay is called here to publish the purchase.
                            if (!hasSelection) {
                                hideLoading();
                                HbShareUtils.notifyPurchase(loader);
                                finishTicketPay();
                            }
                            if (ticketCallback != null) {
                                // true tells the callback that redemption alone completed the
                                // purchase.
                                ticketCallback.onTicketExchanged(!hasSelection);
                            }
                        } else {
                            getPayState().stop(false);
                            hideLoading();
                            ToastUtils.show(KGCommonApplication.getContext(), "听书券兑换失败");
                            // After a failure the ticket list is queried again with no callback.
                            ListenBookTicketManager.getInstance().queryMyTickets((TicketReceiveCallback) null);
                        }
                        // Payment goes ahead even after a failed redemption. useResponse then
                        // keeps the redeemed items out of finishTicketPay.
                        if (hasSelection) {
                            dispatchPay();
                        }
                    }
                });
    }

    @Override
    protected void onAlipaySuccess() {
        super.onAlipaySuccess();
        finishTicketPay();
    }

    @Override
    protected void onWxPaySuccess() {
        super.onWxPaySuccess();
        finishTicketPay();
    }

    @Override
    protected void onCardPaySuccess() {
        super.onCardPaySuccess();
        finishTicketPay();
    }

    private void finishTicketPay() {
        ProgramBuyState state = new ProgramBuyState(true);

        // 更新购买数据（可能包含券兑换的集数）
        List<QueueItem<KGSong>> list = new ArrayList<>();
        int remainCount = 0;
        // Redeemed items count only after a successful redemption. For example, 3 redeemed and 2
        // paid give boughtCount 5 and a five-song list.
        if (CollectionUtils.isNotEmpty(allItems) && useResponse != null && useResponse.getStatus() == 1) {
            remainCount += allItems.size();
            list.addAll(allItems);
        }
        if (CollectionUtils.isNotEmpty(selectedItems)) {
            list.addAll(selectedItems);
        }

        state.getPriceInfo().boughtCount = remainCount + selectedItems.size();
        state.getPriceInfo().status = 1;

        state.setSongs(list);
        EventBus.getDefault().post(state);
        HbShareUtils.notifyPurchase(loader);

        // When multiSelect is not set, per-song fees are recorded for the paid selection only,
        // because the redeemed ones were recorded in the ticket callback.
        if (multiSelect) { //全集购买
            AudioBookLocalFeeUtils.insertAlbumFeeAsync(this.albumId);
        } else {
            AudioBookLocalFeeUtils.insertSongFeesAsync(selectedItems, this.albumId);
        }
    }

    @Override
    protected void onPaySuccess() {
        super.onPaySuccess();
    }

    @Override
    String getBizType() {
        // multiSelect alone chooses between the album and single book type names.
        return BookTypeUtils.getBookTypeName(multiSelect);
    }

    @Override
    JSONObject buildOrderJson() {
        return PayJsonBuilder.buildPayParams(payType, payAmount);
    }

    @Override
    JSONObject buildPayJson() {
        // An album purchase pays for one album object. Otherwise per-song JSON is built with the
        // resolved albumId.
        return multiSelect ? buildAlbumPayObject() : PayJsonBuilder.buildSongPayJsonList(selectedItems, albumId);
    }

    @Override
    public JSONArray buildTicketsJson() {
        return multiSelect ? buildAlbumArray() : PayJsonBuilder.buildSongsGoodsJson(selectedItems, albumId);
    }

    /**
     * One album goods entry, with id and album_id both set to albumId and an empty name and hash.
     * A JSONException is only printed, leaving the array empty.
     */
    private JSONArray buildAlbumArray() {
        JSONArray array = new JSONArray();
        try {
            JSONObject song = new JSONObject();
            song.put("type", "album");
            song.put("id", albumId);
            song.put("name", "");
            song.put("hash", "");
            song.put("album_id", albumId);
            array.put(song);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    /**
     * This mirrors buildAlbumArray, but hash is the number 0 here, and the entry is wrapped under
     * goods with a subject.
     */
    private JSONObject buildAlbumPayObject() {
        JSONObject payObject = new JSONObject();
        try {
            payObject.put("subject", "酷狗音乐-专辑购买");// 主题
            JSONArray array = new JSONArray();
            JSONObject song = new JSONObject();
            song.put("type", "album");
            song.put("id", albumId);
            song.put("hash", 0);
            song.put("album_id", albumId);
            array.put(song);
            payObject.put("goods", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payObject;
    }

    @Override
    public void cancelSubscriptions() {
        super.cancelSubscriptions();
    }
}
