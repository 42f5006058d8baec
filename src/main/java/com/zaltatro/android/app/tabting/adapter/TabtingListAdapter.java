/*
 * Feeds a RecyclerView of TabModel rows, picking each row's view type from its loader's key and
 * count and building the matching holder. Callers then edit rows by key. selectPending records the
 * first "m" row's position and loader, and replaceCurrent later swaps or inserts content at that
 * position. Other methods remove, update or test rows keyed "c", "h", "e", "a" and "m". Attach and
 * detach are passed on to short-video holders, which also receive the PlayStateDelegate given to
 * setPlayStateDelegate.
 */
package com.zaltatro.android.app.tabting.adapter;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.fanxing.spv.entity.FanxingRoomItem;
import com.zaltatro.android.app.tabting.holder.MallHeaderViewHolder;
import com.zaltatro.android.app.tabting.holder.RecommendHolder;
import com.zaltatro.android.app.tabting.holder.ShortVideoTabViewHolder;
import com.zaltatro.android.app.tabting.holder.SpaceHolder;
import com.zaltatro.android.app.tabting.holder.SpecialPlaylistHolder;
import com.zaltatro.android.app.tabting.holder.TabtingMvViewHolder;
import com.zaltatro.android.app.tabting.holder.TingGridHolder;
import com.zaltatro.android.app.tabting.holder.TingRecommendHolder;
import com.zaltatro.android.app.tabting.holder.TitleHolder;
import com.zaltatro.android.app.tabting.holder.VoiceRadioViewHolder;
import com.zaltatro.android.app.tabting.holder.VoiceRadioViewHolder2;
import com.zaltatro.android.app.tabting.feed.model.TabModel;
import com.zaltatro.android.app.tabting.feed.model.VideoModel;
import com.zaltatro.android.app.tabting.x.queue.listener.TrackChangeListener;
import com.zaltatro.android.app.tabting.x.queue.data.QueueItem;
import com.zaltatro.android.audiobook.asset.bookrack.BaseBookAdapter;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.mv.list.MvFavoritePresenter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.recyclerview.KGCommRecyclerView;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class TabtingListAdapter extends BaseBookAdapter<TabModel> implements TrackChangeListener {

    private MvFavoritePresenter mvAdapter;
    private DelegateFragment fragment;
    private View.OnClickListener clickListener;

    private LayoutInflater inflater;
    private PlayStateDelegate playStateDelegate;
    /**
     * Holds the loader of the row chosen by selectPending, and keeps that value after clearItems.
     */
    private QueueItem currentState;
    /**
     * Position of the "m" row chosen by selectPending. A value of -1 means none is chosen yet and
     * lets selectPending search again; only clearItems sets it back.
     */
    private int currentIndex = -1;

    /**
     * Routes through attachHolder so the short-video hook runs on every attach.
     */
    @Override
    public void onViewAttachedToWindow(KGRecyclerView.ViewHolder holder) {
        attachHolder(holder);
    }

    @Override
    public void onViewDetachedFromWindow(KGRecyclerView.ViewHolder holder) {
        detachHolder(holder);
    }

    public TabtingListAdapter(DelegateFragment fragment) {
        super(fragment.getContext());
        this.fragment = fragment;
        inflater = fragment.getLayoutInflater(null);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }


    public void setMvAdapter(MvFavoritePresenter mvAdapter) {
        this.mvAdapter = mvAdapter;
    }

    public void setPlayStateDelegate(PlayStateDelegate playStateDelegate) {
        this.playStateDelegate = playStateDelegate;
    }

    /**
     * The lint suppression covers the null-root inflates in createViewHolderForType, which this
     * method calls for every type.
     */
    @SuppressLint("InflateParams")
    @Override
    public KGCommRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        return createViewHolderForType(parent, viewType);
    }

    @Override
    public void onBoundViewHolder(KGCommRecyclerView.ViewHolder holder, int position) {
        // Skips a null holder, such as the one createViewHolderForType returns for type 0.
        if (holder != null) {
            holder.bindData(getItem(position), position);
        }
    }

    /**
     * Maps the loader's key and count to a type that createViewHolderForType handles. A missing
     * row or loader, or a key/count pair with no match, gives 0. For example, "b" with count 2
     * gives 8, and "h" with count 1 gives Integer.MAX_VALUE. "i" with count 1 gives 10 when
     * getExtra() is 0 and 11 otherwise.
     */
    @Override
    public int getItemType(int position) {
        TabModel item = getItem(position);
        if (item == null) {
            return 0;
        }
        QueueItem queueItem = item.getLoader();
        if (queueItem == null) {
            return 0;
        }
        switch (queueItem.getKey()) {
            case "a":
                if (queueItem.getCount() == 1) {
                    return 1;
                }
                break;
            // From here down the cases have no break. A key whose count fails its own tests runs
            // on through the later cases, which only re-test count 1 or 2 (values already ruled
            // out), and so reaches return 0; "b" with count 3 is one such path. A new case testing
            // any other count would also be reached by such keys.
            case "b":
                if (queueItem.getCount() == 1) {
                    return 2;
                } else if (queueItem.getCount() == 2) {
                    return 8;
                }
            case "e":
                if (queueItem.getCount() == 1) {
                    return 3;
                } else if (queueItem.getCount() == 2) {
                    return 9;
                }
            case "c": // 视频标签
                if (queueItem.getCount() == 1) {
                    return 4;
                }
            case "f":
                if (queueItem.getCount() == 1) {
                    return 5;
                }
            case "d":
                if (queueItem.getCount() == 1) {
                    return 6;
                }
            case "g": // 视频标签
                if (queueItem.getCount() == 1) {
                    return 7;
                }
            case "h":
                if (queueItem.getCount() == 1) {
                    return Integer.MAX_VALUE;
                }
            case "i":
                if (queueItem.getCount() == 1) {
                    return queueItem.getExtra() == 0 ? 10 : 11;
                }
            case "j":
                if (queueItem.getCount() == 1) {
                    return 12;
                }
            case "k":
                if (queueItem.getCount() == 1) {
                    return 13;
                }
            case "l":
                if (queueItem.getCount() == 1) {
                    return 15;
                }
            case "m":
                if (queueItem.getCount() == 1) {
                    return 16;
                }
            case "o":
                if (queueItem.getCount() == 1) {
                    return 17;
                }
            case "n": // 专题歌单片段
                if (queueItem.getCount() == 1) {
                    return 14;
                }
        }

        return 0;
    }

    @Override
    public void clearItems() {
        super.clearItems();
        // Resets the selection so the next selectPending searches the new rows. currentState is
        // left unchanged.
        currentIndex = -1;
    }

    @Override
    public void removeItemAt(int position) {
        super.removeItemAt(position);
    }

    /**
     * Acts only while currentIndex is -1. It records the first "m" row's position and loader, and
     * drops that row without notifying the adapter when the row has no content. The index is kept
     * after the drop, so it then points at the row that followed.
     */
    public void selectPending() {
        if (currentIndex == -1) {
            for (int i = 0; i < items.size(); i++) {
                if (isStateM(items.get(i))) {
                    TabModel model = items.get(i);
                    currentIndex = i;
                    currentState = model.getLoader();
                    if (!model.hasContent()) {
                        items.remove(i);
                    }
                    break;
                }
            }
        }
    }

    public QueueItem getCurrentState() {
        return currentState;
    }

    /**
     * Needs a model with content and a recorded index still inside the list. If the row at that
     * index is "m", the model takes over its loader and replaces it; otherwise the model is
     * inserted there as it is. Example: rows [A, M(empty), B] become [A, B] with index 1 after
     * selectPending, and replaceCurrent(X) gives [A, X, B]. With rows [A, M(empty)] the list
     * shrinks to size 1, and the call does nothing.
     */
    public void replaceCurrent(TabModel model) {
        if (model != null && model.hasContent()) {
            if (currentIndex >= 0 && items.size() > currentIndex) {
                TabModel oldState = items.get(currentIndex);
                if (isStateM(oldState)) {
                    model.setLoader(oldState.getLoader());
                    items.set(currentIndex, model);
                } else {
                    items.add(currentIndex, model);
                }
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Sets the favorite flag (1 or 0) on the first "c" row whose first room item has this id, then
     * stops. Rows with no room items are skipped, and the cast requires each "c" row to be a
     * VideoModel. The adapter is not notified.
     */
    public void updateFavorite(boolean favorite, int id) {
        if (items != null && items.size() > 0) {
            for (TabModel item : items) {
                if (isStateC(item)) {
                    VideoModel vd = (VideoModel) item;
                    if (vd == null || vd.items == null || vd.items.size() <= 0) {
                        continue;
                    }
                    FanxingRoomItem roomItem = vd.items.get(0);
                    if (roomItem.getId() == id) {
                        roomItem.setFavorite(favorite ? 1 : 0);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Removes only the first "h" row and, unlike removeStateM, does not notify the adapter.
     */
    public void removeFirstMatch() {
        if (items != null && items.size() > 0) {
            for (int index = 0; index < items.size(); index++) {
                if (isStateH(items.get(index))) {
                    items.remove(index);
                    return;
                }
            }
        }
    }

    /**
     * Ignores tracks not in the list, so an unknown or already removed track causes no refresh.
     */
    @Override
    public void onTrackChanged(TabModel track) {
        if (items.contains(track)) {
            removeItem(track);
            notifyDataSetChanged();
        }
    }

    /**
     * Matches "c" rows by the id of their first room item and removes the first match through
     * onTrackChanged, which also refreshes the list. Returns false when no row matches.
     */
    public boolean removeByFanxingId(long id) {
        for (int index = 0; index < items.size(); index++) {
            if (isStateC(items.get(index))) {
                VideoModel vd = (VideoModel) items.get(index);
                List<FanxingRoomItem> data = vd.items;
                if (data != null && data.size() > 0) {
                    FanxingRoomItem roomItem = data.get(0);
                    if (roomItem.getId() == id) {
                        onTrackChanged(vd);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Builds the holder for a type from getItemType. Type 14 passes parent with attachToRoot
     * false, so its root's layout_* attributes become parent-compatible layout params. All other
     * types inflate with a null root, and 0 or any unlisted type returns null. Only type 7 gets
     * the PlayStateDelegate, so setPlayStateDelegate must be called before such rows are created.
     */
    public KGCommRecyclerView.ViewHolder createViewHolderForType(ViewGroup parent, int viewType) {
        switch (viewType) {
            case Integer.MAX_VALUE:
                TingGridHolder tingGridHolder = new TingGridHolder(inflater.inflate(R.layout.bll, null), fragment, "全部", true);
                return tingGridHolder;
            case 1:
                return new TitleHolder(inflater.inflate(R.layout.bm3, null), fragment, this);
            case 2:
                return new TingRecommendHolder(inflater.inflate(R.layout.bm2, null), fragment,
                        0, 1);
            case 3:
                return new TingRecommendHolder(inflater.inflate(R.layout.bm2, null), fragment, true,
                        1);
            case 9:
                return new TingRecommendHolder(inflater.inflate(R.layout.bm2, null), fragment, 0, 2, true);

            case 7:
                return new ShortVideoTabViewHolder(inflater.inflate(R.layout.bm2, null), fragment, this.playStateDelegate);

            case 4:
                return new TabtingMvViewHolder(inflater.inflate(R.layout.bm1, null), fragment, mvAdapter, clickListener, true);
            case 8:
                return new SpaceHolder(inflater.inflate(R.layout.bm9, null), fragment);
            case 5:
                return new TingRecommendHolder(inflater.inflate(R.layout.bm2, null), fragment, 1, 1, 2);
            case 6://推荐
                return new RecommendHolder(inflater.inflate(R.layout.blp, null), fragment);
            case 13:
                // Passes viewType itself here (13, and 16 and 17 below), where types 5 and 15 pass
                // 1 in the same position.
                return new TingRecommendHolder(inflater.inflate(R.layout.bm2, null), fragment, 1, viewType, 3);
            case 10:
                return new VoiceRadioViewHolder2(inflater.inflate(R.layout.bm2, null), fragment);
            case 11://电台
                return new VoiceRadioViewHolder(inflater.inflate(R.layout.bmd, null), fragment);
            case 12:
                return new MallHeaderViewHolder(inflater.inflate(R.layout.bmn, null), fragment);
            case 15:
                return new TingRecommendHolder(inflater.inflate(R.layout.bm2, null), fragment, 1, 1, 4);
            case 16:
                return new TingRecommendHolder(inflater.inflate(R.layout.bm2, null), fragment, 1, viewType, 5);
            case 17:
                return new TingRecommendHolder(inflater.inflate(R.layout.bm2, null), fragment, 1, viewType, 6);
            case 14:
                //专题歌单
                return new SpecialPlaylistHolder(inflater.inflate(R.layout.bmj, parent, false), fragment);
            default:
                return null;
        }
    }

    // 判断加载项的 key 是否与给定 key 相同
    public static boolean hasState(QueueItem state, String key) {
        if (state != null) {
            return TextUtils.equals(key, state.getKey());
        }
        return false;
    }

    /**
     * Each isState helper returns false for a null row and otherwise tests the row's loader key
     * through hasState.
     */
    public static boolean isStateA(TabModel track) {
        if (track == null) {
            return false;
        }
        return hasState(track.getLoader(), "a");
    }

    public static boolean isStateE(TabModel track) {
        if (track == null) {
            return false;
        }
        return hasState(track.getLoader(), "e");
    }

    public static boolean isStateC(TabModel track) {
        if (track == null) {
            return false;
        }
        return hasState(track.getLoader(), "c");
    }

    public static boolean isStateF(TabModel track) {
        if (track == null) {
            return false;
        }
        return hasState(track.getLoader(), "f");
    }

    public static boolean isStateG(TabModel track) {
        if (track == null) {
            return false;
        }
        return hasState(track.getLoader(), "g");
    }

    public static boolean isStateM(TabModel track) {
        if (track == null) {
            return false;
        }
        return hasState(track.getLoader(), "m");
    }

    public static boolean isStateH(TabModel track) {
        if (track == null) {
            return false;
        }
        return hasState(track.getLoader(), "h");
    }

    public static boolean isStateJ(TabModel track) {
        if (track == null) {
            return false;
        }
        return hasState(track.getLoader(), "j");
    }

    public static boolean isStateO(TabModel track) {
        if (track == null) {
            return false;
        }
        return hasState(track.getLoader(), "o");
    }

    public static boolean isStateK(TabModel track) {
        if (track == null) {
            return false;
        }
        return hasState(track.getLoader(), "k");
    }

    public static boolean isStateL(TabModel track) {
        if (track == null) {
            return false;
        }
        return hasState(track.getLoader(), "l");
    }

    /**
     * Returns false at once when getDataCount() is not positive, and skips null rows and null
     * loaders.
     */
    public boolean hasStateE() {
        if (getDataCount() <= 0) return false;
        for (int i = 0; i < items.size(); i++) {
            TabModel track = items.get(i);
            if (track != null && track.getLoader() != null) {
                if (hasState(track.getLoader(), "e")) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasStateA() {
        if (getDataCount() <= 0) return false;
        for (int i = 0; i < items.size(); i++) {
            TabModel track = items.get(i);
            if (track != null && track.getLoader() != null) {
                if (hasState(track.getLoader(), "a")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes the first "m" row and refreshes. currentIndex is not reset: after [A, M, B] becomes
     * [A, B] with index 1, replaceCurrent(X) inserts at 1 instead of replacing.
     */
    public void removeStateM() {
        for (int i = 0; i < items.size(); i++) {
            if (isStateM(items.get(i))) {
                items.remove(i);
                notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * 按展示模式对 key 为 "e" 的条目分组
     *
     * @return mode, List
     */
    public LinkedHashMap<Integer, List<TabModel>> groupStateE() {
        if (getDataCount() <= 0) return null;
        LinkedHashMap<Integer, List<TabModel>> array = new LinkedHashMap<>();
        for (int i = 0; i < items.size(); i++) {
            TabModel track = items.get(i);
            if (track != null && track.getLoader() != null) {
                if (hasState(track.getLoader(), "e")) {
                    List<TabModel> def;
                    if (array.containsKey(track.getDisplayMode())) {
                        def = array.get(track.getDisplayMode());
                    } else {
                        def = new ArrayList<>();
                    }
                    def.add(track);
                    array.put(track.getDisplayMode(), def);
                }
            }
        }
        return array;
    }

    /**
     * Calls the superclass method rather than onViewAttachedToWindow, because this class's
     * override calls back here and would recurse.
     */
    public void attachHolder(KGCommRecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof ShortVideoTabViewHolder) {
            ((ShortVideoTabViewHolder) holder).onAttached();
        }
    }

    /**
     * Uses super for the same reason as attachHolder, to avoid recursing through this class's
     * detach override.
     */
    public void detachHolder(KGCommRecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof ShortVideoTabViewHolder) {
            ((ShortVideoTabViewHolder) holder).onDetached();
        }
    }

    /**
     * Returns true for an empty list and when every row that has a loader is "h". Null rows and
     * null loaders are skipped, so a list made only of such rows also gives true.
     */
    public boolean allStateH() {
        if (getDataCount() <= 0) return true;
        for (int i = 0; i < items.size(); i++) {
            TabModel track = items.get(i);
            if (track != null && track.getLoader() != null) {
                if (!hasState(track.getLoader(), "h")) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The list holds rows but no feed-card row ("h") yet, so the feed card is to be loaded. */
    public boolean needsFeedCard() {
        return getDataCount() > 0 && !hasStateH();
    }

    /**
     * Runs the same scan as hasStateE, for key "h"; needsFeedCard relies on its result.
     */
    public boolean hasStateH() {
        if (getDataCount() <= 0) return false;
        for (int i = 0; i < items.size(); i++) {
            TabModel track = items.get(i);
            if (track != null && track.getLoader() != null) {
                if (hasState(track.getLoader(), "h")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns false for an empty list, or as soon as a row keyed "h" or a loader without the skip
     * flag is met; rows with no loader are skipped. For example, two non-"h" rows that are both
     * flagged give true, and adding one "h" row makes it false.
     */
    public boolean allItemsReady() {
        if (getDataCount() <= 0) return false;
        for (int i = 0; i < items.size(); i++) {
            TabModel track = items.get(i);
            if (track != null && track.getLoader() != null) {
                QueueItem queue = track.getLoader();
                if (hasState(track.getLoader(), "h")) return false;
                if (!queue.hasSkipFlag()) return false;
            }
        }
        return true;
    }
}
