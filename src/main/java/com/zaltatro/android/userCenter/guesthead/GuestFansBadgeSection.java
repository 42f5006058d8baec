/*
 * Shows a user's fan badges as a row of small images under a titled header, with data from two
 * paths. One path is a cached JSON copy read from preferences, used only on the logged-in user's
 * own page. The other is a network fetch. Both paths do their work on the io scheduler and hand a
 * FanBadgeList to showBadges on the main thread. showBadges rebuilds the row, and when it ends up
 * empty, updateEmptyState either hides the section (another user's page) or shows a placeholder
 * (own page). The listener set through setListener receives "more" clicks, badge taps and the
 * hidden/visible state.
 */
package com.zaltatro.android.userCenter.guesthead;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.UserCenterInfoItemTitleView;
import com.zaltatro.android.userCenter.newest.entity.AchievementEntity;
import com.zaltatro.android.userCenter.newest.entity.FanBadgeList;
import com.zaltatro.android.userCenter.newest.request.FanBadgeListRequest;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.CommonEnvManager;
import com.zaltatro.common.utils.DisplayUtils;

import org.json.JSONException;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class GuestFansBadgeSection extends BaseGuestHeadDelegate {

    /**
     * Callbacks for the hosting page. onLoadState receives true only when updateEmptyState hides
     * the whole section on another user's page, and false whenever something is shown.
     */
    public interface FansBadgeListener {
        void onMoreClick();

        void onLoadState(boolean hide);

        void onBadgeClick(int position, AchievementEntity badgeItem);
    }

    private UserCenterInfoItemTitleView mTitleView;
    private LinearLayout badgeContainer;
    /**
     * Placeholder shown only on the owner's empty page. Tapping it triggers the same onMoreClick
     * path as the header's right-hand button.
     */
    private View emptyView8;
    private FansBadgeListener listener;

    public GuestFansBadgeSection(Context context, long userId) {
        super(context, R.layout.bgr, userId);

        // rootView is inflated by the base class from the layout passed to super, so these lookups
        // must come after the super call.
        mTitleView = (UserCenterInfoItemTitleView) rootView.findViewById(R.id.dxq);
        mTitleView.getTitleView().setText("粉丝勋章");
        mTitleView.getRightTextView().setText("更多");

        mTitleView.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tracking call is wrapped so that any throwable from it cannot stop the
                // listener callback below.
                try {
                    DataCollector.getInstance().onClick(v);
                } catch (Throwable ignored) {
                }
                onMoreClick(v);
            }

            void onMoreClick(View v) {
                // Clicks that arrive before setListener has been called are dropped.
                if (listener != null) {
                    listener.onMoreClick();
                }
            }

        });
        badgeContainer = (LinearLayout) rootView.findViewById(R.id.jp3);
        emptyView8 = rootView.findViewById(R.id.jp4);
        emptyView8.setOnClickListener(new View.OnClickListener() {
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
                    listener.onMoreClick();
                }
            }

        });
    }

    private void loadLocalData(long userId) {
        Subscription subscription = Observable.just(userId).observeOn(Schedulers.io())
                .map(new Func1<Long, FanBadgeList>() {
                    @Override
                    public FanBadgeList call(Long userId) {
                        FanBadgeList list = new FanBadgeList();
                        // The logged-in id is read again inside the worker. If it no longer
                        // matches, no cache is read and the empty list is passed on.
                        if (CommonEnvManager.getValidUserId() == userId) {
                            String key = "" + userId;
                            String value = getPreferenceValue("UserCenterFansBadge", key);
                            if (!TextUtils.isEmpty(value)) {
                                // A parse error is ignored, and whatever the list holds at that
                                // point is still passed to showBadges.
                                try {
                                    FanBadgeListRequest.parseFanBadgeList(list, value);
                                } catch (JSONException ignored) {
                                }
                            }
                        }
                        return list;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<FanBadgeList>() {
            @Override
            public void call(FanBadgeList badgeList) {
                showBadges(badgeList);
            }
        });

        subscriptions.add(subscription);
    }

    @Override
    public void loadData(final long userId) {
        // The cached copy is shown first so the owner's page is not blank while the network call
        // runs. Both reads end in showBadges, so whichever finishes last decides what is shown.
        if (userId == CommonEnvManager.getValidUserId()) {
            loadLocalData(userId);
        }
        Subscription subscription = Observable.just(userId).observeOn(Schedulers.io())
                .map(new Func1<Long, FanBadgeList>() {
                    @Override
                    public FanBadgeList call(Long aLong) {
                        FanBadgeListRequest request = new FanBadgeListRequest();
                        // getValue() may yield null, which the subscriber treats as a failed load.
                        return request.fetchFanBadgeList(aLong).getValue();
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<FanBadgeList>() {
                    @Override
                    public void call(FanBadgeList badgeList) {
                        if (badgeList != null) {
                            showBadges(badgeList);
                            if (CommonEnvManager.getValidUserId() == userId) {
                                String key = "" + CommonEnvManager.getValidUserId();
                                // Stored under the same preference name and user-id key that
                                // loadLocalData reads, and only for the logged-in user's own page.
                                reportAsync("UserCenterFansBadge", key, badgeList.rawJson);
                            }
                            if(loadDataListener != null){
                                loadDataListener.onDataLoaded(true, badgeList, null);
                            }
                        } else {
                            if(loadDataListener != null){
                                loadDataListener.onDataLoaded(false, null, null);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On an error, the views are left as they were and only the listener is
                        // told.
                        if(loadDataListener != null){
                            loadDataListener.onDataLoaded(false, null, throwable);
                        }
                    }
                });
        subscriptions.add(subscription);

    }

    public void showBadges(FanBadgeList badgeList) {
        // Only a list with status 1 rebuilds the row. Otherwise the current children stay in
        // place. For example, if the cache showed 3 badges and the network returns status 0, those
        // 3 remain and the section stays visible.
        if (badgeList != null && badgeList.status == 1) {
            badgeContainer.removeAllViews();
            mTitleView.setRightLayoutVisible(true);
            if (badgeList.achievements != null) {
                // The tip count includes every achievement, including those with status 0 that are
                // not drawn.
                mTitleView.setTipNum(badgeList.achievements.size());
                // One params object is shared by every badge: 49 x 23 dp with a 10 dp right
                // margin.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtils
                        .dp2px(49f), DisplayUtils.dp2px(23f));
                params.rightMargin = DisplayUtils.dp2px(10f);
                for (int i = 0; i < badgeList.achievements.size(); i++) {
                    final AchievementEntity badge = badgeList.achievements.get(i);
                    // Status-0 badges are skipped before the cap is checked, so the cap applies to
                    // the list index, not to the number drawn. With 12 entries where indices 0 to
                    // 2 have status 0, only indices 3 to 9 are drawn, which is 7 views.
                    if (badge.status == 0) {
                        continue;
                    }
                    if (i >= 10) {
                        break;
                    }
                    ImageView badgeView = new ImageView(context);
                    badgeView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    // position is the index in badgeList.achievements, not in the container. It stays
                    // correct when earlier state 0 badges were skipped.
                    final int position = i;
                    badgeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                DataCollector.getInstance().onClick(v);
                            } catch (Throwable ignored) {
                            }
                            onBadgeTap(v);
                        }

                        void onBadgeTap(View v) {
                            if (listener != null) {
                                listener.onBadgeClick(position, badge);
                            }
                        }


                    });
                    Glide.with(context).load(badge.smallPic)
                            .into(badgeView);
                    badgeContainer.addView(badgeView, params);
                }
            }
        }
        // The visible state is decided from what the container actually holds, which also covers
        // the case where the list was not rebuilt.
        if (badgeContainer.getChildCount() > 0) {
            if (listener != null) {
                listener.onLoadState(false);
            }
            badgeContainer.setVisibility(View.VISIBLE);
            emptyView8.setVisibility(View.GONE);
            rootView.setVisibility(View.VISIBLE);
        } else {
            updateEmptyState();
        }
    }

    private void updateEmptyState() {
        // Another user's empty section is hidden entirely. The owner instead sees the placeholder,
        // with the tip count and the right-hand button hidden.
        if (mUserId != CommonEnvManager.getValidUserId()) {
            if (listener != null) {
                listener.onLoadState(true);
            }
            rootView.setVisibility(View.GONE);
        } else {
            if (listener != null) {
                listener.onLoadState(false);
            }
            rootView.setVisibility(View.VISIBLE);
            badgeContainer.setVisibility(View.GONE);
            emptyView8.setVisibility(View.VISIBLE);
            mTitleView.setTipVisible(false);
            mTitleView.setRightLayoutVisible(false);
        }
    }

    /**
     * The listener is read at click time, so a listener set later also applies to views that
     * already exist.
     */
    public void setListener(FansBadgeListener listener) {
        this.listener = listener;
    }
}
