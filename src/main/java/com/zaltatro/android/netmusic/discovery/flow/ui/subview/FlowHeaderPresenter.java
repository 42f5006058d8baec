package com.zaltatro.android.netmusic.discovery.flow.ui.subview;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.zaltatro.android.netmusic.discovery.flow.banner.BannerContract;
import com.zaltatro.android.netmusic.discovery.flow.banner.click.FlowItem;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The feed list's header: a row per entry of the followed users' flow (FlowPresenter's items),
 * each showing its user's nickname.
 */
public class FlowHeaderPresenter implements BannerContract.HeaderPresenter {
    private LinearLayout headerView;
    private int interval;

    @Override
    public void attach(BannerContract.PlayFlowListener host, ListView listView, RequestManager glide) {
        headerView = new LinearLayout(listView.getContext());
        headerView.setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    public View getView() {
        return headerView;
    }

    @Override
    public void updateInterval(int interval) {
        this.interval = interval;
    }

    /** The interval last set: the place of the zone entry that the user last saw, or 0. */
    public int getInterval() {
        return interval;
    }

    @Override
    public void showCachedItems(ArrayList<FlowItem> items) {
        showItems(items);
    }

    @Override
    public void showRefreshedItems(ArrayList<FlowItem> items) {
        showItems(items);
    }

    private void showItems(ArrayList<FlowItem> items) {
        if (headerView == null) {
            return;
        }
        headerView.removeAllViews();
        for (FlowItem item : items) {
            TextView row = new TextView(headerView.getContext());
            try {
                row.setText(new JSONObject(item.toJson()).optString("nickname"));
            } catch (Exception e) {
                continue;
            }
            headerView.addView(row);
        }
    }

    @Override
    public void updateSkin() {
        if (headerView != null) {
            headerView.invalidate();
        }
    }
}
