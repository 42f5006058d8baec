package com.zaltatro.android.common.delegate;

import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.musicfees2.MusicFeesListener;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The edit mode of a song list whose page also locates the playing song: EditModeDelegate's edit
 * mode, told to the page through its Listener (the locate bar goes back when the edit ends, the
 * bar's select-all box and count follow the checked rows), with the playlist facts the page reports
 * with. A page gets it from its list delegate (DelegateFactory.getLocationManager).
 */
public class LocationDelegateManager extends EditModeDelegate {

    /** The page's locate bar; each call does nothing unless the page overrides it. */
    public interface Listener {
        /** The edit mode ended: the bar shows its normal (locate) state again. */
        default void refreshLocate() {
        }

        /** All rows became checked (true) or not. */
        default void setLocateChecked(boolean checked) {
        }

        /** The checked rows changed: the select-all box follows them. */
        default void syncLocateChecked() {
        }

        /** The count of checked rows, as the bar shows it. */
        default void setLocateText(String text) {
        }
    }

    /** Told when the count of checked rows changed. */
    public interface CountCallback extends OnCountListener {
    }

    private final DelegateFragment owner;
    private CheckBox selectAllBox;
    private TextView countView;
    private boolean countViewShown;
    private ListAdapter boundAdapter;
    private ListView boundList;
    private int source;
    private boolean showLocate;
    private String specialKey;
    private int count;

    public LocationDelegateManager(DelegateFragment fragment, final Listener listener) {
        super(fragment, new EditModeCallback() {
            @Override
            public void onExitEditMode() {
                if (listener != null) {
                    listener.refreshLocate();
                }
            }

            @Override
            public void onSelectAllChanged(boolean allSelected) {
                if (listener != null) {
                    listener.setLocateChecked(allSelected);
                }
            }

            @Override
            public void onSelectedCountChanged(String count) {
                if (listener != null) {
                    listener.setLocateText(count);
                    listener.syncLocateChecked();
                }
            }
        });
        this.owner = fragment;
    }

    public void setCountListener(CountCallback callback) {
        setOnCountListener(callback);
    }

    /** The bar's select-all box: a tap checks all rows, or none. */
    public void setSelectAllBox(final CheckBox box) {
        selectAllBox = box;
        if (box != null) {
            box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectAll(box.isChecked());
                }
            });
        }
    }

    /** The bar's count text, and whether it shows the count set with setCount. */
    public void setCountView(TextView view, boolean shown) {
        countView = view;
        countViewShown = shown;
    }

    /** The count the bar shows (as the page counted the songs it acts on). */
    public void setCount(int count) {
        this.count = count;
        if (countView != null && countViewShown) {
            countView.setText(String.valueOf(count));
        }
    }

    public int getCount() {
        return count;
    }

    /** Starts the edit mode on the list showing the playlist's songs. */
    public void bindPlaylist(ListAdapter adapter, ListView list) {
        boundAdapter = adapter;
        boundList = list;
        if (list != null) {
            enterEditMode(adapter, list);
        }
    }

    /** The rows' local and download marks changed: the list shows them again. */
    public void showContribute() {
        if (boundAdapter instanceof BaseAdapter) {
            ((BaseAdapter) boundAdapter).notifyDataSetChanged();
        }
    }

    /** The edit bar's play button: the checked songs are played, in list order, and the edit mode ends. */
    public void playLocal() {
        ListView list = boundList;
        if (list == null || boundAdapter == null) {
            return;
        }
        List<KGMusic> songs = new ArrayList<>();
        SparseBooleanArray checked = list.getCheckedItemPositions();
        int first = list.getHeaderViewsCount();
        for (int i = 0; checked != null && i < checked.size(); i++) {
            int position = checked.keyAt(i) - first;
            if (checked.valueAt(i) && position >= 0 && position < boundAdapter.getCount()
                    && boundAdapter.getItem(position) instanceof KGMusic) {
                songs.add((KGMusic) boundAdapter.getItem(position));
            }
        }
        if (songs.isEmpty()) {
            return;
        }
        MusicFeesListener feesListener = owner.getActivity() instanceof AbsBaseActivity
                ? ((AbsBaseActivity) owner.getActivity()).getMusicFeesDelegate() : null;
        PlaybackServiceUtil.playAll(owner.getApplicationContext(), songs.toArray(new KGMusic[0]), 0, -3L,
                Initiator.create(owner.getPageKey()), feesListener, true);
        exitEditMode();
    }

    /** While the edit mode runs the page does not locate the playing song. */
    public boolean isBusy() {
        return isEditMode();
    }

    public boolean isShowing() {
        return isEditMode();
    }

    public void hide() {
        exitEditMode();
    }

    /** Where the playlist was opened from, as the page reports it. */
    public void setSource(int source) {
        this.source = source;
    }

    public int getSource() {
        return source;
    }

    /** The page shows its locate button while the list is edited. */
    public void setShowLocate(boolean showLocate) {
        this.showLocate = showLocate;
    }

    public boolean isShowLocate() {
        return showLocate;
    }

    public void setSpecialKey(String specialKey) {
        this.specialKey = specialKey;
    }

    public String getSpecialKey() {
        return specialKey;
    }

    @Override
    public void release() {
        super.release();
        if (selectAllBox != null) {
            selectAllBox.setOnClickListener(null);
            selectAllBox = null;
        }
        countView = null;
        boundAdapter = null;
        boundList = null;
    }
}
