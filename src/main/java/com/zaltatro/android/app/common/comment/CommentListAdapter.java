/*
 * Feeds a ListView with comments kept in three groups: pinned, hot and the rest. Each non-empty
 * group takes one title row followed by its comments. sectionSize, getItemViewType and
 * getItemByPosition turn a row position into a title string or a CommentEntity, and getView binds
 * either a comment row or a title row from that result. Row views send each click through the
 * DataCollector click tracker and then to actionListener, and the shared listeners read the
 * comment from the clicked view's tag. Most methods that change the groups leave the refresh to
 * the caller, and expanded-text state lives in expandedPositions and expandedStates until
 * clearCache or release empties it.
 */
package com.zaltatro.android.app.common.comment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.addplaylist.entity.ItemState;
import com.zaltatro.android.app.common.comment.addplaylist.widget.CmtInsertPlaylistView;
import com.zaltatro.android.app.common.comment.addplaylist.widget.DynInsertPlaylistView;
import com.zaltatro.android.app.common.comment.entity.CmtReplyEntity;
import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.helper.CommentAvatarLoader;
import com.zaltatro.android.app.common.comment.helper.CommentFollowManager;
import com.zaltatro.android.app.common.comment.helper.CommentLevelBadge;
import com.zaltatro.android.app.common.comment.helper.CommentSkinColors;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.common.comment.widget.CmtNickNameSpan;
import com.zaltatro.android.app.common.comment.widget.CommentMenuPopup;
import com.zaltatro.android.app.common.comment.widget.CommentSupportIcon;
import com.zaltatro.android.app.common.comment.widget.CommentSupportText;
import com.zaltatro.android.app.common.comment.widget.CommentUserNameTextView;
import com.zaltatro.android.app.common.comment.widget.ExpandableTextViewLayout;
import com.zaltatro.android.app.common.comment.widget.ExpandableTextViewReplyLayout;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.player.comment.CommentsListFragment;
import com.zaltatro.android.app.player.comment.adapter.holder.SongCommentAdProcessor;
import com.zaltatro.android.app.player.comment.data.CommentConfig;
import com.zaltatro.android.app.player.comment.data.CommentMenuHelper;
import com.zaltatro.android.app.player.comment.data.CommentPopupHelper;
import com.zaltatro.android.app.player.comment.data.CommentStatUtil;
import com.zaltatro.android.app.player.comment.emoji.EmojiFacePreviewFragment;
import com.zaltatro.android.app.player.comment.format.CommentTextFormatter;
import com.zaltatro.android.app.player.comment.views.AbsCommentAdapter;
import com.zaltatro.android.app.player.comment.views.CmtKtvOpusBoxView;
import com.zaltatro.android.app.player.comment.views.CommentAdapterContract;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.common.adapter.CommentListCallback;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.GlobalIdUtils;
import com.zaltatro.android.common.gifcomment.search.GifSearchDialog;
import com.zaltatro.android.common.utils.DataChecks;
import com.zaltatro.android.common.widget.KGCircularImageViewWithLabel;
import com.zaltatro.android.denpant.PendantUtils;
import com.zaltatro.android.denpant.callback.CommentAdCallback;
import com.zaltatro.android.denpant.callback.PendantViewCallback;
import com.zaltatro.android.denpant.widget.AvatorPendantLayout;
import com.zaltatro.android.musiccircle.bean.DynamicEntity;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.discovery.flow.banner.ad.AdProcessReleasable;
import com.zaltatro.android.netmusic.discovery.flow.zone.ui.ImgPreviewActivity;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.badge.MessageSpanBuilder;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinBasicTransIconBtn;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.ViewHolderUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Title rows use view types 1 to 3 and comment rows type 0, so getViewTypeCount reports four
 * types. The counting, lookup and bulk update methods walk the groups in allGroups order: pinned,
 * hot, normal.
 */
public class CommentListAdapter extends AbsCommentAdapter implements CommentAdapterContract, AdProcessReleasable {
    /**
     * Created in the constructor with translucent text colour and returned by
     * getCommentViewBinder; getView hands it each comment's level, VIP and auth data to style the
     * name, avatar and divider views.
     */
    protected CommentLevelBadge levelBadge = null;
    protected CommentUtils mediaHelper = null;
    protected CommentFollowManager commentHelper = null;
    /**
     * Receiver of the row actions (user, like, oppose, reply, share, report, down, video); every
     * click path checks it for null first, so with none set a click only reaches the click
     * tracker.
     */
    protected CommentActionListener actionListener;
    protected OnPopupDismissListener commentCallback;
    protected CommentUtils.FollowClickListener followClickListener;
    protected SongCommentAdProcessor.AdActionListener replyProvider;
    protected CommentEntity adComment;
    /**
     * Read by bindReplyButton, which shows the reply icon only when this is the empty string, so
     * null here hides it; also passed to follow-button and fan-badge binding.
     */
    protected String filterText = null;

    protected DelegateFragment fragment = null;

    protected View footerView;
    /**
     * Count shown in the all-comments title. It is set from outside and moved by one with the
     * increment and decrement methods, never recomputed from the groups, so it can differ from the
     * number of comment rows.
     */
    protected int totalCount = 0;
    protected boolean showAction = true;
    /**
     * Set through setListType. Values 1 and 3 pick comment wording for titles and toasts and any
     * other value the barrage wording; 2 and 3 turn on isSpecialMode, and 2 alone turns on
     * isCompactMode.
     */
    protected int listType = 1;
    public boolean showHeader = true;
    protected boolean loadingMore = false;
    protected String sourceId;
    protected Context context;
    protected ListView listView;
    protected CommentListCallback expandAdapter;
    protected boolean isSpecialMode;
    protected boolean isCompactMode;
    protected boolean singleMode;

    protected CommentAdCallback avatarPendantListener = null;
    /**
     * Map of string sets handed to the playlist views' exposure calls; clearExpandedStates empties
     * each set and then the map, both on release and on clearCache.
     */
    private HashMap<String, HashSet<String>> expandedStates = new HashMap<>();
    protected CommentEntity selectedEntity;
    /**
     * Passed with the row position into the expandable text layouts' bind and bindContent calls;
     * clearCache empties it together with expandedStates.
     */
    protected SparseBooleanArray expandedPositions;
    public CmtKtvOpusBoxView.BoxItemClickCallBack boxItemClickCallback;
    //用于展示区分热评和所有评论的    分割条目类型
    protected final int VIEW_TYPE_CURRENT = 1;
    protected final int VIEW_TYPE_HOT = 2;
    protected final int VIEW_TYPE_ALL = 3;
    /**
     * Every row that is neither row 0 nor a group boundary gets this type. The four values stay
     * below getViewTypeCount's 4, which AbsListView requires of each type it recycles by.
     */
    protected final int VIEW_TYPE_NORMAL = 0;
    /**
     * The constructor registers each group in allGroups; sectionSize counts one extra title row
     * for each group that is not empty.
     */
    protected ArrayList<CommentEntity> pinnedComments = new ArrayList<>();
    protected ArrayList<CommentEntity> hotComments = new ArrayList<>();
    protected ArrayList<CommentEntity> normalComments = new ArrayList<>();

    private GifSearchDialog gifSearchDialog;
    private GifSearchDialog.ActionListener gifSearchListener;
    CommentUtils imageCache;

    @Override
    public Object getItem(int position) {
        return getItemByPosition(position);
    }

    /**
     * Resolves title rows to strings and comment rows to entities, using the same boundaries as
     * getItemViewType. Example with 1 pinned, 2 hot and 3 normal comments: the section sizes are 2
     * and 3, so row 0 is the current title, row 1 pinned.get(0), row 2 the hot title, rows 3 and 4
     * hot.get(0) and hot.get(1), row 5 the all title, and rows 6 to 8 normal.get(0) to
     * normal.get(2).
     */
    protected Object getItemByPosition(int position) {
        int itemViewType = getItemViewType(position);
        if (itemViewType == VIEW_TYPE_HOT) {
            // List types other than 1 and 3 use the barrage titles, which carry no hot count.
            if (listType != 1 && listType != 3) {
                return context
                        .getString(com.zaltatro.common.R.string.kg_song_barrage_type_hot);
            }
            // With hot comments present the title embeds their count, so three hot comments fill
            // the format argument with 3; with none the plain title is used.
            if (hotComments != null && hotComments.size() >= 1)
                return context.getString(com.zaltatro.common.R.string.kg_song_comment_type_hot_count,
                        Integer.valueOf(hotComments.size()));
            else
                return context
                        .getString(com.zaltatro.common.R.string.kg_song_comment_type_hot);
        } else if (itemViewType == VIEW_TYPE_ALL) {
            if (listType != 1 && listType != 3) {
                return String.format(
                        context
                                .getString(com.zaltatro.common.R.string.kg_song_barrage_type_all),
                        totalCount);
            }
            // A non-empty getHeaderTitle replaces the built title. It returns null here, so the
            // formatted title with totalCount is used unless an override supplies text.
            String title = getHeaderTitle();
            if (TextUtils.isEmpty(title)) {
                return String.format(
                        context
                                .getString(com.zaltatro.common.R.string.kg_song_comment_type_all_string),
                        String.valueOf(totalCount));
            } else {
                return title;
            }
        } else if (itemViewType == VIEW_TYPE_CURRENT) {
            if (listType != 1 && listType != 3) {
                return context.getString(com.zaltatro.common.R.string.kg_song_barrage_type_cur);
            }
            return context.getString(com.zaltatro.common.R.string.kg_song_comment_type_cur);
        }
        // Each section size includes its title row, so an index into a group subtracts the earlier
        // sections and one more to skip that group's own title.
        int pinnedSize = sectionSize(pinnedComments);
        int hotSize = sectionSize(hotComments);
        // Title rows have already returned above, so a row below pinnedSize is a pinned comment at
        // index position - 1.
        if (position < pinnedSize) {
            return pinnedComments.get(position - 1);
        }
        if (position < pinnedSize + hotSize) {
            return hotComments.get(position - pinnedSize - 1);
        }
        // For normal rows the index drops both earlier sections and the all-comments title. With
        // section sizes 2 and 3, row 6 gives 6 - 2 - 3 - 1 = 0.
        int i = position - pinnedSize - hotSize - 1;
        // When the computed index falls below zero, the row position itself is used as the index.
        if (i < 0) {
            i = position;
        }
        return normalComments.get(i);

    }

    /** The position of the first row whose specialViewType is type (a title, a fold ...); 0 when there is none. */
    public int indexOfSpecialType(int type) {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            CommentEntity entity = getEntityAt(i);
            if (entity != null && entity.specialViewType == type) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Returns null for title rows, whose items are strings, so callers can test for a comment
     * without checking the view type.
     */
    public CommentEntity getEntityAt(int position) {
        Object item = getItem(position);
        if (item instanceof CommentEntity) {
            return (CommentEntity) item;
        }
        return null;
    }

    /**
     * Position of the first normal comment, just after the all-comments title. With section sizes
     * 2 and 3 it returns 6, matching the row mapping in getItemByPosition.
     */
    public int computeListSize() {
        int pinnedSize = sectionSize(pinnedComments);
        int hotSize = sectionSize(hotComments);
        return pinnedSize + hotSize + 1;
    }

    /**
     * Takes the context from the fragment, so the fragment must already have one. allGroups is a
     * field initializer and exists before this body runs, even though it is declared further down.
     * The groups go into it in pinned, hot, normal order, and getCount, updateItem and
     * updateLikeState walk that order.
     */
    public CommentListAdapter(DelegateFragment f, ListView listView2, CommentListCallback cb) {
        fragment = f;
        context = f.getContext();
        this.listView = listView2;
        this.expandAdapter = cb;
        // showAction is true only when the config entry equals the string 1; getView uses it to
        // decide whether other users' comments get the side action view.
        showAction = ConfigManager.getInstance()
                .getConfig(AppConstants.COMMENT_ACTION_ENABLED).equals("1");
        this.expandedPositions = new SparseBooleanArray();
        allGroups.add(pinnedComments);
        allGroups.add(hotComments);
        allGroups.add(normalComments);
        // The badge is built with a null argument. The mediaHelper created here is a separate
        // instance from the imageCache that getImageCache builds for reply images.
        levelBadge = new CommentLevelBadge(null);
        levelBadge.setTranslucentTextColor(true);
        mediaHelper = new CommentUtils();
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * Keeps the title count in step after a local post or delete without a reload; neither this
     * nor decrementTotalCount touches any group.
     */
    public void incrementTotalCount() {
        this.totalCount++;
    }

    public void decrementTotalCount() {
        this.totalCount--;
    }

    public int getTotalCount() {
        return this.totalCount;
    }

    public CommentListAdapter setCommentHelper(CommentFollowManager commentHelper) {
        this.commentHelper = commentHelper;
        return this;
    }


    public void setFollowClickListener(CommentUtils.FollowClickListener followClickListener) {
        this.followClickListener = followClickListener;
    }

    public CommentFollowManager getCommentHelper() {
        return this.commentHelper;
    }

    public void setFilterText(String keyword) {
        this.filterText = keyword;
    }


    public void setLoadingMore(boolean s) {
        this.loadingMore = s;
    }

    public CommentLevelBadge getCommentViewBinder() {
        return this.levelBadge;
    }

    /** The page shows one comment list only (its isSingleMode). */
    public void setSingleMode(boolean singleMode) {
        this.singleMode = singleMode;
    }

    public void setListType(int mode) {
        this.listType = mode;
        // Example: mode 2 sets both flags, mode 3 sets only isSpecialMode, and mode 1 sets
        // neither.
        this.isSpecialMode = mode == 3 || (mode == 2);
        this.isCompactMode = (mode == 2);
    }

    public void setAvatarPendantListener(CommentAdCallback listener) {
        this.avatarPendantListener = listener;
    }

    public CommentAdCallback getAvatarPendantListener() {
        return this.avatarPendantListener;
    }

    public void dispatchPendantEvent(PendantViewCallback pendantListener) {
        if (getAvatarPendantListener() != null) {
            getAvatarPendantListener().attachPendantView(pendantListener);
        }
    }

    /**
     * Runs before every bulk add and before addPinnedComment, by way of addAllSafely and
     * addSafely; its only step is DataChecks.checkThread.
     */
    protected void prepareUpdate() {
        DataChecks.checkThread();
    }

    public void clearHotComments() {
        if (this.hotComments != null) {
            this.hotComments.clear();
        }
    }

    public void clearNormalComments() {
        if (this.normalComments != null) {
            this.normalComments.clear();
        }
    }


    public void clearPinnedComments() {
        if (this.pinnedComments != null) {
            this.pinnedComments.clear();
        }
    }

    /** Drops every comment the list shows: the pinned, the hot and the rest. */
    public void clear() {
        clearPinnedComments();
        clearHotComments();
        clearNormalComments();
    }

    public void addHotComments(List<CommentEntity> comments) {
        addAllSafely(comments, hotComments);
    }

    /**
     * Null or empty lists are ignored. Otherwise the entries are appended in order, with no
     * deduplication and no list refresh.
     */
    public void addNormalComments(List<? extends CommentEntity> comments) {
        addAllSafely(comments, normalComments);
    }

    /**
     * Unlike the bulk add, these two skip prepareUpdate and the null check. insertNormalComment
     * throws IndexOutOfBoundsException when i is outside 0 to the group's size.
     */
    public void addNormalComment(CommentEntity comment) {
        normalComments.add(comment);
    }

    public void insertNormalComment(int i, CommentEntity comment) {
        normalComments.add(i, comment);
    }

    /**
     * A null comment is ignored. More than one pinned comment can be added, but getPinnedComment
     * only ever returns the first.
     */
    public void addPinnedComment(CommentEntity comment) {
        addSafely(comment, pinnedComments);
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    /**
     * Binds a footer-style row whose look depends on the entity's specialState, reusing
     * contentView when one is given. The holder is stored as the view's tag, so a reused
     * contentView must have been inflated here. specialState is switched on as a string, so a null
     * state throws NullPointerException.
     */
    protected View bindFooterView(View contentView, CommentEntity commentEntity) {
        CommentListAdapter.ViewHolder viewHolder;

        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(
                    com.zaltatro.android.remix.R.layout.bat, null);
            viewHolder = new CommentListAdapter.ViewHolder();


            viewHolder.containerView = contentView.findViewById(com.zaltatro.android.remix.R.id.jb0);
            viewHolder.contentText = (TextView) contentView
                    .findViewById(com.zaltatro.android.remix.R.id.jb1);
            viewHolder.iconButton = (SkinBasicTransIconBtn) contentView
                    .findViewById(com.zaltatro.android.remix.R.id.jb2);
            contentView.setTag(viewHolder);
        } else {
            viewHolder = (CommentListAdapter.ViewHolder) contentView.getTag();
        }

        // Subclass hook that runs before any view is changed; it is empty here.
        onEntityBound(commentEntity);
        // Text size and icon colour are reset on every bind because state 5 changes them, and a
        // reused view would otherwise keep those values.
        viewHolder.iconButton.setSkinColorType(SkinColorType.SECONDARY_TEXT);
        viewHolder.contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
        // States: 1 shows the row with no icon or text, 2 hides the container, 3 and 4 show an
        // empty-list message, 5 shows the expand-more-replies prompt with its icon, and any other
        // value shows the icon with no text.
        switch (commentEntity.specialState) {
            case "1":
                PlayerUtils.setViewsVisible(true,
                        new View[]{viewHolder.containerView});
                PlayerUtils.setViewsVisible(false,
                        new View[]{viewHolder.iconButton});
                viewHolder.contentText
                        .setText("");
                break;
            case "2":
                PlayerUtils.setViewsVisible(false,
                        new View[]{viewHolder.containerView});
                break;
            case "3":
                //无数据
                PlayerUtils.setViewsVisible(true,
                        new View[]{viewHolder.containerView});
                PlayerUtils.setViewsVisible(false,
                        new View[]{viewHolder.iconButton});
                viewHolder.contentText
                        .setText("你还没有评论内容，快去听歌发评论吧");
                break;
            case "4":
                //无数据
                PlayerUtils.setViewsVisible(true,
                        new View[]{viewHolder.containerView});
                PlayerUtils.setViewsVisible(false,
                        new View[]{viewHolder.iconButton});
                viewHolder.contentText
                        .setText("暂时没有相关评论");
                break;
            case "5":
                //展开更多
                viewHolder.contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0F);
                viewHolder.iconButton.setSkinColorType(SkinColorType.BASIC_WIDGET);
                PlayerUtils.setViewsVisible(true,
                        new View[]{viewHolder.containerView});
                PlayerUtils
                        .setViewsVisible(true,
                                new View[]{viewHolder.iconButton});
                viewHolder.contentText
                        .setText("展开更多回复");
                break;
            default:
                PlayerUtils.setViewsVisible(true,
                        new View[]{viewHolder.containerView});
                PlayerUtils
                        .setViewsVisible(true,
                                new View[]{viewHolder.iconButton});
                viewHolder.contentText
                        .setText("");
                break;
        }

        // The listener captures commentEntity, so it is replaced on every bind to point at the
        // current row's entity.
        viewHolder.containerView.setOnClickListener(new View.OnClickListener() {
            public void onMenuClick(View v) {
                onReplyMenuClick(v, commentEntity);

            }

            // Failures in click tracking are swallowed so they never stop the click; the click
            // then reaches onReplyMenuClick, which is empty here.
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable localThrowable) {
                }
                onMenuClick(v);
            }
        });


        return contentView;
    }

    /**
     * Hook called when a footer row is clicked; it does nothing here.
     */
    public void onReplyMenuClick(View v, CommentEntity commentEntity) {
    }

    public void onEntityBound(CommentEntity commentEntity) {

    }

    /**
     * Only the first pinned comment counts; returns null when the pinned group is empty.
     */
    public CommentEntity getPinnedComment() {
        if (this.pinnedComments != null && this.pinnedComments.size() > 0) {
            return this.pinnedComments.get(0);
        }
        return null;
    }

    /** The id of the pinned comment (the one whose replies the list shows), or null. */
    public String getPinnedId() {
        CommentEntity pinned = getPinnedComment();
        return pinned != null ? pinned.id : null;
    }

    public ArrayList<CommentEntity> getNormalComments() {
        return this.normalComments;
    }

    public ArrayList<CommentEntity> getHotComments() {
        return this.hotComments;
    }

    /**
     * Built on first use and then reused, so bitmaps stored by bindReplyWithImage serve every
     * later reply bind of this adapter.
     */
    protected CommentUtils getImageCache() {
        if (imageCache == null) {
            imageCache = new CommentUtils();
        }
        return imageCache;
    }

    /**
     * 寻找到第一个spectype的位置
     */
    public int findPositionByType(int type) {
        // The result is an index into the normal group, not a list row, and the match uses
        // getType(). 0 is also returned when nothing matches.
        if (CollectionUtils.isNotEmpty(getNormalComments()))
            for (int i = 0; i < getNormalComments().size(); i++) {
                CommentEntity commentEntity = getNormalComments().get(i);
                if (commentEntity != null && commentEntity.getType() == type) {
                    return i;
                }
            }
        return 0;

    }

    /**
     * The index found is read back through getEntityAt, which treats it as a row position. The
     * text is stored only if that row's specialViewType equals type; then the list refreshes and
     * bindFooterView reads the new state. Otherwise nothing changes and no refresh happens.
     */
    public void updateSpecialText(int type, String text) {
        CommentEntity commentEntity = getEntityAt(findPositionByType(type));
        if (commentEntity != null && (commentEntity.specialViewType == type)) {
            commentEntity.specialState = text;
            notifyDataChanged();
        }
    }

    public String getHeaderTitle() {
        return null;
    }

    /**
     * Shared by the bulk adds: prepareUpdate runs first, then the entries are appended, and null
     * or empty input adds nothing.
     */
    private void addAllSafely(List<? extends CommentEntity> from, List<CommentEntity> to) {
        prepareUpdate();
        if ((from != null) && (from.size() > 0)) {
            to.addAll(from);
        }
    }

    private void addSafely(CommentEntity from, List<CommentEntity> to) {
        prepareUpdate();
        if ((from != null)) {
            to.add(from);
        }
    }

    /**
     * Holds the three group lists themselves, so a change made through a group field is seen
     * through this list too; the constructor fills it.
     */
    protected final List<ArrayList<CommentEntity>> allGroups = new ArrayList(3);

    public boolean isEntityInGroups(CommentEntity entity) {
        return CommentAvatarLoader.isInGroups(entity, allGroups);
    }

    public void removeEntityFromGroups(CommentEntity entity) {
        CommentAvatarLoader.removeFromGroups(entity, allGroups);
    }

    /** The rows are shown again as the groups now hold them (after a removal, say); positions are counted anew. */
    public void refreshItems() {
        notifyDataSetChanged();
    }

    /** Same as {@link #refreshItems()}. */
    public void updateIndexes() {
        refreshItems();
    }

    /** Removes entity from the list; false when the list did not hold it. */
    public boolean removeEntity(CommentEntity entity) {
        // Removes only a comment found in some group. The list is not refreshed here, so the
        // caller follows up with refreshItems.
        if (!isEntityInGroups(entity)) {
            return false;
        }
        removeEntityFromGroups(entity);
        return true;
    }

    /** Puts entity in place of the comment with its id in every group (pinned, hot, normal). */
    public void updateItem(CommentEntity entity) {
        // Matches by id across all three groups and replaces every match, so a comment present in
        // both hot and normal is replaced in both. Null entries are skipped, and no refresh is
        // made.
        if (entity == null || entity.id == null) {
            return;
        }
        for (ArrayList<CommentEntity> group : allGroups) {
            for (int i = 0; i < group.size(); i++) {
                CommentEntity item = group.get(i);
                if (item != null && entity.id.equals(item.id)) {
                    group.set(i, entity);
                }
            }
        }
    }

    /** Takes a like (action 1) or an unlike (action 0) made on another page into the comment with target's id. */
    public void updateLikeState(CommentEntity target, int action) {
        if (target == null || target.id == null) {
            return;
        }
        // The target object itself is skipped, as are items with another id and items already in
        // the requested state, so repeating the same action changes nothing.
        for (ArrayList<CommentEntity> group : allGroups) {
            for (CommentEntity item : group) {
                if (item == null || item == target || !target.id.equals(item.id) || item.likeStatus == action) {
                    continue;
                }
                item.likeStatus = action;
                // Any action other than 1 counts as an unlike. Count 5 with action 1 gives 6;
                // count 0 with action 0 stays 0 because of the clamp. No refresh is made.
                item.setLikeCount(Math.max(0, item.getLikeCount() + (action == 1 ? 1 : -1)));
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = VIEW_TYPE_NORMAL;
        if (position == 0) {
            viewType = VIEW_TYPE_CURRENT;
        }
        if (position == sectionSize(pinnedComments)) {
            viewType = VIEW_TYPE_HOT;
        }
        if (position == sectionSize(pinnedComments) + sectionSize(hotComments)) {
            viewType = VIEW_TYPE_ALL;
        }

        return viewType;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    /** Whether rows of this type are section titles: the hot and the all-comments headers. */
    public boolean isTitleType(int viewType) {
        return viewType == VIEW_TYPE_HOT || viewType == VIEW_TYPE_ALL;
    }

    /** A row's view goes back for reuse; rows that hold players or loads let them go here. */
    public void onViewRecycled(View view) {
    }

    protected boolean isEntityEditable(CommentEntity entity) {
        return false;
    }

    /**
     * When isCopy is true the formatted post time is returned instead of the content; a null
     * entity gives an empty string.
     */
    public String getEntityDisplayText(CommentEntity entity, boolean isCopy) {
        if (entity == null) {
            return "";
        }
        if (isCopy) {
            return CommentTextFormatter.getInstance().formatTime(entity.addTime);
        }

        return entity.getContentText(true);
    }

    protected boolean isSpecialEntity() {
        return false;

    }

    /**
     * 根据评论关键字寻找评论
     */
    public CommentEntity findEntityByKey(String jumpCommentKey) {
        return null;

    }

    @Override
    public boolean isPositionDisabled(int position) {
        return false;
    }


    /**
     * Decides menuFlag.canShare in showCommentMenu; it returns false here.
     */
    protected boolean canShowReplyAction(CommentEntity commentEntity, int position) {
        return false;
    }

    public List<CommentEntity> getExtraComments() {
        return null;
    }

    public Integer getCustomTextColor() {
        return null;
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        // Adds each non-empty group plus its title row, matching sectionSize. For example, 1
        // pinned, 2 hot and 3 normal comments give 2 + 3 + 4 = 9 rows; empty groups add no title.
        int count = 0;
        for (ArrayList<CommentEntity> group : allGroups) {
            if (group != null && !group.isEmpty()) {
                count += (group.size() + 1);
            }
        }
        return count;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Object item = getItem(position);
        View result;
        if (getItemViewType(position) == VIEW_TYPE_NORMAL) {
            final CommentEntity entity = (CommentEntity) item;
            if (convertView == null)
                convertView = this.inflateCommentView(parent);
            result = convertView;
            // rowTop is the top at bind time and is only logged; the expand listener compares the
            // live top read from currentConvertView.
            final int rowTop = convertView.getTop();
            final View currentConvertView = convertView;

            AvatorPendantLayout pendant_layout = (AvatorPendantLayout) ViewHolderUtils
                    .find(convertView, com.zaltatro.android.remix.R.id.gak);

            // The pendant listener receives the layout before loadPendant runs on it.
            dispatchPendantEvent(pendant_layout);
            final KGCircularImageViewWithLabel image = (KGCircularImageViewWithLabel) ViewHolderUtils
                    .find(convertView, com.zaltatro.android.remix.R.id.vh);
            final CommentUserNameTextView name_title = (CommentUserNameTextView) ViewHolderUtils
                    .find(convertView, com.zaltatro.android.remix.R.id.e7k);
            TextView name_desc = (TextView) ViewHolderUtils
                    .find(convertView, com.zaltatro.android.remix.R.id.vj);
            TextView content_head = (TextView) ViewHolderUtils
                    .find(convertView, com.zaltatro.android.remix.R.id.w3);
            View small_header_layout = ViewHolderUtils.find(convertView,
                    com.zaltatro.android.remix.R.id.vz);
            CommentSupportText text = (CommentSupportText) ViewHolderUtils.find(convertView, com.zaltatro.android.remix.R.id.w0);
            CommentSupportIcon icon = (CommentSupportIcon) ViewHolderUtils.find(convertView, com.zaltatro.android.remix.R.id.w1);

            View ll_reddot = ViewHolderUtils.find(convertView, com.zaltatro.android.remix.R.id.vy);
            ExpandableTextViewLayout describeExpandableTextView = (ExpandableTextViewLayout) ViewHolderUtils
                    .find(convertView, com.zaltatro.android.remix.R.id.a_p);
            TextView describe = (TextView) ViewHolderUtils
                    .find(convertView, com.zaltatro.android.remix.R.id.ve);
            final View ll_reply_container = ViewHolderUtils.find(convertView, com.zaltatro.android.remix.R.id.d6i);
            final TextView tv_reply_name = (TextView) ViewHolderUtils
                    .find(convertView, com.zaltatro.android.remix.R.id.d6l);
            TextView tv_reply_content = (TextView) ViewHolderUtils
                    .find(convertView, com.zaltatro.android.remix.R.id.d6j);
            TextView tv_cnt_reply = (TextView) ViewHolderUtils
                    .find(convertView, com.zaltatro.android.remix.R.id.d6k);

            View menu = ViewHolderUtils.find(convertView, com.zaltatro.android.remix.R.id.e70);
            menu.setContentDescription("");

            View divider = ViewHolderUtils.find(convertView, com.zaltatro.android.remix.R.id.w4);
            View dividerBottom = ViewHolderUtils.find(convertView, com.zaltatro.android.remix.R.id.w5);


            CommentAvatarLoader.loadAvatar(context, entity.userId, entity.userPic, image);
            pendant_layout.loadPendant(PendantUtils.getPendantSourceForUser(entity.userId, PendantUtils.getCommentPendant(entity)), com.bumptech.glide.Glide.with(context));
            // A recycled view keeps its last state, so the circle flag is set in both branches.
            if (entity.isVip()) {
                image.setmIsShowCircle(true);
            } else {
                image.setmIsShowCircle(false);
            }
            CommentAvatarLoader.bindUserName(entity.userId, entity.userName, name_title);
            name_desc.setText(entity.getSpecialInfoEntity().getDesc());
            // The row's description joins the user name and the special-info desc with a hyphen.
            CommentAvatarLoader.setItemDescription(convertView, entity.userName + "-" + entity.getSpecialInfoEntity().getDesc());


            describeExpandableTextView.setExpandClickListener(new ExpandableTextViewLayout.ExpandClickListener() {
                @Override
                public void onExpandChanged(View currentView, boolean expand, int currentPosition) {
                    if (actionListener != null) {
                        actionListener.onInterceptClick();
                    }
                    // Only collapsing, where expand is false, is traced.
                    if (!expand) {
                        String hotSvar = isSpecialMode ? "" : "";
                        BackgroundServiceUtil.trace(new StatisticsEvent(context, EasyTraceEvent.COMMENT_EXPAND_TEXT)
                                .setSvar1(hotSvar));
                    }
                    if (DebugLog.isDebug) {
                        DebugLog.d("cmt-expand",
                                "position:" + currentPosition + "getTop:" + rowTop + "currentConvertView:" + currentConvertView.getTop());
                    }
                    // When expanding or collapsing leaves the row's top above the list's top edge,
                    // the list jumps to the row so it starts on screen. The listener's own
                    // position is used, with no header views added.
                    if ((currentConvertView.getTop() < 0)) {
                        // 展开后条目顶部超出屏幕时，滚动到该条目
                        listView.setSelection(currentPosition);
                    }
                }
            });
            content_head.setText(CommentTextFormatter.getInstance().formatTime(entity.addTime));

            // Compact mode shows plain text with no expansion. Other modes bind with
            // expandedPositions and this position, so the expanded flag is stored per row
            // position.
            if (isCompactMode) {
                describeExpandableTextView.setNormalText(buildEmojiText(StringUtils.formatText(entity.getContentStr()), describe));
            } else {
                describeExpandableTextView.bind(buildEmojiText(StringUtils.formatText(entity.getContentStr()), describe), expandedPositions, position);
            }

            // In list types 2 and 3 the reply preview is drawn inside the nick view; in other
            // types it goes into separate nick and content views.
            bindReplyPreview(entity, tv_reply_name,
                    tv_reply_content, tv_cnt_reply,
                    ll_reply_container);
            bindSupportViews(entity, text, icon);
            // Tapping the row opens the comment popup with fromSpecialAdapter true and isPinned
            // false, after telling actionListener through onInterceptClick.
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onRowClick(View v) {
                    if (actionListener != null) {
                        actionListener.onInterceptClick();
                    }
                    showCommentPopup(v, position, entity, true,
                            isSpecialEntity(), false);
                }

                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    onRowClick(v);
                }
            });
            // The menu view reports a user click for this comment rather than opening a menu.
            menu.setOnClickListener(new View.OnClickListener() {
                public void onMoreClick(View v) {
                    if (actionListener != null) {
                        actionListener.onUserClick(entity);
                    }
                }

                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    onMoreClick(v);
                }
            });

            // The small header area acts as the like button. A comment without commentId only
            // shows a toast, worded for comments in list types 1 and 3 and for barrages otherwise.
            small_header_layout.setOnClickListener(new View.OnClickListener() {
                public void onBodyClick(View v) {
                    if (TextUtils.isEmpty(entity.commentId)) {
                        ToastUtils
                                .show(context, (listType == 1 || listType == 3) ? com.zaltatro.common.R.string.kg_song_comment_prohibited_action
                                        : com.zaltatro.common.R.string.kg_song_barrage_prohibited_action);
                        return;
                    }

                    if (actionListener != null) {
                        actionListener.onLikeClick(entity, v);
                    }
                }

                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    onBodyClick(v);
                }
            });

            // The side action appears only when showAction is on and the comment's userId differs
            // from the current user id compared as a string; a click reports onDownClick.
            if (showAction && !String.valueOf(UserPrefs.getValidUserId()).equals(entity.userId)) {
                ll_reddot.setVisibility(View.VISIBLE);
                ll_reddot.setOnClickListener(new View.OnClickListener() {
                    public void onSideClick(View v) {
                        if (actionListener != null) {
                            actionListener.onDownClick(entity);
                        }
                    }

                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().trackClick(v);
                        } catch (Throwable e) {
                        }
                        onSideClick(v);

                    }
                });
            } else {
                ll_reddot.setVisibility(View.GONE);
            }
            ImageView levleImageView = (ImageView) ViewHolderUtils
                    .find(convertView, com.zaltatro.android.remix.R.id.azm);

            View followIV = ViewHolderUtils.find(convertView, com.zaltatro.android.remix.R.id.e94);
            // Runs last so it can style the name, description and time views filled above,
            // together with the follow view and both dividers.
            levelBadge.bindUserNameViews(entity.getUserLevel(), entity.getVipType(), levleImageView, image,
                    name_title, name_desc, content_head,
                    followIV, divider, dividerBottom, entity.isVip(), entity.getAuthType(), false, false,entity.getSVIPExtInfo());
        } else {
            // Title items are the strings built in getItemByPosition.
            String title = String.valueOf(item);
            if (convertView == null)
                convertView = this.inflateHeaderView(parent);
            result = convertView;
            TextView header = (TextView) ViewHolderUtils.find(convertView,
                    com.zaltatro.android.remix.R.id.dxl);
            header.setText(title);
            // Fake bold draws the title bold through the paint without needing a bold font.
            header.getPaint().setFakeBoldText(true);
        }
        return result;
    }

    /**
     * Moves the like layout to the end of its parent and hides two sibling views there. It sets
     * left gravity, a 4dp left padding and a -3dp right margin on the layout and a 2dp top margin
     * on the text. It returns early when either argument is null or the layout has no parent; the
     * single bar evaluates both null tests.
     */
    protected void adjustSupportLayout(CommentSupportText text, LinearLayout layoutSupport) {
        if (text == null | layoutSupport == null)
            return;
        if (layoutSupport.getParent() == null)
            return;
        LinearLayout classicParent = (LinearLayout) layoutSupport.getParent();

        PlayerUtils.setViewsVisible(false,
                new View[]{classicParent.findViewById(com.zaltatro.android.remix.R.id.gz6),
                        classicParent.findViewById(com.zaltatro.android.remix.R.id.gz7)});
        // Removing the view and adding it again puts it last among the parent's children.
        classicParent.removeView(layoutSupport);
        classicParent.addView(layoutSupport);
        layoutSupport
                .setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        layoutSupport.setPadding(
                DisplayUtils.dip2px(4.0F), 0, 0, 0);
        ViewUtils.setMargins(layoutSupport,
                0, 0,
                -DisplayUtils.dip2px(3.0F), 0);
        ViewUtils.setMargins(text, 0,
                DisplayUtils.dip2px(2.0F), 0, 0);

    }

    /**
     * Binds the like count and like state for one comment. view is the gz7 sibling next to the
     * text; its visibility decides whether counts of zero or below are shown. A comment without
     * likeInfo only has its text hidden.
     */
    private void bindSupportViews(final CommentEntity entity, final CommentSupportText text, final CommentSupportIcon icon) {
        if (icon == null) {
            return;
        }
        if (text == null) {
            return;
        }

        View view = null;
        if (text.getParent() != null) {
            view = (View) text.getParent();
            view = view.findViewById(com.zaltatro.android.remix.R.id.gz7);
        }


        if (entity.likeInfo != null) {
            icon.setTag(entity);
            // The text forwards its click to likeClickListener with the icon's parent, or the icon
            // itself when it has no parent. likeClickListener acts only if that view's tag is a
            // CommentEntity.
            text.setOnClickListener(new View.OnClickListener() {
                public void onSupportClick(View v) {
                    if (likeClickListener != null) {
                        likeClickListener.onClick(icon.getParent() != null ? (View) icon.getParent() : icon);
                    }
                }

                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    onSupportClick(v);
                }
            });
            CommentUtils.applyHighlightIcon(entity, icon, text);
            icon.setSelected(entity.likeInfo.hasLiked);
            text.setSelected(entity.likeInfo.hasLiked);
            // Set for every count; the branches below override it for zero and negative counts.
            text.setText(StringUtils.formatCount(entity.likeInfo.count));
            ((View) icon.getParent())
                    .setContentDescription(entity.likeInfo.hasLiked ? ""
                            : "");

            // When the sibling is visible the count is centred. Otherwise it is right-aligned, and
            // if the icon sits directly in a LinearLayout, adjustSupportLayout rearranges that
            // layout.
            if (PlayerUtils.isViewVisible(view)) {
                text.setGravity(Gravity.CENTER);
            } else {
                text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                if (view != null && (icon!=null&&icon.getParent() != null)&&(icon.getParent() instanceof LinearLayout)) {
                    LinearLayout classicParent = (LinearLayout) icon.getParent();
                    adjustSupportLayout(text, classicParent);
                }
            }

            text.setVisibility(View.VISIBLE);

            // A negative count shows as a minus sign followed by the formatted absolute value, so
            // -12 shows "-" plus formatCount(12), but only while the sibling is visible; otherwise
            // the text is hidden. Zero shows empty text or is hidden in the same way, and a
            // positive count keeps the formatted count.
            if (entity.likeInfo.count < 0) {
                if (PlayerUtils.isViewVisible(view)) {
                    text.setVisibility(View.VISIBLE);
                    text.setText("-"
                            + StringUtils.formatCount(Math
                            .abs(entity.likeInfo.count)));
                } else {
                    text.setVisibility(View.GONE);
                }
            } else if (entity.likeInfo.count == 0) {
                if (PlayerUtils.isViewVisible(view)) {
                    text.setVisibility(View.VISIBLE);
                    text.setText("");
                } else {
                    text.setVisibility(View.GONE);
                }
            }
        } else {
            text.setVisibility(View.GONE);
        }

    }

    /**
     * The oppose icon shows only when likeInfo exists and show_oppose equals 1. It then carries
     * the entity as its tag so opposeClickListener can read it, and its selected state follows
     * hasoppose.
     */
    protected void bindOpposeIcon(final CommentEntity entity, final CommentSupportIcon icon) {
        if (icon == null) {
            return;
        }
        if (entity.likeInfo != null) {
            if (entity.likeInfo.show_oppose == 1) {
                PlayerUtils.setViewsVisible(true, new View[]{icon});
                CommentUtils.applyDefaultIcon(icon);
                icon.setSelected(entity.likeInfo.hasoppose);
                icon.setContentDescription(entity.likeInfo.hasoppose ? "" : "");
                icon.setTag(entity);
                icon.setOnClickListener(opposeClickListener);
            } else {
                PlayerUtils.setViewsVisible(false, new View[]{icon});
            }

        } else {
            PlayerUtils.setViewsVisible(false, new View[]{icon});
        }
    }

    /**
     * Binds one reply's text and like views. With isExpandable true an expand listener is set; a
     * negative replyPosition makes it scroll the list to the row, adding the list's header views
     * to the position. showReplyUser adds the replied-to name before the reply text.
     */
    protected void bindReplyContent(final int position, final CommentEntity entity, CommentSupportText text, CommentSupportIcon icon, final ExpandableTextViewReplyLayout describeExpandableTextView, boolean showReplyUser, final int replyPosition, boolean isExpandable) {
        if (isExpandable)
            describeExpandableTextView.setExpandClickListener(new ExpandableTextViewLayout.ExpandClickListener() {
                @Override
                public void onExpandChanged(View currentView, boolean expand, int currentPosition) {

                    if (actionListener != null) {
                        actionListener.onInterceptClick();
                    }
                    if (!expand) {
                        String hotSvar = isSpecialMode ? "" : "";
                        BackgroundServiceUtil.trace(new StatisticsEvent(context, EasyTraceEvent.COMMENT_EXPAND_TEXT)
                                .setSvar1(hotSvar));
                    }
                    if (replyPosition < 0 && listView != null) {
                        listView.setSelection(currentPosition + listView.getHeaderViewsCount());
                    }
                }
            });
        // With replyUserName x the prefix is " //@x: "; without showReplyUser the prefix is empty.
        String replyToText = "";
        if (showReplyUser) {
            replyToText = " //@" + entity.replyUserName + ": ";
        }
        CharSequence content = CommentUtils.buildContentSpan(entity, describeExpandableTextView.getContentView(), replyToText);
        // Compact mode hands the span straight to the layout with an image click callback; other
        // modes go through bindReplyWithImage, which may wait for an image load.
        if (isCompactMode) {
            describeExpandableTextView.setCompactContent(content, replyToText, entity, new ExpandableTextViewReplyLayout.ImageClickListener() {
                @Override
                public void onImageClick(CommentContentEntity.ImagesBean bean) {
                    CommentListAdapter.this.onImageClick(bean);
                }
            });
        } else {
            bindReplyWithImage(position, entity, describeExpandableTextView, replyToText, content);
        }

        bindSupportViews(entity, text, icon);
    }

    /**
     * Chooses the leading image span for a reply. With exlImgUrl set, a bitmap cached under
     * exlImgKey is used at once; on a cache miss the image is loaded through Glide and the reply
     * is bound when the load ends. Success binds with the span and hasHead true; a failed or
     * cleared load binds with no span and hasHead false. Without exlImgUrl the span comes from
     * getNickNameSpan and hasHead is false. The span is clickable when exlImgLink is non-empty.
     */
    public void bindReplyWithImage(final int position, final CommentEntity entity, final ExpandableTextViewReplyLayout describeExpandableTextView, final String replyToText, final CharSequence content) {
        if (entity != null && !TextUtils.isEmpty(entity.exlImgUrl)) {
            Bitmap cache = getImageCache().getCachedBitmap(entity.exlImgKey);
            if (cache != null) {
                bindReplyLayout(position, entity, describeExpandableTextView, replyToText, content, new CmtNickNameSpan(cache, !TextUtils.isEmpty(entity.exlImgLink)), true);
            } else {
                final com.bumptech.glide.request.target.SimpleTarget imageTarget = new com.bumptech.glide.request.target.SimpleTarget() {
                    @Override
                    public void onResourceReady(Object resource, com.bumptech.glide.request.animation.GlideAnimation animation) {
                        onBitmapLoaded((Bitmap) resource, animation);
                    }

                    public void onBitmapLoaded(final Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                        CmtNickNameSpan nameSpan = null;
                        if (resource != null) {
                            // The bitmap is cached before binding so the next bind of this reply
                            // hits the cache. A null resource binds with no span but still with
                            // hasHead true.
                            CommentListAdapter.this.getImageCache().putCachedBitmap(entity.exlImgKey, resource);
                            nameSpan = new CmtNickNameSpan(resource, !TextUtils.isEmpty(entity.exlImgLink));
                        }

                        CommentListAdapter.this.bindReplyLayout(position, entity, describeExpandableTextView, replyToText, content, nameSpan, true);
                    }

                    @Override
                    public void onLoadCleared(Drawable errorDrawable) {
                        CommentListAdapter.this.bindReplyLayout(position, entity, describeExpandableTextView, replyToText, content, null, false);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        CommentListAdapter.this.bindReplyLayout(position, entity, describeExpandableTextView, replyToText, content, null, false);
                    }
                };
                getImageCache().loadImage(entity, imageTarget);
            }
        } else {
            bindReplyLayout(position, entity, describeExpandableTextView, replyToText, content, getImageCache().getNickNameSpan(entity), false);
        }
    }

    // 实际预览的方法
    protected void previewImages(ArrayList<CommentContentEntity.ImagesBean> images, int clickposition) {

        // A single image goes through onImageClick, so GIFs and emoji open their own screens; two
        // or more open the image previewer at clickposition. Each image adds its url, or its
        // dynamic url when url is empty, and images with neither are left out.
        if (images != null && images.size() == 1) {
            CommentContentEntity.ImagesBean bean = images.get(0);
            onImageClick(bean);
            return;
        }

        ArrayList<String> urlImages = new ArrayList<>();

        for (CommentContentEntity.ImagesBean bean : images) {
            if (bean != null) {
                if (!TextUtils.isEmpty(bean.getUrl())) {
                    urlImages.add(bean.getUrl());
                } else if (!TextUtils.isEmpty(bean.getUrlDynamic())) {
                    urlImages.add(bean.getUrlDynamic());
                }
            }
        }

        ImgPreviewActivity.start(context, urlImages, clickposition);
        // When the pinned comment is a DynamicEntity, the preview is reported with a 1-based image
        // number, so clickposition 0 reports 1. ivar3 is read from the fragment's arguments.
        if (getPinnedComment() != null && getPinnedComment() instanceof DynamicEntity) {
            String ivar2 = new StringBuilder().append(clickposition + 1).toString();
            StatisticsEvent event = new StatisticsEvent(KGApplication.getContext(), EasyTraceKeys.DYNAMIC_IMAGE_PREVIEW)
                    .setIvar1(ivar2)
                    .setSvar2(((DynamicEntity) getPinnedComment()).buildFormatedBIData());
            StatisticsReporter.report(event.setIvar3(fragment == null ? null : fragment.getArguments().getString("ivar3_key")));
        }

    }

    /**
     * Last step for a reply. A non-null nickname span is made to report user-name clicks. Then the
     * text, expansion state, prefix and the icon span built from the span and hasHead are bound,
     * and image taps inside the reply go to onImageClick.
     */
    private void bindReplyLayout(final int position, final CommentEntity entity, final ExpandableTextViewReplyLayout describeExpandableTextView, final String replyToText, CharSequence content, CmtNickNameSpan nickNameSpan, boolean hasHead) {
        if (nickNameSpan != null) {
            nickNameSpan.setOnSpanClickListener(new CmtNickNameSpan.OnSpanClickListener() {

                public void onNickClick(View v) {
                    if (actionListener != null) {
                        actionListener.onUserNameClick(entity);
                    }
                }

                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    onNickClick(v);
                }
            });
        }
        describeExpandableTextView.bindContent(content,
                expandedPositions, position, replyToText, CommentUtils.createIconSpan(nickNameSpan, hasHead), entity, new ExpandableTextViewReplyLayout.ImageClickListener() {
                    @Override
                    public void onImageClick(CommentContentEntity.ImagesBean bean) {
                        CommentListAdapter.this.onImageClick(bean);

                    }
                });
    }

    /**
     * Inflated with attachToRoot false so the ListView attaches the row itself while the parent's
     * layout params still apply.
     */
    public View inflateCommentView(ViewGroup parent) {
        View commentView = null;
        commentView = LayoutInflater.from(context).inflate(
                com.zaltatro.android.remix.R.layout.ban,
                parent, false);
        return commentView;
    }

    public View inflateHeaderView(ViewGroup parent) {
        View headerView = null;

        headerView = LayoutInflater.from(context).inflate(
                com.zaltatro.android.remix.R.layout.bap, parent,
                false);

        return headerView;
    }

    /**
     * Binds the follow button using filterText, commentHelper and followClickListener, so those
     * are read as they stand at bind time.
     */
    public void bindEntityView(CommentEntity entity, View convertView) {
        CommentUtils.bindFollowButton(entity, convertView, filterText, commentHelper, followClickListener);
    }

    /**
     * Looks up the reply icon in the row and does nothing when the layout has none.
     */
    public void bindReplyButton(final CommentEntity entity, View convertView, final int position) {
        View reply_icon = convertView.findViewById(com.zaltatro.android.remix.R.id.ev9);

        if (reply_icon == null)
            return;
        // The icon shows only when filterText is exactly the empty string; null or any other text
        // hides it. A click calls onReplyButtonClick, which reports onReplyClick.
        if ("".equals(filterText)) {
            reply_icon.setVisibility(View.VISIBLE);
            reply_icon.setOnClickListener(new View.OnClickListener() {
                public void onReplyEntryClick(View v) {
                    onReplyButtonClick(entity, v, position);
                }

                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    onReplyEntryClick(v);
                }
            });
        } else {
            reply_icon.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the badge image only when the comment has god-reply data flagged true. It then loads
     * the picture, tints it with the gradient colour and sets its right margin from which buttons
     * to its right are visible.
     */
    public void bindGodReply(CommentEntity entity, View convertView, int position) {
        ImageView godReplyImage = (ImageView) convertView.findViewById(com.zaltatro.android.remix.R.id.jam);

        if (godReplyImage == null) {
            return;
        }


        boolean isViewVisible = entity != null && entity.getGodReply() != null && entity.getGodReply().isGodReply();

        PlayerUtils.setViewsVisible(isViewVisible, new View[]{godReplyImage});


        if (isViewVisible) {

            com.bumptech.glide.Glide.with(context).load(entity.getGodReply().getGodReplyPic()).asBitmap().into(godReplyImage);
            godReplyImage.setColorFilter(SkinManager2.getColorFilter(CommentUtils.getGradientColor()));
            // 根据右侧按钮的可见情况调整右边距
            View fmeView = convertView.findViewById(com.zaltatro.android.remix.R.id.fme);

            boolean flipViewVisible = PlayerUtils.isViewVisible(fmeView);
            RelativeLayout.LayoutParams replyParam = (RelativeLayout.LayoutParams) godReplyImage.getLayoutParams();
            View replyButton = convertView.findViewById(com.zaltatro.android.remix.R.id.ev9);
            boolean replyButtonVisible = PlayerUtils.isViewVisible(replyButton);
            // Example: with both the flip view and the reply button visible the margin is 110dp,
            // with only the flip view 80dp, and otherwise the 48dp default.
            int flip_margin = DisplayUtils.dip2px(48.0F);
            int reply_margin = DisplayUtils.dip2px(110.0F);
            int menu_marginRight = DisplayUtils.dip2px(80.0F);

            if (flipViewVisible && replyButtonVisible) {
                flip_margin = reply_margin;
            } else if (flipViewVisible) {
                flip_margin = menu_marginRight;
            }
            replyParam.rightMargin = flip_margin;
            godReplyImage.setLayoutParams(replyParam);
        }
    }

    protected void onReplyButtonClick(CommentEntity entity, View v, int position) {
        if (actionListener != null) {
            actionListener.onReplyClick(entity);
        }
    }

    /**
     * Builds the more-menu flags from the comment, opens the menu with expandAdapter and
     * commentHelper, then reports the menu opening with the comment's song-type label. A null
     * entity gets no delete-reply, admin or label values.
     */
    protected void showCommentMenu(View v, final int position,
                                   final CommentEntity entity, boolean isSinger) {
        CommentMenuHelper menu = new CommentMenuHelper(fragment);
        menu.setSourceType(this.sourceId);
        boolean is_self = CommentUtils.isSelfComment(entity);
        boolean canDelReply = entity == null ? false : entity.canDelReply;
        boolean canShowAdminDel = entity == null ? false : entity.canShowAdminDel();
        boolean canShowAdminTop = entity == null ? false : entity.canShowAdminTop();
        boolean canShowAdminUnTop = entity == null ? false : entity.canShowAdminUnTop();
        // Admin delete rights widen the remove option, so canRemove is true if either flag is.
        canDelReply = canDelReply || canShowAdminDel;
        CommentMenuHelper.MenuFlags menuFlag = new CommentMenuHelper.MenuFlags();
        menuFlag.canDelete = is_self;
        menuFlag.canRemove = canDelReply;
        menuFlag.canStick = canShowAdminTop;
        menuFlag.canUnstick = canShowAdminUnTop;
        // The god-reply option needs the singer flag and a non-empty flip hint; showCommentMenuAt
        // always passes false for isSinger.
        menuFlag.canGodReply = isSinger && (!TextUtils.isEmpty(CommentUtils.getFlipHint(false)));
        menuFlag.canShare = canShowReplyAction(entity, position);


        menu.showMoreMenu(v, position, menuFlag, entity, expandAdapter,
                commentHelper);
        StatisticsReporter.report(
                new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.COMMENT_MORE_MENU)
                        .setSty(entity == null ? "" : CommentStatUtil.getSongTypeLabel(entity.moduleCode)));


    }

    @Override
    public void onViewRemoved(View o) {

    }

    /**
     * Public entry to the more menu for non-singer callers.
     */
    public void showCommentMenuAt(final View v, final int position,
                                  final CommentEntity entity) {
        showCommentMenu(v, position, entity, false);
    }

    /**
     * Sets the same field as setFollowClickListener, so whichever is called last wins.
     */
    public void setCommentState(CommentUtils.FollowClickListener commentState) {
        this.followClickListener = commentState;
    }

    protected void bindReplyPreview(CommentEntity comment, TextView nick,
                                    TextView content, TextView tvcnt, View layout) {
        boolean isSpecial = (listType == 3 || listType == 2) ? true
                : false;
        if (isSpecial) {
            int space = DisplayUtil.dip2px(context, 9.0F);
            ((LinearLayout.LayoutParams) nick.getLayoutParams()).bottomMargin = space;
            // In the special style the layout shows if a count is to be shown or both a name and
            // reply text exist; a name without reply text hides it.
            if (comment.showReplyCount
                    || (!TextUtils.isEmpty(comment.replyUserName) && !TextUtils
                    .isEmpty(comment.replyContent))) {
                nick.setVisibility(comment.showReplyCount ? View.GONE
                        : View.VISIBLE);

                content.setVisibility(View.GONE);
                tvcnt.setVisibility(comment.showReplyCount ? View.VISIBLE
                        : View.GONE);

                // The text is rebuilt unless only the count is shown with no reply text. The name
                // keeps the 70 percent primary colour through its span, while the view's colour is
                // set to the primary text colour.
                if (!comment.showReplyCount
                        || !TextUtils.isEmpty(comment.replyContent)) {
                    SpannableStringBuilder ssb = new SpannableStringBuilder();
                    String replyHintString = "" + comment.replyUserName + ": ";
                    SpannableString replyHint = new SpannableString(replyHintString);
                    replyHint.setSpan(
                            new ForegroundColorSpan(CommentSkinColors.getPrimaryTextAlpha70()),
                            0,
                            replyHintString.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.append(replyHint);

                    nick.setSingleLine(false);
                    nick.setMaxLines(5);
                    nick.setEllipsize(TextUtils.TruncateAt.END);
                    nick.setLineSpacing(DisplayUtil.dip2px(context, 2.0F), 1.0f);
                    String reply = StringUtils.formatText(comment.replyContent);
                    // Compact mode lifts the five-line limit set just above.
                    if (isCompactMode) {
                        nick.setMaxLines(Integer.MAX_VALUE);
                    } else {
                        nick.setMaxLines(5);
                        nick.setEllipsize(TextUtils.TruncateAt.END);
                    }

                    ssb.append(buildEmojiText(reply, content));
                    nick.setText(ssb);
                    nick.setTextColor(SkinManager2.getInstance().getColor(
                            SkinColorType.PRIMARY_TEXT));
                }
                layout.setVisibility(View.VISIBLE);
            } else {
                layout.setVisibility(View.GONE);
            }
        } else {
            int nickSpace = DisplayUtil.dip2px(context, 6.0F);
            ((LinearLayout.LayoutParams) nick.getLayoutParams()).bottomMargin = nickSpace;
            // Here a reply name alone is not enough: the layout shows only with a count or with
            // reply text.
            if (!comment.showReplyCount
                    && TextUtils.isEmpty(comment.replyContent)) {
                layout.setVisibility(View.GONE);
            } else {
                nick.setVisibility(comment.showReplyCount ? View.GONE
                        : View.VISIBLE);
                content.setVisibility(comment.showReplyCount ? View.GONE
                        : View.VISIBLE);
                tvcnt.setVisibility(comment.showReplyCount ? View.VISIBLE
                        : View.GONE);

                // With a count shown, the nick and content are hidden and keep their old text.
                nick.setSingleLine(true);
                if (!comment.showReplyCount) {
                    nick.setText("@" + comment.replyUserName + ":");
                    String reply = StringUtils.formatText(comment.replyContent);
                    content.setMaxLines(5);
                    content.setEllipsize(TextUtils.TruncateAt.END);
                    content.setText(buildEmojiText(reply, content));
                }
                layout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Turns text into a spannable through MessageSpanBuilder, using view for sizing the inline
     * images.
     */
    protected SpannableString buildEmojiText(String text, TextView view) {
        return MessageSpanBuilder.build(context, view, text, true);
    }

    /**
     * Delegates to CommentPopupHelper and passes commentCallback along for dismissal. Once the
     * popup is ready it is placed relative to the tapped view, menuPopupCallback receives it, and
     * actionListener is told through onInterceptClick.
     */
    public void showCommentPopup(final View v, final int position,
                                 final CommentEntity entity, boolean fromSpecialAdapter,
                                 boolean isSpecialPlayer, boolean isPinned) {

        CommentPopupHelper.show(context, expandAdapter, v, position, entity,
                fromSpecialAdapter, CommentConfig.canDisplayButton(), isSpecialPlayer, commentCallback, new CommentPopupHelper.PopupCallback() {
                    @Override
                    public void onShow(View v, CommentMenuPopup popup, int[] offsetY, int clickX, int clickY, int entityHeight, int windowHeight, int statusBarHeight) {
                        CommentPopupHelper.showAt(v, popup, offsetY, clickX, clickY, entityHeight, windowHeight, statusBarHeight, false);
                        if (menuPopupCallback != null) {
                            menuPopupCallback.onPopupCreated(popup);
                        }
                        if (actionListener != null) {
                            actionListener.onInterceptClick();
                        }


                    }
                }, isPinned);


    }

    private MenuPopupCallback menuPopupCallback;

    public void setMenuPopupCallback(MenuPopupCallback menuPopupCallback) {
        this.menuPopupCallback = menuPopupCallback;
    }

    public void setCommentCallback(OnPopupDismissListener onDismissPopupListener) {
        this.commentCallback = onDismissPopupListener;
    }

    /**
     * Tags the header and like views with the entity so the shared itemClickListener and
     * likeClickListener can read it, and wires the name to onUserClick. It then binds the level
     * and fan-badge views, taking the module label from filterText.
     */
    protected void bindUserInfo(View convertView, final CommentEntity entity, View headerLayout,
                                CommentUserNameTextView levelImg, TextView levelImg_1, View likeButton, final String headPKValue) {
        headerLayout.setTag(entity);
        headerLayout.setOnClickListener(itemClickListener);
        levelImg.setOnClickListener(new View.OnClickListener() {

            public void onNameClick(View v) {
                if (actionListener != null) {
                    actionListener.onUserClick(entity);
                }
            }

            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                onNameClick(v);
            }
        });

        if (likeButton != null) {
            likeButton.setTag(entity);
            likeButton
                    .setOnClickListener(likeClickListener);
        }
        CommentUtils.bindUserInfo(convertView, entity, levelImg, levelImg_1,
                levelBadge);
        CommentAvatarLoader.loadFanBadge(context, convertView, entity.fanBadgeUrl,
                entity.fanBadgeSingerId, headPKValue,
                CommentUtils.getModuleLabel(filterText),
                entity.userId);

    }

    /**
     * Size of a group in rows: its comments plus one title, or 0 for a null or empty group. Three
     * comments give 4 rows.
     */
    protected int sectionSize(List<CommentEntity> comments) {
        if (comments == null || comments.isEmpty()) {
            return 0;
        }
        return comments.size() + 1;
    }

    /**
     * Mark 2 opens the GIF search dialog and mark 6 the emoji preview. Otherwise an image with a
     * url opens alone in the previewer, and an image with neither mark nor url does nothing.
     */
    protected void onImageClick(final CommentContentEntity.ImagesBean images) {
        if ((images.getMark() == 2)) {
            openGifSearch(images);
        } else if (images.getMark() == 6) {
            openEmojiPreview(images);

        } else if (!TextUtils.isEmpty(images.getUrl())) {
            ArrayList<String> urls = new ArrayList<>();
            urls.add(images.getUrl());
            ImgPreviewActivity.start(context, urls, 0);
        }


    }

    protected void openEmojiPreview(CommentContentEntity.ImagesBean images) {
        // In music zone mode the preview is hosted by the list fragment's parent; both paths pass
        // the host's hashCode to show.
        if (fragment instanceof CommentsListFragment && ((CommentsListFragment) fragment).isMusicZoneMode()) {
            CommentsListFragment listFragment = (CommentsListFragment) fragment;
            AbsFrameworkFragment parentFragment = (AbsFrameworkFragment) listFragment.getParentFragment();
            EmojiFacePreviewFragment.show(parentFragment, parentFragment.hashCode(), images, false);
            return;
        }
        EmojiFacePreviewFragment.show(fragment, fragment.hashCode(), images, false);

    }

    public void setGifSearchListener(GifSearchDialog.ActionListener gifSearchListener) {
        this.gifSearchListener = gifSearchListener;
    }

    /**
     * Reuses one dialog per adapter. The listeners are set again on every call, so the pendant
     * callback hears each show and dismiss and the current gifSearchListener is applied.
     */
    protected void openGifSearch(CommentContentEntity.ImagesBean images) {
        if (gifSearchDialog == null) {
            gifSearchDialog = new GifSearchDialog(context);
        }
        gifSearchDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (getAvatarPendantListener() != null) {
                    getAvatarPendantListener().onDialogShow();
                }
            }
        });
        gifSearchDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (getAvatarPendantListener() != null) {
                    getAvatarPendantListener().onDialogDismiss();
                }
            }
        });
        gifSearchDialog.setActionListener(gifSearchListener);
        gifSearchDialog.showGif(context, images);
    }

    /**
     * Shared by header views: it reads the comment from the clicked view's tag and does nothing
     * when the tag is not a CommentEntity, so views are tagged before they use it.
     */
    protected View.OnClickListener itemClickListener = new View.OnClickListener() {
        public void onItemClick(View v) {
            Object entity = v.getTag();
            if (entity instanceof CommentEntity) {
                CommentEntity comment = (CommentEntity) entity;
                if (actionListener != null) {
                    actionListener.onUserClick(comment);
                }
            }
        }

        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {
            }
            onItemClick(v);
        }
    };

    protected View.OnClickListener likeClickListener = new View.OnClickListener() {
        public void onLikeClick(View v) {
            Object entity = v.getTag();
            if (entity instanceof CommentEntity) {
                CommentEntity param_entity = (CommentEntity) entity;
                // Checks run in order: a comment without hash shows the not-available toast, one
                // without commentId the prohibited-action toast, and only then does the like reach
                // actionListener.
                if (TextUtils.isEmpty(param_entity.hash)) {
                    ToastUtils.show(
                            KGApplication.getContext(),
                            com.zaltatro.common.R.string.comment_content_is_not_available_for_like);
                } else if (TextUtils.isEmpty(param_entity.commentId)) {
                    ToastUtils.show(context, (listType == 1 || listType == 3) ? com.zaltatro.common.R.string.kg_song_comment_prohibited_action
                            : com.zaltatro.common.R.string.kg_song_barrage_prohibited_action);
                } else if (actionListener != null) {
                    actionListener.onLikeClick(param_entity, v);
                }
            }
        }

        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {
            }
            onLikeClick(v);
        }
    };

    /**
     * Follows the same pattern as the like listener, without the hash check.
     */
    protected View.OnClickListener opposeClickListener = new View.OnClickListener() {
        public void onOpposeClick(View v) {
            Object entity = v.getTag();
            if (entity instanceof CommentEntity) {
                CommentEntity param_entity = (CommentEntity) entity;
                if (TextUtils.isEmpty(param_entity.commentId)) {
                    ToastUtils.show(context, (listType == 1 || listType == 3) ? com.zaltatro.common.R.string.kg_song_comment_prohibited_action
                            : com.zaltatro.common.R.string.kg_song_barrage_prohibited_action);
                } else if (actionListener != null) {
                    actionListener.onOpposeClick(param_entity, v);
                }
            }
        }

        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {
            }
            onOpposeClick(v);
        }
    };

    /**
     * Reports onDownClick, the same callback as the side action in getView.
     */
    protected View.OnClickListener deleteClickListener = new View.OnClickListener() {
        public void onDeleteClick(View v) {
            Object entity = v.getTag();
            if (entity instanceof CommentEntity) {
                CommentEntity comment = (CommentEntity) entity;

                if (actionListener != null) {
                    actionListener.onDownClick(comment);
                }
            }
        }

        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {
            }
            onDeleteClick(v);
        }
    };

    /**
     * The report, share and reply listeners follow the same tag pattern, and each calls only its
     * own callback.
     */
    protected View.OnClickListener reportClickListener = new View.OnClickListener() {
        public void onReportClick(View v) {
            Object entity = v.getTag();
            if (entity instanceof CommentEntity) {
                CommentEntity comment = (CommentEntity) entity;

                if (actionListener != null) {
                    actionListener.onReportClick(comment);
                }
            }
        }

        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {
            }
            onReportClick(v);
        }
    };

    protected View.OnClickListener shareClickListener = new View.OnClickListener() {
        public void onShareClick(View v) {
            Object entity = v.getTag();
            if (entity instanceof CommentEntity) {
                CommentEntity comment = (CommentEntity) entity;
                if (actionListener != null) {
                    actionListener.onShareClick(comment);
                }
            }
        }

        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {
            }
            onShareClick(v);
        }
    };

    protected View.OnClickListener replyClickListener = new View.OnClickListener() {
        public void onReplyClick(View v) {
            Object entity = v.getTag();
            if (entity instanceof CommentEntity) {
                CommentEntity comment = (CommentEntity) entity;
                if (actionListener != null) {
                    actionListener.onReplyClick(comment);
                }
            }
        }

        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {
            }
            onReplyClick(v);
        }
    };

    /**
     * Delegates to CommentUtils.scrollListToTop with this adapter's ListView.
     */
    public void bindListPosition(View convertView, int position) {
        CommentUtils.scrollListToTop(convertView, listView, position);
    }

    public void setActionListener(CommentActionListener m) {
        this.actionListener = m;
    }

    /**
     * Clears only the exposure sets; expandedPositions is left as it is, unlike in clearCache.
     */
    @Override
    public void release() {
        clearExpandedStates();
    }

    /**
     * Makes a row-wide click report onContentClick on the given listener rather than
     * actionListener; it does nothing when the view or the listener is null.
     */
    public void bindItemClick(View convertView, final CommentActionListener m,
                              final CommentEntity entity) {
        if (convertView == null || m == null)
            return;
        convertView.setOnClickListener(new View.OnClickListener() {

            public void onEntityClick(View v) {
                if (m != null) {
                    m.onContentClick(entity);
                }
            }

            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                onEntityClick(v);
            }
        });
    }

    public void setBoxItemClickCallback(CmtKtvOpusBoxView.BoxItemClickCallBack boxItemClickCallback) {
        this.boxItemClickCallback = boxItemClickCallback;
    }

    /**
     * Hides the box when the comment has no opus data; otherwise binds it with fragment, the
     * comment, the isSpecific flag and boxItemClickCallback. A null comment or view, or a layout
     * without the box, returns with nothing changed.
     */
    protected void bindKtvOpusBox(boolean isSpecific, CommentEntity comment, View convertView) {

        if (comment == null || convertView == null) {
            return;
        }
        CmtKtvOpusBoxView entity = (CmtKtvOpusBoxView) ViewHolderUtils
                .find(convertView, com.zaltatro.android.remix.R.id.fk9);
        if (entity == null) {
            return;
        }

        if (comment.getCmtKtvOpusEntity() == null) {
            entity.setVisibility(View.GONE);
            return;
        }

        entity.setVisibility(View.VISIBLE);
        entity.setDelegateFragment(fragment);
        entity.bind(comment, isSpecific);
        entity.setBoxItemClickCallBack(boxItemClickCallback);

    }

    /**
     * A comment without a playlist hides the view. One with a playlist binds it and records
     * exposure, passing the comment hash and expandedStates.
     */
    protected void bindInsertPlaylist(CommentEntity entity, View convertView) {
        CommentContentEntity.Playlist cmtPlaylist = entity.getCmtPlaylist();
        if (convertView == null) {
            return;
        }
        CmtInsertPlaylistView playlistView = (CmtInsertPlaylistView) convertView.findViewById(com.zaltatro.android.remix.R.id.fk_);
        if (playlistView == null) {
            return;
        }
        if (cmtPlaylist == null) {
            PlayerUtils.hideViews(new View[]{playlistView});
        } else {
            PlayerUtils.showViews(new View[]{playlistView});
            playlistView.bindData(fragment, cmtPlaylist);
            playlistView.recordExposure(entity.hash, expandedStates);
        }
    }

    /**
     * Works like bindInsertPlaylist for the dynamic layout, which also gets an ItemState built
     * from the position.
     */
    protected void bindDynInsertPlaylist(CommentEntity entity, View convertView, int position) {
        CommentContentEntity.Playlist cmtPlaylist = entity.getCmtPlaylist();
        if (convertView == null) {
            return;
        }
        DynInsertPlaylistView playlistView = (DynInsertPlaylistView) convertView.findViewById(com.zaltatro.android.remix.R.id.gye);
        if (playlistView == null) {
            return;
        }
        if (cmtPlaylist == null) {
            PlayerUtils.hideViews(new View[]{playlistView});
        } else {
            PlayerUtils.showViews(new View[]{playlistView});
            playlistView.bindWithOptions(fragment, entity, ItemState.of(position, true));
            playlistView.reportExposure(entity.hash, expandedStates);
        }
    }

    /** Forgets which rows and replies were expanded, as when the list is loaded anew. */
    public void clearCache() {
        clearExpandedStates();
        expandedPositions.clear();
    }

    /**
     * Empties each inner set before dropping the map's entries.
     */
    protected void clearExpandedStates() {
        for (Map.Entry<String, HashSet<String>> entry : expandedStates.entrySet()) {
            if (entry == null) {
                continue;
            }
            HashSet<String> value = entry.getValue();
            if (value != null) {
                value.clear();
            }
        }
        expandedStates.clear();
    }

    /**
     * 判断评论是否由当前歌单的创建者发布
     */
    protected boolean isPlaylistCreatorComment(CommentEntity entity) {
        // Only playlist comments qualify: the cmt_code_generator argument must be a playlist code,
        // or the fragment must be a SpecialDetailFragment. With no arguments the answer is false.
        if (entity == null) {
            return false;
        }
        Bundle bundle = null;
        boolean isSpecialDetail;
        if (fragment != null) {
            bundle = fragment.getArguments();
            isSpecialDetail = fragment instanceof SpecialDetailFragment;
        } else {
            isSpecialDetail = false;
        }
        long creatorId;
        boolean isPlaylistComment;
        if (bundle != null) {
            creatorId = bundle.getLong("list_create_user_id", 0L);
            isPlaylistComment = CommentUtils.isPlaylistCode(bundle.getString("cmt_code_generator")) || isSpecialDetail;
        } else {
            creatorId = 0L;
            isPlaylistComment = false;
        }
        if (!isPlaylistComment) {
            return false;
        }
        // For a SpecialDetailFragment the id compared comes from getFavCount() and replaces the
        // argument value.
        if (isSpecialDetail) {
            creatorId = ((SpecialDetailFragment) fragment).getFavCount();
        }
        // When there is no positive id, a CommentsFragment host parses it from its global
        // collection id and writes it back into the arguments, so later calls read it directly.
        if (creatorId <= 0L) {
            if (fragment instanceof CommentsFragment) {
                creatorId = GlobalIdUtils.parseThirdLong(((CommentsFragment) fragment).getGlobalCollectionId());
                bundle.putLong("list_create_user_id", creatorId);
            }
        }
        // An id of 0 or below never matches. A userId that does not parse becomes 0, so it never
        // matches either.
        return creatorId > 0L && creatorId == StringUtils.parseLong(entity.userId, 0L);
    }

    /**
     * The click reads the comment from the clicked view's tag and passes its cmtMVInfo and the row
     * position to onVideoClick.
     */
    public void bindMvButton(View convertView, final int position, ViewGroup parent, CommentEntity entity) {
        CommentUtils.bindMvButton(fragment, entity, convertView, new View.OnClickListener() {
            public void onMvClick(View v) {
                if (actionListener != null && v.getTag() instanceof CommentEntity) {
                    CommentEntity tag = (CommentEntity) v.getTag();
                    actionListener.onVideoClick(tag, tag.cmtMVInfo, v, position);
                }
            }

            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                onMvClick(v);
            }
        });
    }

    /**
     * 从评论 commentId 的回复列表中移除与 reply 对应的回复
     */
    public void removeReply(String commentId, CommentEntity reply) {
        // Searches the normal comments for a matching commentId. The first reply whose id, as a
        // string, equals reply.commentId is removed and the list refreshed, and the method stops
        // there. Nothing changes when the id is empty, reply is null or nothing matches.
        if (!TextUtils.isEmpty(commentId) && reply != null && CollectionUtils.isNotEmpty(getNormalComments())) {
            for (CommentEntity comment : getNormalComments()) {
                if (comment != null && TextUtils.equals(comment.commentId, commentId)
                        && CollectionUtils.isNotEmpty(comment.getReplies())) {
                    Iterator<CmtReplyEntity> iterator = comment.getReplies().iterator();
                    while (iterator.hasNext()) {
                        CmtReplyEntity replyEntity = iterator.next();
                        if (replyEntity != null && TextUtils.equals(String.valueOf(replyEntity.getId()), reply.commentId)) {
                            iterator.remove();
                            notifyDataChanged();
                            return;
                        }
                    }
                }
            }
        }
    }

    public void setReplyProvider(
            SongCommentAdProcessor.AdActionListener replyProvider) {
        this.replyProvider = replyProvider;

    }

    /** Sets the ad row that refreshAd places among the comments; an earlier ad row leaves the list. */
    public void setAdComment(CommentEntity adComment) {
        // A different earlier ad is taken out of the normal group. The new one is not inserted
        // until refreshAd, and no refresh happens here.
        if (this.adComment != null && this.adComment != adComment) {
            normalComments.remove(this.adComment);
        }
        this.adComment = adComment;
    }

    /** Places the ad row at its rank among the normal comments. */
    public void refreshAd() {
        if (adComment == null) {
            return;
        }
        normalComments.remove(adComment);
        int position = adComment.getCommentAd() != null ? adComment.getCommentAd().position : 0;
        // The ad's rank is clamped to the group: with 4 normal comments a rank of 10 puts it last
        // at index 4, and a negative rank puts it first. A missing commentAd means rank 0.
        // Removing the ad first keeps it from appearing twice.
        position = Math.max(0, Math.min(position, normalComments.size()));
        normalComments.add(position, adComment);
        notifyDataChanged();
    }

    /** Takes the ad row out of the list. */
    public void removeAd() {
        if (adComment != null) {
            normalComments.remove(adComment);
            adComment = null;
            notifyDataChanged();
        }
    }

    /**
     * Holder for bindFooterView rows, stored as the view's tag.
     */
    static class ViewHolder {
        View containerView;
        SkinBasicTransIconBtn iconButton;
        TextView contentText;
    }

    /**
     * When a different comment is chosen, the previously selected one is removed from the normal
     * group. The new one is only remembered, not added, and no refresh happens. Setting the same
     * object again does nothing.
     */
    public void setSelectedEntity(CommentEntity first) {
        if (first == selectedEntity) {
            return;
        }
        getNormalComments().remove(selectedEntity);
        selectedEntity = first;
    }

    /**
     * Removes the selected comment from the normal group and refreshes; nothing happens when none
     * is selected.
     */
    public void clearSelectedEntity() {
        if (selectedEntity != null) {
            getNormalComments().remove(selectedEntity);
            selectedEntity = null;
            notifyDataChanged();
        }
    }

    /**
     * Passes the insertion to CommentAvatarLoader with all three groups; no refresh happens here.
     */
    public void insertIntoGroups(CommentEntity dynamicEntity, int i) {
        CommentAvatarLoader.insertIntoGroups(dynamicEntity, i, allGroups);
    }

    /**
     * 根据textId插入相关评论
     */
    public void insertNormalByText(String textId, int position) {
        // Only the normal group is passed, so pinned and hot comments are untouched.
        CommentAvatarLoader.insertByText(textId, position, normalComments);


    }

    /**
     * All three groups are passed to CommentAvatarLoader.refreshGroups.
     */
    public void refreshGroups() {
        CommentAvatarLoader.refreshGroups(allGroups);
    }
}
