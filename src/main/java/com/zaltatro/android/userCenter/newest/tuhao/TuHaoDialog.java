/*
 * Base for the tuhao popup dialogs. The constructor makes the window full width, inflates one
 * shared layout, binds its views, and sizes the content to the screen. It then applies either the
 * rank or the default arrangement, chosen by the subclass's shouldShowRank. Subclasses fill in
 * content in bindData, which setTuHaoInfo triggers, and react to the two buttons through onConfirm
 * and onCancel. Each click and the dismissal are reported to DataCollector inside a catch-all, so
 * a tracking failure never stops the action. observeMessageLayout and updateDiscipleText re-flow
 * parts of the layout once content is known, and releaseResources closes the dialog and drops its
 * helpers.
 */
package com.zaltatro.android.userCenter.newest.tuhao;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.newest.tuhao.entity.TuHaoInfoEntity;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog.base.BaseDialog;
import com.zaltatro.common.font.CustomTypefaceSpan;
import com.zaltatro.common.font.ManropeSemiBoldFont;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.ViewTreeObserverRegister;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;

/**
 * 弹窗基类
 */
public abstract class TuHaoDialog extends BaseDialog {

    protected String extraText;
    protected TuHaoInfoEntity tuHaoInfo;
    /**
     * Starts at -1, a value getLineCount never returns, so the first pre-draw pass always applies
     * a layout.
     */
    private int lastLineCount = -1;
    /**
     * Written by applyRankLayout and read by updateDiscipleText; zero hides the status line.
     */
    private int discipleCount;
    /**
     * Created lazily by observeMessageLayout and destroyed in releaseResources.
     */
    private ViewTreeObserverRegister preDrawRegister;
    /**
     * Pixel width of the content panel, computed in initViews. It is also the base for the header
     * heights and label widths.
     */
    protected int contentWidth;
    /**
     * Set to null on release, so subclasses must check it before each use.
     */
    protected RedPacketDialogListener callback;

    protected RoundedImageView avatarImage;
    protected TextView subtitleText;
    protected TextView headlineText;
    protected TextView descriptionText;
    protected TextView messageText;
    protected ImageView headerImage;
    protected View bodyView;
    private View contentLayout;
    protected View footerView;
    protected LinearLayout buttonContainer;
    protected ImageView checkIcon;
    protected TextView actionButton;
    protected TextView claimButton;
    protected View dividerView;
    protected TextView rulesText;
    protected TextView statusText;
    /**
     * Starts true, so the first tap on buttonContainer deselects.
     */
    protected boolean selected = true;

    /**
     * Set on the content panel only to make it clickable, so taps inside the panel are consumed
     * there instead of falling through to its parent.
     */
    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    private View.OnClickListener dismissClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {

            }
            dismiss();
        }
    };

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {

            }
            onCancel();
        }
    };

    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {

            }
            onConfirm();
        }
    };

    /**
     * Order matters here. The window attributes are set before the content view, and initViews
     * needs the inflated layout. initViews also calls the abstract shouldShowRank before any
     * subclass field initializer has run, so implementations must not depend on their own instance
     * fields.
     */
    public TuHaoDialog(Context context) {
        super(context, R.style.ew);
        adjustWindow();
        setContentView(R.layout.bdy);
        initViews();
    }

    public void setExtraText(String extraText){
        this.extraText = extraText;
    }

    private void adjustWindow(){
        Window window = getWindow();
        if (window == null){
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    public void setCallback(RedPacketDialogListener callback) {
        this.callback = callback;
    }

    protected void onConfirm() {

    }

    protected void onCancel() {

    }

    protected void toggleSelected() {
        selected = !selected;
    }

    /**
     * Reports the dismissal first, then closes through releaseResources.
     */
    @Override
    public void dismiss() {
        try {
            DataCollector.getInstance().trackDismiss(this);
        } catch (Throwable e) {

        }
        releaseResources();
    }

    public void releaseResources() {
        // super.dismiss goes straight to the parent implementation. Calling releaseResources
        // directly therefore skips the tracking above and never recurses into this override.
        super.dismiss();
        callback = null;
        if (preDrawRegister != null) {
            preDrawRegister.destroy();
        }
    }

    private void initViews() {
        int screenWidth = DisplayUtils.getScreenWidth();
        int screenHeight = DisplayUtils.getScreenHeight();
        float ratio = (float) screenWidth / screenHeight;
        // The panel takes 73.6% of the screen width, or of half the width when width/height
        // exceeds 0.75. For example, 1080x1920 gives a ratio of 0.5625, so 1080*0.736 = 794.88,
        // truncated to 794. A 1600x1200 screen gives 1.33, so 800*0.736 = 588.8, truncated to 588.
        contentWidth = (int) ((ratio > 0.75f ? screenWidth / 2 : screenWidth) * 0.736f);

        contentLayout = findViewById(R.id.jiy);
        dividerView = findViewById(R.id.jj2);
        // The cast requires the panel's parent in the layout to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
        params.width = contentWidth;
        contentLayout.setLayoutParams(params);

        headerImage = findViewById(R.id.jiz);
        avatarImage = findViewById(R.id.jj1);
        subtitleText = findViewById(R.id.jj3);
        headlineText = findViewById(R.id.jj7);
        descriptionText = findViewById(R.id.jjk);
        statusText = findViewById(R.id.jjo);
        buttonContainer = findViewById(R.id.jjl);
        checkIcon = findViewById(R.id.jjm);
        messageText = findViewById(R.id.jjn);
        bodyView = findViewById(R.id.jjf);
        actionButton = findViewById(R.id.jjp);
        claimButton = findViewById(R.id.jjh);
        rulesText = findViewById(R.id.jjq);
        rulesText.setText(TuHaoConfig.getMasterLimitText());
        footerView = findViewById(R.id.jji);

        buttonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {

                }
                toggleSelected();
            }
        });

        // applyRankLayout is given 0 here, so updateDiscipleText hides the status line unless
        // applyRankLayout is called again with a count.
        if (shouldShowRank()) {
            applyRankLayout(0);
        } else {
            applyDefaultLayout();
        }

        contentLayout.setOnClickListener(emptyClickListener);
        findViewById(R.id.jjj).setOnClickListener(dismissClickListener);
        findViewById(R.id.jix).setOnClickListener(dismissClickListener);
        // actionButton leads to onCancel and claimButton to onConfirm; both do nothing unless
        // overridden.
        actionButton.setOnClickListener(cancelClickListener);
        claimButton.setOnClickListener(confirmClickListener);
    }

    protected abstract boolean shouldShowRank();

    protected void applyDefaultLayout() {
        int avatarWidth = contentWidth;
        // The header height is 41.88% of the panel width. The avatar starts dipToPixels(45) above
        // the bottom of a header that tall, and the subtitle takes exactly that margin as its
        // height, filling the band above the avatar. For example, a panel width of 794 gives a
        // header of 332 and a margin of 332 minus dipToPixels(45).
        int headerHeight = (int) (avatarWidth * 0.4188f);
        int avatarTopMargin = headerHeight - DisplayUtils.dipToPixels(45.0F);

        RelativeLayout.LayoutParams avatarParams = (RelativeLayout.LayoutParams) avatarImage.getLayoutParams();
        avatarParams.topMargin = avatarTopMargin;
        avatarImage.setLayoutParams(avatarParams);

        RelativeLayout.LayoutParams subtitleParams = (RelativeLayout.LayoutParams) subtitleText.getLayoutParams();
        subtitleParams.height = avatarTopMargin;
        subtitleText.setLayoutParams(subtitleParams);

        avatarImage.setCornerRadius(DisplayUtils.dipToPixels(10.0F));
        subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        subtitleText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        headlineText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
        headlineText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        PlayerUtils.hideViews(footerView, statusText);
        claimButton.setText("领取");
        actionButton.setText("再想想");
    }

    /**
     * The available width is the panel width minus dipToPixels(46). Fitting the prefix and name
     * into it is left to TuhaoHelper.ellipsizeText, which also receives subtitleText.
     */
    protected String buildLabel(String prefix, String name) {
        return TuhaoHelper.ellipsizeText(prefix, name, contentWidth - DisplayUtils.dipToPixels(46.0F), subtitleText);
    }

    public abstract void bindData();

    /**
     * bindData runs immediately with the new entity, so any other value it reads must be set
     * before this call.
     */
    public void setTuHaoInfo(TuHaoInfoEntity tuHaoInfo) {
        this.tuHaoInfo = tuHaoInfo;
        bindData();
    }

    /**
     * Each time messageText's line count changes, the pre-draw listener re-lays out the body, the
     * button row and the check icon. The register is created once and reused across calls.
     */
    protected void observeMessageLayout() {
        if (preDrawRegister == null){
            preDrawRegister = new ViewTreeObserverRegister();
        }
        preDrawRegister.observe(messageText, new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Only a change in line count triggers work, so later frames with the same count
                // draw normally.
                if (lastLineCount != messageText.getLineCount()){
                    lastLineCount = messageText.getLineCount();
                    // With one line, margins are dipToPixels(16), the row is centered and the icon
                    // has no offset.
                    if (lastLineCount == 1){
                        RelativeLayout.LayoutParams bodyParams = (RelativeLayout.LayoutParams) bodyView.getLayoutParams();
                        bodyParams.topMargin = DisplayUtils.dipToPixels(16.0F);
                        bodyView.setLayoutParams(bodyParams);
                        RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) buttonContainer.getLayoutParams();
                        buttonParams.topMargin = DisplayUtils.dipToPixels(16.0F);
                        buttonContainer.setLayoutParams(buttonParams);
                        buttonContainer.setGravity(Gravity.CENTER);
                        LinearLayout.LayoutParams checkParams = (LinearLayout.LayoutParams) checkIcon.getLayoutParams();
                        checkParams.topMargin = 0;
                        checkIcon.setLayoutParams(checkParams);
                    }else {
                        // With more lines, or with zero before layout, margins are
                        // dipToPixels(13), the row aligns to the top and the icon moves down by
                        // dipToPixels(1).
                        RelativeLayout.LayoutParams bodyParams = (RelativeLayout.LayoutParams) bodyView.getLayoutParams();
                        bodyParams.topMargin = DisplayUtils.dipToPixels(13.0F);
                        bodyView.setLayoutParams(bodyParams);
                        RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) buttonContainer.getLayoutParams();
                        buttonParams.topMargin = DisplayUtils.dipToPixels(13.0F);
                        buttonContainer.setLayoutParams(buttonParams);
                        buttonContainer.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                        LinearLayout.LayoutParams checkParams = (LinearLayout.LayoutParams) checkIcon.getLayoutParams();
                        checkParams.topMargin = DisplayUtils.dipToPixels(1.0F);
                        checkIcon.setLayoutParams(checkParams);
                    }
                    // Returning false cancels this frame, so the new margins are applied before
                    // anything is drawn with the old ones.
                    return false;
                }
                return true;
            }
        });
    }

    /**
     * The avatar becomes a header image as tall as the header, with a width of 0.9009 times that
     * height. For example, a 794-wide panel gives 332 by 299. The checkbox row, rules, subtitle,
     * description and divider are hidden, and the footer and status line are shown.
     */
    protected void applyRankLayout(int discipleCount) {
        int avatarWidth = contentWidth;
        int headerHeight = (int) (avatarWidth * 0.4188f);
        RelativeLayout.LayoutParams avatarParams = (RelativeLayout.LayoutParams) avatarImage.getLayoutParams();
        avatarParams.topMargin = 0;
        avatarParams.height = headerHeight;
        avatarParams.width = (int) (headerHeight * 0.9009f);
        avatarImage.setLayoutParams(avatarParams);
        avatarImage.setCornerRadius(0.0f);
        avatarImage.setScaleType(ImageView.ScaleType.FIT_XY);
        avatarImage.setImageResource(R.drawable.eza);

        PlayerUtils.hideViews(rulesText, subtitleText, buttonContainer, descriptionText, dividerView);
        PlayerUtils.showViews(new View[]{footerView, statusText});

        RelativeLayout.LayoutParams headlineParams = (RelativeLayout.LayoutParams) headlineText.getLayoutParams();
        headlineParams.topMargin = DisplayUtils.dipToPixels(25.0F);
        headlineText.setLayoutParams(headlineParams);

        RelativeLayout.LayoutParams statusParams = (RelativeLayout.LayoutParams) statusText.getLayoutParams();
        statusParams.topMargin = DisplayUtils.dipToPixels(17.0F);
        statusText.setLayoutParams(statusParams);

        headlineText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
        headlineText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        actionButton.setText("分享");
        // The count is only stored; updateDiscipleText must be called afterwards to show it.
        this.discipleCount = discipleCount;
    }

    /**
     * With a count of zero the body sits below the headline; otherwise it sits below the status
     * line, whose text highlights the number. addRule replaces the earlier BELOW anchor, so
     * calling this again with a different count switches correctly.
     */
    protected void updateDiscipleText() {
        if (discipleCount == 0) {
            PlayerUtils.hideViews(new View[]{statusText});
            RelativeLayout.LayoutParams bodyParams = (RelativeLayout.LayoutParams) bodyView.getLayoutParams();
            bodyParams.addRule(RelativeLayout.BELOW, R.id.jj7);
            bodyParams.topMargin = DisplayUtils.dipToPixels(30.0F);
            bodyView.setLayoutParams(bodyParams);
        } else {
            PlayerUtils.showViews(new View[]{statusText});
            RelativeLayout.LayoutParams bodyParams = (RelativeLayout.LayoutParams) bodyView.getLayoutParams();
            bodyParams.addRule(RelativeLayout.BELOW, R.id.jjo);
            bodyParams.topMargin = DisplayUtils.dipToPixels(30.0F);
            bodyView.setLayoutParams(bodyParams);
            String countText = String.valueOf(discipleCount);
            // The text before the number is 8 characters long, so the spans run from 8 to 8 plus
            // the digit count. For a count of 12 that is 8 to 10. Changing the prefix means moving
            // that offset.
            SpannableString spannableString = new SpannableString("已经成为TA第 " + countText + " 个徒弟");
            // Passing true makes 30 a size in dip rather than pixels.
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(30, true);
            CustomTypefaceSpan typefaceSpan = new CustomTypefaceSpan("", ManropeSemiBoldFont.getInstance().getTypeface());
            StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
            spannableString.setSpan(typefaceSpan, 8, 8 + countText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(sizeSpan, 8, 8 + countText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(styleSpan, 8, 8 + countText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            statusText.setText(spannableString);
        }
    }

    protected void onDiscipleCountChanged(int count) {

    }

    /**
     * Selected shows a filled circle in the given color with the check image. Unselected clears
     * the image and leaves only a ring one dipToPixels wide in that color. A new drawable is made
     * on each call.
     */
    protected void applyButtonStyle(boolean isSelected, int color) {
        if (isSelected) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(1000.0f);
            drawable.setColor(color);
            checkIcon.setBackground(drawable);
            checkIcon.setImageResource(R.drawable.ez5);
        } else {
            checkIcon.setImageDrawable(null);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(1000.0f);
            drawable.setStroke(DisplayUtils.dipToPixels(1.0F), color);
            checkIcon.setBackground(drawable);
        }
    }

}
