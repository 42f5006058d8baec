/*
 * Shows one user's live video works as a horizontally scrolling card of at most ten tiles, and
 * reports scroll and "more" taps for statistics. Data reaches the card by two paths of the same
 * shape: loadLocalData parses JSON cached in preferences, and loadData fetches from MvListApi.
 * Each maps on the io scheduler, switches to the main thread, may post a UserStateEvent, and ends
 * in bindGuestInfo. bindGuestInfo stores a good result in guestInfo, fills the adapter and sets
 * autoLoad, so later failed or empty results leave the shown works in place. For the signed-in
 * user's own id, loadData passes the raw JSON to reportAsync under the same preference name and
 * key that loadLocalData reads.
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
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.event.UserStateEvent;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.userCenter.UserCenterInfo;
import com.zaltatro.common.userCenter.UserDetail;
import com.zaltatro.common.userCenter.request.MvListApi;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * FX发布卡片
 */
public class GuestLiveWorksCard extends BaseGuestHeadDelegate {

    //数据缓存和更新
    private UserCenterInfo guestInfo;

    /**
     * Callbacks for the card's owner: a tapped tile passes its UserDetail, and the title's more
     * link passes guestInfo, which stays null until a valid result has been bound.
     */
    public interface OnLiveWorkActionListener {
        void onWorkClicked(UserDetail work);

        void onMoreClicked(UserCenterInfo userCenterInfo);
    }

    private OnLiveWorkActionListener listener;
    private LiveWorksAdapter guestFxItemVideoAdapter = new LiveWorksAdapter();

    public GuestLiveWorksCard(Context context, long userId) {
        super(context, R.layout.bg5, userId);
        this.kgRecyclerView.setAdapter(guestFxItemVideoAdapter);

        this.kgRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Reports only when a drag or fling settles, and only if the row can scroll in
                // either direction; a row that fits on screen sends nothing.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (kgRecyclerView.canScrollHorizontally(1) || kgRecyclerView.canScrollHorizontally(-1)) {
                        // The last visible position is read now and emitted one second later, so a
                        // position of 7 when scrolling stops is reported as 7 even if the user
                        // scrolls on during that second.
                        rx.Observable.just(Integer.valueOf(layoutManager.findLastVisibleItemPosition())).delaySubscription(1000L, TimeUnit.MILLISECONDS).subscribe(new Action1<Integer>() {
                            @Override
                            public void call(Integer integer) {
                                StatisticsReporter.report(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceKeys.LIVE_WORKS_SLIDE)
                                        .setFt("音乐tab滑动-直播作品").setIvarr2("" + integer)
                                        .setSvar1(guestMode ? "客态" : "主态").setSvar2(mUserId + ""));
                            }
                        });
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });

        this.initTitle("直播作品", "更多", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracking is wrapped so that any throwable from it cannot stop the listener call
                // or the statistics report below.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                if (listener != null) {
                    listener.onMoreClicked(guestInfo);
                }
                StatisticsReporter.report(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceKeys.LIVE_WORKS_MORE_CLICK)
                        .setFt("音乐tab各栏目点击更多-直播作品").setSvar1(guestMode ? "客态" : "主态").setSvar2(mUserId + ""));
            }
        });
    }

    public void setListener(OnLiveWorkActionListener listener) {
        this.listener = listener;
    }

    public void bindGuestInfo(UserCenterInfo guestInfo) {
        // A bad result has three outcomes. If valid works were already bound (autoLoad true), they
        // stay on screen. Otherwise a status-1 result without data passes 13 to loadEmpty, and a
        // null result or any other status passes 13 to loadFail.
        if (guestInfo == null || guestInfo.getStatus() != 1 || !guestInfo.hasData()) {
            if (this.autoLoad) {
                return;
            }
            if (guestInfo != null && guestInfo.getStatus() == 1) {
                this.loadEmpty(13);
            } else {
                this.loadFail(13);
            }
            return;
        }

        // Only a status-1 result with data gets here, so guestInfo holds usable works once it is
        // set, and autoLoad makes later bad results return early.
        this.guestInfo = guestInfo;
        this.autoLoad = true;

        // The tip shows the server's total count, which can be larger than the ten tiles the
        // adapter shows.
        itemTitleView.setTipNum(guestInfo.getTotalCount());
        guestFxItemVideoAdapter.setItems(guestInfo.getItems());
        this.loadResult(13, true, true);

        // Sent on every successful bind, so binding cached data and then remote data traces the
        // show twice.
        BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.LIVE_WORKS_SHOW));
    }

    public void loadLocalData(long userId) {
        // Nothing is read from the cache when isGuest reports true for this id.
        if (this.isGuest(userId)) {
            return;
        }

        Subscription subscription = rx.Observable.just(userId).observeOn(Schedulers.io()).map(new Func1<Long, UserCenterInfo>() {
            @Override
            public UserCenterInfo call(Long userId) {
                return fetchLocal(userId);
            }

            private UserCenterInfo fetchLocal(Long userId) {
                UserCenterInfo result = new UserCenterInfo();
                // Only the signed-in user's own works are read from the cache; for any other id
                // the result has nothing parsed into it.
                if (com.zaltatro.common.environment.UserPrefs.getValidUserId() == userId) {
                    String value = getPreferenceValue("UserCenterFXProduction", userId + "");
                    if (!TextUtils.isEmpty(value)) {
                        MvListApi.parseMvList(result, value);
                    }
                }
                return result;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<UserCenterInfo>() {
            @Override
            public void call(UserCenterInfo userCenterInfo) {
                bindResult(userCenterInfo);
            }

            private void bindResult(UserCenterInfo result) {
                if (result.shouldPostEvent()) {
                    UserStateEvent event = new UserStateEvent(true, userId);
                    event.setCount(result.getCount());
                    event.setIndex(result.getIndex());
                    EventBus.getDefault().post(event);
                }
                // Unlike loadData, only a good cached result is bound, so a cache miss never
                // switches the card to its empty or failure state.
                if (result.getStatus() == 1 && result.hasData()) {
                    bindGuestInfo(result);
                }
            }
        });

        this.subscriptions.add(subscription);
    }

    @Override
    public void loadData(long userId) {
        Subscription subscription = rx.Observable.just(userId).observeOn(Schedulers.io()).map(new Func1<Long, UserCenterInfo>() {
            @Override
            public UserCenterInfo call(Long userId) {
                return fetchRemote(userId);
            }

            private UserCenterInfo fetchRemote(Long userId) {
                return MvListApi.fetchMvList(userId);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<UserCenterInfo>() {
            @Override
            public void call(UserCenterInfo userCenterInfo) {
                bindResult(userCenterInfo);
            }

            private void bindResult(UserCenterInfo result) {
                if (result.shouldPostEvent()) {
                    UserStateEvent event = new UserStateEvent(true, userId);
                    event.setCount(result.getCount());
                    event.setIndex(result.getIndex());
                    EventBus.getDefault().post(event);
                }
                if (result.getStatus() == 1 && result.hasData()) {
                    GuestLiveWorksCard.this.unsubscribe();
                }
                // Every remote result is bound, good or not, so a failure reaches bindGuestInfo's
                // empty or failure branch unless works are already shown.
                bindGuestInfo(result);

                boolean isSelf = (UserPrefs.getValidUserId() == userId);
                if (result.getStatus() == 1 && isSelf) {
                    // Any status-1 result for the signed-in user is passed on, including one with
                    // no works, keyed by the user id as loadLocalData expects.
                    reportAsync("UserCenterFXProduction", userId + "", result.rawJson);
                }
            }
        });

        this.subscriptions.add(subscription);
    }

    private class LiveWorksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<UserDetail> works = new ArrayList<UserDetail>();

        LiveWorksAdapter() {

        }

        void setItems(List<UserDetail> data) {
            // A null list is ignored and the previous works stay; otherwise the old contents are
            // replaced, not appended to.
            if (data != null) {
                this.works.clear();
                this.works.addAll(data);
                this.notifyDataSetChanged();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parentGroup, int viewType) {
            return new LiveWorkViewHolder(LayoutInflater.from(context).inflate(R.layout.az8, parentGroup, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof LiveWorkViewHolder) {
                ((LiveWorkViewHolder) holder).bindWork(this.getItemAt(position));
            }
        }

        private UserDetail getItemAt(int position) {
            return this.works.get(position);
        }

        @Override
        public int getItemCount() {
            // Caps the row at ten tiles: with 14 works, positions 0 to 9 are bound and the rest
            // are never shown.
            int size = this.works.size();
            if (size > 10) {
                return 10;
            } else {
                return size;
            }
        }

        private class LiveWorkViewHolder extends RecyclerView.ViewHolder {

            private View coverView;
            private ImageView coverImage;
            private TextView tagText;
            private TextView titleText;

            public LiveWorkViewHolder(View itemView) {
                super(itemView);

                //高度按宽度的0.6265倍计算
                itemView.setLayoutParams(new RecyclerView.LayoutParams(getBigWidth(), (int) (getBigWidth() * 0.6265f)));
                // The whole tile is the click target, not only the cover image.
                this.coverView = itemView;
                this.coverImage = (ImageView) itemView.findViewById(R.id.ar3);
                this.tagText = (TextView) itemView.findViewById(R.id.ar5);
                this.titleText = (TextView) itemView.findViewById(R.id.ar4);
            }

            private void bindWork(final UserDetail work) {
                // The listener is set again on every bind because recycled holders are reused for
                // other positions; each closure captures the work at the current position.
                this.coverView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().trackClick(v);
                        } catch (Throwable e) {
                        }
                        handleClick();
                    }

                    private void handleClick() {
                        if (listener != null) {
                            listener.onWorkClicked(work);
                        }
                    }
                });

                // Every tile gets the same fixed tag text.
                this.tagText.setText("MV");
                Glide.with(context)
                        .load(work.getCoverUrl())
                        .placeholder(R.drawable.eyr)
                        .crossFade()
                        .into(this.coverImage);

                this.titleText.setText(work.getTitle());
            }
        }

    }
}
