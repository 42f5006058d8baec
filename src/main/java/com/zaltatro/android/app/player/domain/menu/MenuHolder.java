package com.zaltatro.android.app.player.domain.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.zaltatro.android.app.player.LyricMenuPanel;
import com.zaltatro.android.app.player.PlayerFragment;
import com.zaltatro.android.app.player.domain.menu.font.FontMenuHolder;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;

/**
 * The lyric style panel of the player page, opened from the lyric menu's font style entry: it
 * leads to the lyric fonts ({@link FontMenuHolder}), and back goes to the lyric menu. One panel is
 * kept per player page: {@link #create} builds it on the first call, {@link #release} drops it
 * with the page.
 */
public class MenuHolder implements View.OnClickListener {

    private static MenuHolder instance;

    private PlayerFragment playerFragment;
    private View rootView;
    private View panelView;

    public static MenuHolder getInstance() {
        return instance;
    }

    public static boolean hasInstance() {
        return instance != null;
    }

    public static boolean isCreated() {
        return hasInstance();
    }

    /** Builds the panel for the player page on the first call; later calls keep the first one. */
    public static MenuHolder create(PlayerFragment playerFragment) {
        if (instance == null) {
            instance = new MenuHolder(playerFragment);
        }
        return instance;
    }

    /** Drops the panel with the player page. */
    public static void release() {
        if (instance == null) {
            return;
        }
        MenuHolder holder = instance;
        instance = null;
        if (holder.rootView != null && holder.rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) holder.rootView.getParent()).removeView(holder.rootView);
        }
        holder.playerFragment = null;
    }

    private MenuHolder(PlayerFragment playerFragment) {
        this.playerFragment = playerFragment;
    }

    private void ensureViews() {
        if (rootView != null || playerFragment == null || !(playerFragment.getView() instanceof ViewGroup)) {
            return;
        }
        ViewGroup root = (ViewGroup) playerFragment.getView();
        rootView = LayoutInflater.from(root.getContext()).inflate(R.layout.lyric_style_panel, root, false);
        root.addView(rootView);
        rootView.setVisibility(View.GONE);
        panelView = rootView.findViewById(R.id.player_style_panel);
        rootView.findViewById(R.id.player_style_back).setOnClickListener(this);
        rootView.findViewById(R.id.player_style_fonts).setOnClickListener(this);
        rootView.setOnClickListener(this);
    }

    /** Shows the panel over the player with the animation. */
    public void show(Animation animation) {
        ensureViews();
        if (rootView == null) {
            return;
        }
        playerFragment.registerIgnoredView(rootView);
        rootView.clearAnimation();
        rootView.setVisibility(View.VISIBLE);
        rootView.bringToFront();
        if (animation != null) {
            panelView.startAnimation(animation);
        }
    }

    /** Takes the panel away with the animation; it stays built for the next show. */
    public void hide(Animation animation) {
        if (rootView == null) {
            return;
        }
        if (playerFragment != null) {
            playerFragment.unregisterIgnoredView(rootView);
        }
        rootView.setVisibility(View.GONE);
        if (animation != null) {
            rootView.startAnimation(animation);
        }
    }

    /** Puts the panel back as it first shows (no animation left running on it). */
    public void reset() {
        if (panelView != null) {
            panelView.clearAnimation();
        }
    }

    public boolean isShowing() {
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    /** Tints the panel with the player page's theme colour. */
    public void setThemeColor(int color) {
        if (panelView != null) {
            panelView.setBackgroundColor(color);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable ignored) {
            // collecting must never break the click
        }
        int id = v.getId();
        if (id == R.id.player_style_fonts) {
            if (LyricMenuPanel.hasInstance()) {
                LyricMenuPanel.getInstance().openLyricPanel();
            }
            if (!FontMenuHolder.hasInstance()) {
                FontMenuHolder.create(playerFragment);
            }
            FontMenuHolder.getInstance().show();
        } else if (LyricMenuPanel.hasInstance()) {
            // back, or a tap outside the panel
            LyricMenuPanel.getInstance().openLyricPanel();
        }
    }
}
