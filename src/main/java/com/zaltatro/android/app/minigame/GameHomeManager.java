/*
 * Process-wide singleton that holds the lifecycle owner, the home state LiveData and the
 * controller callback for the mini game home, plus a static builder that turns game lists into the
 * flat row list a RecyclerView shows. bind must run before observe, since observe uses the stored
 * LiveData and owner directly; reset clears all three, after which unobserve does nothing and
 * observe would fail. buildHomeItems uses none of the stored state and can be called on its own.
 */
package com.zaltatro.android.app.minigame;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.util.SparseArray;

import com.zaltatro.android.app.minigame.entity.AppItem;
import com.zaltatro.android.app.minigame.home.b.GameCategory;
import com.zaltatro.android.app.minigame.home.model.BlankItem;
import com.zaltatro.android.app.minigame.home.model.CategoryTabsItem;
import com.zaltatro.android.app.minigame.home.model.GridRowItem;
import com.zaltatro.android.app.minigame.home.model.HeaderItem;
import com.zaltatro.android.app.minigame.home.model.HomeItem;
import com.zaltatro.android.app.minigame.home.c.PrimaryTarget;
import com.zaltatro.android.app.minigame.home.c.SecondaryTarget;
import com.zaltatro.android.app.minigame.home.c.WrapperTarget;

import java.util.ArrayList;
import java.util.List;

public class GameHomeManager {
    private LifecycleOwner owner;
    private LiveData<GameHomeState> stateLiveData;
    private MiniGameController callback;

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialisation makes that lazy creation thread-safe.
     */
    private static class SingletonHolder {
        static final GameHomeManager instance = new GameHomeManager();
    }


    private GameHomeManager() {
    }


    public static GameHomeManager getInstance() {
        return SingletonHolder.instance;
    }

    public void bind(LifecycleOwner owner, LiveData<GameHomeState> stateLiveData, MiniGameController callback) {
        this.owner = owner;
        this.stateLiveData = stateLiveData;
        this.callback = callback;
    }

    public void reset() {
        stateLiveData = null;
        owner = null;
        callback = null;
    }


    public MiniGameController getCallback() {
        return callback;
    }

    /**
     * Precondition: bind was called and reset has not been since; with a null LiveData this call
     * throws. Observers are tied to the bound owner's lifecycle.
     */
    public void observe(Observer<GameHomeState> observer) {
        stateLiveData.observe(owner, observer);
    }

    /**
     * 移除GameHome的状态变更通知
     */
    public void unobserve(Observer<GameHomeState> observer) {
        if (stateLiveData != null) {
            stateLiveData.removeObserver(observer);
        }
    }

    /**
     * 构造适合RecyclerView的数据集合。
     *
     * @param recent  最近游玩，二级卡片
     * @param newer   最新，一级卡片
     * @param hot     热门推荐, 一级卡片
     * @param allGame 全部分类，一级卡片
     * @return 包含榜单Data, Title和重复的 Data的集合。
     */
    public static List<HomeItem> buildHomeItems(List<AppItem> recent, List<AppItem> newer, List<AppItem> hot, List<AppItem> allGame) {
        // All four lists must be non-null since each is sized. The header is always first, so
        // empty input yields just that one item.
        List<HomeItem> data = new ArrayList<>();
        data.add(new HeaderItem(0));

        //第一项是最近游玩，二级卡片
        if (recent.size() > 0) {
            data.add(new WrapperTarget("最近游玩"));
            data.add(new SecondaryTarget(recent));
        }

        //第二项是最新，一级卡片
        if (newer.size() > 0) {
            data.add(new WrapperTarget("最新"));
            data.add(new PrimaryTarget(newer));
        }

        //第三项是热门推荐，九宫格
        if (hot.size() > 0) {
            data.add(new WrapperTarget("热门推荐"));
            // Splits hot games into rows of three; for example 7 games give rows of 3, 3 and 1.
            // Each row is a subList view backed by the caller's list.
            int count = 3;
            int size = hot.size();
            int i = 0;
            while (i < size) {
                int end = Math.min(i + count, size);
                data.add(new GridRowItem(hot.subList(i, end)));
                i += count;
            }
        }

        //第四项是全部分类，榜单 & 九宫格
        if (allGame.size() > 0) {
            data.add(new WrapperTarget("全部分类"));

            //把全部分类切分，构成榜单
            SparseArray<List<AppItem>> diff = new SparseArray<>();
            for (AppItem e : allGame) {
                List<AppItem> sea = diff.get(e.appClassify);
                if (sea == null) {
                    sea = new ArrayList<>();
                    diff.put(e.appClassify, sea);
                }
                sea.add(e);
            }

            int size = diff.size();
            List<String> titles = new ArrayList<>(size);
            // 然后形成 title。
            for (int i = 0; i < size; i++) {
                titles.add(GameCategory.getCategoryName(diff.keyAt(i)));
            }
            data.add(new CategoryTabsItem(titles));

            //把全部分类转成九宫格
            data.add(new WrapperTarget("更多好玩"));
            // The grid uses allGame in its original order, not the grouped order used for the
            // tabs.
            int count = 3;
            int size2 = allGame.size();
            int i = 0;
            while (i < size2) {
                int end = Math.min(i + count, size2);
                data.add(new GridRowItem(allGame.subList(i, end)));
                i += count;
            }
        }

        // A size above one means at least one section was added after the header, so the trailing
        // blank row appears only when there is content.
        if (data.size() > 1) {
            // 空行
            data.add(new BlankItem(""));
        }

        return data;
    }

}
