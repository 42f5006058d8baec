/*
 * Runs the buy or download flow for the songs of a program album shown in a FeeBuyView. The
 * constructor takes the fee task and its fee state from the view and looks up a cached
 * PurchaseDetail. If there is none, or the id is not positive, it starts background loads of the
 * fee and the album data, and each load posts a ProgramInfoChangedEvent when it fills in the
 * detail. The auto-buy sign state is fetched only for audio programs. startPurchase either reports
 * that the songs are already downloaded, buys directly, or opens a ProgramSelectDialog. The pay
 * result comes back through EventBus as a ProgramBuyState in onEventMainThread, which downloads
 * the alternate songs, may ask for confirmation, and then reports the result and syncs the
 * favourite and the auto-buy contract. onDestroy undoes the registration, the dialog and the
 * pending requests.
 */
package com.zaltatro.framework.musicfees.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.zaltatro.android.audiobook.api.AudioBookApi;
import com.zaltatro.android.audiobook.entity.ProgramAlbumFeeModel;
import com.zaltatro.android.audiobook.programselect.AutoBuyContractManager;
import com.zaltatro.android.audiobook.programselect.ProgramFeeHelper;
import com.zaltatro.android.audiobook.programselect.ProgramSelectDialog;
import com.zaltatro.android.audiobook.programselect.buy.ProgramBuyState;
import com.zaltatro.android.audiobook.programselect.event.ProgramInfoChangedEvent;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.mymusic.program.ProgramFollowDb;
import com.zaltatro.android.mymusic.program.protocol.ProgramDetailSaver;
import com.zaltatro.android.mymusic.program.entity.LocalProgram;
import com.zaltatro.android.mymusic.program.sync.ProgramFavSyncer;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.feeswitch.MusicTypeFlags;
import com.zaltatro.common.musicfees.dispatch.QueueItem;
import com.zaltatro.common.useraccount.utils.SubscriptionUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.musicfees.DownloadListFeeTask;
import com.zaltatro.framework.musicfees.check.FeeGate;
import com.zaltatro.framework.musicfees.task.PurchaseDetail;
import com.zaltatro.framework.musicfees.task.PurchaseUtils;
import com.zaltatro.framework.musicfees.task.model.FeeSongState;
import com.zaltatro.framework.musicfees.ui.DialogUtils;
import com.zaltatro.framework.musicfees.ui.dialog2.delegate.contract.BuyListener;
import com.zaltatro.framework.musicfees.ui.pay.model.PriceInfo;
import com.zaltatro.framework.musicfees.ui.buy.view.FeeBuyView;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.framework.statistics.kpi.entity.KpiEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LoadProgramModeDelegate {
    private static final String tag = "LoadProgramModeDelegate";
    private FeeBuyView view;
    /**
     * Keeps the EventBus registration from happening twice and tells onDestroy whether it must
     * unregister.
     */
    private boolean registered = false;
    private DownloadListFeeTask musicModel;
    private FeeSongState feeInfo;
    /**
     * Shared detail that the background callbacks fill in and that isAudioProgram, syncProgramFee
     * and getProgramName read.
     */
    private PurchaseDetail programInfo;
    /**
     * False until the result of requestSignState arrives, and syncProgramFee chooses between
     * signing and unsigning from it.
     */
    private boolean hasSignedAutoBuy = false;
    /**
     * The three subscriptions are kept only so onDestroy can cancel requests that are still
     * pending.
     */
    private Subscription feeSubscription;
    private Subscription albumSubscription;
    private Subscription signSubscription;
    private ProgramSelectDialog programDialog;
    /**
     * Only updateCachedFileType changes this, setting it to 1; the code never resets it to 0.
     */
    private int cachedFileType = 0;

    public LoadProgramModeDelegate(FeeBuyView buyView) {
        view = buyView;
        musicModel = (DownloadListFeeTask) view.getFeeTask();
        feeInfo = musicModel.getFeeState();
        programInfo = PurchaseUtils.getDetail(getProgramId());
        // With no cached detail or a non-positive id, a blank detail carrying the id is made and
        // both loads start; with a cached detail only the sign state is requested, and only for
        // audio programs.
        if ((programInfo == null) || (getProgramId() <= 0)) {
            programInfo = new PurchaseDetail();
            programInfo.setAlbumId(getProgramId());
            loadProgramFee();
            loadAlbumInfo();
        } else if (isAudioProgram()) {
            requestSignState();
        }
    }

    private void registerEventBus() {
        // Repeated calls are harmless; only the first one registers.
        if (!registered) {
            registered = true;
            EventBus.getDefault().register(this);
        }
    }

    private void loadProgramFee() {
        // The fee request runs on the io scheduler and its result is delivered on the main thread,
        // so programInfo is only written from the main thread.
        feeSubscription = AudioBookApi.getAlbumFee(getProgramId()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ProgramAlbumFeeModel>() {
            @Override
            public void call(ProgramAlbumFeeModel result) {
                // A null result or null data leaves programInfo untouched and posts no event.
                if ((result != null) && (result.getData() != null)) {
                    programInfo.setBookCategory(result.getData().getIs_pay());
                    programInfo.setBookPrice(result.getData().getPay_price());
                    programInfo.setBookPrice(result.getData().getPay_res_type());
                    // Listeners are told to refresh once the category is set, and the sign state
                    // is requested after that because requestSignState checks the category through
                    // isAudioProgram.
                    EventBus.getDefault().post(new ProgramInfoChangedEvent(getProgramId()));
                    requestSignState();
                    if (DebugLog.DEBUG) {
                        DebugLog.d(tag, "isSingleAudioFee:" + result.isSingleAudioFee());
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Errors are only logged, so the detail keeps its defaults and no change event is
                // posted.
                throwable.printStackTrace();
                DebugLog.e(throwable);
            }
        });
    }

    private void loadAlbumInfo() {
        // The filter skips the album request when the user already follows the program and its
        // name is known; a filtered-out id emits nothing, so the subscriber below never runs.
        albumSubscription = Observable.just(getProgramId())
                .filter(new Func1<Integer, Boolean>() {
                    @Override
                    public Boolean call(Integer programId) {
                        return shouldRequestAlbum(programId);
                    }

                    private Boolean shouldRequestAlbum(Integer programId) {
                        boolean hasName = !TextUtils.isEmpty(programInfo.getAlbumName());
                        // Example: following with the name "X" gives false and no request; not
                        // following, or an empty name, gives true.
                        return (!ProgramFollowDb.isFollowing(UserPrefs.getValidUserId(), programId)) || (!hasName);
                    }
                }).map(new Func1<Integer, SingerAlbum>() {
                    @Override
                    public SingerAlbum call(Integer programIds) {
                        return loadSingerAlbum(programIds);
                    }

                    // Runs on the io scheduler because of the subscribeOn call below, so this
                    // blocking load stays off the main thread.
                    private SingerAlbum loadSingerAlbum(Integer programId) {
                        ProgramDetailSaver saver = new ProgramDetailSaver();
                        return saver.getAlbum(programId);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<SingerAlbum>() {
                    @Override
                    public void call(SingerAlbum info) {
                        // A null album is ignored, which leaves the name empty and lets a later
                        // load try again.
                        if (info != null) {
                            programInfo.setAlbumName(info.getAlbumName());
                            programInfo.setBookIntro(info.getImgUrl());
                            programInfo.setBookPage(info.getSongCount());
                            programInfo.setBookState(info.getSpecial_tag());
                            EventBus.getDefault().post(new ProgramInfoChangedEvent(getProgramId()));
                            if (DebugLog.DEBUG) {
                                DebugLog.d(tag, "requestAlbumInfo.info:" + info.getAlbumName());
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        DebugLog.e(throwable);
                    }
                });
    }

    private void requestSignState() {
        // Non-audio programs return here without creating a subscription, so hasSignedAutoBuy
        // keeps its current value.
        if (!isAudioProgram()) {
            return;
        }
        signSubscription = Observable.just(getProgramId()).map(new Func1<Integer, Boolean>() {
            @Override
            public Boolean call(Integer programId) {
                return checkSignState(programId);
            }

            private Boolean checkSignState(Integer programId) {
                // The contract check is a blocking call and runs on the io scheduler.
                return Boolean.valueOf(AutoBuyContractManager.hasSignedContract(programId.intValue()));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean signed) {
                // Each result overwrites the flag, so the latest response wins when several
                // requests run.
                hasSignedAutoBuy = signed.booleanValue();
                EventBus.getDefault().post(new ProgramInfoChangedEvent(getProgramId()));
                if (DebugLog.DEBUG) {
                    DebugLog.d(tag, "requestCanSignAutoBuy.hasSign:" + hasSignedAutoBuy);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
            }
        });
    }

    public ProgramSelectDialog getProgramDialog() {
        return programDialog;
    }

    private boolean isHighQualityCached() {
        // Reads the cache markers from the task arguments; a missing cached type defaults to -1
        // and can never return true.
        Bundle arg = musicModel.getArgs();
        int cachedType = arg.getInt("high_quality_song_cached_type", -1);
        int fileType = arg.getInt("high_quality_song_cached_file_type", 0);
        // Refreshed first so that isCachedTypeMatch compares against the current queue.
        updateCachedFileType();
        if ((cachedType == 2) && (fileType == 0)) {
            return true;
        }
        // Only cachedType 2 can give true here. Example: cachedType 2 and fileType 1 give true
        // when the first queued song matched and cachedFileType became 1; cachedType 1 always
        // gives false.
        return (cachedType != 1) && isCachedTypeMatch(cachedType, fileType);
    }

    public void updateCachedFileType() {
        List<QueueItem<KGSong>> songList = musicModel.getQueueSongs();
        // Only the first queued song is inspected, and a null or empty queue leaves the value as
        // it was.
        if ((songList != null) && (songList.size() > 0)) {
            if ((songList.get(0).getFeeTask() != null) && (FeeGate.matchesCachedFileType(songList.get(0).getFeeTask()))) {
                cachedFileType = 1;
            }
        }
    }

    public boolean isCachedType(int cachedType) {
        return cachedFileType == cachedType;
    }

    public boolean isCachedTypeMatch(int cachedType, int fileType) {
        return (cachedType == 2) && (isCachedType(fileType));
    }

    private boolean isAllSongsDownloaded() {
        // True only when the count is nonzero and covers every song. For example, 3 downloaded or
        // cached out of 3 gives true, 2 of 3 gives false, and an empty list gives false.
        int payCount = countPayableSongs();
        return (payCount != 0) && (payCount == musicModel.getKGSongs().size());
    }

    private boolean hasUndownloadedSong(List<QueueItem<KGSong>> songsQueues) {
        // A null or empty selection counts as having nothing left to download, so startPurchase
        // then runs the already-downloaded checks.
        if (!CollectionUtils.isNotEmpty(songsQueues)) {
            return false;
        }
        for (QueueItem<KGSong> item : songsQueues) {
            if (!MusicTypeFlags.isDownloaded(item.getFeeTask())) {
                return true;
            }
        }
        return false;
    }

    private String getStatisticsTag(List<QueueItem<KGSong>> songsQueues) {
        // The tag comes from the first undownloaded item that has a song; if there is none, the
        // tag is the empty string.
        if (!CollectionUtils.isNotEmpty(songsQueues)) {
            return "";
        }
        for (QueueItem<KGSong> item : songsQueues) {
            if ((!MusicTypeFlags.isDownloaded(item.getFeeTask())) && (item.getItem() != null)) {
                return KpiEvent.formatValue(item.getItem().getHash(), item.getItem().getMixId());
            }
        }
        return "";
    }

    /**
     * When everything is already present, a toast is shown and the buy finishes without
     * registering for events. Registration happens before any dialog so the ProgramBuyState reaches
     * onEventMainThread. Type 2 buys directly, types 0 and 1 open the select dialog, and any other
     * type finishes.
     */
    public void startPurchase() {
        String message = "";
        boolean showDownloadedMsg = false;
        // A single song is judged by its high-quality cache markers, while a list is judged by
        // counting all of its songs.
        if (!hasUndownloadedSong(musicModel.getSelectedSongs())) {
            if (musicModel.isSingle()) {
                if (isHighQualityCached()) {
                    showDownloadedMsg = true;
                    message = KGCommonApplication.getContext().getString(R.string.kg_program_sel_audio_is_downloaded);
                }
            } else if (isAllSongsDownloaded()) {
                showDownloadedMsg = true;
                message = KGCommonApplication.getContext().getString(R.string.kg_program_sel_audios_is_downloaded);
            }
        }
        if (showDownloadedMsg) {
            view.showToast(message);
            view.finishBuy();
            return;
        }
        registerEventBus();
        int state = musicModel.getDialogType();
        boolean isTrialMode = state == 2;
        boolean isValidState = (state >= 0) && (state <= 2);
        if (isTrialMode) {
            ProgramFeeHelper.handleDirectBuy(this);
        } else if (isValidState) {
            // When the dialog is already visible, its ticket is checked again instead of stacking
            // a second dialog.
            if (DialogUtils.isShowing(programDialog)) {
                programDialog.checkTicket();
            } else {
                // Any earlier dialog is dismissed before the field is overwritten, so it is not
                // left open without a reference.
                DialogUtils.dismiss(programDialog);
                programDialog = new ProgramSelectDialog(view.getContext(), this);
                KpiEvent event = new KpiEvent().setType(10015).setTag(getStatisticsTag(musicModel.getSelectedSongs()));
                programDialog.setKpiEntity(event);
                programDialog.setOnKeyListener(keyListener);
                programDialog.show();
            }
        } else {
            DebugLog.e(tag, "showMusicPkgDownDialog err type:" + state);
            view.finishBuy();
        }
    }

    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialogInterface, int code, KeyEvent keyEvent) {
            // Reacts only to the key-down of Back, with action 0 being ACTION_DOWN. It returns
            // false so the dialog's own key handling still runs.
            if ((keyEvent.getAction() == 0) && (code == KeyEvent.KEYCODE_BACK)) {
                DialogUtils.dismiss(programDialog);
                view.close();
            }
            return false;
        }
    };

    public boolean onBackKey(Context context, Intent intent) {
        // Always reports the back key as handled once the dialog is dismissed.
        DialogUtils.dismiss(programDialog);
        return true;
    }

    public void onEventMainThread(ProgramBuyState state) {
        if (DebugLog.DEBUG) {
            DebugLog.d(tag, "receive pay result isSuccess:" + state.getAutoBuy());
        }
        final ProgramBuyState buyState = state;
        // Goes on only when getAutoBuy is true and there are alternate songs; otherwise it logs
        // and returns without finishing the view.
        if (!(buyState.getAutoBuy() && CollectionUtils.isNotEmpty(feeInfo.getAlternateSongs()))){
            DebugLog.e(tag, "receive pay result is failed.");
            return;
        }
        // The download starts before any confirmation, so the confirm dialog below only decides
        // when the result is reported.
        ProgramFeeHelper.downloadSongs(feeInfo.getAlternateSongs(), view.getSource(9), 1);
        if (DisplayUtils.shouldConfirmDownload(view.getContext())) {
            if (!(musicModel instanceof DownloadListFeeTask)) {
                onPaySuccess(buyState);
                return;
            }
            DialogUtils.dismiss(programDialog);
            // Both buttons end in onPaySuccess, and only the second marks the download as
            // confirmed. Each onClick tracks the click first and swallows any tracker error so the
            // action still runs. Dismissing the dialog calls onFinish, which only logs.
            DisplayUtils.showConfirmDialog(view.getContext(), "继续下载", 0,
                    new View.OnClickListener() {
                        public void doClick(View clickedView) {
                            onPaySuccess(buyState);
                        }

                        @Override
                        public void onClick(View clickedView) {
                            try {
                                DataCollector.getInstance().trackClick(clickedView);
                            } catch (Throwable ignored) {
                            }
                            doClick(clickedView);
                        }
                    }, new View.OnClickListener() {
                        public void doClick(View clickedView) {
                            if ((musicModel instanceof DownloadListFeeTask)) {
                                musicModel.setDownloadConfirmed(true);
                            }
                            onPaySuccess(buyState);
                        }

                        @Override
                        public void onClick(View clickedView) {
                            try {
                                DataCollector.getInstance().trackClick(clickedView);
                            } catch (Throwable ignored) {
                            }
                            doClick(clickedView);
                        }
                    }, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            onFinish();
                        }
                    });
            return;
        }
        onPaySuccess(buyState);
    }

    private void onPaySuccess(ProgramBuyState buyState) {
        // The result goes to the view before the favourite and contract sync.
        view.onBuyResult(buyState.getPriceInfo());
        syncProgramFee();
    }

    private void syncProgramFee() {
        // The program is favourited only when payment is required. It uses the album fields, which
        // still hold their defaults if the album load has not finished.
        if (feeInfo.isPayRequired()) {
            if (programInfo != null) {
                LocalProgram local = new LocalProgram();
                local.setAlbumId(getProgramId());
                local.setSongCount(programInfo.getBookPage());
                local.setImgUrl(programInfo.getBookIntro());
                local.setAlbumName(getProgramName());
                local.setSpecial_tag(programInfo.getBookState());
                ProgramFavSyncer.getInstance().favProgramWithOptions(local, true, false);
            }
        }
        // Signs with type 1 when a trial is allowed and no contract is signed. It unsigns with
        // type -1 for an audio program whose trial is not allowed but which is signed, and
        // otherwise does nothing.
        if ((feeInfo.isTrialAllowed()) && (!hasSignedAutoBuyFlag())) {
            signAutoBuyContract(1, ProgramFeeHelper.buildContractParam(getProgramId(), 1), UserPrefs.getLoginAccountName(), getProgramId());
        } else if ((isAudioProgram()) && (!feeInfo.isTrialAllowed()) && (hasSignedAutoBuyFlag())) {
            unsignAutoBuyContract(-1, ProgramFeeHelper.buildContractParam(getProgramId(), -1), UserPrefs.getLoginAccountName(), getProgramId());
        }
    }

    public void signAutoBuyContract(int type, String contractParam, String accountName, int programId) {
        if (DebugLog.DEBUG) {
            DebugLog.d(tag, "signAutoBuyContract:" + programId);
        }
        // Signing and unsigning send the same request and differ only in the type and contract
        // parameter the caller passes.
        AutoBuyContractManager.getInstance().requestContract(type, contractParam, accountName, programId);
    }

    public void unsignAutoBuyContract(int type, String contractParam, String accountName, int programId) {
        if (DebugLog.DEBUG) {
            DebugLog.d(tag, "unsignAutoBuyContract:" + programId);
        }
        AutoBuyContractManager.getInstance().requestContract(type, contractParam, accountName, programId);
    }

    public void setSongLists(List<QueueItem<KGSong>> queueItems, List<QueueItem<KGSong>> alternateSongs) {
        // These setters write into the shared fee state that onEventMainThread and syncProgramFee
        // read later.
        feeInfo.setSongs(queueItems);
        feeInfo.setAlternateSongs(alternateSongs);
    }

    public void setPaymentFlags(boolean payRequired, boolean trialAllowed) {
        feeInfo.setPayRequired(payRequired);
        feeInfo.setTrialAllowed(trialAllowed);
    }

    public void onDestroy() {
        // Unregisters only if startPurchase registered. The dialog field is cleared so a later
        // startPurchase builds a new one.
        if (registered) {
            EventBus.getDefault().unregister(this);
        }
        DialogUtils.dismiss(programDialog);
        programDialog = null;
        SubscriptionUtils.unsubscribe(new Subscription[]{feeSubscription, albumSubscription, signSubscription});
        if (DebugLog.DEBUG) {
            DebugLog.d(tag, "onDestroy:");
        }
    }

    public void onFinish() {
        if (DebugLog.DEBUG) {
            DebugLog.d(tag, "finish:");
        }
    }

    public BuyListener getView() {
        return view;
    }

    public List<QueueItem<KGSong>> getSongs() {
        return musicModel.getQueueSongs();
    }

    private int countPayableSongs() {
        int payCount = 0;
        // Counts songs that are either downloaded or cached.
        for (KGSong song : musicModel.getKGSongs()) {
            if ((song.isDownloaded()) || (song.isCached())) {
                payCount++;
            }
        }
        return payCount;
    }

    /**
     * Uses the same confirmation flow as onEventMainThread, but without the getAutoBuy gate and
     * with a result made by the helper instead of a buy state.
     */
    public void onDownloadClick() {
        if (DisplayUtils.shouldConfirmDownload(view.getContext())) {
            if (!(musicModel instanceof DownloadListFeeTask)) {
                dispatchDownload();
                return;
            }
            DialogUtils.dismiss(programDialog);
            DisplayUtils.showConfirmDialog(view.getContext(), "继续下载", 0, new View.OnClickListener() {
                        public void doClick(View clickedView) {
                            dispatchDownload();
                        }

                        @Override
                        public void onClick(View clickedView) {
                            try {
                                DataCollector.getInstance().trackClick(clickedView);
                            } catch (Throwable ignored) {
                            }
                            doClick(clickedView);
                        }
                    }, new View.OnClickListener() {
                        public void doClick(View clickedView) {
                            if ((musicModel instanceof DownloadListFeeTask)) {
                                musicModel.setDownloadConfirmed(true);
                            }
                            dispatchDownload();
                        }

                        @Override
                        public void onClick(View clickedView) {
                            try {
                                DataCollector.getInstance().trackClick(clickedView);
                            } catch (Throwable ignored) {
                            }
                            doClick(clickedView);
                        }
                    }, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            onFinish();
                        }
                    });
            return;
        }
        dispatchDownload();
    }

    private void dispatchDownload() {
        PriceInfo dialogInfo = ProgramFeeHelper.createBuyResult();
        view.onBuyResult(dialogInfo);
        syncProgramFee();
    }

    public void closeView() {
        view.close();
    }

    public int getProgramId() {
        // The program id is taken from the fee state's getState value.
        return feeInfo.getState();
    }

    public String getProgramName() {
        // Prefers a non-empty fee hash, then the album name, and returns the empty string only
        // when there is no detail.
        if (!TextUtils.isEmpty(feeInfo.getFeeHash())) {
            return feeInfo.getFeeHash();
        }
        return programInfo != null ? programInfo.getAlbumName() : "";
    }

    public String getFirstSongPath() {
        // Expects at least one song; a null first entry gives "/".
        KGSong song = musicModel.getKGSongs().get(0);
        if (song != null) {
            return song.getFilePath();
        }
        return "/";
    }

    public boolean isAudioProgram() {
        // True only for category 1 with the author "audio", compared without regard to case.
        return (programInfo != null) && (programInfo.getBookCategory() == 1) && ("audio".equalsIgnoreCase(programInfo.getBookAuthor()));
    }

    public int newMethod(boolean flag, KpiEvent event) {
        // Always returns 0 whatever arguments it gets.
        int result = 0;
        return result;
    }

    public boolean hasSignedAutoBuyFlag() {
        // Reflects the last sign state that arrived, and is false until a response comes.
        return hasSignedAutoBuy;
    }
}
