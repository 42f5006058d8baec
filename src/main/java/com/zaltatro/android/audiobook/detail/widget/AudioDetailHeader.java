/*
 * Lays out an audio album header: it sizes the header and its info block to the status bar height,
 * and fills the cover, divider and content backgrounds from the bitmaps passed to onBitmapsReady,
 * choosing by skin type. Two ScrollFadeController instances are set up for colour fading. Only the
 * background one is driven from onScrollChanged, and updateLayout shrinks its range. The header
 * also holds two intro dialogs, one for long-audio albums and one for AI-read items. Each dialog
 * is built on first request from blurBitmap and cachedBitmap and is reused afterwards; later
 * bitmap refreshes reach only the long-audio dialog. onHide closes whichever dialog is showing.
 */
package com.zaltatro.android.audiobook.detail.widget;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zaltatro.android.aiRead.detailpage.AIRadioDetail;
import com.zaltatro.android.audiobook.LongAudioDetailFragment;
import com.zaltatro.android.audiobook.entity.AlbumPlayInfo;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.widget.fade.ScrollFadeController;
import com.zaltatro.android.common.widget.scrollfade.target.ScrollColorTarget;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.DisplayUtils;

public class AudioDetailHeader extends AlbumBlurWidget {
    private View headerView;
    private ImageView coverView;
    private RelativeLayout infoLayout;
    private View divider;
    private View contentBackground;
    /**
     * Driven by onScrollChanged. Its maximum scroll is set in initColorHelpers and changed by
     * updateLayout.
     */
    protected ScrollFadeController scrollColorHelper = new ScrollFadeController();
    /**
     * Set up for the title bar view, but onScrollChanged in this class never feeds it.
     */
    private ScrollFadeController titleColorHelper = new ScrollFadeController();
    protected LongAudioDetailDialog longAudioDialog;
    protected AiReadDetailDialog aiReadDialog;
    /**
     * 24 dp plus the status bar height, computed in initViews.
     */
    private int infoTopMargin;
    private DelegateFragment fragment;

    public AudioDetailHeader(View rootView, DelegateFragment fragment) {
        this.rootView = rootView;
        this.fragment = fragment;
        // initViews8 reads contentHeight and infoTopMargin, so both must already hold the values
        // initViews computes. With zero values the header would get zero height and the info block
        // no top margin.
        initViews8();
        initColorHelpers(rootView);
    }

    private void initColorHelpers(View rootView) {
        // Clears ScrollFadeController's static state before this header's controllers are
        // configured.
        ScrollFadeController.resetState();
        int range = getAppContext(). getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.new_special_title_change_color_limit);
        int contentHeight = DisplayUtils.dp2px(201.0f);
        scrollColorHelper.setMaxScroll(contentHeight);
        scrollColorHelper.setFadeView(rootView.findViewById(com.zaltatro.android.remix.R.id.dao));
        scrollColorHelper.setColorTarget(new ScrollColorTarget());
        // The title finishes changing range pixels before the background fade ends. Example: 603
        // px (201 dp at density 3) minus a 60 px range gives 543.
        titleColorHelper.setMaxScroll(contentHeight - range);
        titleColorHelper.setTitleView(fragment.getTitleDelegate().getTitleBarView());
        titleColorHelper.setStartAlpha(0.0F);
    }

    public void onScrollChanged(int scrollY) {
        scrollColorHelper.onScroll(scrollY);
    }

    @Override
    protected void initViews() {
        topInset = DisplayUtils.getStatusBarHeight(KGCommonApplication.getContext());
        spacing = DisplayUtils.getSpacing(KGCommonApplication.getContext());
        // Example at density 3 with a 72 px status bar: 603 + 72 = 675 px.
        contentHeight = DisplayUtils.dp2px(KGCommonApplication.getContext(), 201f) + topInset;
        bottomHeight = DisplayUtils.dp2px(KGCommonApplication.getContext(), 50f);
        coverHeight = DisplayUtils.dp2px(KGCommonApplication.getContext(), 50f);
        infoTopMargin = DisplayUtils.dp2px(KGCommonApplication.getContext(), 24f);
        // With the same example: 72 + 72 = 144 px.
        infoTopMargin += topInset;
    }

    @Override
    protected void onBitmapsReady(AlbumBlurWidget.BlurResult result) {
        if (result == null) {
            return;
        }
        if (BitmapUtils.isAvailable(result.header)) {
            coverView.setImageDrawable(new BitmapDrawable(result.header));
        }

        // Both fields are replaced even when the new bitmaps are unusable; only the drawing below
        // is guarded by isAvailable.
        fadedBitmap = result.footer;
        blurBitmap = result.tinted;
        if (BitmapUtils.isAvailable(result.footer)) {
            BitmapDrawable background = new BitmapDrawable(result.footer);
            // Pure-colour skins tint the divider and put the footer behind the content. Other
            // skins give the footer to the divider when isMain is set and paint the content with
            // the skin's TAB colour; otherwise the content gets the footer.
            if (SkinUtils.isPureColorSkin()) {
                if (divider != null) {
                    divider.setBackgroundColor(getTintColor());
                }
                contentBackground.setBackground(background);
            } else {
                if (result.isMain) {
                    if (divider != null) {
                        divider.setBackground(background);
                    }
                    contentBackground.setBackgroundColor(SkinManager2.getInstance().getColor(SkinColorType.TAB));
                } else {
                    contentBackground.setBackground(background);
                }
            }
        }
        // The long-audio dialog only stores these bitmaps. Its later applyCover and default
        // fallbacks read them, and it does not redraw on its own.
        if (longAudioDialog != null) {
            longAudioDialog.setBackgroundBitmap(blurBitmap);
            longAudioDialog.setCoverBitmap(cachedBitmap);
        }
    }

    public void refreshHeader() {
        releaseBitmaps();
    }

    private void initViews8() {
        headerView = findView(com.zaltatro.android.remix.R.id.d_o);
        coverView = (ImageView)findView(com.zaltatro.android.remix.R.id.gm0);
        // -1 is MATCH_PARENT; the height is the contentHeight computed in initViews.
        LinearLayout.LayoutParams headerLp = new LinearLayout.LayoutParams(-1, contentHeight);
        headerView.setLayoutParams(headerLp);
        infoLayout = (RelativeLayout)findView(com.zaltatro.android.remix.R.id.gm1);
        RelativeLayout.LayoutParams infoLp = (RelativeLayout.LayoutParams)infoLayout.getLayoutParams();
        infoLp.topMargin = infoTopMargin;
        infoLayout.setLayoutParams(infoLp);
        // onBitmapsReady treats the divider as optional and null-checks it, but it does not check
        // contentBackground.
        divider = findView(com.zaltatro.android.remix.R.id.gfo);
        contentBackground = findView(com.zaltatro.android.remix.R.id.dt6);
        showDefaultCover();
    }

    /** The header's picture when the album has no cover: the skin's plain colour or the default art. */
    public void showDefaultCover() {
        if (SkinUtils.isPureColorSkin()) {
            coverView.setImageResource(com.zaltatro.android.remix.R.color.a44);
        } else {
            coverView.setImageResource(com.zaltatro.common.R.drawable.special_playlist_head_bg);
        }
    }

    /** The height of the header's content, the room the page's list scrolls under. */
    public int getHeaderHeight() {
        return contentHeight;
    }

    /** The album has no intro: its intro dialog, if open, closes. */
    public void hideIntro() {
        if (longAudioDialog != null && longAudioDialog.isShowing()) {
            longAudioDialog.dismiss();
        }
    }

    /** The page went out of sight: the header's dialogs close. */
    public void onHide() {
        hideIntro();
        if (aiReadDialog != null && aiReadDialog.isShowing()) {
            aiReadDialog.dismiss();
        }
    }

    public void updateLayout() {
        // Recomputed from scratch on each call, so repeated calls do not keep shrinking the
        // header.
        contentHeight = DisplayUtils.dp2px(KGCommonApplication.getContext(), 201f) + topInset;
        RelativeLayout.LayoutParams infoLp = (RelativeLayout.LayoutParams)infoLayout.getLayoutParams();
        infoLp.topMargin = infoTopMargin;
        infoLayout.setLayoutParams(infoLp);
        // Example at density 3 with a 72 px status bar: 603 + 72 − 96 = 579 px, which gives the
        // fade a maximum scroll of 579 − 72 = 507.
        contentHeight -= DisplayUtils.dp2px(KGCommonApplication.getContext(), 32f);
        LinearLayout.LayoutParams headerLp = new LinearLayout.LayoutParams(-1, contentHeight);
        headerView.setLayoutParams(headerLp);
        scrollColorHelper.setMaxScroll(contentHeight - topInset);
    }

    public void showLongAudioDialog(LongAudioDetailFragment delegateFragment, AlbumPlayInfo detailInfo) {
        if (detailInfo == null) {
            return;
        }
        // Built on the first call only. Its title and intro stay those of the first detailInfo,
        // and later calls only refresh its bitmaps.
        if (longAudioDialog == null) {
            longAudioDialog = new LongAudioDetailDialog(delegateFragment, detailInfo, cachedBitmap, blurBitmap);
        }
        if (longAudioDialog != null) {
            longAudioDialog.setBackgroundBitmap(blurBitmap);
            longAudioDialog.setCoverBitmap(cachedBitmap);
        }
        longAudioDialog.show();
    }
    public void showAiReadDialog(DelegateFragment fragment, AIRadioDetail detailInfo) {
        if (detailInfo == null) {
            return;
        }
        // Built once and keeps the first detailInfo. Each show rebinds from the bitmaps it was
        // built with.
        if (aiReadDialog == null) {
            aiReadDialog = new AiReadDetailDialog(fragment, detailInfo, cachedBitmap, blurBitmap);
        }
        if (longAudioDialog != null) {
            longAudioDialog.setBackgroundBitmap(blurBitmap);
            longAudioDialog.setCoverBitmap(cachedBitmap);
        }
        aiReadDialog.show();
    }
}
