/*
 * Handles taps on discovery-feed items (opens, collects, likes, content clicks and follows) by
 * delegating to the base listener, updating bean state and the owning list, and reporting a
 * statistics event for each action. Like requests run on a background executor and follow requests
 * go through FollowHelper. Liked flags and counts change at once in onLikeClick, and the adapter's
 * follow ids change in the follow success callback. A three-slot ring buffer records recently
 * clicked beans of some types, and getRecentClickBeans empties it. The adapter and list view come
 * in through setters and must be set before rows can refresh; release drops them and the buffer.
 */
package com.zaltatro.android.netmusic.discovery.flow.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.utils.FollowHelper;
import com.zaltatro.android.netmusic.discovery.flow.adapter.DiscoveryFlowAdapter;
import com.zaltatro.android.netmusic.discovery.flow.banner.ad.AdProcessReleasable;
import com.zaltatro.android.netmusic.discovery.flow.stat.FlowStatKeys;
import com.zaltatro.android.netmusic.discovery.flow.zone.ZoneArticleUtils;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.AlbumBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.ArticleBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.BaseFlowBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.CommentBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.PicTextBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.SpecialBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.VideoBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.network.MomentCommentRequest;
import com.zaltatro.android.netmusic.discovery.flow.zone.ui.BaseFlowClickListener;
import com.zaltatro.android.netmusic.bills.special.superior.widget.FollowTextView;
import com.zaltatro.android.recommend.video.VideoFullPlayMatcher;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.statistics.event.StatEventFactory;
import com.zaltatro.common.statistics.trace.StatisticsItem;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.userCenter.FollowResult2;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ItemUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Adds like, follow and click tracing on top of the base listener, and release() is its
 * AdProcessReleasable hook that clears held references.
 */
public class FlowClickListener extends BaseFlowClickListener implements AdProcessReleasable {
    /**
     * Null until setAdapter; like refreshes and every follow-success update are skipped while it
     * is null.
     */
    private DiscoveryFlowAdapter adapter;
    /**
     * List whose single rows ItemUtils.refreshItem redraws after a like or follow; set through
     * setListView.
     */
    private ListView listView;
    /**
     * User id of the most recent follow attempt, -1 before any; follow overwrites it before the
     * request is even sent.
     */
    private long lastUserId = -1;
    /**
     * Count of new beans written to the ring buffer; its value modulo 3 picks the next slot, so
     * the fourth distinct bean overwrites the first. clearClickBeans resets it to 0.
     */
    private int clickBeanIndex = 0;
    // Ring buffer of the last three clicked beans
    private BaseFlowBean[] recentClickBeans = new BaseFlowBean[3];

    public FlowClickListener(DelegateFragment context) {
        super(context);
    }

    @Override // com.zaltatro.android.netmusic.discovery.flow.zone.ui.BaseFlowClickListener
    public void setCustomIdentifier(BaseFlowBean data) {
        // The type name becomes the custom identifier in the fragment's arguments, with title
        // appending turned off; an empty or null type name yields an empty identifier rather than
        // the text null.
        String time = data.getTypeName();
        this.fragment.getArguments().putBoolean("key_identifier_append_title", false);
        this.fragment.getArguments().putString("key_custom_identifier", "" + (!TextUtils.isEmpty(time) ? "" + time : ""));
    }

    @Override // com.zaltatro.android.netmusic.discovery.flow.zone.ui.BaseFlowClickListener
    protected void handleFollowedUser(BaseFlowBean data) {
        // Base handling runs first, then the tap on an already-followed user is traced with the
        // bean's type name as source.
        super.handleFollowedUser(data);
        traceFollowedUserClick(data);
    }

    @Override // com.zaltatro.android.netmusic.discovery.flow.zone.ui.BaseFlowClickListener
    public void onItemClick(BaseFlowBean data, boolean isCollect, View parent) {
        super.onItemClick(data, isCollect, parent);
        // Collect taps and plain opens report different events; either way the bean is then
        // offered to the recent-click buffer.
        if (!isCollect) {
            traceItemClick(data);
        } else {
            traceCollect(data);
        }
        addClickBean(data);
    }

    protected void addClickBean(BaseFlowBean data) {
        // Beans of types 5, 6, 10 and 4 are recorded; other types leave the buffer untouched.
        if (data != null && data.type == 5 || data.type == 6 || data.type == 10 || data.type == 4) {
            // One timestamp serves both the refresh and insert paths below, so the sort in
            // getRecentClickBeans orders by this click.
            long lastClickTime = System.currentTimeMillis();
            boolean isExists = false;
            BaseFlowBean[] arr$ = this.recentClickBeans;
            int len$ = arr$.length;
            int i$ = 0;
            while (true) {
                if (i$ >= len$) {
                    break;
                }
                BaseFlowBean bean = arr$[i$];
                // Beans match by unique key, not identity; a repeat click on a held item just
                // refreshes its clickTime, so it never takes a second slot.
                if (bean == null || !data.getUniqueKey().equals(bean.getUniqueKey())) {
                    i$++;
                } else {
                    bean.clickTime = lastClickTime;
                    isExists = true;
                    break;
                }
            }
            if (!isExists) {
                // Example: with clickBeanIndex at 4, index is 1, replacing the bean written
                // second, the oldest insertion among the three then held.
                int index = this.clickBeanIndex % 3;
                if (DebugLog.isDebug) {
                    DebugLog.log("FlowClickListener", "addClickBean index:" + index);
                }
                data.clickTime = lastClickTime;
                this.recentClickBeans[index] = data;
                this.clickBeanIndex++;
            }
        }
    }

    public void clearClickBeans() {
        // Empties every slot and restarts the write index, so the next new bean goes into slot 0.
        for (int i = 0; i < this.recentClickBeans.length; i++) {
            this.recentClickBeans[i] = null;
        }
        this.clickBeanIndex = 0;
    }

    /**
     * Returns the held beans newest click first and then clears the buffer, so each bean is handed
     * out once; an immediate second call returns an empty list.
     */
    public List<BaseFlowBean> getRecentClickBeans() {
        List<BaseFlowBean> recentClickBeanList = new ArrayList<>();
        for (BaseFlowBean bean : this.recentClickBeans) {
            if (bean != null) {
                recentClickBeanList.add(bean);
            }
        }
        // Most recently clicked first
        Collections.sort(recentClickBeanList, new Comparator<BaseFlowBean>() {
            @Override
            public int compare(BaseFlowBean bean1, BaseFlowBean bean2) {
                return (int) (bean2.clickTime - bean1.clickTime);
            }
        });
        // The reset comes after the beans were copied and sorted, so the returned list is
        // unaffected by it.
        clearClickBeans();
        return recentClickBeanList;
    }

    @Override // com.zaltatro.android.netmusic.discovery.flow.zone.ui.BaseFlowClickListener
    public void onLikeClick(final BaseFlowBean data, View parent) {
        boolean startPush;
        boolean startPush2 = false;
        // Types 9 and 10 are liked through the base listener after a login check, with the action
        // source cleared, and report the base-like event instead of taking the local toggle below.
        if (data.type == 9 || data.type == 10) {
            if (!checkLogin("")) {
                return;
            }
            data.setActionSource("");
            super.onLikeClick(data, parent);
            traceBaseLike(data);
            return;
        }
        // A failed login check returns before any request or state change.
        if (!checkLogin("")) {
            return;
        }
        // For the remaining types the request is posted to the background executor, and the caller
        // goes straight on to the local toggle without waiting for its result.
        if (data.type == 5) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    ZoneArticleUtils.likeArticle("" + data.contentId, FlowClickListener.this.fragment.getSourcePath() + data.getTypeName());
                }
            });
            startPush = true;
        } else if (data.type == 8 && (data instanceof CommentBean)) {
            final CommentBean commentBean = (CommentBean) data;
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    ZoneArticleUtils.likeComment("" + data.feedId, commentBean.commentId, FlowClickListener.this.fragment.getSourcePath() + data.getTypeName());
                }
            });
            startPush = true;
        } else {
            startPush = likeMoment(data);
        }
        // startPush means a request was posted; the liked flag and count flip immediately, so
        // liked with count 10 becomes unliked with 9 before the request finishes.
        if (startPush) {
            if (data.liked) {
                data.likeCount--;
                data.liked = false;
                this.fragment.showToast("");
            } else {
                data.likeCount++;
                data.liked = true;
                this.fragment.showToast("");
            }
            // The whole adapter is notified, and then the single row found by its position tag is
            // refreshed on its like view.
            notifyAdapter();
            traceLike(data);
            if (parent != null) {
                // The position tag is read only when it holds an Integer; views without it skip
                // the row refresh.
                if (parent.getTag(R.id.flow_item_position) instanceof Integer) {
                    startPush2 = true;
                }
                if (startPush2) {
                    ItemUtils.refreshItem(this.listView, ((Integer) parent.getTag(R.id.flow_item_position)).intValue(), R.id.flow_like);
                }
            }
        }
    }

    private boolean likeMoment(BaseFlowBean data) {
        // Types 7, 6 and 4 are sent as moments by feed id; any other type returns false and the
        // caller changes nothing.
        if (data.type == 7 || data.type == 6 || data.type == 4) {
            // A feed id of zero or less sends no request; when hosted by DiscoveryFlowFragment the
            // like is stored as pendingAction 1 and handed to the fragment, and returning false
            // keeps onLikeClick from toggling local state.
            if (data.feedId <= 0) {
                if (this.fragment instanceof DiscoveryFlowFragment) {
                    data.pendingAction = 1;
                    ((DiscoveryFlowFragment) this.fragment).handlePendingAction(data);
                }
                return false;
            }
            requestLike(data);
            return true;
        }
        return false;
    }

    /**
     * Static and touching no listener state, it posts a moment like whose whole work, including
     * building the message, runs on the background executor.
     */
    public static void requestLike(final BaseFlowBean data) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                String content = null;
                // Moment types send the bean's text (PicTextBean content, VideoBean description,
                // or empty for other classes); any other type sends null content.
                if (data.type == 7 || data.type == 6 || data.type == 4) {
                    String entityContent = "";
                    if (data instanceof PicTextBean) {
                        entityContent = ((PicTextBean) data).content;
                    } else if (data instanceof VideoBean) {
                        entityContent = ((VideoBean) data).description;
                    }
                    content = ZoneArticleUtils.buildMsgInfo(data.type, data.contentId, entityContent);
                }
                MomentCommentRequest requester = new MomentCommentRequest("kugouaccountlike");
                // The feed id goes in as both of the first two arguments, along with the owner's
                // user id.
                CommentResult addResult = requester.requestComments("" + data.feedId, "" + data.feedId, data.userId, content);
                // A video record is saved only for a VideoBean whose result is non-null with
                // status 1; failures and other beans save nothing.
                if ((data instanceof VideoBean) && addResult != null && addResult.status == 1) {
                    VideoFullPlayMatcher.saveRecord(4, (int) ((VideoBean) data).videoId, ((VideoBean) data).videoTitle, data.getActionSource());
                }
            }
        });
    }

    @Override // com.zaltatro.android.netmusic.discovery.flow.zone.ui.BaseFlowClickListener
    protected void onContentClick(View render, BaseFlowBean data) {
        super.onContentClick(render, data);
        // Tracing follows the base handling: type 9 reports a content click, types 7 and 8 a feed
        // click, and other types report nothing here.
        if (data.type == 9) {
            traceContentClick(data);
        } else if (data.type == 7 || data.type == 8) {
            traceFeedClick(data);
        }
    }

    @Override // com.zaltatro.android.netmusic.discovery.flow.zone.ui.BaseFlowClickListener
    protected void onFollowClick(View followView, BaseFlowBean data) {
        // Defaults to following; only a FollowTextView can report an existing follow, which routes
        // the tap to handleFollowedUser instead.
        boolean z = true;
        if (followView instanceof FollowTextView) {
            z = !((FollowTextView) followView).isFollowed();
        }
        if (z) {
            // The row position comes from the view's tag, or -1 when it is absent, which later
            // suppresses the single-row refresh.
            follow(data, followView.getTag(R.id.flow_item_position) instanceof Integer ? ((Integer) followView.getTag(R.id.flow_item_position)).intValue() : -1);
        } else {
            handleFollowedUser(data);
        }
    }

    public long getLastUserId() {
        return this.lastUserId;
    }

    public void setLastUserId(long lastUserId) {
        this.lastUserId = lastUserId;
    }

    /**
     * A null bean is ignored; otherwise lastUserId is set first, and the follow event is traced
     * only when FollowHelper.followUser returns non-null.
     */
    protected void follow(final BaseFlowBean data, final int position) {
        if (data == null) {
            return;
        }
        this.lastUserId = data.userId;
        if (FollowHelper.followUser(this.fragment, data.userId, 0, new FollowHelper.FollowCallback() {
            @Override // com.zaltatro.android.common.utils.FollowHelper.FollowCallback
            public void onSuccess(FollowResult2 result2, long size) {
                // Every success step, the stat report included, sits behind the adapter check, so
                // a success arriving after release() changes and reports nothing.
                if (FlowClickListener.this.adapter != null) {
                    // The user id is passed to both addFollowId and addUnfollowId before the full
                    // refresh.
                    FlowClickListener.this.adapter.addFollowId(data.userId);
                    FlowClickListener.this.adapter.addUnfollowId(data.userId);
                    FlowClickListener.this.adapter.notifyDataSetChanged();
                    FlowClickListener.this.traceFollowStat(data, size);
                    if (position >= 0) {
                        ItemUtils.refreshItem(FlowClickListener.this.listView, position, com.zaltatro.common.R.id.kg_flow_follow);
                    }
                }
            }

            @Override // com.zaltatro.android.common.utils.FollowHelper.FollowCallback
            public void onFailure(long size) {
            }
        }) != null) {
            traceFollow(data);
        }
    }

    protected void traceFollowStat(BaseFlowBean data, long size) {
        // A generic event is built first and replaced by a type-specific one for videos, articles,
        // specials and albums; the follow-result size is always the third argument, and video,
        // special and album events also carry their entity id.
        StatisticsEvent item = StatEventFactory.create("", "/\u4e50\u5e93/\u9177\u72d7\u53f7/\u5176\u4ed6", String.valueOf(size));
        if (data instanceof VideoBean) {
            item = StatEventFactory.create("", "", String.valueOf(size)).setIvar1(String.valueOf(((VideoBean) data).videoId));
        } else if (data instanceof ArticleBean) {
            item = StatEventFactory.create("", "/\u4e50\u5e93/\u9177\u72d7\u53f7/\u6587\u7ae0", String.valueOf(size));
        } else if (data instanceof SpecialBean) {
            item = StatEventFactory.create("", "", String.valueOf(size)).setCustom("special_id", String.valueOf(((SpecialBean) data).specialId));
        } else if (data instanceof AlbumBean) {
            item = StatEventFactory.create("", "", String.valueOf(size)).setCustom("scid_albumid", String.valueOf(((AlbumBean) data).albumId));
        }
        StatisticsReporter.report(item);
    }

    protected void traceItemClick(BaseFlowBean data) {
        // Unlike traceEvent, this reports through StatisticsReporter, adds ivar1, and builds its
        // source from the fragment's source path and the bean's source name.
        EasyTraceTask traceTask = new EasyTraceTask(FlowStatKeys.ITEM_CLICK);
        traceTask.setSource(this.fragment.getSourcePath() + data.sourceName);
        traceTask.setIvar1(data.statIvar1);
        traceTask.setSvar1(data.getTypeName());
        traceTask.setSvar2(data.statSvar2);
        StatisticsReporter.report(traceTask);
    }

    protected void traceFollow(BaseFlowBean data) {
        traceEvent(data, FlowStatKeys.FOLLOW, "");
    }

    protected void traceFollowedUserClick(BaseFlowBean data) {
        String time = data.getTypeName();
        traceEvent(data, FlowStatKeys.FOLLOWED_USER_CLICK, "" + time + "");
    }

    protected void traceCollect(BaseFlowBean data) {
        traceEvent(data, FlowStatKeys.COLLECT, "");
    }

    protected void traceLike(BaseFlowBean data) {
        traceEvent(data, FlowStatKeys.LIKE, "");
    }

    protected void traceBaseLike(BaseFlowBean data) {
        traceEvent(data, FlowStatKeys.BASE_LIKE, "");
    }

    protected void traceFeedClick(BaseFlowBean data) {
        traceEvent(data, FlowStatKeys.FEED_CLICK, "");
    }

    protected void traceContentClick(BaseFlowBean data) {
        traceEvent(data, FlowStatKeys.CONTENT_CLICK, "");
    }

    /**
     * Shared by the single-event helpers above, it sends the caller's source, the bean's type name
     * as svar1 and its statSvar2 through BackgroundServiceUtil.
     */
    protected void traceEvent(BaseFlowBean data, StatisticsItem key, String source) {
        EasyTraceTask traceTask = new EasyTraceTask(key);
        traceTask.setSource(source);
        traceTask.setSvar1(data.getTypeName());
        traceTask.setSvar2(data.statSvar2);
        BackgroundServiceUtil.trace(traceTask);
    }

    public void setAdapter(DiscoveryFlowAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Null-safe full refresh used after a like toggle.
     */
    private void notifyAdapter() {
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Must be set before like or follow taps can refresh a single row.
     */
    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /** The page goes: the clicks kept and the list and adapter are let go. */
    @Override
    public void release() {
        clearClickBeans();
        // Follow success callbacks still pending test this field, so nulling it makes them skip
        // their updates.
        this.adapter = null;
        this.listView = null;
    }
}
