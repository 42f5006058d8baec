/*
 * Wires a song-list view together: the recycler view, its adapter, an item binder, an edit-mode
 * bar, a tip helper, a lazily built scan loader and several listener lists. The constructor reads
 * layout attributes into a map, and init later hands that map to the binder and edit bar. init
 * must run before most getters return non-null. After init, PlayStateMonitor callbacks redraw the
 * adapter and schedule delayed tip updates. A lifecycle event with the matching state unhooks the
 * monitor and releases the helpers.
 */
package com.zaltatro.android.common.uikit.songlist.editmode;

import android.content.Intent;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Menu;
import android.view.View;

import com.zaltatro.android.app.dialog.BatchDialog;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.uikit.songlist.SongListCallbacks;
import com.zaltatro.android.common.uikit.songlist.UIKitSongListView;
import com.zaltatro.android.common.uikit.songlist.adapter.SongListAdapter;
import com.zaltatro.android.common.uikit.songlist.action.SongItemBinder;
import com.zaltatro.common.base.lifecycle.LifeCycleEvent;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SongListDelegate {
    private UIKitSongListView songListView;
    private DelegateFragment fragment;
    private KGRecyclerView recyclerView;
    private Menu menu;

    /**
     * Values are 1 or 0 for every key except uikit_attribute_showdhtaglocal, which holds the raw
     * integer read from XML.
     */
    private HashMap<String, Integer> attributes = new HashMap<>();

    private SongListAdapter adapter;
    private SongItemBinder dataProvider;
    private WindowViewManager editHelper;
    private EditModeBar itemHelper;
    private LocationViewDelegate tipHelper;
    private PluginScanDelegate loader;

    private PlayStateMonitor playbackMonitor;

    private SongListCallbacks.CheckedListener clickListener;
    private SongListCallbacks.ItemActionListener deleteCallback;

    private ArrayList<SongListCallbacks.RangeListener> scrollListeners;
    private List<SongListCallbacks.PositionListener> positionListeners;
    private List<SongListCallbacks.SongsListener> dataListeners;

    private SongListCallbacks.RangeActionListener layoutListener;

    /**
     * Skin and local events both refresh the binder's skin and redraw every item. Cloud events
     * redraw everything and schedule tip update 0 after 500 ms. Play-status events redraw only the
     * playing item.
     */
    private PlayStateMonitor.PlayStateListener playStateListener = new PlayStateMonitor.PlayStateListener() {
        @Override
        public void onSkinChanged() {
            getDataProvider().refreshSkin();
            getAdapter().notifyDataChangedSafely();
        }

        @Override
        public void onLocalChanged() {
            getDataProvider().refreshSkin();
            getAdapter().notifyDataChangedSafely();
        }

        @Override
        public void onCloudChanged() {
            getAdapter().notifyDataChangedSafely();
            scheduleUpdate(0, 500);
        }

        @Override
        public void onPlayStatusChanged() {
            getAdapter().notifyPlayingItemChanged();
        }
    };

    /**
     * Only the attribute map and the two views are set here; adapter, helpers and monitor stay
     * null until init.
     */
    public SongListDelegate(AttributeSet attributeSet, KGRecyclerView recyclerView, UIKitSongListView songListView) {
        readAttributes(attributeSet);
        this.songListView = songListView;
        this.recyclerView = recyclerView;
    }

    private void readAttributes(AttributeSet attributeSet) {
        attributes.put("uikit_attribute_showsongpos", readAttributeValue(attributeSet,
                "uikit_attribute_showsongpos", false));
        attributes.put("uikit_attribute_showsingeralbumname",
                readAttributeValue(attributeSet, "uikit_attribute_showsingeralbumname", false));
        attributes.put("uikit_attribute_showdhtaglocal", readAttributeValue(attributeSet,
                "uikit_attribute_showdhtaglocal", true));
        attributes.put("uikit_attribute_showdhtagvip", readAttributeValue(attributeSet,
                "uikit_attribute_showdhtagvip", true));
        attributes.put("uikit_attribute_showdhtaghq", readAttributeValue(attributeSet,
                "uikit_attribute_showdhtaghq", false));
        attributes.put("uikit_attribute_showdhfav", readAttributeValue(attributeSet,
                "uikit_attribute_showdhfav", false));
        attributes.put("uikit_attribute_showdhvideo", readAttributeValue(attributeSet,
                "uikit_attribute_showdhvideo", false));
        attributes.put("uikit_attribute_showdhplaycount", readAttributeValue(attributeSet,
                "uikit_attribute_showdhplaycount", false));
        attributes.put("uikit_attribute_showphfxbubble", readAttributeValue(attributeSet,
                "uikit_attribute_showphfxbubble", false));

        attributes.put("uikit_attribute_showeditmode_btndelete", readAttributeValue(attributeSet,
                "uikit_attribute_showeditmode_btndelete", false));
        attributes.put("uikit_attribute_showeditmode_layout", readAttributeValue(attributeSet,
                "uikit_attribute_showeditmode_layout", true));
    }

    /**
     * uikit_attribute_showdhtaglocal is read as an int with default 1, so its defaultValue
     * argument is ignored and it can hold values other than 0 or 1. Every other attribute is read
     * as a boolean and mapped to 1 or 0. Example: showsongpos="true" gives 1, and an absent
     * showsongpos gives 0.
     */
    private int readAttributeValue(AttributeSet attributeSet, String attributeName, boolean defaultValue) {
        if (attributeName.equals("uikit_attribute_showdhtaglocal")) {
            return attributeSet.getAttributeIntValue("http://schemas.android.com/apk/res-auto", attributeName, 1);
        }
        return attributeSet.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", attributeName, defaultValue) ? 1 : 0;
    }

    public void init(DelegateFragment fragment, List<View> needMoveUpViews) {
        this.fragment = fragment;

        // The adapter is built and attached before the binder and helpers exist, so anything the
        // adapter does with this delegate in its constructor sees them as null.
        adapter = new SongListAdapter(this);
        recyclerView.setAdapter(adapter);

        dataProvider = new SongItemBinder(this, attributes);
        editHelper = new WindowViewManager(fragment.getActivity());
        tipHelper = new LocationViewDelegate(fragment.getActivity(), this);
        itemHelper = new EditModeBar(this, attributes, needMoveUpViews);

        // Each init call creates and registers a new monitor, and only the one held in this field
        // is unhooked on the lifecycle teardown.
        playbackMonitor = new PlayStateMonitor();
        playbackMonitor.addListener(playStateListener);
    }

    public void onFragmentEvent(LifeCycleEvent event, int state) {
        // on the destroy event, release listeners and helpers
        if (state == 7) {
            playbackMonitor.removeListener(playStateListener);
            playbackMonitor.unregister();
            // getLoader creates the loader if none exists yet, so teardown may build one just to
            // release it.
            getTipHelper().release();
            getLoader().release();
            getItemHelper().hide();
        }
    }

    public DelegateFragment getFragment() {
        return fragment;
    }

    public SongItemBinder getDataProvider() {
        return dataProvider;
    }

    public EditModeBar getItemHelper() {
        return itemHelper;
    }

    public PlayStateMonitor getPlaybackMonitor() {
        return playbackMonitor;
    }

    public KGRecyclerView getRecyclerView() {
        return recyclerView;
    }

    UIKitSongListView getSongListView() {
        return songListView;
    }

    /*
    adapter
     */
    public SongListAdapter getAdapter() {
        return adapter;
    }

    /*
    menu
     */
    public void setMenu(Menu menu) {
        this.menu = menu;
    }

    public Menu getMenu() {
        return menu;
    }

    public boolean isAllChecked() {
        return getAdapter().getPlayingFlag();
    }

    /*
    whole list
     */
    public void appendMusics(ArrayList<KGMusic> list) {
        getLoader().setPendingExpose(true);
        getAdapter().setDataList(list);
        getAdapter().notifyDataChangedSafely();
        scheduleUpdate(0, 500);
    }

    public ArrayList<KGMusic> getMusicList() {
        // A copy is returned, so a caller's changes do not touch the adapter's list.
        return new ArrayList<>(getAdapter().getDataList());
    }

    public void setItemClickListener(SongListCallbacks.CheckedListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * With no listener set, the click is dropped.
     */
    public void notifyItemClick(int pos, SparseArray<KGMusic> selectedSongs) {
        if (clickListener != null) {
            clickListener.onCheckedChanged(pos, selectedSongs);
        }
    }

    public void setDeleteCallback(SongListCallbacks.ItemActionListener deleteCallback) {
        this.deleteCallback = deleteCallback;
    }

    private SongListCallbacks.ItemActionListener getDeleteCallback() {
        return deleteCallback;
    }

    /**
     * The list is created on first use, and duplicates are allowed, so a listener added twice is
     * called twice.
     */
    public void addDataListener(SongListCallbacks.SongsListener dataListener) {
        if (dataListeners == null) {
            dataListeners = new ArrayList<>();
        }
        dataListeners.add(dataListener);
    }

    public void addPositionListener(SongListCallbacks.PositionListener positionListener) {
        if (positionListeners == null) {
            positionListeners = new ArrayList<>();
        }
        positionListeners.add(positionListener);
    }

    public void notifyDataChanged(List<KGMusic> data, int width, int height) {
        if (dataListeners != null && dataListeners.size() > 0) {
            for (SongListCallbacks.SongsListener callback : dataListeners) {
                callback.onSongsChanged(data, width, height);
            }
        }
    }

    public void notifyPositionChanged(int position) {
        if (positionListeners != null && positionListeners.size() > 0) {
            for (SongListCallbacks.PositionListener callback : positionListeners) {
                callback.onPositionSelected(position);
            }
        }
    }

    /**
     * Nothing happens without a delete callback. On success, edit-bar mode 0 removes the song from
     * the adapter data and animates removal at position. Mode 1 passes one-element lists to
     * removeSelected. Any other mode, and any failure, changes nothing.
     */
    public void requestDelete(final KGMusic music, final int position) {
        if (getDeleteCallback() != null) {
            getDeleteCallback().onItemAction(music, position, new BatchDialog() {
                @Override
                public void onSuccess(Intent intent) {
                    if (getItemHelper().getMode() == 0) {
                        getAdapter().getDataList().remove(music);
                        getAdapter().notifyRemoved(position, false);
                    } else if (getItemHelper().getMode() == 1) {
                        getItemHelper().removeSelected(new ArrayList<KGMusic>() {{
                            add(music);
                        }}, new ArrayList<Integer>() {{
                            add(position);
                        }});
                    }
                }

                @Override
                public void onFailure(Intent intent) {

                }
            });
        }
    }

    WindowViewManager getEditHelper() {
        return editHelper;
    }

    public LocationViewDelegate getTipHelper() {
        return tipHelper;
    }

    /**
     * The first call builds the loader and registers a data listener and a position listener that
     * forward to it. Later calls reuse it, so the forwarders are added only once. The forwarders
     * read the loader field, which is assigned before they can be invoked.
     */
    public PluginScanDelegate getLoader() {
        if (loader == null) {
            loader = new PluginScanDelegate(this, new PluginScanDelegate.ScanListener() {
                @Override
                public void onSongsScanned(List<KGMusic> songs) {
                    getAdapter().notifyDataChangedSafely();
                }
            });
            addDataListener(new SongListCallbacks.SongsListener() {
                @Override
                public void onSongsChanged(List<KGMusic> data, int width, int height) {
                    loader.onSongsChanged(data, width, height);
                }
            });
            addPositionListener(new SongListCallbacks.PositionListener() {
                @Override
                public void onPositionSelected(int position) {
                    loader.onPositionSelected(position);
                }
            });
        }
        return loader;
    }

    /**
     * what and delayMills go straight to the tip helper.
     */
    public void scheduleUpdate(int what, long delayMills) {
        getTipHelper().postLocationModeDelayed(what, delayMills);
    }

    public void notifyScroll(int leftPosition, int rightPosition) {
        if (scrollListeners != null && scrollListeners.size() > 0) {
            for (SongListCallbacks.RangeListener scrollListener : scrollListeners) {
                scrollListener.onRangeChanged(leftPosition, rightPosition);
            }
        }
    }

    void addScrollListener(SongListCallbacks.RangeListener scrollListener) {
        // The list is created only when the first listener passed is non-null.
        if (scrollListener != null && scrollListeners == null) {
            scrollListeners = new ArrayList<>();
        }
        scrollListeners.add(scrollListener);
    }

    public void setLayoutListener(SongListCallbacks.RangeActionListener layoutListener) {
        this.layoutListener = layoutListener;
    }

    /**
     * Only one layout listener is kept, and setLayoutListener replaces it.
     */
    void notifyLayoutChanged(int leftPosition, int rightPosition, int[] offset) {
        if (layoutListener != null) {
            layoutListener.onRangeAction(leftPosition, rightPosition, offset);
        }
    }
}
