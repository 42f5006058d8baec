/*
 * Shows a post's comments in a ListView as one flat list, normalComments, in which hot comments
 * and two synthetic title entries (hash HASH_TITLE_HOT and HASH_TITLE_NORMAL) sit in front of the
 * ordinary comments. hotComments records that same prefix so it can later be removed by value.
 * getItemViewType maps the two titles to types 2 and 3 and every other entry to 0. getView binds
 * titles to the header layout and comments through bindCommentView, bindEntityView, bindItemClick
 * and bindReplies. User actions go to the inherited actionListener or to actionListener3, chosen
 * by whether dynamicEntity has source type "cmt". The header prefix is built before ordinary
 * comments are added or inserted, which addNormalComments and insertNormalComment ensure.
 */
package com.zaltatro.android.musiccircle.adapter2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.CommentListAdapter;
import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.helper.CommentAvatarLoader;
import com.zaltatro.android.app.common.comment.helper.CommentTextEvents;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.common.comment.widget.CommentExpandableTextView;
import com.zaltatro.android.app.common.comment.widget.CommentMenuPopup;
import com.zaltatro.android.app.common.comment.widget.CommentSupportIcon;
import com.zaltatro.android.app.common.comment.widget.CommentSupportText;
import com.zaltatro.android.app.common.comment.widget.CommentUserNameTextView;
import com.zaltatro.android.app.common.comment.widget.ExpandableTextViewReplyLayout;
import com.zaltatro.android.app.common.comment.widget.ImageClickCallback;
import com.zaltatro.android.app.player.comment.data.CommentConfig;
import com.zaltatro.android.app.player.comment.data.CommentPopupHelper;
import com.zaltatro.android.app.player.comment.data.CommentStatUtil;
import com.zaltatro.android.common.adapter.CommentListCallback;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.denpant.PendantUtils;
import com.zaltatro.android.denpant.widget.AvatorPendantLayout;
import com.zaltatro.android.denpant.widget.KGCircleAvatorImageView;
import com.zaltatro.android.musiccircle.Utils.MusicCircleUtils;
import com.zaltatro.android.musiccircle.bean.DynamicEntity;
import com.zaltatro.android.musiccircle.widget.DynCmtReplyView;
import com.zaltatro.android.netmusic.discovery.flow.zone.ui.ImgPreviewActivity;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.newest.tuhao.TuhaoHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.ViewHolderUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Works on state inherited from CommentListAdapter: the lists normalComments, hotComments and
 * pinnedComments, the listeners actionListener, deleteClickListener, likeClickListener and
 * itemClickListener, and context, fragment, filterText and listType.
 */
public class DynamicCommentAdapter extends CommentListAdapter {
    private boolean hidden = false;//热门和全部一起隐藏了吗？
    /**
     * Second listener, set through setActionListener or setOnItemActionListener; while it is null
     * the events routed to it are dropped.
     */
    private CommentActionListener actionListener3 = null;
    private LayoutInflater inflater;
    /**
     * Set by setDynamicEntity; when its sourceType is "cmt", reply and content taps go to
     * actionListener, and otherwise, including while it is null, they go to actionListener3.
     */
    private DynamicEntity dynamicEntity = null;
    /**
     * Read in the constructor and again by refreshBackgroundColor, then applied to every row at
     * the end of getView.
     */
    private int backgroundColor;
    /**
     * Compared with an entry's parentId in isHighlighted and with a comment's own commentId when a
     * row is bound.
     */
    private String highlightId;

    public DynamicCommentAdapter(DelegateFragment fragment, ListView list, CommentListCallback callback) {
        super(fragment, list, callback);
        // Inflater and row color come from the inherited context, which is available once the
        // super constructor has returned.
        inflater = LayoutInflater.from(context);
        backgroundColor = context.getResources().getColor(R.color.a44);
    }

    public void setDynamicEntity(DynamicEntity dynamicEntity) {
        this.dynamicEntity = dynamicEntity;
    }

    @Override
    public int getTotalCount() {
        // Returns the inherited totalCount, not the number of rows; getCommentCount gives the row
        // count.
        return totalCount;
    }

    public void setHighlightId(String highlightId) {
        this.highlightId = highlightId;
    }

    /**
     * 判断是否需要高亮
     */
    private boolean isHighlighted(CommentEntity entity) {
        // A null entity or one whose parentId is "0" is never highlighted; any other entity is
        // highlighted only when its parentId equals highlightId.
        if (entity != null && !"0".equals(entity.parentId)) {
            return entity.parentId.equals(highlightId);
        }
        return false;
    }


    public int getCommentCount() {
        // Counts every row in normalComments, titles and hot comments included: two hot comments,
        // both titles and five ordinary comments give 9. A null or empty list gives 0.
        return CollectionUtils.isNotEmpty(normalComments) ? normalComments.size() : 0;
    }

    public void refreshBackgroundColor() {
        // Re-reads the row color from resources; rows on screen take the new color at their next
        // getView.
        backgroundColor = context.getResources().getColor(R.color.a44);
    }

    @Override
    public void addPinnedComment(CommentEntity pinned) {
        // Earlier pinned entries are dropped first, so the base class starts from an empty pinned
        // list.
        if (CollectionUtils.isNotEmpty(pinnedComments)) {
            pinnedComments.clear();
        }
        super.addPinnedComment(pinned);
    }

    @Override
    public void clearHotComments() {
        if (!CollectionUtils.isEmpty(hotComments)) {
            // Removes the header block from the flat list by value, then forgets it, leaving only
            // ordinary comments.
            normalComments.removeAll(hotComments);
            hotComments.clear();
        }
    }

    @Override
    public void addHotComments(List<CommentEntity> hots) {
        // Drops any previous header block first so repeated calls do not stack titles.
        if (!CollectionUtils.isEmpty(hotComments)) {
            normalComments.removeAll(hotComments);
            hotComments.clear();
        }

        if (CollectionUtils.isEmpty(hots)) {
            // With no hot comments the block is just the "all comments" title: normalComments [c1,
            // c2] becomes [allTitle, c1, c2] and hotComments becomes [allTitle].
            @SuppressWarnings("unchecked")
            List<CommentEntity> keys = new ArrayList();
            CommentEntity keyTitle = new CommentEntity();
            keyTitle.hash = "HASH_TITLE_NORMAL";
            keys.add(0, keyTitle);//把标题直接插入到列表中
            normalComments.addAll(0, keys);
            hotComments.addAll(keys);
        } else {
            CommentEntity hotTitle = new CommentEntity();
            hotTitle.hash = "HASH_TITLE_HOT";
            // Changes the caller's list in place: hots [h1, h2] becomes [hotTitle, h1, h2,
            // allTitle], which goes to the front of normalComments and into hotComments, so
            // hotComments.size() is the hot count plus 2.
            hots.add(0, hotTitle);
            //把标题直接插入到列表中
            CommentEntity keyTitle = new CommentEntity();
            keyTitle.hash = "HASH_TITLE_NORMAL";
            hots.add(keyTitle);
            normalComments.addAll(0, hots);
            hotComments.addAll(hots);
        }
    }

    @Override
    public void addNormalComments(List<? extends CommentEntity> comments) {
        // Builds the header block on first use so the "all comments" title comes before the
        // comments the base class adds.
        if (CollectionUtils.isEmpty(hotComments)) {
            addHotComments(null);
        }
        // Filters the caller's list in place before the base class sees it.
        removeEmptyComments(comments);
        super.addNormalComments(comments);
    }

    @Override
    public void insertNormalComment(int index, CommentEntity comment) {
        if (CollectionUtils.isEmpty(hotComments)) {
            addHotComments(null);
        }
        if (CollectionUtils.isEmpty(hotComments)) {
            super.insertNormalComment(0, comment);
        } else {
            // index counts ordinary comments only, so it is shifted past the header block: with
            // hotComments [hotTitle, h1, allTitle], index 0 becomes 3, just under the "all
            // comments" title.
            super.insertNormalComment(index + hotComments.size(), comment);
        }
    }

    @Override
    public boolean isEntityInGroups(CommentEntity entity) {
        boolean result = super.isEntityInGroups(entity);
        //补救措施
        if (CollectionUtils.isEmpty(normalComments) && !CollectionUtils.isEmpty(hotComments)) {//分一级评论已经空了，但是热评还没清空
            // With hotComments empty, the next addNormalComments or insertNormalComment rebuilds
            // the header block through addHotComments(null).
            hotComments.clear();//起码把热评清空吧
        }
        return result;
    }

    /**
     * Removes, through the iterator so the caller's list shrinks in place, every null entry and
     * every entry whose userId is null or empty; a null or empty list is left as it is.
     */
    private void removeEmptyComments(List<? extends CommentEntity> comments) {
        if (comments == null || comments.size() == 0) {
            return;
        }
        Iterator<? extends CommentEntity> iterator = comments.iterator();
        while (iterator.hasNext()) {
            CommentEntity ce = iterator.next();
            if (ce == null) {
                iterator.remove();
            } else {
                if (TextUtils.isEmpty(ce.userId)) {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public int getCount() {
        // Hiding reports zero rows without clearing the lists, so setHidden(false) brings the same
        // rows back when the list next redraws.
        if (hidden) {
            return 0;
        }
        return normalComments.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions index normalComments directly, so title and hot rows take positions just like
        // ordinary comments.
        return normalComments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so an id does not stay with a comment when rows shift.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        Object obj = getItem(position);
        // Only the synthetic titles carry these hash values; every real comment, and any item that
        // is not a CommentEntity, is type 0.
        if (obj != null && obj instanceof CommentEntity) {
            CommentEntity ce = (CommentEntity) obj;
            if ("HASH_TITLE_HOT".equals(ce.hash)) {
                return 2;
            } else if ("HASH_TITLE_NORMAL".equals(ce.hash)) {
                return 3;
            }
        }
        return 0;
    }

    @Override
    public boolean isTitleType(int viewType) {
        return viewType == 2 || viewType == 3;
    }

    @Override
    public int getViewTypeCount() {
        // ListView needs every type from getItemViewType to be below this count; here only 0, 2
        // and 3 occur.
        return 4;
    }

    @Override
    public View inflateHeaderView(ViewGroup parent) {
        // Used only when ListView supplies no recycled title view.
        return LayoutInflater.from(context).inflate(R.layout.ox, parent, false);
    }

    @Override
    public void onViewRecycled(View view) {
        //不用处理
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final Object obj = getItem(position);
        int type = getItemViewType(position);
        switch (type) {
            case 0:
                // Comment rows are built in steps on the same row view: base binding, special tags
                // on the name view, further details, the click area, then the reply block.
                view = bindCommentView(position, view, parent, obj, type);
                final CommentEntity entity = (CommentEntity) obj;
                CommentUtils.bindSpecialTags(entity, view, (CommentUserNameTextView) view.findViewById(R.id.e7k));
                bindEntityView(entity, view);//绑定各种细节
                bindItemClick(view.findViewById(R.id.fmc), actionListener, entity);
                bindReplies(entity, view);
                break;
            case 2:
            case 3:
                // ListView hands back a recycled view only of the same type, so a reused title
                // view already has the header layout.
                if (view == null) {
                    view = inflateHeaderView(parent);
                }

                TextView titleTextView = (TextView) ViewHolderUtils.findView(view, R.id.dxl);
                titleTextView.setText(type == 2 ? "热门评论" : "全部评论");

                titleTextView.getPaint().setFakeBoldText(true);

                TextView commentCount = (TextView) ViewHolderUtils.findView(view, R.id.fke);
                commentCount.setVisibility(View.VISIBLE);
                // The count text is shown but emptied on each bind, so a recycled title never
                // keeps old text.
                commentCount.setText("");

                View dividerView = ViewHolderUtils.findView(view, R.id.fkf);

                // Only the "all comments" title (type 3) shows this view; the hot title hides it.
                if (type == 3) {
                    dividerView.setVisibility(View.VISIBLE);
                } else {
                    dividerView.setVisibility(View.GONE);
                }

                View moreLayout = ViewHolderUtils.findView(view, R.id.fkf);
                if (moreLayout != null) {
                    // A new listener is set on every bind, replacing the previous one, and it
                    // forwards to actionListener3.onMoreClick.
                    moreLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Any Throwable from click tracking is dropped so the action still
                                // runs; the same guard comes before every click handler in this
                                // class.
                                DataCollector.getInstance().trackClick(v);
                            } catch (Throwable ignored) {
                            }
                            if (actionListener3 != null) {
                                actionListener3.onMoreClick(v);
                            }
                        }
                    });
                }
                break;
            default:
                view = super.getView(position, view, parent);

        }
        // Applied to every row type after the switch, together with the divider rule CommentUtils
        // picks from this type and position.
        view.setBackgroundColor(backgroundColor);
        CommentUtils.updateDividerVisibility(type, position, view, this);
        return view;
    }

    /**
     * 绑定楼中楼
     */
    public void bindReplies(final CommentEntity comment, View root) {
        // The holder is cached on the row under tag R.id.e61, so the reply view is looked up only
        // the first time a row view is bound.
        ReplyViewHolder holder = (ReplyViewHolder) root.getTag(R.id.e61);
        if (holder == null) {
            holder = new ReplyViewHolder();
            holder.replyView = (DynCmtReplyView) root.findViewById(R.id.l9s);
            root.setTag(R.id.e61, holder);
        }
        holder.replyView.setReplies(comment.replys, comment.replyCount);
        // A new callback is set on every bind because a recycled row must report the comment it
        // now shows, not the one it was built for.
        holder.replyView.setCallback(new DynCmtReplyView.ReplyCallback() {
            @Override
            public void onUserClick(CommentEntity replyer) {
                if (actionListener != null) {
                    actionListener.onUserClick(replyer);
                }
            }

            @Override
            public void onMoreClick(List<CommentEntity> replies) {
                // The reply list is not used; "more" opens the parent comment, the same as tapping
                // the reply content.
                if (actionListener3 != null) {
                    actionListener3.onReplyClick(comment);
                }
            }

            @Override
            public void onImageClick(CommentEntity finalSelected, String imageUrl) {
                if (actionListener3 != null) {
                    // Passes on the reply that owns the tapped image along with its URL.
                    actionListener3.onSubReply(finalSelected, imageUrl);
                }
            }

            @Override
            public void onContentClick() {
                if (actionListener3 != null) {
                    actionListener3.onReplyClick(comment);
                }
            }
        });
    }

    public void setActionListener(CommentActionListener actionListener3) {
        // Replaces any listener set before, including one wrapped by setOnItemActionListener.
        this.actionListener3 = actionListener3;
    }

    /**
     * The same events under the detail page's names: a comment's replies open (onReplyClick), an
     * image of a reply opens with its source (onSubReply), the header's more opens the praise list
     * (onMoreClick).
     */
    public interface OnItemActionListener {
        void onCommentClick(CommentEntity entity);

        void onImageClick(CommentEntity entity, String source);

        void onPraiseListClick(View view);
    }

    public void setOnItemActionListener(final OnItemActionListener listener) {
        // Null clears actionListener3 instead of wrapping a null listener, so no forwarded call
        // can reach null.
        setActionListener(listener == null ? null : new CommentActionListener() {
            @Override
            public void onReplyClick(CommentEntity entity) {
                listener.onCommentClick(entity);
            }

            @Override
            public void onMoreClick(View view) {
                listener.onPraiseListClick(view);
            }

            @Override
            public void onSubReply(CommentEntity myComment, String imageUrl) {
                listener.onImageClick(myComment, imageUrl);
            }
        });
    }


    /**
     * Binds one comment row, inflating it when no recycled view is given, and wires every tap on
     * it; the listeners capture this position and comment, so the view must be rebound whenever
     * its row changes.
     */
    public View bindCommentView(final int position, View item, ViewGroup parent, Object entity, int viewType) {
        View root = item;
        final CommentEntity comment = (CommentEntity) entity;
        if (item == null) {
            root = inflateItemView(parent, viewType);
        }
        View avatarContainer = ViewHolderUtils.findView(root, R.id.e70);
        avatarContainer.setContentDescription("个人空间");
        View praiseViewBg = ViewHolderUtils.findView(root, R.id.vz);
        CommentSupportText praiseTextView = (CommentSupportText) ViewHolderUtils.findView(root, R.id.w0);
        CommentSupportIcon praiseIconView = (CommentSupportIcon) ViewHolderUtils.findView(root, R.id.w1);
        KGCircleAvatorImageView commentLogo = (KGCircleAvatorImageView) ViewHolderUtils.findView(root, R.id.vh);
        AvatorPendantLayout pendantLayout = (AvatorPendantLayout) ViewHolderUtils.findView(root, R.id.gak);
        dispatchPendantEvent(pendantLayout);
        TuhaoHelper.bindCommentUserBadges(comment, fragment, getAvatarPendantListener(), root);
        CommentUserNameTextView commentName = (CommentUserNameTextView) ViewHolderUtils.findView(root, R.id.e7k);
        final TextView timeTextView = (TextView) ViewHolderUtils.findView(root, R.id.i3z);
        final ExpandableTextViewReplyLayout commenLayout = (ExpandableTextViewReplyLayout) ViewHolderUtils.findView(root, R.id.a_p);
        commenLayout.setCmtCommonUtils(mediaHelper);

        commenLayout.setReplyTargetColor(getPinnedId());

        // State 2 is collapsed and 1 expanded, the same values onExpand and onCollapse store, so a
        // recycled row shows the state kept in comment.isExpanded.
        int status = 2;
        if (comment.isExpanded) {
            status = 1;
        }
        commenLayout.initState(status, comment.isExpandedForceByNet);

        CommentAvatarLoader.loadAvatar(context, comment.userId, comment.userPic, commentLogo);
        pendantLayout.loadPendant(PendantUtils.getPendantSourceForUser(comment.userId, PendantUtils.getCommentPendant(comment)), com.bumptech.glide.Glide.with(context));
        pendantLayout.setIsShowLabel(false);
        CommentUtils.setSpecialLabel(pendantLayout, comment.getSpecialInfoEntity(), DisplayUtil.dpToPx(KGApplication.getContext(), 14.0f));
        CommentAvatarLoader.bindUserName(comment.userId, comment.userName, commentName);
        timeTextView.setText(comment.getDisplayTime(true));
        timeTextView.setVisibility(View.VISIBLE);

        CommentAvatarLoader.bindItemDescription(root, comment.userName + "-" + comment.getSpecialInfoEntity().getTagText());


        commenLayout.setCanShowRely(true);
        // Written to the inherited replyClickListener field on each bind, so that field always
        // holds the listener of the row bound last.
        replyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {
                }
                // Routing rule shared by this listener, the content tap and the row tap: a post
                // whose sourceType is "cmt" sends the comment to actionListener; any other post,
                // or none, sends it to actionListener3.
                if (dynamicEntity != null && dynamicEntity instanceof DynamicEntity &&
                        TextUtils.equals("cmt", dynamicEntity.sourceType)) {
                    if (actionListener != null) {
                        actionListener.onReplyClick(comment);
                    }
                } else {
                    if (actionListener3 != null) {
                        actionListener3.onReplyClick(comment);
                    }
                }
            }
        };

        // Only the highlight flag (own commentId equal to highlightId) and isSpecialEntity vary
        // between rows; the other flags are fixed.
        commenLayout.bindComment(comment, true, false,
                replyClickListener,
                deleteClickListener,
                shareClickListener,
                reportClickListener,
                false,
                TextUtils.equals(comment.commentId, highlightId),
                isSpecialEntity(),
                false);

        commenLayout.setPendantLifeCycleMgr(getAvatarPendantListener());
        ArrayList<CommentContentEntity.ImagesBean> images = comment.getCmtImageEntities();

        commenLayout.setCommentItem(false);
        if (images != null && images.size() > 0) {
            commenLayout.setImages(images, new ImageClickCallback() {
                @Override
                public void onImageClick(ArrayList<CommentContentEntity.ImagesBean> imagesBeans, int pos) {
                    previewImages(imagesBeans, pos);
                    // Statistics are sent after the preview opens and read tab_name and ivar3_key
                    // from the fragment arguments.
                    StatisticsEvent commentListImageEvent = new EasyTraceTask(KGApplication.getContext(),
                            EasyTraceKeys.COMMENT_IMAGE_CLICK);
                    commentListImageEvent.setFt("评论图片");
                    commentListImageEvent.setSvar1("动态详情-评论列表");
                    commentListImageEvent.setSvar2(comment.buildFormatedBIData());
                    commentListImageEvent.setAbsSvar3(fragment.getArguments().getString("tab_name"));
                    commentListImageEvent.setSvar4(comment.commentId);
                    commentListImageEvent.setIvar3(fragment.getArguments().getString("ivar3_key"));
                    commentListImageEvent.setIvar4("图片");
                    StatisticsReporter.report(commentListImageEvent);
                }
            });
        } else {
            // Passing null clears images a recycled row may still show when this comment has none.
            commenLayout.setImages(null, null);
        }
        // Reply content is shown only when the comment has something to show (see hasContent) and
        // is not highlighted.
        boolean hasReplyContent = hasContent(comment) && canShowReply(comment, viewType);
        int top = root.getTop();
        bindReplyContent(position, comment, praiseTextView, praiseIconView, commenLayout, hasReplyContent, top, true);
        final View rootView = root;
        commenLayout.setOnContentClickListener(new CommentExpandableTextView.ContentClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable ignored) {
                }
                // Only comment rows (type 0) react, and getView calls this method only with type
                // 0.
                if (viewType == 0) {
                    //回复类型的布局
                    if (dynamicEntity != null && dynamicEntity instanceof DynamicEntity &&
                            TextUtils.equals("cmt", dynamicEntity.sourceType)) {
                        if (actionListener != null) {
                            actionListener.onReplyClick(comment);
                        }
                    } else {
                        if (actionListener3 != null) {
                            actionListener3.onReplyClick(comment);
                        }
                    }
                }
            }

            @Override
            public void showMenu(View v) {
                try {
                    DataCollector.getInstance().trackLongClick(v);
                } catch (Throwable ignored) {
                }
                // Anchors the popup to the whole row rather than the text view, with the same
                // flags as a long press.
                showCommentPopup(rootView, position, comment, false, false, false);
            }

            @Override
            public void onExpand() {
                commenLayout.setState(1);
                comment.isExpanded = true;
                bindListPosition(rootView, position);
                // Only expanding is traced; the song type label comes from the cmt_code_generator
                // argument.
                BackgroundServiceUtil.trace(new StatisticsEvent(context, EasyTraceEvent.COMMENT_EXPAND).setSty(CommentStatUtil.getSongTypeLabel(fragment.getArguments().getString("cmt_code_generator"))));
            }

            @Override
            public void onCollapse() {
                commenLayout.setState(2);
                comment.isExpanded = false;
                bindListPosition(rootView, position);
            }

            @Override
            public void onSpanClick(CommentTextEvents.CommentSpanEvent span) {
                //跳转网页
                CommentUtils.openWebPage(fragment, span.getLink().toString());
                //添加打点
                if (fragment != null) {
                    // Tracking needs both the fragment and its arguments; the page is opened first
                    // either way.
                    Bundle b = fragment.getArguments();
                    if (b != null) {
                        EasyTraceTask task = new EasyTraceTask(EasyTraceEvent.COMMENT_LINK_CLICK);
                        task.setSty(CommentStatUtil.getSongTypeLabel(fragment.getArguments().getString("cmt_code_generator")));
                        task.setSvar1("评论详情页");
                        task.setSn(b.getString("request_children_name"));
                        task.setSh(b.getString("request_hash"));
                        BackgroundServiceUtil.trace(task);
                    }
                }
            }

            @Override
            public void onLinkClick(View view, String imageUrl) {
                NavigationUtils.startTopicMainFragment(fragment, "评论详情页进入", imageUrl,
                        fragment.getArguments().getString("request_children_name"),
                        fragment.getArguments().getString("request_hash"),
                        fragment.getArguments().getString("request_children_id"),
                        fragment.getArguments().getString("cmt_code_generator"));
            }
        });
        //item的点击事件进行处理
        View.OnLongClickListener l = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    DataCollector.getInstance().trackLongClick(v);
                } catch (Throwable ignored) {
                }
                //long click to show the popup window
                showCommentPopup(v, position, comment, false, false, false);
                return true;
            }
        };
        // A long press anywhere on the row opens the same popup as showMenu, anchored to the row.
        root.setOnLongClickListener(l);
        // A tap anywhere on the row follows the same routing rule as a content tap.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {
                }
                if (viewType == 0) {
                    //回复类型的布局
                    if (dynamicEntity != null && dynamicEntity instanceof DynamicEntity &&
                            TextUtils.equals("cmt", dynamicEntity.sourceType)) {
                        if (actionListener != null) {
                            actionListener.onReplyClick(comment);
                        }
                    } else {
                        if (actionListener3 != null) {
                            actionListener3.onReplyClick(comment);
                        }
                    }
                }
            }
        });
        avatarContainer.setTag(comment);//点击头像
        // The shared itemClickListener finds the comment through the tag set above; the praise
        // area below uses the same pattern with likeClickListener.
        avatarContainer.setOnClickListener(itemClickListener);
        commentName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {
                }
                if (actionListener != null) {
                    // A tap on the name always goes to actionListener, whatever the post's source
                    // type.
                    actionListener.onUserClick(comment);
                }
            }
        });
        if (praiseViewBg != null) {
            praiseViewBg.setTag(comment);
            praiseViewBg.setOnClickListener(likeClickListener);
        }
        CommentUtils.bindUserInfo(root, comment, commentName, null, getCommentViewBinder());
        CommentAvatarLoader.loadFanBadge(context, root, comment.fanBadgeUrl, comment.fanBadgeSingerId, "",
                CommentUtils.getModuleLabel(filterText), comment.userId);
        try {
            // The userId is also stored under a fixed integer tag key; an exception from setTag is
            // printed and does not stop the bind.
            root.setTag(1879048189, comment.userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return root;
    }

    @Override
    protected void previewImages(final ArrayList<CommentContentEntity.ImagesBean> list, int pos) {
        MusicCircleUtils.reportImageViewerEvent(fragment.getArguments().getString("page_name"), fragment.getArguments().getString("detail_duration_source"));
        // Only a list of exactly one such image takes this path; a marked image among several is
        // previewed like the others.
        if (list.size() == 1 && list.get(0).getMark() == 2) {//表情
            openGifSearch(list.get(0));
        } else {
            ArrayList<String> urls = new ArrayList();
            // Each bean adds its static URL, or else its dynamic URL; null beans and beans with
            // neither are skipped: [A with url, B with only a dynamic url, null] gives [A's url,
            // B's dynamic url].
            for (CommentContentEntity.ImagesBean imagesBean : list) {
                if (imagesBean != null) {
                    if (!TextUtils.isEmpty(imagesBean.getUrl())) {//静态图片
                        urls.add(imagesBean.getUrl());
                    } else if (!TextUtils.isEmpty(imagesBean.getUrlDynamic())) {//动态图
                        urls.add(imagesBean.getUrlDynamic());
                    }
                }
            }
            // pos is passed unchanged as the start index into this filtered URL list.
            ImgPreviewActivity.start(context, urls, pos);

            // Preview statistics go out only when the pinned entry is a DynamicEntity; the image
            // number is 1-based, so pos 0 is sent as "1", and the circle id is empty when the post
            // has no circle.
            if (getPinnedComment() != null && getPinnedComment() instanceof DynamicEntity) {
                //打点
                StatisticsReporter.report(new StatisticsEvent(KGApplication.getContext(),
                        EasyTraceKeys.DYNAMIC_IMAGE_PREVIEW)
                        .setSvar1("动态详情页")
                        .setIvar1(pos + 1 + "")
                        .setSvar2(((DynamicEntity) getPinnedComment()).buildFormatedBIData())
                        .setAbsSvar5(((DynamicEntity) getPinnedComment()).circle != null ? ((DynamicEntity) getPinnedComment()).circle.getId() + "" : "")
                        .setIvar3(fragment == null ? null : fragment.getArguments().getString("ivar3_key"))
                );
            }
        }
    }

    @Override
    protected boolean isSpecialEntity() {
        // True only when filterText equals this fixed string; a null filterText gives false.
        return filterText != null && "fc4be23b4e972707f36b8a828a93ba8a".equals(filterText);
    }

    public boolean hasContent(CommentEntity comment) {
        // List types 2 and 3 count only attached content and contentText; every other list type
        // also accepts extraText.
        if (listType == 3 || listType == 2) {
            if (comment.hasAttachedContent) {
                return true;
            }
            if (!TextUtils.isEmpty(comment.contentText)) {
                return true;
            }
            return false;
        } else {
            if (comment.hasAttachedContent) {
                return true;
            }
            if (!TextUtils.isEmpty(comment.extraText)) {
                return true;
            }
            if (!TextUtils.isEmpty(comment.contentText)) {
                return true;
            }
            return false;
        }
    }

    public boolean canShowReply(CommentEntity comment, int viewType) {
        // Entries whose parentId equals highlightId get no reply content; viewType is not used.
        return !isHighlighted(comment);
    }

    @Override
    public void showCommentPopup(final View targetView, final int position, final CommentEntity comment, boolean isSelf, boolean deleteWithNothing, boolean checkDistance) {
        //"circledycmt" 圈子动态评论不给相应的评论action
        if (comment != null && "circledycmt".equals(comment.moduleCode)) {
            return;
        }
        //位置调整
        CommentPopupHelper.showPopup(context, expandAdapter, targetView, position, comment, isSelf,
                CommentConfig.canDisplayButton(), deleteWithNothing, commentCallback,
                new CommentPopupHelper.PopupPositionCallback() {
                    @Override
                    public void onPopupReady(View targetView, CommentMenuPopup popup, int[] location, int bottom, int top, int screenHeight, int offset, int itemViewHeight) {
                        // The popup goes above the item when top minus POPUP_OFFSET is at least
                        // offset: with top 500 and offset 300 this holds for any POPUP_OFFSET up
                        // to 200, and the popup's y is location[1] - 300 + POPUP_OFFSET.
                        if (top - CommentPopupHelper.POPUP_OFFSET >= offset) {
                            popup.setBackgroundStyle(true);
                            popup.showAtLocation((View) targetView.getParent(),
                                    Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
                                    location[1] - offset + CommentPopupHelper.POPUP_OFFSET);
                        } else if (screenHeight - CommentPopupHelper.POPUP_OFFSET <= bottom) {
                            // Reached when the item's bottom comes within POPUP_OFFSET of the
                            // screen height; the popup sits at the item's bottom edge less
                            // POPUP_OFFSET with the other background style, and when neither case
                            // holds it is centered.
                            popup.setBackgroundStyle(false);
                            popup.showAtLocation((View) targetView.getParent(),
                                    Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
                                    location[1] + itemViewHeight - CommentPopupHelper.POPUP_OFFSET);
                        } else {
                            popup.setBackgroundStyle(true);
                            popup.showAtLocation((View) targetView.getParent(), Gravity.CENTER, 0, 0);
                        }
                        // Runs after placement in all three cases.
                        if (actionListener != null) {
                            actionListener.onMenuShown(comment);
                        }
                    }
                }, checkDistance);
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public View inflateItemView(ViewGroup parent, int viewType) {
        // viewType is ignored; every comment row uses this one layout.
        return inflater.inflate(R.layout.c1p, parent, false);
    }

    /**
     * Callbacks behind actionListener3: onReplyClick comes from row, content and reply taps,
     * onMoreClick from the title row's clickable view, and onSubReply from an image inside a
     * reply.
     */
    public static interface CommentActionListener {
        public void onReplyClick(CommentEntity entity);

        public void onMoreClick(View view);

        public void onSubReply(CommentEntity myComment, String imageUrl);
    }

    /**
     * Cached on each comment row under tag R.id.e61 by bindReplies.
     */
    public static class ReplyViewHolder {
        DynCmtReplyView replyView;
    }

}
