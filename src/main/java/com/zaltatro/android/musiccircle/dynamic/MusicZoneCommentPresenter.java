/*
 * Drives a dynamic list view's comment actions and follow state. Like or praise actions run on an
 * io thread and are dispatched by the entity's list item type. loadDynamicList is reached through
 * both refresh and loadMore; it lazily creates and registers a CommentFollowManager, hands it to
 * the view, and routes follow-count changes to the view's footer. toggleFollow works only once
 * that helper exists, following at once or asking for confirmation before unfollowing, and it
 * emits trace events. Every subscription goes into a SubscriptionManager2, which cancelRequests
 * clears before unregistering the helper.
 */
package com.zaltatro.android.musiccircle.dynamic;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.android.app.common.comment.helper.CommentFollowManager;
import com.zaltatro.android.app.topic.entity.CommentEntityWithMusicInfo;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.android.musiccircle.Utils.DynamicActionUtils;
import com.zaltatro.android.musiccircle.Utils.DynamicEntityHelper;
import com.zaltatro.android.musiccircle.Utils.DynamicStatManager;
import com.zaltatro.android.musiccircle.Utils.MusicCircleUtils;
import com.zaltatro.android.musiccircle.Utils.MusicZoneManager;
import com.zaltatro.android.musiccircle.adapter2.ListEntry;
import com.zaltatro.android.musiccircle.bean.DynamicEntity;
import com.zaltatro.android.musiccircle.bean.DynamicInfoEntity;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.dialog8.BaseDialog2;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.statistics.event.StatEventFactory;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MusicZoneCommentPresenter implements DynamicContract.DynamicPresenter {

    /**
     * Created lazily on an io thread in loadDynamicList and null until that first load runs;
     * toggleFollow returns early while it is null.
     */
    protected CommentFollowManager commentHelper = null;

    private String sourceTag;
    private DynamicContract.DynamicListView view;

    /**
     * Obtained through getInstance; each subscription made here is added to it so that
     * cancelRequests can clear them.
     */
    protected SubscriptionManager2 taskManager;

    public MusicZoneCommentPresenter(DynamicContract.DynamicListView view) {
        this.view = view;
        taskManager = SubscriptionManager2.getInstance();

    }

    @Override
    public <T extends CommentEntityWithMusicInfo> void prepareCommentAction(final T entity, final boolean like) {
        // The main-thread subscriber does nothing with the CommentResult, so only the side effects
        // of the chosen action matter.
        Subscription subscription = Observable.just("")
                .observeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Func1<String, CommentResult>() {
                    @Override
                    public CommentResult call(String s) {
                        CommentEntityWithMusicInfo info = entity;
                        // Only a DynamicEntity is classified through buildItem: types 10 or 12
                        // send a video praise, 11 or 13 cancel an opus praise, and 14 sets a
                        // short-video like from the like flag, which no other branch reads; any
                        // other type, or a non-DynamicEntity, falls through to openComment.
                        if (info instanceof DynamicEntity) {
                            ListEntry listEntry = DynamicEntityHelper.buildItem((DynamicEntity) info, false);
                            try {
                                // item types from buildItem; other types fall through to openComment
                                switch (listEntry.getType()) {
                                    case 10:
                                    case 12:
                                        return DynamicActionUtils.sendVideoPraise((DynamicEntity) entity);
                                    case 11:
                                    case 13:
                                        return DynamicActionUtils.cancelOpusPraise((DynamicEntity) entity);
                                    case 14:
                                        return DynamicActionUtils.likeShortVideo((DynamicEntity) entity, like);
                                    default:
                                        break;
                                }
                            } catch (Exception e) {
                                // An exception in the typed actions returns null, so openComment
                                // and addDynamic are skipped for that entity.
                                return null;
                            }
                        }
                        CommentResult result = DynamicActionUtils.openComment(entity);
                        // After openComment, a DynamicEntity is also passed to MusicZoneManager's
                        // addDynamic.
                        if (entity instanceof DynamicEntity) {
                            MusicZoneManager.getInstance().addDynamic((DynamicEntity) entity);
                        }
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommentResult>() {
                    @Override
                    public void call(CommentResult commentResult) {

                    }
                });

        taskManager.add(subscription);
    }


    @Override
    public void loadMore(int page) {
        // The page argument is not used: this always reloads page 1, and the id passed (the fixed
        // cache key) is not read by loadDynamicList.
        loadDynamicList(getCacheKey(), 1);
    }

    @Override
    public void loadDynamicList(String id, int page) {
        // A call made while a load is in progress is dropped; both the success and the error
        // handlers reset busy, so a failed load does not block later ones.
        if (isLoading()) {
            return;
        }

        setBusy(true);
        if (isFirstPage(page)) {
            // On page 1 the empty view is shown only when there is no adapter or it has no items,
            // so existing rows stay visible during a reload.
            if (view.getAdapter() == null || view.getAdapter().getCount() < 1) {
                view.showEmptyView();
            }
        }

        Subscription subscription = Observable.just("")
                .observeOn(Schedulers.io())
                .map(new Func1<String, DynamicInfoEntity>() {
                    @Override
                    public DynamicInfoEntity call(String s) {
                        // The helper is created and registered once; later loads skip this block
                        // and only bind the existing helper to the view again. The listener is
                        // attached before refresh and register.
                        if (commentHelper == null) {
                            commentHelper = new CommentFollowManager();
                            commentHelper.setListener(commentListener);
                            commentHelper.refresh();
                            commentHelper.register();
                        }
                        // The emitted value is always null; the subscriber ignores it and only
                        // binds the helper and clears busy.
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DynamicInfoEntity>() {
                    @Override
                    public void call(DynamicInfoEntity dynamicInfoEntity) {
                        view.bindCommentHelper(commentHelper, true);
                        setBusy(false);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DebugLog.e(throwable);
                        setBusy(false);
                    }
                });
        taskManager.add(subscription);

    }

    /**
     * Asks for confirmation before unfollowing. Only the positive button calls follow, passing
     * unfollow stat params and source type 31; the negative button dismisses the dialog.
     */
    private void showUnfollowDialog(final CommentEntity entity) {
        View view = LayoutInflater.from(this.view.getContext8()).inflate(R.layout.nt, null);
        TextView textView = (TextView) view.findViewById(R.id.dzp);
        textView.setText("取消关注");
        final BaseDialog2 dialog = new BaseDialog2(this.view.getContext8());
        dialog.setButtonMode(2);
        dialog.setBodyView(view);
        dialog.setTitleVisible(false);
        dialog.setNegativeHint(this.view.getContext8().getString(com.zaltatro.common.R.string.unfocus_singer_cancel));
        dialog.setPositiveHint(this.view.getContext8().getString(com.zaltatro.common.R.string.unfocus_singer_btn));
        dialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                // follow is used for both directions; building the stat event with isFollow false
                // is what marks this call as an unfollow.
                CommentFollowManager.follow(
                        entity.b,
                        commentHelper,
                        MusicZoneCommentPresenter.this.view.getContext8(),
                        buildStatParams(false, entity.b), 31);
            }

            @Override
            public void onNegativeClick() {
                dialog.dismiss();
            }

            @Override
            public void onOptionClick(DialogOption dialogOption) {

            }
        });
        dialog.show();
    }

    @Override
    public void toggleFollow(CommentEntity entity) {
        // Both guards return before any trace is built, so clicks made before the first load, or
        // while MusicStoreUtils reports unavailable, leave no record.
        if (commentHelper == null) {
            return;
        }

        if (!MusicStoreUtils.isAvailable(view.getContext8())) {
            return;
        }

        EasyTraceTask easyTraceTask = new EasyTraceTask(EasyTraceEvent.CIRCLE_FOLLOW_CLICK);
        easyTraceTask.setSvar2(entity.buildFormatedBIData());

        // The current state comes from the helper's follow count for user entity.b. If the user is
        // already followed, only the dialog opens and the unfollow waits for its positive button;
        // otherwise follow runs at once, with the source type derived by getSourceType from the
        // entity and 31.
        if (DynamicActionUtils.isFollowStatus(commentHelper.getFollowCount(entity.b))) {
            easyTraceTask.setSvar1("取消关注");
            showUnfollowDialog(entity);
        } else {
            easyTraceTask.setSvar1("关注");
            CommentFollowManager.follow(entity.b, commentHelper, this.view.getContext8(),
                    buildStatParams(true, entity.b),
                    MusicCircleUtils.getSourceType(entity, 31));
        }
        easyTraceTask.setFo("圈子详情");
        easyTraceTask.setFt("圈子活动页-关注按钮");
        easyTraceTask.setIvar3("我的动态");
        easyTraceTask.setAbsSvar3(sourceTag);
        if (entity instanceof DynamicEntity) {
            DynamicEntity dynamicEntity = (DynamicEntity) entity;
            // The circle id is attached only when the dynamic carries a circle.
            if (dynamicEntity.circle != null) {
                easyTraceTask.setAbsSvar5(dynamicEntity.circle.getId() + "");
            }
        }

        // Every click that passes the guards is traced, and a DynamicEntity is also recorded with
        // the default DynamicStatManager stat.
        BackgroundServiceUtil.trace(easyTraceTask);
        if (entity instanceof DynamicEntity) {
            DynamicStatManager.getInstance().getDefaultStat().recordStatisticsEvent((DynamicEntity) entity, easyTraceTask);
        }
    }

    /**
     * Returns null unless the view, its fragment and a DelegateFragment parent all exist. The path
     * is the parent's source path with "//" collapsed in a single pass ("a///b" becomes "a//b"),
     * the circle label appended if it is missing, then "/" plus the api_title argument when that
     * is non-empty.
     */
    private StatisticsEvent buildStatParams(boolean isFollow, String userId) {
        if (view == null || view.getFragment() == null || !(view.getFragment().getParentFragment() instanceof DelegateFragment)) {
            return null;
        }

        DelegateFragment fragment = view.getFragment();
        String fromPath = ((DelegateFragment) fragment.getParentFragment()).getSourcePath();
        fromPath = fromPath.replaceAll("//", "/");
        if (!fromPath.contains("音乐圈")) {
            fromPath += "/音乐圈";
        }

        if (fragment.getArguments() != null && !TextUtils.isEmpty(fragment.getArguments().getString("api_title"))) {
            fromPath = fromPath + "/" + fragment.getArguments().getString("api_title");
        }
        if (isFollow) {
            return StatEventFactory.buildFollowEvent("音乐圈", fromPath, userId);
        } else {
            return StatEventFactory.buildUnfollowEvent("音乐圈", fromPath, userId);
        }
    }

    @Override
    public void refresh() {
        // Reloads page 1 with id "0"; loadDynamicList does not read the id.
        loadDynamicList("0", 1);
    }

    @Override
    public synchronized boolean isLoading() {
        return busy;
    }

    public synchronized void setBusy(boolean b) {
        this.busy = b;
    }

    /**
     * Volatile and also accessed only through the synchronized isLoading and setBusy.
     */
    private volatile boolean busy = false;

    private CommentFollowManager.FollowCountListener commentListener = new CommentFollowManager.FollowCountListener() {

        @Override
        public void onFollowCountChanged(String userId, int followCount) {
            // The footer receives the followed state derived from followCount together with the
            // user it belongs to.
            if (view != null) {
                view.showFooter(CommentFollowManager.isFollowStatus(followCount), userId);
            }
        }
    };

    /**
     * The helper is unregistered but not set to null, so a later loadDynamicList binds the same
     * helper again instead of creating a new one.
     */
    @Override
    public void cancelRequests() {
        if (taskManager != null) {
            taskManager.clear();
        }
        if (commentHelper != null) {
            commentHelper.unregister();
        }
    }

    @Override
    public boolean canLoadMore() {
        return false;
    }

    @Override
    public void showHint(String text) {

    }

    /**
     * Fixed key, used only by loadMore as the id for loadDynamicList.
     */
    public String getCacheKey() {
        return "not empty";
    }

    @Override
    public void onLoadingChanged(boolean loading) {

    }

    public boolean isFirstPage(int page) {
        return page == 1;
    }

    @Override
    public String getEmptyText() {
        return "not empty";
    }

    @Override
    public int getContentType() {
        return 0;
    }
}
