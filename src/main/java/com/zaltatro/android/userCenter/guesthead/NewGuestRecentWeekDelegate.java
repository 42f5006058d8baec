/*
 * Fills a card with a user's listen total and a cover, shown both in the foreground image and in a
 * skinned background image. loadLocalData shows the cached count and image from the
 * "UserCenterTotalListen" keys for a non-guest user. loadData asks a lazily built
 * RecentWeekManager, whose callback renders the total, posts a TotalCountEvent and, for the
 * logged-in user, passes count and image to reportAsync under those keys. release clears the
 * manager's subscriptions and drops it.
 */
package com.zaltatro.android.userCenter.guesthead;

import com.zaltatro.android.app.player.sv.PlayerUtils;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.recentweek.RecentDataCallback;
import com.zaltatro.android.recentweek.event.TotalCountEvent;
import com.zaltatro.android.recentweek.model.ListenCountResult;
import com.zaltatro.android.recentweek.util.RecentWeekManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.util.CountTextFormatter;
import com.zaltatro.android.userCenter.util.SkinDrawableFactory;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.Locale;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 访客首页最近一周
 */

public class NewGuestRecentWeekDelegate extends BaseGuestHeadDelegate {
    private ImageView mRecentWeekImageView, mRecentWeekBGImageView;
    private TextView mRecentWeekUserNameTv, mRecentWeekListenTipTv;
    private RecentWeekManager recentWeekRankListManager;
    private GuestItemCallback onGuestItemCall;
    /**
     * Set only from a positive network total; it stays 0 until then, and the cache path never
     * changes it.
     */
    private int mWeekListenCount;

    private boolean hasExposed = false;

    public NewGuestRecentWeekDelegate(Context context, String nameStr, long userId) {
        super(context, R.layout.azj, userId);
        mRecentWeekImageView = (ImageView) findViewById(R.id.imh);
        mRecentWeekBGImageView = (ImageView) findViewById(R.id.imn);
        mRecentWeekUserNameTv = (TextView) findViewById(R.id.cv3);
        mRecentWeekListenTipTv = (TextView) findViewById(R.id.cv9);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                    // click tracking must not break the click itself
                }
                if (onGuestItemCall != null)
                    onGuestItemCall.onItemClick();
            }
        });
        // Both images start from the cp8 drawable until a cover URL arrives.
        Glide.with(context).load(Integer.valueOf(R.drawable.cp8)).into(mRecentWeekImageView);
        SkinDrawableFactory.loadCoverImage(null, context, "", R.drawable.cp8, mRecentWeekBGImageView);
        setNickName(nameStr, guestMode);
    }

    /**
     * Created on first use and reused by later loadData calls; after release sets it to null, the
     * next call builds a fresh manager.
     */
    private RecentWeekManager getRecentWeekRankListManager() {
        if (recentWeekRankListManager == null) {
            recentWeekRankListManager = new RecentWeekManager(context, new RecentDataCallback() {
                @Override
                public void onResult(ListenCountResult listenResult) {
                    // Status other than 1 reports failure for slot 0; a total of 0 or less reports
                    // empty; only a positive total renders and is cached.
                    if (listenResult.getStatus() == 1) {
                        if (listenResult.getListenTotal() > 0) {
                            mWeekListenCount = listenResult.getListenTotal();
                            setupResult(listenResult.getListenTotal() + "", listenResult.getCover(), true);
                            EventBus.getDefault().post(new TotalCountEvent(mUserId, listenResult));
                            // The image key is written only when a cover exists, so an earlier
                            // cached image stays when a reply has none.
                            if (UserPrefs.getValidUserId() == mUserId) {
                                if (!TextUtils.isEmpty(listenResult.getCover()))
                                    reportAsync("UserCenterTotalListen", UserPrefs.getValidUserId() + "-image", listenResult.getCover().replace("{size}", "240"));
                                reportAsync("UserCenterTotalListen", UserPrefs.getValidUserId() + "-count", "" + listenResult.getListenTotal());
                            }
                        } else {
                            loadEmpty(0);
                        }
                    } else {
                        loadFail(0);
                    }
                }
            });
        }
        return recentWeekRankListManager;
    }

    public void setOnGuestItemCall(GuestItemCallback onGuestItemCall) {
        this.onGuestItemCall = onGuestItemCall;
    }

    @Override
    public void expose() {
        if (!hasExposed) {
            hasExposed = true;
            StatisticsReporter.onEvent(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.GUEST_HEAD_RECENT_WEEK_EXPOSE).setSvar1(!guestMode ? "" : "").setSvar2(mUserId + ""));
        }
    }

    public void setNickName(String str, boolean isVisitMode) {
        if (isVisitMode) {
            mRecentWeekUserNameTv.setText(String.format(Locale.CHINA, "", str));
        } else {
            mRecentWeekUserNameTv.setText("我的听歌排行");
        }
    }

    public void loadLocalData(long userId) {
        if (isGuest(userId)) {
            return;
        }
        Subscription subscription = Observable.just(userId).observeOn(Schedulers.io()).map(new Func1<Long, Pair<String, String>>() {
            @Override
            public Pair<String, String> call(Long userId) {
                String countStr = getPreferenceValue("UserCenterTotalListen", userId + "-count");
                String picUrl = getPreferenceValue("UserCenterTotalListen", userId + "-image");
                // No cached count means nothing to show; a missing image alone still lets the
                // count render.
                if (TextUtils.isEmpty(countStr)) {
                    return null;
                }
                return new Pair<>(countStr, picUrl);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Pair<String, String>>() {
            @Override
            public void call(Pair<String, String> pair) {
                if (pair == null) {
                    return;
                }
                setupResult(pair.first, pair.second, false);
            }
        });
        subscriptions.add(subscription);
    }

    /**
     * countStr must be decimal integer text, since Integer.parseInt throws on anything else; the
     * cache path passes the stored string straight through.
     */
    private void setupResult(String countStr, String picUrl, boolean out) {
        PlayerUtils.showViews(rootView);
        mRecentWeekListenTipTv.setText(CountTextFormatter.formatCount(Integer.parseInt(countStr)));
        if (!TextUtils.isEmpty(picUrl)) {
            String temp = picUrl.replace("{size}", "240");
            Glide.with(context).load(temp).placeholder(R.drawable.cp8).into(mRecentWeekImageView);
            // The background view's tag remembers the last URL loaded. A new URL, or a tag that is
            // not a String (as on first load with a null tag), triggers a reload; the same URL
            // again skips it.
            if ((mRecentWeekBGImageView.getTag() instanceof String && !TextUtils.equals(temp, (String) mRecentWeekBGImageView.getTag())) ||
                    !(mRecentWeekBGImageView.getTag() instanceof String)) {
                mRecentWeekBGImageView.setTag(temp);
                SkinDrawableFactory.loadCoverImage(null, context, temp, -1, mRecentWeekBGImageView);
            }
        }
        // Slot 0 matches the slot this delegate passes to loadEmpty and loadFail.
        loadResult(0, out, true);
    }


    @Override
    public void loadData(long userId) {
        getRecentWeekRankListManager().fetchWeekCountAndUpdate(userId);

    }

    @Override
    public void hideSelf() {
        super.hideSelf();
    }

    public int getWeekListenCount() {
        return mWeekListenCount;
    }

    @Override
    public void release() {
        super.release();
        // Clears the manager's subscriptions so no callback reaches this delegate after release.
        if (recentWeekRankListManager != null) {
            recentWeekRankListManager.clearSubscriptions();
            recentWeekRankListManager = null;
        }
    }

    public interface GuestItemCallback {
        void onItemClick();
    }
}
