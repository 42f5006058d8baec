package com.zaltatro.android.app.common.comment.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.common.gifcomment.search.GifCommenRoundImageView;
import com.zaltatro.android.denpant.callback.CommentAdCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The text of a comment or reply in a list row, with the pictures it carries below it. The text
 * shows collapsed (state 2, at most five lines), expanded (state 1) or whole with no toggle
 * (state 0); a reply's text starts with the "//@name: " it answers. A tap on the text goes to the
 * content listener, or toggles a long text when no listener is set; a tap on a picture goes to the
 * picture listener. Built from the layout's own children (text R.id.ve) or, for an empty tag, in code.
 */
public class ExpandableTextViewReplyLayout extends LinearLayout {
    public static final int STATE_WHOLE = 0;
    public static final int STATE_EXPANDED = 1;
    public static final int STATE_COLLAPSED = 2;
    private static final int COLLAPSED_LINES = 5;

    /** Hears a tap on one picture of the comment. */
    public interface ImageClickListener {
        void onImageClick(CommentContentEntity.ImagesBean bean);
    }

    /** The same as {@link ImageClickListener}. */
    public interface OnImageClickListener extends ImageClickListener {
    }

    private TextView contentView;
    private LinearLayout imageRow;
    private int state = STATE_COLLAPSED;
    private boolean stateForcedByNet;
    private int maxCollapsedLines = COLLAPSED_LINES;
    private SparseBooleanArray expandStates;
    private int position;
    private CommentEntity entity;
    private CommentUtils cmtCommonUtils;
    private String replyTargetId;
    private boolean canShowReply = true;
    private boolean commentItem;
    private boolean detail;
    private boolean detailHost;
    private CommentAdCallback pendantLifeCycleMgr;
    private CommentExpandableTextView.OnContentClickListener contentClickListener;
    private ExpandableTextViewLayout.ExpandClickListener expandClickListener;

    public ExpandableTextViewReplyLayout(Context context) {
        this(context, null);
    }

    public ExpandableTextViewReplyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public ExpandableTextViewReplyLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    /** The widest the picture row may grow: the screen's width here; a page with side margins narrows it. */
    public int getImageWidgetMaxWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ensureViews();
    }

    private void ensureViews() {
        if (contentView == null) {
            View found = findViewById(com.zaltatro.android.remix.R.id.ve);
            if (found instanceof TextView) {
                contentView = (TextView) found;
            } else {
                contentView = new TextView(getContext());
                addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            contentView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onContentClick(v);
                }
            });
            contentView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (contentClickListener != null) {
                        contentClickListener.onContentLongClick(v);
                        return true;
                    }
                    return false;
                }
            });
        }
        if (imageRow == null) {
            imageRow = new LinearLayout(getContext());
            imageRow.setOrientation(HORIZONTAL);
            imageRow.setVisibility(GONE);
            addView(imageRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private void onContentClick(View v) {
        boolean longText = isLongText();
        if (contentClickListener != null) {
            if (longText && state == STATE_COLLAPSED) {
                contentClickListener.onExpand();
            } else if (longText && state == STATE_EXPANDED) {
                contentClickListener.onShrink();
            } else {
                contentClickListener.onClick(v);
            }
            return;
        }
        if (longText && state != STATE_WHOLE) {
            setState(state == STATE_COLLAPSED ? STATE_EXPANDED : STATE_COLLAPSED);
            if (expandStates != null) {
                expandStates.put(position, state == STATE_COLLAPSED);
            }
            if (expandClickListener != null) {
                expandClickListener.onExpandChanged(this, state == STATE_COLLAPSED, position);
            }
        }
    }

    private boolean isLongText() {
        return contentView.getLayout() != null && contentView.getLineCount() > maxCollapsedLines
                || contentView.getLayout() != null && contentView.getLayout().getEllipsisCount(contentView.getLineCount() - 1) > 0;
    }

    public TextView getContentView() {
        ensureViews();
        return contentView;
    }

    public TextView getTvContent() {
        return getContentView();
    }

    public void setCmtCommonUtils(CommentUtils cmtCommonUtils) {
        this.cmtCommonUtils = cmtCommonUtils;
    }

    /** The id of the comment whose replies are shown: its name is not repeated as a reply target. */
    public void setReplyTargetColor(String replyTargetId) {
        this.replyTargetId = replyTargetId;
    }

    public void setCanShowRely(boolean canShowReply) {
        this.canShowReply = canShowReply;
    }

    public void setCommentItem(boolean commentItem) {
        this.commentItem = commentItem;
    }

    public void setDetail(boolean detail) {
        this.detail = detail;
    }

    public void setDetailHost(boolean detailHost) {
        this.detailHost = detailHost;
    }

    /** The pictures shown here play their gifs only while the page has the focus. */
    public void setPendantLifeCycleMgr(CommentAdCallback pendantLifeCycleMgr) {
        this.pendantLifeCycleMgr = pendantLifeCycleMgr;
    }

    private CommentExpandableTextView.OnContentUserNameClickTraceListener userNameClickTraceListener;

    public void setOnContentUserNameClickTraceListener(CommentExpandableTextView.OnContentUserNameClickTraceListener listener) {
        this.userNameClickTraceListener = listener;
    }

    public void setOnContentClickListener(CommentExpandableTextView.OnContentClickListener listener) {
        this.contentClickListener = listener;
    }

    public void setExpandClickListener(ExpandableTextViewLayout.ExpandClickListener listener) {
        this.expandClickListener = listener;
    }

    public void setMaxLines(int lines) {
        maxCollapsedLines = lines;
        applyState();
    }

    /** state: 1 expanded, 2 collapsed, 0 whole; forcedByNet: the server asked for that state. */
    public void initState(int state, boolean forcedByNet) {
        this.stateForcedByNet = forcedByNet;
        setState(state);
    }

    public void setExpandState(int state, boolean forcedByNet) {
        initState(state, forcedByNet);
    }

    public void setState(int state) {
        this.state = state;
        applyState();
    }

    public int getState() {
        return state;
    }

    private void applyState() {
        ensureViews();
        contentView.setMaxLines(state == STATE_COLLAPSED ? maxCollapsedLines : Integer.MAX_VALUE);
        contentView.setEllipsize(state == STATE_COLLAPSED ? TextUtils.TruncateAt.END : null);
    }

    /**
     * Shows entity's text. withReplyTarget: a reply starts with the name it answers. The listeners
     * hear taps on the writer's name and avatar where the row has them; highlighted: the comment is
     * the one the page was opened on (shown whole).
     */
    public void bindComment(CommentEntity entity, boolean withReplyTarget, boolean withSongInfo,
                            OnClickListener nameClick, OnClickListener nameLongClick,
                            OnClickListener avatarClick, OnClickListener avatarLongClick,
                            boolean replyView, boolean highlighted, boolean special, boolean replyActionEnabled) {
        ensureViews();
        this.entity = entity;
        if (entity == null) {
            contentView.setText("");
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        CharSequence text = entity.getContentText(withReplyTarget && canShowReply
                && !TextUtils.equals(replyTargetId, entity.id));
        contentView.setText(text);
        if (highlighted && !stateForcedByNet) {
            setState(STATE_WHOLE);
        } else {
            applyState();
        }
    }

    public void bindContent(CommentEntity entity, boolean withReplyTarget, boolean withSongInfo,
                            OnClickListener nameClick, OnClickListener nameLongClick,
                            OnClickListener avatarClick, OnClickListener avatarLongClick,
                            boolean replyView, boolean highlighted, boolean special, boolean replyActionEnabled) {
        bindComment(entity, withReplyTarget, withSongInfo, nameClick, nameLongClick, avatarClick, avatarLongClick,
                replyView, highlighted, special, replyActionEnabled);
    }

    public void setContent(CommentEntity entity, boolean withReplyTarget, boolean withSongInfo,
                           OnClickListener nameClick, OnClickListener nameLongClick,
                           OnClickListener avatarClick, OnClickListener avatarLongClick,
                           boolean replyView, boolean highlighted, boolean special, boolean replyActionEnabled) {
        bindComment(entity, withReplyTarget, withSongInfo, nameClick, nameLongClick, avatarClick, avatarLongClick,
                replyView, highlighted, special, replyActionEnabled);
    }

    /**
     * Shows a reply's built text (content, after the prefix replyToText and the icon span), collapsed
     * or expanded as expandStates keeps it for position, with entity's pictures.
     */
    public void bindContent(CharSequence content, SparseBooleanArray expandStates, int position, String replyToText,
                            CharSequence iconSpan, CommentEntity entity, final ImageClickListener imageClickListener) {
        ensureViews();
        this.expandStates = expandStates;
        this.position = position;
        this.entity = entity;
        CharSequence text = content == null ? "" : content;
        if (!TextUtils.isEmpty(iconSpan)) {
            text = TextUtils.concat(iconSpan, text);
        }
        contentView.setText(text);
        setVisibility(TextUtils.isEmpty(text) && !hasImages(entity) ? GONE : VISIBLE);
        boolean collapsed = expandStates == null || expandStates.get(position, true);
        setState(collapsed ? STATE_COLLAPSED : STATE_EXPANDED);
        bindImageBeans(entity == null ? null : entity.getCmtImageEntities(), imageClickListener);
    }

    /** The reply's text shown whole, with its pictures. */
    public void setCompactContent(CharSequence content, String replyToText, CommentEntity entity,
                                  ImageClickListener imageClickListener) {
        ensureViews();
        this.entity = entity;
        contentView.setText(content == null ? "" : content);
        setVisibility(TextUtils.isEmpty(content) && !hasImages(entity) ? GONE : VISIBLE);
        setState(STATE_WHOLE);
        bindImageBeans(entity == null ? null : entity.getCmtImageEntities(), imageClickListener);
    }

    private static boolean hasImages(CommentEntity entity) {
        List<CommentContentEntity.ImagesBean> images = entity == null ? null : entity.getCmtImageEntities();
        return images != null && !images.isEmpty();
    }

    private void bindImageBeans(List<CommentContentEntity.ImagesBean> images, final ImageClickListener listener) {
        ensureViews();
        imageRow.removeAllViews();
        if (images == null || images.isEmpty()) {
            imageRow.setVisibility(GONE);
            return;
        }
        for (final CommentContentEntity.ImagesBean bean : images) {
            ImageView view = addImageView(bean);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onImageClick(bean);
                    }
                }
            });
        }
        imageRow.setVisibility(VISIBLE);
    }

    /** Shows the pictures; a tap hands the list and the picture's index to callback. */
    public void setImages(final ArrayList<CommentContentEntity.ImagesBean> images, final ImageClickCallback callback) {
        bindImages(images, callback);
    }

    /** As {@link #setImages(ArrayList, ImageClickCallback)}; large: the detail page's bigger pictures. */
    public void setImages(final ArrayList<CommentContentEntity.ImagesBean> images, final ImageClickCallback callback,
                          boolean large) {
        bindImages(images, callback);
        if (large && imageRow.getChildCount() > 0) {
            int size = getImageWidgetMaxWidth() / 2;
            for (int i = 0; i < imageRow.getChildCount(); i++) {
                imageRow.getChildAt(i).getLayoutParams().width = size;
                imageRow.getChildAt(i).getLayoutParams().height = size;
            }
        }
    }

    public void bindImages(final ArrayList<CommentContentEntity.ImagesBean> images, final ImageClickCallback callback) {
        ensureViews();
        imageRow.removeAllViews();
        if (images == null || images.isEmpty()) {
            imageRow.setVisibility(GONE);
            return;
        }
        for (int i = 0; i < images.size(); i++) {
            final int index = i;
            ImageView view = addImageView(images.get(i));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onImageClick(images, index);
                    }
                }
            });
        }
        imageRow.setVisibility(VISIBLE);
    }

    /** Shows the one picture bean (null: none); a tap goes to click. */
    public void setImage(CommentContentEntity.ImagesBean bean, OnClickListener click) {
        ensureViews();
        imageRow.removeAllViews();
        if (bean == null) {
            imageRow.setVisibility(GONE);
            return;
        }
        addImageView(bean).setOnClickListener(click);
        imageRow.setVisibility(VISIBLE);
    }

    private ImageView addImageView(CommentContentEntity.ImagesBean bean) {
        int size = getResources().getDisplayMetrics().widthPixels / 4;
        GifCommenRoundImageView view = new GifCommenRoundImageView(getContext());
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams params = new LayoutParams(size, size);
        params.rightMargin = size / 16;
        imageRow.addView(view, params);
        String url = TextUtils.isEmpty(bean.getLocalPath()) ? bean.getUrl() : bean.getLocalPath();
        if (!TextUtils.isEmpty(url)) {
            view.setTag(url);
            com.bumptech.glide.Glide.with(getContext()).load(url).into(view);
        }
        if (pendantLifeCycleMgr != null) {
            pendantLifeCycleMgr.attach(view);
        }
        return view;
    }
}
