/*
 * Shows a horizontal list of a user's video works with a title and a "more" action, fed from
 * either a cached first page or a network fetch. loadLocalData and loadData both build the page on
 * an io thread and call bindPage on the main thread, which updates the adapter, the title count
 * and the loaded, failed or empty state. After one good bind, later failed or empty pages are
 * ignored and the shown list stays. Taps on "more" and on items go to VideoWorksActionListener,
 * while scroll stops and the first expose call send statistics.
 */
package com.zaltatro.android.userCenter.guesthead;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.newest.entity.StatusPage;
import com.zaltatro.android.userCenter.newest.entity.UserInfoDetail;
import com.zaltatro.android.userCenter.newest.request.VideoListFetcher;
import com.zaltatro.android.userCenter.util.SkinDrawableFactory;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class GuestVideoWorksView extends BaseGuestHeadDelegate {
    /**
     * Becomes true the first time a first-page result is bound and then stays true, because
     * bindPage only rewrites it while it is false.
     */
    private boolean isLoadSucceed = false;
    /**
     * Makes expose report the exposure event once per view instance.
     */
    private boolean hasExposed = false;
    private VideoWorksAdapter guestVideoAdapter = new VideoWorksAdapter();

    private StatusPage statusPage;
    private VideoWorksActionListener actionListener;

    public GuestVideoWorksView(Context context, long userId) {
        super(context, R.layout.bg5, userId);
        this.kgRecyclerView.setAdapter(guestVideoAdapter);
        this.kgRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // State 0 is RecyclerView.SCROLL_STATE_IDLE; the report is sent only when the list
                // overflows and can scroll in some direction.
                if (newState == 0
                        && (kgRecyclerView.canScrollHorizontally(1) || kgRecyclerView
                        .canScrollHorizontally(-1))) {
                    // just evaluates the last visible position when scrolling stops, and the
                    // one-second delay only postpones the report, so a list that moves again
                    // within that second still reports the earlier position.
                    Observable.just(layoutManager.findLastVisibleItemPosition())
                            .delaySubscription(1000, TimeUnit.MILLISECONDS)
                            .subscribe(new Action1<Integer>() {
                                @Override
                                public void call(Integer integer) {
                                    StatisticsReporter.report(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceKeys.MUSIC_TAB_VIDEO_SLIDE)
                                            .setFt("音乐tab滑动-视频作品")
                                            .setIvarr2(integer + "")
                                            .setSvar1(guestMode ? "客态" : "主态")
                                            .setSvar2(mUserId + ""));
                                }
                            });
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int i, int j) {
                super.onScrolled(recyclerView, i, j);
            }
        });
        initTitle("视频作品", "更多", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                    // click tracking must not break the click
                }
                handleMoreClick(v);
            }

            public void handleMoreClick(View v) {
                if (actionListener != null) {
                    // statusPage is the last page bound successfully, so the listener gets null if
                    // "more" is tapped before any data arrived.
                    actionListener.onMoreClick(statusPage);
                }

                StatisticsReporter.report(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceKeys.MUSIC_TAB_VIDEO_MORE)
                        .setFt("音乐tab各栏目点击更多-视频栏")
                        .setSvar1(guestMode ? "客态" : "主态").setSvar2(mUserId + ""));
            }

        });
    }


    public void setActionListener(VideoWorksActionListener listener) {
        actionListener = listener;
    }

    public boolean isLoadSucceed() {
        return this.isLoadSucceed;
    }

    public void bindPage(StatusPage page) {
        // For example, a null page followed by a first page leaves isLoadSucceed true, and a later
        // null page no longer resets it.
        if (!isLoadSucceed) {
            if (page != null && page.pageIndex == 1) {
                isLoadSucceed = true;
            } else {
                isLoadSucceed = false;
            }
        }
        // A first page with no groups still sets isLoadSucceed above but shows the empty state;
        // once autoLoad is true, any bad page returns here, so earlier data stays on screen.
        if (page == null || page.pageIndex != 1 || page.groups == null || page.groups.isEmpty()) {
            if (autoLoad) return;
            // A null or non-first page is treated as a failed load; a first page without groups
            // means the user has no videos.
            if (page == null || page.pageIndex != 1) {
                loadFail(View.GONE);
            } else {
                loadEmpty(View.GONE);
            }
            return;
        }

        this.statusPage = page;
        // Setting autoLoad here is what makes later failed or empty pages leave this data alone.
        autoLoad = true;
        // The tip shows the page's totalCount, which can exceed the number of groups shown, since
        // loadData asks for at most 10.
        itemTitleView.setTipNum(page.totalCount);
        guestVideoAdapter.updateItems(page.groups);
        loadResult(View.GONE, true, true);
    }

    public void loadLocalData(final long userId) {
        /** 同一账号读本地 */
        if (isGuest(userId)) {
            return;
        }
        Subscription subscription = Observable.just(new Object()).subscribeOn(Schedulers
                .io()).map(new Func1<Object, StatusPage>() {

            @Override
            public StatusPage call(Object o) {
                return readLocalStatus(o);
            }

            public StatusPage readLocalStatus(Object o) {
                VideoListFetcher fetcher = new VideoListFetcher(1, context);
                // The cache key is the user id, a dash and page 1, e.g. user 42 reads "42-1"; a
                // missing entry yields an unparsed StatusPage.
                String localStatus = KeyValueStore.get(context, "UserCenterVideoList").getString(userId + "-" + 1);
                StatusPage newPage = new StatusPage();
                if (TextUtils.isEmpty(localStatus)) {
                    return newPage;
                }
                fetcher.parseList(newPage, localStatus);
                return newPage;
            }

        }).observeOn(AndroidSchedulers.mainThread()).map(new Func1<StatusPage, Object>() {

            @Override
            public Object call(StatusPage statusPage) {
                return applyLocalStatus(statusPage);
            }

            public Object applyLocalStatus(StatusPage statusPage) {
                // Only a first page with groups is bound, so an empty or unusable cache never
                // shows the fail or empty state and leaves that to the network load.
                if (statusPage != null && statusPage.pageIndex == 1 && !CollectionUtils.isEmpty(statusPage.groups)) {
                    bindPage(statusPage);
                }
                return null;
            }

        }).subscribe();
        subscriptions.add(subscription);
    }

    /**
     * 使用网络数据进行绑定
     */
    @Override
    public void loadData(final long userId) {
        Subscription subscription = Observable.just(new Object()).subscribeOn(Schedulers
                .io()).map(new Func1<Object, StatusPage>() {

            @Override
            public StatusPage call(Object o) {
                return fetchStatus(o);
            }

            public StatusPage fetchStatus(Object o) {
                VideoListFetcher fetcher = new VideoListFetcher(1, context);
                // Always the first page with a size of 10; this view loads no later pages.
                return fetcher.fetchList(userId, 1, 10);
            }

        }).observeOn(AndroidSchedulers.mainThread()).map(new Func1<StatusPage, Object>() {

            @Override
            public Object call(StatusPage statusPage) {
                return applyStatus(statusPage);
            }

            public Object applyStatus(StatusPage statusPage) {
                // Unlike the cached path, every network result is bound, so a null page reaches
                // bindPage and shows the fail state unless data is already shown.
                bindPage(statusPage);
                return null;
            }

        }).subscribe();
        subscriptions.add(subscription);
    }


    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void expose() {
        if (!hasExposed) {
            hasExposed = true;
            StatisticsReporter.report(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceKeys.GUEST_VIDEO_WORKS_EXPOSE)
                    .setSvar1(guestMode ? "客态" : "主态").setSvar2(mUserId + ""));
        }
    }

    private class VideoWorksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<UserInfoDetail> items = new ArrayList<UserInfoDetail>();

        /**
         * A null list is ignored and keeps the current items; otherwise the contents are replaced
         * and the whole list redrawn.
         */
        void updateItems(List<UserInfoDetail> tmpItems) {
            if (tmpItems != null) {
                items.clear();
                items.addAll(tmpItems);
                notifyDataSetChanged();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
            return new VideoWorkViewHolder(LayoutInflater
                    .from(context).inflate(R.layout.az_,
                            parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                     int position) {
            if (holder instanceof VideoWorkViewHolder)
                ((VideoWorkViewHolder) holder).bindItem(getItem(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        private UserInfoDetail getItem(int position) {
            return items.get(position);
        }

        private class VideoWorkViewHolder extends RecyclerView.ViewHolder {
            private View itemView;
            private ImageView coverView;
            private TextView titleView;
            private TextView countView;
            private View countLayout;

            public VideoWorkViewHolder(View itemView) {
                super(itemView);
                // Each card is getBigWidth wide and 0.6265 times that high, truncated, e.g. a
                // width of 400 gives a height of 250.
                int best4 = getBigWidth();
                int bestHeight = (int) (getBigWidth() * 0.6265D);
                itemView.setLayoutParams(new RecyclerView.LayoutParams(best4, bestHeight));
                this.itemView = itemView;
                coverView = (ImageView) itemView.findViewById(R.id.il6);
                titleView = (TextView) itemView.findViewById(R.id.il7);
                countLayout = itemView.findViewById(R.id.il8);
                countView = (TextView) itemView.findViewById(R.id.il9);
            }

            private void bindItem(final UserInfoDetail item) {
                // The listener is set on every bind because holders are recycled; it captures this
                // position's item.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().trackClick(v);
                        } catch (Throwable e) {
                            // click tracking must not break the click
                        }
                        handleClick(v);
                    }

                    public void handleClick(View v) {
                        if (actionListener != null) {
                            actionListener.onVideoClick(item);
                        }
                    }

                });
                // item.city is loaded as the cover image, with a placeholder while it loads and a
                // cross-fade when it arrives.
                Glide.with(context).load(item.city).placeholder(R.drawable.eyr).crossFade().into(coverView);
                titleView.setText(item.nickname);
                // item.isVerified is shown as a formatted play count when positive; otherwise the
                // count layout is hidden so a recycled holder does not keep a previous item's
                // count.
                if (item.isVerified > 0) {
                    PlayerUtils.showViews(countLayout);
                    countView.setText(SkinDrawableFactory.formatPlayCount(item.isVerified));
                } else {
                    PlayerUtils.hideViews(countLayout);
                }
            }

        }
    }

    /**
     * Implemented by the host to handle the "more" tap, which receives the last bound page, and a
     * tap on one video.
     */
    public interface VideoWorksActionListener {
        void onMoreClick(StatusPage statusPage);

        void onVideoClick(UserInfoDetail item);
    }
}
