/*
 * Binds the MV page's child views on demand rather than when the fragment is created.
 * lazyInitViews inflates the view stubs, finds the controls in rootView, attaches the shared click
 * and seek listeners, and tints the seek bars and rounded panels with the skin widget color. It
 * then marks the layout ready and calls the onViewsReady hook. It calls initTopViews and initPanel
 * on the way, and needs rootView, the listeners, seekPanel, secondPanel, actionText and
 * actionButton assigned before it runs, since it dereferences them directly. onViewBound and
 * onViewsReady are empty hooks for subclasses.
 */
package com.zaltatro.android.mv;

import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.player.view.KGMarqueeTextView3;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.mv.widget.MvActionIconSkinTextView;
import com.zaltatro.android.mv.widget.ScrollScaleRelativeLayout;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.business.BusinessUtil;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.player.engine.PlayerCodecs;
import com.zaltatro.common.player.engine.PlayerEngine;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.BackgroundDrawableBuilder;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;

/**
 * 负责视频页子控件的延迟初始化
 */
public class ChildMVLazyInitFragment extends DelegateFragment {

    protected View topStub;

    protected RelativeLayout sideLayout;

    protected RelativeLayout percentContainer;

    protected TextView percentText;

    /**
     * Slot 1 is found inside seekPanel and slot 0 in rootView. lazyInitViews replaces this array
     * before filling it, and both bars share seekListener with a range of 0 to 1000.
     */
    protected SeekBar[] seekBars = new SeekBar[2];

    protected View[] panels = new View[2];

    protected TextView[] timeTexts = new TextView[2];

    /**
     * Both slots are widened in lazyInitViews to their measured width plus 3dp.
     */
    protected TextView[] durationTexts = new TextView[2];

    protected TextView timeText;

    protected ImageButton skipButton;

    protected ImageView coverImage;

    protected ImageButton lyricButton = null;

    protected ImageButton mediaCodecButton;

    protected ImageButton softDecodeButton;

    protected MvActionIconSkinTextView actionText;

    protected TextView artistText;

    protected KGMarqueeTextView3 songNameMarquee;

    protected View topPanel;

    protected View secondPanel;

    protected View bottomPanel;

    protected KGRecyclerView recyclerView;

    protected ImageButton optionButton;

    protected ImageButton moreButton;

    protected View rankView = null;

    protected TextView nameText = null;

    protected TextView statusText;

    protected View loadingView;

    protected ImageView freeFlowIcon;

    protected View flowView = null;
    protected View diverterView = null;

    protected View backView = null;
    protected View forwardView = null;

    protected LinearLayout infoLayout = null;
    protected TextView infoText = null;

    protected View sharePanel = null;

    protected TextView volumeText = null;

    protected View overlayView;

    protected ImageButton fullscreenButton = null;

    protected ScrollScaleRelativeLayout scrollLayout;

    protected RelativeLayout rootLayout = null;

    /**
     * Set only at the very end of lazyInitViews; while it is false, the view fields that method
     * fills may still be null.
     */
    protected boolean layoutReady;
    protected boolean isDestroyed = false;
    protected View rootView = null;
    protected GLSurfaceView glView = null;
    protected LinearLayout bottomLayout = null;
    /**
     * playPanels, rightPanels and iconViews stay null until lazyInitViews allocates them.
     * initPanel then fills slot 0 from rootView and slot 1 from secondPanel.
     */
    protected View[] playPanels = null;
    protected ImageView coverIcon;

    protected ImageView playIcon;
    protected View maskView;
    protected View bottomMask;

    protected View[] rightPanels = null;

    protected boolean isLoading = false;
    protected boolean isPlaying = false;

    protected ImageView moreIcon;

    protected ImageView backgroundImage;

    protected ImageView[] iconViews = null;

    protected ImageButton playButton;

    protected View seekPanel;

    protected KtvScrollableLayout scrollableLayout;

    protected LinearLayout headerLayout;

    protected LinearLayout controlsLayout;

    protected Button actionButton;

    protected ImageView thumbIcon;

    protected TextView titleText;

    protected com.zaltatro.android.mv.adapter.MvAdapter2 mvAdapter;

    protected TextView countText;

    protected ChildMVPlaybackFragment.SeekBarListener seekListener;

    protected View playerPanel;

    protected ChildMVPlaybackFragment.PlayerControlListener clickListener;

    protected View closeView;

    protected ImageButton favoriteButton;


    protected ChildMVPlaybackFragment.PlaylistToggleListener favoriteListener;


    /**
     * The early return makes repeat calls no-ops once binding has finished. Because the flag is
     * set only after the last step, an exception partway through leaves it false, so the next call
     * starts again from the top. onViewBound(topStub) runs before any lookup.
     */
    protected void lazyInitViews() {
        if (layoutReady) {
            return;
        }
        long t1 = System.currentTimeMillis();
        DebugLog.debug("mv-time", "lazyInitViews start ");
        onViewBound(topStub);
        DebugLog.debug("lazyInitViews", " lazyInitViews------------");

        // The stub is inflated only while the lookup still returns a ViewStub, so once it has been
        // inflated and replaced, inflation is skipped.
        View stub = rootView.findViewById(R.id.f5e);
        if (stub instanceof ViewStub) {
            ((ViewStub) stub).inflate();
        }
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.caz);

        diverterView = rootView.findViewById(R.id.f5o);
        flowView = rootView.findViewById(R.id.c1a);
        forwardView = rootView.findViewById(R.id.a1h);
        backView = rootView.findViewById(R.id.a1g);
        forwardView.setOnClickListener(clickListener);
        backView.setOnClickListener(clickListener);
        loadingView = rootView.findViewById(R.id.j5);

        volumeText = (TextView) rootView.findViewById(R.id.f5s);
        infoLayout = (LinearLayout) rootView.findViewById(R.id.aqb);
        infoText = (TextView) rootView.findViewById(R.id.aqa);
        sharePanel = rootView.findViewById(R.id.f5t);
        sharePanel.setOnClickListener(clickListener);
        playerPanel = rootView.findViewById(R.id.f5v);
        recyclerView = (KGRecyclerView) rootView.findViewById(R.id.f5x);
        countText = (TextView) rootView.findViewById(R.id.f5w);


        // playerPanel gets new layout params only when getScreenMode returns 1 and the first entry
        // of getScreenSize is between 1 and 199; otherwise it keeps its XML layout. The new params
        // pin it to the parent bottom at full width with 30dp margins on each side, which is 60px
        // each at density 2.
        boolean isLandscape = DisplayUtils.getScreenMode(KGApplication.getContext()) == 1;
        if (isLandscape) {
            int[] windowScreen = DisplayUtil.getScreenSize(KGApplication.getContext());
            if (windowScreen[0] > 0 && windowScreen[0] < 200) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.leftMargin = DisplayUtil.dip2px(KGApplication.getContext(), 30f);
                lp.rightMargin = lp.leftMargin;
                playerPanel.setLayoutParams(lp);
            }
        }
        optionButton = (ImageButton) rootView.findViewById(R.id.cnh);
        durationTexts[1] = (TextView) rootView.findViewById(R.id.dwk);
        durationTexts[0] = (TextView) rootView.findViewById(R.id.dwl);
        timeTexts[1] = (TextView) rootView.findViewById(com.tencent.talvarix.R.id.time);
        timeTexts[0] = (TextView) rootView.findViewById(R.id.dwm);
        lyricButton = (ImageButton) rootView.findViewById(R.id.cni);
        // A fresh array replaces any bars stored earlier. tintSeekBars reads both slots, so it has
        // to run after both are found.
        seekBars = new SeekBar[2];
        // seekPanel is made visible, and slot 1's bar is searched inside it rather than in
        // rootView.
        seekPanel.setVisibility(View.VISIBLE);
        seekBars[1] = (SeekBar) seekPanel.findViewById(R.id.cb0);
        seekBars[0] = (SeekBar) rootView.findViewById(R.id.cb1);

        seekBars[1].setOnSeekBarChangeListener(seekListener);
        // Both bars use a 0 to 1000 progress range, so progress is in thousandths of the full
        // length; for example, progress 250 is a quarter of the way.
        seekBars[1].setMax(1000);
        seekBars[0].setOnSeekBarChangeListener(seekListener);
        seekBars[0].setMax(1000);
        tintSeekBars();
        panels = new View[2];
        panels[1] = rootView.findViewById(R.id.c1t);
        panels[0] = rootView.findViewById(R.id.c1s);

        skipButton = (ImageButton) rootView.findViewById(R.id.cnn);
        artistText = (TextView) rootView.findViewById(R.id.f5u);

        mediaCodecButton = (ImageButton) rootView.findViewById(R.id.f5q);
        softDecodeButton = (ImageButton) rootView.findViewById(R.id.f5r);
        mediaCodecButton.setOnClickListener(clickListener);
        softDecodeButton.setOnClickListener(clickListener);

        favoriteButton = (ImageButton) rootView.findViewById(R.id.cne);
        // Exactly one decode button ends up visible. The media codec button shows when the player
        // type is not the soft decode player and the SDK level is at least 18; the soft decode
        // button shows otherwise.
        if (PlayerEngine.getPlayerType() != PlayerCodecs.DecodeType.SoftDeCodePlayer && DisplayUtils.getSdkInt() >= 18) {
            mediaCodecButton.setVisibility(View.VISIBLE);
            softDecodeButton.setVisibility(View.GONE);
        } else {
            mediaCodecButton.setVisibility(View.GONE);
            softDecodeButton.setVisibility(View.VISIBLE);
        }
        songNameMarquee = (KGMarqueeTextView3) rootView.findViewById(R.id.cgk);

        rankView = rootView.findViewById(R.id.cn7);
        nameText = (TextView) rootView.findViewById(R.id.d6h);
        fullscreenButton = (ImageButton) rootView.findViewById(R.id.cn6);
        playIcon = (ImageView) rootView.findViewById(R.id.f5m);
        maskView = rootView.findViewById(R.id.f5l);
        bottomMask = rootView.findViewById(R.id.f5n);
        maskView.setAlpha(0.9f);
        maskView.setEnabled(false);

        // The three arrays are allocated before initPanel writes slot 0 and slot 1 of each.
        initTopViews();
        playPanels = new View[2];
        rightPanels = new View[2];
        iconViews = new ImageView[2];
        initPanel(0);
        initPanel(1);
        moreButton = (ImageButton) rootView.findViewById(R.id.cfr);
        // The free flow icon is found through the fragment's own findViewById rather than
        // rootView, and is hidden straight away.
        freeFlowIcon = (ImageView) findViewById(com.zaltatro.common.R.id.free_flow_white_icon);
        hideFreeFlowIcon();

        freeFlowIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any Throwable from click tracking is caught and ignored, so tracking can never
                // stop the click from being handled.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                onClickWrapper(v);
            }

            public void onClickWrapper(View v) {
                // The business flow opens only when BusinessUtil reports it is available;
                // otherwise the click does nothing more.
                if (BusinessUtil.isAvailable()) {
                    BusinessUtil.open();
                }
            }
        });

        rootView.findViewById(R.id.l2).setOnClickListener(clickListener);

        // The same 60dp rounded, skin-colored background is built here and for each play panel in
        // initPanel.
        BackgroundDrawableBuilder.create().setCornerRadiusDp(60).setSolidColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET)).applyTo(rootView.findViewById(R.id.l2));

        optionButton.setOnClickListener(clickListener);
        skipButton.setOnClickListener(clickListener);
        artistText.setOnClickListener(clickListener);
        lyricButton.setOnClickListener(clickListener);
        favoriteButton.setOnClickListener(favoriteListener);
        actionText.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);

        rightPanels[1].setOnClickListener(clickListener);
        rightPanels[0].setOnClickListener(clickListener);

        closeView = rootView.findViewById(R.id.f5p);
        closeView.setOnClickListener(clickListener);

        playPanels[1].setOnClickListener(clickListener);
        playPanels[0].setOnClickListener(clickListener);

        fullscreenButton.setOnClickListener(clickListener);
        playIcon.setOnClickListener(clickListener);
        maskView.setOnClickListener(clickListener);
        bottomMask.setOnClickListener(clickListener);
        actionButton.setOnClickListener(clickListener);
        nameText.setOnClickListener(clickListener);

        // rootLayout takes focus only when none of its descendants takes it.
        rootLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        //获取durationTextview 的滚动宽度
        //在获取的时候，需要手动的把它合适的尺寸给撑开，
        android.view.ViewGroup.LayoutParams layoutParams = durationTexts[1].getLayoutParams();
        durationTexts[1].measure(layoutParams.width, layoutParams.height);
        // For example, a measured width of 40px at density 2 becomes 40 + 6 = 46px.
        layoutParams.width = durationTexts[1].getMeasuredWidth() + DisplayUtils.dip2px((float) 3);
        durationTexts[1].setLayoutParams(layoutParams);


        android.view.ViewGroup.LayoutParams layoutParams1 = durationTexts[0].getLayoutParams();
        durationTexts[0].measure(layoutParams1.width, layoutParams1.height);
        layoutParams1.width = durationTexts[0].getMeasuredWidth() + DisplayUtils.dip2px((float) 3);
        durationTexts[0].setLayoutParams(layoutParams1);

        // The flag is set before onViewsReady, so an override that calls lazyInitViews again
        // returns at once.
        layoutReady = true;
        onViewsReady();
        DebugLog.debug("mv-time", "lazyInitViews end t2- t1 = " + (System.currentTimeMillis() - t1));
    }


    protected void onViewsReady() {}

    /**
     * Tints layer 2 of each bar's progress LayerDrawable with the skin widget color, and tints
     * only slot 1's thumb. The casts need each progress drawable to be a LayerDrawable with at
     * least three layers, or they throw.
     */
    protected void tintSeekBars() {
        ColorFilter colorFilter = SkinManager2.getColorFilter(SkinManager2.getInstance()
                .getColor(SkinColorType.COMMON_WIDGET));
        //进度前景色
        Drawable drawable = seekBars[1].getProgressDrawable();
        ((LayerDrawable) drawable).getDrawable(2).setColorFilter(colorFilter);
        seekBars[1].getThumb().setColorFilter(colorFilter);
        ((LayerDrawable) seekBars[0].getProgressDrawable()).getDrawable(2).setColorFilter(colorFilter);
    }

    /**
     * The null check makes this a no-op when it is called before freeFlowIcon has been found.
     */
    protected void hideFreeFlowIcon() {
        if (freeFlowIcon != null) {
            freeFlowIcon.setVisibility(View.GONE);
        }
    }

    protected void onViewBound(View v) {}

    /**
     * Index 0 searches rootView and index 1 searches secondPanel for the same ids, so both need
     * matching child ids. Any other index returns without touching the arrays, which must already
     * be allocated.
     */
    private void initPanel(int index) {
        View view;
        switch (index) {
            case 0:
                view = rootView;
                break;
            case 1:
                view = secondPanel;
                break;
            default:
                return;
        }

        playPanels[index] = view.findViewById(R.id.n8);
        BackgroundDrawableBuilder.create().setCornerRadiusDp(60).setSolidColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET)).applyTo(playPanels[index]);
        rightPanels[index] = view.findViewById(R.id.a6x);
        iconViews[index] = (ImageView) view.findViewById(R.id.f4u);
    }

    /**
     * Inflates the top stub and the percent stub when they are still ViewStubs, then finds the
     * side layout, status, time and cover views and the percent container and text. The percent
     * lookups come after the second inflation so they can find views it adds.
     */
    protected void initTopViews() {
        View stubTopView = rootView.findViewById(R.id.f5g);
        if (stubTopView instanceof ViewStub) {
            ((ViewStub) stubTopView).inflate();
        }
        sideLayout = (RelativeLayout) rootView.findViewById(R.id.cgm);
        statusText = (TextView) rootView.findViewById(R.id.d0y);
        timeText = (TextView) rootView.findViewById(R.id.dyf);
        coverImage = (ImageView) rootView.findViewById(R.id.dpu);
        View stubPercentContainer = rootView.findViewById(R.id.f5h);
        if (stubPercentContainer instanceof ViewStub) {
            ((ViewStub) stubPercentContainer).inflate();
        }
        percentContainer = (RelativeLayout) rootView.findViewById(R.id.cgn);
        percentText = (TextView) rootView.findViewById(com.zaltatro.common.R.id.percent);
    }

    /** The options dialog that optionButton opens; the playback page shows its own. */
    public void showOptionsDialog() {
    }

    /** Downloads the MV shown, from anchor (in landscape after the panels settle); the playback page does it. */
    public void downloadWithDelay(View anchor, boolean isLandscape) {
    }
}
