/*
 * Row view for the user's uploaded videos. It shows at most six new videos in a grid per bind,
 * keeps the rest in pendingVideos, and reveals them six at a time through the more button.
 * bindData merges each page into the grid and the queue, resets both when the signed-in user
 * changes, and switches between grid, empty, loading and failed states. Grid taps and the item
 * menu send remote videos to download, review messages, deletion or sharing, and local uploads to
 * status toasts, re-publishing or local removal. Every successful delete back-fills the grid from
 * pendingVideos and posts TabIndicatorState(0) on the default EventBus.
 */
package com.zaltatro.android.app.minelist.video;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.android.app.minelist.video.model.FavoriteVideoData;
import com.zaltatro.android.app.navigation.minetab.TabIndicatorState;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.mv.MvBatchDownloader;
import com.zaltatro.android.mv.download.MvUtils;
import com.zaltatro.android.netmusic.discovery.flow.zone.task.ZoneTaskManager;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.BaseFlowBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.VideoBean;
import com.zaltatro.android.netmusic.discovery.video.upload.VideoUploadApi;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.ListMoreDialog;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinCommonIconText;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.fanxing.util.ClickThrottle;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.common.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class UploadedVideoViewHolder extends KGRecyclerView.ViewHolder {

    private DelegateFragment fragment;
    private View bottomDivider;

    private GridView videoGrid;
    private SkinCommonIconText moreButton;
    private TextView emptyText;
    private TextView loadingText;
    private VideoListAdapter adapter;
    /**
     * Delete request in flight; it is replaced on each delete, and the callbacks unsubscribe it
     * once they finish.
     */
    private Subscription subscription;
    private Drawable moreArrow;

    /**
     * Page of the last bound data; bindData overwrites it from data.page on every call.
     */
    private int pageIndex = 1;
    /**
     * User id seen at the last bind, compared on the next bind to detect a user switch.
     */
    private long userId;
    /**
     * Videos received but not yet in the grid, in display order; items always leave from the
     * front.
     */
    private List<BaseFlowBean> pendingVideos = new ArrayList<>();

    @Override
    public void refresh(Object data, int position, Object extra) {
        // Expects extra to be an Integer; bindData unboxes it whenever the data carries videos.
        bindData((FavoriteVideoData) data, position, extra);
    }

    UploadedVideoViewHolder(View itemView, DelegateFragment fragment) {
        super(itemView);
        this.fragment = fragment;

        // Arrow icon restored each time the more button returns to its idle look; it is removed
        // while loading.
        moreArrow = fragment.getResources().getDrawable(com.zaltatro.common.R.drawable.kg_mine_video_more_icon);
        videoGrid = (GridView) itemView.findViewById(R.id.hyn);
        moreButton = (SkinCommonIconText) itemView.findViewById(R.id.hyo);
        emptyText = (TextView) itemView.findViewById(R.id.hyq);
        loadingText = (TextView) itemView.findViewById(R.id.hyr);
        bottomDivider = itemView.findViewById(R.id.hyp);
        moreButton.setSkinColorType(SkinColorType.SECONDARY_TEXT);


        adapter = new VideoListAdapter(fragment.getContext(), 0);
        adapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {
                }
                // The adapter keeps each item's VideoBean as a view tag; a view without one is
                // ignored.
                VideoBean bean = (VideoBean) v.getTag(R.id.a0p);
                if (bean != null) {
                    VideoTraceReporter.reportEventWithExtra("点击我上传的视频", bean.videoKey);

                    // Beans with isNetBean come from the server and are handled by check_status;
                    // the other beans are local uploads and are handled by uploadState.
                    if (bean.isNetBean) {
                        // Status 2 starts a batch download of every remote status-2 video in the
                        // grid, passing the tapped video's key along with the batch.
                        if (bean.check_status == 2) {
                            ArrayList<MV> array = new ArrayList<>();
                            for (BaseFlowBean obj : adapter.getFlowList()) {
                                VideoBean b = (VideoBean) obj;
                                if (b.isNetBean && b.check_status == 2) {
                                    array.add(b.toMv(getUploadPath()));
                                }
                            }

                            // Fallback that keeps the batch non-empty by adding the tapped bean
                            // alone.
                            if (array.size() <= 0) {
                                array.add(bean.toMv(getUploadPath()));
                            }

                            MvBatchDownloader mvBatchDownloader = new MvBatchDownloader();
                            mvBatchDownloader.startDownload(MvBatchDownloader.buildBatch(array, bean.videoKey),
                                    getUploadPath(), 0, "", 0);
                        } else if (bean.check_status == 3) {
                            if (TextUtils.isEmpty(bean.refuseReason)) {
                                fragment.showToast("审核未通过");
                            } else {
                                showRefuseDialog(bean.refuseReason);
                            }
                        } else {
                            fragment.showToast("审核中...");
                        }
                    } else {
                        // Local states: 3 shows the in-review toast, 2 and 4 show the publishing
                        // toast, and 1 offers to re-publish; any other value does nothing.
                        if (bean.uploadState == 3) {
                            fragment.showToast("审核中...");
                        } else if (bean.uploadState == 2 || bean.uploadState == 4) {
                            fragment.showToast("发布中...");
                        } else if (bean.uploadState == 1){
                            showRepublishDialog(bean);
                        }
                    }
                }
            }
        });

        adapter.initMoreDialog(new ListMoreDialog.MenuItemClickListener() {
            @Override
            public void onItemClick3(MenuItem menuItem, View view) {
                // The menu acts on the item the adapter marks as selected; a null selection is
                // ignored.
                VideoBean bean = (VideoBean) adapter.getSelectedItem();

                if (bean == null)
                    return;

                if (menuItem.getItemId() == R.id.cz3) {

                    VideoTraceReporter.reportEvent("点击我上传的视频-删除");
                    // Remote deletes need a network and return silently without one; the grid
                    // changes only after the server confirms.
                    if (bean.isNetBean) {
                        if (!NetworkUtils.isNetworkAvailable(UploadedVideoViewHolder.this.fragment.getContext())) {
                            return ;
                        }
                        deleteRemoteVideo(bean);
                    } else {
                        // Local deletes cancel the upload task and update the grid at once, with
                        // no server call.
                        ZoneTaskManager.getInstance().removeTask(bean.uploadTask);
                        adapter.getFlowList().remove(bean);
                        // Back-fills one queued video so the grid stays full while more are
                        // waiting; e.g. 6 shown and 3 queued becomes 5, then 6 shown with 2
                        // queued.
                        if (CollectionUtils.isNotEmpty(pendingVideos)) {
                            adapter.addFlowList(new ArrayList<>(pendingVideos.subList(0, 1)));
                            int allSize = pendingVideos.size();
                            pendingVideos = pendingVideos.subList(1, allSize);
                        }
                        adapter.notifyDataSetChanged();
                        fragment.showToast("删除成功");

                        if (adapter.getFlowList().size() <= 0) {
                            showEmptyState();
                        }

                        // Posted after every successful delete, local or remote.
                        EventBus.getDefault().post(new TabIndicatorState(0));
                    }

                } else if (menuItem.getItemId() == com.zaltatro.common.R.id.pop_rightmenu_reupload) {
                    republish(bean);
                } else if (menuItem.getItemId() == R.id.czr) {
                    // Converted before the network check, so the share trace event is reported
                    // even when sharing is then skipped.
                    MV mv = bean.toMv(getUploadPath());

                    VideoTraceReporter.reportEventWithExtra("点击我上传的视频-分享", mv.getSingerName());

                    if (!NetworkUtils.isNetworkAvailable(UploadedVideoViewHolder.this.fragment.getContext())) {
                        return;
                    }

                    // Fixed values replace the two URL fields on the object toMv returned before
                    // it is handed to sharing.
                    mv.playUrl = "22";
                    mv.downloadUrl = "10";
                    ShareUtils.shareMVIsDefaultScreen(fragment, mv);
                }
            }
        });
        videoGrid.setAdapter(adapter);


        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {
                }
                VideoTraceReporter.reportEvent("点击我上传的视频-更多视频");

                // Loading look while the grid is extended; the branches below either restore the
                // idle look or hide the button.
                moreButton.setText("加载中...");
                moreButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                // Strictly more than six: with exactly six queued, the else branch moves all six
                // and hides the button. E.g. 10 queued: 6 move and 4 remain with the button kept;
                // the next tap moves 4 and hides it.
                if (pendingVideos.size() > 6) {
                    adapter.addFlowList(new ArrayList<>(pendingVideos.subList(0, 6)));
                    adapter.notifyDataSetChanged();
                    int allSize = pendingVideos.size();
                    pendingVideos = pendingVideos.subList(6, allSize);
                    moreButton.setText("查看更多");
                    moreButton.setCompoundDrawablesWithIntrinsicBounds(null, null, moreArrow, null);
                    moreButton.setSkinColorType(SkinColorType.SECONDARY_TEXT);
                } else {
                    int allSize = pendingVideos.size();
                    adapter.addFlowList(new ArrayList<>(pendingVideos.subList(0, allSize)));
                    adapter.notifyDataSetChanged();
                    moreButton.setVisibility(View.GONE);
                    bottomDivider.setVisibility(View.VISIBLE);
                    pendingVideos.clear();
                }
            }
        });
    }

    /**
     * Fragment source path plus a fixed segment, used for every conversion and batch download
     * here; empty when no fragment is set.
     */
    public String getUploadPath() {
        if (fragment != null) {
            return fragment.getSourcePath() + "/我上传的视频";
        }

        return "";
    }

    /**
     * Merges one page of data: page 1 replaces the grid and later pages append, and in both cases
     * at most six new items enter the grid while the rest join pendingVideos.
     */
    public void bindData(FavoriteVideoData data, int position, Object extra) {

        long temp = UserPrefs.getValidUserId();

        // A changed user id clears a non-empty grid and the queue, so the previous account's
        // videos do not remain on screen.
        if (userId != temp) {
            if (CollectionUtils.isNotEmpty(adapter.getFlowList())) {
                adapter.getFlowList().clear();
                adapter.notifyDataSetChanged();
                pendingVideos.clear();
                pageIndex = 1;
            }
        }

        userId = temp;
        // Overrides the reset above with the page this data belongs to.
        pageIndex = data.page;

        // Stays true unless videos are left in pendingVideos; it decides the more button below.
        boolean loadedAll = true;

        // The grid takes at most six videos at a time; the rest wait in pendingVideos.
        if (CollectionUtils.isNotEmpty((data.videos))) {
            // Page 1 drops any earlier queue; e.g. 10 videos put 6 in the grid and 4 in
            // pendingVideos.
            if (pageIndex == 1) {
                pendingVideos = new ArrayList<>(data.videos);
                if (pendingVideos.size() <= 6) {
                    adapter.setFlowList(new ArrayList<>(pendingVideos));
                    pendingVideos.clear();
                } else {
                    adapter.setFlowList(new ArrayList<>((pendingVideos.subList(0, 6))));
                    int allSize = pendingVideos.size();
                    pendingVideos = pendingVideos.subList(6, allSize);
                    loadedAll = false;
                }
            } else {
                // Later pages go behind what is still queued, so earlier videos keep their order;
                // e.g. 4 queued plus 10 new gives 14, then 6 shown and 8 queued.
                pendingVideos.addAll(data.videos);
                if (pendingVideos.size() <= 6) {
                    adapter.addFlowList(new ArrayList<>(pendingVideos));
                    pendingVideos.clear();
                } else {
                    adapter.addFlowList(new ArrayList<>(pendingVideos.subList(0, 6)));
                    int allSize = pendingVideos.size();
                    pendingVideos = pendingVideos.subList(6, allSize);
                    loadedAll = false;
                }
            }

            adapter.notifyDataSetChanged();
            videoGrid.setVisibility(View.VISIBLE);
            videoGrid.requestLayout();
            moreButton.setText("查看更多");
            moreButton.setCompoundDrawablesWithIntrinsicBounds(null, null, moreArrow, null);
            moreButton.setSkinColorType(SkinColorType.SECONDARY_TEXT);
            emptyText.setVisibility(View.GONE);
            loadingText.setVisibility(View.GONE);

            // With videos still queued the button shows. Otherwise it shows only if extra is above
            // six and above the grid count: extra 8 with 6 in the grid shows it, extra 5 hides it,
            // and extra 8 with 8 in the grid hides it.
            moreButton.setVisibility(loadedAll ? ((Integer) extra <= 6 ?
                    View.GONE : (((Integer) extra > adapter.getCount()) ? View.VISIBLE : View.GONE)
            ) : View.VISIBLE);
            // The divider is visible exactly when the more button is hidden.
            bottomDivider.setVisibility(moreButton.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        } else {
            // An empty later page flushes whatever is still queued into the grid.
            if (pageIndex > 1) {
                if (CollectionUtils.isNotEmpty(pendingVideos)) {
                    adapter.addFlowList(new ArrayList<>(pendingVideos));
                    adapter.notifyDataSetChanged();
                    pendingVideos.clear();
                }

                // A failed page restores the button's idle look so it can be tapped again and
                // shows a failure toast; an empty page that did not fail hides the button as the
                // end of the list.
                if (data.failed) {
                    moreButton.setText("查看更多");
                    moreButton.setCompoundDrawablesWithIntrinsicBounds(null, null, moreArrow, null);
                    moreButton.setSkinColorType(SkinColorType.SECONDARY_TEXT);
                    fragment.showFailToast("网络异常，请稍后重试");
                } else {
                    moreButton.setVisibility(View.GONE);
                    bottomDivider.setVisibility(View.VISIBLE);
                }
            } else {
                // On page 1 with an empty grid, failed wins over loading and loading wins over
                // empty.
                if (adapter.getCount() <= 0) {
                    if (data.failed) {
                        showLoadFailedState();
                    } else if (data.loading){
                        showLoadingState();
                    } else {
                        showEmptyState();
                    }
                } else {
                    // Existing grid items stay unless the data is flagged empty.
                    if (data.empty) {
                        showEmptyState();
                    }
                }
            }
        }
    }

    /**
     * Each state method sets the visibility of all five views, so no part of an earlier state
     * stays on screen.
     */
    public void showEmptyState() {
        videoGrid.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
        moreButton.setVisibility(View.GONE);
        bottomDivider.setVisibility(View.GONE);
        loadingText.setVisibility(View.GONE);

        SpannableString ss = new SpannableString("还没有上传视频，立即去上传");
        // The string has 13 characters; the span from 8 to 13 colors its last five, the part after
        // the comma, in the headline color.
        ss.setSpan(new ForegroundColorSpan(
                        SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT)),
                8, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        emptyText.setText(ss);
        // Tapping the empty text opens the upload flow.
        emptyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {
                }
                VideoTraceReporter.reportEvent("点击我上传的视频-空视频-上传视频");
                MvUtils.openUploadMv(fragment);
            }
        });
    }

    public void showLoadingState() {
        videoGrid.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        moreButton.setVisibility(View.GONE);
        bottomDivider.setVisibility(View.GONE);
        loadingText.setVisibility(View.VISIBLE);
        loadingText.setText("加载中...");
        // Clears the retry listener the failed state may have set, so taps while loading do
        // nothing.
        loadingText.setOnClickListener(null);
    }

    public void showLoadFailedState() {
        videoGrid.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        moreButton.setVisibility(View.GONE);
        bottomDivider.setVisibility(View.GONE);
        loadingText.setVisibility(View.VISIBLE);
        loadingText.setText("加载失败，轻触屏幕重试");
        loadingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {
                }
                // Taps that ClickThrottle.isRapidTap(1000) reports as rapid are dropped.
                if (ClickThrottle.isRapidTap(1000)) {
                    return;
                }

                VideoTraceReporter.reportEvent("点击我上传的视频-错误-重试");

                if (!NetworkUtils.isNetworkAvailable(UploadedVideoViewHolder.this.fragment.getContext())) {
                    return;
                }

                // Switches to loading before posting TabIndicatorState(0); the loading state stays
                // until a later bind or state call replaces it.
                showLoadingState();
                EventBus.getDefault().post(new TabIndicatorState(0));
            }
        });
    }

    private void deleteRemoteVideo(final VideoBean bean) {
        // Cancels an earlier delete still in flight, so only the newest request's result updates
        // the grid.
        RxUtils.unsubscribe(subscription);

        // The emitted value only triggers the chain; map ignores it and makes the delete call on
        // the io scheduler, and the result arrives on the main thread where the views are changed.
        subscription = Observable.just("")
                .map(new Func1<String, VideoUploadApi.UploadResult>() {
                    @Override
                    public VideoUploadApi.UploadResult call(String s) {
                        VideoUploadApi api = new VideoUploadApi();
                        // Uses the user id current at request time, not the one stored in userId.
                        return api.deleteVideo(UserPrefs.getValidUserId(), bean.ugcId);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<VideoUploadApi.UploadResult>() {
                    @Override
                    public void call(VideoUploadApi.UploadResult uploadResult) {
                        // Only a non-null result with status 1 counts as success; anything else
                        // shows the failure toast and leaves the grid as it is.
                        if (uploadResult != null && uploadResult.status == 1) {
                            // Removes the bean this request deleted, not whatever item the
                            // adapter has selected when the result arrives.
                            VideoBean image = bean;
                            if (image != null) {
                                adapter.getFlowList().remove(image);
                                // Same one-item back-fill as the local delete path.
                                if (CollectionUtils.isNotEmpty(pendingVideos)) {
                                    adapter.addFlowList(new ArrayList<>(pendingVideos.subList(0, 1)));
                                    int allSize = pendingVideos.size();
                                    pendingVideos = pendingVideos.subList(1, allSize);
                                }

                                adapter.notifyDataSetChanged();
                                fragment.showToast("删除成功");

                                if (adapter.getFlowList().size() <= 0) {
                                    showEmptyState();
                                }

                                EventBus.getDefault().post(new TabIndicatorState(0));
                            }
                        } else {
                            fragment.showToast("删除失败");
                        }

                        // Releases the subscription once the result has been handled.
                        subscription.unsubscribe();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Request errors show the same failure toast.
                        fragment.showToast("删除失败");
                        subscription.unsubscribe();
                    }
                });
    }

    private void showRepublishDialog(final VideoBean bean) {
        MessageDialog dialog = new MessageDialog(fragment.getContext());
        dialog.setTitleVisible(false);
        dialog.setMessage("发布失败，是否重新发布");
        dialog.setButtonMode(2);
        dialog.setPositiveHint("重新发布");
        // Only the positive button acts; the negative button and options leave the bean unchanged.
        dialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                republish(bean);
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

    private void showRefuseDialog(String message) {
        MessageDialog dialog = new MessageDialog(fragment.getContext());
        dialog.setTitleVisible(false);
        // The message is the server's refuse reason; no click listener is set on this dialog.
        dialog.setMessage(message);
        dialog.setButtonMode(1);
        dialog.setPositiveHint("知道了");
        dialog.show();
    }

    /**
     * Re-queues the bean's upload task and sets uploadState to 2, which the tap handler answers
     * with the publishing toast until the state changes again; a null bean is ignored.
     */
    private void republish(VideoBean bean) {
        if (bean != null) {
            ZoneTaskManager.getInstance().addTask(bean.uploadTask);
            bean.uploadState = 2;
            adapter.notifyDataSetChanged();
        }
    }
}
