/*
 * Achievement tab of a user's profile. It reads a user id and a type from its arguments, fetches
 * that user's top game scores on an IO thread, and shows them on the main thread sorted by score,
 * highest first. A loading flag stops a second fetch while one is running. When a fetch ends, the
 * flag is cleared and an empty or error view is shown. Taps on the retry button, the empty message
 * or one more view check the network before reloading. Game taps are posted on the EventBus as
 * RankedApp events.
 */
package com.zaltatro.android.app.minigame.achievement;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zaltatro.android.app.minigame.achievement.api.GameInfoEntity;
import com.zaltatro.android.app.minigame.achievement.api.TopScoreApi;
import com.zaltatro.android.app.minigame.achievement.model.RankedApp;
import com.zaltatro.android.app.minigame.achievement.viewholder.GameRankViewHolder;
import com.zaltatro.android.app.minigame.achievement.model.GameRowGroup;
import com.zaltatro.android.app.minigame.entity.AppItem;
import com.zaltatro.android.app.player.comment.views.StateTextView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.PageTitle;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@FragmentId(value = 983709123)
@PageTitle(value = "个人中心成就页")
public class GameLifeSubFragment extends DelegateFragment implements GameLifeLoadable, ScrollableHelper.ScrollableContainer {

    private Button retryButton;
    /**
     * Set before each fetch and cleared first in both the success and the error callback; while
     * true, loadData returns without doing anything.
     */
    private boolean loading = false;
    private View emptyView;
    private StateTextView emptyMsgView;

    private String kugouId;
    private int type;
    private RecyclerView recyclerView;
    private GameAchievementAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return SkinManager.getInflater(container.getContext()).inflate(R.layout.by3, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);

        recyclerView = view.findViewById(R.id.kxa);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.VERTICAL, false));

        // getArguments must not be null; an absent type reads as 0, which is the only type
        // loadData fetches for.
        kugouId = getArguments().getString("kugouId");
        type = getArguments().getInt("type");

        loadData(kugouId, type);
    }

    private void initViews(View view) {
        emptyView = view.findViewById(R.id.sx);
        emptyMsgView = view.findViewById(com.zaltatro.common.R.id.comm_tv_empty_msg);
        emptyMsgView.setCmtStateEnable(false);
        emptyMsgView.setTextColor(getResources().getColor(R.color.skin_primary_text));
        retryButton = (Button) view.findViewById(R.id.v_);
        retryButton.setVisibility(View.GONE);
        View.OnClickListener listener = new View.OnClickListener() {
            // Checks run in order: with no network a toast is shown and nothing else happens; with
            // a network but the app's network preference not ready, network settings open;
            // otherwise the data reloads and the retry button hides. The button hides even when
            // loadData returns early because a load is already running.
            private void retry(View v) {
                // 如果没有可用网络，立即提示用户
                if (!DisplayUtils.isNetworkAvailable(getActivity())) {
                    ToastUtils.show(v.getContext(), R.string.c2a);
                } else if (!UserPrefs.isNetworkReady()) {
                    DisplayUtils.openNetworkSettings(getActivity());
                } else {
                    loadData(kugouId, type);
                    retryButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onClick(View v) {
                // Tracking failures are swallowed so they never stop the retry from running.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable t) {
                }
                retry(v);
            }
        };
        // One listener serves three views, so a tap on any of them runs the same retry checks.
        findViewById(R.id.tc).setOnClickListener(listener);
        retryButton.setOnClickListener(listener);
        emptyMsgView.setOnClickListener(listener);
    }

    @Override
    public int getStatusBarActionType() {
        return 1;
    }

    @Override
    public void loadData(String kugouId, int type) {
        // A non-zero type, or a fetch still in progress, returns here. The flag is set before the
        // async call starts, so a quick second call is ignored.
        if (loading || type != 0) return;

        loading = true;
        loadAchievements(kugouId);
    }

    private void updateEmptyState() {
        // There are three outcomes. Connected with no items shows the no-achievements message.
        // Connected with items hides the empty view. Not connected shows the load-failed,
        // tap-to-retry message whatever the adapter holds.
        if (NetworkUtils.isNetworkConnected(getContext())) {
            if (adapter == null || adapter.getItemCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                emptyMsgView.setText("暂未获得任何成就");
            } else {
                emptyView.setVisibility(View.GONE);
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
            emptyMsgView.setText("加载失败，轻触屏幕重试");
        }

    }

    private void loadAchievements(String kugouId) {
        TopScoreApi.fetchTopScore(kugouId)
                .subscribeOn(Schedulers.io())
                .map(new Func1<GameInfoEntity, List<GameInfoEntity.DataBean.GameListBean>>() {
                    @Override
                    public List<GameInfoEntity.DataBean.GameListBean> call(GameInfoEntity gameInfoEntity) {
                        // A missing data block maps to a null list, which showGames treats the
                        // same as an empty one.
                        GameInfoEntity.DataBean data = gameInfoEntity.getData();
                        if (data != null) {
                            return data.getGame_list();
                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<GameInfoEntity.DataBean.GameListBean>>() {

                    private void showGames(List<GameInfoEntity.DataBean.GameListBean> gameList) {
                        // Cleared before the view check, so a result that arrives after the view
                        // is destroyed still allows a later load.
                        loading = false;
                        if (getView() == null) return;
                        List<GameRowGroup> viewTypes = new ArrayList<>();
                        if (gameList != null && gameList.size() != 0) {
                            // Sorts in place by score, highest first: scores 50, 120 and 80 become
                            // 120, 80, 50.
                            Collections.sort(gameList, new Comparator<GameInfoEntity.DataBean.GameListBean>() {
                                @Override
                                public int compare(GameInfoEntity.DataBean.GameListBean o1, GameInfoEntity.DataBean.GameListBean o2) {
                                    return o2.getScore() - o1.getScore();
                                }
                            });
                            for (int i = 0; i < gameList.size(); ) {
                                viewTypes.add(new GameRowGroup(gameList.subList(i, Math.min((i += 4), gameList.size()))));
                            }
                            // The adapter and its click listener are built on the first non-empty
                            // result and reused after that; if the RecyclerView holds a different
                            // adapter, this one is set back. A null or empty result skips this
                            // block, so rows already shown stay in the adapter.
                            if (adapter == null) {
                                recyclerView.setAdapter(adapter = new GameAchievementAdapter(new GameRankViewHolder.OnGameClickListener() {

                                    private long lastClickTime = 0;

                                    @Override
                                    public void onGameClick(int row, int column, AppItem appItem) {
                                        // Taps within 300 ms of the last accepted tap are dropped,
                                        // and lastClickTime moves only on accepted taps. So taps
                                        // at 0, 200 and 350 ms give events at 0 and 350.
                                        if (SystemClock.elapsedRealtime() - lastClickTime < 300) {
                                            return;
                                        }
                                        StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), StatisticsKeys.ACHIEVEMENT_CLICK));
                                        lastClickTime = SystemClock.elapsedRealtime();
                                        // Only the column and the app item go into the event; the
                                        // row index is not passed on.
                                        EventBus.getDefault().post(new RankedApp(column, appItem));
                                    }
                                }));
                            } else if (recyclerView.getAdapter() != adapter) {
                                recyclerView.setAdapter(adapter);
                            }
                            // setGames only swaps the reference, so this full refresh is what
                            // redraws the rows.
                            adapter.setGames(gameList);
                            adapter.notifyDataSetChanged();
                        }
                        updateEmptyState();
                    }

                    @Override
                    public void call(List<GameInfoEntity.DataBean.GameListBean> list) {
                        showGames(list);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onError(throwable);
                    }

                    private void onError(Throwable throwable) {
                        // Errors clear the flag and, if the view still exists, show the empty or
                        // failure state based on connectivity.
                        loading = false;
                        if (getView() == null) return;
                        updateEmptyState();
                    }
                });

    }

	@Override
	public View getScrollableView() {
		return recyclerView != null ? recyclerView : null;
	}
}
