/*
 * Frame layout for a song row in its playing state. Construction inflates one fixed item layout
 * into this view and caches its children in public fields, which callers then fill in, show or
 * hide, and attach listeners to. Each lookup runs once, during construction, so a field stays null
 * if the inflated layout has no view with that id.
 */
package com.zaltatro.android.common.widget.songItem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltatro.android.common.uikit.PlayingText.PlayingViewTextView;
import com.zaltatro.android.common.widget.ScaleAnimatorImageView;
import com.zaltatro.android.common.widget.SongItemToggleBtn;
import com.zaltatro.common.R;
import com.zaltatro.common.skinpro.widget.SkinBasicAlphaTransBtn;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.KGCornerImageView;

/**
 * 用于播放时item状态布局控件
 */

public class SongItemPlayingLayout extends FrameLayout {
    public View rootView;

    public ViewGroup playingContainer;
    public KGCornerImageView coverImage;
    public PlayingViewTextView playingText;
    public ScaleAnimatorImageView favBtn;
    public SkinBasicAlphaTransBtn shareBtn;

    public SkinBasicAlphaTransBtn leftActionBtn;
    public SkinBasicAlphaTransBtn rightActionBtn;



    /**
     * Kept as a ViewStub and not inflated here, so its content appears only when a caller inflates
     * it.
     */
    public ViewStub fxStub;
    public TextView commentCountView;
    public SkinBasicAlphaTransBtn mvBtn;
    public SongItemToggleBtn menuBtn;


    public SongItemPlayingLayout(Context context) {
        // Passing null attrs sends both constructors through the same initViews.
        this(context, null);
    }

    public SongItemPlayingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // With this view as root, the inflated children are attached to it, and inflate returns
        // that same root, so rootView is the layout itself.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.ranklist_songlist_itemplaying, this);

        playingContainer = rootView.findViewById(R.id.item_playing);

        coverImage = rootView.findViewById(R.id.item_image);
        fxStub = rootView.findViewById(R.id.btn_fx_viewstub);
        playingText = rootView.findViewById(com.zaltatro.android.remix.R.id.dn3);

        favBtn = rootView.findViewById(R.id.btn_fav);
        shareBtn = rootView.findViewById(R.id.btn_share);
        leftActionBtn = rootView.findViewById(com.zaltatro.android.remix.R.id.ky);
        rightActionBtn = rootView.findViewById(com.zaltatro.android.remix.R.id.ku);
        commentCountView = rootView.findViewById(R.id.btn_comment_count);
        mvBtn = rootView.findViewById(R.id.btn_mv);
        menuBtn = rootView.findViewById(R.id.btn_menu);

        // Sets the playing text size from 15 dp converted to pixels, so it scales with screen
        // density.
        playingText.applyTextSize(DisplayUtil.dpToPx(getContext(), 15.0F), true);
    }

}
