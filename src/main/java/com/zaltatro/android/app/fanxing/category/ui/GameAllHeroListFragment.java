/*
 * Shows all game heroes in groups in a vertical list. It reads the category, refresh mode, title
 * and origin flag from its arguments, hands them to a HeroGroupAdapter and fetches the hero list
 * over HTTP. The screen switches among loading, error and content views, and tapping the error
 * view fetches again. Network callbacks are ignored once the fragment is no longer alive.
 */
package com.zaltatro.android.app.fanxing.category.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.fanxing.category.entity.GameLiveHeroListEntity;
import com.zaltatro.fanxing.config.FanxingKeys;
import com.zaltatro.fanxing.core.net.http.FanxingHttpClient;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.ErrorType;

@FragmentId(415474535)
public class GameAllHeroListFragment extends DelegateFragment implements View.OnClickListener {

    private boolean fromOut;
    private String title;

    private int refreshMode;

    private int categoryId;
    private RecyclerView recyclerView;
    private HeroGroupAdapter adapter;
    private View loadingView;
    private View errorView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.q3, container, false);
        // Arguments are read before initViews because initViews builds the adapter from them.
        readArguments();
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupTitle();
    }

    private void setupTitle() {
        enableTitleDelegate();
        getTitleDelegate().setMenuEnabled(false);
        getTitleDelegate().setTitle(title);
    }

    private void readArguments() {
        Bundle arguments = getArguments();
        // Without arguments, all four fields keep their defaults of 0, null and false; a missing
        // IS_FROM_OUT key also gives false.
        if (arguments != null) {
            categoryId = arguments.getInt("KEY_CID");
            refreshMode = arguments.getInt("KEY_REFRESHMODE");
            title = arguments.getString("KEY_TITLE");
            fromOut = arguments.getBoolean("IS_FROM_OUT", false);
        }
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.fo1);
        loadingView = view.findViewById(com.zaltatro.common.R.id.fa_loading_progress_bar);
        errorView = view.findViewById(R.id.fo2);

        LinearLayoutManager mLayoutMgr = new LinearLayoutManager(getFragmentContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutMgr);

        adapter = new HeroGroupAdapter(getActivity(), categoryId, refreshMode, fromOut);
        recyclerView.setAdapter(adapter);

        // The error view acts as the retry button; its clicks reach handleClick through onClick.
        errorView.setOnClickListener(this);

        // The first load starts as soon as the views exist, still inside onCreateView.
        loadHeroes();
    }

    private void loadHeroes() {
        // Each load, including a retry, first hides the list and error views.
        showLoading();

        String url = "https://service.live.example/gamelive/hero/all";
        FanxingHttpClient.newRequest().url(url).setConfigKey(FanxingKeys.GAME_HERO_LIST).prepare()
                .execute(new DataCallback(GameLiveHeroListEntity.class) {
                    @Override
                    public void success(Object result, long downloadTime) {
                        handleSuccess((GameLiveHeroListEntity) result, downloadTime);
                    }

                    @Override
                    public void fail(int errorCode, String errorMessage, ErrorType failType) {
                        // The callback can arrive after the fragment is gone, so the views are
                        // touched only while it is alive.
                        if (!GameAllHeroListFragment.this.isAlive()) {
                            return;
                        }

                        showError();
                    }

                    public void handleSuccess(GameLiveHeroListEntity result, long downloadTime) {
                        if (!GameAllHeroListFragment.this.isAlive()) {
                            return;
                        }

                        // Content is shown even when the result or its hero type list is null; in
                        // that case the adapter keeps its current groups.
                        showContent();

                        if (result != null && result.heroTypeList != null && adapter != null) {
                            adapter.setGroups(result.heroTypeList);
                        }
                    }
                });
    }

    private void showError() {
        errorView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    private void showContent() {
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    public void handleClick(View v) {
        // Only the error view is handled here; any other view is ignored.
        if (v.getId() == R.id.fo2) {
            // 点击错误重试
            loadHeroes();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Click tracking failures are swallowed so they never stop the retry below.
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable ignored) {}

        handleClick(v);
    }
}
