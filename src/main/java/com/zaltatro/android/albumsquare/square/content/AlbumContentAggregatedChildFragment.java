/*
 * Reads a view type, keyword, sort type and singer name from the argument bundle and feeds them to
 * the base content fragment through getMode, getSourceId, getSourceType and getSourceTag. Two
 * static builders produce the matching bundles. onViewCreated copies the arguments into fields
 * before calling the base setup. Later callbacks use the same fields to decide whether to forward
 * page events over the default EventBus: cover and total updates and the first added conversation
 * go out only for sort type 2, and hiding the page posts a sync signal only for view type 8.
 */
package com.zaltatro.android.albumsquare.square.content;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.albumsquare.square.entity.AlbumNewConversation;
import com.zaltatro.android.albumsquare.square.event.AlbumConversationEvent;
import com.zaltatro.android.albumsquare.square.event.AlbumSyncSignal;
import com.zaltatro.android.albumsquare.square.event.AlbumUpdateAggregatedPageEvent;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;

import de.greenrobot.event.EventBus;

@FragmentId(id = 798418026)
public class AlbumContentAggregatedChildFragment extends AlbumContentBaseFragment implements
        ScrollableHelper.ScrollableContainer {

    /**
     * Keeps 5 only when there is no argument bundle; a bundle without "view_type" yields 0 from
     * getInt.
     */
    protected int viewType = 5;

    protected String keyword;

    protected int sortType;

    protected String singerName;

    /**
     * No "singer_name" is stored here, so getSourceTag returns null for fragments built this way.
     */
    public static Bundle createArguments(int viewType, String keyword, int sortType) {
        Bundle args = new Bundle();
        args.putInt("view_type", viewType);
        args.putString("key_word", keyword);
        args.putInt("sort_type", sortType);
        return args;
    }

    /**
     * Builds arguments with the view type fixed at 9 and the singer name stored, so getSourceTag
     * returns it.
     */
    public static Bundle createSingerArguments(String keyword, String singerName, int sortType) {
        Bundle args = new Bundle();
        args.putInt("view_type", 9);
        args.putString("key_word", keyword);
        args.putString("singer_name", singerName);
        args.putInt("sort_type", sortType);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (DebugLog.isDebug()) {
            DebugLog.log("AlbumContentAggregatedChildFragmentTAG","onCreate: ");
        }
    }

    @Override
    public void onNewBundle(Bundle bundle) {
        super.onNewBundle(bundle);

        if (DebugLog.isDebug()) {
            DebugLog.log("AlbumContentAggregatedChildFragmentTAG","onNewBundle: ");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (DebugLog.isDebug()) {
            DebugLog.log("AlbumContentAggregatedChildFragmentTAG","onViewCreated: ");
        }

        // Arguments are copied before super.onViewCreated, so the fields already hold the bundle
        // values if the base setup calls the getters below.
        if (getArguments() != null) {
            viewType = getArguments().getInt("view_type");
            keyword = getArguments().getString("key_word");
            sortType = getArguments().getInt("sort_type");
            singerName = getArguments().getString("singer_name");

            DebugLog.log("AlbumContentAggregatedChildFragmentTAG","onViewCreated: viewType = " + viewType
                    + ",keyword = " + keyword + ",sortType = " + sortType);
        }

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);

        // 禁止上拉加载
        refreshLayout.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    int getMode() {
        return viewType;
    }

    @Override
    String getSourceId() {
        return keyword;
    }

    @Override
    public void onTitleChanged(String title) {
        // Replacing keyword changes what getSourceId returns, so the repeated request for the
        // current pageIndex uses the new title.
        this.keyword = title;

        // 重新请求数据
        requestPageData(pageIndex, 0);
    }

    @Override
    protected int getSourceType() {
        return sortType;
    }

    @Override
    public void onCountChanged(String headerCoverUrl, int total) {
       // Only sort type 2 forwards the cover URL and total to subscribers; other sort types drop
       // the update.
       if (sortType == 2) {
           EventBus.getDefault().post(new AlbumUpdateAggregatedPageEvent(headerCoverUrl, total));

           DebugLog.log("AlbumContentAggregatedChildFragmentTAG","setAggregatedCoverAndTotal: headerCoverUrl = " + headerCoverUrl
                   + " ,total = " + total);
       }
    }

    @Override
    public void onPageHidden() {
        // Posting the sync signal is limited to view type 8.
        if (8 == viewType) {
            EventBus.getDefault().post(new AlbumSyncSignal());
        }
    }

    /**
     * Starts true and is cleared on the first post, so at most one conversation per fragment
     * instance is forwarded; later calls with sort type 2 are ignored.
     */
    private boolean topicSent = true;
    @Override
    public void onConversationAdded(AlbumNewConversation conversation) {
        if (sortType == 2 && topicSent) {
            topicSent = false;
            EventBus.getDefault().post(new AlbumConversationEvent(conversation));

            DebugLog.log("AlbumContentAggregatedChildFragmentTAG","setAggregateHeaderTopicInfo: data = " + conversation.toString());
        }
    }

    @Override
    public String getSourceTag() {
        return singerName;
    }

    /**
     * Hands the refresh layout to ScrollableHelper as the view whose scroll state it tracks.
     */
    @Override
    public View getScrollableView() {
        return refreshLayout;
    }
}
