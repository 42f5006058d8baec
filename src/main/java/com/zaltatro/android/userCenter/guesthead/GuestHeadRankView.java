/*
 * Shows a header card with a title, a cover image and the user's total count of listened songs,
 * and tapping it calls the rank listener. loadLocalData fills the card from two preference values
 * keyed by user id. loadData asks a lazily created RecentWeekManager to fetch the count, and its
 * callback shows the card, updates text and cover, and posts a TotalCountEvent. On the logged-in
 * user's own page, the callback also hands both values to reportAsync under the keys loadLocalData
 * reads. Follow and login events for this user id only set flags, and release clears the manager
 * and unregisters from EventBus.
 */
package com.zaltatro.android.userCenter.guesthead;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.recentweek.RecentDataCallback;
import com.zaltatro.android.recentweek.event.TotalCountEvent;
import com.zaltatro.android.recentweek.model.ListenCountResult;
import com.zaltatro.android.recentweek.util.RecentWeekManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.event.FollowStateEvent;
import com.zaltatro.android.userCenter.event.LoginStateEvent;
import com.zaltatro.android.userCenter.newest.event.StatusIdHolder;
import com.zaltatro.android.userCenter.util.CountTextFormatter;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.ViewHolderUtils;

import de.greenrobot.event.EventBus;

public class GuestHeadRankView extends BaseGuestHeadDelegate {

    private ImageView coverImage;
    private TextView titleText;
    private TextView countText;
    private View weekClickView;
    private View rankView;
    private View rankContainer;
    private View headerView;
    private RecentWeekManager recentWeekLoader;
    private boolean hasRecentUpdate;
    private boolean hasWeekRank;
    private GuestHeadRankListener listener;
    private boolean hasWeekData;
    /**
     * Holds the last positive total from the callback and stays 0 until one arrives.
     */
    private int weekCount;

    public GuestHeadRankView(Context context, String name, long userId) {
        super(context, R.layout.bis, userId);
        coverImage = (ImageView) ViewHolderUtils.findView(rootView, R.id.cv_);
        // Shows the cp8 drawable as the cover until a real cover loads.
        Glide.with(context).load(Integer.valueOf(R.drawable.cp8)).into(
                coverImage);

        titleText = (TextView) ViewHolderUtils.findView(rootView, R.id.cv3);
        // A middle ellipsis keeps both the start of a long name and the trailing suffix visible.
        titleText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        countText = (TextView) ViewHolderUtils.findView(rootView, R.id.cv9);

        // On the logged-in user's own page, 我 replaces the passed name.
        name = UserPrefs.getValidUserId() == userId ? "我" : name;
        titleText.setText(name + "的听歌排行");

        weekClickView = rootView.findViewById(R.id.cv1);
        rankView = rootView.findViewById(R.id.a5k);
        headerView = rootView.findViewById(R.id.a_s);
        rankContainer = rootView.findViewById(R.id.a5l);
        // Each click is first reported to DataCollector, then forwarded to onRankClick if a
        // listener is set.
        weekClickView.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                if (listener != null) {
                    listener.onRankClick();
                }
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable e) {
                    // 统计失败不影响点击处理
                }
                handleClick(v);
            }
        });
        EventBus.getDefault().register(this);
    }

    /**
     * Created on first use and kept until release sets it back to null, so a call after release
     * builds a new manager.
     */
    private RecentWeekManager getRecentWeekLoader() {
        if (recentWeekLoader == null) {
            recentWeekLoader = new RecentWeekManager(context, new RecentDataCallback() {
                @Override
                public void onResult(ListenCountResult result) {
                    // A total of 0 or less changes nothing, so a card already filled from cached
                    // values keeps them.
                    if (result.getListenTotal() > 0) {
                        hasWeekData = true;
                        weekCount = result.getListenTotal();
                        showRecentWeekHeadView();
                        countText.setText(String.format("累计听歌%s首",
                                CountTextFormatter.formatCount(result.getListenTotal())));
                        EventBus.getDefault().post(new TotalCountEvent(mUserId, result));

                        if (!TextUtils.isEmpty(result.getCover())) {
                            // The cover URL's {size} placeholder is filled with 100 both for
                            // display and for the value passed to reportAsync.
                            Glide.with(context).load(result.getCover().replace(
                                    "{size}", "100")
                            ).placeholder(R.drawable.cp8).
                                    into(coverImage);
                            if (UserPrefs.getValidUserId() == mUserId) {
                                reportAsync("UserCenterTotalListen", UserPrefs.getValidUserId() + "-image", "" + result.getCover().replace(
                                        "{size}", "100"));
                            }
                        }
                        // Only on the logged-in user's own page; the -count and -image key
                        // suffixes match what loadLocalData reads.
                        if (UserPrefs.getValidUserId() == mUserId) {
                            reportAsync("UserCenterTotalListen", UserPrefs.getValidUserId() + "-count", "" + result.getListenTotal());
                        }
                    }
                }
            });
        }
        return recentWeekLoader;
    }

    public interface GuestHeadRankListener {
        void onRankClick();
    }

    public void setListener(GuestHeadRankListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the root, the clickable area and the rank container visible together.
     */
    private void showRecentWeekHeadView() {
        rootView.setVisibility(View.VISIBLE);
        weekClickView.setVisibility(View.VISIBLE);
        rankContainer.setVisibility(View.VISIBLE);
    }

    private void hideRecentWeekHeadView() {
        rootView.setVisibility(View.GONE);
        weekClickView.setVisibility(View.GONE);
        rankContainer.setVisibility(View.GONE);
    }

    public void setTitle(String title, boolean ownSelf) {
        if (ownSelf) {
            titleText.setText(title + "的听歌排行");
        } else {
            titleText.setText("我的听歌排行");
        }
    }

    /**
     * The cached count must parse as an int. An empty count leaves the card untouched, and a
     * missing image only keeps the placeholder cover.
     */
    public void loadLocalData(long userId) {
        String count = getPreferenceValue("UserCenterTotalListen", userId + "-count");
        String image = getPreferenceValue("UserCenterTotalListen", userId + "-image");
        if (TextUtils.isEmpty(count)) {
            return;
        }
        showRecentWeekHeadView();
        countText.setText(String.format("累计听歌%s首", CountTextFormatter.formatCount(Integer.parseInt(count))));
        if (!TextUtils.isEmpty(image)) {
            Glide.with(context).load(image)
                    .placeholder(R.drawable.cp8).
                    into(coverImage);
        }
        EventBus.getDefault().post(new StatusIdHolder(userId));
    }

    @Override
    public void loadData(long userId) {
        // Only starts the fetch; all view changes happen in the callback built in
        // getRecentWeekLoader.
        getRecentWeekLoader().fetchWeekCountAndUpdate(userId);
    }

    public void onEventMainThread(FollowStateEvent e) {
        // Events for other users are ignored, and the follow state is only stored in a flag.
        if (e.getUserId() != mUserId) {
            return;
        }
        hasRecentUpdate = e.isFollow();
    }

    public void onEventMainThread(LoginStateEvent e) {
        // The login state is likewise only stored, and only for this user id.
        if (e.getUserId() != mUserId) {
            return;
        }
        hasWeekRank = e.isLogin();
    }


    @Override
    public void hideSelf() {
        super.hideSelf();
    }

    public int getWeekCount() {
        return weekCount;
    }

    @Override
    public void release() {
        super.release();
        // Clears the manager's subscriptions and drops it, so a later loadData creates a new one.
        if (recentWeekLoader != null) {
            recentWeekLoader.clearSubscriptions();
            recentWeekLoader = null;
        }
        EventBus.getDefault().unregister(this);
    }
}
