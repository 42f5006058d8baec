/*
 * Adapter for a user's own comment tab that holds two foldable sections, the user's comments and
 * followed users' comments, in lists kept apart from the base adapter's rows. Title rows of view
 * types 16 and 17 drive folding: expanding copies a section into the base normal comment list
 * right after its title row, collapsing removes those entries, and the new state is saved to
 * comment settings. Types 15, 16, 17 and 19 get rows built here, other types go to the base class
 * with the divider hidden, and ad rows come from processors wired to the tab's delegate. Several
 * click hooks add statistics reporting.
 */
package com.zaltatro.android.app.player.comment.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentEntityCombiner;
import com.zaltatro.android.app.common.comment.helper.CommentStatistics;
import com.zaltatro.android.app.common.comment.widget.CmtReplyView;
import com.zaltatro.android.app.navigation.minetab.MineUserCommentTabFragment;
import com.zaltatro.android.app.player.comment.CommentCallbacks;
import com.zaltatro.android.app.player.comment.MineUserCommentTabDelegate;
import com.zaltatro.android.app.player.comment.adapter.holder.BaseCommentProcessor;
import com.zaltatro.android.app.player.comment.adapter.holder.CommentAdCompactProcessor;
import com.zaltatro.android.app.player.comment.adapter.holder.CommentAdFullProcessor;
import com.zaltatro.android.app.player.comment.adapter.holder.CommentAdWideProcessor;
import com.zaltatro.android.app.player.comment.views.CommentContributionView;
import com.zaltatro.android.app.player.comment.views.MineCommentTitleView;
import com.zaltatro.android.app.player.comment.views.StateTextView;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.topic.entity.CommentEntityWithMusicInfo;
import com.zaltatro.android.common.adapter.CommentListCallback;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.ViewHolderUtils;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.setting.comment.CommentSettingPrefs;

import java.util.ArrayList;
import java.util.List;

public class MineCommentListAdapter extends CommentAdapter {
    /**
     * The user's own comments, created lazily on the first non-empty add; it is also what
     * getExtraComments returns, so its size drives the state change in onEntityBound.
     */
    protected List<CommentEntity> myComments;
    /**
     * Comments from followed users for the type 17 section; like myComments, its entries appear in
     * the visible rows only while that section is expanded.
     */
    protected List<CommentEntity> followedComments;

    public MineCommentListAdapter(DelegateFragment fragment, ListView listView, CommentListCallback callback, long userId) {
        super(fragment, listView, callback, userId);
        MvPreferences.setEnabled(true);
    }

    @Override
    public View inflateCommentView(ViewGroup viewGroup) {
        // Inflates against the parent without attaching, because the list view attaches row views
        // itself.
        return LayoutInflater.from(context).inflate(R.layout.bay, viewGroup, false);
    }

    /**
     * A null or empty list changes nothing and does not even create myComments.
     */
    public void addMyComments(List<? extends CommentEntity> comments) {
        if (CollectionUtils.isNotEmpty(comments)) {
            if (myComments == null) {
                myComments = new ArrayList<>();
            }
            // new comments go in front of the first entry of view type 19, if any
            int moreIndex = -1;
            // Stops at the first match, so with a type 19 entry at index 4 of 5 the new comments
            // take indexes 4 onward and that entry moves to the end.
            for (int i = 0; i < myComments.size(); ++i) {
                CommentEntity item = myComments.get(i);
                if (item.specialViewType == 19) {
                    moreIndex = i;
                    break;
                }
            }
            if (moreIndex != -1) {
                myComments.addAll(moreIndex, comments);
            } else {
                myComments.addAll(comments);
            }
        }
    }

    /**
     * Position -1 appends; any other value goes to List.addAll(int, Collection), which throws for
     * an index below 0 or above the current size. Null or empty input does nothing.
     */
    public void insertMyComments(List<? extends CommentEntity> comments, int position) {
        if (CollectionUtils.isNotEmpty(comments)) {
            if (myComments == null) {
                myComments = new ArrayList<>();
            }

            if (position == -1) {
                myComments.addAll(comments);
            } else {
                myComments.addAll(position, comments);
            }
        }
    }

    @Override
    public List<CommentEntity> getExtraComments() {
        return myComments;
    }

    @Override
    public void onEntityBound(CommentEntity entity) {
        // Only state "2" is rewritten: when the extra list is missing or holds exactly one entry,
        // the entity switches to state "3" before it is shown.
        if ("2".equals(entity.specialState)) {
            List<CommentEntity> list = getExtraComments();
            if (list == null || list.size() == 1) {
                entity.specialState = "3";
            }
        }
    }

    @Override
    public void onReplyMenuClick(View v, CommentEntity entity) {
        // Acts only on entries in state "0"; once a refresh starts the state becomes "1", so later
        // clicks on the same entry return here.
        if (!TextUtils.equals("0", entity.specialState)) {
            return;
        }

        // When the network check fails nothing is reported and the state stays "0".
        if (!MusicStoreUtils.checkNetwork(v.getContext())) {
            return;
        }

        if (fragment != null && fragment instanceof MineUserCommentTabFragment) {
            MineUserCommentTabDelegate delegate = ((MineUserCommentTabFragment) fragment).getCommentDelegate();
            if (delegate != null) {
                // The refresh goes through the tab's comment delegate; without a delegate there is
                // no refresh, no report and no state change.
                delegate.refreshComments2();
                CommentStatistics.reportCommentWithTag("点击查看更多按钮", "我发布的评论");

                entity.specialState = "1";
                // Rebinds rows so the entry's new state is drawn.
                notifyDataChanged();
            }
        }
    }

    /**
     * Removes the first entry equal to the argument from myComments only; the base adapter's
     * normal comment list is not touched.
     */
    public void removeMyComment(CommentEntity commentEntity) {
        if (CollectionUtils.isNotEmpty(myComments)) {
            myComments.remove(commentEntity);
        }
    }

    public void addFollowedComments(List<? extends CommentEntity> comments) {
        if (CollectionUtils.isNotEmpty(comments)) {
            if (followedComments == null) {
                followedComments = new ArrayList<>();
            }
            // Appends with no duplicate check.
            followedComments.addAll(comments);
        }
    }

    /**
     * Empties both section lists but keeps the list objects and leaves the base adapter's rows as
     * they are.
     */
    public void clearComments() {
        if (myComments != null) {
            myComments.clear();
        }
        if (followedComments != null) {
            followedComments.clear();
        }
    }

    @Override
    public View getNormalCommentView(final int pos, View view, ViewGroup viewGroup) {
        // Builds the base row first, then overrides the visibility of a few child views for this
        // tab.
        view = super.getNormalCommentView(pos, view, viewGroup);
        final CommentEntity entity = (CommentEntity) getItem(pos);

        View commentFloor = ViewHolderUtils.findView(view, R.id.b45);
        if (null != commentFloor) {
            commentFloor.setVisibility(View.VISIBLE);
        }

        View commentOperation = ViewHolderUtils.findView(view, R.id.e7k);
        if (null != commentOperation) {
            commentOperation.setVisibility(View.VISIBLE);
        }

        CmtReplyView commentReply = (CmtReplyView) ViewHolderUtils.findView(view, R.id.gyb);
        if (commentReply != null) {
            // The reply button shows only for entries whose module code equals this fixed value;
            // every other row hides the button and its companion view, so recycled rows never keep
            // a stale button.
            if ("fc4be23b4e972707f36b8a828a93ba8a".equals(entity.moduleCode)) {
                commentReply.setVisibility(View.VISIBLE);
                // Used without a null check, so the layout must contain this companion view
                // whenever the reply view exists.
                ViewHolderUtils.findView(view, R.id.gya).setVisibility(View.VISIBLE);

                commentReply.setIsReplyView(true);
                commentReply.setOnClickListener(new View.OnClickListener() {

                    public void onReplyClick(View v) {
                        if (actionListener != null) {
                            actionListener.onReplyClick(entity);
                        }
                    }

                    @Override
                    public void onClick(View v) {
                        // Tracking errors are swallowed so the reply action still runs.
                        try {
                            DataCollector.getInstance().trackClick(v);
                        } catch (Throwable e) {
                        }
                        onReplyClick(v);
                    }
                });
            } else {
                commentReply.setVisibility(View.GONE);
                ViewHolderUtils.findView(view, R.id.gya).setVisibility(View.GONE);
            }
        }

        // Hides the divider line inside each comment row.
        if (view != null)
            PlayerUtils.setViewsVisible(false, view.findViewById(com.zaltatro.common.R.id.line));
        return view;
    }

    @Override
    public View createViewByType(final int pos, View view, ViewGroup parent, int type) {
        // Types 15, 16/17 and 19 are bound here with their own layouts; every other type falls
        // back to the base class.
        if (type == 15) {
            return bindContributionView(view, getEntity(pos));
        } else if (type == 16 || type == 17) {
            return bindTitleView(view, getEntity(pos));
        } else if (type == 19) {
            return bindFooterView(view, getEntity(pos));
        } else {
            view = super.createViewByType(pos, view, parent, type);
            if (view != null)
                PlayerUtils.setViewsVisible(false, view.findViewById(com.zaltatro.common.R.id.line));
            return view;
        }
    }

    /**
     * Holder pattern: a new view is inflated once and its holder stored as the tag; a recycled
     * view must come from this method, since its tag is cast to CommentContributionHolder.
     */
    protected View bindContributionView(View convertView, final CommentEntity entity) {
        CommentContributionHolder contributionHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.baw, null);
            contributionHolder = new CommentContributionHolder();
            contributionHolder.contributionView = (CommentContributionView) convertView.findViewById(R.id.jb3);
            convertView.setTag(contributionHolder);
        } else {
            contributionHolder = (CommentContributionHolder) convertView.getTag();
        }

        contributionHolder.contributionView.setupView(entity);

        return convertView;
    }

    /**
     * Same holder pattern as the contribution row; the click listener is replaced on each bind so
     * it always acts on the current data.
     */
    protected View bindTitleView(View convertView, final CommentEntity entity) {
        MineCommentTitleHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.bau, null);
            holder = new MineCommentTitleHolder();
            holder.titleView = (MineCommentTitleView) convertView.findViewById(R.id.dxq);
            convertView.setTag(holder);
        } else {
            holder = (MineCommentTitleHolder)convertView.getTag();
        }

        holder.titleView.setData(entity);
        holder.titleView.setItemClickListener(new MineCommentTitleView.ItemClickListener() {
            @Override
            public void onItemClick(int viewType, CommentEntity entity) {
                // Flips the listener's own entity argument; toggleFoldSection then stores the same
                // new value on the title row found by type.
                entity.expanded = !entity.expanded;
                toggleFoldSection(entity.specialViewType, entity.expanded);
                // Runs after the toggle, so the report sees the new expanded state.
                reportFoldClick(entity);
            }
        });
        return convertView;
    }

    /**
     * Reports only for a section that has entries, with the tag chosen from the state after
     * toggling, one label for collapsed and another for expanded; empty sections report nothing.
     */
    public void reportFoldClick(CommentEntity entity) {
        if (entity.specialViewType == 16 && CollectionUtils.isNotEmpty(myComments)) {
            CommentStatistics.reportCommentWithTag("点击我发布的评论折叠按钮", !entity.expanded ? "收起" : "展开");
        } else if (entity.specialViewType == 17 && CollectionUtils.isNotEmpty(followedComments)) {
            CommentStatistics.reportCommentWithTag("点击我关注的人的评论折叠按钮", !entity.expanded ? "收起" : "展开");
        }
    }

    /** The title row of viewType shows text (the section's count) as its subtitle. */
    public void updateItemOfType(int viewType, String text) {
        // The type check guards against a position whose row is missing or of another type.
        CommentEntity target = getEntityAt(findPositionByType(viewType));
        if (target != null && target.specialViewType == viewType) {
            target.subtitleText = text;
            notifyDataChanged();
        }
    }

    /**
     * Example: type 16 title at position 2 and three own comments; expanding inserts them at
     * positions 3 to 5, and collapsing removes every normal comment equal to any of them.
     */
    public void toggleFoldSection(int viewType, boolean isToggleOpen) {
        int pos = findPositionByType(viewType);
        CommentEntity target = getEntityAt(pos);
        if (target == null || target.specialViewType != viewType ) {
            return;
        }

        // The flag is stored even for an empty section, but the row change and the saved
        // preference happen only when the section has entries.
        target.expanded = isToggleOpen;
        if (target.specialViewType == 16 && CollectionUtils.isNotEmpty(myComments)) {
            if (target.expanded) {
                int titlePos = findPositionByType(16);
                // Nothing checks whether the entries are already present, so calls for one section
                // are expected to alternate between opening and closing.
                getNormalComments().addAll(titlePos + 1, myComments);
            } else {
                getNormalComments().removeAll(myComments);
            }
            // Stored per view type, so each section keeps its own fold state.
            CommentSettingPrefs.getInstance().setMineCommentTitleViewExpandState(viewType, target.expanded);
        } else if (target.specialViewType == 17 && CollectionUtils.isNotEmpty(followedComments)) {
            if (target.expanded) {
                int titlePos = findPositionByType(17);
                getNormalComments().addAll(titlePos + 1, followedComments);
            } else {
                getNormalComments().removeAll(followedComments);
            }
            CommentSettingPrefs.getInstance().setMineCommentTitleViewExpandState(viewType, target.expanded);
        }

        // Runs for every matching title, empty sections included, so the title row redraws with
        // its new state.
        notifyDataChanged();
    }

    @Override
    public View createItemViewByType(int viewType, ViewGroup layout) {
        // The delegate stays null unless the fragment is the comment tab and its delegate
        // implements CommentCallbacks; in that case processors receive null callbacks and
        // listener.
        MineUserCommentTabDelegate delegate = null;
        if (fragment != null && fragment instanceof MineUserCommentTabFragment) {
            Object obj = ((MineUserCommentTabFragment) fragment).getDelegate();
            if (obj instanceof CommentCallbacks) {
                delegate = (MineUserCommentTabDelegate) obj;
            }
        }

        View processVew = null;
        BaseCommentProcessor processor;
        // Type 7 uses the compact processor, 8 the full one and any other type the wide one; all
        // three get the same media helper, expand callback, hidden play icon and delegate.
        switch (viewType) {
            case 7:
                processor = new CommentAdCompactProcessor(commentHelper, fragment);
                processor.setMediaHelper(mediaHelper)
                    .setCallback(expandAdapter)
                    .setShowPlayIcon(false);
                processor.setCommentCallbacks(delegate);
                processor.setCommentListener(delegate);
                processVew = processor.inflate(LayoutInflater.from(layout.getContext()));
                break;

            case 8:
                processor = new CommentAdFullProcessor(commentHelper, fragment);
                processor.setMediaHelper(mediaHelper)
                    .setCallback(expandAdapter)
                    .setShowPlayIcon(false);
                processor.setCommentCallbacks(delegate);
                processor.setCommentListener(delegate);
                processVew = processor.inflate(LayoutInflater.from(layout.getContext()));
                break;

            default:
                processor = new CommentAdWideProcessor(commentHelper, fragment);
                processor.setMediaHelper(mediaHelper)
                    .setCallback(expandAdapter)
                    .setShowPlayIcon(false);
                processor.setCommentCallbacks(delegate);
                processor.setCommentListener(delegate);
                processVew = processor.inflate(LayoutInflater.from(layout.getContext()));
                break;
        }

        return processVew;
    }

    @Override
    protected void bindCommentsCount(View view, final CommentEntity entity) {
        // If the layout has no such view, the row is left unchanged.
        StateTextView mineCommentView = (StateTextView) ViewHolderUtils.findView(view, R.id.jhf);
        if (mineCommentView != null) {
            // The arrow is tinted with the skin's secondary text colour on every bind, so skin
            // changes show after a rebind.
            Drawable rightArrow = mineCommentView.getResources().getDrawable(R.drawable.exo);
            SkinManager2.getInstance();
            rightArrow.setColorFilter(SkinManager2.getColorFilter(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT)));
            mineCommentView.setCompoundDrawablesWithIntrinsicBounds(null, null, rightArrow, null);

            // The cast requires every entity bound here to be a CommentEntityWithMusicInfo.
            CommentEntityWithMusicInfo commentEntity = (CommentEntityWithMusicInfo) entity;
            String commentsCntFormatted = commentEntity.getCommentsNumFormatted();
            mineCommentView.setText(commentsCntFormatted + "评论");
            // The count text uses the same secondary colour at 60 percent alpha.
            mineCommentView.setTextColor(SkinColorUtils.getAlphaColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT), 0.6F));
            mineCommentView.setOnClickListener(new View.OnClickListener() {

                public void onViewClick(View v) {
                    if (fragment != null && fragment instanceof MineUserCommentTabFragment) {
                        Object obj = ((MineUserCommentTabFragment) fragment).getDelegate();
                        if (obj instanceof CommentCallbacks) {
                            CommentCallbacks delegate = (CommentCallbacks) obj;
                            // Wraps the entity in a combiner for the tab's delegate; nothing
                            // happens when the fragment or its delegate is of another type.
                            delegate.onEntityCombined(new CommentEntityCombiner(entity));
                        }
                    }
                }

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    onViewClick(v);
                }
            });
        }
    }

    @Override
    public void onCommentModuleClick(CommentEntityWithMusicInfo entity, boolean isClickReplyBtn) {
        // Keeps the base behaviour and adds a module click report.
        super.onCommentModuleClick(entity, isClickReplyBtn);
        CommentStatistics.reportModuleClick(entity);
    }

    @Override
    protected void openEmojiPreview(CommentContentEntity.ImagesBean imagesBean) {
        super.openEmojiPreview(imagesBean);
        // Reports after the base preview is opened.
        CommentStatistics.reportComment("点击图片");
    }

    @Override
    protected void onNavigated(String str) {
        // The navigated string becomes the report tag.
        CommentStatistics.reportCommentWithTag("点击话题", str);
    }

    @Override
    protected void onUserNameClick(View v, boolean isReplayHolder) {
        // Only records a statistic; the base implementation is not called and both arguments are
        // ignored.
        CommentStatistics.reportComment("点击艾特");
    }

    @Override
    public void bindEntityView(CommentEntity entity, View view) {
    }

    @Override
    protected String getEntityKey(CommentEntity commentEntity) {
        return "";
    }

    /**
     * Cached as the view tag of title rows of types 16 and 17.
     */
    static class MineCommentTitleHolder {
        MineCommentTitleView titleView;
    }

    /**
     * Cached as the view tag of contribution rows of type 15.
     */
    static class CommentContributionHolder {
        CommentContributionView contributionView;
    }
}
