package com.zaltatro.android.app.minigame.invite;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.zaltatro.android.app.minigame.GameHomeManager;
import com.zaltatro.android.app.minigame.GameHomeState;
import com.zaltatro.android.app.minigame.MiniGameController;
import com.zaltatro.android.app.minigame.api.GameListEntity;
import com.zaltatro.android.app.minigame.api.MiniAppApi;
import com.zaltatro.android.app.minigame.data.MergedGameListLoader;
import com.zaltatro.android.app.minigame.entity.AppItem;
import com.zaltatro.android.app.minigame.invite.adapter.InviteGameAdapter;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The games a player can invite a friend to: the recently played ones (at most eight) under
 * "最近玩过", then every game under "全部". The game home's loaded lists are used when there are
 * any; otherwise the game list is fetched.
 */
public class InviteGameLayout extends RecyclerView {

    private final InviteGameAdapter adapter = new InviteGameAdapter();

    private Subscription loadSubscription;

    private boolean reloadOnAttach;

    public InviteGameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        setAdapter(adapter);
        loadGames();
    }

    /** Must be set before the rows are made, as each row keeps the listener it was made with. */
    public void setOnItemClickListener(InviteGameAdapter.ItemClickListener listener) {
        adapter.setListener(listener);
    }

    private void loadGames() {
        MiniGameController controller = GameHomeManager.getInstance().getCallback();
        GameHomeState state = controller != null ? controller.getState() : null;
        if (state != null && !state.getCategoryGames().isEmpty()) {
            showItems(buildItems(state.getRecentGames(), state.getCategoryGames()));
            return;
        }
        loadSubscription = MiniAppApi.getGameList(1, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<GameListEntity>() {
                    @Override
                    public void call(GameListEntity entity) {
                        showItems(buildItems(null, MergedGameListLoader.toAppItems(entity)));
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DebugLog.printException(throwable);
                    }
                });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (reloadOnAttach) {
            reloadOnAttach = false;
            loadGames();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
            reloadOnAttach = true;
        }
        loadSubscription = null;
        super.onDetachedFromWindow();
    }

    private void showItems(List<Object> items) {
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    private static List<Object> buildItems(List<AppItem> recent, List<AppItem> all) {
        List<Object> items = new ArrayList<>();
        if (recent != null && !recent.isEmpty()) {
            items.add("最近玩过");
            items.addAll(recent.subList(0, Math.min(8, recent.size())));
        }
        if (all != null && !all.isEmpty()) {
            items.add("全部");
            items.addAll(all);
        }
        return items;
    }
}
