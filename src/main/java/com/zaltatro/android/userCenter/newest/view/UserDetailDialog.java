/*
 * Shows a full-screen dialog with a user's profile built from a StatusGroup, sliding up from the
 * bottom and using the avatar as a blurred background. The constructor runs bindData, which sets
 * the content view, sizes the window through initWindow and findViews, fills texts and tag rows,
 * wires the close button, starts a Glide avatar load and the slide-in animation. The load result
 * reaches AvatarTarget, which calls setBlurBackground; that replaces the content background,
 * recycling the previous bitmap, and posts updateFadeLayout to tune the fade after layout. Closing
 * runs the animation in reverse and dismisses when it ends.
 */
package com.zaltatro.android.userCenter.newest.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.dialog.CommonDialog;
import com.zaltatro.android.common.widget.AsyncImageLoader;
import com.zaltatro.android.netmusic.bills.singer.view.FadeOverLinearLayout;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.newest.entity.StatusGroup;
import com.zaltatro.common.base.BlurUtils;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.DisplayUtils;

import java.lang.ref.WeakReference;

public class UserDetailDialog extends CommonDialog {
	private ScrollView scrollView;
	private LinearLayout contentLayout;
    protected AsyncImageLoader loadingView;
    private int screenWidth;
    private int screenHeight;
    private Context context;
    private StatusGroup userInfo;
    public static int maxTagCount = 3;
    private String avatarUrl;
    /**
     * When set, the placeholder bitmap is decoded and blurred as the first background instead of
     * waiting for the avatar view's drawable.
     */
    private boolean avatarMissing;
    private DelegateFragment parentFragment;
    private FadeOverLinearLayout fadeLayout;
    private LinearLayout tagSection;
    private LinearLayout primaryTagRow;
    private LinearLayout secondaryTagRow;
    private View divider;
    private View titleBarSpacer;
    private RelativeLayout headerLayout;
    private UserDetailBgLayout bgLayout;
    private TextView nameText;
    private TextView genderText;
    private TextView levelText;
    private TextView areaText;
    private TextView dogIdText;
    private TextView ageText;
    private TextView constellationText;
    private TextView signatureText;
    private ImageView avatarView = null;
    private ImageView closeButton;

    /**
     * bindData runs before parentFragment is assigned, so that field is still null throughout
     * bindData.
     */
    public UserDetailDialog(DelegateFragment fragment, StatusGroup info) {
        super(fragment.getContext(), com.zaltatro.common.R.style.DetailInfoDialog);
        bindData(fragment, info);
        this.parentFragment = fragment;
    }

    private void bindData(DelegateFragment fragment, StatusGroup info) {
        this.context = fragment.getContext();
        this.userInfo = info;
        // With null info the dialog is dismissed before any content view is set, so none of the
        // view fields get assigned.
        if (info == null) {
            dismiss();
            return;
        }
        setContentView(R.layout.be6);
        if (TextUtils.isEmpty(info.groupId)) {
            this.avatarMissing = true;
        } else {
            // drop the size segment from the avatar url
            this.avatarUrl = info.groupId.replaceFirst("/165/", "/");
        }
        // Must follow setContentView, because findViews looks up views inside that layout.
        initWindow();
        this.avatarView.setClickable(true);
    }

    private void initWindow() {
        // "window" is the name of the window-manager system service.
        this.screenWidth = ((WindowManager) this.context.getSystemService("window")).getDefaultDisplay().getWidth();
        this.screenHeight = ((WindowManager) this.context.getSystemService("window")).getDefaultDisplay().getHeight();
        findViews();
        setupListeners();
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = this.screenWidth;
        // Width is the display width; -1 is MATCH_PARENT, so the dialog fills the height.
        params.height = -1;
        window.setAttributes(params);
    }

    private void findViews() {
        this.fadeLayout = (FadeOverLinearLayout) findViewById(R.id.jko);
        this.scrollView = (ScrollView) findViewById(R.id.jku);
        this.avatarView = (ImageView) findViewById(R.id.jkr);
        this.contentLayout = (LinearLayout) findViewById(R.id.jkn);
        this.headerLayout = (RelativeLayout) findViewById(R.id.jkp);
        this.bgLayout = (UserDetailBgLayout) findViewById(R.id.jks);
        this.nameText = (TextView) findViewById(R.id.jkt);
        this.genderText = (TextView) findViewById(R.id.jl0);
        this.levelText = (TextView) findViewById(R.id.jl1);
        this.areaText = (TextView) findViewById(R.id.jl2);
        this.dogIdText = (TextView) findViewById(R.id.jl3);
        this.ageText = (TextView) findViewById(R.id.jl4);
        this.constellationText = (TextView) findViewById(R.id.jl5);
        this.signatureText = (TextView) findViewById(R.id.jl6);
        this.tagSection = (LinearLayout) findViewById(R.id.jkv);
        this.primaryTagRow = (LinearLayout) findViewById(R.id.jkw);
        this.divider = findViewById(R.id.jkx);
        this.secondaryTagRow = (LinearLayout) findViewById(R.id.jky);
        this.signatureText.setLineSpacing(0.0f, 1.2f);
        this.titleBarSpacer = findViewById(R.id.jkq);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.titleBarSpacer.getLayoutParams();
        // Each of these three views moves up by the status bar height; on API 19 and later the
        // header's top padding later grows by the same amount.
        lp.topMargin -= DisplayUtils.getStatusBarHeight(this.context);
        this.titleBarSpacer.setLayoutParams(lp);
        lp = (RelativeLayout.LayoutParams) this.avatarView.getLayoutParams();
        lp.topMargin -= DisplayUtils.getStatusBarHeight(this.context);
        this.avatarView.setLayoutParams(lp);
        lp = (RelativeLayout.LayoutParams) this.bgLayout.getLayoutParams();
        lp.topMargin -= DisplayUtils.getStatusBarHeight(this.context);
        this.bgLayout.setLayoutParams(lp);
        if (!TextUtils.isEmpty(this.userInfo.groupName) && !TextUtils.isEmpty(this.userInfo.groupIcon)) {
            // Icon text and name in brackets go on one line up to 15 characters; "abcdefghij" with
            // "xyz" gives exactly 15 and stays on one line, while "wxyz" makes 16 and puts the
            // bracketed name on a new line.
            if ((this.userInfo.groupIcon + "(" + this.userInfo.groupName + ")").length() > 15) {
                this.nameText.setText(this.userInfo.groupIcon + "\n(" + this.userInfo.groupName + ")");
            } else {
                this.nameText.setText(this.userInfo.groupIcon + "(" + this.userInfo.groupName + ")");
            }
        } else if (!TextUtils.isEmpty(this.userInfo.groupName)) {
            this.nameText.setText(this.userInfo.groupName);
        }
        // Each empty field falls back to the same fixed placeholder text after its label.
        this.genderText.setText("性别：" + (TextUtils.isEmpty(this.userInfo.groupDesc) ? "暂无" : this.userInfo
                .groupDesc));
        // Negative values clamp to zero, so -3 shows "LV.0".
        this.levelText.setText("LV." + (this.userInfo.groupType < 0 ? 0 : this.userInfo.groupType));
        this.areaText.setText("地区：" + (TextUtils.isEmpty(this.userInfo.groupUrl) ? "暂无" : this.userInfo.groupUrl));
        this.dogIdText.setText("乐享ID：" + this.userInfo.groupTime);
        this.ageText.setText("年龄：" + (TextUtils.isEmpty(this.userInfo.groupTag) ? "暂无" : this.userInfo.groupTag));
        this.constellationText.setText("星座：" + (!TextUtils.isEmpty(this.userInfo.groupExtra) ? this.userInfo
                .groupExtra : "暂无"));
        this.signatureText.setText(this.userInfo.groupOwner);
        // With no items the whole tag section, both rows and the divider are hidden.
        if (this.userInfo.groupItems == null || this.userInfo.groupItems.size() <= 0) {
            this.tagSection.setVisibility(View.GONE);
            this.primaryTagRow.setVisibility(View.GONE);
            this.divider.setVisibility(View.GONE);
            this.secondaryTagRow.setVisibility(View.GONE);
        } else {
            boolean primaryVisible = false;
            boolean secondaryVisible = false;
            for (int i = 0; i < this.userInfo.groupItems.size(); i++) {
                final StatusGroup.StatusGroupItem item = this.userInfo.groupItems.get(i);
                TextView tagView = new TextView(this.context);
                tagView.setText(item.itemLabel);
                tagView.setTextColor(Color.parseColor("#80ffffff"));
                tagView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
                params.topMargin = DisplayUtils.dip2px(this.context, 4.0f);
                params.leftMargin = DisplayUtils.dip2px(this.context, 18.0f);
                tagView.setLayoutParams(params);
                // A positive itemType is used as a drawable resource id, drawn as an 18dp square
                // left of the text with 10dp spacing.
                if (item.itemType > 0) {
                    Drawable drawable = this.context.getResources().getDrawable(item.itemType);
                    drawable.setBounds(0, 0, DisplayUtils.dip2px(this.context, 18.0f), DisplayUtils
                            .dip2px(this.context, 18.0f));
                    tagView.setCompoundDrawables(drawable, null, null, null);
                    tagView.setCompoundDrawablePadding(DisplayUtils.dip2px(this.context, 10.0f));
                }
                tagView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Tracking failures are swallowed so the click still reaches the item's
                        // callback.
                        try {
                            DataCollector.getInstance().trackClick(v);
                        } catch (Throwable e) {
                        }
                        // The dialog dismisses before the callback runs; items without a callback
                        // are only tracked.
                        if (item.callback != null) {
                            UserDetailDialog.this.dismiss();
                            item.callback.onAction();
                        }
                    }
                });
                // Items flagged visible go to the primary row and the rest to the secondary row,
                // and each row is shown only if it received a view.
                if (item.visible) {
                    this.primaryTagRow.addView(tagView);
                    primaryVisible = true;
                } else {
                    this.secondaryTagRow.addView(tagView);
                    secondaryVisible = true;
                }
            }
            if (primaryVisible) {
                this.tagSection.setVisibility(View.VISIBLE);
                this.primaryTagRow.setVisibility(View.VISIBLE);
            } else {
                this.tagSection.setVisibility(View.GONE);
                this.primaryTagRow.setVisibility(View.GONE);
            }
            if (secondaryVisible) {
                this.divider.setVisibility(View.VISIBLE);
                this.secondaryTagRow.setVisibility(View.VISIBLE);
            } else {
                this.divider.setVisibility(View.GONE);
                this.secondaryTagRow.setVisibility(View.GONE);
            }
        }
        // Runs after the visibility logic above, so it re-shows the primary row and section even
        // when no item was added there.
        if (this.userInfo.expanded) {
            TextView tagView = new TextView(this.context);
            tagView.setText("已绑定：【乐享VIP】微信服务号");
            tagView.setTextColor(Color.parseColor("#80ffffff"));
            tagView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
            params.topMargin = DisplayUtils.dip2px(this.context, 4.0f);
            params.leftMargin = DisplayUtils.dip2px(this.context, 18.0f);
            tagView.setLayoutParams(params);
            Drawable drawable = this.context.getResources().getDrawable(R.drawable.es7);
            drawable.setBounds(0, 0, DisplayUtils.dip2px(this.context, 18.0f), DisplayUtils.dip2px(this.context,
                    18.0f));
            tagView.setCompoundDrawables(drawable, null, null, null);
            tagView.setCompoundDrawablePadding(DisplayUtils.dip2px(this.context, 10.0f));
            String bindNumber = ConfigManager.getInstance().getConfig(ConfigKeys.WECHAT_SERVICE_ACCOUNT_NAME);
            // A non-empty configured account name replaces the default label text.
            if (!(bindNumber == null || TextUtils.isEmpty(bindNumber))) {
                tagView.setText("已绑定：【" + bindNumber + "】微信服务号");
            }
            this.primaryTagRow.addView(tagView);
            this.tagSection.setVisibility(View.VISIBLE);
            this.primaryTagRow.setVisibility(View.VISIBLE);
        }
        if (DisplayUtils.getSdkVersion() >= 19) {
            this.headerLayout.setPadding(this.headerLayout.getPaddingLeft(), this.headerLayout
                    .getPaddingTop() + DisplayUtils.getStatusBarHeight(KGApplication.getContext()), this.headerLayout
                    .getPaddingRight(), this.headerLayout.getPaddingBottom());
        }
        showPlaceholder();
        this.closeButton = (ImageView) findViewById(R.id.jl7);
        this.closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                // The loader is created after this listener is set, hence the null check; pending
                // work is cancelled before sliding out.
                if (UserDetailDialog.this.loadingView != null) {
                    UserDetailDialog.this.loadingView.cancel();
                }
                // Slides down from 0 to the screen height; the end listener in animateTranslation
                // then dismisses the dialog.
                UserDetailDialog.this.animateTranslation(0, UserDetailDialog.this.screenHeight);
            }
        });
        this.loadingView = new AsyncImageLoader(this.context);
        Bitmap bitmap = null;
        // bitmap stays null unless the avatar is missing, and then setBlurBackground falls back to
        // the avatar view's drawable.
        if (this.avatarMissing) {
            bitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.eo7);
        }
        // The tag holds the URL, or null when the avatar is missing.
        this.avatarView.setTag(this.avatarUrl);
        try {
            this.avatarView.setImageResource(R.drawable.eo7);
            // The weak-referencing target lets a pending load outlive a discarded dialog without
            // keeping it reachable.
            Glide.with(this.context).load(this.avatarUrl).asBitmap().format(DecodeFormat.PREFER_ARGB_8888)
                    .into(new AvatarTarget(this));
        } catch (OutOfMemoryError oom) {
        }
        setBlurBackground(bitmap);
        // Starts off-screen at the bottom and slides up to 0.
        animateTranslation(this.screenHeight, 0);
    }

    private void animateTranslation(int start, int end) {
        // True when moving up: opening (screenHeight to 0) fades content in from alpha 0 to 1,
        // closing (0 to screenHeight) fades it out from 1 to 0.
        final boolean fadeIn = start - end > 0;
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(new float[]{(float) start, (float) end});
        valueAnimator.setDuration(300);
        valueAnimator.setInterpolator(new AccelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                Float progress = Float.valueOf(animation.getAnimatedFraction());
                UserDetailDialog.this.fadeLayout.setTranslationY(value.floatValue());
                UserDetailDialog.this.contentLayout.setAlpha(fadeIn ? progress.floatValue() : 1f -
						progress.floatValue());
            }
        });
        // Only the closing animation dismisses the dialog.
        if (!fadeIn) {
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    UserDetailDialog.this.dismiss();
                }
            });
        }
        valueAnimator.start();
    }

    private void showPlaceholder() {
        try {
            this.avatarView.setImageResource(R.drawable.eo7);
        } catch (OutOfMemoryError e) {
        }
    }

    /**
     * Called from bindData and from both AvatarTarget callbacks; a 320x240 source is scaled to
     * 20x15 before blurring, and anything under 16px in a dimension is clamped to 1px.
     */
    public void setBlurBackground(Bitmap srcBitmap) {
        Bitmap oriBitmap = srcBitmap;
        if (oriBitmap == null) {
            // Without a source, the avatar's current drawable is used; if it has no bitmap the
            // background is left unchanged.
            BitmapDrawable drawable = (BitmapDrawable) this.avatarView.getDrawable();
            if (drawable != null) {
                oriBitmap = drawable.getBitmap();
            }
            if (oriBitmap == null) {
                return;
            }
        }
        // The source is scaled down by a factor of 16, blurred with argument 7, then masked with
        // #99333333, a dark grey at alpha 0x99 (153/255, about 60%).
        final Bitmap blurBitmap = BitmapUtils.overlayColor(BlurUtils.blur(this.context, BitmapUtil.scale(oriBitmap, Math.max(1, oriBitmap.getWidth() / 16), Math.max(1, oriBitmap.getHeight() / 16)),
                7), Color.parseColor("#99333333"));
        // When the current background is a bitmap drawable with a live bitmap, that bitmap is
        // recycled before the new background is set.
        Drawable oldDrawable = this.contentLayout.getBackground();
        if (oldDrawable != null) {
            Bitmap oldBitmap = ((BitmapDrawable) oldDrawable).getBitmap();
            if (oldBitmap != null && !oldBitmap.isRecycled()) {
                oldBitmap.recycle();
            }
        }
        // Posted to run after the next layout pass, when the scroll view has real heights.
        updateFadeLayout();
        this.contentLayout.setBackgroundDrawable(new BitmapDrawable(blurBitmap));
    }

    private void updateFadeLayout() {
        this.contentLayout.post(new Runnable() {
            @Override
            public void run() {
                // With a scroll height of 1200, colorStart is 120, colorEnd 1200 and the threshold
                // 100; the threshold drops to 0 when the child fits without scrolling.
                int scrollHeight = UserDetailDialog.this.scrollView.getHeight();
                int colorStart = scrollHeight / 10;
                int colorEnd = scrollHeight;
                int scrollThreshold = scrollHeight / 12;
                boolean scrollable = UserDetailDialog.this.scrollView.getChildAt(0).getHeight() >
						UserDetailDialog.this.scrollView.getHeight();
                FadeOverLinearLayout fadeOverLinearLayout = UserDetailDialog.this.fadeLayout;
                fadeOverLinearLayout.setColorStart(colorStart).setColorEnd(colorEnd)
                        .setScrollThreshold(scrollable ? scrollThreshold : 0).apply();
            }
        });
    }

    private void setupListeners() {
    }

    /**
     * Callbacks do nothing once the dialog has been collected.
     */
    static class AvatarTarget extends SimpleTarget<Bitmap> {
        public final WeakReference<UserDetailDialog> dialogRef;

        public AvatarTarget(UserDetailDialog dialog) {
            this.dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            if (this.dialogRef.get() != null) {
                BitmapDrawable drawable = (BitmapDrawable) this.dialogRef.get().avatarView.getDrawable();
                if (drawable != null) {
                    Bitmap bitmap = drawable.getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        this.dialogRef.get().setBlurBackground(bitmap);
                    }
                }
            }
        }

        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            if (this.dialogRef.get() != null) {
                if (resource != null) {
                    this.dialogRef.get().avatarView.setImageBitmap(resource);
                }
                BitmapDrawable drawable = (BitmapDrawable) this.dialogRef.get().avatarView.getDrawable();
                if (drawable != null) {
                    Bitmap bitmap = drawable.getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        this.dialogRef.get().setBlurBackground(bitmap);
                    }
                }
            }
        }
    }
}
