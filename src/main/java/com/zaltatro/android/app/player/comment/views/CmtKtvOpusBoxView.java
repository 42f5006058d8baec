package com.zaltatro.android.app.player.comment.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.common.comment.entity.CmtKtvOpusEntity;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.StringUtils;

/**
 * The KTV opus that a comment carries, as a box in the comment row: the opus cover, its name, the
 * singer and how often it was listened to, with a play button. Tapping the play button plays the
 * opus, tapping the box opens it; both go to the {@link BoxItemClickCallBack}.
 */
public class CmtKtvOpusBoxView extends LinearLayout implements View.OnClickListener {

    /** Told of taps on the box: anywhere (item), on the play button, or on the opus (detail). */
    public interface BoxItemClickCallBack {
        void onItemClick(View v, CommentEntity data);

        void onPlayClick(View v, CommentEntity data);

        void onDetailClick(View v, CommentEntity data);
    }

    /** A comment page's handling of the opus: play it, or open its page. */
    public interface OpusBoxListener {
        void onOpusPlayClick(View view, CommentEntity entity);

        void onOpusDetailClick(View view, CommentEntity entity);
    }

    private final ImageView coverView;
    private final TextView nameView;
    private final TextView infoView;
    private final TextView playView;
    private DelegateFragment delegateFragment;
    private BoxItemClickCallBack boxItemClickCallBack;
    private CommentEntity comment;
    private boolean specific;

    public CmtKtvOpusBoxView(Context context) {
        this(context, null);
    }

    public CmtKtvOpusBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp(8);
        setPadding(pad, pad, pad, pad);
        setBackgroundColor(0x14000000);

        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverView.setBackgroundColor(0xFF3A3A3A);
        addView(coverView, new LayoutParams(dp(44), dp(44)));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        LayoutParams textParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        textParams.leftMargin = dp(10);
        addView(texts, textParams);
        nameView = new TextView(context);
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        texts.addView(nameView);
        infoView = new TextView(context);
        infoView.setSingleLine(true);
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        infoView.setTextColor(Color.GRAY);
        texts.addView(infoView);

        playView = new TextView(context);
        playView.setText("\u25B6");
        playView.setGravity(Gravity.CENTER);
        playView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        addView(playView, new LayoutParams(dp(36), dp(36)));

        setOnClickListener(this);
        coverView.setOnClickListener(this);
        playView.setOnClickListener(this);
    }

    public void setDelegateFragment(DelegateFragment fragment) {
        this.delegateFragment = fragment;
    }

    public DelegateFragment getDelegateFragment() {
        return delegateFragment;
    }

    public void setBoxItemClickCallBack(BoxItemClickCallBack callBack) {
        this.boxItemClickCallBack = callBack;
    }

    /**
     * Shows the opus of the comment; specific: the comment's own page shows it (not a list), so
     * the box opens the opus when tapped.
     */
    public void bind(CommentEntity entity, boolean specific) {
        this.comment = entity;
        this.specific = specific;
        CmtKtvOpusEntity opus = entity == null ? null : entity.getCmtKtvOpusEntity();
        if (opus == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        nameView.setText(opus.getOpusName());
        String singer = opus.getNickName();
        String listens = StringUtils.formatCount(opus.getListenNum());
        infoView.setText(TextUtils.isEmpty(singer) ? listens : singer + "  " + listens);
        String cover = !TextUtils.isEmpty(opus.getSelfCover()) ? opus.getSelfCover() : opus.getCover();
        if (!TextUtils.isEmpty(cover)) {
            Glide.with(getContext()).load(cover).into(coverView);
        } else {
            coverView.setImageDrawable(null);
        }
    }

    /** As {@link #bind}. */
    public void bindData(CommentEntity entity, boolean specific) {
        bind(entity, specific);
    }

    public boolean isSpecific() {
        return specific;
    }

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable ignored) {
            // collecting must never break the click
        }
        if (boxItemClickCallBack == null || comment == null) {
            return;
        }
        if (v == playView) {
            boxItemClickCallBack.onPlayClick(v, comment);
        } else if (v == coverView) {
            boxItemClickCallBack.onDetailClick(v, comment);
        } else {
            boxItemClickCallBack.onItemClick(v, comment);
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
