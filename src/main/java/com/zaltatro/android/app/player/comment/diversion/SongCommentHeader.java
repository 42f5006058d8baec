/*
 * Builds the header of a song comment page: a blurred cover behind the title bar, a play control,
 * a skin-dependent background picture and a singer Q&A panel that starts hidden. setupView binds
 * the views and may fetch play rights for the current song, opening the comment detail when that
 * fetch ends either way. It finishes by laying the header out in its short form. loadSingerQa
 * switches to the taller form once the server returns a usable entry. Before resizing,
 * applyQaLayout records whether the scroll layout sits at its bottom so the global layout listener
 * can scroll it back to the top. Theme changes reload the cover from the last url and redraw the
 * background.
 */
package com.zaltatro.android.app.player.comment.diversion;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.CommentKeyboardDelegate;
import com.zaltatro.android.app.player.comment.CommentMusicPlayer;
import com.zaltatro.android.app.player.comment.request.CommentQaEntrance;
import com.zaltatro.android.app.player.comment.entity.SongCommentQAResult;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.BlurUtils;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.BitmapBlurUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DrawableUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.ViewTreeObserverRegister;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.common.widget.text.SuffixMoreTextView;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.Subscription;

public class SongCommentHeader extends CommentBarDelegate {
    protected ImageView coverImage4;
    protected View coverMask;
    protected View tipBar;
    protected View bottomBar;
    protected String coverUrl;
    protected KtvScrollableLayout scrollLayout;
    private View qaPanel;
    private SuffixMoreTextView singerName;
    private TextView describeText;
    private ViewTreeObserverRegister layoutRegister;
    private ImageView backgroundImage;
    /**
     * Set by applyQaLayout and consumed once by the global layout listener, so the scroll back to
     * the top happens after the new heights have been laid out.
     */
    private boolean needScrollTop = false;
    public SongCommentHeader(DelegateFragment fragment, CommentKeyboardDelegate delegate) {
        super(fragment, delegate);
    }

    @Override
    public void setupView(View contentView) {
        View titleBar = contentView.findViewById(R.id.ig4);
        DisplayUtils.setStatusBarPadding(titleBar, titleBar.getContext(), false);
        bottomBar = contentView.findViewById(R.id.gz1);
        tipBar = contentView.findViewById(R.id.jae);
        coverImage4 = (ImageView) contentView.findViewById(R.id.jak);
        coverMask = contentView.findViewById(R.id.jal);
        // On API 19 and above the cover and its mask are stretched by the status bar height,
        // matching the padding given to the title bar; applyQaLayout at the end of setupView then
        // sets these heights outright.
        if (Build.VERSION.SDK_INT >= 19) {
            coverImage4.getLayoutParams().height += DisplayUtils.getStatusBarHeight(KGCommonApplication.getContext());
            coverMask.getLayoutParams().height += DisplayUtils.getStatusBarHeight(KGCommonApplication.getContext());
        }
        bindViews(contentView);
        checkAutoPlayArgument();
        // autoPlayBanner is read after checkAutoPlayArgument; the comment detail opens on the main
        // thread whether the privilege fetch emits or fails, and the subscription is kept with the
        // delegate's other subscriptions.
        if (autoPlayBanner) {
            Subscription subscription = CommentMusicPlayer.fetchMusicPrivilege(getMediaData(), fragment, getCurrentSong(), true).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<KGMusic>() {
                @Override
                public void call(KGMusic kgMusic) {

                    openCommentDetail();
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    openCommentDetail();
                }
            });
            subscriptions.add(subscription);
        }
        scrollLayout = (KtvScrollableLayout) contentView.findViewById(R.id.eiw);
        qaPanel = contentView.findViewById(R.id.jaf);
        singerName = (SuffixMoreTextView) contentView.findViewById(R.id.jah);
        describeText = (TextView) contentView.findViewById(R.id.jai);
        backgroundImage = (ImageView) contentView.findViewById(R.id.jag);
        layoutRegister = new ViewTreeObserverRegister();
        // Fires after every layout pass but acts only while needScrollTop is set, clearing it
        // first so one resize scrolls once.
        layoutRegister.observe(scrollLayout, new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(needScrollTop){
                    needScrollTop = false;
                    scrollLayout.scrollTop();
                }
            }
        });
        loadSkinBackground();
        // Start in the short layout with the Q&A panel gone; only a valid entry in loadSingerQa
        // shows it.
        applyQaLayout(false);
    }

    private void applyQaLayout(boolean showQa){
        // True only when the layout is scrolled fully down and both values are positive: curY 100
        // with maxY 100 gives true, curY 40 or maxY 0 gives false.
        needScrollTop = scrollLayout.getCurY() > 0 && scrollLayout.getMaxY() > 0 &&
                scrollLayout.getCurY() >= scrollLayout.getMaxY();
        int statusBarHeight = DisplayUtils.getStatusBarHeight(KGCommonApplication.getContext());
        // Both branches keep the cover height minus the scroll layout's negative top margin at
        // 45dp plus the status bar (181 minus 136, and 145 minus 100); only the play view height
        // and panel visibility differ beyond that.
        if(showQa){
            coverImage4.getLayoutParams().height = statusBarHeight + DisplayUtils.dipToPx(181);
            coverMask.getLayoutParams().height = statusBarHeight + DisplayUtils.dipToPx(181);
            playView.getLayoutParams().height = DisplayUtils.dipToPx(65);
            ViewUtils.setMargins(scrollLayout, 0, -DisplayUtils.dipToPx(136), 0, 0);
            qaPanel.setVisibility(View.VISIBLE);
        }else {
            coverImage4.getLayoutParams().height = statusBarHeight + DisplayUtils.dipToPx(145);
            coverMask.getLayoutParams().height = statusBarHeight + DisplayUtils.dipToPx(145);
            playView.getLayoutParams().height = DisplayUtils.dipToPx(85);
            ViewUtils.setMargins(scrollLayout, 0, -DisplayUtils.dipToPx(100), 0, 0);
            qaPanel.setVisibility(View.GONE);
        }
        // The layout params were changed in place, which does not trigger a new layout by itself,
        // so each view asks for one.
        coverImage4.requestLayout();
        coverMask.requestLayout();
        playView.requestLayout();
    }

    @Override
    public void release() {
        super.release();
        // Null when release runs before setupView has created the register.
        if(layoutRegister != null){
            layoutRegister.destroy();
        }
    }

    /**
     * Without a network nothing is requested and the panel stays hidden. The panel is filled only
     * when the result has status 1, non-null data and a non-empty singer name and url; any other
     * result leaves the header unchanged.
     */
    public void loadSingerQa(final String singerId, String mixId){
        if(!NetworkUtils.isNetworkAvailable(fragment.getContext())){
            return;
        }
        CommentQaEntrance.loadEntrance(singerId, mixId, new Action1<SongCommentQAResult>() {
            @Override
            public void call(final SongCommentQAResult entrance) {
                if(entrance != null && entrance.getStatus() == 1 && entrance.getData() != null &&
                        !StringUtils.isEmpty(entrance.getData().getSinger_name()) && !StringUtils.isEmpty(entrance.getData().getUrl())){
                    singerName.setTextNew(entrance.getData().getSinger_name());
                    singerName.setSuffix("的问答");
                    describeText.setText(entrance.getData().getDescibe());
                    applyQaLayout(true);
                    StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.SONG_COMMENT_QA_SHOW).setAbsSvar3(String.valueOf(entrance.getData().getSinger_id())));
                    // The listener captures this entrance, so a later load replaces both the text
                    // and the target url.
                    qaPanel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                DataCollector.getInstance().trackClick(v);
                            } catch (Throwable t) {
                                // click tracking must never break the click itself
                            }
                            // While the comment panel is open, a tap only closes it; only a tap
                            // with no panel open navigates and reports the click.
                            if(commentPanel != null && commentPanel.isPanelVisible()){
                                commentPanel.onPanelHidden();
                            }else {
                                NavigationUtils.startFelxoWebFragment(fragment, "", entrance.getData().getUrl());
                                StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.SONG_COMMENT_QA_CLICK).setAbsSvar3(String.valueOf(entrance.getData().getSinger_id())));
                            }
                        }
                    });
                }
            }
        });
    }


    @Override
    protected void onCoverLoaded(String url) {
        // Kept so applyThemeColor can reload the same cover after a skin change.
        coverUrl = url;
        loadCoverImage(url);
    }

    @Override
    public void applyThemeColor() {
        super.applyThemeColor();
        loadCoverImage(coverUrl);
        loadSkinBackground();
    }

    /**
     * Returns early when the views are not bound yet or the drawable fails to decode. Default,
     * dark and custom skins show the picture as is; other skins get a gray copy, and a null gray
     * result leaves the previous image in place.
     */
    private void loadSkinBackground(){
        if(backgroundImage == null){
            return;
        }
        Bitmap bitmap = DrawableUtils.decodeResource(R.drawable.eht);
        if(bitmap == null){
            return;
        }
        boolean isCoverSkin = SkinUtils.isDefaultSkin() || SkinUtils.isDarkSkin() || SkinUtils.isCustomSkin();
        if(isCoverSkin){
            backgroundImage.setImageBitmap(bitmap);
        }else {
            bitmap = CommentTopBannerPanel.toGrayBitmap(bitmap);
            if(bitmap != null) {
                backgroundImage.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    protected void updatePlayingIcon() {
        // The playing icon shows only when the service is playing and the playing entity is this
        // page's media.
        boolean playing = PlaybackServiceUtil.isPlaying() && CommentMusicPlayer.isEntityPlaying(fragment, getMediaData());
        playingIndicator.setBackgroundResource(playing ? R.drawable.e0e : R.drawable.e0f);
    }

    /**
     * On default, dark and custom skins the mask shows and the downloaded cover is blurred with
     * radius 25 before display; an empty url returns early and keeps any earlier image. Other
     * skins drop the image and hide the mask, tinting the background with the primary playing-bar
     * text color at 0.06 alpha.
     */
    public void loadCoverImage(String url){
        boolean isCoverSkin = SkinUtils.isDarkSkin() || SkinUtils.isDefaultSkin() || SkinUtils.isCustomSkin();
        if(isCoverSkin) {
            coverMask.setVisibility(View.VISIBLE);
            coverImage4.setBackgroundColor(Color.TRANSPARENT);
            if(TextUtils.isEmpty(url)){
                return;
            }
            // Glide.with(fragment) ties the load to the fragment's lifecycle.
            com.bumptech.glide.Glide.with(fragment).load(url).asBitmap().into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap coverOri, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                    if (coverOri != null) {
                        Bitmap coverImg = coverOri;
                        // Above API 16 the blur works on a copy downscaled by 2; older versions
                        // blur at full size through RenderScript.
                        if (Build.VERSION.SDK_INT > 16) {
                            coverImg = BitmapBlurUtil.blurDownscaled(KGApplication.getContext(), coverImg, 25, 2);
                        }else{
                            coverImg = BlurUtils.renderScriptBlur(KGApplication.getContext(), coverImg, 25);
                        }
                        coverImage4.setImageBitmap(coverImg);
                    }
                }
            });
        }else{
            coverMask.setVisibility(View.GONE);
            coverImage4.setImageBitmap(null);
            coverImage4.setBackgroundColor(SkinColorUtils.withAlpha(SkinManager2.getInstance().getColor(SkinColorType.PLAYINGBAR_PRIMARY_TEXT), 0.06f));
        }
    }

    /**
     * Moves cover and mask up by the scroll offset in pixels, e.g. offset 30 gives translationY
     * -30, so they follow the scrolled content.
     */
    public void setScrollOffset(int offset){
        coverImage4.setTranslationY(-offset);
        coverMask.setTranslationY(-offset);
    }

    public void showBars(){
        PlayerUtils.setViewsVisible(true, new View[]{bottomBar, tipBar});
    }

}
