package com.zaltatro.android.app.minigame.rank.allgame;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.minigame.api.MiniAppApi;
import com.zaltatro.android.app.minigame.api.PlayedGameListEntity;
import com.zaltatro.android.app.minigame.data.MergedGameListLoader;
import com.zaltatro.android.app.minigame.entity.AppItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The signed-in user's games, the played ones first: a list of each game's icon and name. A tap
 * on a game goes to the item-click listener. Subclasses lay the view out in initView, calling
 * initList to add the list; refresh loads the games again.
 */
public class MineAllGameView extends FrameLayout {

    /** Hears the game tapped in the list. */
    public interface OnItemClickListener {
        void onItemClick(AppItem item);
    }

    protected RecyclerView listView;
    protected GameAdapter adapter;

    public MineAllGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /** Lays the view out: by default only the list. */
    protected void initView(Context context) {
        initList(context);
    }

    /** Adds the list of games to this view, with its adapter. */
    protected void initList(Context context) {
        listView = new RecyclerView(context);
        listView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        adapter = new GameAdapter();
        listView.setAdapter(adapter);
        addView(listView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        adapter.clickListener = listener;
    }

    /** Loads the games again, keeping the list shown until they arrive. */
    public void refresh() {
        adapter.loadData(false);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        adapter.cancel();
    }

    /** The games of the list and their loading. */
    public static class GameAdapter extends RecyclerView.Adapter<GameHolder> {
        private final List<AppItem> games = new ArrayList<>();
        private OnItemClickListener clickListener;
        private Runnable loadFinishedListener;
        private Subscription loading;

        /** Runs after each load, whether it brought games or failed. */
        public void setOnLoadFinishedListener(Runnable listener) {
            this.loadFinishedListener = listener;
        }

        /** Fetches the user's played and unplayed games; clearFirst empties the list while they load. */
        public void loadData(boolean clearFirst) {
            cancel();
            if (clearFirst) {
                games.clear();
                notifyDataSetChanged();
            }
            loading = MiniAppApi.getPlayedGames(UserPrefs.getValidUserId())
                    .map(new Func1<PlayedGameListEntity, List<AppItem>>() {
                        @Override
                        public List<AppItem> call(PlayedGameListEntity entity) {
                            return MergedGameListLoader.toPlayedAppItems(entity);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<List<AppItem>>() {
                        @Override
                        public void call(List<AppItem> items) {
                            games.clear();
                            games.addAll(items);
                            notifyDataSetChanged();
                            onLoadFinished();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            DebugLog.printException(throwable);
                            onLoadFinished();
                        }
                    });
        }

        void cancel() {
            if (loading != null) {
                loading.unsubscribe();
                loading = null;
            }
        }

        private void onLoadFinished() {
            if (loadFinishedListener != null) {
                loadFinishedListener.run();
            }
        }

        @Override
        public GameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GameHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.mine_game_item, parent, false));
        }

        @Override
        public void onBindViewHolder(GameHolder holder, int position) {
            final AppItem item = games.get(position);
            holder.nameView.setText(item.label);
            com.bumptech.glide.Glide.with(holder.itemView.getContext()).load(item.iconUrl)
                    .placeholder(R.drawable.mine_game_icon).into(holder.iconView);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(item);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return games.size();
        }
    }

    static class GameHolder extends RecyclerView.ViewHolder {
        final ImageView iconView;
        final TextView nameView;

        GameHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.mine_game_icon);
            nameView = (TextView) itemView.findViewById(R.id.mine_game_name);
        }
    }
}
