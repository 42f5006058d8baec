/*
 * Runs two background lookups for the Fanxing MV feature and returns each result to a listener on
 * the Android main thread. matchSong first normalizes the song name and checks the TopSongDao
 * match count. Only on a hit does it run the pop-dialog query; otherwise it emits null.
 * queryRoomSinging asks the room song name protocol which song one room is singing. Both build an
 * Observable that runs on the io scheduler and passes through a transformer the caller supplies,
 * and both report an error to the listener as a failed or null result.
 */
package com.zaltatro.android.mv.fanxing;

import com.zaltatro.android.app.player.entity.FanxingQueryEntity;
import com.zaltatro.android.app.player.toppop.FanxingQueryV3Result;
import com.zaltatro.android.app.player.toppop.TopPopQueryHelper;
import com.zaltatro.common.fxdialog.followstar.RoomSongNameProtocol;
import com.zaltatro.common.fxdialog.model.RoomSongNameResult;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.TopSongDao;
import com.zaltatro.framework.transformer.ResultTransformer;

import java.util.Arrays;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FanxingMvMatcher {
    /**
     * Holder idiom: the instance is created when getInstance first touches this nested class, and
     * JVM class initialization makes that happen once.
     */
    private static class SingletonHolder {
        private static FanxingMvMatcher instance = new FanxingMvMatcher();
    }

    private String tag = "FxMvMatcher";

    private FanxingMvMatcher() {

    }

    public static FanxingMvMatcher getInstance() {
        return SingletonHolder.instance;
    }

    public interface QueryResultListener {
        void onQueryResult(FanxingQueryV3Result result, boolean success);
    }

    /**
     * queryEntity must be non-null because its songName is read at once. The normalized name is
     * used only for the local count check, while the pop query gets the whole entity. The
     * callbacks transformer sits between the io-thread work and the main-thread delivery.
     */
    public void matchSong(final FanxingQueryEntity queryEntity,
                          final QueryResultListener listener,
                          ResultTransformer<FanxingQueryV3Result> callbacks) {
        String songName = queryEntity.songName;
        final String normalizeName = SongNameNormalizer.normalize(songName);
        DebugLog.print(tag, "传入歌名：" + songName + "  匹配到的歌名：" + normalizeName);
        Observable.create(new Observable.OnSubscribe<FanxingQueryV3Result>() {
            @Override
            public void call(Subscriber<? super FanxingQueryV3Result> subscriber) {
                // Any positive count is a hit. A count of zero sends null downstream, which the
                // subscriber below reports with success false.
                if (TopSongDao.getMatchCount(normalizeName) > 0) {
                    TopPopQueryHelper queryHelper = new TopPopQueryHelper();
                    FanxingQueryV3Result queryResult = queryHelper.queryPopDialog(queryEntity);
                    subscriber.onNext(queryResult);
                    subscriber.onCompleted();
                } else {
                    // 未在top10000中匹配到此歌曲
                    DebugLog.d(tag, "未在TOP10000数据库中匹配到此歌曲");
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .compose(callbacks)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FanxingQueryV3Result>() {
                    @Override
                    public void call(FanxingQueryV3Result v3Result) {
                        // Success needs both a non-null result and isValid. Otherwise the listener
                        // still gets the raw result, which may be null, with false.
                        if (v3Result != null && v3Result.isValid()) {
                            listener.onQueryResult(v3Result, true);
                        } else {
                            listener.onQueryResult(v3Result, false);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors from the query or from the transformer arrive here, and the
                        // listener gets null and false instead of a result.
                        throwable.printStackTrace();
                        if (listener != null) {
                            listener.onQueryResult(null, false);
                        }
                    }
                });

    }

    public interface SingingSongListener {
        void onSingingSongResult(Long roomId, RoomSongNameResult.RoomSongInfo songBean);
    }

    /**
     * The roomId is sent as a one-element list and handed back to the listener with the answer, so
     * the listener can tell which room replied.
     */
    public void queryRoomSinging(final Long roomId,
                                 final SingingSongListener listener,
                                 ResultTransformer<RoomSongNameResult.RoomSongInfo> callbacks) {
        Observable.create(new Observable.OnSubscribe<RoomSongNameResult.RoomSongInfo>() {
            @Override
            public void call(Subscriber<? super RoomSongNameResult.RoomSongInfo> subscriber) {
                RoomSongNameProtocol protocol = new RoomSongNameProtocol();
                RoomSongNameResult roomResult = protocol.fetchRoomSongNames(Arrays.asList(roomId));
                // The bean is looked up by roomId only when the response succeeded and songNames
                // is non-empty. In any other case, or when the map has no entry for this room,
                // null is emitted.
                final RoomSongNameResult.RoomSongInfo result = roomResult.isSuccess()
                        && roomResult.songNames != null
                        && roomResult.songNames.size() > 0
                        ? roomResult.songNames.get(roomId)
                        : null;
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .compose(callbacks)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RoomSongNameResult.RoomSongInfo>() {
                    @Override
                    public void call(RoomSongNameResult.RoomSongInfo bean) {
                        // A null bean is passed on unchanged. On an error the listener also gets
                        // null for the same roomId.
                        if (listener != null) {
                            listener.onSingingSongResult(roomId, bean);
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        if (listener != null) {
                            listener.onSingingSongResult(roomId, null);
                        }
                    }
                });
    }
}
