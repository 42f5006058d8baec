/*
 * Shows a paged list of the followers ("徒弟") of the user whose id arrives in the arguments, with a
 * title and a count header. After the argument check it builds the list, a footer for load-more
 * progress or failure, and the status views, then creates a TuHaoFollowersPresenter and calls
 * onLoadStart. The presenter answers through the FollowersView methods: four of them swap which of
 * the content, empty, retry and network-error views shows, showRetry and hideRefresh drive the
 * footer, and showFollowers and appendFollowers fill the adapter. Scrolling near the end and
 * footer taps ask for more through onLoadEnd.
 */
package com.zaltatro.android.userCenter.newest.tuhao.follow;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.newest.tuhao.TuHaoContract;
import com.zaltatro.android.userCenter.newest.tuhao.TuHaoFollowersPresenter;
import com.zaltatro.android.userCenter.newest.tuhao.entity.TuHaoFollowersEntity;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.List;
import java.util.Locale;

@FragmentId(id = 738445819)
public class TuHaoFollowersFragment extends DelegateFragment implements TuHaoContract.FollowersView {
    private long userId;
    private String nickName;
    private int tuhaoValue;
    private KGRecyclerView recyclerView;
    private FansAdapter adapter;
    private View retryButton;
    private View loadingView;
    private TextView footerStatusText;
    private View contentView;
    private View emptyView;
    private TextView followerCountText;
    private TextView emptyHintText;
    private View followerInfoView;
    /**
     * Null until initData runs; every listener checks it before calling onLoadStart or onLoadEnd.
     */
    private TuHaoContract.ItemActionCallback presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bdv, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Calling finish() for a bad id does not stop this method, so it returns before initViews
        // and initData.
        readArguments();
        if (userId <= 0L) {
            return;
        }
        initViews();
        initData();
    }

    private void initViews() {
        recyclerView = (KGRecyclerView) findViewById(R.id.jip);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The second argument is true when the list belongs to someone other than the signed-in
        // user.
        adapter = new FansAdapter(this, userId != UserPrefs.getValidUserId());
        recyclerView.setAdapter(adapter);
        // Must come after the recyclerView assignment: createFooterView inflates against
        // recyclerView and also assigns loadingView and footerStatusText, which every status
        // method touches.
        recyclerView.addFooterView(createFooterView());
        // 滚动到接近末尾时加载更多
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int last = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                    // Asks for more once the last fully visible row is within four of the end:
                    // with 20 items, reaching position 16 triggers it. It fires on every scroll
                    // event past that point, not once, and with fewer than four items the
                    // threshold is negative, so any scroll triggers it.
                    if ((last >= adapter.getCount() - 4) && null != presenter) {
                        presenter.onLoadEnd();
                    }
                }
            }
        });
        recyclerView.setOnItemClickListener(new KGRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(KGRecyclerView parent, View view, int position, long id) {
                // Tracking errors are swallowed so they cannot block the navigation below.
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().trackItemClick(parent, view, position, id);
                } catch (Throwable throwable) {
                }
                openFanProfile(parent, view, position, id);
            }

            public void openFanProfile(KGRecyclerView parent, View view, int position, long id) {
                TuHaoFollowersEntity.DataBean.FansBean fan = adapter.getFan(position);

                if (null != fan) {
                    long userId = fan.getFans_id();
                    // Rows without a fan or with a non-positive id do nothing; tapping your own
                    // row opens the "评论" page instead of a guest profile.
                    if (userId > 0) {
                        if (UserPrefs.getValidUserId() == userId) {
                            FragmentLauncher.open(FragmentLauncher.getCurrentFragment(), "评论");
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putLong("guest_user_id", userId);
                            // The nickname is passed only when non-empty, so the profile page gets
                            // no key rather than a blank one.
                            if (!TextUtils.isEmpty(fan.getNick())) {
                                bundle.putString("guest_nick_name", fan.getNick());
                            }
                            bundle.putInt("source", 54);
                            bundle.putString("user_info_source_page", "土豪领取列表");
                            NavigationUtils.openUserCenter(FragmentLauncher.getCurrentFragment(), bundle);
                        }
                    }
                }
            }
        });

        retryButton = findViewById(R.id.d5n);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(view);
                } catch (Throwable throwable) {
                }
                retryLoad(view);
            }

            public void retryLoad(View view) {
                if (null != presenter) {
                    // Restarts through onLoadStart, unlike the footer retry, which calls
                    // onLoadEnd.
                    presenter.onLoadStart();
                }
            }
        });
        contentView = findViewById(R.id.d13);
        emptyView = findViewById(R.id.jik);
        networkErrorView = findViewById(R.id.jiq);
        loadErrorView = findViewById(R.id.jil);
        followerCountText = (TextView) findViewById(R.id.jim);
        emptyHintText = (TextView) findViewById(R.id.jio);
        followerInfoView = findViewById(R.id.jin);
    }

    private void initData() {
        initTitle();
        presenter = new TuHaoFollowersPresenter(userId, this, this);
        // Without a network no request is made; hideLoading leaves only the retry button visible,
        // and tapping it calls onLoadStart.
        if (DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
            presenter.onLoadStart();
        } else {
            hideLoading();
        }
    }

    @Override
    protected void onSkinColorChanged() {
        super.onSkinColorChanged();
        if (adapter != null) {
            adapter.refreshColor();
        }
    }

    private void readArguments() {
        Bundle args = getArguments();
        // getArguments() must be non-null here; a missing or non-positive id closes the fragment
        // and leaves the other fields unset.
        userId = args.getLong("user_id", 0L);

        if (userId <= 0L) {
            finish();
            return;
        }

        nickName = args.getString("nick_name");
        tuhaoValue = args.getInt("tuhao_value", -1);
    }

    private void initTitle() {
        enableTitleDelegate();
        getTitleDelegate().setBackVisible(false);
        getTitleDelegate().setMoreVisible(false);
        initDelegates();

        String title = "";

        if (!TextUtils.isEmpty(nickName)) {
            // For example, the nickname "A" gives "A的徒弟"; without a nickname the title depends on
            // whether the id is the signed-in user's.
            title = String.format(Locale.CHINA, "%s的徒弟", nickName);
        } else {
            if (userId == UserPrefs.getValidUserId()) {
                title = "我的徒弟";
            } else {
                title = "TA的徒弟";
            }
        }

        getTitleDelegate().setTitle((CharSequence) title);
    }

    private View loadErrorView;
    private View networkErrorView;

    @Override
    public void showLoading() {
        // Each of these four state methods first clears the footer spinner and text, then shows
        // exactly one of the content, empty, retry and network-error views and hides the other
        // three.
        hideStatusViews();
        PlayerUtils.showViews(contentView);
        PlayerUtils.hideViews(emptyView, retryButton, networkErrorView);
    }

    @Override
    public void hideLoading() {
        hideStatusViews();
        PlayerUtils.showViews(retryButton);
        PlayerUtils.hideViews(emptyView, contentView, networkErrorView);
    }

    @Override
    public void showEmptyState() {
        hideStatusViews();
        PlayerUtils.showViews(emptyView);
        PlayerUtils.hideViews(contentView, retryButton, networkErrorView);
    }

    @Override
    public void showError() {
        hideStatusViews();
        PlayerUtils.showViews(networkErrorView);
        PlayerUtils.hideViews(emptyView, contentView, retryButton);
    }

    @Override
    public void showRetry() {
        // Puts the footer in its loading state despite the name: the spinner shows, the text is
        // hidden and the click listener is removed, so a tap cannot start another request while
        // one is in progress.
        footerView.setOnClickListener(null);
        loadingView.setVisibility(View.VISIBLE);
        footerStatusText.setVisibility(View.GONE);
        footerStatusText.setText(R.string.bs5);
    }

    @Override
    public void hideRefresh() {
        // Footer failure state: the text invites a tap, and the listener set here calls onLoadEnd
        // again.
        loadingView.setVisibility(View.GONE);
        footerStatusText.setVisibility(View.VISIBLE);
        footerStatusText.setText("加载失败，点击重试");
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(view);
                } catch (Throwable throwable) {
                }
                retryLoadMore(view);
            }

            public void retryLoadMore(View view) {
                if (null != presenter) {
                    presenter.onLoadEnd();
                }
            }
        });
    }

    @Override
    public void updatePageCount(int count, int pageCount) {
        hideStatusViews();
        String format;

        if (userId == UserPrefs.getValidUserId()) {
            format = "已有%d人成为了我的徒弟";
        } else {
            format = "已有%d人成为了TA的徒弟";
        }
        // With count 3 for the signed-in user the header reads "已有3人成为了我的徒弟"; the hint and info
        // views are hidden whenever a count arrives.
        followerCountText.setText(String.format(Locale.CHINA, format, count));
        PlayerUtils.hideViews(emptyHintText, followerInfoView);
    }

    @Override
    public void showFollowers(List<TuHaoFollowersEntity.DataBean.FansBean> fans) {
        // Replaces all rows; the null check covers callbacks that arrive before initViews has
        // created the adapter.
        if (null != adapter) {
            adapter.setFans(fans);
        }
    }

    @Override
    public void appendFollowers(List<TuHaoFollowersEntity.DataBean.FansBean> fans) {
        // Adds rows after the existing ones, which raises the count that the scroll threshold
        // above compares against.
        if (null != adapter) {
            adapter.appendFans(fans);
        }
    }

    @Override
    public int getThisPage() {
        return 129;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    private View footerView = null;

    private void hideStatusViews() {
        // Touches footer views, so it depends on createFooterView having run inside initViews;
        // before that these fields are null.
        loadingView.setVisibility(View.GONE);
        footerStatusText.setVisibility(View.GONE);
    }

    protected View createFooterView() {
        // Inflated with recyclerView as the parent for layout params but not attached here;
        // addFooterView adds it to the list.
        footerView = getContext().getLayoutInflater().inflate(R.layout.bt9, recyclerView, false);
        loadingView = footerView.findViewById(R.id.dcl);
        // The lookup is scoped to the footer, so this view is separate from contentView, which the
        // fragment finds by the same id in its own layout.
        footerStatusText = (TextView) footerView.findViewById(R.id.d13);
        return footerView;
    }
}
