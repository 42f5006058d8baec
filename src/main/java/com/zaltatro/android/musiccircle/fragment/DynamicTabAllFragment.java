/*
 * The "all" feed tab. It sets the shared feed presenter to feed type 1 and adds a list header that
 * holds a "new messages" tip. updateTopMsg and the CircleInfoBuilder event write into
 * topLeftEntry, and refresh redraws the tip from the message part of that entry. Becoming visible
 * resets badge and stat counters, posts refresh and badge events, and fetches recent users the
 * first time. Tapping the tip reports a statistic and opens MZDynamicInterestedFragment, with a
 * Throttle limiting repeated taps.
 */
package com.zaltatro.android.musiccircle.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.topic.entity.TopicTag;
import com.zaltatro.android.musiccircle.Utils.DynamicBadgeManager;
import com.zaltatro.android.musiccircle.Utils.DynamicStatManager;
import com.zaltatro.android.musiccircle.Utils.Throttle;
import com.zaltatro.android.musiccircle.bean.DynamicMenu;
import com.zaltatro.android.musiccircle.bean.DynamicTopLeftEntry;
import com.zaltatro.android.musiccircle.dynamic.DynamicContract;
import com.zaltatro.android.musiccircle.dynamic.DynamicFeedPresenter;
import com.zaltatro.android.musiccircle.dynamic.DynamicTopLeftPresenter;
import com.zaltatro.android.musiccircle.event.CircleBadgeRefreshEvent;
import com.zaltatro.android.musiccircle.event.CircleInfoBuilder;
import com.zaltatro.android.musiccircle.event.CirclePageInfo;
import com.zaltatro.android.musiccircle.event.CircleRefreshEvent;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

@FragmentId(372498199)
public class DynamicTabAllFragment extends DynamicTabFragment {
    private View headerView = null;
    private View newMsgView = null;
    private Throttle clickLimiter = null;
    private DynamicTopLeftPresenter presenter = null;

    /**
     * Makes fetchRecentUsers(TAB_INDEX) run only on the first time this instance becomes visible.
     */
    private boolean hasLoadedOnce = false;
    /**
     * Holds the message count and avatar read by updateMsgHeader, plus description and cover data
     * set from CircleInfoBuilder events.
     */
    private DynamicTopLeftEntry topLeftEntry = new DynamicTopLeftEntry();

    @Override
    protected void initHeaderView() {
        // The header is inflated without attaching it to the list (false), then added as a list
        // header. showNewMessageTip does nothing until this has run.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.cp2, listView, false);
        listView.addHeaderView(headerView);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        // onPageShown is called after viewCreated is set.
        onPageShown();
        // Until this line presenter is null, and CircleBadgeRefreshEvent is ignored while it is.
        presenter = new DynamicTopLeftPresenter(this);
    }

    /**
     * The cast throws ClassCastException if the base supplies any other presenter type.
     */
    @Override
    protected void configurePresenter(DynamicContract.DynamicPresenter presenter) {
        ((DynamicFeedPresenter) presenter).withFeedType(1);
    }

    @Override
    protected void updateTopMsg(int count, String avatarUrl) {
        topLeftEntry.setMsg(count, avatarUrl);
        // Redraws the tip right away with the new count and avatar.
        refresh();
    }

    /**
     * Count 0 stores name and description, and count 1 stores the cover. Any other count changes
     * nothing, but the tip is still redrawn.
     */
    public void onEventMainThread(CircleInfoBuilder infoBuilder) {
        switch (infoBuilder.getCount()) {
            case 0:
                topLeftEntry.setDesc(infoBuilder.getName(), infoBuilder.getDescription());
                break;
            case 1:
                topLeftEntry.setCircle(infoBuilder.getCover());
                break;
        }
        refresh();
    }

    /**
     * When the tab becomes visible, the order is: visibility callback, then reset of the top count
     * (skipped while a pure badge is shown), then stat reset.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            onVisibleChanged();
            if (!DynamicBadgeManager.getInstance().isPureBadgeShown()) {
                DynamicBadgeManager.getInstance().resetTopCount();
            }
            DynamicStatManager.getInstance().resetStat();
        }

        // Runs when the tab is shown and when it is hidden, so the notice flag always follows
        // visibility.
        DynamicBadgeManager.getInstance().setHasNotice(isVisibleToUser);
        if (isVisibleToUser) {
            DynamicBadgeManager.getInstance().reset();
            // Other subscribers are told to refresh the circle and its badge after the counters
            // are reset.
            EventBus.getDefault().post(new CircleRefreshEvent());
            EventBus.getDefault().post(new CircleBadgeRefreshEvent());
        }
        if (isVisibleToUser && !hasLoadedOnce) {
            hasLoadedOnce = true;
            DynamicBadgeManager.getInstance().fetchRecentUsers(DynamicBadgeManager.TAB_INDEX);
        }
    }

    @Override
    public void onEventMainThread(CirclePageInfo infoEvent) {
        super.onEventMainThread(infoEvent);
    }

    public void onEventMainThread(CircleBadgeRefreshEvent event) {
        if (presenter != null && DynamicBadgeManager.getInstance().isPureBadgeShown()) {
            // Refreshes recent users without the tab-index event, and only while a pure badge is
            // on screen.
            DynamicBadgeManager.getInstance().fetchRecentUsers(DynamicBadgeManager.TAB_NO_EVENT);
        }
    }

    public void refresh() {
        updateMsgHeader();
    }

    /**
     * A missing message is treated as count 0, which hides the tip.
     */
    public void updateMsgHeader() {
        DynamicTopLeftEntry.Msg msg = topLeftEntry.getMsg();
        if (msg == null) {
            showNewMessageTip(0, "");
        } else {
            showNewMessageTip(msg.getCount(), msg.getAvatar());
        }
    }

    /**
     * A count below 1 hides the tip. For example, count 3 sets the text to "3条新消息" ("3 new
     * messages"), loads the avatar with placeholder eo6 and shows the tip. newMsgView is looked up
     * once and cached.
     */
    private void showNewMessageTip(final int count, String avatarUrl) {
        if (headerView == null) {
            return;
        }

        if (newMsgView == null) {
            newMsgView = headerView.findViewById(R.id.mjl);
        }
        if (count < 1) {
            newMsgView.setVisibility(View.GONE);
            return;
        } else {
            ((TextView) newMsgView.findViewById(R.id.mjm)).setText(count + "条新消息");
        }

        ImageView avatarView = (ImageView) newMsgView.findViewById(R.id.l9u);
        Glide.with(this)
                .load(avatarUrl)
                .placeholder(R.drawable.eo6).into(avatarView);

        newMsgView.setVisibility(View.VISIBLE);
        // Each redraw sets a new listener, which replaces the one before it.
        newMsgView.setOnClickListener(new View.OnClickListener() {
            public void openInterestedPage(View v) {
                // The limiter is a field, so its state carries over across redraws that replace
                // the listener.
                if (clickLimiter == null) {
                    clickLimiter = new Throttle();
                }

                if (!clickLimiter.tryPass()) {
                    return;
                }

                // The statistic is reported before navigating, and only when the throttle lets the
                // tap through.
                StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.DYNAMIC_INTERESTED).setFo(getFo()));
                Bundle bundle = new Bundle();
                MZDynamicInterestedFragment.start(DynamicTabAllFragment.this, bundle);
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackView(v);
                } catch (Throwable e) {
                }
                openInterestedPage(v);
            }
        });
    }

    /**
     * Tag and menu selection are ignored on this tab.
     */
    @Override
    public void onTagSelected(TopicTag topicTag) {
    }

    @Override
    public void onMenuItemSelected(DynamicMenu menu, ArrayList<String> labels) {
    }

    @Override
    public int getThisPage() {
        return 121;
    }

    @Override
    protected int getFragmentId() {
        // Matches the @FragmentId value on this class.
        return 372498199;
    }

    @Override
    protected String getEmptyHint() {
        return "暂无好友动态\n点击关注更多，让你的动态更有趣";
    }
}
