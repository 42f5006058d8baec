/*
 * Shows the achievements a user owns as a list module in a user-center profile header, or an empty
 * state when there are none. loadData binds a locally cached copy first when the profile is the
 * logged-in user's, then fetches from the network on an IO thread and rebinds on the main thread.
 * On the own profile it also caches the raw JSON, and in every case it tells the base
 * loadDataListener the outcome. bindAchievements chooses between the list and showEmptyState, and
 * the private adapter renders at most ten owned items. Clicks on the title link, the more button
 * and each item go to an optional AchievementListener.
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
import com.zaltatro.android.userCenter.newest.entity.AchievementList;
import com.zaltatro.android.userCenter.newest.entity.AchievementList.AchievementItem;
import com.zaltatro.android.userCenter.newest.request.AchievementListRequest;
import com.zaltatro.common.environment.UserPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class GuestAchievementDelegate extends BaseGuestHeadDelegate {

    private View moreBtn;
    private AchievementAdapter achievementAdapter;
    private AchievementListener listener;

    public GuestAchievementDelegate(Context context, long userId) {
        super(context, R.layout.bh1, userId);

        // The module stays hidden until bindAchievements or showEmptyState decides what to show,
        // so no empty frame appears while data loads.
        PlayerUtils.hideViews(new View[]{rootView});
        achievementAdapter = new AchievementAdapter();
        kgRecyclerView.setAdapter(achievementAdapter);

        // The title's right link and the separate moreBtn both go to onMoreClick; clicks made
        // before setListener is called are dropped by the null check.
        initTitle("现场成就", "更多", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMoreClick();
                }
            }
        });
        moreBtn = rootView.findViewById(R.id.jp_);
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMoreClick();
                }
            }
        });
    }

    /**
     * Reads the achievement JSON cached under key UserCenterLiveAchievement plus the user id and
     * binds it. observeOn(Schedulers.io()) comes before map, so the preference read runs on an IO
     * thread, and binding moves back to the main thread because it touches views.
     */
    private void loadLocalData(long userId) {
        Subscription subs = rx.Observable.just(userId)
                .observeOn(Schedulers.io())
                .map(new Func1<Long, AchievementList>() {
                    @Override
                    public AchievementList call(Long aLong) {
                        AchievementList achievementList = new AchievementList();
                        // Rechecks the id against the logged-in user inside the worker, so another
                        // user's profile never reads this cache and gets an empty AchievementList
                        // instead.
                        if (UserPrefs.getValidUserId() == aLong) {
                            String cache = getPreferenceValue("UserCenterLiveAchievement", aLong + "");
                            if (!TextUtils.isEmpty(cache)) {
                                // A parse failure is ignored, and the list keeps whatever was
                                // filled before the exception; bindAchievements then shows the
                                // empty state unless status is 1 and total is positive.
                                try {
                                    AchievementListRequest.parseAchievementList(achievementList, cache);
                                } catch (JSONException e) {

                                }
                            }
                        }
                        return achievementList;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AchievementList>() {
                    @Override
                    public void call(AchievementList achievementList) {
                        bindAchievements(achievementList);
                    }
                });
        subscriptions.add(subs);
    }

    @Override
    public void loadData(final long userId) {
        // On the own profile the cache is bound first for a quick first paint. The fetch below
        // always runs, and each successful result rebinds the module, so the one delivered last
        // stays on screen.
        if (userId == UserPrefs.getValidUserId()) {
            loadLocalData(userId);
        }
        Subscription subs = rx.Observable.just(userId).observeOn(Schedulers.io())
                .map(new Func1<Long, AchievementList>() {
                    @Override
                    public AchievementList call(Long id) {
                        AchievementListRequest request = new AchievementListRequest();
                        // A null value here takes the failure branch below rather than throwing.
                        AchievementList achievementList = request.fetchAchievementList(id).getValue();
                        return achievementList;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AchievementList>() {
                    @Override
                    public void call(AchievementList achievementList) {

                        if (achievementList != null) {
                            GuestAchievementDelegate.this.bindAchievements(achievementList);
                            // Only the logged-in user's own list is written back, under the key
                            // loadLocalData reads, as rawJson so the next visit can parse it
                            // again.
                            if (UserPrefs.getValidUserId() == userId) {
                                reportAsync("UserCenterLiveAchievement", UserPrefs.getValidUserId() + "", achievementList.rawJson);
                            }
                            if (loadDataListener != null) {
                                loadDataListener.onDataLoaded(true, achievementList, null);
                            }

                        } else {
                            if (loadDataListener != null) {
                                loadDataListener.onDataLoaded(false, null, null);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    // An error only notifies the listener; the module keeps whatever was bound
                    // before, such as cached data.
                    @Override
                    public void call(Throwable t) {
                        if (loadDataListener != null) {
                            loadDataListener.onDataLoaded(false, null, t);
                        }
                    }
                });
        subscriptions.add(subs);
    }

    public void bindAchievements(AchievementList achievementList) {
        // Anything other than status 1 with a non-null item list and a positive total counts as
        // empty.
        if (achievementList == null || achievementList.status != 1 || achievementList.items == null || achievementList.total <= 0) {
            showEmptyState();
            return;
        }

        rootView.setVisibility(View.VISIBLE);
        // The badge shows the server total, not the number of owned items listed: with total 25
        // and 3 owned items the badge reads 25 while the list shows 3.
        itemTitleView.setTipNum(achievementList.total);
        itemTitleView.setTipVisible(true);
        itemTitleView.setRightLayoutVisible(true);

        // Only owned achievements are listed; if none are owned the list is empty, but the module
        // still shows with its badge.
        List<AchievementItem> shownItems = new ArrayList<>();
        for (AchievementItem item : achievementList.items) {
            if (item.hasOwned) {
                shownItems.add(item);
            }
        }
        achievementAdapter.setItems(shownItems);
        PlayerUtils.showViews(new View[]{kgRecyclerView});
        // The more button belongs to the empty state; when items are shown, the title link leads
        // to the full list.
        PlayerUtils.hideViews(new View[]{moreBtn});
    }

    /**
     * When viewing someone else's profile, the module is hidden entirely. On the own profile it
     * stays visible with the more button as an entry point, and the badge and title link are
     * turned off.
     */
    private void showEmptyState() {
        // 当前登录的还不是本人的（游客模式），隐藏此 module
        if (mUserId != UserPrefs.getValidUserId()) {
            if (listener != null) {
                listener.onEmptyStateChanged(true);
            }
            PlayerUtils.hideViews(new View[]{rootView});
            return;
        }

        // 是本人
        if (listener != null) {
            // Reports not-empty for the own profile even with no achievements, because the module
            // stays on screen there.
            listener.onEmptyStateChanged(false);
        }
        PlayerUtils.showViews(new View[]{rootView, moreBtn});
        PlayerUtils.hideViews(new View[]{kgRecyclerView});
        moreBtn.setVisibility(View.VISIBLE);
        itemTitleView.setTipVisible(false);
        itemTitleView.setRightLayoutVisible(false);
    }

    public void setListener(AchievementListener listener) {
        this.listener = listener;
    }

    public interface AchievementListener {
        /**
         * 用户点击了“更多”
         */
        void onMoreClick();

        /**
         * 某个成就被点击了
         */
        void onAchievementClick(int posiion, AchievementItem achievementItem);

        /**
         * 为空的状态改变
         */
        void onEmptyStateChanged(boolean isEmpty);
    }

    /**
     * Renders achievements into R.layout.az9 rows from its own list, which setItems refills.
     */
    private class AchievementAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<AchievementItem> items = new ArrayList<>();

        AchievementAdapter() {
        }

        void setItems(List<AchievementItem> achievementItems) {
            // A null list is ignored and the current rows stay; an empty list clears them.
            if (achievementItems != null) {
                items.clear();
                items.addAll(achievementItems);
                notifyDataSetChanged();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AchievementViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.az9, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof AchievementViewHolder) {
                ((AchievementViewHolder) holder).bindItem(getItem(position), position);
            }
        }

        private AchievementItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getItemCount() {
            // Caps the row count at ten: with 14 owned items only the first 10 show, so getItem is
            // never asked for index 10 or beyond.
            if (items.size() <= 10) {
                return items.size();
            }
            return 10;
        }

        private class AchievementViewHolder extends RecyclerView.ViewHolder {

            private View rootView;
            private ImageView iconView;
            private TextView nameView;

            public AchievementViewHolder(View itemView) {
                super(itemView);
                rootView = itemView;
                iconView = (ImageView) itemView.findViewById(R.id.il4);
                nameView = (TextView) itemView.findViewById(R.id.il5);
            }

            /**
             * Loads the active icon through Glide with a placeholder and sets a fresh click
             * listener on every bind, because a recycled holder would otherwise report an earlier
             * item and position.
             */
            private void bindItem(final AchievementItem item, final int position) {

                com.bumptech.glide.Glide.with(context)
                        .load(item.activeImg)
                        .placeholder(R.drawable.c_v)
                        .crossFade()
                        .into(iconView);
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onAchievementClick(position, item);
                        }
                    }
                });
                nameView.setText(item.title);

            }
        }
    }
}
