package com.zaltatro.ktv.android.dynamic.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.dto.sing.event.EventInfo;
import com.zaltatro.dto.sing.nearby.NearbyDynamicEntity;
import com.zaltatro.ktv.android.common.activity.KtvBaseFragment;
import com.zaltatro.ktv.android.common.adapter.EventAdapter;
import com.zaltatro.ktv.android.common.widget.pulltorefresh.KtvPullToRefreshListView;
import com.zaltatro.ktv.android.dynamic.delegate.DayTaskDelegate;
import com.zaltatro.ktv.android.dynamic.delegate.InviteBattleItemDelegate;
import com.zaltatro.ktv.android.dynamic.delegate.KingPkItemDelegate;
import com.zaltatro.ktv.android.dynamic.delegate.NearbyPeopleDelegate;
import com.zaltatro.ktv.android.dynamic.delegate.OpusFeedDelegate;
import com.zaltatro.ktv.android.song.helper.SongHelper;
import com.zaltatro.ktv.level.RoomUserStatusDelegate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The adapter of a K-song feed page (hot 5, friends 1 or 7, nearby 6: the list type): opus rows,
 * and the King PK, day task, battle invitation and nearby-people rows by their event types. An
 * event of another type shows as an opus row.
 */
public class DynamicFeedAdapter extends EventAdapter {

    private final int listType;
    private final OpusFeedDelegate opusDelegate;
    private final KingPkItemDelegate kingPkDelegate;
    private final InviteBattleItemDelegate inviteBattleDelegate;
    private final DayTaskDelegate dayTaskDelegate;
    private RoomUserStatusDelegate userStatusDelegate;
    private SongHelper songHelper;
    private boolean visible = true;
    /** Raised by setForceUpdate: row views made before it are made again. */
    private int generation;
    private final Map<View, Integer> viewGenerations = new WeakHashMap<>();

    public DynamicFeedAdapter(KtvBaseFragment fragment, int listType, KtvPullToRefreshListView listView) {
        super(fragment.getActivity());
        this.listType = listType;
        opusDelegate = new OpusFeedDelegate(fragment, this, EventInfo.TYPE_DYNAMIC_NORMAL, listView, listType);
        addDelegate(EventInfo.TYPE_DYNAMIC_NORMAL, opusDelegate);
        kingPkDelegate = new KingPkItemDelegate(fragment, this, EventInfo.TYPE_DYNAMIC_KINGPK);
        addDelegate(EventInfo.TYPE_DYNAMIC_KINGPK, kingPkDelegate);
        dayTaskDelegate = new DayTaskDelegate(fragment, this, EventInfo.TYPE_DAY_TASK_DYNAMIC);
        addDelegate(EventInfo.TYPE_DAY_TASK_DYNAMIC, dayTaskDelegate);
        inviteBattleDelegate = new InviteBattleItemDelegate(fragment, this, EventInfo.TYPE_DYNAMIC_KINGPK_INVITE_FRIEND_BATTLE);
        addDelegate(EventInfo.TYPE_DYNAMIC_KINGPK_INVITE_FRIEND_BATTLE, inviteBattleDelegate);
        addDelegate(EventInfo.TYPE_DYNAMIC_NEARBY_PEOPLE_LIST,
                new NearbyPeopleDelegate(fragment, this, EventInfo.TYPE_DYNAMIC_NEARBY_PEOPLE_LIST, listView));
    }

    public int getListType() {
        return listType;
    }

    /** Shows the players' levels and room states in the rows that show them. */
    public void setRoomUserStatusDelegate(RoomUserStatusDelegate delegate) {
        this.userStatusDelegate = delegate;
        kingPkDelegate.setLevelBinder(delegate);
        inviteBattleDelegate.setLevelBinder(delegate);
        dayTaskDelegate.setEventBinder(delegate);
    }

    /** The same as setRoomUserStatusDelegate. */
    public void setUserStatusDelegate(RoomUserStatusDelegate delegate) {
        setRoomUserStatusDelegate(delegate);
    }

    /** The same as setRoomUserStatusDelegate. */
    public void setUserStatusHelper(RoomUserStatusDelegate delegate) {
        setRoomUserStatusDelegate(delegate);
    }

    public RoomUserStatusDelegate getRoomUserStatusDelegate() {
        return userStatusDelegate;
    }

    public void setSongHelper(SongHelper songHelper) {
        this.songHelper = songHelper;
        opusDelegate.setSongHelper(songHelper);
    }

    public SongHelper getSongHelper() {
        return songHelper;
    }

    /** With true, the rows are made again on their next drawing (after the configuration changed). */
    public void setForceUpdate(boolean forceUpdate) {
        if (forceUpdate) {
            generation++;
        }
    }

    /** The same as setForceUpdate. */
    public void setForceRebind(boolean forceRebind) {
        setForceUpdate(forceRebind);
    }

    /** The screen turned (the nearby page's name for setForceUpdate): the rows are made again. */
    public void setLandscape(boolean changed) {
        setForceUpdate(changed);
    }

    /** The nearby feed's posts as the rows of the list (each post is an event). */
    public List<EventInfo> buildItems(List<NearbyDynamicEntity> entities) {
        List<EventInfo> items = new ArrayList<>();
        if (entities != null) {
            for (NearbyDynamicEntity entity : entities) {
                if (entity != null) {
                    items.add(entity);
                }
            }
        }
        return items;
    }

    /** Fills the rows on screen again with their items' current state. */
    public void refreshVisibleItems() {
        notifyDataSetChanged();
    }

    /** The same as refreshVisibleItems. */
    public void refresh() {
        notifyDataSetChanged();
    }

    /** The skin changed: the rows are drawn again in its colours. */
    public void updateSkin() {
        notifyDataSetChanged();
    }

    /** The page shows again: its rows are drawn with their items' current state. */
    public void onVisible() {
        visible = true;
        notifyDataSetChanged();
    }

    /** The page is hidden. */
    public void onInvisible() {
        visible = false;
    }

    public boolean isVisible() {
        return visible;
    }

    public void clear() {
        clearWithOutNotify();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView != null) {
            Integer made = viewGenerations.get(convertView);
            if (made == null || made != generation) {
                convertView = null;
            }
        }
        View view = super.getView(position, convertView, parent);
        viewGenerations.put(view, generation);
        return view;
    }
}
