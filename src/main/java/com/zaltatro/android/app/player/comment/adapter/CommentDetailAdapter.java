/*
 * Feeds a ListView on a comment detail screen from one flat list, commentList: row 0 is always
 * bound as the main comment, followed by section headers, hot comments, replies and footers.
 * commentList is also the only group in childLists, so the group helpers and the display work on
 * the same rows. The add and insert methods drop entries without a user id and mirror them into
 * the parent adapter's collections, while getCount, getItem and getItemViewType read commentList
 * directly. getView switches on the row type: comment rows go through bindCommentItem and several
 * helpers, and headers get titles with counts. The main row also gets the like strip, reply entry,
 * opus box and a one-time measured height. Only setLikeUsers notifies; the other setters and
 * updateLikeUser take effect at the next rebind.
 */
package com.zaltatro.android.app.player.comment.adapter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.AbsListViewLoadMoreFragment;
import com.zaltatro.android.app.common.comment.CommentListAdapter;
import com.zaltatro.android.app.common.comment.addplaylist.widget.DynInsertPlaylistView;
import com.zaltatro.android.app.common.comment.helper.CommentAvatarLoader;
import com.zaltatro.android.app.common.comment.helper.CommentSkinColors;
import com.zaltatro.android.app.common.comment.helper.CommentTextEvents;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.common.comment.helper.TextResetHelper;
import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentUser;
import com.zaltatro.android.app.common.comment.entity.PostedCommentEntity;
import com.zaltatro.android.app.common.comment.widget.CmtReplyView;
import com.zaltatro.android.app.common.comment.widget.CommentExpandableTextView;
import com.zaltatro.android.app.common.comment.widget.CommentMenuPopup;
import com.zaltatro.android.app.common.comment.widget.CommentSupportIcon;
import com.zaltatro.android.app.common.comment.widget.CommentSupportText;
import com.zaltatro.android.app.common.comment.widget.CommentUserNameTextView;
import com.zaltatro.android.app.common.comment.widget.ExpandableTextViewReplyLayout;
import com.zaltatro.android.app.common.comment.widget.ImageClickCallback;
import com.zaltatro.android.app.player.comment.CommentDetailFragment;
import com.zaltatro.android.app.player.comment.emoji.EmojiFacePreviewFragment;
import com.zaltatro.android.app.player.comment.data.CommentConfig;
import com.zaltatro.android.app.player.comment.data.CommentNavigator;
import com.zaltatro.android.app.player.comment.data.CommentPopupHelper;
import com.zaltatro.android.app.player.comment.data.CommentStatUtil;
import com.zaltatro.android.app.player.comment.views.CmtKtvOpusBoxView;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.topic.entity.CommentEntityWithMusicInfo;
import com.zaltatro.android.common.adapter.CommentListCallback;
import com.zaltatro.android.common.widget.KGCircularImageViewWithLabel;
import com.zaltatro.android.denpant.PendantUtils;
import com.zaltatro.android.denpant.widget.AvatorPendantLayout;
import com.zaltatro.android.denpant.widget.KGCircleAvatorImageView;
import com.zaltatro.android.musiccircle.bean.DynamicEntity;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.newest.tuhao.TuhaoHelper;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ViewHolderUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.ExposeTraceEvents;
import com.zaltatro.framework.statistics.easytrace.TraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CommentDetailAdapter extends CommentListAdapter {
    /**
     * Marker stored in specialViewType of the synthetic header row that addHotComments puts in
     * front of the hot comments.
     */
    private final int HEADER_TYPE_HOT = 2;

    private final int HEADER_TYPE_FULL = 4;

    /**
     * Number of avatar slots in the main row's like strip; bindLikeAvatars draws at most this many
     * users.
     */
    private static final int MAX_LIKE_USERS = 5;

    /**
     * Filled again on every bindLikeAvatars call from the view being bound, so the entries point
     * at the main-row view bound most recently.
     */
    private KGCircularImageViewWithLabel[] likeAvatars = new KGCircularImageViewWithLabel[MAX_LIKE_USERS];

    /**
     * Users who liked the main comment. updateLikeUser puts new ones first, and only the first
     * MAX_LIKE_USERS are drawn.
     */
    private ArrayList<CommentUser> likeUsers = new ArrayList<CommentUser>();

    /**
     * Total like count shown in the strip's text. It is kept apart from likeUsers.size(), which
     * only counts the loaded users, and updateLikeUser clamps it at zero.
     */
    private int likeCount;

    private int themeColor;

    /**
     * When true, getCount reports zero so the ListView shows no rows, while commentList keeps its
     * data.
     */
    private boolean listHidden = false;

    private String hotTitle = null;

    private String featuredTitle = null;

    /**
     * Id of the comment to mark. bindCommentItem compares it with entity.id, and isHighlighted
     * compares it with entity.key.
     */
    private String highlightId;

    /**
     * Backing list for every row in display order: the main comment at index 0, then headers, hot
     * comments, replies and footers.
     */
    private ArrayList<CommentEntity> commentList = new ArrayList<>();

    /**
     * Gets commentList as its single group in the constructor, so the CommentAvatarLoader group
     * helpers change the same list the adapter shows.
     */
    private ArrayList<ArrayList<CommentEntity>> childLists = new ArrayList<>();

    private int normalBackgroundColor;

    /**
     * Count shown in the main row's count view by bindTotalCount. It is separate from totalCount,
     * which the type 3 header shows.
     */
    private int totalCount2 = 0;

    private ItemActionListener itemActionListener;

    private int pageIndex = 0;

    /**
     * Set after the first exposure report for the empty opus placeholder, so later binds pass
     * false as the first-time flag.
     */
    private boolean opusExposed = false;

    /**
     * Height of the main row, measured once in getView; -1 means no measurement has succeeded yet.
     */
    private int cachedHeight = -1;

    /**
     * When true, the headers of types 3 and 21 show their divider line.
     */
    protected boolean expandedMode = false;

    /**
     * refreshGroups sets this back to true. The next onReplyMenuClick that passes its checks
     * clears it and reloads instead of acting.
     */
    boolean firstLoad = true;

    protected LayoutInflater inflater;

    /**
     * Reads the CommentUser that bindLikeAvatars stored as the avatar's tag. Errors from click
     * tracking are swallowed, so a failing collector never blocks the callback.
     */
    private final View.OnClickListener likeAvatarListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                DataCollector.getClickCollector().trackClick(v);
            } catch (Throwable e) {
            }
            Object tag = v.getTag();
            if (tag instanceof CommentUser) {
                CommentUser user = (CommentUser) tag;
                if (itemActionListener != null) {
                    itemActionListener.onLikeAvatarClick(user);
                }
            }
        }
    };

    /**
     * Set on the whole like strip by bindLikeAvatars and forwarded to the listener without any
     * user data.
     */
    private final View.OnClickListener likeHeaderListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                DataCollector.getClickCollector().trackClick(v);
            } catch (Throwable e) {
            }
            if (itemActionListener != null) {
                itemActionListener.onLikeHeaderClick();
            }
        }
    };

    public void setExpandedMode(boolean expandedMode) {
        this.expandedMode = expandedMode;
    }

    /**
     * Height from the first successful measurement of a main row in getView, or -1 until then.
     */
    public int getCachedHeight() {
        return cachedHeight;
    }

    /**
     * Hook called at the end of bindCommentItem with every bound comment row; it does nothing
     * here.
     */
    protected void onItemClick(View view) {
    }

    @Override
    public int getTotalCount() {
        return totalCount;
    }

    public void setHighlightId(String id) {
        highlightId = id;
    }

    public void setLikeUserCount(int count) {
        likeCount = count;
    }

    public boolean isExpandedMode() {
        return expandedMode;
    }

    /**
     * Copies the users into the adapter's own list, so later changes to the argument do not reach
     * it. A null or empty argument leaves the strip empty, which bindLikeAvatars then hides.
     */
    public void setLikeUsers(ArrayList<CommentUser> users) {
        likeUsers.clear();
        if (CollectionUtils.isNotEmpty(users)) {
            likeUsers.addAll(users);
        }
        notifyDataChanged();
    }

    /**
     * Users without an id are ignored. Adding puts the user first without a duplicate check;
     * removing drops only the first entry with the same userId. The count moves by one even when
     * no entry was found, e.g. a removal at likeCount 0 gives -1, which is clamped to 0. Nothing
     * is redrawn here.
     */
    public void updateLikeUser(CommentUser user, boolean add) {
        if (user == null || TextUtils.isEmpty(user.userId))
            return;

        if (add) {
            likeUsers.add(0, user);
        } else {
            if (CollectionUtils.isNotEmpty(likeUsers)) {
                CommentUser toRemove = null;
                for (CommentUser item : likeUsers) {
                    if (item == null || TextUtils.isEmpty(item.userId))
                        continue;
                    if (item.userId.equals(user.userId)) {
                        toRemove = item;
                        break;
                    }
                }
                if (toRemove != null) {
                    likeUsers.remove(toRemove);
                }
            }
        }
        likeCount += (add ? 1 : -1);
        if (likeCount < 0) {
            likeCount = 0;
        }
    }

    /**
     * A null entity or a key of "0" never counts as highlighted, even when highlightId is also
     * "0".
     */
    private boolean isHighlighted(CommentEntity commentEntity) {
        if (commentEntity == null || "0".equals(commentEntity.key))
            return false;
        return commentEntity.key.equals(highlightId);
    }

    /**
     * Size of the loaded like list, not likeCount: with 3 users loaded and likeCount 120 this
     * returns 3.
     */
    public int getLikeUserCount() {
        return CollectionUtils.isNotEmpty(likeUsers) ? likeUsers.size() : 0;
    }

    /**
     * Counts every row in commentList, including the main comment, headers and footers, not just
     * replies.
     */
    public int getCommentCount() {
        return CollectionUtils.isNotEmpty(commentList) ? commentList.size() : 0;
    }

    /**
     * Re-reads the skin-dependent colors. Call it after a theme change and then refresh, so
     * getView paints rows with the new background.
     */
    public void refreshColors() {
        normalBackgroundColor = context.getResources().getColor(R.color.a44);
        themeColor = CommentSkinColors.getMsgLabelShadowColor();
    }

    /**
     * Callbacks for the like strip on the main comment row.
     */
    public interface ItemActionListener {
        void onLikeAvatarClick(CommentUser item);

        void onLikeHeaderClick();
    }


    /**
     * Clears the parent's pinned list before handing it this comment, then appends the comment to
     * commentList. After refreshGroups empties the list, it lands at index 0, the row
     * getItemViewType always treats as the main comment.
     */
    @Override
    public void addPinnedComment(CommentEntity pinned) {
        if (CollectionUtils.isNotEmpty(pinnedComments))
            pinnedComments.clear();
        super.addPinnedComment(pinned);
        commentList.add(pinned);
    }

    @Override
    public void addNormalComments(List<? extends CommentEntity> normals) {
        // Filters the caller's list in place first, so the parent adapter and commentList receive
        // the same entries.
        removeInvalid(normals);
        super.addNormalComments(normals);
        commentList.addAll(normals);
    }

    /**
     * Same filtering and parent call as addNormalComments, but the comments go into commentList at
     * index. The index must lie within 0..size, or addAll throws.
     */
    public void insertComments(List<? extends CommentEntity> comments, int index) {
        removeInvalid(comments);
        super.addNormalComments(comments);
        commentList.addAll(index, comments);
    }

    /**
     * Unlike addNormalComments, this changes only commentList: there is no invalid-entry filter
     * and no parent call.
     */
    @Override
    public void addNormalComment(CommentEntity comment) {
        commentList.add(comment);
    }

    /**
     * Like addNormalComment but at a position; an index past the list size throws
     * IndexOutOfBoundsException.
     */
    @Override
    public void insertNormalComment(int index, CommentEntity comment) {
        commentList.add(index, comment);
    }

    /**
     * context must already be set when the parent constructor returns, because the inflater and
     * both colors are read from it right away.
     */
    public CommentDetailAdapter(AbsListViewLoadMoreFragment fragment, ListView list,
                                CommentListCallback callback, ItemActionListener l) {
        super(fragment, list, callback);
        inflater = LayoutInflater.from(context);
        itemActionListener = l;
        normalBackgroundColor = context.getResources().getColor(R.color.a44);
        themeColor = CommentSkinColors.getMsgLabelShadowColor();
        childLists.add(commentList);
    }

    /**
     * Returns the live list, not a copy, so callers that change it change what the adapter shows.
     */
    @Override
    public ArrayList<CommentEntity> getNormalComments() {
        return commentList;
    }

    /**
     * When hot comments exist, they are wrapped in a temporary group list and passed to
     * addToGroups. The comment is then removed from commentList, and whether it was there becomes
     * the return value. Finally it is cleared from and re-added to childLists through the loader
     * helpers.
     */
    @Override
    public boolean isEntityInGroups(CommentEntity comment) {
        if (CollectionUtils.isNotEmpty(getHotComments())) {
            ArrayList groups = new ArrayList<>();
            groups.add(getHotComments());
            CommentAvatarLoader.addToGroups(comment, groups);
        }
        boolean contains = commentList.remove(comment);
        CommentAvatarLoader.clearFromGroups(comment, childLists);
        CommentAvatarLoader.addToGroups(comment, childLists);
        return contains;
    }

    @Override
    public void removeEntityFromGroups(CommentEntity comment) {
        // childLists holds only commentList, so this works on the displayed rows.
        CommentAvatarLoader.removeFromGroups(comment, childLists);
    }

    @Override
    public void insertNormalByText(String text, int index) {
        // Works on commentList directly; index is a position among all rows, headers included.
        CommentAvatarLoader.insertByText(text, index, commentList);
    }

    @Override
    public void insertIntoGroups(CommentEntity target, int index) {
        CommentAvatarLoader.insertIntoGroups(target, index, childLists);
    }

    /**
     * Changes the given list through its iterator, dropping null entries and entries with an empty
     * userId; e.g. [a, null, b with userId ""] becomes [a]. An unmodifiable list throws on the
     * first removal.
     */
    private void removeInvalid(List<? extends CommentEntity> list) {
        if (list == null || list.size() == 0)
            return;

        Iterator<? extends CommentEntity> it = list.iterator();
        while (it.hasNext()) {
            CommentEntity entity = it.next();
            if (entity == null) {
                it.remove();
                continue;
            }

            if (TextUtils.isEmpty(entity.userId)) {
                it.remove();
            }
        }
    }


    @Override
    public int getCount() {
        // Returns zero while hidden, though commentList keeps its rows; the list only updates
        // after a data-change notification.
        return listHidden ? 0 : commentList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always type 1, whatever entity sits there, so the first row is always
        // bound as the main comment. Other rows take their entity's own type.
        if (position == 0) {
            return 1;
        } else {
            return commentList.get(position).getType();
        }
    }

    public void setHotTitle(String title) {
        hotTitle = title;
    }

    public void setFeaturedTitle(String title) {
        this.featuredTitle = title;
    }

    @Override
    public void refreshGroups() {
        // Empties every row, including the main comment, and re-arms the reload branch in
        // onReplyMenuClick; no notification is sent.
        commentList.clear();
        firstLoad = true;
    }

    @Override
    public void addHotComments(List<CommentEntity> comments) {
        // Null or empty input changes nothing. Otherwise the parent's hot comments are replaced, a
        // header row goes in at index 1, and the comments follow from index 2, right after the
        // main comment. commentList must already hold at least one row, or add(1, ...) throws.
        if (CollectionUtils.isNotEmpty(comments)) {
            clearHotComments();
            super.addHotComments(comments);
            CommentEntity hotHeader = new CommentEntity();
            hotHeader.specialViewType = HEADER_TYPE_HOT;
            commentList.add(1, hotHeader);
            commentList.addAll(2, comments);
        }
    }

    @Override
    public Object getItem(int position) {
        // Reads commentList directly, so positions match getItemViewType and getView.
        return commentList.get(position);
    }

    @Override
    public View inflateHeaderView(ViewGroup parent) {
        // Only called when no view can be reused. Types 2, 3 and 21 all use this one layout.
        View view = LayoutInflater.from(context).inflate(R.layout.bal, parent, false);
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        int type = getItemViewType(position);
        View view = convertView;

        // 0 and 1 are comment rows (1 is the detail's main comment), 2, 3 and 21 are section headers
        if (type == 0 || type == 1) {
            // bindCommentItem reuses or inflates the row and binds its core content. The calls
            // that follow add special tags, the reply button, the most-active badge, follow info,
            // the item click, the highlighted reply and the MV button to the same view.
            view = bindCommentItem(position, convertView, parent, item, type);
            CommentEntity commentEntity = (CommentEntity) item;
            CommentUserNameTextView tv = view.findViewById(R.id.e7k);
            CommentUtils.bindSpecialTags(commentEntity, view, tv);
            bindReplyButton(commentEntity, view, position);
            CommentUtils.loadMostActiveImage(commentEntity, view);
            bindBottomInfo(type == 1, commentEntity, view);
            bindItemClick(view.findViewById(R.id.fmc), actionListener, commentEntity);
            bindGodReply(commentEntity, view, position);
            bindMvButton(view, position, parent, commentEntity);
        } else if (type == 2 || type == 3 || type == 21) {
            // The ListView only passes back a view of the same type. All three header types use
            // the layout from inflateHeaderView, so a reused view has the expected children.
            if (view == null)
                view = inflateHeaderView(parent);
            View mDividerHeaderLine = ViewHolderUtils.findView(view, R.id.fkd);
            TextView mCmtHeaderLabel = (TextView) ViewHolderUtils.findView(view, R.id.dxl);
            mCmtHeaderLabel.getPaint().setFakeBoldText(true);
            TextView titleExtra = (TextView) ViewHolderUtils.findView(view, R.id.fke);
            // The divider starts hidden; only types 3 and 21 turn it back on, and only in expanded
            // mode.
            PlayerUtils.setViewsVisible(false, new View[]{mDividerHeaderLine});
            if (type == 2) {
                // Falls back to a fixed title when hotTitle is empty. With a titleExtra view the
                // count goes there, e.g. "(3)" for three hot comments. Without one, a custom title
                // gets the count appended, "Top(3)", but the fixed title appears with no count.
                mCmtHeaderLabel.setText(TextUtils.isEmpty(hotTitle) ? "热门回复" : hotTitle);
                if (CollectionUtils.isNotEmpty(hotComments)) {
                    if(titleExtra!=null){
                        titleExtra.setVisibility(View.VISIBLE);
                        titleExtra.setText("("+hotComments.size()+")");
                    }else{
                        mCmtHeaderLabel.setText(!TextUtils.isEmpty(hotTitle) ? hotTitle + "(" + hotComments.size() + ")" : "热门回复");
                    }
                }
            } else if (type == 3) {
                PlayerUtils.setViewsVisible(isExpandedMode(), new View[]{mDividerHeaderLine});
                mCmtHeaderLabel.setText("全部回复");
                // The total is shown only when positive, either as "(120)" in titleExtra or
                // appended to the fixed label.
                if (totalCount > 0) {
                    if (titleExtra != null) {
                        titleExtra.setVisibility(View.VISIBLE);
                        titleExtra.setText("(" + totalCount + ")");
                    } else {
                        mCmtHeaderLabel.setText("全部回复 (" + totalCount + ")");
                    }
                }
            } else if (type == 21) {
                PlayerUtils.setViewsVisible(isExpandedMode(), new View[]{mDividerHeaderLine});
                // Featured headers never show a count, so titleExtra is hidden.
                mCmtHeaderLabel.setText(TextUtils.isEmpty(featuredTitle) ? "精彩推荐" : featuredTitle);
                PlayerUtils.setViewsVisible(false, new View[]{titleExtra});
            }
        } else if (type == 19) {
            // Footer rows are bound by the parent's footer helper.
            view = bindFooterView(convertView, (CommentEntity) item);
        } else {
            // Any other type falls back to the parent adapter's view.
            view = super.getView(position, convertView, parent);
        }

        // Applied to every row after binding, so it overrides any background the binders set.
        view.setBackgroundColor(normalBackgroundColor);
        View commentInsertPlaylistLayout = null;
        // Posted and music-info entities use the dynamic playlist view, capped at the cover width.
        // Other comments use the plain playlist binder. The chosen container is kept to decide the
        // opus placeholder below.
        if (item instanceof PostedCommentEntity || item instanceof CommentEntityWithMusicInfo) {
            CommentEntity comment = (CommentEntity) item;
            bindDynInsertPlaylist(comment, view, DynInsertPlaylistView.coverMaxWidth);
            commentInsertPlaylistLayout = view.findViewById(R.id.gye);
        } else if (item instanceof CommentEntity) {
            CommentEntity comment = (CommentEntity) item;
            bindInsertPlaylist(comment, view);
            commentInsertPlaylistLayout = view.findViewById(R.id.fk_);
        }

        if (type == 1) {
            ExpandableTextViewReplyLayout reply = (ExpandableTextViewReplyLayout) ViewHolderUtils.findView(view, R.id.a_p);
            // Resets the main comment's text before the extras below are bound to this view.
            TextResetHelper.resetText(reply.getTvContent());

            bindLikeAvatars(view);

            CommentEntity commentEntity = (CommentEntity) item;
            bindKtvOpusBox(true, commentEntity, view);
            CmtKtvOpusBoxView opusView = (CmtKtvOpusBoxView) ViewHolderUtils.findView(view, R.id.fk9);
            View opusEmptyView = view.findViewById(R.id.j_n);

            // The empty opus placeholder is hidden when an opus box or playlist already shows.
            // Otherwise its exposure is reported, with the first-time flag true only on the first
            // such bind for this adapter. A DynamicEntity sends its content as text, other
            // entities send an empty string.
            if (PlayerUtils.isViewVisible(opusView) || PlayerUtils.isViewVisible(commentInsertPlaylistLayout)) {
                PlayerUtils.hideViews(new View[]{opusEmptyView});
            } else {
                CommentNavigator.reportExposure(fragment, opusEmptyView, !opusExposed, item instanceof DynamicEntity ? ((DynamicEntity) item).content : "");
                if (!opusExposed)
                    opusExposed = true;
            }
            bindTotalCount(view, item);

            // Measures once, with exactly the list's width and an unbounded height, to get the
            // row's natural height. An exception leaves -1, so the next bind of the main row tries
            // again.
            if (cachedHeight < 0) {
                try {
                    view.measure(
                            View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    cachedHeight = view.getMeasuredHeight();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            TextView commentReplyLabel = view.findViewById(R.id.in9);
            TextView replySplitLine = view.findViewById(R.id.gyb);
            if (commentReplyLabel != null) {
                CmtReplyView commentReplyBtn = view.findViewById(R.id.in_);
                // The reply label and button are hidden for dynamic entities and for comments
                // whose author id differs from the signed-in user's id. Only the user's own
                // comment gets a reply entry.
                if ((item instanceof DynamicEntity) || !TextUtils.equals(commentEntity.userId, String.valueOf(UserPrefs.getValidUserId()))) {
                    commentReplyLabel.setVisibility(View.GONE);
                    commentReplyBtn.setVisibility(View.GONE);
                } else {
                    // The label is shown only when the split line is visible, so the two appear
                    // together.
                    commentReplyLabel.setVisibility(PlayerUtils.isViewVisible(replySplitLine) ? View.VISIBLE : View.GONE);

                    commentReplyBtn.setVisibility(View.VISIBLE);
                    commentReplyBtn.setIsReplyView(true);
                    commentReplyBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                DataCollector.getClickCollector().trackClick(v);
                            } catch (Throwable e) {
                            }
                            if (replyListener != null)
                                replyListener.onReplyHeaderClick();
                        }
                    });

                    // Shifts whichever comes first, the visible split line or else the button,
                    // 10dp to the left.
                    if (PlayerUtils.isViewVisible(replySplitLine)) {
                        ViewUtils.setMargins(replySplitLine, -DisplayUtils.dipToPx(10.0F), 0, 0, 0);
                    } else {
                        ViewUtils.setMargins(commentReplyBtn, -DisplayUtils.dipToPx(10.0F), 0, 0, 0);
                    }
                }
                // Padding is cleared whenever the reply label exists in this layout, whichever
                // branch ran.
                view.setPadding(0, 0, 0, 0);
            }

            // Setting any OnClickListener makes the view clickable, so taps there stop at it
            // instead of reaching the row's own click handler.
            View rightTvLayout2 = view.findViewById(R.id.fk3);
            if (rightTvLayout2 != null) {
                rightTvLayout2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
        } else if (type == 0) {
            // Reply rows get the opus box, a divider chosen from their position, and a 3dp left
            // indent.
            bindKtvOpusBox(true, (CommentEntity) item, view);
            CommentUtils.updateDividerVisibility(type, position, view, this);
            int left = DisplayUtils.dipToPx(3.0F);
            view.setPadding(left, 0, 0, 0);
        } else {
            // Headers, footers and rows built by the parent get zero padding.
            view.setPadding(0, 0, 0, 0);
        }

        return view;
    }

    @Override
    public int findPositionByType(int type) {
        // Linear scan for the first row of the given type. It returns 0 both for a match at index
        // 0 and for no match, so callers cannot tell these cases apart.
        if (CollectionUtils.isNotEmpty(commentList)) {
            for (int i = 0; i < commentList.size(); i++) {
                CommentEntity entity = commentList.get(i);
                if (entity != null && entity.getType() == type)
                    return i;
            }
        }
        return 0;
    }

    /**
     * Every method defaults to a no-op, so implementers override only the events they need.
     */
    public interface ReplyClickListener {
        default void onReplyHeaderClick() {
        }

        default void onReplyClick(CommentEntity entity) {
        }

        /** The share button of a reply row. */
        default void onShareClick(CommentEntity entity) {
        }

        /** The delete button of the main comment. */
        default void onDeleteClick() {
        }
    }

    private ReplyClickListener replyListener = null;

    /**
     * Null is allowed: each place that calls the listener checks it first.
     */
    public void setReplyListener(ReplyClickListener listener) {
        replyListener = listener;
    }

    private boolean hasExpandableContent(CommentEntity comment) {
        boolean expandable;
        // For list types 2 and 3 a cover URL does not count; only the media flag or a media URL
        // does. Other list types also accept a cover URL.
        if (listType == 3 || listType == 2) {
            expandable = comment.hasMedia || !TextUtils.isEmpty(comment.mediaUrl);
        } else {
            expandable = comment.hasMedia || !TextUtils.isEmpty(comment.coverUrl) || !TextUtils.isEmpty(comment.mediaUrl);
        }
        return expandable;
    }

    private boolean shouldShowFullText(CommentEntity comment, int type) {
        // True for the main row always, and for other rows only when they are not the highlighted
        // comment.
        return type == 1 || !isHighlighted(comment);
    }

    @Override
    public void onReplyMenuClick(View clicked, CommentEntity comment) {
        // Acts only on comments in action state "5". The first click after a refresh reloads the
        // whole detail fragment. Later clicks need a login, then show loading and set the
        // comment's state to "1" before redrawing.
        if (!TextUtils.equals("5", comment.actionState)) {
            return;
        }
        if (fragment == null || !(fragment instanceof CommentDetailFragment))
            return;

        CommentDetailFragment detailFragment = (CommentDetailFragment) fragment;
        if (detailFragment == null)
            return;

        if (firstLoad) {
            firstLoad = false;
            detailFragment.reloadData();
        } else {
            if (!MusicStoreUtils.checkLogin(clicked.getContext()))
                return;

            detailFragment.getLoadingHelper().showLoading();
            comment.actionState = "1";
            notifyDataChanged();
        }
    }

    @Override
    public void showCommentMenuAt(View anchor, int position, CommentEntity comment) {
        // The extra menu flag is true only when CommentUtils.isSelfComment accepts the pinned
        // comment, the row is a reply (type 0), and the comment is not a detail recommendation.
        showCommentMenu(anchor, position, comment,
                CommentUtils.isSelfComment(getPinnedComment()) && getItemViewType(position) == 0 && !comment.isDetailRecCmt);
    }

    /**
     * Does nothing for circledycmt comments. Otherwise it shows totalCount2, formatted by
     * StringUtils.formatCount, through string resource q5.
     */
    private void bindTotalCount(View view, Object data) {
        if (view == null) {
            return;
        }
        if (data instanceof CommentEntity
                && "circledycmt".equals(((CommentEntity) data).moduleCode)) {
            return;
        }
        TextView mCountView = view.findViewById(R.id.fma);
        if (mCountView != null) {
            mCountView.setText(KGApplication.getContext().getString(R.string.q5, StringUtils.formatCount(totalCount2)));
            mCountView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Changes nothing unless all four containers exist in the view. With 7 like users the five
     * slots show the first five; with 2 users, slots 2 to 4 are set GONE. Users without a picture
     * get the placeholder drawable. Ids that fail to parse as long are left out of the exposure
     * list.
     */
    private void bindLikeAvatars(View view) {
        View commentLayout = ViewHolderUtils.findView(view, R.id.fmf);
        View likeLayout = ViewHolderUtils.findView(view, R.id.fnj);
        View likeAvatarLayout = ViewHolderUtils.findView(view, R.id.b4c);
        TextView likeCountText = (TextView) ViewHolderUtils.findView(view, R.id.b47);
        View bottomDivider = ViewHolderUtils.findView(view, R.id.fni);
        if (likeLayout != null && likeAvatarLayout != null && likeCountText != null && commentLayout != null) {
            if (CollectionUtils.isNotEmpty(likeUsers)) {
                // 赞数据
                likeAvatars[0] = (KGCircularImageViewWithLabel) ViewHolderUtils.findView(view, R.id.b48);
                likeAvatars[1] = (KGCircularImageViewWithLabel) ViewHolderUtils.findView(view, R.id.b49);
                likeAvatars[2] = (KGCircularImageViewWithLabel) ViewHolderUtils.findView(view, R.id.b4_);
                likeAvatars[3] = (KGCircularImageViewWithLabel) ViewHolderUtils.findView(view, R.id.b4a);
                likeAvatars[4] = (KGCircularImageViewWithLabel) ViewHolderUtils.findView(view, R.id.b4b);
                int actualSize = Math.min(likeUsers.size(), MAX_LIKE_USERS);
                List<Long> ids = new ArrayList<Long>();
                for (int i = 0; i < actualSize; i++) {
                    if (TextUtils.isEmpty(likeUsers.get(i).userPic)) {
                        likeAvatars[i].setImageResource(R.drawable.eo6);
                    } else {
                        Glide.with(context).load(likeUsers.get(i).userPic).placeholder(R.drawable.eo6).into(likeAvatars[i]);
                    }
                    likeAvatars[i].setVisibility(View.VISIBLE);

                    likeAvatars[i].setTag(likeUsers.get(i));
                    likeAvatars[i].setOnClickListener(likeAvatarListener);
                    try {
                        ids.add(Long.parseLong(likeUsers.get(i).userId));
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                DataCollector.getExposureCollector().trackExposure(view, ids);

                if (actualSize < MAX_LIKE_USERS) {
                    for (int i = actualSize; i < MAX_LIKE_USERS; i++) {
                        likeAvatars[i].setVisibility(View.GONE);
                    }
                }
                String likeText = "赞过的人(%s)";
                // The number comes from likeCount, not the list size: 3 loaded users with
                // likeCount 120 still show 120, formatted.
                likeCountText.setText(String.format(likeText, StringUtils.formatCount(likeCount)));
                likeLayout.setOnClickListener(likeHeaderListener);
                likeCountText.setVisibility(View.VISIBLE);
                likeAvatarLayout.setVisibility(View.VISIBLE);
                likeLayout.setVisibility(View.VISIBLE);
                // The bottom divider is visible only when the like strip is hidden, and hidden
                // when the strip shows.
                bottomDivider.setVisibility(View.GONE);
            } else {
                likeAvatarLayout.setVisibility(View.GONE);
                likeCountText.setVisibility(View.GONE);
                likeLayout.setVisibility(View.GONE);
                bottomDivider.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public CommentEntity findEntityByKey(String key) {
        // Matches the key against entity.id, not entity.key, and returns the first match; null
        // when the list is empty or nothing matches.
        CommentEntity result = null;
        if (CollectionUtils.isNotEmpty(commentList)) {
            for (CommentEntity entity : commentList) {
                if (TextUtils.equals(entity.id, key)) {
                    result = entity;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Binds one comment row and returns it. A recycled view is reused as is; otherwise the layout
     * for viewType is inflated.
     */
    private View bindCommentItem(int position, View view, ViewGroup parent, Object data, int viewType) {
        final View layout;
        CommentEntity entity = (CommentEntity) data;

        if (view == null) {
            layout = inflateItemView(parent, viewType);
        } else {
            layout = view;
        }
        // Read before any rebinding and passed on to bindReplyContent.
        int top = layout.getTop();

        View personalZoneLayout = ViewHolderUtils.findView(layout, R.id.e70);
        personalZoneLayout.setContentDescription("个人空间");
        View divider = ViewHolderUtils.findView(layout, R.id.vz);
        CommentSupportText tvSupportCount = (CommentSupportText) ViewHolderUtils.findView(layout, R.id.w0);
        CommentSupportIcon ivSupportIcon = (CommentSupportIcon) ViewHolderUtils.findView(layout, R.id.w1);
        CommentSupportIcon ivSpecialLabel = (CommentSupportIcon) ViewHolderUtils.findView(layout, R.id.gz7);

        KGCircleAvatorImageView avatar = (KGCircleAvatorImageView) ViewHolderUtils.findView(layout, R.id.vh);
        CommentUtils.setAvatarBorder(avatar);
        AvatorPendantLayout pendant = (AvatorPendantLayout) ViewHolderUtils.findView(layout, R.id.gak);
        dispatchPendantEvent(pendant);
        TuhaoHelper.bindCommentUserBadges(entity, fragment, getAvatarPendantListener(), layout);

        CommentUserNameTextView txtUsername = (CommentUserNameTextView) ViewHolderUtils.findView(layout, R.id.e7k);
        TextView txtDate = (TextView) ViewHolderUtils.findView(layout, R.id.vj);
        TextView listCreate = (TextView) ViewHolderUtils.findView(layout, R.id.gzf);
        ExpandableTextViewReplyLayout content = (ExpandableTextViewReplyLayout) ViewHolderUtils.findView(layout, R.id.a_p);
        content.setCmtCommonUtils(mediaHelper);
        content.setReplyTargetColor(getPinnedId());
        // Views are recycled, so the expand state is restored from the entity: expanded gives 1,
        // otherwise 2. The main row overrides this further down.
        content.setExpandState(entity.expanded ? 1 : 2, entity.isExpandedForceByNet);

        View header = ViewHolderUtils.findView(layout, R.id.c2_);
        if (header != null) {
            // The header part of the layout is shown only on the main row.
            header.setVisibility(viewType == 1 ? View.VISIBLE : View.GONE);
        }
        CommentAvatarLoader.loadAvatar(context, entity.userId, entity.avatarUrl, avatar);
        pendant.loadPendant(PendantUtils.getPendantSourceForUser(
                entity.userId, PendantUtils.getCommentPendant(entity)), Glide.with(context));

        pendant.setIsShowLabel(false);
        CommentUtils.setSpecialLabel(pendant, entity.getSpecialInfoEntity(), DisplayUtil.dpToPx(KGApplication.getContext(), 14.0F));

        CommentAvatarLoader.bindUserName(entity.userId, entity.nickname, txtUsername);

        txtDate.setText(entity.getSpecialInfoEntity().getDisplayName());

        String entityDisplayText = getEntityDisplayText(entity, TextUtils.equals(entity.id, highlightId));
        CommentAvatarLoader.bindSubtitle(entity, txtDate, txtDate.getText().toString(), entityDisplayText, "评论详情页入口");
        if (listCreate != null) {
            listCreate.setVisibility(isPlaylistCreatorComment(entity) ? View.VISIBLE : View.GONE);
        }
        CommentAvatarLoader.setContentDescription(layout, entity.nickname + "-" + (entity.getSpecialInfoEntity().getDisplayName()));
        CmtReplyView commentReplyLabel = (CmtReplyView) ViewHolderUtils.findView(layout, R.id.gyb);
        CmtReplyView commentReplyBtn = (CmtReplyView) ViewHolderUtils.findView(layout, R.id.b45);

        if (commentReplyLabel != null) {
            // The reply label appears only on the main row of an editable entity, and only when
            // the config enables reply entry. Its right-hand container follows the visibility of
            // reply button b45.
            if (isEntityEditable(entity) && viewType == 1 && CommentConfig.isReplyEntryEnabled()) {
                commentReplyLabel.setVisibility(View.VISIBLE);
                View rightTvLayout = ViewHolderUtils.findView(layout, R.id.gya);
                rightTvLayout.setVisibility(PlayerUtils.isViewVisible(commentReplyBtn) ? View.VISIBLE : View.GONE);
                commentReplyLabel.setIsReplyView(true);
            } else {
                commentReplyLabel.setVisibility(View.GONE);
                View rightTvLayout = ViewHolderUtils.findView(layout, R.id.gya);
                rightTvLayout.setVisibility(View.GONE);
            }
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ivSupportIcon.getLayoutParams();
            ivSupportIcon.setLayoutParams(params);
            commentReplyLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getClickCollector().trackClick(v);
                    } catch (Throwable e) {
                    }
                    if (replyListener != null) {
                        replyListener.onReplyClick(entity);
                    }
                }
            });
        }

        // On the main row of a circledycmt comment the content view hides replies; all other rows
        // allow them.
        if (viewType == 1 && "circledycmt".equals(entity.moduleCode)) {
            content.setCanShowRely(false);
        } else {
            content.setCanShowRely(true);
        }

        if (viewType == 1) {
            // The main row always uses state 0 with the forced flag, replacing the state set from
            // entity.expanded above.
            content.setExpandState(0, true);
        }

        boolean isCommentWithMusicInfo = entity instanceof CommentEntityWithMusicInfo;
        // Song info is bound only for music-info comments outside the main row.
        boolean shouldBindSongInfo = isCommentWithMusicInfo && viewType != 1;
        // The four listeners inherited from the parent go to bindComment in this order: reply,
        // delete, share, report.
        View.OnClickListener usernameClickListener = this.replyClickListener;
        View.OnClickListener usernameLongClickListener = this.deleteClickListener;
        View.OnClickListener avatarClickListener = this.shareClickListener;
        View.OnClickListener avatarLongClickListener = this.reportClickListener;
        boolean isReplyView = viewType == 1;
        boolean isHighlighted = TextUtils.equals(entity.id, highlightId);
        // True when the list's filterText equals the fixed module code that isSpecialEntity and
        // isEntityEditable also check.
        boolean isSpecialEntity = "fc4be23b4e972707f36b8a828a93ba8a".equals(filterText);
        boolean isReplyActionEnable = commentReplyLabel != null && commentReplyLabel.getVisibility() == View.VISIBLE;
        content.bindComment(entity, true, shouldBindSongInfo,
                usernameClickListener, usernameLongClickListener, avatarClickListener, avatarLongClickListener,
                isReplyView, isHighlighted, isSpecialEntity, isReplyActionEnable);
        content.setPendantLifeCycleMgr(getAvatarPendantListener());

        final ArrayList<CommentContentEntity.ImagesBean> imageList = entity.getCmtImageEntities();

        content.setCommentItem(isCommentWithMusicInfo);

        if (viewType == 1) {
            content.setDetailHost(true);
            content.setDetail(true);
        } else {
            content.setDetail(false);
        }
        layout.findViewById(R.id.j_n);
        // With images, tapping one previews the list from that index and then calls the
        // onReplyInserted hook; the last argument marks the main row. Without images, binding null
        // clears pictures left on a recycled view.
        if (imageList != null && imageList.size() > 0) {
            content.setImages(imageList, new ImageClickCallback() {
                @Override
                public void onImageClick(ArrayList<CommentContentEntity.ImagesBean> imageList, int position) {
                    previewImages(imageList, position);
                    onReplyInserted(entity);
                }
            }, viewType == 1);
        } else {
            content.bindImages((ArrayList<CommentContentEntity.ImagesBean>) null, (ImageClickCallback) null);
        }

        bindOpposeIcon(entity, ivSpecialLabel);

        // Full text is shown only when hasExpandableContent finds media and shouldShowFullText
        // allows it for this row.
        boolean shouldShowFullText = hasExpandableContent(entity) && shouldShowFullText(entity, viewType);
        bindReplyContent(position, entity, tvSupportCount, ivSupportIcon, content, shouldShowFullText, top, true);
        // Content taps on reply rows go to actionListener.onContentClick; on the main row they
        // call onMoreClick, which is empty unless overridden.
        final CommentExpandableTextView.ContentClickListener contentClick = new CommentExpandableTextView.ContentClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getClickCollector().trackClick(v);
                } catch (Throwable e) {
                }
                if (viewType == 0) {
                    if (actionListener != null) {
                        actionListener.onContentClick(entity);
                    }
                } else if (viewType == 1) {
                    onMoreClick();
                }
            }

            @Override
            public void onTextLongPressAction(View v) {
                try {
                    DataCollector.getClickCollector().trackLongClick(v);
                } catch (Throwable e) {
                }
                // Special modules and the "subject" code open the comment menu. Others open the
                // popup, where the last flag is true only for the main row when its tag is empty
                // or differs from the fixed tag string.
                if (CommentUtils.isSpecialModule(entity.moduleCode) || "subject".equalsIgnoreCase(entity.moduleCode)) {
                    showCommentMenuAt(v, position, entity);
                } else {
                    showCommentPopup(layout, position, entity,
                            false, isSpecialEntity() && viewType == 1, viewType == 1 && (TextUtils.isEmpty(entity.tag) || !entity.tag.equals("精华")));
                }
            }

            @Override
            public void onExpand() {
                // Writes the expanded flag back to the entity so a recycled row restores it. It
                // then re-syncs the row's list position and traces the expand with a label from
                // the fragment's "cmt_code_generator" argument.
                content.setState(1);
                entity.expanded = true;
                bindListPosition(layout, position);
                BackgroundServiceUtil.trace(new EasyTraceTask(context, TraceEvents.COMMENT_EXPAND_CLICK)
                        .setSty(CommentStatUtil.getSongTypeLabel(fragment.getArguments().getString("cmt_code_generator"))));
            }

            @Override
            public void onCollapse() {
                content.setState(2);
                entity.expanded = false;
                bindListPosition(layout, position);
            }

            @Override
            public void onSpanClick(CommentTextEvents.CommentSpanEvent span) {
                // The link opens first; the trace is only sent when the fragment and its arguments
                // exist.
                CommentUtils.openWebPage(fragment, span.getLink().toString());
                if (fragment != null) {
                    Bundle bundle = fragment.getArguments();
                    if (bundle != null) {
                        EasyTraceTask traceTask = new EasyTraceTask(TraceEvents.COMMENT_LINK_CLICK);
                        traceTask.setSty(CommentStatUtil.getSongTypeLabel(fragment.getArguments().getString("cmt_code_generator")));
                        traceTask.setSvar1("评论详情页");
                        traceTask.setSn(bundle.getString("request_children_name"));
                        traceTask.setSh(bundle.getString("request_hash"));
                        BackgroundServiceUtil.trace(traceTask);
                    }
                }
            }

            @Override
            public void onLinkClick(View v, String topicTag) {
                // Opens the topic screen with request values from the fragment's arguments and the
                // entity's mixid.
                NavigationUtils.startTopicMainFragment(fragment, "评论详情页进入", topicTag,
                        fragment.getArguments().getString("request_children_name"),
                        fragment.getArguments().getString("request_hash"),
                        fragment.getArguments().getString("request_children_id"),
                        fragment.getArguments().getString("cmt_code_generator"),
                        entity.mixid);
            }
        };

        content.setOnContentClickListener(contentClick);
        // Returns true, so the long press is consumed and no click follows it.
        // actionListener.onInterceptClick is told before the menu or popup opens.
        View.OnLongClickListener longClick = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    DataCollector.getClickCollector().trackLongClick(v);
                } catch (Throwable e) {
                }
                if (actionListener != null) {
                    actionListener.onInterceptClick();
                }
                if (CommentUtils.isSpecialModule(entity.moduleCode) || "subject".equalsIgnoreCase(entity.moduleCode)) {
                    showCommentMenuAt(v, position, entity);
                } else {
                    showCommentPopup(v, position, entity,
                            false, isSpecialEntity() && viewType == 1, viewType == 1 && (TextUtils.isEmpty(entity.tag) || !entity.tag.equals("精华")));
                }
                return true;
            }
        };
        layout.setOnLongClickListener(longClick);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getClickCollector().trackClick(v);
                } catch (Throwable e) {
                }
                // Whole-row taps act only on reply rows; on the main row they are tracked and
                // nothing else happens.
                if (viewType == 0) {
                    if (actionListener != null) {
                        actionListener.onContentClick(entity);
                    }
                }
            }
        });
        // Binds the name, date and personal-zone parts last, after the content and listeners
        // above.
        bindUserInfo(layout, entity, personalZoneLayout, txtUsername, txtDate, divider, context.getString(R.string.k2));
        onItemClick(layout);
        return layout;
    }

    @Override
    public void onViewBound(View layout) {

    }

    @Override
    protected boolean isSpecialEntity() {
        // The same module-code check bindCommentItem uses; a null filterText gives false.
        return filterText != null && "fc4be23b4e972707f36b8a828a93ba8a".equals(filterText);
    }

    @Override
    protected boolean isEntityEditable(CommentEntity entity) {
        // Editable only for that module code, and only when MV info is absent or reports itself
        // invalid.
        return entity != null && "fc4be23b4e972707f36b8a828a93ba8a".equals(entity.moduleCode) && (entity.cmtMVInfo == null || !entity.cmtMVInfo.isValid());
    }

    @Override
    protected boolean canShowReplyAction(CommentEntity entity, int position) {
        // Needs an editable entity on either the main row or a detail recommendation.
        return isEntityEditable(entity) && (getItemViewType(position) == 1 || entity.isDetailRecCmt);
    }

    @Override
    protected void onReplyButtonClick(CommentEntity entity, View view, int position) {
        // Reports an item exposure, with the number of visible comments before this position, and
        // then opens the menu.
        StatisticsReporter.report(new EasyTraceTask(KGCommonApplication.getContext(), ExposeTraceEvents.COMMENT_ITEM_EXPOSE)
                .setSvar1("评论详情页")
                .setSvar2(entity.buildItemExposeFormatedData(true, CommentUtils.countVisibleComments(position, this)))
                .setSty(CommentStatUtil.getSongTypeLabel(entity.moduleCode)));
        showCommentMenuAt(view, position, entity);
    }


    /**
     * Hook for taps on the main row's content; empty here.
     */
    public void onMoreClick() {

    }

    @Override
    protected void openEmojiPreview(CommentContentEntity.ImagesBean item) {
        // The fragment's hashCode is passed to the preview as its identifier.
        EmojiFacePreviewFragment.show(fragment, fragment.hashCode(), item, false);
    }

    /**
     * Hook called after an image preview opens from a comment row; empty here.
     */
    protected void onReplyInserted(CommentEntity entity) {

    }

    @Override
    public void showCommentPopup(View anchor, int position, CommentEntity comment,
                                 boolean bClickLabel, boolean isContainerMode, boolean isBlack) {
        // circledycmt comments never get a popup.
        if (comment != null && "circledycmt".equals(comment.moduleCode)) {
            return;
        }

        CommentPopupHelper.showPopup(context, expandAdapter, anchor, position,
                comment, bClickLabel, CommentConfig.canDisplayButton(), isContainerMode,
                commentCallback, new CommentPopupHelper.PopupPositionCallback() {
                    @Override
                    public void onPopupReady(View anchor, CommentMenuPopup popup, int[] loc, int titleBarHeight, int anchorTop, int anchorBottom, int popupHeight, int anchorHeight) {
                        // Placement rule: above the anchor when there is room, e.g. anchorTop 500,
                        // offset 20 and height 300 gives 480 >= 300, so the y is loc[1] - 280.
                        // Below the anchor when its bottom is at or above the title bar, and
                        // centered on the parent otherwise.
                        if (anchorTop - CommentPopupHelper.POPUP_OFFSET >= popupHeight) {
                            popup.setBackgroundStyle(true);
                            popup.showAtLocation((View) anchor.getParent(),
                                    Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, loc[1] - popupHeight + CommentPopupHelper.POPUP_OFFSET);
                        } else if (anchorBottom - CommentPopupHelper.POPUP_OFFSET <= titleBarHeight) {
                            popup.setBackgroundStyle(false);
                            popup.showAtLocation((View) anchor.getParent(),
                                    Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, loc[1] + anchorHeight - CommentPopupHelper.POPUP_OFFSET);
                        } else {
                            popup.setBackgroundStyle(true);
                            popup.showAtLocation((View) anchor.getParent(), Gravity.CENTER, 0, 0);
                        }

                        // Told after the popup has been placed, with the comment it belongs to.
                        if (actionListener != null) {
                            actionListener.onMenuShown(comment);
                        }

                    }
                }, isBlack);

    }

    @Override
    public boolean isSelectableType(int type) {
        // Only the three header types count as selectable.
        return type == 2 || type == 3
                || type == 21;
    }


    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes when rows are inserted before it.
        return position;
    }


    @Override
    public int getViewTypeCount() {
        // ListView needs every getItemViewType result below this count. 25 covers the types used
        // here, up to 21.
        return 25;
    }

    public void setListHidden(boolean hidden) {
        // Sends no notification; getCount only reflects the flag after the next data-change
        // notification.
        listHidden = hidden;
    }

    public View inflateItemView(ViewGroup parent, int viewType) {
        // The main row and reply rows use different layouts. ListView only recycles within a type,
        // so a reused view always has the matching layout.
        if (viewType == 1) {
            return inflater.inflate(R.layout.ba3, parent, false);
        } else {
            return inflater.inflate(R.layout.bab, parent, false);
        }
    }

    public void setTotalCount2(int totalCount2) {
        // Sends no notification; the main row shows the value when bindTotalCount next runs.
        this.totalCount2 = totalCount2;
    }

    /**
     * Binds the follow button and the divider through CommentUtils. getView passes true for the
     * main row only.
     */
    public void bindBottomInfo(boolean isViewReply, CommentEntity entity, View contentView) {
        CommentUtils.bindFollowButtonImpl(entity, contentView, filterText, commentHelper, followClickListener, false, isViewReply);
        CommentUtils.bindDivider(entity, contentView);
    }

}
