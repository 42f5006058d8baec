package com.zaltatro.android.musiccircle.adapter2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.LikeInfo;
import com.zaltatro.android.app.common.comment.helper.CommentFollowManager;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.topic.entity.CommentEntityWithMusicInfo;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.denpant.callback.CommentAdCallback;
import com.zaltatro.android.musiccircle.Utils.CommentSupportHolder;
import com.zaltatro.android.musiccircle.Utils.DynamicItemBinder;
import com.zaltatro.android.musiccircle.bean.DynamicEntity;
import com.zaltatro.android.musiccircle.dynamic.LikeUsersLoader;
import com.zaltatro.android.musiccircle.widget.FriendRecommendCard;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.VideoBean;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.environment.UserPrefs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The list of a music circle page. Each row is a {@link ListEntry}: a dynamic (its type picked by
 * DynamicEntityHelper), the friend recommendation card (type 2), or a marker row without a
 * dynamic (type 23 header, 25 end row, 27 feed row). A dynamic row shows its author, time and
 * text, the like button, the follow button and, where the page enables them, its topic, circle
 * and recommendation entries; a click opens the dynamic's detail page and the avatar opens the
 * author's page. The last row carries the loading footer while the page loads more.
 */
public class DynamicListAdapter extends ListDataAdapter<ListEntry> {

    /** View tag key of a row's kind for exposure reports ("sv" for a shared video row). */
    public static final int TAG_TYPE = R.id.social_dynamic_tag_type;
    public static final int TAG_ITEM_TYPE = TAG_TYPE;
    /** View tag key set once a row's exposure was reported. */
    public static final int TAG_EXPOSED = R.id.social_dynamic_tag_exposed;

    private static final int TYPE_FRIEND_CARD = 2;
    private static final int TYPE_SHARE_VIDEO = 9;

    /** Which optional entries the rows show. */
    public static class ItemOptions {
        boolean topic;
        boolean circle;
        boolean recommend;

        public ItemOptions enableTopic(boolean enable) {
            topic = enable;
            return this;
        }

        public ItemOptions enableCircle(boolean enable) {
            circle = enable;
            return this;
        }

        public ItemOptions enableRecommend(boolean enable) {
            recommend = enable;
            return this;
        }
    }

    /** The page that shows the list. */
    public interface DynamicListCallback {
        ListView getListView();

        <T extends CommentEntityWithMusicInfo> void onLikeChanged(View likeView, T entity, boolean like);

        <T extends CommentEntityWithMusicInfo> void onItemActionClick(View actionView, T entity);

        void setHeaderVisible(boolean visible);
    }

    /** What the page does for the media and cards of the rows. */
    public interface RetweetActionListener {
        void onVideoClick(VideoBean video, View videoView, int position);

        /** A video row left the screen. */
        default void onVideoStop() {
        }

        /** The friend card asks for more friends. */
        default void onMoreClick() {
        }

        default void onExpand() {
        }

        default void onCollapse() {
        }
    }

    /** Fills the footer text of the last row while more rows load. */
    public interface FooterBinder {
        void onFooterBind(TextView footer);
    }

    protected final DelegateFragment fragment;
    protected final ItemOptions musicZoneHelper = new ItemOptions();
    protected DynamicListCallback listener;
    protected String pageTitle;
    /** The source ("fo") the page reports its actions under. */
    public String moduleName;

    private RetweetActionListener actionListener;
    private FooterBinder footerBinder;
    private DynamicItemBinder.CommentActionListener commentActionListener;
    private CommentUtils.FollowClickListener followClickListener;
    private CommentFollowManager followManager;
    private CommentAdCallback adCallback;
    private String topicId;
    private int ucenterPos;
    private int sourceType;
    private int constFlags;
    private boolean inCirclePage;
    private boolean showItemHeader;
    private boolean showLoadingFooter;
    private boolean hasNewDynamic;
    private boolean refreshFlag;
    private boolean likeState;

    private final AbsListView.RecyclerListener recycleListener = new AbsListView.RecyclerListener() {
        @Override
        public void onMovedToScrapHeap(View view) {
            if (actionListener != null && TextUtils.equals("sv", (CharSequence) view.getTag(TAG_TYPE))) {
                actionListener.onVideoStop();
            }
        }
    };

    public DynamicListAdapter(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    // ========== settings of the page ==========

    public void setListener(DynamicListCallback listener) {
        this.listener = listener;
    }

    public void setActionListener(RetweetActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setFooterBinder(FooterBinder footerBinder) {
        this.footerBinder = footerBinder;
    }

    public void setCommentActionListener(DynamicItemBinder.CommentActionListener listener) {
        this.commentActionListener = listener;
    }

    public void setFollowClickListener(CommentUtils.FollowClickListener listener) {
        this.followClickListener = listener;
    }

    public void setCommentManager(CommentFollowManager followManager) {
        this.followManager = followManager;
    }

    public void setAdCallback(CommentAdCallback adCallback) {
        this.adCallback = adCallback;
    }

    public void setFo(String fo) {
        this.moduleName = fo;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public void setUcenterPos(int ucenterPos) {
        this.ucenterPos = ucenterPos;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setConstFlags(int constFlags) {
        this.constFlags = constFlags;
    }

    /** Rows on a circle's own page leave out the entry to that circle. */
    public void setInCirclePage(boolean inCirclePage) {
        this.inCirclePage = inCirclePage;
    }

    public void setShowItemHeader(boolean showItemHeader) {
        this.showItemHeader = showItemHeader;
    }

    public void setShowLoadingFooter(boolean showLoadingFooter) {
        this.showLoadingFooter = showLoadingFooter;
    }

    public void setHasNewDynamic(boolean hasNewDynamic) {
        this.hasNewDynamic = hasNewDynamic;
    }

    /** Whether the recommended rows may show after a refresh. */
    public void setRefreshFlag(boolean refreshFlag) {
        this.refreshFlag = refreshFlag;
    }

    /** The result of the last like request: a failed one shows the rows' real states again. */
    public void setLikeState(boolean success) {
        this.likeState = success;
        if (!success) {
            notifyDataSetChanged();
        }
    }

    public AbsListView.RecyclerListener getRecycleListener() {
        return recycleListener;
    }

    // ========== rows ==========

    /** Shows these rows in place of the old ones. */
    public void setData(List<ListEntry> rows) {
        replaceItems(rows);
    }

    /** Appends the rows after a later page, or shows them in place of the old ones for the first page. */
    public void addItems(List<ListEntry> rows, boolean append) {
        if (!append) {
            clear();
        }
        appendItems(rows);
    }

    public void insert(int index, ListEntry row) {
        insertItem(index, row);
    }

    public void insert(int index, List<ListEntry> rows) {
        insertItems(index, rows);
    }

    public boolean hasItemType(int type) {
        for (ListEntry entry : items) {
            if (entry.getType() == type) {
                return true;
            }
        }
        return false;
    }

    /** The index of the first row of the trailing rows that hold no dynamic, or -1 when the last row is a dynamic. */
    public int findLastMvIndex() {
        int index = -1;
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).getData() instanceof DynamicEntity) {
                break;
            }
            index = i;
        }
        return index;
    }

    /** How many rows come before the trailing rows that hold no dynamic. */
    public int findSafeIndex() {
        int last = findLastMvIndex();
        return last < 0 ? items.size() : last;
    }

    /** Where rows that arrive on the side go: after the last dynamic row, 0 when there is none. */
    public int findInsertIndex() {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).getData() instanceof DynamicEntity) {
                return i;
            }
        }
        return 0;
    }

    /** Where the feed row goes: after the dynamics that the refresh brought, -1 to append it. */
    public int findFeedRowIndex() {
        int index = findLastMvIndex();
        return index > 0 ? index : -1;
    }

    public DynamicEntity findByKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        for (DynamicEntity entity : dynamics()) {
            if (key.equals(entity.id)) {
                return entity;
            }
        }
        return null;
    }

    public DynamicEntity findByUniqKey(String uniqKey) {
        if (TextUtils.isEmpty(uniqKey)) {
            return null;
        }
        for (DynamicEntity entity : dynamics()) {
            if (uniqKey.equals(entity.uniqKey)) {
                return entity;
            }
        }
        return null;
    }

    /** The row that shows the same dynamic (by its comment hash, else its unique key). */
    public DynamicEntity findSame(DynamicEntity other) {
        if (other == null) {
            return null;
        }
        for (DynamicEntity entity : dynamics()) {
            if (!TextUtils.isEmpty(other.chash) ? other.chash.equals(entity.chash)
                    : other.uniqKey != null && other.uniqKey.equals(entity.uniqKey)) {
                return entity;
            }
        }
        return null;
    }

    public boolean contains(DynamicEntity entity) {
        return findSame(entity) != null;
    }

    public boolean removeByUniqKey(String uniqKey) {
        DynamicEntity entity = findByUniqKey(uniqKey);
        if (entity == null) {
            return false;
        }
        removeItem(entity);
        return true;
    }

    /** Drops the dynamic with this id; false when no row has it. */
    public boolean removeById(String id) {
        DynamicEntity entity = findByKey(id);
        if (entity == null) {
            return false;
        }
        removeItem(entity);
        return true;
    }

    /** Drops every dynamic of this user. */
    public void removeByUserId(long userId) {
        Iterator<ListEntry> it = items.iterator();
        while (it.hasNext()) {
            Object data = it.next().getData();
            if (data instanceof DynamicEntity && String.valueOf(userId).equals(((DynamicEntity) data).userId)) {
                it.remove();
            }
        }
    }

    public void removeFriendCard(FriendRecommendCard card) {
        Iterator<ListEntry> it = items.iterator();
        while (it.hasNext()) {
            if (it.next().getData() == card) {
                it.remove();
            }
        }
    }

    /** With only the friend card left, the card goes too, so the page shows its empty view. */
    public void resetEmptyState() {
        if (!dynamics().iterator().hasNext()) {
            removeType(TYPE_FRIEND_CARD);
        }
    }

    /** After logging out no row stays marked as the user's own or liked by the user. */
    public void onLogout() {
        for (DynamicEntity entity : dynamics()) {
            if (entity.likeInfo != null) {
                entity.likeInfo.liked = false;
                entity.likeInfo.haslike = false;
            }
        }
        notifyDataSetChanged();
    }

    public void release() {
        clear();
        listener = null;
        actionListener = null;
        footerBinder = null;
    }

    // ========== counts ==========

    /** The comment count of the dynamic with this id, on its row and where it is retweeted. */
    public void updateSingerCount(String id, int count) {
        for (DynamicEntity entity : dynamics()) {
            if (TextUtils.equals(id, entity.id)) {
                entity.commentsNum = count;
            }
            if (entity.dynamicRetweeted != null && TextUtils.equals(id, entity.dynamicRetweeted.id)) {
                entity.dynamicRetweeted.commentsNum = count;
            }
        }
    }

    /** The retweet (forward) count of the dynamic with this id, where other rows retweet it. */
    public void updateRetweetCount(String id, int count) {
        for (DynamicEntity entity : dynamics()) {
            if (entity.dynamicRetweeted != null && TextUtils.equals(id, entity.dynamicRetweeted.id)) {
                entity.dynamicRetweeted.replyCount = count;
            }
        }
    }

    /** The like state of the dynamic with this unique key, where other rows retweet it. */
    public void updateRetweetLike(String uniqKey, int count, boolean liked) {
        for (DynamicEntity entity : dynamics()) {
            DynamicEntity inner = entity.dynamicRetweeted;
            if (inner != null && TextUtils.equals(uniqKey, inner.uniqKey)) {
                if (inner.likeInfo == null) {
                    inner.likeInfo = new LikeInfo();
                }
                inner.likeInfo.count = count;
                inner.likeInfo.likeCount = count;
                inner.likeInfo.liked = liked;
                inner.likeInfo.haslike = liked;
            }
        }
    }

    /** The code that the reports give the dynamic's kind: its source type, else its dt. */
    public String getDynamicTypeCode(DynamicEntity entity) {
        if (entity == null) {
            return "";
        }
        return !TextUtils.isEmpty(entity.sourceType) ? entity.sourceType : (entity.dt == null ? "" : entity.dt);
    }

    // ========== views ==========

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        ListEntry entry = getItemAt(position);
        if (entry.getData() instanceof FriendRecommendCard) {
            return 1;
        }
        return entry.getData() instanceof DynamicEntity ? 0 : 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListEntry entry = getItemAt(position);
        Object data = entry.getData();
        if (data instanceof FriendRecommendCard) {
            return ((FriendRecommendCard) data).getRootView();
        }
        if (!(data instanceof DynamicEntity)) {
            if (convertView == null) {
                convertView = new View(parent.getContext());
            }
            return convertView;
        }
        DynamicEntity entity = (DynamicEntity) data;
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(getLayoutRes(), parent, false);
        }
        ViewHolder holder = view.getTag() instanceof ViewHolder ? (ViewHolder) view.getTag() : new ViewHolder(view);
        view.setTag(holder);
        view.setTag(TAG_TYPE, entry.getType() == TYPE_SHARE_VIDEO ? "sv" : null);
        view.setTag(TAG_EXPOSED, null);

        bindHeader(view, holder, entity);
        bindOptionalEntries(view, holder);
        bindFooter(holder, position == items.size() - 1);
        view.setOnClickListener(v -> openDetail(entity, false, false));
        bindDynamicItem(position, view, holder, entity, holder.contentHolder);
        return view;
    }

    private void bindHeader(View view, ViewHolder holder, final DynamicEntity entity) {
        if (holder.avatarImage != null) {
            Glide.with(view.getContext()).load(entity.userPic).into(holder.avatarImage);
            holder.avatarImage.setOnClickListener(v -> {
                logProfileEntry(entity, entity.userId);
                openUserProfile(entity);
            });
        }
        if (holder.userNameView != null) {
            holder.userNameView.setText(entity.nickName);
        }
        if (holder.timeView != null) {
            holder.timeView.setText(entity.getDisplayTime(false));
        }
        TextView content = (TextView) view.findViewById(R.id.social_dynamic_content);
        if (content != null) {
            content.setText(entity.content);
            content.setVisibility(TextUtils.isEmpty(entity.content) ? View.GONE : View.VISIBLE);
        }
        if (holder.followView != null) {
            boolean self = String.valueOf(UserPrefs.getValidUserId()).equals(entity.userId);
            boolean followed = followManager != null && followManager.isFollowed(entity.userId);
            holder.followView.setVisibility(self || followed || entity.show_follow_button != 1 ? View.GONE : View.VISIBLE);
            holder.followView.setOnClickListener(v -> {
                if (followClickListener != null) {
                    followClickListener.onFollowClick(v, entity);
                } else if (listener != null) {
                    listener.onItemActionClick(v, entity);
                }
            });
        }
    }

    private void bindOptionalEntries(View view, ViewHolder holder) {
        if (!musicZoneHelper.topic) {
            if (holder.topicIcon != null) {
                holder.topicIcon.setVisibility(View.GONE);
            }
            if (holder.topicText != null) {
                holder.topicText.setVisibility(View.GONE);
            }
        }
        View circleEntry = view.findViewById(R.id.ijn);
        if (circleEntry != null && (!musicZoneHelper.circle || inCirclePage)) {
            circleEntry.setVisibility(View.GONE);
        }
        View recommendEntry = view.findViewById(R.id.mgn);
        if (recommendEntry != null && !musicZoneHelper.recommend) {
            recommendEntry.setVisibility(View.GONE);
        }
    }

    private void bindFooter(ViewHolder holder, boolean last) {
        if (holder.footer == null) {
            return;
        }
        boolean show = last && showLoadingFooter;
        holder.footer.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show && footerBinder != null && holder.footer instanceof TextView) {
            footerBinder.onFooterBind((TextView) holder.footer);
        }
    }

    /**
     * Binds what the kind of the dynamic adds: here its like button; subclasses bind more and may
     * give the view's other parts their own clicks.
     */
    public void bindDynamicItem(int position, View view, ViewHolder holder, final DynamicEntity entity,
                                CommentSupportHolder contentHolder) {
        if (contentHolder == null || contentHolder.leftLayout == null) {
            return;
        }
        boolean liked = isLiked(entity);
        int count = entity.likeInfo == null ? 0 : Math.max(entity.likeInfo.count, entity.likeInfo.likeCount);
        if (contentHolder.leftIcon != null) {
            contentHolder.leftIcon.setSelected(liked);
        }
        if (contentHolder.leftText != null) {
            contentHolder.leftText.setSelected(liked);
            contentHolder.leftText.setText(count > 0 ? String.valueOf(count) : "");
        }
        contentHolder.leftLayout.setOnClickListener(v -> onLikeClick(v, entity));
    }

    protected void onLikeClick(View view, DynamicEntity entity) {
        if (!UserPrefs.hasValidUser()) {
            NavigationUtils.startLoginFragment(view.getContext(), "音乐圈点赞");
            return;
        }
        doLike(view, entity);
    }

    /** Turns the like of the dynamic over on its row at once, then lets the page send it. */
    protected void doLike(View view, DynamicEntity entity) {
        boolean like = !isLiked(entity);
        if (like) {
            LikeUsersLoader.setLikedView(view, entity);
        } else {
            LikeUsersLoader.setUnlikedView(view, entity);
        }
        if (listener != null) {
            listener.onLikeChanged(view, entity, like);
        }
    }

    private static boolean isLiked(DynamicEntity entity) {
        return entity.likeInfo != null && (entity.likeInfo.liked || entity.likeInfo.haslike);
    }

    protected Integer getLayoutRes() {
        return R.layout.social_dynamic_item;
    }

    /** Shows the dynamic again after it changed. */
    public void refreshItem(DynamicEntity entity) {
        notifyDataSetChanged();
    }

    /**
     * Opens the dynamic's detail page; toScroll opens it at the comments. reload is for pages that
     * keep the detail in the list, where the detail page loads the dynamic anew.
     */
    public void openDetail(DynamicEntity entity, boolean reload, boolean toScroll) {
        if (entity == null || !(fragment instanceof AbsFrameworkFragment)) {
            return;
        }
        Bundle args = fragment.getArguments();
        String tabName = args == null ? "" : args.getString("tab_name");
        NavigationUtils.startDynamicCommentFragment((AbsFrameworkFragment) fragment, entity, false, "", "",
                true, toScroll, pageTitle, tabName, null);
    }

    protected void openUserProfile(DynamicEntity entity) {
        long userId;
        try {
            userId = Long.parseLong(entity.userId);
        } catch (NumberFormatException e) {
            return;
        }
        NavigationUtils.openUserProfileFrom(fragment, userId, 31, pageTitle);
    }

    protected void logProfileEntry(DynamicEntity entity, String userId) {
    }

    public boolean shouldShowCover() {
        return false;
    }

    /**
     * The user's own dynamic: its menu (delete and, where allowed, visibility) is on its detail
     * page, which this opens.
     */
    public void showSelfMenu(DynamicEntity entity, boolean allowDelete, boolean allowVisibility) {
        if (allowDelete || allowVisibility) {
            openDetail(entity, false, false);
        }
    }

    public void removeItem(DynamicEntity entity) {
        Iterator<ListEntry> it = items.iterator();
        while (it.hasNext()) {
            if (it.next().getData() == entity) {
                it.remove();
                return;
            }
        }
    }

    /**
     * Once no dynamic is left, drops the rows around them (header and end rows, not the friend
     * card); true when it dropped any.
     */
    public boolean removeTipRow() {
        if (dynamics().iterator().hasNext()) {
            return false;
        }
        boolean removed = false;
        Iterator<ListEntry> it = items.iterator();
        while (it.hasNext()) {
            if (!(it.next().getData() instanceof FriendRecommendCard)) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    private void removeType(int type) {
        Iterator<ListEntry> it = items.iterator();
        while (it.hasNext()) {
            if (it.next().getType() == type) {
                it.remove();
            }
        }
    }

    private Iterable<DynamicEntity> dynamics() {
        List<DynamicEntity> list = new ArrayList<>();
        for (ListEntry entry : items) {
            if (entry.getData() instanceof DynamicEntity) {
                list.add((DynamicEntity) entry.getData());
            }
        }
        return list;
    }
}
