/*
 * Renders at most two replies to a comment as rich text, with a "view N replies" row beneath when
 * the total count exceeds two, and reports taps through ReplyCallback. setReplies stores the data
 * and calls updateSkin, which rebuilds the background and then refreshReplies. refreshReplies
 * re-reads the skin colours and binds each row through bindReply. Because a skin change runs the
 * same path, replies already on screen are rebuilt in the new colours. The replies list and
 * replyCount are the shared state between these steps.
 */
package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.helper.CommentTextEvents;
import com.zaltatro.android.app.player.comment.emoji.EmojiHelper;
import com.zaltatro.android.musiccircle.Utils.BitmapCache;
import com.zaltatro.android.musiccircle.Utils.ClickableImageSpan;
import com.zaltatro.android.musiccircle.Utils.LinkMovementHandler;
import com.zaltatro.android.musiccircle.Utils.TogglePressSpan;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class DynCmtReplyView extends LinearLayout implements SkinAware {
    private GradientDrawable bgDrawable;
    private TextView secondReplyView;
    private TextView firstReplyView;
    private TextView moreRepliesView;
    /**
     * Holds the view's own copy of the entries passed to setReplies. Only indexes 0 and 1 are
     * rendered, but the whole list is handed to onMoreClick.
     */
    private List<CommentEntity> replies = new ArrayList<>();
    /**
     * Total reply count supplied by the caller, which may be larger than replies.size(). It only
     * decides whether the "more" row appears, and is reset to 0 on every setReplies call.
     */
    private int replyCount = 0;
    /**
     * These start with the skin colours at construction time and are re-read at the top of each
     * refreshReplies, so bindReply always uses the current skin.
     */
    private int nameColor = SkinManager2.getInstance().getColor(SkinColorType.COMMENT_NAME),
            textColor = SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT);
    private ReplyCallback callback = null;

    /**
     * Every call into this interface is null-checked, so with no callback set, taps on names,
     * images or the more row do nothing.
     */
    public interface ReplyCallback {
        void onContentClick();

        void onUserClick(CommentEntity replyEntity);

        void onImageClick(CommentEntity replyEntity, String from);

        void onMoreClick(List<CommentEntity> replyEntityList);
    }

    public DynCmtReplyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public DynCmtReplyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public void setCallback(ReplyCallback callback) {
        this.callback = callback;
    }

    @Override
    public void updateSkin() {
        bgDrawable = new GradientDrawable();
        bgDrawable.setCornerRadius(DisplayUtils.dipToPx(5.0F));
        bgDrawable.setColor(SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE));
        setBackground(bgDrawable);

        refreshReplies();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.cn8, this, true);

        firstReplyView = (TextView) findViewById(R.id.mfj);
        secondReplyView = (TextView) findViewById(R.id.mfk);
        moreRepliesView = (TextView) findViewById(R.id.e1j);
    }

    /**
     * Clearing first means a reused view never keeps an earlier item's replies. A null or empty
     * list hides the view with replyCount 0 and skips updateSkin entirely.
     */
    public void setReplies(List<CommentEntity> replyEntityList, int replyCount) {
        replies.clear();
        this.replyCount = 0;
        if (CollectionUtils.isEmpty(replyEntityList)) {
            setVisibility(GONE);
            return;
        }
        replies.addAll(replyEntityList);
        this.replyCount = replyCount;
        updateSkin();
    }

    private void refreshReplies() {
        // The same guard is repeated here because updateSkin can reach this method before any
        // replies have been set.
        if (CollectionUtils.isEmpty(replies)) {
            setVisibility(GONE);
            return;
        }

        nameColor = SkinManager2.getInstance().getColor(SkinColorType.COMMENT_NAME);
        textColor = SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT);

        // 第一条一定有数据
        final CommentEntity replyEntity = replies.get(0);
        bindReply(replyEntity, firstReplyView);

        // 是否有第二条
        if (replies.size() > 1) {
            final CommentEntity replyEntity1 = replies.get(1);
            bindReply(replyEntity1, secondReplyView);
            secondReplyView.setVisibility(VISIBLE);
        } else {
            secondReplyView.setVisibility(GONE);
            moreRepliesView.setVisibility(GONE);
        }

        // 更多回复
        if (replies.size() > 0 && replyCount > 2) {
            moreRepliesView.setText("查看" + replyCount + "条回复");
            moreRepliesView.setVisibility(VISIBLE);
            moreRepliesView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A failure in click tracking is swallowed so that the callback below still
                    // runs.
                    try {
                        DataCollector.getInstance().trackClick(view);
                    } catch (Throwable e) {
                        // 统计异常不影响点击
                    }
                    if (callback != null) {
                        // This passes the view's own list, not a copy, and setReplies later clears
                        // and refills that same list.
                        callback.onMoreClick(replies);
                    }
                }
            });

            moreRepliesView.setTextColor(nameColor);
            // getCompoundDrawables returns four slots, with null for each side that has no
            // drawable. Each present icon is tinted with SRC_IN so it matches the nameColor text.
            Drawable[] drawables = moreRepliesView.getCompoundDrawables();
            if (drawables != null) {
                for (Drawable drawable : drawables) {
                    if (drawable != null) {
                        drawable.setColorFilter(nameColor, PorterDuff.Mode.SRC_IN);
                    }
                }
            }
        } else {
            moreRepliesView.setVisibility(GONE);
        }

        setVisibility(VISIBLE);
    }

    /**
     * Builds "name：content", plus " [icon] 查看图片" when images exist, as one spannable. Spans carry
     * the colours and the click handlers, and the result goes into the given TextView. A null
     * entry or view leaves the row untouched.
     */
    private void bindReply(final CommentEntity replyEntity, TextView view) {
        if (replyEntity == null || view == null) {
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // 用户名
        if (!TextUtils.isEmpty(replyEntity.userName)) {
            ForegroundColorSpan nameSpan = new ForegroundColorSpan(nameColor);
            SpannableString nameText = new SpannableString(replyEntity.userName);
            nameText.setSpan(nameSpan, 0, nameText.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            nameText.setSpan(new TogglePressSpan() {
                @Override
                public void onSpanClick() {
                    if (callback != null) {
                        callback.onUserClick(replyEntity);
                    }
                }
            }, 0, nameText.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(nameText);
            ForegroundColorSpan colonSpan = new ForegroundColorSpan(textColor);
            SpannableString colonText = new SpannableString("：");
            colonText.setSpan(colonSpan, 0, colonText.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(colonText);
        }
        // 回复内容
        ForegroundColorSpan contentSpan = new ForegroundColorSpan(textColor);
        CommentTextEvents emojis = new CommentTextEvents();
        // CommentTextEvents parses the formatted content. If it yields no text, the raw formatted
        // content is used instead, and either result then goes through EmojiHelper.parseEmoji.
        emojis.parse(replyEntity.getContent().getContentFormatted());
        CharSequence content = emojis.getText();//回复内容
        SpannableString replyText = new SpannableString(EmojiHelper.parseEmoji(getContext(), view, content == null ? replyEntity.getContent().getContentFormatted() : content.toString()));
        replyText.setSpan(contentSpan, 0, replyText.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        TogglePressSpan toggleSpan = new TogglePressSpan() {
            @Override
            public void onSpanClick() {
                if (callback != null) {
                    callback.onContentClick();
                }
            }
        };
        // The content span is added in a disabled state and covers the whole reply text.
        toggleSpan.setEnabled(false);
        replyText.setSpan(toggleSpan, 0, replyText.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(replyText);

        // 附带图片
        if (replyEntity.getCmtImageEntities() != null && replyEntity.getCmtImageEntities().size() > 0) {
            builder.append(" ");
            SpannableString imageTipImageText = new SpannableString("i");
            int width = DisplayUtils.dipToPx(15.0F), height = width;
            // The 15dp square icon is decoded and scaled once, the full-size decode is recycled,
            // and the result is stored under a fixed cache key. Later rows in any instance reuse
            // the cached bitmap.
            Bitmap bitmap = BitmapCache.getInstance().getBitmap("localcachemem://dyn_cmt_reply_bm");
            if (bitmap == null) {
                Bitmap tmp = BitmapFactory.decodeResource(getResources(), R.drawable.dvm);
                bitmap = BitmapUtil.scaleBitmap(tmp, width, height);
                tmp.recycle();
                BitmapCache.getInstance().putBitmap("localcachemem://dyn_cmt_reply_bm", bitmap);
            }
            ClickableImageSpan imageSpan = new ClickableImageSpan(bitmap, true);
            imageSpan.setBitmapOffset(0);
            imageTipImageText.setSpan(imageSpan, 0, imageTipImageText.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            imageSpan.setOnSpanClickListener(new ClickableImageSpan.OnSpanClickListener() {
                @Override
                public void onSpanClick(View view) {
                    try {
                        DataCollector.getInstance().trackClick(view);
                    } catch (Throwable e) {
                        // 统计异常不影响点击
                    }
                    if (callback != null) {
                        callback.onImageClick(replyEntity, "动态详情-评论列表");
                    }
                }
            });
            builder.append(imageTipImageText);

            builder.append(" ");

            ForegroundColorSpan itSpan = new ForegroundColorSpan(nameColor);

            SpannableString imageTipText = new SpannableString("查看图片");
            imageTipText.setSpan(itSpan, 0, imageTipText.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            imageTipText.setSpan(new TogglePressSpan() {
                @Override
                public void onSpanClick() {
                    if (callback != null) {
                        callback.onImageClick(replyEntity, "动态详情-评论列表");
                    }
                }
            }, 0, imageTipText.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

            builder.append(imageTipText);
        }

        // If setting the spanned text throws a RuntimeException, the row falls back to plain text,
        // which drops the colours, the icon and every click span.
        try {
            view.setText(builder);
        } catch (RuntimeException e) {
            view.setText(builder.toString());
        }
        // The shared LinkMovementHandler instance handles touches on this row's spanned text.
        view.setMovementMethod(LinkMovementHandler.getInstance());
    }
}
