/*
 * Shows one user's published videos: local upload tasks from ZoneTaskManager come first, then
 * pages of server videos fetched by VideoListProtocol, all fed to a ZoneFlowAdapter. onViewCreated
 * registers with EventBus, builds the views and loads local tasks, then requests the first page if
 * the network is available. Scrolling to the bottom requests further pages while a footer spinner
 * shows. ZoneTaskEvent messages update upload state and progress of matching rows in place, and
 * deletions go through either VideoDeleteProtocol or the task manager. After each change,
 * localCount plus totalCount is broadcast as FlowListEvent and VideoCountEvent.
 */
package com.zaltatro.android.netmusic.discovery.video;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.navigation.minetab.FlowListEvent;
import com.zaltatro.android.app.navigation.minetab.TabIndicatorState;
import com.zaltatro.android.common.delegate.DelegateFactory;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.mv.MvBatchDownloader;
import com.zaltatro.android.netmusic.discovery.flow.zone.ZoneArticleUtils;
import com.zaltatro.android.netmusic.discovery.flow.zone.event.ZoneTaskEvent;
import com.zaltatro.android.netmusic.discovery.flow.zone.task.ZoneTaskManager;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.ArticleBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.BaseFlowBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.UploadTaskModel;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.VideoBean;
import com.zaltatro.android.netmusic.discovery.video.protocol.VideoDeleteProtocol;
import com.zaltatro.android.netmusic.discovery.video.protocol.VideoListProtocol;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements VideoEditListener, whose onDelete and onRetry callbacks act on rows by adapter index.
 */
@com.zaltatro.common.base.FragmentId(id = 985342398)
public class VideoPublishListFragment extends VideoSubBaseFragment
        implements com.zaltatro.android.netmusic.discovery.video.VideoEditDialog.VideoEditListener {
    /**
     * Owner of the listed videos, read from the "userid" argument. When it equals the signed-in
     * user, taps manage uploads; otherwise taps play the video.
     */
    private long userId ;
    /**
     * One-based page for the next server request. It advances only when the server total exceeds
     * the number of items in the response just received.
     */
    private int page = 1;
    private ListView listView;
    private View loadingView = null;
    private View refreshView = null;
    private View emptyView;
    private TextView emptyTitleView;
    private Animation loadingAnimation;
    private com.zaltatro.android.netmusic.discovery.adapter.ZoneFlowAdapter adapter;
    private Button retryButton;
    private View footerView;
    /**
     * Rows handed to the adapter: the local task list from loadLocalData, with each server page
     * appended after it.
     */
    private List<BaseFlowBean> flowList;

    /**
     * Total reported by the server. Together with localCount it is compared with the adapter count
     * to decide whether more pages exist.
     */
    private int totalCount;
    /**
     * Number of local upload tasks, set from the task list size and incremented when an add-task
     * event inserts a row.
     */
    private int localCount;
    /**
     * Tracks whether footerView is attached, so it is added or removed only once.
     */
    private boolean footerAdded;
    /**
     * Set when a bottom-of-list request starts and cleared by hideFooter, so overlapping page
     * requests are not started.
     */
    private boolean loadingMore;
    /**
     * Ensures the list-shown statistic is reported only on the first network response.
     */
    private boolean statReported;
    private Handler handler;
    /**
     * Cancelled before each new list request and in onDestroyView, so only the latest request
     * delivers a result.
     */
    private rx.Subscription listSubscription;
    private rx.Subscription deleteSubscription;
    protected com.zaltatro.android.netmusic.bills.comment.manager.CommentManager commentManager;
    /**
     * Read from the fragment arguments. It selects which local tasks load and which ZoneTaskEvents
     * are handled.
     */
    private int dynamicType;

    private DelegateFactory.DelegateMenuListener itemClickListener = new DelegateFactory.DelegateMenuListener() {

        @Override
        public void onItemClick(ListView listView, View v, int position, long id) {
            // Header views shift list positions, so subtracting them turns the position into an
            // adapter index. A tap on a header gives a negative index and is ignored.
            int headerCount = getListDelegate().getListView().getHeaderViewsCount();
            position = position - headerCount;

            if (adapter != null && position >= 0) {
                if (adapter.isArticleMode()) {
                    ZoneArticleUtils.openArticle(VideoPublishListFragment.this,
                            (ArticleBean) adapter.getItem(position), false);
                    return;
                } else {
                    VideoBean bean = (VideoBean) adapter.getItem(position);
                    if (bean == null) {
                        return;
                    }

                    // For the owner, behaviour depends on review status for server items and on
                    // upload state for local ones.
                    if (userId == com.zaltatro.common.environment.UserPrefs.getValidUserId()) {
                        if (bean.isNetBean) {
                            // Status 2 batch-downloads every status-2 server video in adapter
                            // order, using the tapped bean's quality for the request.
                            if (bean.check_status == 2) {
                                ArrayList<MV> mvs = new ArrayList<>();
                                List<BaseFlowBean> video = adapter.getDatas();
                                for (BaseFlowBean baseFlowBean : video) {
                                    VideoBean videoBean = (VideoBean) baseFlowBean;
                                    if (videoBean.isNetBean && videoBean.check_status == 2) {
                                        mvs.add(videoBean.toMv(getSourcePath()));
                                    }
                                }

                                if (mvs.size() > 0) {
                                    new MvBatchDownloader().download(MvBatchDownloader.buildRequest(mvs, bean.quality), getSourcePath(), 0, "", 0);
                                } else {
                                    mvs.add(bean.toMv(getSourcePath()));
                                    new MvBatchDownloader().download(MvBatchDownloader.buildRequest(mvs, bean.quality), getSourcePath(), 0, "", 0);
                                }
                                return;
                            } else if (bean.check_status == 3) {
                                if (TextUtils.isEmpty(bean.refuseReason))
                                    showTip("审核未通过");
                                else
                                    showMessageDialog(bean.refuseReason);
                            } else
                                showTip("审核中...");
                        } else {
                            // local upload states: 1 failed, 2 uploading, 3 uploaded, 4 transcoding
                            if (bean.uploadState == 3) {
                                showTip("审核中...");
                                return;
                            } else if (bean.uploadState == 2 || bean.uploadState == 4) {
                                String progress = bean.uploadState == 4 ? "转码中..." : "发布中...";
                                showTip(progress);
                                return;
                            } else if (bean.uploadState == 1)
                                showRetryUploadDialog(position);
                        }
                    } else {
                        Bundle bundle = new Bundle();
                        // playTime is replaced by timestamp only when a time mark is set;
                        // otherwise the bean is passed on unchanged.
                        if (bean.timestamp > 0)
                            bean.playTime = bean.timestamp;
                        bundle.putParcelable("zone_data_source_key", bean);
                        // The bean goes into the bundle and is also converted to an MV with this
                        // fragment's source path. Any playTime change stays on the bean held by
                        // the adapter.
                        ZoneArticleUtils.playMvAt(VideoPublishListFragment.this, bundle, bean.toMv(getSourcePath()), getSourcePath(), 0);
                    }
                }
            }

        }

        @Override
        public boolean onItemLongClick(int position) {
            // Returning false leaves long presses unconsumed.
            return false;
        }

        @Override
        public void onMenuItemClick(MenuItem menuItem, int position, View view) {

        }

        @Override
        public void onItemSelected(int position) {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.av6, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        commentManager = com.zaltatro.android.netmusic.bills.comment.manager.CommentManager.getInstance();
        // dynamicType must be read before loadLocalData, which uses it to pick tasks. EventBus
        // registration comes before any request, so upload events arriving meanwhile still reach
        // onEventMainThread.
        dynamicType = getArguments().getInt("dynamic_entry_dynamic_type",0);
        de.greenrobot.event.EventBus.getDefault().register(this);
        handler = new Handler();
        // The list delegate must be enabled before initViews, which reads its ListView.
        enableListDelegate(itemClickListener);
        initDelegates();
        initViews();
        // Local tasks are loaded first so flowList exists and server pages are appended after
        // them.
        loadLocalData();
        if (com.zaltatro.common.utils.DisplayUtils.isNetworkAvailable()) {
            showLoadingView();
            requestData();
        } else {
            com.zaltatro.common.utils.DebugLog.log("dev-ugc"," onViewCreated showRefreshView");
            showRefreshView();
        }

    }

    private void initViews() {
        // userId is set here, before the first request uses it.
        userId=getArguments().getLong("userid",0);
        listView = getListDelegate().getListView();
        loadingView = findViewById(R.id.c6p);
        refreshView = findViewById(R.id.d5n);
        emptyView = findViewById(R.id.i8h);
        emptyTitleView = (TextView) findViewById(com.zaltatro.common.R.id.play_history_empty_title);
        retryButton = (Button) findViewById(R.id.i8i);
        // Inflated once and reused. hasMoreData attaches it and hideFooter detaches it.
        footerView = getLayoutInflater().inflate(R.layout.bt9, null, false);
        View.OnClickListener onClickListener = new View.OnClickListener() {

            public void onRefreshClick(View v) {
                requestData();
            }

            @Override
            public void onClick(View v) {
                // Data collection is wrapped so that a failure in it cannot stop the refresh.
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().collect(v);
                } catch (Throwable throwable) {
                }

                onRefreshClick(v);
            }
        };

        // The refresh view's button simply re-runs requestData.
        refreshView.findViewById(R.id.ml).setOnClickListener(onClickListener);

        View.OnClickListener onClickListener1 = new View.OnClickListener() {

            public void onUploadClick(View v) {
                VideoPublishListFragment.this.onUploadClick();
            }

            @Override
            public void onClick(View v) {
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().collect(v);
                } catch (Throwable throwable) {
                }

                onUploadClick(v);
            }
        };

        // The button in the empty view starts the upload flow rather than reloading.
        retryButton.setOnClickListener(onClickListener1);


        getListDelegate().getListView().setOnScrollListener(new com.zaltatro.android.netmusic.ablumstore.AlbumScrollListener() {
            @Override
            public void onReachBottom() {
                // hasMoreData also attaches the footer as a side effect. loadingMore blocks a
                // second request until the result or error handler clears it through hideFooter.
                if (hasMoreData() && !loadingMore) {
                    loadingMore = true;
                    com.zaltatro.common.widget.loading.LoadingManager.getInstance().startAnimAndTimer(footerView, R.id.dcl);
                    requestData();
                }
            }

            @Override
            public void onScrollStateChanged(final int scrollState) {
            }
        });
        // Rotation animation shared with the adapter for upload rows. It is cancelled in
        // onDestroyView.
        loadingAnimation = AnimationUtils.loadAnimation(getActivity(), com.zaltatro.common.R.anim.downloading_music_rotate);
        loadingAnimation.setInterpolator(new LinearInterpolator());
        adapter = new com.zaltatro.android.netmusic.discovery.adapter.ZoneFlowAdapter(this, loadingAnimation, this);
        getListDelegate().setAdapter(adapter);
    }

    private void onUploadClick() {
        // Qualifying users, and those flagged by isLoginVip, go to video selection. Everyone else
        // gets the upload activity web page.
        if (canUploadDirectly() || com.zaltatro.android.app.fanxing.spv.KanSpecialVideoFragment.isLoginVip) {
            // A stored value of 1 means phone binding was already confirmed, so the check is
            // skipped.
            if (com.zaltatro.common.environment.UserPrefs.getKey148Value() == 1) {
                openSelectVideo();
                return;
            }
            // After a successful check, the selector opens and 1 is stored so later taps skip the
            // check. On failure, a dialog whose positive button opens the phone-binding screen is
            // shown.
            com.zaltatro.common.useraccount.BindPhoneHelper.checkBound(getContext(), false, new com.zaltatro.common.useraccount.utils.ResultCallback<Boolean>()
            {

                @Override
                public void onResult(Boolean success) {

                    if (success) {
                        openSelectVideo();
                        com.zaltatro.common.environment.UserPrefs.setKey148Value(1);
                    } else {
                        final com.zaltatro.common.dialog8.popdialogs.MessageDialog dialog1 = new com.zaltatro.common.dialog8.popdialogs.MessageDialog(getContext());
                        dialog1.setMessage("上传视频请先绑定手机");
                        dialog1.setTitleVisible(false);
                        dialog1.setButtonMode(2);
                        dialog1.setOnDialogClickListener(new com.zaltatro.common.dialog8.DialogClickListener() {

                            @Override
                            public void onPositiveClick() {

                                com.zaltatro.common.userinfo.SetOrBindPhoneActivity.start(getActivity());
                            }

                            @Override
                            public void onNegativeClick() {

                            }

                            @Override
                            public void onOptionClick(com.zaltatro.common.dialog8.DialogOption option) {

                            }
                        });
                        dialog1.show();
                    }
                }
            });
        } else {

            // A configured URL is used when present, otherwise the built-in page.
            String url = ConfigManager.getInstance().getString(AppConstants.UGC_UPLOAD_ACTIVITY_URL);
            if (TextUtils.isEmpty(url)) {
                url = "https://activity.musicapp.example/vo-activity/upload/index.html";
            }
            Bundle bundle = new Bundle();
            bundle.putString("web_url", url);
            FragmentLauncher.launch(KGFelxoWebFragment.class, bundle);

            com.zaltatro.common.statistics.report.StatisticsReporter.report(com.zaltatro.android.netmusic.discovery.flow.stat.FlowStatKeys.UGC_UPLOAD_ACTIVITY_OPEN);
        }

    }

    private void openSelectVideo() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromUgcMv", true);
        startFragment(SelectVideoFragment.class, bundle);
        com.zaltatro.common.statistics.report.StatisticsReporter.report(new EasyTraceTask(
                getContext(), com.zaltatro.framework.statistics.easytrace.EasyTraceKeys.UGC_SELECT_VIDEO).setSvar1("乐库-推荐tab"));
    }

    /**
     * Users whose id ends in a digit up to the configured level may upload directly.
     */
    private boolean canUploadDirectly() {
        // Takes the last digit of the user id and compares it with the configured level. For
        // example, with level 3, id 12342 gives 2 and qualifies, while 12345 gives 5 and does not.
        // With the default -1, no non-negative id qualifies; with 9, all do.
        int percent = ConfigManager.getInstance().getInt(AppConstants.UGC_UPLOAD_GRAY_LEVEL, -1);
        long uid = com.zaltatro.common.environment.UserPrefs.getValidUserId();
        return uid % 10 <= percent;
    }

    public void postCountUpdate() {
        // Type 0 with the local plus server count is posted on every network response and after
        // deletions.
        int total = localCount + totalCount;
        VideoCountEvent event = new VideoCountEvent();
        event.setCount(total);
        event.setType(0);
        de.greenrobot.event.EventBus.getDefault().post(event);
    }

    private boolean hasMoreData() {
        // For example, totalCount 120, localCount 2 and 52 adapter rows give true. The footer is
        // attached or detached to match the result before returning.
        boolean hasMore = totalCount + localCount > adapter.getCount();
        if (hasMore) {
            if (!footerAdded) {
                footerAdded = true;
                getListDelegate().getListView().addFooterView(footerView);
            }
        } else {
            if (footerAdded) {
                footerAdded = false;
                getListDelegate().getListView().removeFooterView(footerView);
            }
        }
        return hasMore;
    }


    /**
     * The four show methods each make exactly one of the loading, refresh, empty and list views
     * visible.
     */
    private void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
        refreshView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    private void showRefreshView() {
        loadingView.setVisibility(View.GONE);
        refreshView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    private void showEmptyView() {
        loadingView.setVisibility(View.GONE);
        refreshView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    private void showListView() {
        loadingView.setVisibility(View.GONE);
        refreshView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }


    private void requestData() {
        // Without a network, a tip is always shown, but the method returns only when no rows
        // exist. If rows exist, execution continues to the online check below.
        if (!com.zaltatro.common.utils.DisplayUtils.isNetworkAvailable()) {
            showTip("未找到可用的网络连接");
            if (flowList == null || flowList.size() <= 0) {
                hideFooter();
                showRefreshView();
                return;
            }
        }
        // When the environment reports offline mode, the footer spinner stops, the refresh view
        // replaces an empty list, and no request is made.
        if (!com.zaltatro.android.app.process.EnvManager.isOnline()) {
            com.zaltatro.common.utils.DisplayUtils.showNetworkError(getContext());
            hideFooter();
            if (flowList == null || flowList.size() <= 0) {
                showRefreshView();
            }
            return;
        }
        loadNetData();
    }

    /**
     * index is an adapter index and is passed unchanged to retryUpload.
     */
    private void showRetryUploadDialog(final int index) {
        final MessageDialog dialog = new MessageDialog(getContext());
        dialog.setTitleVisible(false);
        dialog.setMessage("发布失败，是否重新发布");
        dialog.setButtonMode(2);
        dialog.setPositiveHint("重新发布");
        dialog.setOnDialogClickListener(new DialogClickListener() {

            @Override
            public void onPositiveClick() {

                retryUpload(index);
            }

            @Override
            public void onNegativeClick() {

            }

            @Override
            public void onOptionClick(DialogOption option) {

            }
        });
        dialog.show();
    }

    private void showMessageDialog(String reason) {
        final MessageDialog dialog = new MessageDialog(getContext());
        dialog.setTitleVisible(false);
        dialog.setMessage(reason);
        dialog.setButtonMode(1);
        dialog.setPositiveHint("知道了");
        dialog.show();
    }

    /**
     * Cancels the task keyed by the row's flowId, then marks the row as uploading (state 2) and
     * refreshes the list and counts.
     */
    private void retryUpload(int index) {
        BaseFlowBean v = adapter.getItem(index);
        if (v != null) {
            ZoneTaskManager.getInstance().cancelTask(v.flowId);
            // back to uploading
            v.uploadState = 2;
            refreshCount();
        }
    }

    private void loadLocalData() {
        // flowList becomes the task manager's list for this dynamic type, so localCount is its
        // size at load time.
        flowList = com.zaltatro.android.netmusic.discovery.flow.zone.task.ZoneTaskManager.getInstance().getTasks(dynamicType);
        localCount = flowList.size();
    }

    private void loadNetData() {
        // Any request still in flight is cancelled first, so a slower earlier page cannot
        // overwrite a newer one.
        RxUtils.unsubscribe(listSubscription);
        listSubscription =
                Observable.just("").map(new Func1<String, VideoListProtocol.VideoListResult>() {
                            @Override
                            public VideoListProtocol.VideoListResult call(String s) {
                                return queryPage(s);
                            }

                            public VideoListProtocol.VideoListResult queryPage(String string) {
                                VideoListProtocol request = new VideoListProtocol();
                                // Fifty items per page. For example, with a total of 120 and 50
                                // returned on page 1, page becomes 2 for the next bottom-of-list
                                // request.
                                return request.fetchVideos(userId, page, 50);
                            }
                        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<VideoListProtocol.VideoListResult>() {
                            @Override
                            public void call(VideoListProtocol.VideoListResult result) {
                                onResult(result);
                            }

                            public void onResult(VideoListProtocol.VideoListResult result) {
                                // Only status 1 with a non-empty list changes totalCount, page and
                                // flowList. Otherwise the existing rows are displayed as they are.
                                if (result != null && result.status == 1) {
                                    if ((result != null) && (result.list != null) && (result.list.size() > 0)) {
                                        totalCount = result.totalCount;
                                        if (totalCount > result.list.size()) {
                                            page++;
                                        }

                                        if(flowList != null){
                                            flowList.addAll(result.list);
                                        }else{
                                            flowList = result.list;
                                        }
                                    }
                                }

                                // With any rows, the list is shown and re-bound, counts are
                                // broadcast, and hideFooter ends a load-more in progress.
                                if ((flowList != null) && (flowList.size() > 0)) {
                                    showListView();
                                    adapter.setData(flowList);
                                    postCountChanged(localCount + totalCount);
                                    hideFooter();
                                } else if (adapter.getCount() <= 0) {
                                    if (result == null || result.list == null) {
                                        showRefreshView();
                                        com.zaltatro.common.utils.DebugLog.log("dev-ugc", " getNetUgcList result.ugcMvLists == null showRefreshView");

                                    } else {
                                        showEmptyView();
                                    }
                                }

                                if (!statReported) {
                                    statReported = true;
                                    com.zaltatro.common.statistics.report.StatisticsReporter.report(new com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask(
                                            com.zaltatro.framework.statistics.easytrace.EasyTraceKeys.UGC_PUBLISH_LIST_SHOW)
                                            .setFo("上传的视频").setIvar1(String.valueOf(localCount + totalCount)));
                                }
                                // The count event is posted on every response, including empty
                                // ones.
                                postCountUpdate();

                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                onError(throwable);
                            }

                            public void onError(Throwable throwable) {
                                // A failed request stops the load-more footer; the refresh view
                                // is shown only when no rows are loaded yet.
                                hideFooter();
                                if (adapter.getCount() <= 0) {
                                    showRefreshView();
                                }
                                com.zaltatro.common.utils.DebugLog.log("dev-ugc", " getNetUgcList Throwable showRefreshView ");
                            }
                        });

    }

    /**
     * Acts only while a load-more is in progress. A footer attached by hasMoreData without a
     * pending load stays in place.
     */
    private void hideFooter() {
        if (loadingMore) {
            loadingMore = false;
            footerAdded = false;
            getListDelegate().getListView().removeFooterView(footerView);
        }
    }

    private void deleteNetVideo(final VideoBean bean) {
        // A previous delete still in flight is cancelled before the new one starts.
        RxUtils.unsubscribe(deleteSubscription);
        deleteSubscription =
                Observable.just("").map(new Func1<String, VideoDeleteProtocol.DeleteResult>() {
                            @Override
                            public VideoDeleteProtocol.DeleteResult call(String s) {
                                return requestDelete(s);
                            }

                            public VideoDeleteProtocol.DeleteResult requestDelete(String string) {
                                VideoDeleteProtocol request = new VideoDeleteProtocol();
                                // The server delete is keyed by the owner id and the bean's ugcId.
                                return request.deleteVideo(userId, bean.ugcId);
                            }
                        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<VideoDeleteProtocol.DeleteResult>() {
                            @Override
                            public void call(VideoDeleteProtocol.DeleteResult result) {
                                onResult(result);
                            }

                            public void onResult(VideoDeleteProtocol.DeleteResult result) {
                                if (result != null && result.status == 1) {
                                    showTip("删除成功");
                                    // On success, the bean is removed from the adapter data by
                                    // object identity, the server total drops by one, and counts,
                                    // the empty state and the tab indicator are updated.
                                    adapter.getDatas().remove(bean);
                                    totalCount--;
                                    postCountChanged(localCount + totalCount);
                                    if (adapter.getDatas().size() <= 0) {
                                        showEmptyView();
                                    }
                                    postCountUpdate();
                                    EventBus.getDefault().post(new TabIndicatorState(0));
                                } else {
                                    showTip("删除失败");
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                onError(throwable);
                            }

                            public void onError(Throwable throwable) {
                                showTip("删除失败");
                            }
                        });

    }

    @Override
    public void onDelete(int index) {
        // index is an adapter index. A null item does nothing.
        VideoBean item = (VideoBean) adapter.getItem(index);
        if (item != null) {
            if (item.isNetBean) {
                // Deleting a server video requires a network, otherwise only a tip is shown.
                if (!DisplayUtils.isNetworkAvailable()) {
                    showTip("未找到可用的网络连接");
                    return;
                }

                deleteNetVideo(item);
            } else {
                // A local item removes its task, then its row by index only if the index is still
                // within the data.
                ZoneTaskManager.getInstance().removeTask(item.flowId);
                if (adapter.getDatas().size() > index) {
                    adapter.getDatas().remove(index);
                }
                totalCount -= 1;
                postCountChanged(localCount + totalCount);
                showTip("删除成功");

                if (adapter.getDatas().size() <= 0) {
                    showEmptyView();
                }
                postCountUpdate();

            }
        }
    }

    @Override
    public void onRetry(int index) {
        retryUpload(index);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadingAnimation != null) {
            loadingAnimation.cancel();
        }
        // Both subscriptions are cancelled so that late results cannot touch destroyed views.
        // EventBus is unregistered to match the registration in onViewCreated.
        RxUtils.unsubscribe(deleteSubscription, listSubscription);
        commentManager.release();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }


    private int matchIndex = -1;

    /**
     * 根据主键查找，并记录其位置
     */
    private BaseFlowBean findItemById(long id) {
        // matchIndex is incremented before each comparison, so on a match it equals that item's
        // index; a match on the third row gives 2. Without a match it ends at the last index, so
        // callers must check the returned bean rather than matchIndex alone.
        matchIndex = -1;
        List<BaseFlowBean> list = adapter.getDatas();
        for (BaseFlowBean v : list) {
            matchIndex++;
            if (v.flowId == id)
                return v;
        }
        return null;
    }

    /**
     * 上传动态的结果消息
     */
    public void onEventMainThread(ZoneTaskEvent event) {
        if (event != null) {
            if (com.zaltatro.common.utils.DebugLog.enabled) {
                com.zaltatro.common.utils.DebugLog.log("dev-ugc", "zone event " + event.getTaskModel().toString());
            }

            // Events for another dynamic type are ignored.
            if(dynamicType != event.getDynamicType())
                return;

            UploadTaskModel model = event.getTaskModel();
            // 处理消息
            BaseFlowBean bean = findItemById(event.getItemId());

            // 0 add task
            if (event.getStatus() == 0) {
                // An add-task event inserts the video at the top only if no row with that id
                // exists, shows the list if it was hidden, and increments localCount.
                if (bean == null) {
                    com.zaltatro.common.utils.DebugLog.log("dev-ugc", "STATUS_ADD_TASK progress");
                    // 判断当前数量为空处理
                    if (listView != null && listView.getVisibility() != View.VISIBLE) {
                        showListView();
                    }
                    // model增加到列表
                    adapter.addData(0, model.getVideo());
                    localCount++;
                    refreshCount();
                }

            // 4 delete task
            } else if (event.getStatus() == 4) {
                // A delete-task event removes the row at the index found by findItemById, then
                // resets matchIndex.
                if (bean != null && matchIndex > -1) {
                    adapter.removeData(matchIndex);
                    refreshCount();
                    matchIndex = -1;
                }

            // 3 upload success
            } else if (event.getStatus() == 3) {
                if (bean != null) {
                    com.zaltatro.common.utils.DebugLog.log("dev-ugc", "STATUS_UPLOAD_SUCCESS=");
                    // Upload success marks the row as uploaded (state 3) and stores the server
                    // ugcId from the event.
                    bean.uploadState = 3;
                    ((VideoBean) bean).ugcId = event.getUgcId();
                    refreshCount();
                }
            // 2 upload failed
            } else if (event.getStatus() == 2) {
                if (bean != null) {
                    // Server status 2 maps to local state 1, which makes a tap offer the retry
                    // dialog.
                    bean.uploadState = 1;
                    refreshCount();
                }
            } else if (event.getStatus() == 5) {
                // 转码处理
                if (bean != null) {
                    com.zaltatro.common.utils.DebugLog.log("dev-ugc", "STATUS_VIDEO_TRANSCODING progress = " + event.getProgress());
                    // Transcoding and uploading progress only refresh the adapter. Unlike the
                    // other statuses, they post no FlowListEvent.
                    bean.uploadState = 4;
                    bean.uploadProgress = event.getProgress();
                    adapter.notifyDataSetChanged();
                }
            } else if (event.getStatus() == 1) {
                // 上传处理
                if (bean != null) {
                    com.zaltatro.common.utils.DebugLog.log("dev-ugc", "STATUS_UPLOADING progress = " + event.getProgress());
                    bean.uploadState = 2;
                    bean.uploadProgress = event.getProgress();
                    adapter.notifyDataSetChanged();

                }
            }
        }
    }

    private void refreshCount() {
        // Broadcasts local plus server totals.
        postCountChanged(localCount + totalCount);
    }

    private void postCountChanged(int count) {
        adapter.notifyDataSetChanged();
        // The event carries a new ArrayList built from the adapter data, so later changes to the
        // adapter's list do not alter it.
        EventBus.getDefault().post(new FlowListEvent(count, new ArrayList<>(adapter.getDatas())));
    }


    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        if (adapter != null) {
            // Row views are rebuilt for the new skin before the list is redrawn.
            adapter.initViews();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean canSlide() {
        return false;
    }

    @Override
    public String getSourcePath() {
        // Used as the source path for every MV conversion and download started from this list.
        return "乐库/视频/我的视频/发布";
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return true;
    }
}
