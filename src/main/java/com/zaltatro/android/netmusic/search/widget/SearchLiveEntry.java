/*
 * Shows a live-room entry, an icon plus an underlined clickable title, for the current search
 * keyword inside a container supplied by attachTo. setKeyword runs the lookup when the search
 * fragment is dirty and enabled. It then passes the result to bindEntry, which reports the request
 * and posts showEntry or hideEntry to the UI thread. Every setKeyword with a non-empty key
 * schedules message 2 thirty seconds later on the fragment's work looper. LiveEntryHandler answers
 * it by calling setKeyword again, so the query repeats until a key is empty, the queue is cleared
 * or release runs. The title uses LiveEntrySpan with LiveLinkMovementMethod, and a tap opens the
 * room from currentEntry. entryCache takes show and finish calls across the lifecycle.
 */
package com.zaltatro.android.netmusic.search.widget;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.fanxing.live.KanLiveFragmentOut;
import com.zaltatro.android.app.player.entity.PlaySource;
import com.zaltatro.android.app.player.toppop.TopPopQueryHelper;
import com.zaltatro.android.app.player.toppop.TopPopReporter;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.MusicReportParams;
import com.zaltatro.android.netmusic.search.AbstractSearchResultPage;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.android.netmusic.search.callback.SearchPageCallback;
import com.zaltatro.android.netmusic.search.protocol.SearchSongResult;
import com.zaltatro.android.netmusic.search.trace.SearchTraceReporter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter2;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.fanxing.enterproxy.LiveRoomType;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.fanxing.router.LiveRoomEnterBuilder;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.lang.ref.WeakReference;

public class SearchLiveEntry {
    private View rootView;
    private TextView titleView;
    private ImageView iconView;
    /**
     * Stays true until setKeyword actually runs a lookup. Until then scheduleQuery does nothing.
     */
    private boolean firstLoad = true;
    private View anchorView;
    private SearchMainFragment searchFragment;
    /**
     * Limits the show trace to once until setReported(false) is called from outside.
     */
    private boolean reported;
    private boolean exposed;

    private SearchPageCallback playerInfo;
    private AbstractSearchResultPage searchDelegate;
    /**
     * Keyword of the last lookup actually run. openLiveRoom puts it into the source parameter.
     */
    private String sentKeyword = "";
    private String keyword = "";
    /**
     * Set by showEntry, even to null, and read by the span click and by showEntryIfVisible.
     */
    private SearchSongResult.SearchSongItem2 currentEntry;

    protected LiveEntryHandler handler;

    /**
     * searchFragment must be non-null and give a work looper. The entry's own view is inflated
     * here, before attachTo.
     */
    public SearchLiveEntry(AbstractSearchResultPage searchDelegate, SearchMainFragment searchFragment, SearchPageCallback playerInfo) {
        this.searchDelegate = searchDelegate;
        this.searchFragment = searchFragment;
        this.playerInfo = playerInfo;
        handler = new LiveEntryHandler(searchFragment.getWorkLooper(), this);
        initView();
    }

    public void setReported(boolean reported) {
        this.reported = reported;
    }

    // 代表接口查询关键字
    public void setKeyword(String key) {
        // The key is stored even when empty. An empty key returns before rescheduling, which stops
        // the 30-second loop.
        this.keyword = key;
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (searchFragment.isDirty && searchFragment.enabledFlag) {
            SearchSongResult result = new SearchSongResult();
            SearchSongResult.SearchSongItem2 searchSongItem2 = result.getLiveEntry(key, new PlaySource("search_list_page_res"));
            // sentKeyword changes only when a lookup really runs.
            sentKeyword = key;
            bindEntry(searchSongItem2);
            firstLoad = false;
        }
        //这里loop的作用是设置定时查询，隔30s查询一次
        handler.removeMessages(2);
        // The key travels in msg.obj so the handler repeats the same query. Removing first keeps
        // at most one message 2 pending.
        handler.sendMessageDelayed(handler.obtainMessage(2, key), 30000);
    }

    /**
     * 延时查询直播间入口信息
     */
    public void scheduleQuery(String keyword) {
        // No delayed query before the first real lookup or for an empty keyword.
        if (TextUtils.isEmpty(keyword) || firstLoad) {
            return;
        }
        // Replaces any pending query, including the 30-second one, so fast typing leaves only the
        // last keyword. It fires 500ms after the last call.
        handler.removeMessages(2);
        handler.sendMessageDelayed(handler.obtainMessage(2, keyword), 500);
    }

    /**
     * 取消延时查询
     */
    public void cancelPendingQuery() {
        // Null check covers calls made before the handler exists or after it is gone.
        if (handler != null) {
            handler.removeMessages(2);
        }
    }

    /**
     * 外部的一些回调
     */
    public void clearCache() {
        entryCache.finishShowDefault();
    }

    public void clearEntry() {
        // Only drops the reference. A later onResume or onRefresh will pass null to reportShow.
        currentEntry = null;
    }

    public void onStop() {
        // Stop and pause both end the reporter's show and drop the pending query, so no lookup
        // runs while the page is hidden.
        entryCache.finishShowDefault();
        cancelPendingQuery();
    }

    public void onResume() {
        showEntryIfVisible();
    }

    public void onPause() {
        entryCache.finishShowDefault();
        cancelPendingQuery();
    }

    public void onRefresh() {
        showEntryIfVisible();
    }

    private void showEntryIfVisible() {
        // Show is reported again only while the result view is visible.
        if (searchDelegate.isResultVisible()) {
            entryCache.reportShow(currentEntry);
        }
    }

    private void bindEntry(SearchSongResult.SearchSongItem2 entry) {
        // Guards the equals call below against a null keyword.
        if (TextUtils.isEmpty(keyword)) {
            keyword = "";
        }
        // The request is reported before the validity check, so empty results are counted too. The
        // last argument tells whether a room id was returned.
        if (entry != null) {
            entry.setRequestId(TopPopQueryHelper.generateRequestId());
            entry.setPageKey("search_list_page_res");
            TopPopReporter.reportRequest(entry, entry.getReportTag(), !TextUtils.isEmpty(entry.roomId));//请求
        }
        // Hides on no result, no room id, or an entry whose searchKeyword differs from the current
        // keyword. A stale response is never shown.
        if (entry == null || TextUtils.isEmpty(entry.roomId) || !keyword.equals(entry.searchKeyword)) {
            searchFragment.postToUiThread(new Runnable() {

                public void run() {
                    hideEntry();
                }
            });
            return;
        }
        // One search show trace per reset of reported. The Ums event below fires on every
        // successful bind.
        if (!reported) {
            SearchTraceReporter.traceEvent(new EasyTraceTask(searchFragment.getContext(), EasyTraceEvent.SEARCH_LIVE_ENTRY_SHOW).setSvar1(searchFragment.isResultViewVisible() ? "" : ""));
            reported = true;
        }
        UmsAgent.onEvent("fx_searchshow");
        searchFragment.waitForFragmentFirstStart();
        searchFragment.postToUiThread(new Runnable() {

            public void run() {
                if (entry == null || TextUtils.isEmpty(entry.roomId)) {
                    hideEntry();
                    return;
                }
                showEntry(entry, searchFragment);
            }
        });
    }

    private void initView() {
        // Inflated without a parent, so attachTo supplies WRAP_CONTENT params when adding it.
        rootView = LayoutInflater.from(KGApplication.getContext()).inflate(R.layout.cbr, null);
        titleView = (TextView) rootView.findViewById(R.id.amz);
        iconView = (ImageView) rootView.findViewById(R.id.ddq);
    }

    public void attachTo(ViewGroup game_control_layout, View anchorView) {
        this.anchorView = anchorView;
        // Detaches rootView from any earlier parent and empties the target container. The
        // container then holds only this entry.
        removeFromParent(game_control_layout);
        game_control_layout.addView(rootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public View getAnchorView() {
        return anchorView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void removeFromParent(ViewGroup game_control_layout) {
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        game_control_layout.removeAllViews();
    }

    public void showEntry(SearchSongResult.SearchSongItem2 entry, DelegateFragment searchFragment) {
        // currentEntry and exposed are set, and show is reported, even when the entry has no room.
        // Only the visible views depend on roomId.
        currentEntry = entry;
        if (entry != null && !TextUtils.isEmpty(entry.roomId)) {
            Glide.with(searchFragment)
                    .load(entry.coverUrl)
                    .placeholder(R.drawable.c82)
                    .into(iconView);
            updateTitle();
            titleView.setVisibility(View.VISIBLE);
            rootView.setVisibility(View.VISIBLE);
        }

        exposed = true;
        UmsAgent.onEvent("fx_music_search_exposure");
        entryCache.reportShow(entry);
        // Closes the APM measure started by the handler's recordTimePoint on the same enum and
        // index -2.
        ApmReporter2.getInstance().recordMin(ApmDataEnum.APM_FX_TING_SEARCH_LIVE_ENTRY, -2);
    }

    public boolean isExposed() {
        return exposed;
    }

    /**
     * 更新搜索链接文本
     */
    public void updateTitle() {
        // The width budget is computeTitleWidth minus the measured width of the fixed title text.
        // The keyword fills what remains.
        if (TextUtils.isEmpty(searchFragment.getSearchKeyword())) {
            return;
        }
        if (titleView == null) {
            return;
        }
        float maxWidth = playerInfo.computeTitleWidth()
                - measureTextWidth(titleView.getPaint(), "");
        // MIDDLE truncation keeps both the start and the end of a long keyword and puts the
        // ellipsis inside.
        String key = TextUtils.ellipsize(searchFragment.getSearchKeyword(), titleView.getPaint(), maxWidth, TextUtils.TruncateAt.MIDDLE).toString();
        SpannableStringBuilder bu = new SpannableStringBuilder("");
        bu.append("");
        bu.append(key);
        bu.append("\"");
        // setMovementMethod switches on focus and click flags, so they are turned off after it.
        // The transparent highlight hides the selection that the movement method sets on press.
        titleView.setMovementMethod(new LiveLinkMovementMethod());
        titleView.setHighlightColor(KGCommonApplication.getContext().getResources()
                .getColor(android.R.color.transparent));
        titleView.setFocusable(false);
        titleView.setClickable(false);
        titleView.setLongClickable(false);
        titleView.setText(buildTitleSpan(bu.toString(), true, false));
    }

    /**
     * The whole message gets one LiveEntrySpan, plus an UnderlineSpan when underLine is true.
     * highlightColor reads the same skin key as pressedColor.
     */
    protected SpannableStringBuilder buildTitleSpan(String msg, boolean underLine, boolean flag) {
        SpannableStringBuilder span = new SpannableStringBuilder("");
        span.append(msg);
        int length = span.length();
        if (underLine) {
            span.setSpan(new UnderlineSpan(), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        int normalColor = SkinManager2.getInstance().getColor("skin_headline_text", R.color.skin_headline_text);
        int pressedColor = SkinManager2.getInstance().getColor("skin_headline_pressed_text", R.color.skin_headline_pressed_text);
        int hlcolor = SkinManager2.getInstance().getColor("skin_headline_pressed_text", R.color.skin_headline_pressed_text);
        span.setSpan(new LiveEntrySpan(normalColor, pressedColor, hlcolor, underLine, flag), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * Each character's width is rounded up before summing, so the result is never below the real
     * width. For example, widths 3.2 and 4.1 give 4+5 = 9. Null or empty text gives 0.
     */
    public int measureTextWidth(Paint paint, String text) {
        int textSize = 0;
        if (text != null && text.length() > 0) {
            int len = text.length();
            float width[] = new float[len];
            paint.getTextWidths(text, width);
            for (int j = 0; j < len; j++) {
                textSize += (int) Math.ceil(width[j]);
            }
        } else {
            return 0;
        }
        return textSize;
    }

    /**
     * Also clears exposed and finishes the show report, so isExposed turns false whenever the
     * entry is hidden.
     */
    public void hideEntry() {
        if (titleView != null) {
            titleView.setVisibility(View.GONE);
        }
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
        exposed = false;
        entryCache.finishShowDefault();
    }

    /**
     * Drops every pending message and quits the looper the handler runs on, so no timed query can
     * run after this.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.getLooper().quit();
        }
        entryCache.finishShowDefault();
    }

    /**
     * Holds its owner weakly, so queued delayed messages do not keep the entry alive. A collected
     * owner makes the message a no-op.
     */
    public static class LiveEntryHandler extends SafeHandler {
        private WeakReference<SearchLiveEntry> owner;

        public LiveEntryHandler(Looper looper, SearchLiveEntry liveEntry) {
            super(looper);
            owner = new WeakReference<SearchLiveEntry>(liveEntry);
        }

        @Override
        public void handleMessage(Message msg) {
            // Message 2 is the only one handled. Calling setKeyword re-posts it, which makes the
            // repeat loop.
            if (msg.what == 2) {
                SearchLiveEntry entry = owner.get();
                if (entry == null) {
                    return;
                }
                String keyword = (String) msg.obj;
                // Starts the APM timing that showEntry closes with recordMin.
                ApmReporter2.getInstance().recordTimePoint(ApmDataEnum.APM_FX_TING_SEARCH_LIVE_ENTRY, -2);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_TING_SEARCH_LIVE_ENTRY, "", "2");
                entry.setKeyword(keyword);
            }
        }
    }

    /**
     * Tracks one pressed span per gesture. DOWN presses and selects the span under the finger.
     * MOVE off that span releases it. UP or CANCEL calls super only if the span is still pressed,
     * so a drag that leaves the span never clicks. Every event is consumed.
     */
    public class LiveLinkMovementMethod extends LinkMovementMethod {
        private LiveEntrySpan pressedSpan;

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                pressedSpan = findSpanAt(widget, buffer, event);
                if (pressedSpan != null) {
                    pressedSpan.setPressed(true);
                    Selection.setSelection(buffer, buffer.getSpanStart(pressedSpan), buffer.getSpanEnd(pressedSpan));
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                LiveEntrySpan current = findSpanAt(widget, buffer, event);
                if (pressedSpan != null && current != pressedSpan) {
                    pressedSpan.setPressed(false);
                    pressedSpan = null;
                    Selection.removeSelection(buffer);
                }
            } else {
                if (pressedSpan != null) {
                    pressedSpan.setPressed(false);
                    super.onTouchEvent(widget, buffer, event);
                }
                pressedSpan = null;
                Selection.removeSelection(buffer);
            }
            return true;
        }

        /**
         * Turns view coordinates into layout coordinates: it subtracts total padding and adds
         * scroll. For example, x=50 with left padding 10 and no scroll gives 40. It then finds the
         * line and the character offset and returns the first LiveEntrySpan covering that offset.
         */
        LiveEntrySpan findSpanAt(TextView widget, Spannable buffer, MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            LiveEntrySpan[] spans = buffer.getSpans(off, off, LiveEntrySpan.class);
            if (spans.length > 0) {
                return spans[0];
            }
            return null;
        }
    }

    /**
     * Inner class, so clicks read the outer searchFragment, currentEntry, sentKeyword and
     * searchDelegate.
     */
    public class LiveEntrySpan extends ClickableSpan {
        private int normalColor;
        private int pressedColor;
        private int highlightColor;
        private boolean pressed;
        private boolean underlined;
        private boolean flag;

        public LiveEntrySpan(int normalColor, int pressedColor, int hlcolor, boolean underlined, boolean flag) {
            this.normalColor = normalColor;
            this.pressedColor = pressedColor;
            this.highlightColor = hlcolor;
            this.underlined = underlined;
            this.flag = flag;
        }

        public void setPressed(boolean press) {
            pressed = press;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Colour follows the pressed flag set by LiveLinkMovementMethod, and underline follows
            // the constructor flag.
            ds.setColor(pressed ? pressedColor : normalColor);
            ds.setUnderlineText(underlined);
        }

        /**
         * Does nothing while MusicFeeUtils.isRestricted() is true. Otherwise it opens
         * KanLiveFragmentOut and then enters the room from currentEntry. liveMode 1 selects a PC
         * room, and any other value selects a mobile room.
         */
        public void openLiveRoom(View view) {
            if (!MusicFeeUtils.isRestricted()) {
                searchFragment.hasSearched = true;
                SearchTraceReporter.traceEvent(new EasyTraceTask(searchFragment.getContext(), EasyTraceEvent.SEARCH_LIVE_ENTRY_CLICK).setSvar1(searchFragment.isResultViewVisible() ? "" : ""));
                UmsAgent.onEvent("fx_searchclick");
                Bundle bundle = new Bundle();
                bundle.putBoolean("flag_new_instance", true);
                bundle.putString("source", "fx_click_ting_search_bubble");
                searchFragment.startFragmentFromRecent(KanLiveFragmentOut.class, bundle);
                Source source = Source.TING_SEARCH;
                // p1 is the last sent keyword, with "-" and the source stat appended only when the
                // stat is non-empty. For example, "abc" and "list" give "abc-list".
                source.setP1(sentKeyword + (!TextUtils.isEmpty(searchDelegate.getSourceStat()) ? ("-" + searchDelegate.getSourceStat()) : ""));
                LiveRoomEnterBuilder.obtain()
                        .setRoomId(currentEntry.roomId)
                        .setUserId(currentEntry.userId)
                        .setLiveRoomType(currentEntry.liveMode == 1 ? LiveRoomType.PC : LiveRoomType.MOBILE)
                        .setSource(source)
                        .setPlaybackFull(MusicReportParams.isTypeThree(currentEntry.sourceType), currentEntry.playbackId, currentEntry.searchKeyword, currentEntry.playbackName, "")
                        .setPlaybackRoomType(currentEntry.playbackRoomType)
                        .setEnterExtra(currentEntry.getEnterExtra())
                        .enter(searchFragment.getContext());
                TopPopReporter.reportClick(currentEntry);
            }
        }

        @Override
        public void onClick(View widget) {
            // A failure in click collection is swallowed so the room still opens.
            try {
                DataCollector.getInstance().collectClick(widget);
            } catch (Throwable e) {
            }
            openLiveRoom(widget);
        }
    }

    /**
     * One reporter for the object's whole life. Show reports and finishShowDefault calls from the
     * lifecycle methods all go to it.
     */
    TopPopReporter entryCache = new TopPopReporter();
}
