/*
 * Builds the player page as a FrameLayout that inflates one layout when constructed and exposes
 * its child views (cover art, lyrics, titles, playback buttons, barrage and info tags) as public
 * fields for owning code to drive. The constructor stores the context, inflates the layout, runs
 * initViews, then attaches the inflated tree. initViews records screen metrics and hands the tree
 * to one helper per area; each helper finds its views by id and applies fixed styling. The two
 * lyric views get nearly the same styling and differ only in default message, typeface and initial
 * visibility.
 */
package com.zaltatro.android.app.remixflutter.view.story.view;

import com.zaltatro.common.prefs.AudioEffectPreferences;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.player.view.KGMarqueeTextView3;
import com.zaltatro.android.app.remixflutter.comment.view.BarrageView;
import com.zaltatro.android.app.remixflutter.comment.view.BarrageViewAgent;
import com.zaltatro.android.app.remixflutter.data.MusicBarrageResultEntity;
import com.zaltatro.android.app.remixflutter.view.PlayerBgImageView;
import com.zaltatro.android.app.remixflutter.view.WaveProgressView;
import com.zaltatro.android.app.remixflutter.view.lyric.RemixLyricView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.KGTransImageButton;

/**
 * Each public child-view field is assigned once, in the constructor through initViews, and stays
 * null if its id is missing from the layout. The lyric, title and wave views are dereferenced
 * during setup, so those ids must exist.
 */
public class PlayerView extends FrameLayout {
    private Context context;
    public TextView singAlongTag;
    public TextView endingTag;
    public LinearLayout singAlongContainer;
    public TextView cornerTag;
    public TextView speedTag;
    public LinearLayout speedContainer;
    public View redDot;
    public WaveProgressView waveProgressView;
    public KGMarqueeTextView3 songNameView;
    public TextView singerNameView;
    public RemixLyricView lyricView;
    public RemixLyricView miniLyricView;
    public ImageView miniBackgroundView;
    public PlayerBgImageView miniCoverEffectView;
    public View miniCoverMask;
    public PlayerBgImageView coverEffectView;
    public View coverMask;
    public LinearLayout lyricContainer;
    public View coverControlContainer;
    public KGTransImageButton pauseButton;
    public KGTransImageButton likeButton;
    public KGTransImageButton nextButton;
    public RelativeLayout gifContainer;
    public PlayerBgImageView gifView;

    public View gifOverlay;
    public View decorAnchor;
    public View playerAnchor;

    public BarrageView barrageView;

    public BarrageViewAgent barrageController;

    /**
     * Screen size and blankHeight are captured once in initViews, and nothing in this class
     * recomputes them afterwards.
     */
    private float blankHeight = 0;
    private int screenWidth = 0;
    private int screenHeight = 0;
    private boolean isTransformed = false;
    /**
     * Horizontal offset kept for callers of setxOffect and getxOffect; this class only stores and
     * returns it.
     */
    private int xOffset = 0;

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context field must be set before initViews, because initLyrics and initTitles read
        // it to resolve colors and dp sizes; running initViews first would throw a
        // NullPointerException.
        this.context = context;
        // Inflating with a null root drops the layout root's layout_ attributes, so addView below
        // gives it FrameLayout's default match-parent params.
        View view = LayoutInflater.from(context).inflate(R.layout.c_v, null);
        initViews(view);
        addView(view);
    }

    public void setxOffect(int xOffect) {
        this.xOffset = xOffect;
    }

    public int getxOffect() {
        return this.xOffset;
    }
    private void initViews(View view) {
        // Index 0 of the screen size is stored as the width and index 1 as the height; blankHeight
        // is 400dp converted to pixels by DisplayUtil.
        screenWidth = DisplayUtil.getScreenSize(view.getContext())[0];
        screenHeight = DisplayUtil.getScreenSize(view.getContext())[1];
        blankHeight = DisplayUtil.dip2px(view.getContext(), 400);
        decorAnchor = view.findViewById(R.id.lni);
        playerAnchor = view.findViewById(R.id.lnm);
        // Each helper only finds and styles its own views, so their order here does not change the
        // result.
        initCover(view);
        initLyrics(view);
        initTitles(view);
        initControls(view);
        initBarrage(view);
        initInfo(view);
    }


    private void initBarrage(View view) {
        barrageView = (BarrageView) view.findViewById(R.id.lnq);
        // The agent wraps the barrageView found just above, so that lookup must come first. All
        // three callbacks are empty, so barrage taps and count changes cause no action from this
        // view.
        barrageController = new BarrageViewAgent(barrageView);
        barrageController.setListener(new BarrageViewAgent.BarrageCallback() {
            @Override
            public void onTapDisabled() {

            }

            @Override
            public void onCountChanged(int type) {

            }

            @Override
            public void onContentTapped(MusicBarrageResultEntity.BarrageDataBean.BarrageContentBean barrageContentBean) {

            }
        });
    }


    private void initControls(View view) {
        pauseButton = (KGTransImageButton) view.findViewById(R.id.lnn);
        likeButton = (KGTransImageButton) view.findViewById(R.id.lnp);
        nextButton = (KGTransImageButton) view.findViewById(R.id.lno);
        gifContainer = (RelativeLayout) view.findViewById(R.id.lnj);
        gifView = (PlayerBgImageView) view.findViewById(R.id.lnk);
        gifOverlay = view.findViewById(R.id.lnl);
        lyricContainer = (LinearLayout) view.findViewById(R.id.lnd);
    }

    private void initCover(View view) {
        coverControlContainer = view.findViewById(R.id.ljo);
        miniBackgroundView = (ImageView) view.findViewById(R.id.f67);
        miniCoverEffectView = (PlayerBgImageView) view.findViewById(R.id.cnt);
        miniCoverMask = view.findViewById(R.id.lne);
        coverEffectView = (PlayerBgImageView) view.findViewById(R.id.lnb);
        coverMask = view.findViewById(R.id.lnc);
    }

    private void initLyrics(View view) {
        lyricView = (RemixLyricView) view.findViewById(R.id.f69);
        miniLyricView = (RemixLyricView) view.findViewById(R.id.f6_);

        // Both lyric views receive the same color, size and spacing setup. Sizes go through dip2px
        // first, so these setters receive pixel values.
        miniLyricView.setTextHighLightColor(context.getResources().getColor(R.color.a5h));
        miniLyricView.setBreakFactor(0.65f);
        miniLyricView.setTextColor(context.getResources().getColor(R.color.a5s));
        miniLyricView.setTextSize(DisplayUtil.dip2px(context, 18));
        miniLyricView.setCellRowMargin(DisplayUtil.dip2px(context, 14));
        miniLyricView.setCellLineSpacing(DisplayUtil.dip2px(context, 3));
        miniLyricView.setSubLyricMarginTop(DisplayUtil.dip2px(context, 3));
        // The scale-highlight flag is read from AudioEffectPreferences once at construction; this
        // class does not apply a later change to the preference.
        miniLyricView.setScaleHighLightWord(AudioEffectPreferences.getInstance().isSetLyricScale());
        miniLyricView.setStroke(true);
        miniLyricView.setStrokeStyle(Color.parseColor("#000000"));
        miniLyricView.setCellAlignMode(1);
        miniLyricView.setPressColor(context.getResources().getColor(com.zaltatro.common.R.color.share_lyric_selected_item_color));
        // The mini view's placeholder text reports a failed lyric fetch with a tap-to-retry
        // prompt, while the full view's placeholder says lyrics are being fetched.
        miniLyricView.setNewDefaultMsg("歌词获取失败，点击重试");
        miniLyricView.setDefaultMessageStyle(context.getResources().getColor(R.color.a5h));
        // Touch, sliding, long-click and cell clicks are all turned off, so both lyric views are
        // display-only.
        miniLyricView.setDisableTouchEvent(true);
        miniLyricView.setCanSlide(false);
        miniLyricView.setCellLongClickEnable(false);
        miniLyricView.setCellClickEnable(false);
        // Only the mini view switches to a monospace typeface; the full view keeps its default.
        miniLyricView.setTypeface(Typeface.MONOSPACE);
        miniLyricView.setIsBoldText(true);


        lyricView.setTextHighLightColor(context.getResources().getColor(R.color.a5h));
        lyricView.setBreakFactor(0.65f);
        lyricView.setTextColor(context.getResources().getColor(R.color.a5s));
        lyricView.setTextSize(DisplayUtil.dip2px(context, 18));
        lyricView.setCellRowMargin(DisplayUtil.dip2px(context, 14));
        lyricView.setCellLineSpacing(DisplayUtil.dip2px(context, 3));
        lyricView.setSubLyricMarginTop(DisplayUtil.dip2px(context, 3));
        lyricView.setScaleHighLightWord(AudioEffectPreferences.getInstance().isSetLyricScale());
        lyricView.setStroke(true);
        lyricView.setStrokeStyle(Color.parseColor("#000000"));
        lyricView.setCellAlignMode(1);
        lyricView.setPressColor(context.getResources().getColor(com.zaltatro.common.R.color.share_lyric_selected_item_color));
        lyricView.setNewDefaultMsg("正在获取歌词");
        lyricView.setDefaultMessageStyle(context.getResources().getColor(R.color.a5h));
        lyricView.setDisableTouchEvent(true);
        lyricView.setCanSlide(false);
        lyricView.setCellLongClickEnable(false);
        lyricView.setCellClickEnable(false);
        lyricView.setIsBoldText(true);
        // INVISIBLE rather than GONE, so the full lyric view keeps its layout space while hidden.
        lyricView.setVisibility(INVISIBLE);
    }

    private void initTitles(View view) {
        songNameView = (KGMarqueeTextView3) view.findViewById(R.id.f60);
        songNameView.setTextColor(context.getResources().getColor(R.color.a5h));
        singerNameView = (TextView) view.findViewById(R.id.f63);
        singerNameView.setTextColor(context.getResources().getColor(R.color.a5h));
        // Both titles are cleared so that no text from the layout shows before a song is bound.
        songNameView.setText("");
        singerNameView.setText("");
    }

    private void initInfo(View view) {
        singAlongTag = (TextView) view.findViewById(R.id.lns);
        endingTag = (TextView) view.findViewById(R.id.lnt);
        singAlongContainer = (LinearLayout) view.findViewById(R.id.lnr);
        cornerTag = (TextView) view.findViewById(R.id.lnv);
        speedTag = (TextView) view.findViewById(R.id.lnw);
        speedContainer = (LinearLayout) view.findViewById(R.id.lnu);
        redDot = view.findViewById(R.id.lng);
        waveProgressView = (WaveProgressView) view.findViewById(R.id.lnf);
        // The wave progress is reset, then hidden with INVISIBLE so it keeps its space until
        // outside code shows it.
        waveProgressView.reset();
        waveProgressView.setVisibility(View.INVISIBLE);
    }
}
