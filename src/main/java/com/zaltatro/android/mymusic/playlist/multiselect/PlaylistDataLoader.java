/*
 * Loads two things for a View2 callback: one page of programs for a channel, and the signed-in
 * user's singer id from the identity service. Each request runs on the io scheduler, delivers its
 * result on the Android main thread, and is registered through addSubscription. Progress is kept
 * in two ProgramLoadState objects that move to 1 when a load starts, 3 on data and 2 on failure.
 * getSelectedChannel exposes the page state and getPlayingChannel the singer state, so callers can
 * check how far each load has got.
 */
package com.zaltatro.android.mymusic.playlist.multiselect;

import c.Response;

import com.google.gson.Gson;
import com.zaltatro.android.app.minelist.ProgramSingerIdEntity;
import com.zaltatro.android.audiobook.BasePresenter;
import com.zaltatro.android.audiobook.entity.ProgramLoadState;
import com.zaltatro.android.audiobook.protocol.ProgramProtocol;
import com.zaltatro.android.userCenter.newest.request.UserIdentityApi;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.netmusic.bills.protocol.BillInfo;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PlaylistDataLoader extends BasePresenter
        implements PlaylistContract.Presenter {


    /**
     * Receives every result on the main thread, including null or zero values when a load fails.
     */
    PlaylistContract.View2 callback;
    private int pageNo = 1;

    private int pageSize = 10;

    /**
     * Stored by each updateSong call and read by the subscribers from this field, not from the
     * argument. A newer call therefore decides how an earlier, still-running response updates
     * state.
     */
    private int loadMode = 1;

    private int sizeLimit = 5;

    private int retryLimit = 3;

    /**
     * Tracks loadMore; not touched at all when the user is logged out.
     */
    private ProgramLoadState singerLoadStatus = new ProgramLoadState();

    /**
     * Tracks updateSong, but only for requests made with loadMode 1.
     */
    private ProgramLoadState listLoadStatus = new ProgramLoadState();

    public PlaylistDataLoader(PlaylistContract.View2 callback) {
        this.callback = callback;
    }

    /**
     * Only mode 1 moves listLoadStatus. With data, every mode gets showBillItem. With an empty
     * page, only mode 1 gets showEmptyState and other modes get no callback. On failure or a null
     * result, every mode gets showBill(null).
     */
    @Override
    public void updateSong(long channelId, int loadMode) {
        this.loadMode = loadMode;

        if (loadMode == 1) {
            listLoadStatus.setState(1);
        }

        addSubscription(ProgramProtocol.fetchSingerAlbumPage(channelId, loadMode, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BillInfo.BillsResult>() {
                    @Override
                    public void call(BillInfo.BillsResult result) {
                        if (result != null && result.success) {
                            // Saved from each successful response, whether or not it holds
                            // programs.
                            pageNo = result.page;
                            if (CollectionUtils.isNotEmpty(result.programs)) {
                                if (PlaylistDataLoader.this.loadMode == 1) {
                                    listLoadStatus.setState(3);
                                }
                                callback.showBillItem(result);
                            } else {
                                if (PlaylistDataLoader.this.loadMode == 1) {
                                    listLoadStatus.setState(3);
                                    callback.showEmptyState();
                                }
                            }
                        } else {
                            if (PlaylistDataLoader.this.loadMode == 1) {
                                listLoadStatus.setState(2);
                            }
                            callback.showBill(null);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (PlaylistDataLoader.this.loadMode == 1) {
                            listLoadStatus.setState(2);
                        }
                        callback.showBill(null);
                    }
                }));
    }


    /**
     * Does nothing unless logged in. The identity request runs synchronously inside map on the io
     * thread. A body whose status field is 1 is mapped whole by Gson; any other status, or any
     * exception while reading or parsing, yields null. On the main thread, a valid entity with a
     * "64" detail entry gives state 3 and showCount(singerid). A valid entity without that entry
     * gives state 2 and no callback. Null, invalid or errored results give state 2 and
     * showCount(0).
     */
    @Override
    public void loadMore() {
        if (!UserPrefs.isLoggedIn()) {
            return;
        }

        singerLoadStatus.setState(1);
        addSubscription(Observable.just(UserPrefs.getValidUserId())
                .subscribeOn(Schedulers.io())
                .map(new Func1<Long, ProgramSingerIdEntity>() {

                    /**
                     * 请求用户的歌手身份信息
                     */
                    @Override
                    public ProgramSingerIdEntity call(Long uId) {
                        try {
                            Response<? extends ResponseBody> response = UserIdentityApi
                                    .fetchUserIdentity(uId)
                                    .execute();
                            byte[] v = response.body().bytes();
                            String jsonStr = new String(v);
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            if (jsonObject.getInt("status") == 1) {
                                JSONObject data = new JSONObject();
                                return new Gson().fromJson(jsonStr,
                                        ProgramSingerIdEntity.class);
                            }
                        } catch (Exception e) {
                            return null;
                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ProgramSingerIdEntity>() {
                    @Override
                    public void call(ProgramSingerIdEntity programSingerIdEntity) {
                        if (programSingerIdEntity != null && programSingerIdEntity.isValid()) {
                            ProgramSingerIdEntity.DataBean.DetailBean singerId64 =
                                    programSingerIdEntity.getData()
                                            .getDetail().get("64");
                            if (singerId64 != null) {
                                singerLoadStatus.setState(3);
                                callback.showCount(singerId64.getSingerid());
                            } else {
                                singerLoadStatus.setState(2);

                            }
                        } else {
                            singerLoadStatus.setState(2);
                            callback.showCount(0);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        callback.showCount(0);
                        singerLoadStatus.setState(2);
                    }
                }));
    }

    /**
     * Returns the singer-id state that loadMore updates, not a channel.
     */
    @Override
    public ProgramLoadState getPlayingChannel() {
        return singerLoadStatus;
    }

    /**
     * Returns the page state that updateSong updates in mode 1.
     */
    @Override
    public ProgramLoadState getSelectedChannel() {
        return listLoadStatus;
    }

    @Override
    public void reload() {
        super.reload();
    }
}
