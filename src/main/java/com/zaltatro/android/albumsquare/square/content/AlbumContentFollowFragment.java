/*
 * A mode-1 feed of album posts. Above the feed sits a horizontal strip of followed conversations,
 * which is added to the vertical list as a header once conversations arrive. initViews triggers
 * initExtras, which builds that header. onConversationsLoaded fills the header or hides it.
 * Event-bus signals control the feed: AlbumSignalEvent pauses playback, AlbumPositionEvent at
 * position 1 pauses or resumes it, and AlbumClearSignal reloads the data. The follow adapter
 * reports item actions back through the FollowActionListener methods at the end.
 */
package com.zaltatro.android.albumsquare.square.content;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.albumsquare.square.adapter.AlbumContentAdapter;
import com.zaltatro.android.albumsquare.square.adapter.AlbumFollowAdapter;
import com.zaltatro.android.albumsquare.square.adapter.ConversationAdapter;
import com.zaltatro.android.albumsquare.square.content.inter.ConversationClickListener;
import com.zaltatro.android.albumsquare.square.event.AlbumClearSignal;
import com.zaltatro.android.albumsquare.square.event.AlbumPositionEvent;
import com.zaltatro.android.albumsquare.square.event.AlbumSignalEvent;
import com.zaltatro.android.albumsquare.square.entity.AlbumContentEntity;
import com.zaltatro.android.albumsquare.square.entity.AlbumNewConversation;
import com.zaltatro.android.albumsquare.square.view.ShareVideoDialog;
import com.zaltatro.android.app.tabting.x.view.KGXRecycleView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 相册广场-关注
 */

@FragmentId(381213822)
public class AlbumContentFollowFragment extends AlbumContentBaseFragment implements AlbumFollowAdapter.FollowActionListener {

    /** The header that lists the followed conversations; added to the list once any exist. */
    private View contentLoading;
    /**
     * The "see all" link inside the header. It stays hidden until a non-empty conversation list
     * arrives, and then opens the full list of conversations.
     */
    private TextView moreText;

    /**
     * Created in createAdapter, with this page registered as its action listener.
     */
    private AlbumFollowAdapter followAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.log("album_log", "动态tab-关注页 onCreateView");
        return super.onCreateView(inflater,container,savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and released in onDestroy, so events can arrive while no view
        // exists. The handlers below therefore check dataHelper for null.
        // the base page's registration covers this class's handlers too (the bus registers the
        // whole class): only a missing one is added
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initViews(View v, Bundle savedInstanceState) {
        super.initViews(v, savedInstanceState);
        // Runs after the base setup, because the header it builds is inflated against
        // recyclerView.
        initExtras();

        // The cast requires refreshLayout to sit in a RelativeLayout. Zeroing both side margins
        // lets the feed span the full width.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)refreshLayout.getLayoutParams();

        layoutParams.leftMargin = 0;
        layoutParams.rightMargin = 0;

    }

    @Override
    protected void initExtras() {
        // Inflated with the list as parent so it gets fitting layout params, but it is not
        // attached. Attaching happens later through addHeaderView.
        contentLoading = LayoutInflater.from(getContext())
                .inflate(R.layout.ca, recyclerView, false);

        contentRecycler = (KGXRecycleView) contentLoading.findViewById(R.id.evx);
        moreText = (TextView) contentLoading.findViewById(R.id.evw);
        moreText.setVisibility(View.GONE);

        // A horizontal manager for the conversation strip only. The main feed uses the vertical
        // one from createLayoutManager.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false);
        contentRecycler.setLayoutManager(linearLayoutManager);

        headerAdapter = new ConversationAdapter();
        headerAdapter.setItemClickListener(new ConversationClickListener<AlbumNewConversation>() {
            @Override
            public void onItemClick(int position, AlbumNewConversation data) {
                // Reports the tapped conversation's id as svar1, then opens the aggregated page
                // with that conversation, the value 6 and the source label.
                StatisticsReporter.report(new StatisticsEvent(getActivity(), EasyTraceKeys.ALBUM_FOLLOW_CONVERSATION_CLICK).setSvar1(String.valueOf(data.getId())));
                AlbumContentAggregatedBaseFragment.launchWithConversation(getCurrentFragment(), 6,
                        data, "关注页");
            }
        });

        contentRecycler.setAdapter(headerAdapter);


    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false);
        return layoutManager;
    }

    @Override
    protected AlbumContentAdapter createAdapter(String clickEventId) {
        followAdapter = new AlbumFollowAdapter(this, clickEventId);
        followAdapter.setListener(this);
        return followAdapter;
    }


    public void onEventMainThread(AlbumSignalEvent e) {
        if (DebugLog.enabled) {
            DebugLog.log("AlbumContentBaseFragment", "AlbumListPauseEvent");
        }
        if (dataHelper != null) {
            dataHelper.pausePlay();
        }
    }

    public void onEventMainThread(AlbumPositionEvent e) {
        if (dataHelper == null) {
            return;
        }
        // Only position 1 concerns this page. For example, position 1 with enabled true resumes
        // playback and with enabled false pauses it. A position-0 event is ignored here.
        if (e.position == 1) {
            if (DebugLog.enabled) {
                DebugLog.log("AlbumContentBaseFragment", "AlbumPlayerEvent " + e.position + ", " + e.enabled);
            }
            if (e.enabled) {
                dataHelper.resumePlay();
            } else {
                dataHelper.pausePlay();
            }
        }
    }

    public void onEventMainThread(AlbumClearSignal e) {
        // A null event is dropped. Any real clear signal reloads the whole feed.
        if (e == null){
            return;
        }
        loadData();
    }

    @Override
    public void onConversationsLoaded(final List<AlbumNewConversation> conversations) {

        // The base page handles the list first; only then is the header shown or hidden.
        super.onConversationsLoaded(conversations);

        // For a null or empty list the header is only hidden and addHeaderView is not called.
        if (conversations == null || conversations.size() ==0) {
            contentLoading.setVisibility(View.GONE);
            
        } else {

            contentLoading.setVisibility(View.VISIBLE);

            adapter.addHeaderView(contentLoading);

            // The strip and the "see all" listener below share this same list, so the full view
            // shows exactly what was last loaded.
            headerAdapter.setConversations(conversations);
            moreText.setVisibility(View.VISIBLE);
            // The listener is replaced on every non-empty load, so it always carries the newest
            // list.
            moreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // click tracking must never break the click itself
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {}
                    StatisticsReporter.report(EasyTraceKeys.ALBUM_FOLLOW_ALL_CONVERSATION_CLICK);
                    AlbumContentAllConversationFragment.startWithTitle(getCurrentFragment(),
                            "关注的话题", conversations);
                }
            });

        }

    }




    @Override
    String getSourceId() {
        // No source id: the follow feed is not filtered by a source.
        return null;
    }

    @Override
    int getMode() {
        // The mode value picks this page's feed in the base page. The recommend page uses 0 and
        // the search tabs use 2, 3 and 4.
        return 1;
    }

    /**
     * Taps on the content body do nothing on this page.
     */
    @Override
    public void onContentClicked(AlbumContentEntity item) {

    }

    /**
     * Comment taps likewise have no action here.
     */
    @Override
    public void onCommentClicked(AlbumContentEntity item) {

    }

    @Override
    public void onShareClicked(AlbumContentEntity item) {
        // The share tap is reported with the article id as ivar1 before the dialog opens.
        StatisticsReporter.report(new StatisticsEvent(getActivity(), EasyTraceKeys.ALBUM_CONTENT_SHARE_CLICK)
                .setIvar1(item.getArticleId()));

        // True when the post's author id equals the signed-in user's id. The dialog receives this
        // flag along with the value 2.
        boolean is_myself = item.getUserId() == UserPrefs.getValidUserId();
        ShareVideoDialog shareVideoDialog = new ShareVideoDialog(getActivity(), item, 2, is_myself);
        shareVideoDialog.show();
    }

    @Override
    public void onLikeClicked(AlbumContentEntity item, int pos) {
        // Toggles the like. When is_like is 1 the call passes 0; for any other value it passes 1,
        // alongside the article id and list position.
        playAudio(item.article_id, pos, item.is_like == 1 ? 0 : 1);
    }

    @Override
    public void onFollowClicked(AlbumContentEntity item) {
        // Passes the poster's user id, not the article id, to onTopicChanged.
        onTopicChanged(item.userid);
    }

}
