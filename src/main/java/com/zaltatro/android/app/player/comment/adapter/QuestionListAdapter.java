/*
 * RecyclerView adapter that shows question cards and, when a header view is set, adds it as the
 * last item with type 1. The constructor builds the arrow, card background and avatar dot
 * drawables once, and every card shares them, so updateSkin recolors them and rebinds all rows.
 * Clicks on a card reach onClick, which reports the view to DataCollector and passes the question
 * stored in the view's tag to the listener. LoadMoreFooter is a separate footer whose width grows
 * with a drag.
 */
package com.zaltatro.android.app.player.comment.adapter;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.helper.CommentSkinColors;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.common.comment.widget.CmtNickNameSpan;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.data.SingerQuestionResult2;
import com.zaltatro.android.netmusic.bills.singer.detail.widget.LoadMoreRecyclerView;
import com.zaltatro.android.netmusic.bills.singer.main.display.NumberFormatter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 明星内容问题列表适配器
 *
 */
public class QuestionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        View.OnClickListener, SkinAware {

    /**
     * When set, this view takes the position right after the last question.
     */
    protected View headerView;
    protected OnQuestionClickListener listener;
    /**
     * setQuestions copies into this list, and getQuestions returns the same live list.
     */
    protected List<SingerQuestionResult2.DataBean.QuestionListBean> questions = new ArrayList<>();
    protected DelegateFragment fragment;

    private Drawable arrowDrawable;
    private GradientDrawable bgDrawable;
    private GradientDrawable dotDrawable;

    public QuestionListAdapter(DelegateFragment fragment) {
        this.fragment = fragment;
        // mutate() keeps the color filter from reaching other users of the same drawable resource.
        this.arrowDrawable = fragment.getContext().getResources().getDrawable(R.drawable.cmu).mutate();
        arrowDrawable.setColorFilter(SkinManager2.getColorFilter(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT)));
        // Bounds are required because the arrow is applied with setCompoundDrawables, which uses
        // the drawable's own bounds.
        arrowDrawable.setBounds(0, 0, DisplayUtil.dip2px(fragment.getContext(), 3.5f), DisplayUtil.dip2px(fragment.getContext(), 6.3f));

        bgDrawable = new GradientDrawable();
        bgDrawable.setShape(GradientDrawable.RECTANGLE);
        bgDrawable.setCornerRadius(DisplayUtils.dpToPx(KGCommonApplication.getContext(), 8.0f));
        // Initial card color; updateSkin replaces it with a color derived from the comment-name
        // color.
        bgDrawable.setColor(SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE));

        dotDrawable = new GradientDrawable();
        dotDrawable.setShape(GradientDrawable.OVAL);
        dotDrawable.setColor(Color.WHITE);
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 questions and a header, getItemCount is 4 and only position 3 has type 1.
        if (headerView != null && position == questions.size()) {
            return 1;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            // The same headerView instance is wrapped each time.
            return new HeaderViewHolder(headerView);
        } else {
            return new QuestionViewHolder(LayoutInflater.from(fragment.getContext()).
                    inflate(R.layout.a_e
                            , parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only question rows are bound; the bean goes into the view's tag for onItemClick, and the
        // last question loses its bottom margin.
        if (getItemViewType(position) == 0 && holder instanceof QuestionViewHolder) {
            ((QuestionViewHolder) holder).bindData(questions.get(position), position == questions.size() - 1);
            holder.itemView.setTag(questions.get(position));
            holder.itemView.setOnClickListener(this);
        }
    }

    public void setQuestions(List<SingerQuestionResult2.DataBean.QuestionListBean> questions) {
        // Clears and copies without notifying; a null argument throws from addAll.
        this.questions.clear();
        this.questions.addAll(questions);
    }

    public List<SingerQuestionResult2.DataBean.QuestionListBean> getQuestions() {
        return this.questions;
    }

    @Override
    public int getItemCount() {
        return questions.size() + (headerView == null ? 0 : 1);
    }

    public void onItemClick(View view) {
        // Only views tagged with a question reach the listener, so the untagged header view never
        // does.
        if (listener != null && view.getTag() != null && view.getTag()
                instanceof SingerQuestionResult2.DataBean.QuestionListBean) {
            SingerQuestionResult2.DataBean.QuestionListBean question =
                    (SingerQuestionResult2.DataBean.QuestionListBean) view.getTag();
            listener.onQuestionClick(view, question);
        }
    }

    public void setOnQuestionClickListener(OnQuestionClickListener listener) {
        this.listener = listener;
    }

    public interface OnQuestionClickListener {
        void onQuestionClick(View v, SingerQuestionResult2.DataBean.QuestionListBean questionItem);
    }

    @Override
    public void updateSkin() {
        if (arrowDrawable != null) {
            arrowDrawable.setColorFilter(SkinManager2.getColorFilter(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT)));
        }

        if (bgDrawable != null) {
            bgDrawable.setColor(CommentSkinColors.setColorAlpha(SkinManager2.getInstance().getColor(SkinColorType.COMMENT_NAME),15));
        }

        notifyDataSetChanged();
    }

    class QuestionViewHolder extends RecyclerView.ViewHolder {
        View container;
        TextView titleView;
        TextView replyCountView;
        ImageView[] avatarViews;
        View replyLayout;
        /**
         * Bottom margin in pixels between cards, from 8 dp.
         */
        int bottomPadding = DisplayUtil.dip2px(KGApplication.getContext(), 8.0f);
        TextView answerTag;

        QuestionViewHolder(View itemView) {
            super(itemView);
            container = itemView;
            titleView = (TextView) itemView.findViewById(R.id.gxb);
            replyCountView = (TextView) itemView.findViewById(R.id.gxi);
            replyLayout = itemView.findViewById(R.id.gxe);
            avatarViews = new ImageView[3];
            avatarViews[0] = (ImageView) itemView.findViewById(R.id.gxh);
            avatarViews[1] = (ImageView) itemView.findViewById(R.id.gxg);
            avatarViews[2] = (ImageView) itemView.findViewById(R.id.gxf);
            answerTag = (TextView) itemView.findViewById(R.id.gxd);
            // Each holder has its own rounded orange background for the answer tag.
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setCornerRadius(DisplayUtils.dpToPx(KGApplication.getContext(), 2.0f));
            gradientDrawable.setColor(0xffff751f);
            answerTag.setBackgroundDrawable(gradientDrawable);
            answerTag.setText("明星回答");

            // All three avatars share the one white oval behind them.
            avatarViews[0].setBackgroundDrawable(dotDrawable);
            avatarViews[1].setBackgroundDrawable(dotDrawable);
            avatarViews[2].setBackgroundDrawable(dotDrawable);
        }

        private boolean isStar(SingerQuestionResult2.StarBeanX starBeanX) {
            // A star has either status field equal to 1; null is not a star.
            return starBeanX != null && (starBeanX.getStar_status() == 1 || starBeanX.getTme_star_status() == 1);
        }

        public void bindData(SingerQuestionResult2.DataBean.QuestionListBean questionListBean,
                             boolean isLast) {
            boolean isStar = false;
            // A null question skips text and replies, but the margin is still set below.
            if (questionListBean != null) {
                if (questionListBean.getCreator() != null) {
                    isStar = isStar(questionListBean.getCreator().getStar());
                }
                String title = questionListBean.getTitle();
                // A star creator gets a badge span over the first character of "i ", placed before
                // the title.
                if (isStar) {
                    CommentUtils commentUtils = new CommentUtils();
                    CmtNickNameSpan iBadge = commentUtils.createIconBadge(
                            "明星提问"
                            , Color.parseColor("#FF751F")
                            , Paint.Style.FILL_AND_STROKE, DisplayUtil.dip2pxFloat(KGApplication.getContext(), 6.0f));
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    SpannableString oSpan = new SpannableString("i ");
                    oSpan.setSpan(iBadge, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.append(oSpan);
                    builder.append(title);
                    titleView.setText(builder);
                } else {
                    titleView.setText(title);
                }

                replyCountView.setCompoundDrawables(null, null, arrowDrawable, null);
                container.setBackgroundDrawable(bgDrawable);
                List<SingerQuestionResult2.DataBean.QuestionListBean.ReplyCreatorsBean> replyCreators = questionListBean.getReply_creators();
                // Up to three avatars are loaded. Once any reply creator so far is a star, avatars
                // at index 2 and above are hidden: [normal, star, normal] shows two avatars and
                // the answer tag, and so does [normal, normal, star].
                if (!CollectionUtils.isEmpty((Collection) replyCreators)) {
                    boolean replyIsStar = false;
                    for (int i = 0; i < avatarViews.length; i++) {
                        if (i < replyCreators.size()) {
                            SingerQuestionResult2.DataBean.QuestionListBean.ReplyCreatorsBean replyCreatorsBean = replyCreators.get(i);
                            Glide.with(fragment).load(replyCreatorsBean.getPic()).placeholder(R.drawable.c82).into(avatarViews[i]
                                   );
                            if (!replyIsStar) {
                                replyIsStar = isStar(replyCreatorsBean.getStar());
                            }

                            if (replyIsStar && i >= 2) {
                                //明星回答时
                                avatarViews[i].setVisibility(View.GONE);
                            } else {
                                avatarViews[i].setVisibility(View.VISIBLE);
                            }
                        } else {
                            avatarViews[i].setVisibility(View.GONE);
                        }
                    }
                    // The reply count goes through NumberFormatter.formatWithWan before the suffix
                    // is added.
                    String replyCountStr = NumberFormatter.formatWithWan(questionListBean.getReply_count());
                    replyCountView.setText(replyCountStr + "个回答");
                    replyLayout.setVisibility(View.VISIBLE);
                    if (replyIsStar) {
                        answerTag.setVisibility(View.VISIBLE);
                    } else {
                        answerTag.setVisibility(View.GONE);
                    }
                } else {
                    // With no reply creators the count text becomes a prompt and the reply row is
                    // hidden.
                    replyCountView.setText("发布第一个回答");
                    replyLayout.setVisibility(View.GONE);
                }
            }

            if (isLast) {
                ViewUtils.setMargins(container, 0, 0, 0, 0);
            } else {
                ViewUtils.setMargins(container, 0, 0, bottomPadding, 0);
            }
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // Collection errors are ignored so the click still reaches onItemClick.
            DataCollector.getInstance().collect(view);
        } catch (Throwable e) {
        }
        onItemClick(view);
    }


    /**
     * 加载更多
     */
    public static class LoadMoreFooter implements LoadMoreRecyclerView.FooterCallback {
        /**
         * Shared with rootView, so changing its width here resizes the footer.
         */
        private RecyclerView.LayoutParams layoutParams;

        private View rootView;
        private ImageView loadingIcon;
        private TextView loadingText;
        /**
         * isExpanded reports this flag.
         */
        private boolean loadEnabled = false;
        private int minWidth = 60;//最小宽度
        private int footerWidth = 8;

        public LoadMoreFooter(DelegateFragment fragment) {
            // Both widths are converted from dp to pixels here.
            minWidth = DisplayUtil.dip2px(KGApplication.getContext(), 60.0f);
            footerWidth = DisplayUtil.dip2px(KGApplication.getContext(), 8.0f);
            // The footer starts 8 dp wide and 75 dp tall; onDrag widens it.
            layoutParams = new RecyclerView.LayoutParams(footerWidth,
                DisplayUtil.dip2px(KGApplication.getContext(), 75.0f));
            rootView = LayoutInflater.from(fragment.getContext()).inflate(
                    R.layout.cfz, null);
            rootView.setLayoutParams(layoutParams);
            loadingIcon = (ImageView) rootView.findViewById(R.id.m3h);
            loadingIcon.setVisibility(View.GONE);
            loadingText = (TextView) rootView.findViewById(R.id.gxi);
            loadingText.setVisibility(View.GONE);
            // Left padding of 25 dp inside the footer.
            rootView.setPadding(DisplayUtil.dip2px(KGApplication.getContext(), 25.0f), 0, 0, 0);
        }


        public View getView() {
            return rootView;
        }

        @Override
        public void onRelease() {

        }

        @Override
        public boolean isExpanded() {
            return loadEnabled;
        }

        @Override
        public void onDrag(int itemWidth) {
            // The new width is the drag width plus the 8 dp base: a drag of 100 px with a 24 px
            // base gives 124 px, and requestLayout applies it.
            layoutParams.width = (itemWidth + footerWidth);
            rootView.requestLayout();
        }

        @Override
        public int getWidth() {
            // Returns the width set in the layout params, not a measured width.
            return layoutParams.width;
        }
    }

}
