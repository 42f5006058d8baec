/*
 * Shows a singer's questions in a RecyclerView, with an optional header view first and an optional
 * footer view last. Adapter positions map to the question list by subtracting one when a header is
 * present. Each bound row carries its question bean as the view tag. The adapter itself is the row
 * click listener: it logs the click, then hands the bean to the registered listener. Self and kg
 * badge drawables are tinted to match the skin. LoadMoreFooter is a footer whose width follows a
 * sideways drag and whose arrow flips once the drag passes a threshold.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.adapter2;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.data.SingerQuestionResult2;
import com.zaltatro.android.netmusic.bills.singer.detail.util.SingerColors;
import com.zaltatro.android.netmusic.bills.singer.detail.widget.LoadMoreRecyclerView;
import com.zaltatro.android.netmusic.bills.singer.detail.widget.SingerQABGLayout;
import com.zaltatro.android.netmusic.bills.singer.main.display.NumberFormatter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One adapter instance is the click listener for every question row, and SkinAware lets skin
 * changes re-tint the badges and rebind all rows.
 */
public class QuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener,SkinAware {

    /**
     * Owned by the adapter; setQuestions replaces its contents instead of keeping the caller's
     * list.
     */
    private List<SingerQuestionResult2.DataBean.QuestionListBean> questions = new ArrayList<>();
    private DelegateFragment fragment;
    private int bigSpacing = DisplayUtil.dip2px(KGApplication.getContext(), 14);
    private OnQuestionClickListener clickListener;
    private View headerView;
    private View footerView;
    /**
     * 7dp right margin, converted to pixels once at construction, applied to every question row.
     */
    private int smallSpacing = DisplayUtil.dip2px(KGApplication.getContext(), 7);

    /**
     * Both are mutated copies, so the color filters set in updateIconColors do not spread to other
     * users of the same drawable resources.
     */
    private Drawable selfIcon,kgIcon;

    public QuestionAdapter(DelegateFragment fragment) {
        this.fragment = fragment;

        selfIcon = this.fragment.getContext().getResources().getDrawable(R.drawable.e4o).mutate();
        kgIcon = this.fragment.getContext().getResources().getDrawable(R.drawable.e4r).mutate();
        updateIconColors();
    }


    /**
     * Changes getItemCount and where the footer type is reported, but does not notify; the caller
     * must refresh the adapter.
     */
    public void setFooterView(View view){
        footerView = view;
    }


    // 2: header, 1: footer, 0: question item
    @Override
    public int getItemViewType(int position) {
        // Example with a header, a footer and 3 questions: count is 5, position 0 is type 2,
        // position 4 is type 1, and positions 1 to 3 are questions.
        int viewType;
        if (headerView != null && position == 0) viewType = 2;
        else if (footerView != null && position == getItemCount() - 1) {
            viewType = 1;
        } else {
            viewType = 0;
        }
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header and footer views are wrapped as they are, so each can back only one holder at a
        // time.
        if (viewType == 2) {
            return new SimpleViewHolder(headerView);
        } else if (viewType == 1) {
            return new SimpleViewHolder(footerView);
        }
        return new QuestionViewHolder(LayoutInflater.from(fragment.getContext()).inflate(R.layout.cg4, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int headOffset;
        int viewType = getItemViewType(position);
        // Header and footer holders need no binding.
        if (viewType != 0 || !(holder instanceof QuestionViewHolder)) {
            return;
        }
        QuestionViewHolder questionViewHolder = (QuestionViewHolder) holder;
        if (headerView == null) {
            headOffset = 0;
        } else {
            headOffset = 1;
        }
        // The adapter position is turned into a list index, e.g. with a header, position 1 binds
        // questions[0].
        questionViewHolder.bindQuestion(position, questions.get(position - headOffset));
        // dispatchClick reads this tag to find which question was tapped.
        holder.itemView.setTag(questions.get(position - headOffset));
        holder.itemView.setOnClickListener(this);
    }

    public void setQuestions(List<SingerQuestionResult2.DataBean.QuestionListBean> newQuestions) {
        // Does not notify the adapter; callers must do that after replacing the data.
        questions.clear();
        questions.addAll(newQuestions);
    }

    @Override
    public int getItemCount() {
        return questions.size() + (headerView == null ? 0 : 1) + (footerView == null ? 0 : 1);
    }

    public void dispatchClick(View view) {
        if (clickListener != null && view.getTag() != null && view.getTag() instanceof SingerQuestionResult2.DataBean.QuestionListBean) {
            SingerQuestionResult2.DataBean.QuestionListBean bean = (SingerQuestionResult2.DataBean.QuestionListBean) view.getTag();
            clickListener.onQuestionClick(view, bean);
        }
    }

    public void setClickListener(OnQuestionClickListener clickListener) {
        this.clickListener = clickListener;
    }


    @Override
    public void onClick(View view) {
        // Errors from click logging are swallowed so that they can never stop the click from
        // reaching the listener.
        try {
            DataCollector.getInstance().collectClick(view);
        } catch (Throwable e) {
        }
        dispatchClick(view);
    }

    @Override
    public void updateSkin() {
        // Icons are re-tinted first, then every row is rebound so that bindQuestion reads the line
        // color from SingerColors again.
        updateIconColors();
        notifyDataSetChanged();
    }


    private class QuestionViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        ImageView badgeView;
        TextView replyCountView;
        TextView likeCountView;
        ImageView picView;
        SingerQABGLayout contentLayout;

        QuestionViewHolder(View itemView) {
            super(itemView);
            // The layout's root view must be a SingerQABGLayout, or this cast throws.
            contentLayout = (SingerQABGLayout) itemView;
            titleView = (TextView) itemView.findViewById(R.id.gxb);
            badgeView = (ImageView) itemView.findViewById(R.id.m3n);
            replyCountView = (TextView) itemView.findViewById(R.id.m3o);
            likeCountView = (TextView) itemView.findViewById(R.id.m3p);
            picView = (ImageView) itemView.findViewById(R.id.m3q);
            // The badge starts hidden; bindQuestion decides whether to show it.
            badgeView.setVisibility(View.GONE);
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }

        public void bindQuestion(int position, SingerQuestionResult2.DataBean.QuestionListBean bean) {
            // Margin and line color are set before the null check, so even a row with a null bean
            // keeps the same styling.
            if (position == 0) {
                ViewUtils.setMargins(contentLayout, 0, 0, smallSpacing, 0);
            } else {
                ViewUtils.setMargins(contentLayout, 0, 0, smallSpacing, 0);
            }
            contentLayout.setColor(SingerColors.getBoldLineColor());
            if (bean == null) {
                return;
            }
            boolean self = false;
            boolean ksecretary = false;
            // Both creator flags need a non-null creator; only the value 1 counts as true.
            if (bean.getCreator() != null && bean.getCreator().getIs_self() == 1) {
                self = true;
            }
            if (bean.getCreator() != null && bean.getCreator().getIs_kg() == 1) {
                ksecretary = true;
            }
            boolean selfReply = false;
            boolean ksecretaryReply = false;
            List<SingerQuestionResult2.DataBean.QuestionListBean.ReplyCreatorsBean> replyCreatorsBeans = bean.getReply_creators();

            int size = 0;
            if (!CollectionUtils.isEmpty(replyCreatorsBeans)) {
                size = replyCreatorsBeans.size();
            }

            // If any one reply creator is self or kg, the matching reply flag is set; null entries
            // are skipped.
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    SingerQuestionResult2.DataBean.QuestionListBean.ReplyCreatorsBean replyCreatorsBean = replyCreatorsBeans.get(i);
                    if (replyCreatorsBean != null && replyCreatorsBean.getIs_self() == 1) {
                        selfReply = true;
                    }
                    if (replyCreatorsBean != null && replyCreatorsBean.getIs_kg() == 1) {
                        ksecretaryReply = true;
                    }
                }
            }

            String[] pic = bean.getPic_list();
            // Only the first picture is shown, loaded through a resized URL with a placeholder; an
            // empty array or an empty first URL hides the image.
            if (CollectionUtils.isEmpty(pic) || StringUtils.isEmpty(pic[0])) {
                picView.setVisibility(View.GONE);
            } else {
                Glide.with(fragment)
                        .load(StringUtils.resizeImageUrl(pic[0], 400))
                        .placeholder(R.drawable.f3d)
                        .crossFade()
                        .into(picView);
                picView.setVisibility(View.VISIBLE);
            }
            bindTitle(bean.getTitle(), titleView, bean.getIs_invitation() == 1);

            // The self badge wins over the kg badge, e.g. a question by kg with a reply from self
            // shows selfIcon.
            if (self || selfReply) {
                badgeView.setImageDrawable(selfIcon);
                badgeView.setVisibility(View.VISIBLE);
            } else if (ksecretary || ksecretaryReply) {
                badgeView.setImageDrawable(kgIcon);
                badgeView.setVisibility(View.VISIBLE);
            } else {
                badgeView.setVisibility(View.GONE);
            }
            // The prompt text is used only when both counts are zero; reply 0 with likes 3 takes
            // the else branch and shows formatted counts.
            if (bean.getReply_count() == 0 && bean.getAns_like_count() == 0) {
                if (bean.getIs_invitation() == 1) {
                    replyCountView.setText("发布第一条评论");
                } else {
                    replyCountView.setText("发布第一个回答");
                }
                likeCountView.setText("");
            } else {
                if (bean.getIs_invitation() == 1) {
                    replyCountView.setText(NumberFormatter.formatCount(bean.getReply_count()) + "评论");
                } else {
                    replyCountView.setText(NumberFormatter.formatCount(bean.getReply_count()) + "回答");
                }
                likeCountView.setText(NumberFormatter.formatCount(bean.getAns_like_count()) + "赞");
            }
        }

    }


    /**
     * Holder with no bound views, used to wrap the header and footer views.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        SimpleViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Footer for LoadMoreRecyclerView whose width grows with the drag distance and which shows a
     * release hint past the threshold.
     */
    public static class LoadMoreFooter implements LoadMoreRecyclerView.FooterCallback {

        private View rootView;
        /**
         * Both are given in dp and hold pixels after the constructor converts them.
         */
        private int threshold = 60;
        private ImageView arrowView;
        private TextView hintView;
        private int indicatorWidth = 8;
        private RecyclerView.LayoutParams layoutParams;
        private boolean expanded = false;
        private RotateAnimation arrowAnimation;

        public LoadMoreFooter(DelegateFragment fragment) {
            threshold = DisplayUtil.dip2px(KGApplication.getContext(), threshold);
            indicatorWidth = DisplayUtil.dip2px(KGApplication.getContext(), indicatorWidth);
            // These params are kept and changed in onDrag to resize the footer without building
            // new ones.
            layoutParams = new RecyclerView.LayoutParams(indicatorWidth, RecyclerView.LayoutParams.MATCH_PARENT);
            // Inflated with no parent, so the layout params are set on the view by hand just
            // after.
            rootView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.cfz, null);
            rootView.setLayoutParams(layoutParams);
            arrowView = (ImageView) rootView.findViewById(R.id.m3h);
            hintView = (TextView) rootView.findViewById(R.id.gxi);
            rootView.setPadding(DisplayUtil.dip2px(KGApplication.getContext(), 25), 0, 0, 0);
            ViewUtils.setSize(hintView, DisplayUtil.dip2px(KGApplication.getContext(), 12), -2);
        }


        /**
         * Does nothing when the state is unchanged, so repeated drag events do not restart the
         * animation. Expanding turns 0 to 180 degrees; collapsing turns 180 to 360, so the arrow
         * keeps turning the same way back to its first pose, and fillAfter holds the end angle.
         */
        private void rotateArrow(boolean expand) {
            if (expanded == expand) {
                return;
            }
            expanded = expand;
            // Any running rotation is cancelled so two animations do not fight over the arrow.
            if (arrowAnimation != null) arrowAnimation.cancel();
            float start = expand ? 0 : 180;
            float end = expand ? 180 : 360;
            arrowAnimation = new RotateAnimation(start, end, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            arrowAnimation.setDuration(300);
            arrowAnimation.setFillAfter(true);
            arrowView.setAnimation(arrowAnimation);
            arrowAnimation.start();
        }

        public View getRootView() {
            return rootView;
        }

        @Override
        public boolean isExpanded() {
            return expanded;
        }

        @Override
        public void onDrag(int width) {
            // Footer width is the base indicator plus the drag, e.g. 8dp plus the drag distance; a
            // drag over 60dp switches to the expanded arrow and the release hint.
            layoutParams.width = indicatorWidth + width;
            rootView.requestLayout();
            if (width > threshold) {
                rotateArrow(true);
                // One character per line, so the hint reads top to bottom in the narrow footer.
                hintView.setText("释\n放\n加\n载");
            } else {
                rotateArrow(false);
                hintView.setText("左\n滑\n全\n部");
            }
        }

        @Override
        public int getWidth() {
            // Includes the base indicator width, not just the drag distance.
            return layoutParams.width;
        }

        @Override
        public void onRelease() {

        }

    }

    /**
     * Called with the tapped row view and the question bean stored in its tag.
     */
    public interface OnQuestionClickListener {
        void onQuestionClick(View view, SingerQuestionResult2.DataBean.QuestionListBean listBean);
    }

    private void updateIconColors(){
        // Default, solid and transparent skins show the icons untinted; every other skin tints
        // both with the COMMON_WIDGET color.
        boolean defaultSkin = SkinUtils.isDefaultSkin() || SkinUtils.isSolidSkin() || SkinUtils.isTransparentSkin();
        if(defaultSkin){
            selfIcon.setColorFilter(null);
            kgIcon.setColorFilter(null);
        }else {
            kgIcon.setColorFilter(SkinManager2.getColorFilter(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET)));
            selfIcon.setColorFilter(SkinManager2.getColorFilter(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET)));
        }

    }


    private void bindTitle(String content, TextView titleView, boolean isInvitation) {
        if (!StringUtils.isEmpty(content)) {
            // Each newline, tab or carriage return becomes one space, so "a\r\nb" becomes "a  b";
            // empty or null titles are passed on unchanged.
            content = content.replaceAll("\n|\t|\r"," ");
        }
        titleView.setIncludeFontPadding(true);
        titleView.setText(content);
    }
}
