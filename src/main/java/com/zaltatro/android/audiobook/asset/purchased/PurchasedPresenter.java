/*
 * Loads purchased audiobook pages and keeps follow and progress state in sync for the purchased
 * list view. onProgressChanged fetches a page on an io thread, looks up local download info for
 * its goods and hands a PurchasedPageResult to the view on the main thread. The counters
 * loadedCount and totalCount decide through isAvailable whether more pages remain. onStateChanged
 * and onRangeChanged read and update ProgramFollowDb off the main thread and report back to the
 * view. Every subscription is registered with addSubscription, so BasePresenter can manage it.
 */
package com.zaltatro.android.audiobook.asset.purchased;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.audiobook.BasePresenter;
import com.zaltatro.android.audiobook.entity.KGLongAudio;
import com.zaltatro.android.audiobook.helper.AudioBookLocalFeeUtils;
import com.zaltatro.android.mymusic.program.ProgramFollowDb;
import com.zaltatro.android.mymusic.program.entity.LocalProgram;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.musicfees2.fee.entity.FeeResponse;
import com.zaltatro.common.musicfees2.fee.entity.FeeResult;
import com.zaltatro.common.musicfees2.fee.entity.MixRequest;
import com.zaltatro.common.musicfees2.fee.protocol.MvFeeRequester;
import com.zaltatro.framework.scan.ScanUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PurchasedPresenter extends BasePresenter implements PurchasedContract.ViewCallback {
    PurchasedContract.PurchasedView view;
    /**
     * The page number of the latest request. isFirstPage reads it in the callbacks, and a value of
     * 1 also resets loadedCount.
     */
    private int currentPage = 1;
    private int pageSize = 40;
    /**
     * The total reported by the latest successful page, replaced on each success.
     */
    private int totalCount;
    private int loadedCount;
    private String source;

    public PurchasedPresenter(PurchasedContract.PurchasedView view, String source) {
        this.view = view;
        this.source = source;
    }

    @Override
    public void onProgressChanged(final int currentPage, final int cid, boolean backward) {
        this.currentPage = currentPage;
        addSubscription(PurchasedAlbumApi.requestPurchasedAlbums(currentPage,
                20,
                "all",
                "audiobook",
                cid,
                backward ? 1 : 0)
                .map(new Func1<PurchasedAbumDataListEntity, PurchasedPageResult>() {
                    @Override
                    public PurchasedPageResult call(PurchasedAbumDataListEntity dataListEntity) {
                        PurchasedPageResult result = new PurchasedPageResult(dataListEntity);
                        // Goods are converted with isLive true, so every chapter id is 0. A
                        // special_local_query download request then returns the local download
                        // info. Only a response with status 1 produces a local audio list: it is
                        // converted with album id 1 and content type 1, scanned, stored on the
                        // result and saved as fees for cid.
                        if (dataListEntity != null && dataListEntity.isSuccess()) {
                            // 查询已购内容在本地的下载信息
                            List<FeeResult> songList = PurchasedDataConverter.toSongList(dataListEntity, true);
                            MixRequest mixRequest = new MixRequest();
                            mixRequest.resourceType = "audio";
                            mixRequest.behavior = "special_local_query";
                            FeeResponse response = new MvFeeRequester().request(mixRequest, "download", 1, songList, 0);
                            if (response != null && response.getStatus() == 1) {
                                ArrayList<KGLongAudio> longAudioList = PurchasedDataConverter.toLongAudioList(response.getSongInfos(), source, 1, 1);
                                ScanUtil.scanSongs(new ArrayList(longAudioList), false);
                                result.setLocalDataReady(true);
                                result.setAudioList(longAudioList);
                                AudioBookLocalFeeUtils.insertLongAudioFeesAsync(longAudioList, cid);
                            }
                        }
                        return result;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PurchasedPageResult>() {
                    @Override
                    public void call(PurchasedPageResult result) {
                        // currentPage in this callback is the parameter captured for this request,
                        // while isFirstPage reads the field, which a later call may already have
                        // changed.
                        if (result != null && result.isSuccess()) {
                            // loadedCount adds up the size of every successful page since the
                            // last first page, while totalCount is replaced each time. For example, with a total of 45
                            // and pages of 20, the third page brings loadedCount to 45 and
                            // isAvailable turns false.
                            loadedCount = (currentPage == 1 ? 0 : loadedCount) + result.getEntity().getCurDataSize();
                            totalCount = result.getEntity().getData().getTotal();
                            view.showContent();
                            view.setDataListener(result);
                            view.setLoadingState(false, isAvailable());
                            // On the first page, when no local list came back, onResume2 is also
                            // called.
                            if (isFirstPage() && !result.isLocalDataReady()) {
                                view.onResume2();
                            }
                        } else {
                            // A failed or unsuccessful page is still handed to the view, followed
                            // by the footer error tip.
                            view.setDataListener(result);
                            view.showMessage(0, KGApplication.getContext().getResources().
                                    getString(com.zaltatro.common.R.string.kg_audiobook_item_footer_err_tips));
                            if (isFirstPage()) {
                                view.onResume2();
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On a stream error the view gets a null result and the same error tip.
                        // onResume2 fires only when the field says the first page is current.
                        if (isFirstPage()) {
                            view.onResume2();
                        }
                        view.setDataListener(null);
                        view.showMessage(0, KGApplication.getContext().getResources().
                                getString(com.zaltatro.common.R.string.kg_audiobook_item_footer_err_tips));
                    }
                }));
    }


    @Override
    public void onStateChanged(final int position) {
        addSubscription(Observable
                .just(position)
                .map(new Func1<Integer, Boolean>() {
                    @Override
                    public Boolean call(Integer integer) {
                        boolean following = ProgramFollowDb.isFollowing(UserPrefs.getValidUserId(), position);
                        view.waitForFragmentFirstStart();
                        return following;
                    }
                })
                .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean favorite) {
                view.setRefreshing(favorite);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                view.setRefreshing(false);
            }
        }));
    }

    @Override
    public void onRangeChanged(final int position, final int cid) {
        // Runs the database work on the io thread. The result is the stored position of the
        // program for cid, or 0 when the user has no stored program for it.
        addSubscription(Observable.just((Object) null)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, Integer>() {
                    @Override
                    public Integer call(Object o) {
                        LocalProgram localProgram = ProgramFollowDb.findProgram(UserPrefs.getValidUserId(), cid);
                        if (localProgram != null) {
                            int oldPosition = localProgram.getPosition();

                            // Only a changed position is written, so choosing the same chapter
                            // again does not touch the database.
                            if (oldPosition != position) {
                                // 当数据库中存的进度和用户选择的进度不一致，才更新
                                ProgramFollowDb.updateNewChapterCount(cid, position, UserPrefs.getValidUserId());
                            }

                            // 处理小红点
                            if (position == localProgram.getPosition()) {
                                return localProgram.getPosition();
                            }

                            // 根据进度决定红点的点击标记
                            boolean readRedTips = (oldPosition >= position || position <= localProgram.getLastReadPosition()) &&
                                    (position == localProgram.getPosition() || position <= localProgram.getLastReadPosition());
                            ProgramFollowDb.setTabClickFlagsById(cid, readRedTips ? 0 : 1, UserPrefs
                                    .getValidUserId());
                            return localProgram.getPosition();
                        }
                        return 0;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        // Either way the view receives cid, the stored position (0 when none was
                        // found) and the requested position.
                        if (integer == 0) {
                            view.onItemRangeChanged(cid, integer, position);
                        } else {
                            view.onItemRangeChanged(cid, integer, position);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failure is reported as if no program was stored.
                        view.onItemRangeChanged(cid, 0, position);
                    }
                }));
    }

    @Override
    public boolean isAvailable() {
        return loadedCount < totalCount;
    }

    /**
     * Defers to BasePresenter, which owns the subscriptions added here.
     */
    @Override
    public void destroy() {
        super.destroy();
    }

    /**
     * True while the latest requested page is page 1.
     */
    private boolean isFirstPage() {
        return currentPage == 1;
    }

}
