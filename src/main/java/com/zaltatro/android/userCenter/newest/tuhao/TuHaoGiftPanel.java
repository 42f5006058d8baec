/*
 * Drives the gift-entry section of a user's page. bindViews looks up the album entry, VIP entry
 * and tip views and attaches click handlers, refresh loads followers and gift info on io threads
 * and binds them on the main thread, and entry clicks open either a status dialog (when the viewer
 * owns the page) or a claim dialog. The panel is the claim dialogs' callback, so a confirm runs
 * giveGift on an io thread, checks the result, refreshes and reopens the dialog with the returned
 * count. Every Rx subscription goes into one list that onViewShown and onDestroy cancel and empty.
 * bindViews has to run before onViewShown, refresh and the entry show/hide calls, and entry clicks
 * need giftEntity from a completed loadGiftEntity.
 */
package com.zaltatro.android.userCenter.newest.tuhao;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.asset.AssetDataChangeEvent;
import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.guesthead.GuestHeadDelegate;
import com.zaltatro.android.userCenter.newest.tuhao.entity.TuHaoFollowersEntity;
import com.zaltatro.android.userCenter.newest.tuhao.entity.TuHaoGiveReslut;
import com.zaltatro.android.userCenter.newest.tuhao.entity.TuHaoInfoEntity;
import com.zaltatro.android.useraccount.AccountUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.badge.TimeUtil;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.share.action.ImageShareTarget;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class TuHaoGiftPanel implements RedPacketDialogListener {

    /**
     * Owner of the page; compared with UserPrefs.getValidUserId() to pick owner or visitor
     * behaviour, and passed to every fetch and trace.
     */
    private long userId;
    private DelegateFragment fragment;
    private GuestHeadDelegate tuHaoListener;
    private View rootView, albumEntry, vipEntry, tipView;
    private ImageView avatarView;
    private TextView albumCountView, vipCountView;
    /**
     * Last followers result that passed every check in loadFollowers; notifyGiftUpdated replays
     * it.
     */
    private TuHaoFollowersEntity followersEntity;
    /**
     * Latest gift info from loadGiftEntity; dialogs and claims read it, and claim results change
     * it in place through clearSecondary, reset, setCover and setSubtitle.
     */
    private TuHaoInfoEntity giftEntity;
    /**
     * Every subscription started by this panel; unsubscribeAll cancels and empties it.
     */
    private ArrayList<Subscription> subscriptions;
    /**
     * Passed as extra text to claim dialogs and to ImageShareTarget.
     */
    private String source;
    /**
     * Current claim dialog; the old one is dismissed before this reference is replaced, so only
     * one claim dialog is on screen.
     */
    private TuHaoDialog dialog;
    /**
     * Reported with traces through setPosition.
     */
    private int index;

    public TuHaoGiftPanel(DelegateFragment fragment, GuestHeadDelegate delegate, long userId) {
        this.fragment = fragment;
        this.tuHaoListener = delegate;
        this.userId = userId;
        subscriptions = new ArrayList<>();
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * The four listeners are attached even when the feature is switched off; in that case only the
     * root view is hidden.
     */
    public void bindViews(View parent) {
        rootView = parent.findViewById(R.id.jox);
        albumEntry = parent.findViewById(R.id.jk5);
        vipEntry = parent.findViewById(R.id.jk9);
        tipView = parent.findViewById(R.id.jkb);
        avatarView = parent.findViewById(R.id.jk7);
        albumCountView = parent.findViewById(R.id.jk8);
        vipCountView = parent.findViewById(R.id.jka);
        tipView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // data collection must never break the click itself
                try {
                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable e) {
                }
                // Opening the page leaves the tip visible; only the close button hides it.
                TuHaoTrace.newTrace(EasyTraceKeys.TUHAO_TIP_CLICK).setIvar1("点击进入").report();
                TuHaoNavigator.openActivityPage(fragment, false, userId);
            }
        });
        parent.findViewById(R.id.jkc).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable e) {
                }
                TuHaoTrace.newTrace(EasyTraceKeys.TUHAO_TIP_CLICK).setIvar1("点击关闭").report();
                // Storing the close time makes onViewShown keep the tip hidden until getResetDays
                // days have passed since this click.
                PlayerUtils.hideViews(tipView);
                SettingPreferences.getInstance().setTuhaoTrickTipLastShowTime(System.currentTimeMillis());
            }
        });
        vipEntry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable e) {
                }
                TuHaoTrace.newTrace(EasyTraceKeys.TUHAO_ENTRY_CLICK).setOwnerState(userId).setPosition(index)
                        .setIvar1("vip挂件").report();
                // A click always starts with a disciple count of 0; only a successful claim passes
                // a server count.
                showVipReceive();
            }
        });
        albumEntry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable e) {
                }
                TuHaoTrace.newTrace(EasyTraceKeys.TUHAO_ENTRY_CLICK).setOwnerState(userId).setPosition(index)
                        .setIvar1("专辑挂件").report();
                showAlbumReceive();
            }
        });
        if (!TuHaoConfig.isTuHaoEnabled()) {
            PlayerUtils.hideViews(rootView);
        }
    }

    /**
     * Blocks the claim with the configured limit text only when code is exactly 50226; any other
     * value, including 0, lets it proceed.
     */
    private boolean checkPeriodLimit(int code) {
        boolean ret;
        if (code == 50226) {
            fragment.showToast(TuHaoConfig.getGiftLimitText());
            ret = false;
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * Passes when the relation is type three per TuHaoNavigator or friendOnly is anything other
     * than 2; otherwise shows a toast and blocks.
     */
    private boolean checkFriendOnly(int friendOnly) {
        boolean ret;
        if (TuHaoNavigator.isTypeThree(tuHaoListener.getRelation())
                || friendOnly != 2) {
            ret = true;
        } else {
            fragment.showToast("仅限TA的好友领取哦，快加TA为好友吧");
            ret = false;
        }
        return ret;
    }

    private void showAlbumReceive() {
        showReceiveDialog(0);
    }

    /**
     * disciples is 0 from a click and the server's total_count after a successful claim; it is
     * handed to the dialog through onDiscipleCountChanged.
     */
    private void showReceiveDialog(int disciples) {
        // the owner of the page only sees the status dialog
        if (userId == UserPrefs.getValidUserId()) {
            TuhaoAlbumDialog albumDialog = new TuhaoAlbumDialog(fragment.getContext());
            albumDialog.bindAlbumStatus(giftEntity);
            albumDialog.setListener(dialogCallback);
            albumDialog.show();
            return;
        }
        // When reset is true the friend check is skipped, but the period check still runs: reset
        // true with getCode 50226 shows the limit toast and no dialog opens.
        boolean reset = giftEntity.isSecondaryReset();
        if (!reset) {
            if (!checkFriendOnly(giftEntity.getIndex())) {
                return;
            }
        }
        if (!checkPeriodLimit(giftEntity.getCode())) {
            return;
        }
        // Without this dismiss the old dialog would stay on screen after its reference is
        // overwritten.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (reset) {
            dialog = new TuHaoReceiveSuccessDialog(fragment.getContext());
            reportTrace(EasyTraceKeys.TUHAO_ALBUM_RECEIVED);
        } else {
            dialog = new AlbumRedPacketDialog(fragment.getContext());
            reportTrace(EasyTraceKeys.TUHAO_ALBUM_DIALOG_SHOW);
        }
        // Setting this panel as callback routes the dialog's confirms to onAlbumConfirmed,
        // onVipConfirmed, onDismiss, onReceiveConfirmed and onMemberClicked.
        dialog.setCallback(this);
        dialog.setExtraText(source);
        dialog.setTuHaoInfo(giftEntity);
        dialog.onDiscipleCountChanged(disciples);
        dialog.show();
    }

    /**
     * Adds giftEntity's size and avatar as ivar1 and ivar2, so it needs giftEntity set.
     */
    private void reportTrace(EasyTraceEvent event) {
        TuHaoTrace.newTrace(event).setOwnerState(userId).setPosition(index)
                .setIvar1(String.valueOf(giftEntity.getSize()))
                .setIvar2(giftEntity.getAvatar())
                .report();
    }

    /**
     * Same trace without the gift fields; used for VIP events.
     */
    private void reportEvent(EasyTraceEvent event) {
        TuHaoTrace.newTrace(event).setOwnerState(userId).setPosition(index).report();
    }

    private void showVipReceive() {
        showVipDialog(0);
    }

    /**
     * Mirrors showReceiveDialog but reads isReset, getRank for the friend check and getFlag for
     * the period check, and builds the VIP dialog classes.
     */
    private void showVipDialog(final int disciples) {
        if (userId == UserPrefs.getValidUserId()) {
            TuhaoAlbumDialog albumDialog = new TuhaoAlbumDialog(fragment.getContext());
            albumDialog.bindVipStatus(giftEntity);
            albumDialog.setListener(dialogCallback);
            albumDialog.show();
            return;
        }
        boolean reset = giftEntity.isReset();
        if (!reset) {
            if (!checkFriendOnly(giftEntity.getRank())) {
                return;
            }
        }
        if (!checkPeriodLimit(giftEntity.getFlag())) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (reset) {
            dialog = new RedPacketReceivedDialog(fragment.getContext());
            reportEvent(EasyTraceKeys.TUHAO_VIP_RECEIVED);
        } else {
            dialog = new VipRedPacketDialog(fragment.getContext());
            reportEvent(EasyTraceKeys.TUHAO_VIP_DIALOG_SHOW);
        }
        dialog.setCallback(this);
        dialog.setExtraText(source);
        dialog.setTuHaoInfo(giftEntity);
        dialog.onDiscipleCountChanged(disciples);
        dialog.show();
    }

    /**
     * Each entry is shown only when the entity has the matching data and its config switch is on,
     * otherwise hidden. Counts above 99 are capped in text: 99 shows "99", 150 shows "99+". Each
     * shown entry reports an entry-show trace.
     */
    private void bindGiftEntity(TuHaoInfoEntity entity) {
        giftEntity = entity;
        if (entity.hasDesc() && TuHaoConfig.isGiftEnabled()) {
            com.bumptech.glide.Glide.with(fragment)
                    .load(entity.getThumbUrl())
                    .placeholder(R.drawable.chp)
                    .into(avatarView);
            int length = entity.getLength();
            if (length <= 99) {
                albumCountView.setText(String.valueOf(length));
            } else {
                albumCountView.setText("99+");
            }
            PlayerUtils.showViews(albumEntry);
            TuHaoTrace.newTrace(EasyTraceKeys.TUHAO_ENTRY_SHOW).setOwnerState(userId).setPosition(index)
                    .setIvar1("专辑挂件").report();
        } else {
            PlayerUtils.hideViews(albumEntry);
        }
        // giftEntity is the same object as entity after the assignment above.
        if (giftEntity.hasLink() && TuHaoConfig.isRankingEnabled()) {
            int total = entity.getTotal();
            if (total <= 99) {
                vipCountView.setText(String.valueOf(total));
            } else {
                vipCountView.setText("99+");
            }
            PlayerUtils.showViews(vipEntry);
            TuHaoTrace.newTrace(EasyTraceKeys.TUHAO_ENTRY_SHOW).setOwnerState(userId).setPosition(index)
                    .setIvar1("vip挂件").report();
        } else {
            PlayerUtils.hideViews(vipEntry);
        }
    }

    /**
     * Posting to the root view runs the work on the main thread through the view's queue; pending
     * loads are cancelled and both entries hidden until a later refresh binds them again.
     */
    public void onViewShown() {
        if (!TuHaoConfig.isTuHaoEnabled()) {
            return;
        }
        rootView.post(new Runnable() {

            @Override
            public void run() {
                unsubscribeAll();
                PlayerUtils.hideViews(albumEntry, vipEntry);
                long least = System.currentTimeMillis();
                long last = SettingPreferences.getInstance().getTuhaoTrickTipLastShowTime();
                // Example: with reset days 7 and the tip closed 3 days ago the tip stays hidden;
                // after 7 or more days it is shown and reported.
                if (TimeUtil.daysBetween(least, last) >= TuHaoConfig.getResetDays()) {
                    TuHaoTrace.newTrace(EasyTraceKeys.TUHAO_TIP_SHOW).report();
                    PlayerUtils.showViews(tipView);
                } else {
                    PlayerUtils.hideViews(tipView);
                }
            }
        });
    }

    /**
     * Both loads run independently and each adds its own subscription.
     */
    public void refresh() {
        if (!TuHaoConfig.isTuHaoEnabled()) {
            return;
        }
        loadFollowers();
        loadGiftEntity();
    }

    /**
     * Fetches on an io thread with arguments 1 and 3. The result is kept and pushed to the
     * listener only when status is 1, data is present, total_count is non-zero and the fans list
     * is non-empty; otherwise, or on error, the previous followersEntity stays.
     */
    public void loadFollowers() {
        Subscription subscription = rx.Observable
                .just(userId)
                .observeOn(Schedulers.io())
                .map(new Func1<Long, TuHaoFollowersEntity>() {

                    @Override
                    public TuHaoFollowersEntity call(Long longs) {
                        return TuHaoApi.fetchFollowers(longs, 1, 3);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TuHaoFollowersEntity>() {

                    @Override
                    public void call(TuHaoFollowersEntity entity) {
                        if (entity != null && entity.getStatus() == 1) {
                            if (entity.getData() != null && entity.getData().getTotal_count() != 0) {
                                if (entity.getData().getFans() != null && entity.getData().getFans().size() != 0) {
                                    followersEntity = entity;
                                    if (tuHaoListener != null) {
                                        tuHaoListener.updataTuHaoGift(entity);
                                    }
                                }
                            }
                        }
                    }
                }, new Action1<Throwable>() {

                    @Override
                    public void call(Throwable throwable) {
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Hides the tip on the main thread first, then fetches on an io thread and binds on the main
     * thread. A null result or an error leaves the previous binding untouched.
     */
    public void loadGiftEntity() {
        Subscription subscription = rx.Observable
                .just(userId)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Long, Long>() {

                    @Override
                    public Long call(Long aLong) {
                        PlayerUtils.hideViews(tipView);
                        return aLong;
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<Long, TuHaoInfoEntity>() {

                    @Override
                    public TuHaoInfoEntity call(Long aLong) {
                        return TuHaoApi.fetchGiftInfo(aLong);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TuHaoInfoEntity>() {

                    @Override
                    public void call(TuHaoInfoEntity entity) {
                        if (entity != null) {
                            bindGiftEntity(entity);
                        }
                    }
                }, new Action1<Throwable>() {

                    @Override
                    public void call(Throwable throwable) {
                    }
                });
        subscriptions.add(subscription);
    }

    public void onDestroy() {
        unsubscribeAll();
    }

    /**
     * Clearing after cancelling keeps the list from growing across repeated refreshes.
     */
    private void unsubscribeAll() {
        Iterator<Subscription> iterator = subscriptions.iterator();
        while (iterator.hasNext()) {
            Subscription subscription = iterator.next();
            RxUtils.unsubscribeAll(subscription);
        }
        subscriptions.clear();
    }

    /**
     * Replays the cached followers without fetching; does nothing until a loadFollowers call has
     * succeeded.
     */
    public void notifyGiftUpdated() {
        if (!TuHaoConfig.isTuHaoEnabled()) {
            return;
        }
        if (followersEntity != null) {
            tuHaoListener.updataTuHaoGift(followersEntity);
        }
    }

    /**
     * Runs on an io thread. A relation that isNotTypeOneOrThree first needs a successful follow
     * through the listener. An empty id is replaced by fetchReceiveId; if that is empty too, null
     * is returned, which checkGiveResult reports as a busy network.
     */
    private TuHaoGiveReslut giveGift(String id, String title, String link) {
        int relation = tuHaoListener.getRelation();
        if (TuHaoNavigator.isNotTypeOneOrThree(relation)) {
            boolean update = tuHaoListener.updateFollowStatus(userId, relation, 1);
            if (!update) {
                // local code for a failed follow, shown without a toast
                TuHaoGiveReslut reslut = new TuHaoGiveReslut();
                reslut.setError_code(1000000);
                return reslut;
            }
        }
        if (TextUtils.isEmpty(id)) {
            id = TuHaoApi.fetchReceiveId();
        }
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        return TuHaoApi.receiveRedpacket(id, title, link);
    }

    /**
     * Returns silently without network. The claim reads the panel's giftEntity, passing cover,
     * desc and title as id, title and link.
     */
    @Override
    public void onAlbumConfirmed(TuHaoInfoEntity entity) {
        if (!DisplayUtils.checkNetwork(KGCommonApplication.getContext())) {
            return;
        }
        reportTrace(EasyTraceKeys.TUHAO_ALBUM_CLAIM_CLICK);
        fragment.showProgressDialog();
        Subscription subscription = rx.Observable
                .just(giftEntity)
                .observeOn(Schedulers.io())
                .map(new Func1<TuHaoInfoEntity, TuHaoGiveReslut>() {

                    @Override
                    public TuHaoGiveReslut call(TuHaoInfoEntity entity) {
                        return giveGift(entity.getCover(), entity.getDesc(), entity.getTitle());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TuHaoGiveReslut>() {

                    @Override
                    public void call(TuHaoGiveReslut reslut) {
                        fragment.dismissProgressDialog();
                        if (checkGiveResult(reslut)) {
                            // On success the asset change is broadcast, data is reloaded, the
                            // secondary state is cleared and the receive dialog is rebuilt with
                            // total_count; refresh replaces giftEntity only when its fetch
                            // completes later, so the dialog is built from the current object.
                            EventBus.getDefault().post(new AssetDataChangeEvent(true));
                            refresh();
                            giftEntity.clearSecondary();
                            showReceiveDialog(reslut.getData().getTotal_count());
                            reportTrace(EasyTraceKeys.TUHAO_ALBUM_RECEIVED);
                        } else if (reslut != null && !TextUtils.isEmpty(reslut.getGiveID())) {
                            // Storing the returned give id as cover lets the next attempt reuse it
                            // instead of calling fetchReceiveId.
                            giftEntity.setCover(reslut.getGiveID());
                        }
                    }
                }, new Action1<Throwable>() {

                    @Override
                    public void call(Throwable throwable) {
                        // On error only the progress dialog is closed; no toast is shown.
                        fragment.dismissProgressDialog();
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Passes subtitle, link and content as id, title and link. The main-thread step handles the UI
     * and returns success; the subscriber then refreshes user info on an io thread after every
     * completed attempt, success or failure.
     */
    @Override
    public void onVipConfirmed(TuHaoInfoEntity entity) {
        if (!DisplayUtils.checkNetwork(KGCommonApplication.getContext())) {
            return;
        }
        reportEvent(EasyTraceKeys.TUHAO_VIP_CLAIM_CLICK);
        fragment.showProgressDialog();
        Subscription subscription = rx.Observable
                .just(giftEntity)
                .observeOn(Schedulers.io())
                .map(new Func1<TuHaoInfoEntity, TuHaoGiveReslut>() {

                    @Override
                    public TuHaoGiveReslut call(TuHaoInfoEntity entity) {
                        return giveGift(entity.getSubtitle(), entity.getLink(), entity.getContent());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<TuHaoGiveReslut, Boolean>() {

                    @Override
                    public Boolean call(TuHaoGiveReslut reslut) {
                        fragment.dismissProgressDialog();
                        if (checkGiveResult(reslut)) {
                            giftEntity.reset();
                            refresh();
                            showVipDialog(reslut.getData().getTotal_count());
                            reportEvent(EasyTraceKeys.TUHAO_VIP_RECEIVED);
                            return true;
                        } else {
                            if (reslut != null && !TextUtils.isEmpty(reslut.getGiveID())) {
                                // Same reuse as the album claim, stored in subtitle.
                                giftEntity.setSubtitle(reslut.getGiveID());
                            }
                            return false;
                        }
                    }
                })
                .observeOn(Schedulers.io())
                .subscribe(new Action1<Boolean>() {

                    @Override
                    public void call(Boolean aBoolean) {
                        AccountUtils.refreshUserInfo(true);
                    }
                }, new Action1<Throwable>() {

                    @Override
                    public void call(Throwable throwable) {
                        fragment.dismissProgressDialog();
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * null shows the busy text. A status other than 1 returns false with a message chosen by error
     * code: 50225, 50214, 50226 and 50213 have their own texts, 1000000 shows none, any other code
     * shows the busy text. Status 1 also needs data, because callers read
     * getData().getTotal_count().
     */
    private boolean checkGiveResult(TuHaoGiveReslut result) {
        boolean ret;
        if (result == null) {
            ret = false;
            fragment.showToast("网络繁忙，请稍后重试");
        } else {
            if (result.getStatus() != 1) {
                if (result.getError_code() == 50225) {
                    fragment.showToast("你已经领过啦～");
                } else if (result.getError_code() == 50214) {
                    fragment.showToast("仅限TA的好友领取哦，快加TA为好友吧");
                } else if (result.getError_code() == 50226) {
                    fragment.showToast("每个周期内仅限领取3个人的礼物哦");
                } else if (result.getError_code() == 50213) {
                    fragment.showToast("已被抢光啦～");
                } else if (result.getError_code() != 1000000) {
                    fragment.showToast("网络繁忙，请稍后重试");
                }
                return false;
            }
            if (result.getData() != null) {
                ret = true;
            } else {
                ret = false;
                fragment.showToast("网络繁忙，请稍后重试");
            }
        }
        return ret;
    }

    /**
     * Reached from the success dialog's confirm; opens the asset page with argument 2.
     */
    @Override
    public void onDismiss() {
        TuHaoNavigator.openMyAssetMain(fragment, 2);
    }

    @Override
    public void onReceiveConfirmed() {
        TuHaoNavigator.openVip(fragment);
    }

    @Override
    public void onMemberClicked(TuHaoInfoEntity entity, int order) {
        openGiftDetail(entity, order);
    }

    /**
     * Unlike showEntry, hiding ignores the config switch.
     */
    public void hideEntry() {
        PlayerUtils.hideViews(rootView);
    }

    public void showEntry() {
        if (!TuHaoConfig.isTuHaoEnabled()) {
            return;
        }
        PlayerUtils.showViews(rootView);
    }

    /**
     * Shares the entity through ImageShareTarget with an initiator made from the fragment's page
     * key.
     */
    public void openGiftDetail(TuHaoInfoEntity entity, int order) {
        Initiator initiator = Initiator.create(fragment.getPageKey());
        new ImageShareTarget(entity, source, order).share(fragment.getContext(), initiator);
    }

    /**
     * Listener for the owner's status dialog; only onAlbumReport needs a network check.
     */
    private TuhaoAlbumDialog.AlbumDialogListener dialogCallback = new TuhaoAlbumDialog.AlbumDialogListener() {

        @Override
        public void onClaimAlbum(TuHaoInfoEntity entity, int position) {
            openGiftDetail(entity, position);
        }

        @Override
        public void onSupplementAlbum() {
            TuHaoNavigator.openMyAssetMain(fragment, 2);
        }

        @Override
        public void onAlbumReport() {
            if (!DisplayUtils.checkNetwork(KGCommonApplication.getContext())) {
                return;
            }
            TuHaoNavigator.openPayWebPage(fragment);
        }
    };
}
