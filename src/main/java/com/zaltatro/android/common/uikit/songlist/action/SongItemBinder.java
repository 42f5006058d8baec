/*
 * Holds the ordered list of song-row actions and passes each row operation to all of them.
 * bindSongItem collects a row's views into a map keyed by each action's class, including each
 * action's lazily collected views. refreshSongItem then hands each action its own view list
 * together with the song and its position on every bind. Menu clicks go to the actions in list
 * order until one of them handles the click. Skin colors and network state are read at
 * construction and again on refreshSkin, and are kept in package-visible fields.
 */
package com.zaltatro.android.common.uikit.songlist.action;

import android.graphics.ColorFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.uikit.songlist.editmode.SongListDelegate;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.crash.CrashReporter;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SongItemBinder {
    /**
     * These fields are a snapshot taken by refreshSkin and do not change until it is called again.
     */
    boolean isNetworkAvailable;
    int headlineColor;
    int primaryColor;
    int secondaryColor;
    int primaryDisableColor;

    int commonWidgetColor;
    int lineColor;
    int basicWidgetColor;
    int basicAlphaWidgetColor;

    ColorFilter widgetColorFilter;

    /**
     * Order matters: views are collected and bound in this order, and the first action to claim a
     * menu click stops the dispatch.
     */
    private List<SongItemAction> delegates = new ArrayList<>();

    public SongItemBinder(SongListDelegate songListDelegate, HashMap<String, Integer> attrs) {
        // 初始化各种元素
        delegates.add(new FavButtonAction(songListDelegate, attrs));
        delegates.add(new DownloadBtnHolder(songListDelegate, attrs));
        delegates.add(new VideoButtonPart(songListDelegate, attrs));
        delegates.add(new MoreMenuHolder(songListDelegate, attrs));
        delegates.add(new NextPlayAction(songListDelegate, attrs));
        delegates.add(new CheckboxHolder(songListDelegate, attrs));
        delegates.add(new SingerNamePart(songListDelegate, attrs));
        delegates.add(new ShareButtonPart(songListDelegate, attrs));
        delegates.add(new CommentCountDelegate(songListDelegate, attrs));
        // add plugins
        PlayCountHolder.addIfEnabled(delegates, songListDelegate, attrs);
        SongPosHolder.addIfEnabled(delegates, songListDelegate, attrs);
        VipTagPart.addIfEnabled(delegates, songListDelegate, attrs);
        HqTagPart.addIfEnabled(delegates, songListDelegate, attrs);
        FanxingDelegate.addIfEnabled(delegates, songListDelegate, attrs);

        // Fills the color and network fields before any row is bound.
        refreshSkin();
    }

    /**
     * Each action stores its views under its own class, so two actions of the same class would
     * share a single entry.
     */
    public void bindViews(View itemView, HashMap<Class,List<View>> viewList) {
        for (SongItemAction delegate : delegates) {
            delegate.collectViews(itemView, viewList);
        }
    }

    public void updateViews(View itemView, HashMap<Class,List<View>> viewList) {
        for (SongItemAction delegate : delegates) {
            delegate.collectLazyViews(itemView, viewList);
        }
    }

    public void bindData(HashMap<Class,List<View>> viewList, KGMusic item, int position) {
        for (SongItemAction delegate : delegates) {
            try {
                // An action that stored no views gets null here. Each call is wrapped so that a
                // failing action is reported and the remaining actions still bind.
                delegate.bindViews(viewList.get(delegate.getClass()), item, position);
            } catch (Throwable t) {
                CrashReporter.report(t);
            }
        }
    }

    public void refreshData(HashMap<Class,List<View>> viewList, KGMusic item, int position) {
        for (SongItemAction delegate : delegates) {
            try {
                delegate.updateViews(viewList.get(delegate.getClass()), item, position);
            } catch (Throwable t) {
                CrashReporter.report(t);
            }
        }
    }

    /** Collects a new song row's views, the lazy ones included, for every action. */
    public void bindSongItem(View itemView, HashMap<Class,List<View>> viewList) {
        bindViews(itemView, viewList);
        updateViews(itemView, viewList);
    }

    /** Binds a song to its row: each action's bindViews, then its updateViews. */
    public void refreshSongItem(HashMap<Class,List<View>> viewList, KGMusic item, int position) {
        bindData(viewList, item, position);
        refreshData(viewList, item, position);
    }

    public void dispatchMenuItem(MenuItem menuItem, View menuBtn, KGMusic item, int position, Bundle bundle) {
        for (SongItemAction delegate : delegates) {
            // A null item is never dispatched. The loop stops at the first action that returns
            // true.
            if (item != null && delegate.onMenuItemClick(menuItem, menuBtn, item, position, bundle)) {
                break;
            }
        }
    }

    public void refreshSkin() {
        loadSkinColors();
        loadNetworkState();
    }

    private void loadSkinColors() {
        headlineColor = SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT);
        primaryColor = SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT);
        secondaryColor = SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT);
        primaryDisableColor = SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_DISABLE_TEXT);

        commonWidgetColor = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        lineColor = SkinManager2.getInstance().getColor(SkinColorType.LINE);
        basicWidgetColor = SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET);
        basicAlphaWidgetColor = SkinManager2.getInstance().getColor(SkinColorType.BASIC_ALPHA_WIDGET);

        widgetColorFilter = SkinManager2.getInstance().getColorFilter(commonWidgetColor);
    }

    private void loadNetworkState() {
        isNetworkAvailable = NetworkChecker.isAvailable();
    }

    /**
     * 播放/暂停
     */
    public void togglePlayback() {
        // Decides on the playback state at the moment of the call.
        if (PlaybackServiceUtil.isPlaying()) {
            PlaybackServiceUtil.pause();
        } else {
            PlaybackServiceUtil.play();
        }
    }

}
