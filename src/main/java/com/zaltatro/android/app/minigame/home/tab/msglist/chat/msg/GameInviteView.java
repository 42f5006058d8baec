/*
 * A game list view used to pick a game for an invite. It inflates its own layout instead of the
 * parent's and reuses the inherited list setup and adapter. It shows an empty view whenever a load
 * finishes with no items.
 */
package com.zaltatro.android.app.minigame.home.tab.msglist.chat.msg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.zaltatro.android.app.minigame.rank.allgame.MineAllGameView;
import com.zaltatro.android.remix.R;

public class GameInviteView extends MineAllGameView {

    private View emptyView;

    public GameInviteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.byj, this, true);
        initList(context);
        emptyView = findViewById(R.id.kzb);
        adapter.setOnLoadFinishedListener(new Runnable() {
            @Override
            public void run() {
                // This check runs after every load, so the empty view is hidden again once a later
                // load returns items.
                if (adapter.getItemCount() == 0) {
                    emptyView.setVisibility(VISIBLE);
                } else {
                    emptyView.setVisibility(GONE);
                }
            }
        });
    }

    @Override
    public void refresh() {
        adapter.loadData(true);
    }
}
