/*
 * Drives the follow state of items in a list adapter. It sends follow and unfollow requests,
 * checks relationship and singer-follow state, and keeps MV favourites in step. Network work runs
 * on the Rx io scheduler and results come back on the Android main thread. There they set the
 * item's followed flag and the shared static selectedId or currentItem, then call
 * notifyDataSetChanged. Changes are posted on the default EventBus as ActionRecord and
 * SingerBillsRequest events, which this class also receives, so follows made elsewhere update this
 * adapter too; the constructor registers and release must be called to unregister.
 */
package com.zaltatro.android.app.tabting.follow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.Toast;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.fanxing.spv.entity.FanxingRoomItem;
import com.zaltatro.android.app.tabting.adapter.TabtingListAdapter;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.entity.MvUserEntity;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.mv.list.FavoriteChangedEvent;
import com.zaltatro.android.mv.list.MvFavoriteManager;
import com.zaltatro.android.mymusic.playlist.mv.cache.MvPlaylistStore;
import com.zaltatro.android.netmusic.bills.singer.event.SingerBillsRequest;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.badge.StrangerMsgHelper;
import com.zaltatro.common.msgcenter.badge.UnreadEvent;
import com.zaltatro.common.msgcenter.entity.RelationshipEntity;
import com.zaltatro.common.msgcenter.protocol.RelationshipProtocol;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.service.message.TaskDispatcher;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.toast.CustomToast;
import com.zaltatro.common.userCenter.ActionRecord;
import com.zaltatro.common.userCenter.FollowResult2;
import com.zaltatro.common.userCenter.IdCountPair;
import com.zaltatro.common.userCenter.UserCenterStatistics;
import com.zaltatro.common.userCenter.request.UserFollowManager;
import com.zaltatro.common.userCenter.request.UserRelationFetcher;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.database.MvDao;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.netmusic.bills.singerfollow.FollowSinger;
import com.zaltatro.common.userCenter.FollowResult2;
import com.zaltatro.framework.netmusic.bills.protocol.singerfollow.FollowStateResult;
import com.zaltatro.framework.netmusic.bills.protocol.singerfollow.FollowStateChecker;
import com.zaltatro.common.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * As the MvFavoriteManager view, it receives favourite add and remove results through the
 * overrides below and supplies the host activity and the statistics initiator.
 */
public class FollowActionHandler implements MvFavoriteManager.MvView {

    /**
     * Public static, so one value is shared by every instance. It holds the id of the user or
     * singer last marked followed, with 0 meaning none.
     */
    public static long selectedId = 0l;
    /**
     * Set to the item refreshed last by refreshLiveStatus or refreshBillStatus, whatever that
     * refresh found; shared across instances like selectedId.
     */
    public static FanxingRoomItem currentItem;

    /**
     * Both flags are cleared together when loadBillDetail starts a singer follow and set again
     * when its result arrives on the main thread, so taps while a request is pending are ignored.
     */
    private boolean canFetchSinger = true;
    private boolean canFetchBill = true;

    private Context context;
    private DelegateFragment fragment;
    private TabtingListAdapter adapter;
    private String pagePath;

    public FollowActionHandler(DelegateFragment fragment, TabtingListAdapter adapter) {
        this.context = fragment.getApplicationContext();
        this.fragment = fragment;
        this.adapter = adapter;
        // Registration is what makes the onEventMainThread methods receive events, including the
        // ones this class posts itself; release undoes it.
        EventBus.getDefault().register(this);
    }

    /**
     * The record's count is read as the follow status: 1 or 3 selects the user, anything else
     * clears the selection. Example: ActionRecord(0, 42, 3) sets selectedId to 42.
     */
    public void onEventMainThread(ActionRecord event) {
        if (event == null) {
            return;
        }
        long uid = event.getId();
        int type = event.getCount();

        //关注
        if (type == 1 || type == 3) {
            if (adapter != null) {
                selectedId = uid;
                adapter.notifyDataSetChanged();
            }
        } else {
            if (adapter != null) {
                selectedId = 0l;
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Receives the SingerBillsRequest posted by loadBillDetail as well as ones from elsewhere;
     * followed selects the singer id, otherwise the selection is cleared.
     */
    public void onEventMainThread(SingerBillsRequest event) {
        if (event == null) {
            return;
        }
        long mSingerId = event.singerId;
        if (event.followed) {
            if (adapter != null) {
                selectedId = mSingerId;
                adapter.notifyDataSetChanged();
            }
        } else {
            if (adapter != null) {
                selectedId = 0l;
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Guards run in order: restricted mode returns silently, no network shows a toast, and offline
     * mode shows the offline tip. Only after all three is the click reported and the request sent.
     */
    public void followOrUnfollow(final FanxingRoomItem followItem, final boolean follow) {
        if (MusicFeeUtils.isRestricted()) {
            return;
        }
        if (!DisplayUtils.isNetworkAvailable(context)) {
            ToastUtils.showToast(context, R.string.b2u);
            return;
        }
        if (!UserPrefs.isOnlineMode()) {
            DisplayUtils.showOfflineTip(context);
            return;
        }
        if (follow) {
            UserCenterStatistics.reportClick("");
        } else {
            TaskDispatcher.dispatch(new EasyTraceTask(context, StatisticsKeys.UNFOLLOW_CLICK).setFo(""));
        }
        // follow true is sent as type 1 and false as type 0; requestFollowChange runs on the io
        // scheduler and its result is handled on the main thread.
        final long userId = followItem.getUserId();
        Observable.just(null).observeOn(Schedulers.io()).map(new Func1<Object, FollowResult2>() {
            @Override
            public FollowResult2 call(Object o) {
                return requestFollowChange(userId, (follow ? 1 : 0));
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<FollowResult2>() {
            @Override
            public void call(FollowResult2 result) {
                // On success the status is posted as an ActionRecord, and onFollowResult posts a
                // second one. A failed non-null result resets the item to not followed and shows
                // an error toast; a null result changes nothing.
                if (result != null && result.isSuccess()) {
                    EventBus.getDefault().post(new ActionRecord(0, userId, result.getFollowStatus()));
                    // On success the item takes the new state: 1 and 3 are followed, 0 and 2 not
                    followItem.followed = result.getFollowStatus() == 1 || result.getFollowStatus() == 3;
                    onFollowResult(userId, result.getFollowStatus());
                } else {
                    if (result != null) {
                        //service返回失败
                        followItem.followed = false;
                        showErrorToast(result.getErrorCode(), result.getFollowStatus());
                    }
                }
            }
        });
    }

    /**
     * The toast and selection depend on the fragment being alive, but the ActionRecord is posted
     * either way, so other listeners still update after this screen has gone.
     */
    private void onFollowResult(long userId, int type) {
        if (fragment.isAlive()) {
            if (type == 1 || type == 3) {
                showToast("", R.drawable.dp0);
                if (adapter != null) {
                    selectedId = userId;
                    adapter.notifyDataSetChanged();
                }
            } else {
                showToast("", R.drawable.dp0);
            }
        }
        EventBus.getDefault().post(new ActionRecord(0, userId, type));
    }

    /**
     * Runs on the io thread. Types 1 and 3 go to UserRelationFetcher, other types go to
     * UserFollowManager.follow. On success each branch rewrites the result's relation type and
     * posts an IdCountPair (count 1 in the first branch, 2 in the second). It then records the
     * relation with StrangerMsgHelper and posts an unread refresh. Statistics are reported for
     * failed and null results too.
     */
    private FollowResult2 requestFollowChange(long userId, int type) {
        FollowResult2 result = null;
        if (type == 1 || type == 3) {
            UserRelationFetcher fetcher = new UserRelationFetcher();
            result = fetcher.fetchUserRelation(0, userId);

            if (result != null && result.isSuccess()) {
                // Example: type 1 gives relation 0, type 3 gives relation 2.
                int mType = type == 1 ? 0 : 2;
                result.setRelationType(mType);
                EventBus.getDefault().post(new IdCountPair(userId, 1, mType));

                //更新聊天关系数据
                RelationshipEntity entity = new RelationshipEntity();
                entity.userId = userId;
                entity.relation = mType;

                StrangerMsgHelper.addStranger(entity);
                EventBus.getDefault().post(new UnreadEvent(true));
            }

            UserCenterStatistics.reportResult("", result);
        } else {
            result = (new UserFollowManager()).follow(0, userId);

            if (result != null && result.isSuccess()) {
                // Example: a returned relation type of 1 becomes 3; any other value becomes 1.
                int mType = result.getRelationType() == 1 ? 3 : 1;
                result.setRelationType(mType);
                EventBus.getDefault().post(new IdCountPair(userId, 2, mType));

                //更新聊天关系数据
                RelationshipEntity entity = new RelationshipEntity();
                entity.userId = userId;
                entity.relation = mType;

                StrangerMsgHelper.addStranger(entity);
                EventBus.getDefault().post(new UnreadEvent(true));
            }
            UserCenterStatistics.reportResult("", result);
        }
        return result;
    }

    /**
     * Looks up the stored MV by singer name. A missing record, a status of 0 or less, or an empty
     * hash list means the passed MV is written again.
     */
    public void saveMvLocally(MV mv) {
        final MV mMv = mv;
        Observable.just(null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        MV entity = MvDao.query(mMv.getSingerName());
                        if (entity == null || entity.getStatus() <= 0 || entity.getAllHashes().length <= 0) {
                            // ret stays -1 when a record already exists, so update runs; update
                            // also runs when insert returns -1. Example: no record and insert
                            // returns 42 gives sizeLow 42 with no update.
                            long ret = -1;
                            if (entity == null) {
                                ret = MvDao.insert(mMv);
                            }
                            if (ret == -1) {
                                ret = MvDao.update(mMv);
                            }
                            mMv.setSizeLow(ret);
                        } else {
                            // A usable stored record wins: its sizeLow and status are copied onto
                            // the passed MV.
                            mMv.setSizeLow(entity.getSizeLow());
                            mMv.setStatus((entity.getStatus()));
                        }
                        // The playlist store is looked up by the status as a string; an existing
                        // entry is updated, otherwise the MV is added.
                        if (MvPlaylistStore.find(mMv.getStatus() + "") != null)
                            MvPlaylistStore.update(mMv);
                        else
                            MvPlaylistStore.add(mMv);
                    }
                }, new Action1<Throwable>() {
                    // Errors are dropped, so a failure in the database steps skips the playlist
                    // step without any message.
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    @Override
    public void onProgress(int progressCode) {

    }

    @Override
    public void onAddFavorite(boolean isSeccuss, int errorCode, MV mv) {
        //收藏回调
        if (errorCode == 1) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.doz);
            ToastUtils.showToastWithIcon(KGApplication.getContext(), R.drawable.doz, "", 0);
            adapter.updateFavorite(true, mv.getStatus());
        } else {
            ToastUtils.showTextToast(KGApplication.getContext(), "");
        }
        EventBus.getDefault().post(new FavoriteChangedEvent(true, mv.getStatus()));
    }

    @Override
    public void onRemoveFavorite(int errorCode, MV mv) {
        //取消收藏回调
        if (errorCode == 2) {
            ToastUtils.showTextToast(KGApplication.getContext(), "");
            adapter.updateFavorite(false, mv.getStatus());
            EventBus.getDefault().post(new FavoriteChangedEvent(false, mv.getStatus()));
        } else {
            ToastUtils.showTextToast(KGApplication.getContext(), "");
        }
    }

    @Override
    public Activity getHostActivity() {
        return fragment.getActivity();
    }

    @Override
    public void onComplete() {

    }

    /** The statistics path of the video card last acted on; the MV favourites are filed under it. */
    public void setPagePath(String pagePath) {
        this.pagePath = pagePath;
    }

    @Override
    public Initiator getInitiator() {
        // With no page path, the initiator carries only the fragment's page key.
        if (TextUtils.isEmpty(pagePath)) {
            return Initiator.from(fragment.getPageKey());
        }
        return Initiator.create(fragment.getPageKey(), pagePath);
    }

    /**
     * Needs network and a logged-in user; without a user it opens the login screen instead. The
     * item must have exactly one user, and a user with no name only gets a toast.
     */
    public void loadBillDetail(FanxingRoomItem item) {
        if (!MusicStoreUtils.isNetworkReady(context)) {
            return;
        }
        //没有登陆
        if (UserPrefs.getValidUserId() <= 0) {
            KGSystemUtil.startLoginFragment(context, false, "");
            return;
        }
        if (item == null || CollectionUtils.isEmpty(item.getUserList()) || item.getUserList().size() > 1) {
            return;
        }
        final MvUserEntity entity = item.getUserList().get(0);
        if (entity == null || TextUtils.isEmpty(entity.getName())) {
            fragment.showToast("");
            return;
        }
        final FanxingRoomItem mFollowItem = item;
        if (!canFetchBill || !canFetchSinger) {
            return;
        }
        canFetchBill = false;
        canFetchSinger = false;
        Observable.just(null).observeOn(Schedulers.io()).map(new Func1<Object, FollowResult2>() {
            @Override
            public FollowResult2 call(Object o) {
                // Follows the singer by the user entity's id on the io thread. On the main thread
                // a status of 1 marks the item followed, selects the singer and posts a
                // SingerBillsRequest, which this class also receives.
                return new FollowSinger(context).followSinger(entity.getId());
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<FollowResult2>() {
            @Override
            public void call(FollowResult2 followResult) {
                // The flags are reset before the result is checked, so a failed follow still
                // allows another try.
                canFetchBill = true;
                canFetchSinger = true;
                if (followResult != null && followResult.getStatus() == 1) {
                    if (adapter != null) {
                        mFollowItem.followed = true;
                        selectedId = entity.getId();
                        adapter.notifyDataSetChanged();
                    }
                    SingerBillsRequest request = new SingerBillsRequest(true);
                    request.setSingerId(entity.getId());
                    request.setFollowed(true);
                    request.setShowTip(false);
                    EventBus.getDefault().post(request);
                }
            }
        });
    }

    public void refreshLiveStatus(final FanxingRoomItem item) {
        final FanxingRoomItem mFanxingRoomItem = item;
        Observable.just(item.getUserId())
                .subscribeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long userId) {
                        // The request is dropped when the network check fails, no user is logged
                        // in, the id is 0 or less, or the id is the user's own. In those cases
                        // nothing is emitted and the item keeps its state.
                        return DisplayUtils.checkNetwork(KGCommonApplication.getContext(), true) &&
                                UserPrefs.hasValidUser() && (userId > 0)
                                && (userId != UserPrefs.getValidUserId());
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<Long, RelationshipEntity>() {
                    @Override
                    public RelationshipEntity call(Long userId) {
                        RelationshipProtocol fetcher =
                                new RelationshipProtocol();
                        return fetcher.request(userId, 0);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RelationshipEntity>() {
                    @Override
                    public void call(RelationshipEntity relationshipEntity) {
                        // Relations 1 and 3 count as followed; any other relation, or a null
                        // entity, sets followed to false. Either way the item becomes currentItem.
                        boolean follow = relationshipEntity != null && (relationshipEntity.relation == 1 || relationshipEntity.relation == 3);
                        if (follow) {
                            if (adapter != null) {
                                mFanxingRoomItem.followed = true;
                                currentItem = mFanxingRoomItem;
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            mFanxingRoomItem.followed = false;
                            currentItem = mFanxingRoomItem;
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, new Action1<Throwable>() {
                    // Request errors are ignored, leaving the item and currentItem unchanged.
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    public void refreshBillStatus(final FanxingRoomItem item) {
        final FanxingRoomItem mFanxingRoomItem = item;
        Observable.just(null).subscribeOn(Schedulers.io()).map(new Func1<Object, FollowStateResult>() {
            @Override
            public FollowStateResult call(Object o) {
                // The check needs exactly one user in the list. With none or several it returns
                // null, which the main-thread branch treats as not followed.
                if (item == null || !CollectionUtils.isNotEmpty(item.getUserList()) || item.getUserList().size() != 1) {
                    return null;
                }
                long userId = item.getUserList().get(0).getId();
                FollowStateChecker request = new FollowStateChecker(context);
                return request.checkFollowState(userId);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<FollowStateResult>() {

            @Override
            public void call(FollowStateResult result) {
                if (result != null && result.isFollowed()) {
                    if (adapter != null) {
                        mFanxingRoomItem.followed = true;
                        currentItem = mFanxingRoomItem;
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    mFanxingRoomItem.followed = false;
                    currentItem = mFanxingRoomItem;
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void showToast(String msg, int resId) {
        Toast toast = CustomToast.showCustomIconToast(context, resId, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Nothing is shown once the fragment is not alive. Follow actions (1 or 3) and other actions
     * check different error codes, yet every branch shows the same icon with an empty message.
     */
    private void showErrorToast(int errorCode, int action) {
        if (fragment.isAlive()) {
            if (action == 1 || action == 3) {
                if (errorCode == 20001) {
                    showToast("", R.drawable.doy);
                } else {
                    showToast("", R.drawable.doy);
                }
            } else {
                if (errorCode == 31701) {
                    showToast("", R.drawable.doy);
                } else if (errorCode == 31704) {
                    showToast("", R.drawable.doy);
                } else if (errorCode == 31703) {
                    showToast("", R.drawable.doy);
                } else if (errorCode == 31712) {
                    showToast("", R.drawable.doy);
                } else if (errorCode == 20001) {
                    showToast("", R.drawable.doy);
                } else if (errorCode == 31702) {
                    showToast("", R.drawable.doy);
                } else {
                    showToast("", R.drawable.doy);
                }
            }
        }
    }

    /**
     * Must be called when the owner is finished; the constructor registered this instance with the
     * default EventBus, which keeps a reference to it and keeps delivering events until then.
     */
    public void release() {
        EventBus.getDefault().unregister(this);
    }

}
