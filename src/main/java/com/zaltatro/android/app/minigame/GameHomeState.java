/*
 * Mutable snapshot of the mini game home: load, refresh and pending flags, a sort type, and four
 * game lists matching the sections GameHomeManager builds. The copy constructor duplicates the
 * list containers, so adding to or removing from a copy's lists leaves the old state's lists
 * unchanged, while the AppItem elements themselves are shared.
 */
package com.zaltatro.android.app.minigame;

import com.zaltatro.android.app.minigame.entity.AppItem;

import java.util.ArrayList;
import java.util.List;

public class GameHomeState {
    private boolean loaded = false;
    private boolean refreshing = false;

    private boolean pending = false;

    private List<AppItem> recentGames = new ArrayList<>();
    private List<AppItem> newGames = new ArrayList<>();

    private List<AppItem> hotGames = new ArrayList<>();

    private List<AppItem> categoryGames = new ArrayList<>();

    private int sortType = 0;

    public GameHomeState() {
    }

    /**
     * pending is not carried over, so every copy starts with pending false.
     */
    public GameHomeState(GameHomeState old) {

        recentGames = new ArrayList<>(old.recentGames);

        newGames = new ArrayList<>(old.newGames);

        hotGames = new ArrayList<>(old.hotGames);

        categoryGames = new ArrayList<>(old.categoryGames);

        loaded = old.loaded;
        refreshing = old.refreshing;
        sortType = old.sortType;
    }

    public int getSortType() {
        return sortType;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    /**
     * The list setters store the given list itself, not a copy, so later changes to that list show
     * through this state.
     */
    public void setRecentGames(List<AppItem> recentGames) {
        this.recentGames = recentGames;
    }

    public void setHotGames(List<AppItem> hotGames) {
        this.hotGames = hotGames;
    }

    public void setCategoryGames(List<AppItem> categoryGames) {
        this.categoryGames = categoryGames;
    }

    public List<AppItem> getRecentGames() {
        return recentGames;
    }

    public List<AppItem> getNewGames() {
        return newGames;
    }

    public void setNewGames(List<AppItem> newGames) {
        this.newGames = newGames;
    }

    public List<AppItem> getHotGames() {
        return hotGames;
    }

    public List<AppItem> getCategoryGames() {
        return categoryGames;
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }
}
