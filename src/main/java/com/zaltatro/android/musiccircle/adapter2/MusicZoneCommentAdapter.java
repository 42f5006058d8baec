/*
 * Turns the comment-detail list into a reply page with an optional original-post header, a
 * reply-count title row, the replies, and a single placeholder row when there are no replies.
 * getItemViewType gives the adapter's own placeholder entity type 23 and leaves every other row to
 * the superclass. getView draws type 3 and type 23 rows itself. It lets the superclass build all
 * other rows, then adjusts type 1 rows. The "more" click and the view-original button are
 * forwarded to the CommentCallback installed by setCallback, and image previews go to a
 * DynamicAdapter built from the same fragment.
 */
package com.zaltatro.android.musiccircle.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.AbsListViewLoadMoreFragment;
import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.player.comment.adapter.CommentDetailAdapter;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.common.adapter.CommentListCallback;
import com.zaltatro.android.musiccircle.Utils.MusicCircleHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.ViewHolderUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.util.ArrayList;

public class MusicZoneCommentAdapter extends CommentDetailAdapter {

    /**
     * Carries the two actions the adapter hands back to its host; if setCallback was never called,
     * both are ignored.
     */
    public interface CommentCallback {
        void onViewOriginal();

        void onReloadRequested();
    }

    /**
     * Stays null until setCallback is called, so every use below checks for null first.
     */
    private CommentCallback callback = null;
    /**
     * Read by getHeaderCount and by getView for type 1 rows, so a change shows only once those
     * rows are redrawn.
     */
    private boolean showOriginalPost = false;
    private CommentEntity placeholderEntity = null;
    /**
     * Built in the constructor from the same fragment and used only by previewImages.
     */
    private DynamicAdapter imageDelegate = null;

    public MusicZoneCommentAdapter(AbsListViewLoadMoreFragment fragment, ListView listView, CommentListCallback listener, CommentDetailAdapter.ItemActionListener itemListener) {
        super(fragment, listView, listener, itemListener);
        this.imageDelegate = new DynamicAdapter(fragment);
    }

    public void setCallback(CommentCallback callback) {
        this.callback = callback;
    }

    public void setShowOriginalPost(boolean show) {
        this.showOriginalPost = show;
    }

    /** The rows above the replies: the original post, when it is shown. */
    public int getHeaderCount() {
        return showOriginalPost ? 1 : 0;
    }

    private boolean recommendEnabled = false;

    /** Whether the page lists recommended comments below the replies. */
    public void setRecommendEnabled(boolean enabled) {
        this.recommendEnabled = enabled;
    }

    public boolean isRecommendEnabled() {
        return recommendEnabled;
    }

    /**
     * The page has no replies (empty) or has some again: leaving the empty state takes the
     * empty-list rows out; in it, the page adds them itself.
     */
    public void setEmptyMode(boolean empty) {
        // Only the leaving direction does any work here; passing true changes nothing.
        if (!empty) {
            removeEmptyPlaceholder();
        }
    }

    public void addPlaceholder() {
        // The entity is created once and then reused, because getItemViewType finds the
        // placeholder by reference (==), and a new object with equal fields would not match.
        if (placeholderEntity == null) {
            placeholderEntity = new CommentEntity();
            // The placeholder carries the current user's id, converted to a string.
            this.placeholderEntity.userId = String.valueOf(UserPrefs.getValidUserId());
        }

        ArrayList<CommentEntity> entities = new ArrayList();
        entities.add(placeholderEntity);
        addNormalComments(entities);
    }

    /**
     * Takes the empty-list rows (specialViewType 3, added while the page has no replies) out of
     * the comments again.
     */
    public void removeEmptyPlaceholder() {
        // Walks from the end so that removing index i does not shift the entries still to be
        // checked; with types [3, 3] at indices 0 and 1, a forward loop would skip the second one.
        ArrayList<CommentEntity> comments = getNormalComments();
        for (int i = comments.size() - 1; i >= 0; i--) {
            CommentEntity entity = comments.get(i);
            if (entity != null && entity.specialViewType == 3) {
                comments.remove(i);
            }
        }
    }

    public void refreshPlaceholder() {
        if (placeholderEntity != null) {
            isEntityInGroups(placeholderEntity);
        }
    }

    @Override
    public void onMoreClick() {
        // The "more" click never loads anything here; it only asks the host to reload.
        if (callback != null) {
            callback.onReloadRequested();
        }
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        CommentEntity entity = (CommentEntity) getItem(position);
        // View type 23 is the empty-reply placeholder row
        if (entity == placeholderEntity) {
            return 23;
        }

        return super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The type is computed once and selects one of three paths: type 3 and type 23 rows are
        // built without the superclass, and every other type goes through super.getView.
        int type = getItemViewType(position);

        if (type == 3) {
            if (convertView == null) {
                // A recycled view of the same type is reused as it is; only a missing one is
                // inflated.
                convertView = inflateHeaderView(parent);
            }

            View commentHotTag = ViewHolderUtils.getView(convertView, R.id.fkd);
            TextView titleText = ViewHolderUtils.getView(convertView, R.id.dxl);
            titleText.getPaint().setFakeBoldText(true);

            TextView countText = ViewHolderUtils.getView(convertView, R.id.fke);
            PlayerUtils.setViewsVisible(false, commentHotTag);
            // The hot tag ends up visible only in expanded mode.
            PlayerUtils.setViewsVisible(isExpandedMode(), commentHotTag);
            // The title is reset on every bind so that a recycled row does not keep an older count
            // from the else branch below.
            titleText.setText("\u56de\u590d");
            // With a separate count view, the count goes there in parentheses; otherwise it is
            // appended to the title. For example, totalCount 12 gives "(12)" in either place,
            // while 0 or less hides the count view and leaves the plain title.
            if (totalCount > 0) {
                if (countText != null) {
                    countText.setVisibility(View.VISIBLE);
                    countText.setText("(" + totalCount + ")");
                } else {
                    titleText.setText("\u56de\u590d (" + totalCount + ")");
                }
            } else {
                if (countText != null) {
                    countText.setVisibility(View.GONE);
                }
            }
            return convertView;

        } else if (type == 23) {
            if (convertView == null) {
                Context context = parent.getContext();
                // The placeholder row has its own layout, and its message text is fixed.
                convertView = LayoutInflater.from(context).inflate(R.layout.co8, parent, false);
            }

            TextView msgView = (TextView) ViewHolderUtils.getView(convertView, R.id.fvp);
            msgView.setText("还没有人回复，快来抢沙发吧！");

            return convertView;
        }

        // The superclass builds and binds every other row, and the type 1 changes below run
        // afterward so that they override what it set.
        View view = super.getView(position, convertView, parent);

        if (type == 1) {
            TextView originalBtn = (TextView) ViewUtils.findView(view, R.id.fk8);

            if (originalBtn != null) {
                // The listener is set again on each bind, which replaces the one left on a
                // recycled view.
                if (showOriginalPost) {
                    originalBtn.setText("\u67e5\u770b\u539f\u52a8\u6001");
                    originalBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A failure while collecting the click is swallowed so that it cannot
                            // stop the callback from running.
                            try {
                                DataCollector.getInstance().collectClick(v);
                            } catch (Throwable e) {
                            }
                            if (callback != null) {
                                callback.onViewOriginal();
                            }
                        }
                    });

                    originalBtn.setVisibility(View.VISIBLE);
                } else {
                    originalBtn.setVisibility(View.GONE);
                }
            }

            View divider = ViewUtils.findView(view, R.id.fk6);
            View levelView = ViewUtils.findView(view, R.id.gyf);
            View roleView = ViewUtils.findView(view, R.id.gyg);

            if (divider != null) {
                // The divider is hidden only when both the level view and the role view are gone;
                // if either one shows, the divider shows too.
                if (MusicCircleHelper.isViewGone(levelView) && MusicCircleHelper.isViewGone(roleView)) {
                    divider.setVisibility(View.GONE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                }
            }
        }

        return view;
    }

    @Override
    protected void previewImages(ArrayList<CommentContentEntity.ImagesBean> imageList, int position) {
        imageDelegate.showImages(imageList, position);
    }

    @Override
    public View inflateItemView(ViewGroup parent, int viewType) {
        // View type 1 uses one layout, and every other type shares the second layout.
        if (viewType == 1) {
            return inflater.inflate(R.layout.ou, parent, false);
        } else {
            return inflater.inflate(R.layout.ov, parent, false);
        }
    }

    @Override
    protected void onReplyInserted(CommentEntity entity) {
        // The superclass insert runs first. A statistics event is then reported only when a
        // fragment exists. It takes svar3 and ivar3 from the fragment's "tab_name" and "ivar3_key"
        // arguments, svar2 from the entity's BI data, and svar4 from its id.
        super.onReplyInserted(entity);

        if (fragment != null) {
            StatisticsEvent comment = new EasyTraceTask(KGApplication.getContext(), EasyTraceKeys.COMMENT_IMAGE_CLICK);
            comment.setFt("\u8bc4\u8bba\u56fe\u7247");
            comment.setSvar1("\u8bc4\u8bba\u8be6\u60c5-\u56de\u590d\u5217\u8868");
            comment.setSvar2(entity.buildFormatedBIData());
            comment.setAbsSvar3(fragment.getArguments().getString("tab_name"));
            comment.setSvar4(entity.id);
            comment.setIvar3(fragment.getArguments().getString("ivar3_key"));
            comment.setIvar4("\u56fe\u7247");
            StatisticsReporter.report(comment);
        }

    }
}
