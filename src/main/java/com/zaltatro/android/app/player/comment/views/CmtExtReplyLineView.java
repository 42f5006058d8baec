/*
 * A LinearLayout that renders one reply line: the nickname with an optional tag badge, a colon,
 * the reply content, an optional badge image and an optional godReply watermark. setContent
 * indents the first line of content by a width measured from the nickname, badge and colon views
 * so that it clears the watermark. That width comes from whatever those views hold at that moment,
 * so set the nickname and watermark first. updatePadding reads the watermark's visibility, so call
 * it after setupGodReplyWaterMark.
 */
package com.zaltatro.android.app.player.comment.views;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.entity.CmtReplyEntity;
import com.zaltatro.android.app.common.comment.helper.CommentSkinColors;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.common.comment.widget.CmtNickNameSpan;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.msgcenter.badge.MessageSpanBuilder;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.common.utils.DataCallback2;
import com.zaltatro.framework.useraccount.entity.CommentUserSpecialInfoEntity;

public class CmtExtReplyLineView extends LinearLayout {

    /**
     * badgeView and waterMarkView are null-checked throughout, but the nickname and content views
     * are used without checks, so any layout used here must contain them.
     */
    public CmtExtReplyLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CmtExtReplyLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public CmtExtReplyLineView(Context context, Integer lytResId) {
        super(context);
        // Assigned before initViews so that inflation uses this layout. Field initializers have
        // already run at this point, so the null default does not overwrite it.
        this.layoutResId = lytResId;
        initViews();
    }

    //自定义布局
    private Integer layoutResId = null;

    private TextView nickNameView = null;
    private StateTextView contentView = null;
    private TextView colonView = null;
    private ImageView badgeView = null;
    private ImageView waterMarkView = null;

    public void initViews() {
        LayoutInflater.from(getContext()).inflate(layoutResId == null ? R.layout.cmj : layoutResId, this, true);

        nickNameView = (TextView) findViewById(R.id.drq);
        contentView = (StateTextView) findViewById(R.id.drp);
        colonView = (TextView) findViewById(R.id.dro);
        badgeView = (ImageView) findViewById(R.id.mdk);
        waterMarkView = (ImageView) findViewById(R.id.mdj);
    }

    public void setNickName(CmtReplyEntity reply) {
        String fanName = reply.getNickName();
        // An empty nickname clears the text and skips the badge span.
        if (TextUtils.isEmpty(fanName)) {
            nickNameView.setText("");
            return;
        }

        //大v昵称徽章
        CmtNickNameSpan span = null;
        // The span is built only when the special info carries a non-empty nickname tag; otherwise
        // the plain name is shown.
        if (!TextUtils.isEmpty(reply.getNickName())
                && reply.getSpecialInfoEntity() != null
                && !TextUtils.isEmpty(reply.getSpecialInfoEntity().getNickNameTag())) {
            span = new CommentUtils().createIconBadge(
                    reply.getSpecialInfoEntity().getNickNameTag(),
                    CommentSkinColors.getSkinColorWithAlpha(SkinColorType.PRIMARY_TEXT, 153), //60%不透明度
                    Paint.Style.STROKE,
                    DisplayUtil.dipToPixels(KGApplication.getContext(), 6f));            //空心样式
        }

        // Names longer than 10 characters keep their first 10 and get the suspension string
        // resource appended. For example, a 12-character name is cut to 10 characters plus that
        // suffix.
        if (fanName.length() <= 10) {
            setNickNameText(span, fanName);
        } else {
            fanName = fanName.substring(0, 10)
                    + getResources().getString(com.zaltatro.common.R.string.comment_reply_suspension);
            setNickNameText(span, fanName);
        }
    }

    private void setNickNameText(CmtNickNameSpan span, String text) {
        if (span != null) {
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            // The span covers only the "i" at index 1, which leaves the space as a gap between the
            // name and the badge.
            SpannableString space = new SpannableString(" i");
            space.setSpan(span, 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(space);
            nickNameView.setText(builder);
        } else {
            nickNameView.setText(text);
        }
    }

    public void setContent(CmtReplyEntity reply) {
        if (reply == null) {
            contentView.setText("");
            return;
        }

        String content = reply.getContent();
        // A positive refId with both a referenced nickname and referenced content appends them
        // after "//@" and a full-width colon. For example, "ok" replying to A's "hi" becomes
        // "ok//@A：hi".
        if (reply.getRefId() > 0) {
            String ref_nickname = reply.getRefNickName();
            if (!TextUtils.isEmpty(ref_nickname)) {
                String ref_content = reply.getRefContent();
                if (!TextUtils.isEmpty(ref_content)) {
                    content += "//@" + ref_nickname + "：" + ref_content;
                }
            }
        }

        if (TextUtils.isEmpty(content)) {
            contentView.setText("");
            return;
        }

        String oldContent = "";
        if (this.contentView.getText() != null) {
            oldContent = this.contentView.getText().toString();
        }
        // Rebuilding is skipped when the plain text is unchanged, which keeps the existing spans.
        // A different leading margin alone therefore does not cause a rebuild.
        if (content.equals(oldContent)) {
            return;
        }

        SpannableString spaString = MessageSpanBuilder.build(getContext(), contentView, content, true);
        // The margin indents only the first line, since the rest margin is 0, and the span covers
        // the whole text.
        if (waterMarkView != null) {
            //为水印留出首行缩进
            int leadingMargin = calcLeadingMargin(reply);
            LeadingMarginSpan what = new LeadingMarginSpan.Standard(leadingMargin, 0);
            spaString.setSpan(what, 0, spaString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        this.contentView.setText(spaString);
        this.contentView.invalidate();
    }

    /**
     * The sibling views are measured with UNSPECIFIED specs (0, 0), so their natural widths are
     * known even before layout. For example, at density 2 a 120px nickname, a badge and a 10px
     * colon give 120 + 40 + 10 + 9 = 179px.
     */
    private int calcLeadingMargin(CmtReplyEntity entity) {
        if (waterMarkView == null) {
            return 0;
        }

        if (nickNameView != null) {
            nickNameView.measure(0, 0);
        }
        if (badgeView != null) {
            badgeView.measure(0, 0);
        }
        if (colonView != null) {
            colonView.measure(0, 0);
        }

        //计算水印占位符宽度
        int leadingMargin = 0;
        if (nickNameView != null) {
            leadingMargin = nickNameView.getMeasuredWidth();
            if (badgeView != null
                    && entity != null && CommentUtils.hasSpecialInfo(entity.getSpecialInfoEntity())) { //加图后重新计算间距
                // A fixed 20dp stands in for the badge instead of its measured width.
                leadingMargin += DisplayUtils.dipToPixels(20f);
            }
            if (colonView != null) {
                leadingMargin += colonView.getMeasuredWidth();
            }
            leadingMargin += DisplayUtils.dipToPixels(4.5f);
        }
        return leadingMargin;
    }

    /**
     * Visibility comes from hasSpecialInfo first. Http URLs then load through Glide, and other
     * badges load through loadSpecialDrawable, whose null result hides the badge.
     */
    public void setBadge(CommentUserSpecialInfoEntity entity) {
        if (badgeView == null) return;
        if (entity == null) {
            badgeView.setVisibility(View.GONE);
            return;
        }

        //区分http和非http图
        PlayerUtils.setViewsVisible(CommentUtils.hasSpecialInfo(entity),
                new View[]{badgeView});
        if (CommentUtils.isHttpImageUrl(entity.getBadgeUrl())) {
            com.bumptech.glide.Glide.with(KGApplication.getContext()).load(entity.getBadgeUrl()).asBitmap().into(badgeView);
        } else {
            CommentUtils.loadSpecialDrawable(entity, new DataCallback2<Drawable, Void>() {
                @Override
                public void onResult(Drawable drawable) {
                    if (drawable == null) {
                        badgeView.setVisibility(View.GONE);
                        return;
                    }

                    badgeView.setImageDrawable(drawable);
                    badgeView.setVisibility(View.VISIBLE);
                    // Only this asynchronous path recolors the nickname; the Glide path leaves the
                    // nickname colors unchanged.
                    setNickNameColor(true);
                }
            });
        }
    }

    public void setupGodReplyWaterMark(CmtReplyEntity entity) {
        if (waterMarkView == null) {
            return;
        }

        //显示神评水印
        boolean isVisible =
                entity != null && entity.godReply != null && entity.godReply.isGodReply();
        // The image and color filter are applied only when the watermark is visible, so a hidden
        // watermark keeps its last image.
        if (isVisible) {
            com.bumptech.glide.Glide.with(getContext()).load(entity.godReply.getGodReplyPic()).asBitmap().into(waterMarkView);
            waterMarkView.setColorFilter(SkinManager2.getColorFilter(CommentUtils.getGradientColor()));
        }
        PlayerUtils.setViewsVisible(isVisible, new View[]{waterMarkView});
    }

    public void updatePadding() {
        // The right padding is 0 while the watermark shows and 10dp otherwise. The left, top and
        // bottom padding stay as they are.
        boolean viewVisibile = PlayerUtils.isViewVisible(waterMarkView);
        setPadding(getPaddingLeft(),
                getPaddingTop(),
                viewVisibile ? 0 : DisplayUtils.dipToPixels(10f),
                getPaddingBottom());
    }

    public TextView getTextViewNickName() {
        return this.nickNameView;
    }

    public TextView getTextViewContent() {
        return this.contentView;
    }

    public TextView getTextViewColon() {
        return this.colonView;
    }

    public ImageView getImageBadge() {
        return this.badgeView;
    }


    public interface NickNameClickListener {
        public void onNickNameClick(View v);
    }

    private NickNameClickListener nickNameClickListener = null;

    public void setOnNickNameClickListener(NickNameClickListener listener) {
        this.nickNameClickListener = listener;
        // Each call replaces the nickname's click listener. The callback receives this whole line
        // view, not the nickname TextView that was tapped.
        this.nickNameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable t) {
                }

                notifyNickNameClick(v);
            }

            public void notifyNickNameClick(View v) {
                if (nickNameClickListener != null) {
                    nickNameClickListener.onNickNameClick(CmtExtReplyLineView.this);
                }
            }
        });
    }

    public void setNickNameColor(boolean isLordName) {
        if (!(nickNameView instanceof StateTextView)) {
            return;
        }

        // Every state of the StateTextView gets the COMMENT_NAME skin color, and -1 is passed for
        // the base activated, pressed and normal colors.
        int color = SkinManager2.getInstance().getColor(SkinColorType.COMMENT_NAME);
        this.nickNameView.setTextColor(color);
        if (this.nickNameView instanceof StateTextView) {
            ((StateTextView) this.nickNameView).setActivedColor(-1); //禁用被选中时的默认颜色
            ((StateTextView) this.nickNameView).setCurActivedColor(color);
            ((StateTextView) this.nickNameView).setPressedColor(-1); //禁用按下时的颜色
            ((StateTextView) this.nickNameView).setCurPressedColor(color);
            ((StateTextView) this.nickNameView).setNormalColor(-1);
            ((StateTextView) this.nickNameView).setCurNormalColor(color);
        }
    }

}
