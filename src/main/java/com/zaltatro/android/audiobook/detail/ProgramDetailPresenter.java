/*
 * Backs an audiobook album detail screen: each action starts an Rx pipeline that loads from local
 * tables, caches or the network on the io scheduler and delivers the result on the main thread to
 * the detail callback or the title view. Every pipeline is registered with addSubscription, and
 * onExpand also keeps its own so that a new expand cancels the previous one. State is shared
 * between calls: onMove stores billId and queryFavoriteStatus stores collected, and
 * onItemRangeChanged reads both to recompute the title. Several worker steps call
 * callback.waitForFragmentFirstStart before emitting.
 */
package com.zaltatro.android.audiobook.detail;

import com.zaltatro.android.audiobook.BasePresenter;
import com.zaltatro.android.audiobook.contract.AlbumContract;
import com.zaltatro.android.audiobook.api.AudioBookApi;
import com.zaltatro.android.audiobook.api.AudioBookProtocol;
import com.zaltatro.android.audiobook.api.ProgramTagsCache;
import com.zaltatro.android.audiobook.asset.download.util.AudioAssetDownloader;
import com.zaltatro.android.audiobook.category.filter.panel.TagFilterHelper;
import com.zaltatro.android.audiobook.detail.data.PlayCountLoader;
import com.zaltatro.android.audiobook.entity.AlbumAudioResponse;
import com.zaltatro.android.audiobook.entity.ProgramTagsModel;
import com.zaltatro.android.audiobook.helper.AudioBookCache;
import com.zaltatro.android.audiobook.helper.AudioBookCleaner;
import com.zaltatro.android.audiobook.tags.ProgramTagsSaver;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.mymusic.LocalMusicManager;
import com.zaltatro.android.mymusic.model.AlbumDetailInfo;
import com.zaltatro.android.mymusic.program.ProgramFollowDb;
import com.zaltatro.android.mymusic.program.data.ProgramLoader;
import com.zaltatro.android.mymusic.program.entity.ProgramEntity;
import com.zaltatro.android.netmusic.album.comment.protocol.AlbumCommentFetcher;
import com.zaltatro.android.netmusic.search.exposure.CountFormatter;
import com.zaltatro.android.netmusic.bills.classfication.event.BillClassificationEvent;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.useraccount.utils.SubscriptionUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.database.program2.ProgramFeeDao;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ProgramDetailPresenter extends BasePresenter implements AlbumContract.AlbumActions {

    /**
     * Receives the formatted count titles from onMove and onItemRangeChanged.
     */
    private AlbumContract.TitleView view;
    /**
     * Stays null until onMove delivers a result; onItemRangeChanged uses null to decide whether to
     * reload.
     */
    private Long billId;
    private final String columnList = "album_name,album_id,category,authors,sizable_cover,intro,author_name,trans_param,album_tag";
    AlbumContract.AlbumDetailInfoView callback;
    /**
     * Last successful follow-state result; onItemRangeChanged subtracts one from the start
     * position when it is true.
     */
    private boolean collected = false;

    public ProgramDetailPresenter(AlbumContract.TitleView titleView, AlbumContract.AlbumDetailInfoView subCallback) {
        this.view = titleView;
        this.callback = subCallback;
    }

    @Override
    public void onReset() {
        // The OnSubscribe runs at subscribe time on the calling thread, so clearCache runs right
        // away; delay only holds back the null emission to an empty subscriber by 5 seconds.
        addSubscription(Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                AudioBookCleaner.clearCache();
                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        }).delay(5L, TimeUnit.SECONDS).subscribe());
    }
    @Override
    public void onDelete(int position) {
        // The int is looked up with PlayCountLoader on io and passed to setPlayCount. Errors are
        // only printed, so the view keeps its old count.
        addSubscription(Observable.just(position)
                .map(new Func1<Integer, Integer>() {
                    @Override
                    public Integer call(Integer albumId) {
                        return PlayCountLoader.getPlayCount(albumId);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                        @Override
                        public void call(Integer integer) {
                            callback.setPlayCount(integer);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    })
        );
    }

    @Override
    public void onRefresh() {
        // concat subscribes to the network source only after the cached source completes, and
        // first() stops at the first item. A cache hit therefore skips the network; if both are
        // empty, first() errors and onError shows null tags.
        addSubscription(Observable.concat(
                AudioBookApi.getCachedProgramTags(),
                AudioBookApi.fetchProgramTagsResponse())
                .first().map(new Func1<c.s<ProgramTagsModel>, ProgramTagsModel>() {
                    @Override
                    public ProgramTagsModel call(c.s<ProgramTagsModel> response) {
                        // Only fresh network models are pruned. A null model becomes one with
                        // status 0, so onNext always gets a non-null value.
                        ProgramTagsModel model = response.d();
                        if (model != null && !model.isCache()) {
                            TagFilterHelper.pruneTags(model);
                        }
                        if (model == null) {
                            model = new ProgramTagsModel();
                            model.setStatus(0);
                        }
                        callback.waitForFragmentFirstStart();
                        return model;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ProgramTagsModel>() {
                    @Override
                    public void onCompleted() {
                    }
                    @Override
                    public void onError(Throwable e) {
                        new ProgramTagsModel().setStatus(0);
                        callback.showTags(null);
                    }
                    @Override
                    public void onNext(ProgramTagsModel model) {
                        // Both branches show the model; only a successful, non-empty, non-cached
                        // model is first written to ProgramTagsCache.
                        if (model != null && model.isSuccess() && CollectionUtils.isNotEmpty(model.getTags())) {
                            if (!model.isCache()) {
                                new ProgramTagsCache().cacheProgramTags(model);
                            }
                            callback.showTags(model);
                        } else {
                            callback.showTags(model);
                        }
                    }
                })
        );
    }

    @Override
    public void onCollapse(int position) {
        // Collapse and select run the same follow query; only the callback that gets the answer
        // differs (favorite or loading).
        queryFavoriteStatus(position, false);
    }

    @Override
    public void onSelect(int position) {
        queryFavoriteStatus(position, true);
    }

    private void queryFavoriteStatus(int id, boolean loading) {
        addSubscription(Observable.just(id)
                .map(new Func1<Integer, Boolean>() {
                    @Override
                    public Boolean call(Integer integer) {
                        // Reads the captured id, which equals the emitted value, for the current
                        // valid user.
                        return ProgramFollowDb.isFollowing(UserPrefs.getValidUserId(), id);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean success) {
                        // On error collected is left unchanged and the view gets false.
                        collected = success;
                        if (loading) {
                            callback.setLoading(success);
                        } else {
                            callback.setFavorite(success);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (loading) {
                            callback.setLoading(false);
                        } else {
                            callback.setFavorite(false);
                        }
                    }
                })
        );
    }

    @Override
    public void onMove(int move, final int id) {
        // Loads the program on io; an invalid or missing program gives count 0.
        addSubscription(Observable.create(new Observable.OnSubscribe<ProgramEntity>() {
            @Override
            public void call(Subscriber<? super ProgramEntity> subscriber) {
                ProgramEntity program = new ProgramLoader().loadProgram(id);
                callback.waitForFragmentFirstStart();
                subscriber.onNext(program);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ProgramEntity>() {
                    @Override
                    public void call(ProgramEntity program) {
                        long count = 0L;
                        if (program != null && program.isValid()) {
                            count = program.billId;
                        }
                        String title = CountFormatter.format(count);
                        view.setTitle(title);
                        // billId is stored even when it is 0, so later range changes reuse it
                        // instead of reloading; the event is posted only for a non-zero count.
                        billId = count;
                        if (count != 0) {
                            BillClassificationEvent event = new BillClassificationEvent(id);
                            event.billId = count;
                            EventBus.getDefault().post(event);
                        }
                    }
                })
        );
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount, int id) {
        if (billId != null) {
            // Example: billId 120, collected true, positionStart 3 gives startIndex 2 and a title
            // formatted from 122. While billId is null, onMove is called with itemCount and id.
            int startIndex  = positionStart - ((collected)?1:0);
            String title = CountFormatter.format(billId + startIndex);
            view.setTitle(title);
        } else {
            onMove(itemCount, id);
        }
    }

    private Subscription subscription = null;


    @Override
    public void onExpand(final int id) {
        // Cancelling the earlier expand ensures only the latest result reaches setSelectedIds.
        SubscriptionUtils.unsubscribe(subscription);
        subscription = Observable.just(id)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Integer, Map<String, Object>>() {
                    @Override
                    public Map<String, Object> call(Integer albumId) {
                        Map<String, Object> map = new HashMap<>(2);
                        // The map always holds exactly one key: "all" when a whole-book purchase
                        // record exists, otherwise "set" with the purchased program ids.
                        if (ProgramFeeDao.hasBookRecord(albumId,
                                UserPrefs.getValidUserId())) {
                            map.put("all", true);
                        } else {
                            map.put("set", ProgramFeeDao.getPurchasedPrograms(albumId,
                                    UserPrefs.getValidUserId()));
                        }
                        return map;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Map<String, Object>>() {
                    @Override
                    public void call(Map<String, Object> map) {
                        // A missing key falls back to false or null, so the view gets either
                        // (true, null) or (false, set).
                        boolean isAll = map.containsKey("all") ? (Boolean)map.get("all") : false;
                        Set<Long> ids = map.containsKey("set") ? (Set<Long>)map.get("set"):null;
                        callback.setSelectedIds(isAll, ids);
                    }
                });
        addSubscription(subscription);
    }

    @Override
    public void onRemove(final int id) {
        // Fetches the album's comments on io; only the first entry is used, both to remove it from
        // the view and as commentId in the posted event.
        addSubscription(Observable.just(id).subscribeOn(Schedulers.io())
                .map(new Func1<Integer, ArrayList<CommentEntity>>() {
                        @Override
                        public ArrayList<CommentEntity> call(Integer integer) {
                            ArrayList<CommentEntity> list = new AlbumCommentFetcher().fetchComments(String.valueOf(integer));
                            callback.waitForFragmentFirstStart();
                            return list;
                        }
                    }
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<CommentEntity>>() {
                    @Override
                    public void call(ArrayList<CommentEntity> list) {
                        if (list != null && !list.isEmpty()) {
                            callback.removeById(list.get(0).id);
                            BillClassificationEvent event = new BillClassificationEvent(id);
                            event.commentId = list.get(0).id;
                            EventBus.getDefault().post(event);
                        }
                    }
                })
        );
    }

    @Override
    public void onItemClick(final int id) {
        addSubscription(AudioBookProtocol.fetchAlbumDetail(id)
                .subscribeOn(Schedulers.io())
                .map(new Func1<AlbumDetailInfo, AlbumDetailInfo>() {
                    @Override
                    public AlbumDetailInfo call(AlbumDetailInfo info) {
                        callback.waitForFragmentFirstStart();
                        return info;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AlbumDetailInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.showAlbumInfo(null);
                    }

                    @Override
                    public void onNext(AlbumDetailInfo albumDetailInfo) {
                        // An album counts as present only if data is non-empty and its first entry
                        // is non-null. The header and content are then shown, and the album is
                        // saved locally, queued for asset download and has its tags stored, all on
                        // the main thread.
                        if (albumDetailInfo != null && albumDetailInfo.data != null && albumDetailInfo.data.size() > 0
                                && albumDetailInfo.data.get(0) != null) {
                            callback.hideAlbumInfo(albumDetailInfo);
                            callback.showAlbumHeader(albumDetailInfo);
                            callback.showContent();
                            LocalMusicManager.saveAlbum(albumDetailInfo);
                            AudioAssetDownloader.enqueueAlbum(albumDetailInfo);
                            ProgramTagsSaver.getInstance()
                                    .saveAlbumTags(albumDetailInfo);
                        } else {
                            // Invalid or empty details and errors both go to showAlbumInfo, with
                            // the response or null.
                            callback.showAlbumInfo(albumDetailInfo);
                        }
                    }
                })
        );
    }

    @Override
    public void onItemUpdated(final int id, String tag) {
        addSubscription(
            AudioBookProtocol.fetchFreeAudios(id, tag, "4").subscribeOn(Schedulers.io())
                .map(new Func1<AlbumAudioResponse, AlbumAudioResponse>() {
                     @Override
                     public AlbumAudioResponse call(AlbumAudioResponse response) {
                         // If saving to AudioBookCache throws, the error is logged and the
                         // response is still emitted, but waitForFragmentFirstStart is skipped for
                         // that call.
                         try {
                             AudioBookCache.save(response.getAudios(), id);
                             callback.waitForFragmentFirstStart();
                             return response;
                         } catch (Exception e) {
                             DebugLog.error(e);
                             return response;
                         }
                     }
                }).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<AlbumAudioResponse>() {
                            @Override
                            public void call(AlbumAudioResponse albumAudioResponse) {
                               // Errors only reach the log, so showAlbumItem is not called on
                               // failure.
                               callback.showAlbumItem(albumAudioResponse);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                DebugLog.error(throwable);
                                throwable.printStackTrace();
                            }
                        })
        );
    }

    @Override
    public void play() {
        // Plays through BasePresenter with no extra steps.
        super.play();

    }


}
