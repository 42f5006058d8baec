/*
 * Pages through lyric contributors and builds one card per item: the author's avatar, name and
 * works count, a fixed lyric preview, a score summary and a rating bar. instantiatePage builds a
 * ViewHolder, binds it, wires its listeners and stores it in viewHolders by position. destroyPage
 * removes that entry, so the three refresh methods redraw only pages that are currently built
 * after item data changes. A rating edit goes through a confirm dialog and then to the fragment's
 * updateCurrentScore. Header and button taps open the fragment's user page or editor.
 */
package com.zaltatro.android.app.player.lyric.contributor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.lyric.adapter.AbstractPagerAdapter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.toast.CustomToast;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.CircleImageView;
import com.zaltatro.common.widget.KGTransImageView;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.display.mode.LyricTextType;
import com.zaltatro.framework.lyric4.BaseLyricView;
import com.zaltatro.framework.lyric4.MultipleLineLyricView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

public class ContributorPagerAdapter extends AbstractPagerAdapter<LyricContributor> implements View.OnClickListener {
    /**
     * Created on the first showScoreTip call and reused for every later tap.
     */
    private LyricTipPopup scoreTipDialog;
    private LyricContributorFragment fragment;
    private Context context;
    /**
     * Keyed by page position; it holds only pages that are between instantiatePage and
     * destroyPage.
     */
    private HashMap<Integer, ViewHolder> viewHolders = new HashMap<>();

    public ContributorPagerAdapter(Context context, LyricContributorFragment fragment, List<LyricContributor> contributors) {
        super(contributors);
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    public void destroyPage(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Only this page's holder is dropped; the refresh methods keep updating the other pages.
        viewHolders.remove(position);
    }

    /**
     * Inflates with no parent because the page is added to container at the end. The returned
     * layout itself is the page key, which isPageFromObject compares by identity. Each listener
     * below captures position and reads items.get(position) only when it fires.
     */
    @Override
    public Object instantiatePage(ViewGroup container, final int position) {
        View layout = LayoutInflater.from(context).inflate(R.layout.bv8, null);
        final ViewHolder holder = new ViewHolder(layout);
        holder.findViews();
        holder.bind(getItems().get(position));
        // The header area and the score button share this adapter's onClick, which dispatches on
        // view id.
        holder.clickArea.setOnClickListener(this);
        holder.scoreButton.setOnClickListener(this);
        // The language is chosen only after the view reports the data loaded, based on the
        // author's lyric type. Types 0, 1 and 4 show the original, 2 the translation and 3 the
        // transliteration; any other type leaves the language as it was.
        holder.lyricView.bindLyricData(items.get(position).getLyricData());
        holder.lyricView.setOnLyricDataLoadListener(new BaseLyricView.OnLyricDataLoadListener() {
            @Override
            public void onLyricDataLoaded(LyricData lyricData) {
                int type = items.get(position).getAuthor().getLyricType();
                if (type == 1 || type == 0 || type == 4) {
                    holder.lyricView.setLanguage(LyricTextType.Origin);
                } else if (type == 2) {
                    holder.lyricView.setLanguage(LyricTextType.Translation);
                } else if (type == 3) {
                    holder.lyricView.setLanguage(LyricTextType.Transliteration);
                }
            }
        });
        holder.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                // Only a user-editable bar submits. A change to 0 is skipped, which also ignores
                // the reset that cancelling the confirm dialog causes.
                if (!ratingBar.isIndicator()) {
                    // 提交评分
                    if (v != 0) {
                        showRatingConfirmDialog(ratingBar, v);
                    }
                }
            }
        });
        // Every tap on the score area is tracked, but only a contributor with no uploaded lyric
        // (id 0) gets the toast saying rating is unavailable.
        holder.scoreLayout.setOnClickListener(new View.OnClickListener() {
            public void onScoreClick(View v) {
                if (items.get(position).getLyricId() == 0) {
                    CustomToast.showCustomIconToast(context, -1, "歌词未上传，暂不支持评分", 0).show();
                }
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable th) {
                }
                onScoreClick(v);
            }
        });
        // Tapping this view shows the score tip popup anchored above the tapped view.
        holder.shareView.setOnClickListener(new View.OnClickListener() {
            public void onTipClick(View v) {
                showScoreTip(v);
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable th) {
                }
                onTipClick(v);
            }
        });
        // The holder is styled, then registered before the page is added, so the refresh methods
        // can reach it from now until destroyPage.
        applyLyricViewStyle(holder.lyricView, holder);
        this.viewHolders.put(position, holder);
        container.addView(layout);
        return layout;
    }

    /**
     * Only clickArea (knv) and scoreButton (kol) use this adapter as their listener. The first
     * opens the contributor's user page and the second opens the editor; any other id does
     * nothing.
     */
    public void handleViewClick(View v) {
        switch (v.getId()) {
            case R.id.knv:
                this.fragment.openUserPage();
                break;
            case R.id.kol:
                this.fragment.openEditor();
                break;
            default:
                break;
        }
    }

    /**
     * The popup is built once with a fixed message and re-anchored above each view that is tapped.
     */
    public void showScoreTip(View v) {
        if (this.scoreTipDialog == null) {
            this.scoreTipDialog = new LyricTipPopup(this.context, "每天24:00更新总分数");
        }
        this.scoreTipDialog.showAbove(v);
    }

    @Override
    public boolean isPageFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Tracking errors are swallowed, so a failed collector call does not stop handleViewClick from
     * running.
     */
    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable th) {
        }
        handleViewClick(v);
    }

    /**
     * Sizes are dp values converted to pixels for this context. Colors come from the current skin
     * when the page is built. Clicks, long clicks, sliding and auto scroll back are all off, so
     * the view acts as a fixed preview of the lyric.
     */
    private void applyLyricViewStyle(MultipleLineLyricView lyricView, ViewHolder holder) {
        lyricView.setCellRowMargin(DisplayUtil.dip2px(this.context, 16.0f));
        lyricView.setCellLineSpacing(DisplayUtil.dip2px(this.context, 1.0f));
        lyricView.setSubLyricMarginTop(DisplayUtil.dip2px(this.context, 1.0f));
        lyricView.setTextHighLightColor(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
        lyricView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
        lyricView.setDefaultMessageStyle(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
        lyricView.setCellLongClickEnable(false);
        lyricView.setCellClickEnable(false);
        lyricView.setBreakFactor(0.8f);
        lyricView.setTextSize(DisplayUtil.dip2px(this.context, 16.0f));
        lyricView.setTranslationTextSize(DisplayUtil.dip2px(this.context, 14.0f));
        lyricView.setCanSlide(false);
        lyricView.setIsAutoScrollBackToCurrentPosition(false);
    }

    public void updateWorkCountLabels() {
        // Walks the positions that have a holder in the map, so each of those positions must have
        // an entry in items.
        for (int i : this.viewHolders.keySet()) {
            ViewHolder holder = this.viewHolders.get(i);
            // Uses the same text rule as bind: zero uploads shows the home page text, and any
            // other count is embedded in the label, e.g. 3 gives a label containing 3.
            if (items.get(i).getUploadCount() == 0) {
                holder.worksText.setText("查看主页");
            } else {
                holder.worksText.setText("制作了" + items.get(i).getUploadCount() + "个歌词");
            }
        }
    }

    /**
     * Redraws the score summary of every live page from items. Unlike bind, it has no branch for
     * lyric id 0, so what is shown comes from rating and lyricScore alone.
     */
    public void refreshScoreViews() {
        for (int i : this.viewHolders.keySet()) {
            ViewHolder holder = this.viewHolders.get(i);
            // A rating of -1 or 0 means no score: placeholder text at size 12 and the skin-based
            // score icon. Any other rating is formatted, e.g. 4.56 shows as 4.6 at size 13 with
            // icon b1q.
            holder.scoreText.setText(items.get(i).getRating() == -1 || items.get(i).getRating() == 0 ? "暂无评分" : formatScore(items.get(i).getRating()));
            holder.scoreText.setTextSize(items.get(i).getRating() == -1 || items.get(i).getRating() == 0 ? 12 : 13);
            holder.scoreIcon.setImageResource(items.get(i).getRating() == -1 || items.get(i).getRating() == 0 ? getScoreIconRes() : R.drawable.b1q);
            if (items.get(i).getLyricScore() == -1 || items.get(i).getLyricScore() == 0) {
                holder.ratingCountText.setVisibility(View.GONE);
            } else {
                holder.ratingCountText.setVisibility(View.VISIBLE);
            }
            // The count text is set even when the view is hidden.
            holder.ratingCountText.setText(formatCount(items.get(i).getLyricScore()) + "人评分");
        }
    }

    /**
     * Counts above 10000 are shown in units of ten thousand with one decimal, e.g. 12345 becomes
     * 1.2 followed by the unit character. Counts of 10000 or less, including 0 and negatives, are
     * printed as they are.
     */
    private String formatCount(int count) {
        if (count > 10000) {
            DecimalFormat decimalFormat = new DecimalFormat("0.0");
            double temp = 1.0 * count;
            double temp2 = temp / 10000.0;
            return decimalFormat.format(temp2) + "万";
        }
        return "" + count;
    }

    public void refreshRatingBars() {
        for (int i : this.viewHolders.keySet()) {
            ViewHolder holder = this.viewHolders.get(i);
            // A translationScore of -1 or 0 means the user has not rated, so the bar stays
            // editable unless no lyric is uploaded (id 0). Otherwise it becomes an indicator
            // showing that score. The drawable is applied after this because its choice depends
            // on isIndicator().
            holder.ratingBar.setIsIndicator(items.get(i).getLyricId() == 0 || !(items.get(i).getTranslationScore() == -1 || items.get(i).getTranslationScore() == 0));
            applyRatingBarDrawable(holder.ratingBar);
            // An unrated score leaves the bar's current rating untouched.
            if (!(items.get(i).getTranslationScore() == -1 || items.get(i).getTranslationScore() == 0)) {
                holder.ratingBar.setRating(items.get(i).getTranslationScore());
            }
            // 8 and 0 are View.GONE and View.VISIBLE.
            holder.ratingLabel.setVisibility(items.get(i).getTranslationScore() == -1 || items.get(i).getTranslationScore() == 0 ? 8 : 0);
            // The label text is set even when the label is hidden; for -1 or 0, getRatingLabel
            // falls back to its default text.
            holder.ratingLabel.setText(getRatingLabel(items.get(i).getTranslationScore()));
        }
    }

    /**
     * Picks one of six drawables, first by indicator versus editable, then by night skin, custom
     * image skin or any other skin, with night checked first. Callers must call setIsIndicator
     * before this.
     */
    private void applyRatingBarDrawable(RatingBar ratingBar) {
        if (ratingBar.isIndicator()) {
            if (SkinUtils.isNightSkin()) {
                RatingBarHelper.setRatingBarDrawable(ratingBar, R.drawable.ag6);
            } else if (SkinUtils.isCustomImageSkin()) {
                RatingBarHelper.setRatingBarDrawable(ratingBar, R.drawable.ag5);
            } else {
                RatingBarHelper.setRatingBarDrawable(ratingBar, R.drawable.ag7);
            }
        } else if (SkinUtils.isNightSkin()) {
            RatingBarHelper.setRatingBarDrawable(ratingBar, R.drawable.ag3);
        } else if (SkinUtils.isCustomImageSkin()) {
            RatingBarHelper.setRatingBarDrawable(ratingBar, R.drawable.ag2);
        } else {
            RatingBarHelper.setRatingBarDrawable(ratingBar, R.drawable.ag4);
        }
    }

    /**
     * The pattern requires no integer digit, so 4.56 gives 4.6 and 0.5 gives .5.
     */
    private String formatScore(float score) {
        String temp = ".0";
        DecimalFormat decimalFormat = new DecimalFormat(temp);
        return decimalFormat.format(score);
    }

    /**
     * Icon for the no-score state, chosen by skin in the same order as the rating bar drawables.
     */
    private int getScoreIconRes() {
        return SkinUtils.isNightSkin() ? R.drawable.b1t : SkinUtils.isCustomImageSkin() ? R.drawable.b1s : R.drawable.b1r;
    }

    /**
     * The dialog is made non-cancelable so that one of its two buttons decides the outcome.
     * Confirm passes the score truncated to int, e.g. 3.5 becomes 3. Cancel resets the bar to 0,
     * which the rating listener skips.
     */
    private void showRatingConfirmDialog(final RatingBar ratingBar, final float score) {
        final MessageDialog dialog = new MessageDialog(context);
        dialog.setButtonMode(2);
        dialog.setTitleVisible(false);
        dialog.setPositiveHint("确定");
        dialog.setNegativeHint("取消");
        dialog.setMessage("评分后不可再修改，确定提交吗");
        dialog.setCancelable(false);
        dialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                fragment.updateCurrentScore((int) score);
            }

            @Override
            public void onNegativeClick() {
                ratingBar.setRating(0.0f);
            }

            @Override
            public void onOptionClick(DialogOption dialogOption) {
            }
        });
        dialog.show();
    }

    /**
     * Maps scores 1 to 5 to labels from worst to best. Any other value, including -1 and 0, gets
     * the same label as 3.
     */
    private String getRatingLabel(int ratingBar) {
        switch (ratingBar) {
            case 1:
                return "很差";
            case 2:
                return "差";
            case 3:
                return "一般";
            case 4:
                return "好";
            case 5:
                return "很好";
        }
        return "一般";
    }

    /**
     * Holds one page's views. findViews must run before bind, and bind reads the skin state each
     * time it runs.
     */
    class ViewHolder {
        MultipleLineLyricView lyricView;
        RelativeLayout rootBackground;
        CircleImageView avatarView;
        TextView nameText;
        TextView worksText;
        RelativeLayout clickArea;
        TextView lyricTitleText;
        TextView descriptionText;
        TextView scoreText;
        ImageView scoreIcon;
        TextView ratingCountText;
        TextView extraText;
        TextView ratingLabel;
        RatingBar ratingBar;
        LinearLayout scoreLayout;
        KGCommonButton scoreButton;
        KGTransImageView shareView;
        View itemView;

        public ViewHolder(View view) {
            this.itemView = view;
        }

        public void findViews() {
            this.rootBackground = (RelativeLayout) this.itemView.findViewById(R.id.knu);
            this.avatarView = (CircleImageView) this.itemView.findViewById(R.id.knw);
            this.nameText = (TextView) this.itemView.findViewById(R.id.knx);
            this.worksText = (TextView) this.itemView.findViewById(R.id.kny);
            this.clickArea = (RelativeLayout) this.itemView.findViewById(R.id.knv);
            this.lyricView = (MultipleLineLyricView) this.itemView.findViewById(R.id.c_q);
            this.lyricTitleText = (TextView) this.itemView.findViewById(R.id.ko7);
            this.descriptionText = (TextView) this.itemView.findViewById(R.id.ko8);
            this.scoreText = (TextView) this.itemView.findViewById(R.id.koa);
            this.scoreIcon = (ImageView) this.itemView.findViewById(R.id.ko_);
            this.ratingCountText = (TextView) this.itemView.findViewById(R.id.kob);
            // The count text color is the secondary text color with alpha factor 0.6, set once
            // when the views are found.
            ratingCountText.setTextColor(SkinColorUtils.applyAlpha(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT), 0.6f));
            this.extraText = (TextView) this.itemView.findViewById(R.id.ko1);
            this.ratingLabel = (TextView) this.itemView.findViewById(R.id.ko2);
            this.ratingBar = (RatingBar) this.itemView.findViewById(R.id.ko4);
            this.scoreLayout = (LinearLayout) this.itemView.findViewById(R.id.ko3);
            this.scoreButton = (KGCommonButton) this.itemView.findViewById(R.id.kol);
            this.shareView = (KGTransImageView) this.itemView.findViewById(R.id.koc);
        }

        /**
         * No uploaded lyric (id 0) forces the no-score layout: placeholder text, hidden count and
         * label, and an indicator bar at 0 so it cannot be rated. Otherwise the same rules as
         * refreshScoreViews and refreshRatingBars apply, without their id check on the bar.
         */
        public void bind(LyricContributor contributor) {
            applyBackground();
            // The same placeholder image shows while loading and when loading fails.
            Glide.with(context).load(contributor.getAuthor().getAvatarUrl()).placeholder(R.drawable.b_o).error(R.drawable.b_o).into(this.avatarView);
            this.nameText.setText(contributor.getAuthor().getNickname());
            // The title line wraps the contributor's hash in book-title marks.
            this.lyricTitleText.setText("《" + contributor.getHash() + "》");
            this.descriptionText.setText(contributor.getContributorName());
            if (contributor.getUploadCount() == 0) {
                this.worksText.setText("查看主页");
            } else {
                this.worksText.setText("制作了" + contributor.getUploadCount() + "个歌词");

            }
            if (contributor.getLyricId() == 0) {
                this.scoreText.setText("暂无评分");
                this.scoreText.setTextSize(12);
                this.scoreIcon.setImageResource(getScoreIconRes());
                this.ratingCountText.setVisibility(View.GONE);
                this.ratingBar.setIsIndicator(true);
                applyRatingBarDrawable(this.ratingBar);
                this.ratingBar.setRating(0.0f);
                this.ratingLabel.setVisibility(View.GONE);
            } else {
                this.scoreText.setText(contributor.getRating() == -1 || contributor.getRating() == 0 ? "暂无评分" : formatScore(contributor.getRating()));
                this.scoreText.setTextSize(contributor.getRating() == -1 || contributor.getRating() == 0 ? 12 : 13);
                this.scoreIcon.setImageResource(contributor.getRating() == -1 || contributor.getRating() == 0 ? getScoreIconRes() : R.drawable.b1q);
                // A lyricScore of -1 or 0 hides the count.
                this.ratingCountText.setVisibility(contributor.getLyricScore() == -1 || contributor.getLyricScore() == 0 ? 8 : 0);
                this.ratingCountText.setText(formatCount(contributor.getLyricScore()) + "人评分");
                // A translationScore of -1 or 0 leaves the bar editable with its current rating.
                // Any other score locks the bar and shows that score.
                this.ratingBar.setIsIndicator(!(contributor.getTranslationScore() == -1 || contributor.getTranslationScore() == 0));
                applyRatingBarDrawable(this.ratingBar);
                if (!(contributor.getTranslationScore() == -1 || contributor.getTranslationScore() == 0)) {
                    this.ratingBar.setRating(contributor.getTranslationScore());
                }
                this.ratingLabel.setVisibility(contributor.getTranslationScore() == -1 || contributor.getTranslationScore() == 0 ? 8 : 0);
                this.ratingLabel.setText(getRatingLabel(contributor.getTranslationScore()));
            }
        }

        private void applyBackground() {
            // The layout's root background must be a GradientDrawable, or this cast throws.
            GradientDrawable background = (GradientDrawable) this.rootBackground.getBackground();
            // Default and solid-color skins get white, night gets a dark gray, and custom image
            // skins get black with alpha 0x7F. Any other skin gets the BOLD_LINE skin color.
            if (SkinUtils.isDefaultSkin() || SkinUtils.isSolidColorSkin()) {
                background.setColor(Color.parseColor("#FFFFFF"));
            } else if (SkinUtils.isNightSkin()) {
                background.setColor(Color.parseColor("#262830"));
            } else if (SkinUtils.isCustomImageSkin()) {
                background.setColor(Color.parseColor("#7F000000"));
            } else {
                background.setColor(SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE));
            }
        }
    }
}
