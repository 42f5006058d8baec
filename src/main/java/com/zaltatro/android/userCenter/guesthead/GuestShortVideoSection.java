/*
 * Shows a horizontal list of a user's short videos, preceded by a draft card when the logged-in
 * owner has drafts. loadData records the user id, reloads drafts, fetches the video list on the io
 * scheduler and passes it to updatePage on the main thread. loadLocalData feeds cached JSON into
 * the same updatePage. Draft results arrive through draftsListener, which stores draftEntry and
 * reruns updatePage with the last good result. The adapter reads draftEntry to decide whether row
 * 0 is a draft card. The section registers on EventBus in the constructor and unregisters in
 * release, and draft edits or upload-success events trigger refreshes.
 */
package com.zaltatro.android.userCenter.guesthead;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.zaltatro.android.netmusic.search.exposure.CountFormatter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.CommonEnvManager;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.userCenter.VideoListResult;
import com.zaltatro.common.userCenter.protocol.VideoListProtocol;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.fanxing.base.global.GlobalUser;
import com.zaltatro.fanxing.entity.OpusInfo;
import com.zaltatro.fanxing.entity.ShortVideoItemEntity;
import com.zaltatro.fanxing.ShortVideoConfig;
import com.zaltatro.fanxing.shortvideo.ShortVideoController;
import com.zaltatro.fanxing.shortvideo.ShortVideoManager;
import com.zaltatro.fanxing.shortvideo.analytics.ShortVideoAnalytics;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.fanxing.util.FxLog;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.shortvideo.draft.DraftsStatusListener;
import com.zaltatro.shortvideo.draft.EditDraftEvent;
import com.zaltatro.shortvideo.draft.SimpleVideoDraft;
import com.zaltatro.shortvideo.upload.UploadVideoSuccessEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class GuestShortVideoSection extends BaseGuestHeadDelegate {
    /**
     * onPageLoaded is called from the "more" click with the last stored result, which is null if
     * no good result has arrived. onOpusSelected receives the adapter's video list, an index into
     * that list, and the fixed values 1 and 2.
     */
    public interface GuestShortVideoListener {
        void onPageLoaded(VideoListResult result);

        void onOpusSelected(List<OpusInfo> opusList, int position, int fromType, int classType);

    }

    private GuestShortVideoAdapter guestShortVideoAdapter;
    /**
     * The last result with status 1 and data. It is set only in updatePage and reused when drafts
     * change.
     */
    private VideoListResult videoListResult;


    /**
     * When non-null, row 0 of the adapter is the draft card and every video row shifts down by
     * one.
     */
    private ShortVideoItemEntity draftEntry;

    private GuestShortVideoListener listener;

    private static final String TAG = GuestShortVideoSection.class.getSimpleName();

    public GuestShortVideoSection(Context context, long userId) {
        super(context, R.layout.bg5, userId);
        // itemTitleView, kgRecyclerView and layoutManager come from the base class.
        itemTitleView.getRightTextView().setText("更多");
        itemTitleView.getTitleView().setText("短视频");
        itemTitleView.setRightLayoutVisible(true);
        itemTitleView.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onClick(v);
                } catch (Throwable ignored) {
                }
                onMoreClick(v);
            }

            void onMoreClick(View v) {
                if (listener != null) {
                    // Passes the stored result, which may still be null if the more button is
                    // tapped before a successful load.
                    listener.onPageLoaded(videoListResult);
                    BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.USER_CENTER_SHORT_VIDEO_MORE_CLICK).setSvar2(mUserId + ""));
                    UmsAgent.onEventWithId(GuestShortVideoSection.this.context, "fx_sv_ucenter_opus_tab_more_btn_click");
                }
                // This report sits outside the null check, so it is sent even when no listener is
                // set. svar1 is chosen by guestMode.
                StatisticsReporter.onEventReport(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceKeys.MUSIC_TAB_MORE_CLICK)
                        .setFt("音乐tab各栏目点击更多-短视频")
                        .setSvar1(!guestMode ? "主态" : "客态")
                        .setSvar2(mUserId + ""));
            }
        });

        guestShortVideoAdapter = new GuestShortVideoAdapter();
        kgRecyclerView.setAdapter(guestShortVideoAdapter);


        kgRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Reports only when scrolling has stopped and the list can scroll in at least one
                // direction, meaning the content is wider than the view.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (kgRecyclerView.canScrollHorizontally(1) || kgRecyclerView.canScrollHorizontally(-1))) {
                    // The last visible position is captured immediately, and the report is sent
                    // 1000 ms later. This subscription is not added to subscriptions.
                    Observable.just(layoutManager.findLastVisibleItemPosition()).delaySubscription(1000L, TimeUnit.MILLISECONDS).subscribe(new Action1<Integer>() {
                        @Override
                        public void call(Integer integer) {
                            StatisticsReporter.onEventReport(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceKeys.MUSIC_TAB_SLIDE)
                                    .setFt("音乐tab滑动-短视频")
                                    .setIvarr2(integer + "")
                                    .setSvar1(!guestMode ? "主态" : "客态")
                                    .setSvar2(mUserId + ""));
                        }
                    });
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
        // Registration is paired with the unregister in release, and is needed for the
        // onEventMainThread handlers below.
        EventBus.getDefault().register(this);
        ShortVideoAnalytics.init();
        ShortVideoManager.getInstance().init(KGCommonApplication.getContext());

        // The callback can run after the section is released, so the release check comes first.
        ShortVideoConfig.initWithCallback(KGCommonApplication.getContext(), new Runnable() {
            @Override
            public void run() {
                if (isReleased()) {
                    return;
                }
                refreshDrafts();
            }
        });
    }

    /**
     * Both branches rerun updatePage with the stored videoListResult, which may be null. For
     * example, 3 drafts arriving before any videos give updatePage(null). If autoLoad is not yet
     * set, the draft branch there shows the card alone with a tip count of 0.
     */
    private DraftsStatusListener draftsListener = new DraftsStatusListener() {
        @Override
        public void onDraftsLoaded(int draftCount, SimpleVideoDraft entry) {
            FxLog.d(TAG, "updateDrafts draftCount = " + draftCount);
            if (draftCount > 0 && entry != null) {
                draftEntry = new ShortVideoItemEntity();
                draftEntry.itemType = 5;//表示草稿
                draftEntry.videoCount = draftCount;
                draftEntry.gif = entry.coverPath;
                updatePage(videoListResult);
            } else {
                draftEntry = null;
                updatePage(videoListResult);
            }
        }
    };

    /**
     * Shows the cached short video list when the page belongs to the logged-in user.
     */
    public void loadLocalData(long userId) {
        // Cached data is never shown to guests.
        if (isGuest(userId)) {
            return;
        }
        Subscription subscription = Observable.just(userId).observeOn(Schedulers.io()).map(new Func1<Long, VideoListResult>() {
            @Override
            public VideoListResult call(Long userId) {
                VideoListResult result = new VideoListResult();
                // The logged-in id is read again on the worker thread. If it no longer matches,
                // the empty result is passed on and then ignored by the filter below.
                if (CommonEnvManager.getValidUserId() == userId) {
                    String key = "" + userId;
                    String value = getPreferenceValue("UserCenterShortVideo", key);
                    if (!TextUtils.isEmpty(value)) {
                        VideoListProtocol.parse(result, value);
                    }
                }
                return result;
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<VideoListResult>() {
                    @Override
                    public void call(VideoListResult result) {
                        // Only a successful, non-empty cache updates the page, so a missing cache
                        // never shows the empty or failure state.
                        if (result != null && result.getStatus() == 1 && result.hasData()) {
                            updatePage(result);
                        }
                    }
                });

        subscriptions.add(subscription);

    }

    /**
     * Drafts load only when the id recorded by loadData matches the logged-in id from GlobalUser.
     * Before loadData runs, userid is 0.
     */
    private void refreshDrafts() {
        if (isReleased()) {
            return;
        }

        if (userid == GlobalUser.getKugouUserId()) {
            ShortVideoController.loadDrafts(draftsListener);
        }
    }

    @Override
    public void release() {
        super.release();
        EventBus.getDefault().unregister(this);
    }


    /**
     * EventBus delivers onEventMainThread handlers on the main thread, so views may be touched
     * here.
     */
    public void onEventMainThread(EditDraftEvent event) {
        refreshDrafts();
    }

    public void onEventMainThread(UploadVideoSuccessEvent event) {
        // An upload success reloads the list only on the owner's page.
        if (userid == GlobalUser.getKugouUserId()) {
            loadData(userid);
        }
    }

    /**
     * Set only by loadData and used for draft and upload checks. The cache step in loadData
     * compares mUserId instead.
     */
    private long userid;

    @Override
    public void loadData(long userid) {
        // An id of 0 is ignored, which leaves userid and the current page unchanged.
        if (userid == 0) {
            return;
        }
        this.userid = userid;
        refreshDrafts();
        Subscription subscription = Observable.just(userid).observeOn(Schedulers.io()).map(new Func1<Long, VideoListResult>() {
            @Override
            public VideoListResult call(Long userId) {
                return VideoListProtocol.fetchVideoList(userId, 1, 10);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<VideoListResult>() {
                    @Override
                    public void call(VideoListResult videoListResult) {
                        // updatePage runs before the status check, so failures and nulls also
                        // reach the empty or failure handling there.
                        updatePage(videoListResult);
                        if (videoListResult != null && videoListResult.getStatus() == 1) {
                            if (CommonEnvManager.getValidUserId() == mUserId) {
                                // Same preference name and id key that loadLocalData reads.
                                String key = "" + CommonEnvManager.getValidUserId();
                                reportAsync("UserCenterShortVideo", key, videoListResult.rawJson);
                            }
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    public void setListener(GuestShortVideoListener listener) {
        this.listener = listener;
    }


    /**
     * Once true, this flag stays true, because updatePage changes it only while it is false. A
     * success followed by a failure still reports true.
     */
    boolean isLoadSucceed  = false;

    public boolean isLoadSucceed() {
        return isLoadSucceed;
    }

    /**
     * Three outcomes. A good non-empty result replaces the list. Otherwise, if autoLoad is already
     * set, the call does nothing, so a later failure keeps the shown list. If autoLoad is not set,
     * the section shows the draft card alone, the empty state, or the failure state, in that order
     * of preference.
     */
    public void updatePage(VideoListResult result) {
        if (!isLoadSucceed) {
            if (result != null && result.getStatus() == 1 ) {
                isLoadSucceed = true;
            }else {
                isLoadSucceed = false;
            }
        }
        if (result != null && result.getStatus() == 1 && result.hasData()) {
            videoListResult = result;
            autoLoad = true;
            // The tip count uses the reported total, not the size of the list, which the adapter
            // caps at 10 rows.
            itemTitleView.setTipNum(result.getTotal());
            if (result.getTotal() > 0) {
                itemTitleView.setRightLayoutVisible(true);
            } else {
                itemTitleView.setRightLayoutVisible(false);
            }
            guestShortVideoAdapter.setOpusList(result.getOpusList());
            loadResult(7, true, true);
            BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.USER_CENTER_SHORT_VIDEO_EXPOSE));
            UmsAgent.onEventWithId(context, "fx_sv_ucenter_opus_tab_expose");
        } else {
            if (autoLoad) {
                return;
            }
            // When there are drafts but no videos, the card is still shown and the "more" button
            // is hidden, since there is nothing more to open.
            if (draftEntry != null) {
                itemTitleView.setRightLayoutVisible(false);
                itemTitleView.setTipNum(0);
                guestShortVideoAdapter.notifyDataSetChanged();
                loadResult(7, true, true);
            } else if (result != null && result.getStatus() == 1) {
                loadEmpty(7);
            } else {
                loadFail(7);
            }
        }
    }

    /**
     * Holds its own copy of the video list, and the row count includes the draft card. With 10
     * videos plus a draft, 11 rows are capped to 10, so the last video is not shown.
     */
    private class GuestShortVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<OpusInfo> opusList;

        GuestShortVideoAdapter() {
            opusList = new ArrayList<>();
        }

        void setOpusList(List<OpusInfo> opusList) {
            // A null list is ignored and the previous rows are kept.
            if (opusList != null) {
                this.opusList.clear();
                this.opusList.addAll(opusList);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getItemViewType(int position) {
            // View type 0 is the draft card, and it is used only at row 0 while draftEntry is set.
            // Every other row is type 1, a video.
            return position == 0 && draftEntry != null ? 0 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new DraftViewHolder(LayoutInflater.from(context).inflate(com.zaltatro.common.R.layout.kg_newfx_sv_tab_list_item_draft, parent, false));
            } else {
                return new OpusViewHolder(LayoutInflater.from(context).inflate(R.layout.az1, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof DraftViewHolder) {
                ((DraftViewHolder) holder).bindDraft();
            } else if (holder instanceof OpusViewHolder) {
                // Converts a row to a list index. With a draft card present, row 3 maps to video
                // 2.
                int dataPosition = toDataPosition(position);
                ((OpusViewHolder) holder).bindOpus(getOpus(dataPosition), dataPosition);
            }
        }

        private int toDataPosition(int position) {
            return draftEntry != null ? position - 1 : position;
        }

        private OpusInfo getOpus(int position) {
            return opusList.get(position);
        }

        @Override
        public int getItemCount() {
            int count = opusList.size() + (draftEntry != null ? 1 : 0);
            // The cap keeps the row count at 10 at most, even when the list is longer.
            return count > 10 ? 10 : count;
        }

        private class OpusViewHolder extends RecyclerView.ViewHolder {

            private ImageView coverView;
            private TextView titleView;
            private TextView viewCountView;
            private TextView likeCountView;

            public OpusViewHolder(View itemView) {
                super(itemView);
                // Video rows use the base class's getBigWidth, while the draft card uses a fixed
                // 249 dp.
                itemView.setLayoutParams(new RecyclerView.LayoutParams(getBigWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
                coverView = (ImageView) itemView.findViewById(R.id.ike);
                viewCountView = (TextView) itemView.findViewById(R.id.ikk);
                likeCountView = (TextView) itemView.findViewById(R.id.iki);
                titleView = (TextView) itemView.findViewById(R.id.ikf);
            }

            /**
             * position is the list index, not the row, so the listener can find the item in
             * opusList directly.
             */
            private void bindOpus(final OpusInfo info, final int position) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().onClick(v);
                        } catch (Throwable ignored) {
                        }
                        openPlayer(v);
                    }

                    void openPlayer(View v) {
                        if (listener != null) {
                            listener.onOpusSelected(opusList, position, 1, 2);
                            BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.USER_CENTER_SHORT_VIDEO_ITEM_CLICK).setSvar2(mUserId + ""));
                            UmsAgent.onEventWithId(context, "fx_sv_ucenter_opus_tab_enter_player");
                        }
                    }
                });
                // The scale type switches with the outcome: CENTER_CROP for a loaded cover, CENTER
                // after a failure.
                Glide.with(context).load(info.gif)
                        .asBitmap().format(DecodeFormat.PREFER_ARGB_8888)
                        .placeholder(com.zaltatro.common.R.drawable.fx_listen_short_video_default_img)
                        .into(new BitmapImageViewTarget(coverView) {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                super.onResourceReady(bitmap, glideAnimation);
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                                coverView.setScaleType(ImageView.ScaleType.CENTER);
                            }
                        });
                titleView.setText(info.title);
                // The formatted counts are concatenated with an empty string to produce text for
                // the views.
                viewCountView.setText(CountFormatter.format(info.views) + "");
                likeCountView.setText(CountFormatter.format(info.likes) + "");
            }
        }

        public class DraftViewHolder extends RecyclerView.ViewHolder {

            public TextView draftTypeView;
            public TextView titleView;
            public TextView draftCountView;
            public ImageView coverView;

            public DraftViewHolder(View itemView) {
                super(itemView);
                itemView.setLayoutParams(new RecyclerView.LayoutParams(DisplayUtils.dp2px(249f), ViewGroup.LayoutParams.WRAP_CONTENT));
                coverView = (ImageView) itemView.findViewById(com.zaltatro.common.R.id.fx_short_video_cover_photo_iv);
                titleView = (TextView) itemView.findViewById(com.zaltatro.common.R.id.fx_short_video_title_tv);
                draftCountView = (TextView) itemView.findViewById(com.zaltatro.common.R.id.tv_draft_count);
                draftTypeView = (TextView) itemView.findViewById(com.zaltatro.common.R.id.fx_short_video_type_title_tv);

            }

            /**
             * draftEntry is read at bind time. This holder is created only for view type 0, which
             * requires draftEntry to be non-null.
             */
            private void bindDraft() {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().onClick(v);
                        } catch (Throwable ignored) {
                        }
                        openDrafts(v);
                    }

                    void openDrafts(View v) {
                        // Opens the draft list with a null second argument and the value 7.
                        ShortVideoController.openDraftList(context, null, 7);
                    }
                });
                draftCountView.setText(String.valueOf(draftEntry.videoCount));
                draftTypeView.setText(draftEntry.videoCount + "个待发布的视频");
                // Top margins of 5 dp and 2 dp are set on each bind.
                ViewUtils.setMargins(titleView, 0, DisplayUtils.dp2px(5f), 0, 0);
                ViewUtils.setMargins(draftTypeView, 0, DisplayUtils.dp2px(2f), 0, 0);
                Glide.with(itemView.getContext()).load(draftEntry.gif)
                        .placeholder(com.zaltatro.common.R.drawable.fx_listen_short_video_default_img).into(coverView);
            }
        }
    }
}
