package com.zaltatro.android.app.minigame.rank.detail;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.app.minigame.api.MiniAppApi;
import com.zaltatro.android.app.minigame.api.RankListEntity;
import com.zaltatro.android.app.minigame.entity.AppItem;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * One tab of the mini-game rank page: the ranked players of one kind of rank of the game picked
 * above it, with the signed-in user's own place in a row under the list. While the game's rank
 * activity runs, a tap on a prize of the top places reaches the page's prize listener.
 */
public class RankListFragmentMiniGame extends DelegateFragment {

    /** The players one request brings. */
    private static final int PAGE_SIZE = 50;

    private final RankListAdapter adapter = new RankListAdapter();
    private RankListViewHolder selfRow;
    private View selfView;
    private TextView emptyView;
    private Subscription loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.minigame_rank_list_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView listView = (RecyclerView) view.findViewById(R.id.minigame_rank_list);
        listView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        listView.setAdapter(adapter);
        selfView = view.findViewById(R.id.minigame_rank_self);
        selfRow = new RankListViewHolder(selfView);
        selfView.setVisibility(View.GONE);
        emptyView = (TextView) view.findViewById(R.id.minigame_rank_empty);
    }

    /** Shows the rank of the given kind of the game. */
    public void showRank(int rankType, AppItem game) {
        if (game == null) {
            return;
        }
        if (loading != null) {
            loading.unsubscribe();
        }
        loading = MiniAppApi.getRankList(game.gameId, rankType, 1, PAGE_SIZE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RankListEntity>() {
                    @Override
                    public void call(RankListEntity result) {
                        showResult(result);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        DebugLog.printError(e);
                        showResult(null);
                    }
                });
    }

    private void showResult(RankListEntity result) {
        if (!isAlive()) {
            return;
        }
        RankListEntity.DataBean data = result != null && result.getErrcode() == 0 ? result.getData() : null;
        adapter.setRanks(data == null ? null : data.getGame_rank_list());
        if (data != null && data.getCur_user_info() != null) {
            selfRow.bindCurUser(data.getCur_user_info());
            selfView.setVisibility(View.VISIBLE);
        } else {
            selfView.setVisibility(View.GONE);
        }
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /** The game's rank activity runs (true) or is over (false): prizes answer taps only while it runs. */
    public void refreshRankActivity(boolean running) {
        adapter.setPrizeEnabled(running);
    }

    public RankListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loading != null) {
            loading.unsubscribe();
            loading = null;
        }
    }

    /** The ranked players, the first place first. */
    public static class RankListAdapter extends RecyclerView.Adapter<RankListViewHolder> {
        private final List<RankListEntity.DataBean.GameRankListBean> ranks = new ArrayList<>();
        private RankListViewHolder.OnPrizeClickListener prizeListener;
        private boolean prizeEnabled;

        void setRanks(List<RankListEntity.DataBean.GameRankListBean> list) {
            ranks.clear();
            if (list != null) {
                ranks.addAll(list);
            }
            notifyDataSetChanged();
        }

        /** Hears a tap on a prize of the top places. */
        public void setPrizeClickListener(RankListViewHolder.OnPrizeClickListener listener) {
            prizeListener = listener;
            notifyDataSetChanged();
        }

        void setPrizeEnabled(boolean enabled) {
            prizeEnabled = enabled;
            notifyDataSetChanged();
        }

        @Override
        public RankListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RankListViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.minigame_rank_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RankListViewHolder holder, int position) {
            holder.setPrizeListener(prizeEnabled ? prizeListener : null);
            holder.bindGameRank(ranks.get(position), position);
        }

        @Override
        public int getItemCount() {
            return ranks.size();
        }
    }
}
