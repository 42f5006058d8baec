package com.zaltatro.android.app.common.comment.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.zaltatro.android.app.common.comment.helper.CommentTextEvents;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A comment's text, shown collapsed to its line limit with a "全文" label and expanded with a
 * "收起" label. Taps on a collapsed or expanded text ask the listener to expand or shrink it (the
 * listener sets the state); the web links in the text are tap targets of their own.
 */
public class CommentExpandableTextView extends ExpandableTextView {

    /** A topic as the input writes it: its name between two "#". */
    private static final Pattern TOPIC = Pattern.compile("#([^#\\n]+)#");

    /** Hears the taps on the text; each has a default that does nothing. */
    public interface OnContentClickListener {
        /** A tap on a text that fits its lines. */
        default void onClick(View v) {
        }

        /** A tap on the collapsed text. */
        default void onExpand() {
        }

        /** A tap on the expanded text. */
        default void onShrink() {
            onCollapse();
        }

        /** The expanded text is to be collapsed (what {@link #onShrink()} hands on to). */
        default void onCollapse() {
        }

        default void onContentLongClick(View view) {
        }

        /** A tap on a link the text carried as a link (its address). */
        default void onLinkClick(View view, String htmlLink) {
        }

        /** A tap on a web address written in the text. */
        default void onSpanClick(CommentTextEvents.CommentSpanEvent spanEvent) {
        }

        /** A tap on a topic written in the text as "#name#" (the name, without the marks). */
        default void onTopicClick(View view, String topic) {
        }
    }

    /**
     * A content listener that also hears a long press as the text's own action or as the call for
     * the row's menu.
     */
    public interface ContentClickListener extends OnContentClickListener {
        @Override
        default void onContentLongClick(View view) {
            onTextLongPressAction(view);
            showMenu(view);
        }

        default void onTextLongPressAction(View view) {
        }

        default void showMenu(View view) {
        }
    }

    /** Hears the presses on the text. */
    /** A tap on a user's name shown with the content: the user's id and nickname. */
    public interface OnUserNameClickListener {
        void onUserNameClick(long userId, String nickName);
    }

    /** Told of a tap on a user's name for the page's trace: isContentUsername, the name stands in the content (else the writer's). */
    public interface OnContentUserNameClickTraceListener {
        void onUserNameClickTrace(View v, boolean isContentUsername);
    }

    private OnUserNameClickListener userNameClickListener;

    public void setOnContentUserNameClickListener(OnUserNameClickListener listener) {
        this.userNameClickListener = listener;
    }

    public interface TextTouchListener {
        void onPress();

        void onRelease();

        void onCancel();
    }

    private OnContentClickListener contentClickListener;
    /** 0 until set: the sizes and colour below then come from the defaults. */
    private int moreTextSizePx;
    private int topicTextColor;
    private boolean noEllisize;
    /** A link took the tap just made, so the text's own click leaves it alone. */
    private boolean spanClicked;

    public CommentExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClicks();
    }

    public CommentExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initClicks();
    }

    private void initClicks() {
        getContentView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (spanClicked) {
                    spanClicked = false;
                    return;
                }
                if (contentClickListener == null) {
                    return;
                }
                if (getState() == 2) {
                    contentClickListener.onExpand();
                } else if (getState() == 1) {
                    contentClickListener.onShrink();
                } else {
                    contentClickListener.onClick(CommentExpandableTextView.this);
                }
            }
        });
        getContentView().setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (contentClickListener == null) {
                    return false;
                }
                contentClickListener.onContentLongClick(CommentExpandableTextView.this);
                return true;
            }
        });
    }

    public void setOnContentClickListener(OnContentClickListener listener) {
        this.contentClickListener = listener;
    }

    public void setOnTextTouchListener(final TextTouchListener listener) {
        setTouchStateListener(listener == null ? null : new TouchStateListener() {
            @Override
            public void onPressDown() {
                listener.onPress();
            }

            @Override
            public void onPressUp() {
                listener.onRelease();
            }

            @Override
            public void onPressCancel() {
                listener.onCancel();
            }
        });
    }

    /**
     * The links the text carries, the web addresses and the "#topic#" marks written in it become
     * tap targets, in the topic colour when one was set.
     */
    @Override
    public void setContent(CharSequence content) {
        if (content == null || content.length() == 0) {
            super.setContent(content);
            return;
        }
        SpannableStringBuilder text = new SpannableStringBuilder(content);
        boolean hasTargets = false;
        for (final URLSpan urlSpan : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(urlSpan);
            int end = text.getSpanEnd(urlSpan);
            text.removeSpan(urlSpan);
            text.setSpan(new TargetSpan() {
                @Override
                void onTap(View widget) {
                    contentClickListener.onLinkClick(widget, urlSpan.getURL());
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            hasTargets = true;
        }
        CommentTextEvents events = new CommentTextEvents();
        events.parse(content);
        for (final CommentTextEvents.CommentSpanEvent event : events.getEvents()) {
            if (text.getSpans(event.getStart(), event.getEnd(), TargetSpan.class).length > 0) {
                continue;
            }
            text.setSpan(new TargetSpan() {
                @Override
                void onTap(View widget) {
                    contentClickListener.onSpanClick(event);
                }
            }, event.getStart(), event.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            hasTargets = true;
        }
        Matcher topicMatcher = TOPIC.matcher(text);
        while (topicMatcher.find()) {
            if (text.getSpans(topicMatcher.start(), topicMatcher.end(), TargetSpan.class).length > 0) {
                continue;
            }
            final String topic = topicMatcher.group(1);
            text.setSpan(new TargetSpan() {
                @Override
                void onTap(View widget) {
                    contentClickListener.onTopicClick(widget, topic);
                }
            }, topicMatcher.start(), topicMatcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            hasTargets = true;
        }
        if (hasTargets) {
            getContentView().setMovementMethod(LinkMovementMethod.getInstance());
        }
        super.setContent(text);
    }

    /** The user center's spacing of the text's lines: 4dp more between them, or the plain spacing. */
    public void setUcenterLineSpac(boolean ucenter) {
        getContentView().setLineSpacing(ucenter ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics()) : 0, 1f);
    }

    /** The size of the text, in sp. */
    public void setTextSize(float size) {
        getContentView().setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /** The size of the "全文" / "收起" labels, in sp. */
    public void setMoreTextSize(float size) {
        moreTextSizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics());
        requestLayout();
    }

    /** Whether a collapsed text ends in "..." before its label. */
    public void setNeedEllisize(boolean needEllisize) {
        this.noEllisize = !needEllisize;
        requestLayout();
    }

    /** The colour of the tap targets in the text. */
    public void setTopicTextColor(int color) {
        this.topicTextColor = color;
    }

    private int getTargetColor() {
        return topicTextColor != 0 ? topicTextColor : getMoreTextColor();
    }

    @Override
    protected String getEllisizeSign() {
        return noEllisize ? "" : "...";
    }

    @Override
    protected String getExpandLeft() {
        return "全文";
    }

    @Override
    protected String getHideExpanded() {
        return "收起";
    }

    @Override
    protected int getMoreTextColor() {
        return SkinManager2.getInstance().getSkinColor(SkinColorType.COMMON_WIDGET);
    }

    @Override
    protected int getMoreTextSize() {
        return moreTextSizePx != 0 ? moreTextSizePx : getContentTextSize();
    }

    @Override
    protected int getContentTextColor() {
        return SkinManager2.getInstance().getSkinColor(SkinColorType.PRIMARY_TEXT);
    }

    @Override
    protected int getContentTextSize() {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
                getResources().getDisplayMetrics());
    }

    /** A tap target in the text: drawn in the target colour, reported to the listener. */
    private abstract class TargetSpan extends ClickableSpan {
        abstract void onTap(View widget);

        @Override
        public void onClick(View widget) {
            spanClicked = true;
            if (contentClickListener != null) {
                onTap(widget);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getTargetColor());
            ds.setUnderlineText(false);
        }
    }
}
