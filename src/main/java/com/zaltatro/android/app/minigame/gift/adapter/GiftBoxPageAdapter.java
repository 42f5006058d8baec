/*
 * Runs a two-page pager for a gift box: page 0 is a SinglelGiftBoxView holding the received gift
 * records and page 1 is a GiftReturnView holding the contribution rank. setRecords rebuilds both
 * pages, stores the records and game id, starts an asynchronous rank fetch and reports a page
 * height for the record count. The rank result comes back on the main thread, is kept in rankData
 * and is pushed into the return view. Callbacks from both views go to the single GiftBoxListener,
 * and each one is dropped while no listener is set.
 */
package com.zaltatro.android.app.minigame.gift.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.minigame.achievement.api.GameGiftContributionRankEntity;
import com.zaltatro.android.app.minigame.achievement.api.GameReceiveGiftRecordEntity;
import com.zaltatro.android.app.minigame.achievement.api.GiftApi;
import com.zaltatro.android.app.minigame.gift.widget.GiftReturnView;
import com.zaltatro.android.app.minigame.gift.widget.SinglelGiftBoxView;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GiftBoxPageAdapter extends PagerAdapter {
    /**
     * Created by initPages and replaced on every setRecords call, so it is null until the first
     * call.
     */
    private GiftReturnView giftReturnView;
    private GiftBoxListener listener;
    private Activity mActivity;
    private long mGameId;
    /**
     * Latest successful rank response, written by loadRank; it is not reset by initPages, so a
     * later setRecords keeps the old value until a new fetch succeeds.
     */
    private GameGiftContributionRankEntity.DataBean rankData;
    private List<GameReceiveGiftRecordEntity.DataBean.RecordListBean> receiveGiftList;
    private SinglelGiftBoxView singleGiftBoxView;
    private boolean showRank;
    private int pageCount = 0;
    private boolean rankFirstLoad = false;
    /**
     * Pages in pager order; getItemPosition uses identity in this list to tell the pager which
     * views are still current.
     */
    protected List<View> views = new ArrayList();

    public interface GiftBoxListener {
        void onGiftBoxClose();

        void onGiftBoxOpened();

        void onGiftBoxReturn();

        void onPageHeightChanged(int height);

        void onRankEmpty();

        void onRecordGiftClick(GameReceiveGiftRecordEntity.DataBean.RecordListBean bean);

        void onUserClick(String userId, String avatarUrl, String userName);
    }

    public GiftBoxPageAdapter(Activity activity, boolean showRank) {
        this.mActivity = activity;
        this.showRank = showRank;
    }

    /**
     * Builds fresh page views and wires their callbacks to the listener; it must run before any
     * data is pushed into singleGiftBoxView or giftReturnView.
     */
    private void initPages() {
        this.views.clear();
        this.singleGiftBoxView = new SinglelGiftBoxView(this.mActivity);
        this.giftReturnView = new GiftReturnView(this.mActivity);
        this.views.add(this.singleGiftBoxView);
        this.views.add(this.giftReturnView);
        this.giftReturnView.setOnBackCallback(new GiftReturnView.OnBackCallback() {
            @Override
            public void onBackClicked() {
                if (GiftBoxPageAdapter.this.listener != null) {
                    GiftBoxPageAdapter.this.listener.onGiftBoxReturn();
                    // After going back, the height is computed again from the current records so
                    // the container fits the record page.
                    GiftBoxPageAdapter.this.listener.onPageHeightChanged(GiftBoxPageAdapter.this.calcPageHeight(GiftBoxPageAdapter.this.receiveGiftList));
                }
            }

            @Override
            public void onGiftClicked(GameGiftContributionRankEntity.DataBean.RankListBean rankList) {
                if (GiftBoxPageAdapter.this.listener != null) {
                    GiftBoxPageAdapter.this.listener.onUserClick(String.valueOf(rankList.getKugouid()), rankList.getUser_img(), rankList.getUser_name());
                }
            }
        });
        this.singleGiftBoxView.setOnSingleBoxGifitCallback(new SinglelGiftBoxView.OnGiftBoxActionListener() {
            @Override
            public void onReceiveAll() {
                if (GiftBoxPageAdapter.this.listener != null) {
                    if (GiftBoxPageAdapter.this.rankData == null) {
                        GiftBoxPageAdapter.this.listener.onRankEmpty();
                    } else if (CollectionUtils.isNotEmpty(GiftBoxPageAdapter.this.rankData.getRank_list()) && GiftBoxPageAdapter.this.rankData.getRank_list().size() == 1) {
                        GameGiftContributionRankEntity.DataBean.RankListBean rankListBean = GiftBoxPageAdapter.this.rankData.getRank_list().get(0);
                        GiftBoxPageAdapter.this.listener.onUserClick(String.valueOf(rankListBean.getKugouid()), rankListBean.getUser_img(), rankListBean.getUser_name());
                    } else {
                        GiftBoxPageAdapter.this.listener.onRankEmpty();
                    }
                }
            }

            @Override
            public void onIgnoreClick() {
                if (GiftBoxPageAdapter.this.listener != null) {
                    GiftBoxPageAdapter.this.listener.onGiftBoxOpened();
                }
            }

            @Override
            public void onRuleClick() {
                if (GiftBoxPageAdapter.this.listener != null) {
                    GiftBoxPageAdapter.this.listener.onGiftBoxClose();
                }
            }

            @Override
            public void onGiftClick(GameReceiveGiftRecordEntity.DataBean.RecordListBean record) {
                if (GiftBoxPageAdapter.this.listener != null) {
                    GiftBoxPageAdapter.this.listener.onRecordGiftClick(record);
                }
            }

            @Override
            public void onReceiveSingle(String userId, String icon, String nickName) {
                if (GiftBoxPageAdapter.this.listener != null) {
                    GiftBoxPageAdapter.this.listener.onUserClick(userId, icon, nickName);
                }
            }
        });
    }

    /**
     * Order matters: the pages are created first so the record list has a view to go into, and
     * mGameId is set before loadRank so the game-specific fetch is chosen when the id is non-zero.
     */
    public void setRecords(List<GameReceiveGiftRecordEntity.DataBean.RecordListBean> list, long gameId) {
        initPages();
        this.mGameId = gameId;
        this.receiveGiftList = list;
        this.singleGiftBoxView.setReceiveGiftListData(list);
        loadRank(true);
        // The old page views are no longer in views, so getItemPosition returns POSITION_NONE for
        // them and the pager instantiates the new ones.
        notifyDataSetChanged();
        if (this.listener != null) {
            this.listener.onPageHeightChanged(calcPageHeight(list));
        }
    }

    /**
     * Maps the record count to a height: null, 0 or 1 records give 300, 2 give 250, 3 give 316,
     * and 4 or more are capped at 361.
     */
    private int calcPageHeight(List<GameReceiveGiftRecordEntity.DataBean.RecordListBean> receiveGiftList) {
        if (receiveGiftList == null) {
            return 300;
        }
        if (receiveGiftList.size() >= 4) {
            return 361;
        }
        if (receiveGiftList.size() == 3) {
            return 316;
        }
        if (receiveGiftList.size() == 2) {
            return 250;
        }
        if (receiveGiftList.size() != 1) {
            return 300;
        }
        return 300;
    }

    public boolean hasRankList() {
        return this.rankData != null && CollectionUtils.isNotEmpty(this.rankData.getRank_list());
    }

    /**
     * Does nothing before the first setRecords, because the view does not exist yet.
     */
    public void setSingleBoxEnabled(boolean b) {
        if (this.singleGiftBoxView != null) {
            this.singleGiftBoxView.setEnable(b);
        }
    }

    /**
     * Picks the game-scoped request when mGameId is non-zero and the general one otherwise; both
     * run on the IO scheduler and deliver on the main thread. With isCalRankXPlace false the
     * result is only stored, not shown.
     */
    public void loadRank(final boolean isCalRankXPlace) {
        if (this.mGameId != 0) {
            GiftApi.fetchContributionRankSince(String.valueOf(UserPrefs.getValidUserId()), 10, 1, String.valueOf(UserPrefs.getValidUserId()), this.mGameId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.Observer<GameGiftContributionRankEntity>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable error) {
                }

                @Override
                public void onNext(GameGiftContributionRankEntity entity) {
                    // A non-zero errcode or missing data leaves rankData unchanged.
                    if (entity.getErrcode() == 0 && entity.getData() != null) {
                        GiftBoxPageAdapter.this.rankData = entity.getData();
                        if (GiftBoxPageAdapter.this.rankData != null && GiftBoxPageAdapter.this.rankData.getRank_list() != null && isCalRankXPlace) {
                            GiftBoxPageAdapter.this.updateReturnView();
                        }
                    }
                }
            });
        } else {
            GiftApi.fetchContributionRank(String.valueOf(UserPrefs.getValidUserId()), 10, 1, String.valueOf(UserPrefs.getValidUserId())).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.Observer<GameGiftContributionRankEntity>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable error) {
                }

                @Override
                public void onNext(GameGiftContributionRankEntity entity) {
                    if (entity.getErrcode() == 0 && entity.getData() != null) {
                        GiftBoxPageAdapter.this.rankData = entity.getData();
                        if (GiftBoxPageAdapter.this.rankData != null && GiftBoxPageAdapter.this.rankData.getRank_list() != null && isCalRankXPlace) {
                            GiftBoxPageAdapter.this.updateReturnView();
                        }
                    }
                }
            });
        }
    }

    /**
     * Fills the return view only when a non-empty rank exists and the view reports it has no rank
     * data yet, so repeated fetches do not refill it.
     */
    public void updateReturnView() {
        if (this.giftReturnView == null || this.rankData == null || !CollectionUtils.isNotEmpty(this.rankData.getRank_list())) {
            return;
        }
        if (!this.giftReturnView.hasRankData()) {
            this.giftReturnView.setReceiveGiftListData(this.rankData.getRank_list());
        }
    }

    @Override
    public int getCount() {
        // getFixedPageCount returns 2, so the count is always 2; the fallback to 1 applies only if
        // that method returns 0.
        int fixedPageCount = getFixedPageCount();
        return fixedPageCount == 0 ? 1 : fixedPageCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // views is filled by setRecords, so the pager must not ask for pages before that call, or
        // get throws IndexOutOfBoundsException.
        View child = this.views.get(position);
        container.addView(child);
        return child;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public void notifyDataSetChanged() {
        this.pageCount = getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // A view from an earlier initPages is not found here, so it gets POSITION_NONE and is
        // removed, while current pages keep their index.
        int index = this.views.indexOf(object);
        return index >= 0 ? index : POSITION_NONE;
    }

    public void setListener(GiftBoxListener listener) {
        this.listener = listener;
    }

    private int getFixedPageCount() {
        return 2;
    }
}
