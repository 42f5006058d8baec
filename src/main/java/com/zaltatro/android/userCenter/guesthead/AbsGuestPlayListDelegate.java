/*
 * Shows one horizontal row of a user's playlists in a guest page header, shaped by the subclass's
 * getType() and getFt(). The list is pushed in through setData rather than loaded here. setData
 * fills the PlaylistAdapter, records the total, refreshes the title counts and adds a listener
 * that reports slide events. Exposure is tracked two ways: expose() sends a type-specific event
 * once per instance, while doSpecialExpose runs whenever scrolling settles or through
 * doPlaylistExpose. That check reports each playlist whose horizontal centre is on screen, the
 * first time it is seen. Title taps become more or search requests handed to a
 * ListDelegateCallback.
 */
package com.zaltatro.android.userCenter.guesthead;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;

import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.mymusic.playlist.PlaylistStatHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.guestpage.songlist.PlaylistAdapter;
import com.zaltatro.android.userCenter.util.SkinDrawableFactory;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.font.AkrobatFont;
import com.zaltatro.common.font.CustomTypefaceSpan;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;
import rx.Observable;

public abstract class AbsGuestPlayListDelegate extends BaseGuestHeadDelegate implements View.OnClickListener {

    /**
     * Receiver for the title taps. onMoreClick gets the index worked out from getType(), and
     * onSearch gets getFt(). With no receiver set, both taps are dropped after any statistics.
     */
    public interface ListDelegateCallback {
        void onSearch(String mingcheng);
        void onMoreClick(int type);
    }

    protected DelegateFragment fragment;
    protected PlaylistAdapter playListAdapter;
    private boolean initRecyclerView;
    /**
     * Size of the last non-empty list given to setData; a null or empty list leaves it unchanged.
     */
    private int mTotalCount;
    /**
     * Collect count shown in the title; above zero the title switches to the two-part styled text.
     */
    private int mCollectCount;
    private ListDelegateCallback listDelegateInterface;
    /**
     * Global ids already reported by doSpecialExpose, so each playlist is reported at most once
     * for this delegate's lifetime.
     */
    private Set<String> mExposedPlaylist = new HashSet<>();
    /**
     * Also drives getTitle, the more-tap index and expose(), where only 3, 4 and 5 have their own
     * branches. The constructor calls it through getTitle before subclass fields are initialised,
     * so implementations must not depend on them.
     */
    protected abstract int getType();
    /**
     * Passed unchanged to ListDelegateCallback.onSearch when the view with id jo3 is tapped.
     */
    protected abstract String getFt();

    /**
     * The adapter gets the guest-mode flag, this delegate as its header, the base small item width
     * and limited mode before any data arrives. The title's search entry is then made visible and
     * routed to onClick.
     */
    public AbsGuestPlayListDelegate(DelegateFragment fragment, long userId) {
        super(fragment.getContext(), R.layout.bg4, userId);
        this.fragment = fragment;
        playListAdapter = new PlaylistAdapter(fragment, guestMode);
        playListAdapter.setGuestHead(this);
        playListAdapter.setItemSize(getSamllWidth());
        playListAdapter.setLimited(true);
        initTitle(getTitle(), "", this);
        PlayerUtils.showViews(new View[]{itemTitleView.getTitlePlaylistSearch()});
        itemTitleView.getTitlePlaylistSearch().setOnClickListener(this);
        // Runs the exposure check each time a scroll comes to rest, so items scrolled into view
        // get reported.
        kgRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
                super.onScrollStateChanged(recyclerView, scrollState);
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    doSpecialExpose();
                }
            }
        });

    }

    /**
     * Reports newly seen playlists in the row. It returns early when the list is not on screen,
     * when its vertical middle falls below the screen, or when that middle sits above the title
     * and status bars. Otherwise it narrows the layout manager's visible range to items whose
     * horizontal centre is on screen. It then sends one statistic listing every newly seen global
     * id with its position.
     */
    private void doSpecialExpose() {
        Rect rect = new Rect();
        if (kgRecyclerView.getGlobalVisibleRect(rect)) {
            int[] pos = new int[2];
            kgRecyclerView.getLocationOnScreen(pos);
            // Despite its name, x is vertical: the top of the visible part plus half the view
            // height. Example: a visible top of 1800 and a height of 400 give 2000, which counts
            // as off screen on a 1920-pixel-high screen. y is the view's top in screen coordinates
            // plus half its height, compared with the title bar plus status bar height.
            int x = rect.top + kgRecyclerView.getMeasuredHeight() / 2;
            int y = pos[1] + kgRecyclerView.getMeasuredHeight() / 2;
            if (x > DisplayUtils.getScreenHeight(KGCommonApplication.getContext()) || y < DisplayUtils.getTitleBarHeight(fragment.getContext()) + DisplayUtils.getStatusBarHeight() ) {
                return;
            }

            // Items are judged against the full screen width, not the list's own bounds.
            int rightBorder = DisplayUtils.getScreenWidth();
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) kgRecyclerView.getLayoutManager();
            int leftItem = linearLayoutManager.findFirstVisibleItemPosition();
            int rightItem = linearLayoutManager.findLastVisibleItemPosition();
            int leftItemShow = leftItem;
            int rightItemShow = rightItem;
            {
                // skip leading items that are less than half visible
                for (int i = leftItem; i < rightItem; i++) {
                    View view = linearLayoutManager.findViewByPosition(i);
                    // Positions with no view are passed over without narrowing the range.
                    if (view != null) {
                        int left = view.getLeft();
                        int right = view.getRight();
                        int mid = view.getMeasuredWidth() / 2;
                        // An item counts once its horizontal centre lies between 0 and the screen
                        // width. Example: a width of 200 with left -120 puts the centre at -20, so
                        // the item is skipped; left -80 puts it at 20 and stops the scan.
                        if (left + mid >= 0 && right - mid <= rightBorder) {
                            break;
                        }
                        leftItemShow++;
                    }
                }
            }
            {
                // skip trailing items that are less than half visible
                for (int i = rightItem; i > leftItem; i--) {
                    View view = linearLayoutManager.findViewByPosition(i);
                    if (view != null) {
                        int left = view.getLeft();
                        int right = view.getRight();
                        int mid = view.getMeasuredWidth() / 2;
                        if (left + mid >= 0 && right - mid <= rightBorder) {
                            break;
                        }
                        rightItemShow--;
                    }
                }
            }

            // An empty range means no item qualified. Example: positions 0 to 2 with none centred
            // leave leftItemShow at 2 and rightItemShow at 0, so nothing is reported.
            if (rightItemShow >= leftItemShow) {
                StringBuilder tips = new StringBuilder();
                for (int i = leftItemShow; i <= rightItemShow; i++) {
                    // An out-of-range position ends the method with no report. With an empty list,
                    // the layout manager's -1 positions end it here.
                    if (i < 0 || i >= playListAdapter.getItemCount()) {
                        return;
                    }
                    Playlist playlist = playListAdapter.getItem(i);
                    if (playlist != null) {
                        String gid = playlist.getGlobalId();
                        // Only ids not seen before go into the report, while the debug log lists
                        // every qualifying item.
                        boolean item = mExposedPlaylist.contains(gid);
                        if (!item) {
                            mExposedPlaylist.add(gid);
                            // Each new item adds gid:position and a comma; ids A at 2 and B at 3
                            // end up as A:2,B:3.
                            tips.append(gid);
                            tips.append(":");
                            tips.append(i);
                            tips.append(",");
                        }
                        if (DebugLog.isDebugEnabled()) {
                            DebugLog.d("wwhPlaylistExposea=12086", "" + (item ? "" : "") + "name:" + playlist.getListName() + " ** specialId:" + playlist.getSpecialId() + " ** globalId:" + playlist.getGlobalId() + " ** position:" + i);
                        }
                    }
                }
                if (!TextUtils.isEmpty(tips)) {
                    // Drops the trailing comma; the builder holds at least one entry here.
                    tips.deleteCharAt(tips.length() - 1);
                    // One statistic per check: the expose event built from getExposeRValue, with
                    // the fragment's source path as fo and the id list as svar1.
                    EasyTraceEvent easyTraceEvent = PlaylistStatHelper.buildExposeEvent(getExposeRValue(), "");
                    EasyTraceTask traceTask = new EasyTraceTask(easyTraceEvent);
                    traceTask.setFo(fragment.getSourcePath());
                    traceTask.setSvar1(tips.toString());
                    StatisticsReporter.report(traceTask);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Click collection is wrapped so any Throwable it throws cannot stop the click from being
        // handled.
        try {
            DataCollector.getInstance().collectClick(v);
        } catch (Throwable e) {
        }
        onClickImplOnAbsGuestPlayListDelegate(v);
    }

    public void onClickImplOnAbsGuestPlayListDelegate(View v) {
        int i = v.getId();
        // jo5 is the more tap. Types 3, 4 and 5 map to indexes 0, 1 and 2, and any other type
        // falls back to 0. The click is reported with the title, mode and user id before the
        // callback runs.
        if (i == R.id.jo5) {
            int type = 0;
            switch (getType()) {
                case 3:
                    type = 0;
                    break;
                case 4:
                    type = 1;
                    break;
                case 5:
                    type = 2;
                    break;
            }
            StatisticsReporter.report(
                    new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceKeys.GUEST_PLAYLIST_MORE_CLICK)
                            .setFt("" + getTitle())
                            .setSvar1("" + (guestMode ? "" : ""))
                            .setSvar2("" + mUserId));
            moreClick(type);
        } else if (i == R.id.jo3) {
            // jo3 passes getFt() to the callback's onSearch; nothing is reported for it here.
            searchItem(getFt());
        }
    }

    @Override
    public void release() {
        super.release();
    }

    /**
     * One title per type, with a shared default for other types. It is used for the header and in
     * the more and slide statistics.
     */
    private String getTitle() {
        switch (getType()) {
            case 3:
                return "";
            case 4:
                return "";
            case 5:
                return "";
            default:
                return "";
        }
    }

    /**
     * Builds the expose statistic's value from a guest-mode part followed by a type part.
     */
    private String getExposeRValue() {
        String tips = guestMode ? "" : "";
        switch (getType()) {
            case 3:
                tips += "";
                break;
            case 4:
                tips += "";
                break;
            case 5:
                tips += "";
                break;
            default:
                tips += "";
                break;
        }
        return tips;
    }

    @Override
    public boolean isNeedLoadData() {
        return false;
    }

    @Override
    public void loadData(long rid) {

    }

    /**
     * Guards expose() so its type event is sent once per instance, even if expose() runs again.
     */
    private boolean hasExposed = false;

    /**
     * A null or empty list shows the empty state for this type. A non-empty one attaches the
     * adapter, stores its size, refreshes the title with the current collect count and shows the
     * result state.
     */
    public void setData(ArrayList<Playlist> listAll) {
        if (listAll != null && listAll.size() > 0) {
            kgRecyclerView.setAdapter(playListAdapter);
            mTotalCount = listAll.size();
            playListAdapter.setPlaylists(listAll);
            setTitleViewSubStr(mCollectCount);
            loadResult(getType(), true, true);

            // When scrolling stops, this listener reports a slide event with the last visible
            // position.
            kgRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
                    super.onScrollStateChanged(recyclerView, scrollState);
                    if(scrollState == RecyclerView.SCROLL_STATE_IDLE){
                        // Only a list that can still move left or right reports a slide.
                        if (kgRecyclerView.canScrollHorizontally(1) || kgRecyclerView.canScrollHorizontally(-1)){
                            // Observable.just reads the last visible position at once, when
                            // scrolling stops; delaySubscription only postpones the report by one
                            // second. Example: stopping with item 7 last visible reports 7, even
                            // if the user moves on within that second.
                            Observable.just(layoutManager.findLastVisibleItemPosition())
                                    .delaySubscription(1000,TimeUnit.MILLISECONDS)
                                    .subscribe(new Action1() {
                                        @Override
                                        public void call(Object o) {
                                            reportExpose((Integer) o);
                                        }
                                        public void reportExpose(Integer integer){
                                            StatisticsReporter.report(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceKeys.GUEST_PLAYLIST_SLIDE)
                                                    .setFt("" + getTitle())
                                                    .setIvarr2("" + integer)
                                                    .setSvar1("" + (guestMode ? "" : ""))
                                                    .setSvar2("" + mUserId));
                                        }
                                    });
                        }
                    }
                }
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });
        } else {
            loadEmpty(getType());
        }
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void expose() {
        super.expose();
        // Only the first call reports. Types 3, 4 and 5 each send their own event with the mode
        // and user id, and any other type sends nothing but still sets the flag.
        if (!hasExposed) {
            hasExposed = true;
            switch (getType()) {
                case 3:
                    StatisticsReporter.report(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.GUEST_PLAYLIST_TYPE_3_EXPOSE)
                            .setSvar1("" + (guestMode ? "" : ""))
                            .setSvar2("" + mUserId));
                    break;
                case 4:
                    StatisticsReporter.report(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.GUEST_PLAYLIST_TYPE_4_EXPOSE)
                            .setSvar1("" + (guestMode ? "" : ""))
                            .setSvar2("" + mUserId));
                    break;
                case 5:
                    StatisticsReporter.report(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceKeys.GUEST_PLAYLIST_TYPE_5_EXPOSE)
                            .setSvar1("" + (guestMode ? "" : ""))
                            .setSvar2("" + mUserId));
                    break;
            }
        }
    }

    /**
     * Setting the collect count re-renders the title at once, using the total from the last
     * non-empty setData.
     */
    public void setCollectCount(int collectCount) {
        mCollectCount = collectCount;
        setTitleViewSubStr(mCollectCount);
    }

    private void setTitleViewSubStr(int collectCount) {
        if (playListAdapter == null) {
            return;
        }
        // Above zero, the title becomes styled text: the total in the Akrobat typeface at 16dp,
        // then the collect count formatted by SkinDrawableFactory.formatPlayCount. At zero or
        // below, a plain tip string with the total is shown instead.
        if (collectCount > 0) {
            SpannableStringBuilder spannable = new SpannableStringBuilder();

            SpannableString spTemp = new SpannableString(String.format(Locale.CHINA, "", getTotalCount()));
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(16, true);
            spTemp.setSpan(new CustomTypefaceSpan("", AkrobatFont.getInstance().getTypeface()), 0, spTemp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spTemp.setSpan(sizeSpan, 0, spTemp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.append(spTemp);

            spTemp = new SpannableString(String.format("", SkinDrawableFactory.formatPlayCount(collectCount)));
            int offset = spTemp.toString().contains("") || spTemp.toString().contains("") ? 1 : 0;
            spTemp.setSpan(new CustomTypefaceSpan("", AkrobatFont.getInstance().getTypeface()), 7, spTemp.length() - offset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.append(spTemp);
            spTemp = new SpannableString("");
            spannable.append(spTemp);
            itemTitleView.setTipSecondStr(spannable);
        } else {
            String s = String.format(Locale.CHINA, "", getTotalCount());
            itemTitleView.setTipStr(s);
        }
    }

    public void setOnItemClickListener(PlaylistAdapter.PlaylistActionListener listener) {
        if (playListAdapter != null) {
            playListAdapter.setActionListener(listener);
        }
    }

    /**
     * Zero until setData receives a non-empty list.
     */
    protected int getTotalCount() {
        if (playListAdapter == null) {
            return 0;
        }
        return mTotalCount;
    }

    public void notifyDataSetChanged() {
        if (playListAdapter != null) {
            playListAdapter.notifyDataSetChanged();
        }
    }


    public void setListDelegateInterface(ListDelegateCallback callback) {
        this.listDelegateInterface = callback;
    }

    /**
     * With no callback set, the more tap ends after its statistic.
     */
    private void moreClick(int type) {
        if (listDelegateInterface != null) {
            listDelegateInterface.onMoreClick(type);
        }
    }

    private void searchItem(String ft) {
        if (listDelegateInterface != null) {
            listDelegateInterface.onSearch(ft);
        }
    }

    /**
     * Shows the base failure state for this delegate's type.
     */
    public void setupLoadFail(){
        loadFail(getType());
    }

    /**
     * Lets owners run the exposure check without waiting for a scroll to settle; ids already
     * reported are skipped.
     */
    public void doPlaylistExpose() {
        doSpecialExpose();
    }
}
