/*
 * Base for the local-music list fragments that adds, on top of LocalCommonBaseFragment, a pinned
 * section header, a song selection (edit) mode, per-song option dialogs and refreshes driven by
 * events. It registers with the default EventBus from onCreate to onDestroy and reacts to
 * LocalMusicEvent by refreshing the adapter, re-running the search or switching tab mode. For the
 * pinned header, initPinnedHeader registers adapterObserver and may install a scroll listener;
 * while pinnedHeaderEnabled is set, onListScrolled feeds updatePinnedHeaderPosition, which binds
 * the header for the top section, pushes it up as the next section's row arrives and tells a
 * PartialDrawListView where to start drawing. Mode and selection live in the LocalMusicController
 * singleton, and a parent fragment implementing ParentCallback receives edit-mode and empty-state
 * notices.
 */
package com.zaltatro.android.mymusic.localmusic;

import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import com.zaltatro.android.common.entity.DataHolder;
import com.zaltatro.android.common.entity.FolderEntity2;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.mymusic.LocalMusicManager;
import com.zaltatro.android.mymusic.localmusic.event.LocalMusicEvent;
import com.zaltatro.android.mymusic.localmusic.adapter.LocalSongAdapter;
import com.zaltatro.android.mymusic.localmusic.adapter.LocalSongAdapter.LocalSongItem2;
import com.zaltatro.android.mymusic.localmusic.adapter.LocalSongAdapter.SongGroupHeader;
import com.zaltatro.android.mymusic.localmusic.adapter.SelectableAdapter;
import com.zaltatro.android.mymusic.widget.PartialDrawListView;
import com.zaltatro.android.mymusic.widget.MoveToDialog;
import com.zaltatro.android.mymusic.widget.SongInfoDialog;
import com.zaltatro.android.mymusic.widget.SongOptionsDialog;
import com.zaltatro.android.netmusic.discovery.ui.ListScrollListener;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.observablescroll.ObservableListView;
import com.zaltatro.common.observablescroll.ObservableScrollListener;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.musicfees.check.FeeGate;
import com.zaltatro.framework.setting.comment.SettingPreferences;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Abstract base: the hooks isHeaderEnabled, buildGroups, getGroupItems, onGroupItemToggled,
 * onPositionChanged, onLoadFinished and onSongListChanged default here to false, null or doing
 * nothing, and subclasses override the ones they need.
 */
public abstract class LocalBaseFragment
        extends LocalCommonBaseFragment {

    /**
     * Kept so that initHeaderView can apply the visibility even when setHeaderVisible ran before
     * headerView2 existed.
     */
    protected boolean headerVisible;

    /**
     * Looked up inside footerView, not among the ListView's header views.
     */
    protected View headerView2;

    /**
     * Set in onViewCreated only when the parent fragment implements ParentCallback; otherwise it
     * stays null, so every caller here checks for null first.
     */
    protected ParentCallback parentCallback;
    /**
     * Gates onListScrolled: when false, scrolling never touches the pinned header.
     */
    private boolean pinnedHeaderEnabled;
    private View pinnedHeaderView;
    private ViewGroup pinnedHeaderContainer;
    /**
     * Section currently bound to pinnedHeaderView, or -1 for none. updatePinnedHeaderPosition
     * rebinds only when the section changes, so resetting to -1 forces a rebind on the next
     * scroll.
     */
    private int currentSection = -1;
    private SongOptionsDialog songOptionsDialog;
    private MoveToDialog moveToDialog;
    private SongInfoDialog songInfoDialog;
    /**
     * Eleven fixed folder names offered by buildMoveToItems, which reads indices 0 to 10 with a
     * hard-coded bound; a change in length here needs that loop bound changed too.
     */
    private String[] languageNames = new String[] { "国语", "粤语", "英语", "日语", "韩语", "闽南语", "泰语", "法语", "纯音乐", "伴奏", "其它语言" };

    /**
     * Keeps the pinned header in step with adapter data changes; it does nothing until the first
     * scroll has created pinnedHeaderView.
     */
    private DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            final BaseAdapter adapter = getListAdapter();
            ListView listView = getListView();
            if (pinnedHeaderView != null && adapter != null && listView != null) {
                if (adapter instanceof LocalSongAdapter) {
                    ((LocalSongAdapter) adapter).setHeaderEnabled(isHeaderEnabled());

                    if (currentSection != -1) {
                        // The returned view is discarded, so the header is refreshed only because
                        // pinnedHeaderView is passed as the convertView for the current section's
                        // first row to be bound into.
                        adapter.getView(((LocalSongAdapter) adapter).getPositionForSection(currentSection), pinnedHeaderView, pinnedHeaderContainer);
                    } else {
                        ((LocalSongAdapter) adapter).resetHeader(pinnedHeaderView);
                    }
                }
            }
        }
    };

    /**
     * Hook passed to LocalSongAdapter.setHeaderEnabled on every data change; subclasses return
     * true to turn it on.
     */
    protected boolean isHeaderEnabled() {
        return false;
    }

    @Override
    public ListCallback getListCallback() {
        return getParentCallback();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus finds onEventMainThread by its name and delivers LocalMusicEvent on the main
        // thread; this registration must be paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this the bus would keep a reference to the destroyed fragment and keep
        // delivering events to it.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The lookup may return null when the layout has no such view, hence the check.
        final View disableView = findViewById(R.id.gzt);
        if (disableView != null) {
            disableView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 事件在父fragment上处理
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof ParentCallback) {
            this.parentCallback = (ParentCallback) parentFragment;
        }
    }

    @Override
    public void onSkinAllChanged() {
        super.onSkinAllChanged();
        // Redraws all rows so they pick up the new skin; the pinned header follows through
        // adapterObserver.
        final BaseAdapter adapter = getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public final ParentCallback getParentCallback() {
        return parentCallback;
    }

    @Override
    protected void initFooter() {
        super.initFooter();
        // headerView2 is searched for inside footerView, so this must run after super.initFooter.
        initHeaderView();
    }

    protected void initHeaderView() {
        if (footerView != null) {
            headerView2 = footerView.findViewById(R.id.hqp);
            headerView2.setVisibility(headerVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Can be called before the header view exists; the flag is stored and applied later by
     * initHeaderView.
     */
    public void setHeaderVisible(boolean visible) {
        headerVisible = visible;
        if (headerView2 != null) {
            headerView2.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void updateEmptyView(boolean empty) {

        // The encrypt-song bar replaces the empty view only for a LocalMusicFragment with FeeGate
        // enabled, the adapter in encrypt mode and an empty list; every other case hides the bar
        // and uses the default empty view.
        if ((Object) this instanceof LocalMusicFragment && FeeGate.isEnabled() && musicListAdapter.isEncryptMode() && empty) {
            this.findViewById(R.id.hra).setPadding(0, 0, 0, 0);
            getEncryptSongBarDelegate().setVisible(true);
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        } else {
            // The delegate may be null here, unlike in the branch above, which calls it unchecked.
            if (getEncryptSongBarDelegate() != null) {
                getEncryptSongBarDelegate().setVisible(false);
            }
            super.updateEmptyView(empty);
        }
    }

    @Override
    protected void startFragmentOnUIThread(final Class<? extends Fragment> clazz,
                                              final Bundle bundle, final boolean clearTop,
                                              final boolean clearSelf,
                                              final boolean args) {
        // After the usual fragment start, LocalMusicHelper.refreshCache runs once on an io thread;
        // the emitted empty string is only a trigger, and the UI thread does not wait for it.
        super.startFragmentOnUIThread(clazz, bundle, clearTop, clearSelf, args);
        rx.Observable.just("").subscribeOn(Schedulers.io()).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object obj) {
                LocalMusicHelper.refreshCache();
            }
        });
    }

    /**
     * Tells the parent about edit-mode changes, except for position 0 while a search is active.
     */
    protected void notifyParentChanged(final boolean state, final int position) {
        if (!(isSearching() && position == 0) && this.parentCallback != null) {
            this.parentCallback.onEditModeChanged(state);
        }
    }

    /**
     * Same handling as a Back key in onKeyDown: in controller mode it closes the search, leaves
     * selection mode and returns true to consume the press.
     */
    protected boolean handleBackPress(View view) {
        if ((LocalMusicController.getInstance()).isInMode()) {
            closeSearch();
            exitSelectionMode();
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back is consumed only while the controller is in mode; otherwise the superclass decides.
        if (keyCode == KeyEvent.KEYCODE_BACK && (LocalMusicController.getInstance()).isInMode()) {
            closeSearch();
            exitSelectionMode();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Registers adapterObserver on the adapter and finds the header container hsn. A scroll
     * listener is installed only when letterEnabled is false; it forwards scroll state, scroll
     * positions (and so pinned-header updates) and sort-type changes back into this fragment. When
     * letterEnabled is true, no listener is set here.
     */
    protected void initPinnedHeader(boolean letterEnabled) {
        Adapter adapter = getListAdapter();
        ListView listView = getListView();
        if (adapter == null || listView == null) {
            DebugLog.e("lzm", "initPinnedHeader failed");
            return;
        }
        // Set before the container lookup; if hsn is missing the container stays null and
        // updatePinnedHeaderPosition returns at once.
        pinnedHeaderEnabled = true;
        adapter.registerDataSetObserver(adapterObserver);
        pinnedHeaderContainer = (ViewGroup) findViewById(R.id.hsn);
        if (!letterEnabled) {
            getListView().setOnScrollListener(new ListScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                    super.onScrollStateChanged(absListView, scrollState);
                    onListScrollState(absListView, scrollState);
                }

                @Override
                public void onScroll(AbsListView absListView, int i, int i2, int i3) {
                    super.onScroll(absListView, i, i2, i3);
                    onListScrolled(absListView, i, i2, i3);
                }

                @Override
                public void onScrollStateChange(int newSortType) {
                    LocalBaseFragment.this.onSortChanged(newSortType);
                }
            });
        }
    }

    /**
     * Forces the next scroll update to rebind the pinned header even when the top section is
     * unchanged.
     */
    public void resetSection() {
        currentSection = -1;
    }

    protected void updatePinnedHeader(boolean letterEnabled) {
        // The pinned header is shown only in controller mode 1 and hidden in any other mode.
        if ((LocalMusicController.getInstance()).getMode() == 1) {
            showPinnedHeader(letterEnabled);
        } else {
            hidePinnedHeader();
        }
    }

    /**
     * Sets up the header on first use; if hsn is still missing, nothing is shown and
     * pinnedHeaderEnabled is left as initPinnedHeader set it.
     */
    protected void showPinnedHeader(boolean letterEnabled) {
        if (pinnedHeaderContainer == null) {
            initPinnedHeader(letterEnabled);
        }
        if (pinnedHeaderContainer != null) {
            pinnedHeaderContainer.setVisibility(View.VISIBLE);
            pinnedHeaderEnabled = true;
        }
    }

    protected void onGroupItemToggled(int pos, LocalSongItem2 groupItem) {

    }

    protected List<LocalSongItem2> buildGroups(List<FolderEntity2> folders) {
        return null;
    }

    /**
     * Besides hiding the container, resets PartialDrawListView to draw from the top, so no strip
     * stays uncovered where the header was.
     */
    protected void hidePinnedHeader() {
        if (pinnedHeaderContainer != null) {
            pinnedHeaderContainer.setVisibility(View.GONE);
            ListView listView = getListView();
            if (listView != null && listView instanceof PartialDrawListView) {
                ((PartialDrawListView) listView).setDrawVerticalFrom(0);
            }
            pinnedHeaderEnabled = false;
        }
    }

    /**
     * Works in adapter positions: position = firstVisibleItem minus the list's header count.
     * Example: one header view and firstVisibleItem 5 give position 4; if that row is in section 2
     * and currentSection is 1, the header is rebound to the first row of section 2, and the offset
     * of section 3's first row then decides how far the header is pushed up.
     */
    private void updatePinnedHeaderPosition(final AbsListView listView,
                                               int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (pinnedHeaderContainer == null) {
            return;
        }

        final BaseAdapter adapter = getListAdapter();

        if (listView != null && adapter != null && adapter.getCount() > 0 && adapter instanceof LocalSongAdapter) {
            int headerCount = ((ListView) listView).getHeaderViewsCount();
            // While list header views are still at the top (firstVisibleItem below headerCount)
            // the pinned header is hidden instead.
            if (firstVisibleItem - headerCount >= 0 && firstVisibleItem - headerCount <= adapter.getCount()) {
                pinnedHeaderContainer.setVisibility(View.VISIBLE);
                // setup pinned header
                final LocalSongAdapter songAdapter = (LocalSongAdapter) adapter;
                final int headerCount_final = headerCount;
                int position = firstVisibleItem - headerCount_final;

                int section = songAdapter.getSectionForPosition(position);
                if (section != currentSection) {
                    currentSection = section;
                    final int sectionPosition = songAdapter.getPositionForSection(section);
                    // The first bind creates the view through the adapter, skins its background
                    // and adds it to the container; requestLayout is posted so it runs after the
                    // current layout pass.
                    if (pinnedHeaderView == null) {
                        pinnedHeaderView = adapter.getView(sectionPosition, null, pinnedHeaderContainer);
                        Drawable drawable = SkinManager2.getInstance().applySkin(pinnedHeaderView.getBackground());
                        // setBackground exists from API 16; older devices use the deprecated
                        // setBackgroundDrawable.
                        if (Build.VERSION.SDK_INT >= 16) {
                            pinnedHeaderView.setBackground(drawable);
                        } else {
                            pinnedHeaderView.setBackgroundDrawable(drawable);
                        }

                        pinnedHeaderContainer.addView(pinnedHeaderView);
                        pinnedHeaderContainer.post(new Runnable() {
                            @Override
                            public void run() {
                                pinnedHeaderContainer.requestLayout();
                            }
                        });
                    } else {
                        // Later sections reuse the same view by passing it as convertView, so the
                        // container only ever holds one header.
                        adapter.getView(sectionPosition, pinnedHeaderView, pinnedHeaderContainer);
                        pinnedHeaderView.postInvalidate();

                    }
                    songAdapter.bindHeader(pinnedHeaderView, sectionPosition);
                    // A new listener is attached on each section change so that it captures the
                    // current sectionPosition.
                    pinnedHeaderView.setOnClickListener(new View.OnClickListener() {
                        public void handleClick(final View view) {
                            AdapterView.OnItemClickListener onItemClick = listView.getOnItemClickListener();
                            if (onItemClick != null) {
                                // Clicking the pinned header acts like clicking the section's own
                                // row: the item click gets the list position (adapter position
                                // plus header count), then the list scrolls to that row.
                                onItemClick.onItemClick(listView, pinnedHeaderView, sectionPosition + headerCount_final, songAdapter.getItemId(sectionPosition));
                                listView.setSelection(sectionPosition + headerCount_final);
                            }
                        }

                        @Override
                        public void onClick(final View view) {
                            try {
                                // Any failure in click tracking is swallowed so that the click is
                                // still handled.
                                DataCollector.getInstance().recordClick(view);
                            } catch (Throwable t) {
                            }
                            handleClick(view);
                        }
                    });
                }

                // move next header
                int nextSection = section + 1;
                // The last section has no successor, so its header is never pushed up.
                if (nextSection >= songAdapter.getSectionCount()) {
                    scrollPinnedHeader(0);
                } else {
                    int nextSectionPosition = songAdapter.getPositionForSection(nextSection);
                    // Child indices count from the first visible child, so adapter position p is
                    // child p + headerCount - firstVisibleItem; null means the next section's row
                    // is off screen.
                    final View nextView = listView.getChildAt(nextSectionPosition - (firstVisibleItem - headerCount));
                    int scrollHeight = 0;
                    measurePinnedHeader();
                    if (nextView == null) {
                        scrollHeight = 0;
                    } else {
                        // Example: a 48 px header with the next section row's top at 30 px gives
                        // 18, pushing the header up by 18; when the row's top is 48 or more the
                        // value is 0 or less, clamped to 0 below.
                        int displayHeight = pinnedHeaderView.getMeasuredHeight() - nextView.getTop();
                        scrollHeight = displayHeight;
                    }
                    scrollHeight = scrollHeight < 0 ? 0 : scrollHeight;
                    scrollPinnedHeader(scrollHeight);
                }
            } else {
                pinnedHeaderContainer.setVisibility(View.GONE);
                if (listView instanceof PartialDrawListView) {
                    ((PartialDrawListView) listView).setDrawVerticalFrom(0);
                }
            }
        }
    }

    /**
     * Scrolls the container content up by scrollY and tells PartialDrawListView to start drawing
     * at the header's visible bottom, for example 48 - 18 = 30 px.
     */
    private void scrollPinnedHeader(int scrollY) {
        if (pinnedHeaderView == null) {
            return;
        }
        measurePinnedHeader();
        pinnedHeaderContainer.scrollTo(0, scrollY);
        ListView listView = getListView();
        if (listView != null && listView instanceof PartialDrawListView) {
            ((PartialDrawListView) listView).setDrawVerticalFrom(pinnedHeaderView.getMeasuredHeight() - scrollY);
        }
    }

    /**
     * Measures only while the measured height is still 0, so a header that is not yet laid out
     * gets a height; the width is exactly the list's, the height is exact from a positive layout
     * height, else unspecified.
     */
    private void measurePinnedHeader() {
        if (pinnedHeaderView != null && pinnedHeaderView.getMeasuredHeight() == 0 && getListView() != null) {
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                    getListView().getMeasuredWidth(), View.MeasureSpec.EXACTLY);
            ViewGroup.LayoutParams p = pinnedHeaderView.getLayoutParams();
            int heightMeasureSpec;
            if (p != null && p.height > 0) {
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(p.height,
                        View.MeasureSpec.EXACTLY);
            } else {
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            }
            pinnedHeaderView.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onListScrolled(final AbsListView absListView, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        // Entry point for pinned-header updates, called from the scroll listener set in
        // initPinnedHeader.
        if (pinnedHeaderEnabled) {
            updatePinnedHeaderPosition(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    protected void onPositionChanged(int page) {

    }

    protected List<LocalSongItem2> getGroupItems() {
        return null;
    }

    /**
     * Clicks are recorded, then mapped to adapter positions; a negative position means a list
     * header view was clicked and is ignored. A LocalSongItem2 toggles its expansion in controller
     * mode 1 and calls the onGroupItemToggled hook otherwise; a SongGroupHeader updates the
     * controller's selection.
     */
    protected void initItemClickListener() {
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void handleItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                final int pos = position - getListView().getHeaderViewsCount();
                if (pos < 0) {
                    return;
                }
                Object obj = getListAdapter().getItem(pos);
                if (obj == null) {
                    return;
                }
                if (obj instanceof LocalSongItem2) {
                    if ((LocalMusicController.getInstance()).getMode() == 1) {
                        toggleGroupExpanded(pos, (LocalSongItem2) obj);
                    } else {
                        onGroupItemToggled(pos, (LocalSongItem2) obj);
                    }
                } else if (obj instanceof SongGroupHeader) {
                    toggleItemSelection(adapterView, view);
                }
            }

            @Override
            public void onItemClick(final AdapterView<?> vdapterView, final View itemView, final int position, final long itemId) {
                try {
                    DataCollector.getInstance().recordItemClick(vdapterView, itemView, position, itemId);
                } catch (Throwable t) {

                }
                handleItemClick(vdapterView, itemView, position, itemId);

            }
        });

    }

    /**
     * The item is toggled in any case, but sections are recomputed and the list redrawn only for a
     * LocalSongAdapter; refreshSections runs first so section positions match the new expansion.
     */
    protected void toggleGroupExpanded(final int position, final LocalSongItem2 groupItem) {
        groupItem.toggle();
        BaseAdapter baseAdapter = getListAdapter();
        if (baseAdapter instanceof LocalSongAdapter) {
            ((LocalSongAdapter) baseAdapter).refreshSections();
            baseAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The song comes from the row's tag, or from the dmz child's tag when the row has none; a row
     * without the qa checkbox is ignored. The checkbox's current state decides select or deselect,
     * and the song may still be null at that point.
     */
    protected void toggleItemSelection(AdapterView<?> adapterView, View itemView) {
        LocalMusic localMusic = (LocalMusic) itemView.getTag();
        CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.qa);
        if (checkBox == null) {
            return;
        }
        if (localMusic == null) {
            View photo = itemView.findViewById(R.id.dmz);
            if (photo != null) {
                localMusic = (LocalMusic) photo.getTag();
            }
        }
        if (checkBox.isChecked()) {
            LocalMusicController.getInstance().select(localMusic);
        } else {
            LocalMusicController.getInstance().deselect(localMusic);
        }

    }

    /**
     * For a SelectableAdapter, turns on checkboxes and sets the per-row action button to open
     * showSongOptions for the row's tagged LocalMusic; the list is redrawn for any adapter.
     */
    protected void setupEditListener() {
        BaseAdapter baseAdapter = getListAdapter();
        if (baseAdapter == null) {
            return;
        }
        if (baseAdapter instanceof SelectableAdapter) {
            ((SelectableAdapter) baseAdapter).setCheckboxVisible(true);
            //设置编辑更多操作的事件处理
            ((SelectableAdapter) baseAdapter).setActionListener(new View.OnClickListener() {
                public void handleClick(final View view) {
                    Object local = view.getTag();
                    if (local != null) {
                        final LocalMusic music = (LocalMusic) local;
                        showSongOptions(music);
                    }
                }

                @Override
                public void onClick(final View view) {
                    try {
                        DataCollector.getInstance().recordClick(view);
                    } catch (Throwable t) {
                    }
                    handleClick(view);
                }
            });

        }
        baseAdapter.notifyDataSetChanged();
    }

    /**
     * Only a SelectableAdapter takes the sort type; other adapters ignore it.
     */
    protected void setSortMode(int mode) {
        BaseAdapter baseAdapter = getListAdapter();
        if (baseAdapter == null) {
            return;
        }
        if (baseAdapter instanceof SelectableAdapter) {
            ((SelectableAdapter) baseAdapter).setSortType(mode);
        }
    }

    /**
     * Runs enterSelectionMode first; for mode 0 it then hides the pinned header, clears the
     * section and hides checkboxes, overriding what enterSelectionMode set. Any other mode shows
     * the pinned header with the letterEnabled value.
     */
    protected void onTabChanged(final int newMode, int oldMode) {
        enterSelectionMode();
        if (newMode == 0) {
            hidePinnedHeader();
            resetSection();
            setCheckboxVisible(false);
        } else {
            showPinnedHeader(letterEnabled);
        }
    }

    /**
     * Emptiness is judged by the section count of a LocalSongAdapter, not by the item count; other
     * adapters leave the state unchanged.
     */
    protected void updateEmptyState() {
        BaseAdapter baseAdapter = getListAdapter();
        if (baseAdapter == null || !(baseAdapter instanceof LocalSongAdapter)) {
            return;
        }
        if (((LocalSongAdapter) baseAdapter).getSectionCount() > 0) {
            updateEmptyView(false);
            setContentVisible(true);
        } else {
            updateEmptyView(true);
            setContentVisible(false);
        }
    }

    /**
     * Event types other than 0, 1 and 6 are ignored; type 6 passes event.arg as the old mode.
     */
    public void onEventMainThread(final LocalMusicEvent event) {
        switch (event.type) {
            case 0:
                notifyDataChanged();
                break;
            case 1:
                refreshAfterAction();
                break;
            case 6:
                onTabChanged(LocalMusicController.getInstance().getMode(), event.arg);
                break;
        }
    }

    protected void notifyDataChanged() {
        BaseAdapter baseAdapter = getListAdapter();
        if (baseAdapter != null) {
            baseAdapter.notifyDataSetChanged();
        }
    }

    protected void refreshAfterAction() {
        refreshSearch();
    }

    /**
     * Does nothing outside controller mode. All rows are marked selected even when sort type 6
     * then hides the checkboxes.
     */
    protected void enterSelectionMode() {
        if (LocalMusicController.getInstance().isInMode()) {
            setupEditListener();
            setAllChecked(true);
            int sortType = SettingPreferences.getInstance().getLocalAudioSortType();
            if (sortType == 6) {
                setCheckboxVisible(false);
            } else {
                setCheckboxVisible(true);
            }
            setSortMode(sortType);

        }
    }

    /**
     * Any open options dialog is dismissed and a new one made, so at most one is on screen; the
     * listener routes to the move-to and info dialogs for the same song.
     */
    private void showSongOptions(final LocalMusic localMusic) {

        if (songOptionsDialog != null && songOptionsDialog.isShowing()) {
            songOptionsDialog.dismiss();
        }
        songOptionsDialog = new SongOptionsDialog(getContext());
        songOptionsDialog.setMusic(localMusic);

        songOptionsDialog.setListener(new SongOptionsDialog.SongOptionsListener() {
            @Override
            public void onMoveToClicked() {
                showMoveToDialog(localMusic);
            }

            @Override
            public void onInfoClicked() {
                showSongInfoDialog(localMusic);
            }
        });

        songOptionsDialog.show();
    }

    private void showMoveToDialog(final LocalMusic localMusic) {
        // With no stored folder name, LocalMusicHelper supplies a default, used as the preselected
        // entry.
        String groupName = localMusic.getFolderName();
        if (TextUtils.isEmpty(groupName)) {
            groupName = LocalMusicHelper.getDefaultFolderName(localMusic);
        }

        if (moveToDialog != null && moveToDialog.isShowing()) {
            moveToDialog.dismiss();
        }
        moveToDialog = new MoveToDialog(getContext());
        moveToDialog.setItems(buildMoveToItems(), groupName);
        moveToDialog.setCanceledOnTouchOutside(true);
        moveToDialog.setOnMoveToSelectedListener(new MoveToDialog.OnMoveToSelectedListener() {
            @Override
            public void onSelected(final MoveToDialog.MoveToItem item) {
                String folderName = item.getName();
                // The folder name is changed on the in-memory object at once; the database write
                // runs later, and the toast shows before it completes.
                localMusic.setFolderName(folderName);
                saveLocalMusicAsync(localMusic);

                ToastUtils.show(getContext(), "已移至\"" + folderName + "\"");
            }
        });
        moveToDialog.show();
    }

    private void showSongInfoDialog(final LocalMusic localMusic) {

        if (songInfoDialog != null && songInfoDialog.isShowing()) {
            songInfoDialog.dismiss();
        }

        // A new info dialog is built each time, after dismissing any one still showing.
        songInfoDialog = new SongInfoDialog(this, getContext());
        songInfoDialog.setMusic(localMusic);
        songInfoDialog.show();

    }

    /**
     * Produces one item per languageNames entry, in that order, with the count of songs the
     * LocalMusicDataManager group map holds under that name; a name missing from the map gets 0.
     */
    protected List<MoveToDialog.MoveToItem> buildMoveToItems() {
        List<MoveToDialog.MoveToItem> list = new ArrayList<>();
        for (int i = 0; i < 11; i++) {
            MoveToDialog.MoveToItem moveToItem = new MoveToDialog.MoveToItem();
            moveToItem.setName(languageNames[i]);
            Map<String, List<LocalMusic>> groupMap = LocalMusicDataManager.getInstance().getGroups();
            if (groupMap.containsKey(languageNames[i])) {
                moveToItem.setCount(groupMap.get(languageNames[i]).size());
            } else {
                moveToItem.setCount(0);
            }
            list.add(moveToItem);
        }
        return list;
    }

    /**
     * Saves one song as a one-element list on an io thread, then calls
     * LocalMusicManager.notifyLocalMusicChanged on the main thread once the save has finished. The
     * map returns null, since only the completed save matters.
     */
    private void saveLocalMusicAsync(final LocalMusic localMusic) {
        rx.Observable.just(localMusic)
                .map(new rx.functions.Func1() {
                    @Override
                    public Object call(Object obj) {
                        Object res = saveMusic((LocalMusic) obj);
                        return res;
                    }

                    public Object saveMusic(LocalMusic localMusic) {
                        List<LocalMusic> musicList = new ArrayList<>();
                        musicList.add(localMusic);
                        LocalMusicDao.saveMusics(musicList, false, true);
                        return null;
                    }

                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<Object>() {
                    @Override
                    public void call(Object obj) {
                        LocalMusicManager.notifyLocalMusicChanged();
                    }
                });
    }

    /**
     * Only a SelectableAdapter has checkboxes; other adapters or a missing adapter are ignored.
     */
    protected void setCheckboxVisible(boolean checkboxVisible) {
        BaseAdapter baseAdapter = getListAdapter();
        if (baseAdapter == null) {
            return;
        }
        if (baseAdapter instanceof SelectableAdapter) {
            ((SelectableAdapter) baseAdapter).setCheckboxVisible(checkboxVisible);
        }
    }

    /**
     * Marks every row selected (or unselected) on a SelectableAdapter; any other adapter is
     * ignored.
     */
    private void setAllChecked(boolean checked) {
        BaseAdapter baseAdapter = getListAdapter();
        if (baseAdapter == null) {
            return;
        }
        if (baseAdapter instanceof SelectableAdapter) {
            ((SelectableAdapter) baseAdapter).setSelectAll(checked);
        }
    }

    /**
     * Leaves controller mode only when it is active, so calling it twice is harmless.
     */
    private void exitSelectionMode() {
        if ((LocalMusicController.getInstance()).isInMode()) {
            LocalMusicController.getInstance().exit();
        }
    }

    /**
     * Sorts the list in place: items whose group name equals curGroupName go after all others, and
     * the rest are in descending getSortOrder. Example: sort orders 1, 3, 2 with no current group
     * give 3, 2, 1.
     */
    protected void sortGroupsFirst(List<LocalSongItem2> groups, String curGroupName) {
        final String curGroupName2 = curGroupName;
        Collections.sort(groups, new Comparator() {

            @Override
            public int compare(Object obj, Object obj2) {
                return compareItems((LocalSongItem2) obj, (LocalSongItem2) obj2);
            }

            public int compareItems(LocalSongItem2 obj, LocalSongItem2 obj2) {
                if (curGroupName2.equals(obj.getGroupName())) {
                    return 1;
                }
                if (curGroupName2.equals(obj2.getGroupName())) {
                    return -1;
                }
                if (obj.getSortOrder() < obj2.getSortOrder()) {
                    return 1;
                }
                if (obj.getSortOrder() > obj2.getSortOrder()) {
                    return -1;
                }
                return 0;
            }

        });
    }

    public void onLoadFinished() {

    }

    public void onSongListChanged() {

    }

    /**
     * Does nothing off the main thread. Reports false to the parent when
     * LocalMusicManager.localMusics is null or has no data, and true when it holds songs.
     */
    protected void updateParentEmptyState() {
        if (!ThreadUtils.isMainThread()) {
            return;
        }
        DataHolder<LocalMusic> provider = LocalMusicManager.localMusics;
        if (provider == null || provider.getData() == null || provider.getData().isEmpty()) {
            if (parentCallback != null) {
                parentCallback.onEmptyStateChanged(false);
            }
        } else {
            if (parentCallback != null) {
                parentCallback.onEmptyStateChanged(true);
            }
        }


    }

    /**
     * Forwards every scroll and touch event of an ObservableListView to the parent fragment. The
     * parent must implement ObservableScrollListener, since it is cast on each event.
     */
    protected void bindScrollListener() {
        ListView listView = getListView();
        if (listView != null && (listView instanceof ObservableListView)) {
            ((ObservableListView) listView).setScrollListener(new ObservableScrollListener() {
                @Override
                public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
                    ((ObservableScrollListener)getParentFragment()).onScrollChanged(scrollY, firstScroll, dragging);
                }

                @Override
                public void onDownMotionEvent(int scrollY) {
                    ((ObservableScrollListener)getParentFragment()).onDownMotionEvent(scrollY);
                }

                @Override
                public void onTouchEvent(int scrollY, MotionEvent se) {
                    ((ObservableScrollListener)getParentFragment()).onTouchEvent(scrollY, se);
                }

                @Override
                public void onUpOrCancelMotionEvent(int scrollY) {
                    ((ObservableScrollListener)getParentFragment()).onUpOrCancelMotionEvent(scrollY);
                }
            });
        }
    }

    /**
     * Implemented by the parent fragment and picked up in onViewCreated; it also serves as the
     * ListCallback returned by getListCallback.
     */
    public interface ParentCallback
            extends LocalCommonBaseFragment.ListCallback {

        /**
         * Called by updateParentEmptyState with false when no local songs are loaded and true when
         * there are some.
         */
        void onEmptyStateChanged(boolean empty);

        /**
         * Called by notifyParentChanged, except for position 0 during a search.
         */
        void onEditModeChanged(boolean enabled);

        void onScrollLockChanged(boolean lock);

        View getHeaderView();

        void onDataRefresh();

        void onScrollStarted();

        void onScrollStopped();
    }

}
