/*
 * A RelativeLayout navigation entry that inflates an icon, a label, a count, a red-dot badge, a
 * scanning spinner, an exception icon and a round download-status badge, then colors them from the
 * current skin. The constructor reads the styled attributes into the label and icon fields before
 * initViews inflates the layout, because initViews ends with refreshSkin, which uses those fields.
 * Callers set the count text, the badges and the download state. setLoadingStatus keeps a small
 * state machine over loadingStatus, isHiding and visibleFlag and picks between scale/alpha show
 * and hide animations, an endless rotation, or plain view updates. Skin changes come in through
 * updateSkin, which reapplies the icon, count and status colors.
 */
package com.zaltatro.common.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.musiccloud.MusicCloudHelper;
import com.zaltatro.common.R;
import com.zaltatro.common.base.interpolator.EaseInterpolator2;
import com.zaltatro.common.event.RedDotEvent;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.font.ManropeMediumFont;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.mymusic.CloudPlaylistPrefs;
import com.zaltatro.framework.mymusic.CloudStateReporter;

import de.greenrobot.event.EventBus;

import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.Observable;
import rx.schedulers.Schedulers;

public class KGNavigationLocalEntry extends RelativeLayout implements SkinAware {

    /**
     * String resource id for the label. Zero means no label was given in XML, so initViews leaves
     * the label text as inflated.
     */
    private int mLabelId = 0;
    /**
     * Drawable resource id for the icon. The icon is only set while this is above zero.
     */
    private int mIconRes = 0;
    /**
     * Gates setRedDotCount. When false, that method changes nothing.
     */
    private boolean mHasRedDot = false;
    /**
     * Skin lookup key for the icon. When null, the plain resource is used without asking the skin
     * manager.
     */
    private String mIconResName = null;
    public KGNavigationLocalImageView imageView;
    public KGTransImageView splashImageView;
    private TextView mLabelTv = null;
    /**
     * Shows either a number or a guide text. getCountTxt parses it back, so any non-numeric text
     * reads as 0.
     */
    public ComNoScrollTextView mCountTv = null;
    private LoadingImageView mLoadingIv = null;
    /**
     * Container for the numeric red dot. setRedDotCount and setRadioRedDotVisible both edit its
     * layout params in place.
     */
    private View redDotLayout = null;
    private TextView mRedDotTv = null;
    private ImageView mRedDotIv = null;
    private ImageView downloadRedDotIcon = null;
    private ImageView exceptionIcon = null;
    /**
     * 控制是否旋转
     */
    private boolean visibleFlag = true;
    /** 下载状态 */
    private View loadStatusLayout, topLineView, bottomLineView;
    /**
     * Status glyph inside loadStatusLayout. It is rotated by rotateAnimator and tinted by
     * updateStatusIconFilter.
     */
    private ImageView loadStatusIcon;
    /**
     * Built fresh by createHideAnimator every time a delayed hide fires.
     */
    private AnimatorSet hideAnimator;
    private AnimatorSet showAnimator;
    /**
     * True from the moment delayHideLoading schedules a hide until the hide animation ends. While
     * set, a repeated hide request and a direct status-0 view update are both ignored.
     */
    private boolean isHiding;
    /**
     * loadingStatus holds the previous download status: 0 idle, 1 loading, anything else shows the
     * paused icon. entryType selects the behavior of updateExceptionIcon.
     */
    private int loadingStatus, entryType;
    /**
     * Infinite rotation of loadStatusIcon. It is rebuilt each time startRotate finds it absent or
     * stopped.
     */
    private AnimatorSet rotateAnimator;

    /**
     * Entry type codes compared against entryType. Only TYPE_EXCEPTION is checked in this class.
     */
    public static int TYPE_MINE = 5, TYPE_SCAN = 6, TYPE_CLOUD = 7, TYPE_EXCEPTION = 1, TYPE_DOWNLOAD = 2, TYPE_RADIO = 3,
            TYPE_LOCAL = 4;

    public KGNavigationLocalEntry(Context context) {
        this(context, null);
    }

    public KGNavigationLocalEntry(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KGNavigationLocalEntry(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * With null attrs, for example when created from code, the fields keep their defaults and only
     * the views are built. The TypedArray is recycled before initViews so it is not held while the
     * layout inflates.
     */
    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LyWithIconAndLabel);
            mLabelId = a.getResourceId(R.styleable.LyWithIconAndLabel_ly_label, 0);
            mHasRedDot = a.getBoolean(R.styleable.LyWithIconAndLabel_ly_hasRedDot, false);
            mIconRes = a.getResourceId(R.styleable.LyWithIconAndLabel_ly_skinIcon, 0);
            int iconResNameId = a.getResourceId(R.styleable.LyWithIconAndLabel_ly_skinIconDesc, 0);
            // A zero id means the skinIconDesc attribute was absent, so mIconResName stays null
            // and the icon is never looked up by skin key.
            if (iconResNameId > 0) {
                mIconResName = getContext().getString(iconResNameId);
            }

            a.recycle();
        }
        initViews(context);
    }

    /**
     * Applies the icon in two layers. First the drawable is chosen: the plain resource, the app
     * resource on the default skin, or the skin manager's drawable. Then the ImageView gets a
     * tint. Dark and transparent skins tint with LOCAL_TEXT, the default skin also tints with
     * LOCAL_TEXT, colorful skins tint with COMMON_WIDGET, and any other skin clears the filter so
     * the skin image shows its own colors. Nothing happens while mIconRes is zero or negative.
     */
    private void updateIconImage() {
        if (mIconRes > 0) {
            boolean isDefaultSkin = SkinUtils.isDefaultSkin();
            if (mIconResName == null) {
                imageView.setImageResource(mIconRes);
            } else {
                Drawable subDrawable = null;
                if (isDefaultSkin) {
                    subDrawable = getResources().getDrawable(mIconRes);
                } else {
                    // mutate() gives this view its own drawable state, so the color filter set
                    // below does not spread to other users of the same skin drawable.
                    subDrawable = SkinManager2.getInstance().getDrawable(mIconResName, mIconRes).mutate();
                }
                // Tints the drawable itself when the skin is colorful or supplies no images. On
                // the "other skin" path, where the view filter is cleared, this drawable tint is
                // all that colors the icon.
                if (SkinUtils.isColorfulSkin() || !SkinUtils.hasSkinImage()) {
                    subDrawable.setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.LOCAL_TEXT), PorterDuff.Mode.SRC_IN);
                }
                imageView.setImageDrawable(subDrawable);

            }
            if (SkinUtils.isDarkSkin() || SkinUtils.isTransparentSkin()) {
                imageView.setColorFilter(
                        new PorterDuffColorFilter(SkinManager2.getInstance().getColor(SkinColorType.LOCAL_TEXT),
                                PorterDuff.Mode.SRC_IN));
            } else {
                if (isDefaultSkin) {
                    imageView.setColorFilter(
                            new PorterDuffColorFilter(SkinManager2.getInstance().getColor(SkinColorType.LOCAL_TEXT),
                                    PorterDuff.Mode.SRC_IN));
                } else if (SkinUtils.isColorfulSkin()) {
                    imageView.setColorFilter(
                            new PorterDuffColorFilter(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET),
                                    PorterDuff.Mode.SRC_IN));

                } else {
                    imageView.setColorFilter(null);
                }
            }
        }

    }

    /**
     * Finds every child once and keeps it in a field. All later methods rely on these lookups, so
     * the view ids here must match the inflated layout.
     */
    private void initViews(Context context) {
        LayoutInflater
                .from(context).inflate(R.layout.kg_navigation_local_entry_item, this, true);
        imageView = findViewById(R.id.kg_navigation_local_entry_image);
        splashImageView = findViewById(R.id.kg_navigation_local_entry_image_splash);

        mLabelTv = (TextView) findViewById(R.id.kg_navigation_local_entry_label);
        if (mLabelId > 0) {
            mLabelTv.setText(mLabelId);
            // Sets the accessibility description to the visible label text plus a fixed suffix.
            // setLabel repeats this so the two stay in sync.
            mLabelTv.setContentDescription(mLabelTv.getText().toString() + "按钮");
        }
        mCountTv = (ComNoScrollTextView) findViewById(R.id.kg_navigation_local_entry_count);
        // Starts at "0" so getCountTxt parses a number before any count is set.
        mCountTv.setText("0");
        mCountTv.setTypeface(ManropeMediumFont.getInstance().getTypeface());
        mLoadingIv = (LoadingImageView) findViewById(R.id.kg_navigation_local_entry_loading);
        mLoadingIv.setImageResource(R.drawable.kg_navigation_scanning_small_icon);
        redDotLayout = findViewById(R.id.kg_navigation_local_entry_red_dot);
        mRedDotTv = (TextView) findViewById(R.id.comm_count_tv);
        mRedDotIv = (ImageView) findViewById(R.id.comm_red_dot_icon_iv);
        downloadRedDotIcon = (ImageView) findViewById(R.id.comm_red_dot_download_icon_iv);

        exceptionIcon = (ImageView) findViewById(R.id.kg_navigation_local_entry_exception_icon);

        /** 下载状态 */
        loadStatusLayout = findViewById(R.id.kg_navigation_load_status_layout);
        loadStatusIcon = (ImageView) findViewById(R.id.kg_navigation_load_status_icon);

        // Must run after mLoadingIv is found, because refreshSkin calls setColorFilter on it
        // directly.
        refreshSkin();
    }

    /**
     * The divider is created lazily on the first call and reused afterwards, so repeated calls
     * only toggle visibility and never add a second line.
     */
    public void setTopLineVisibility(boolean visibility) {
        if (topLineView == null) {
            topLineView = createLine(true);
        }
        topLineView.setVisibility(visibility ? VISIBLE : GONE);
    }

    public void setBottomLineVisibility(boolean visibility) {
        if (bottomLineView == null) {
            bottomLineView = createLine(false);
        }
        bottomLineView.setVisibility(visibility ? VISIBLE : GONE);
    }

    /**
     * Builds a skin-line view as tall as the v8_skin_line dimension, inset by the entry line
     * margins and pinned to the top or bottom edge. It is added to this layout right away.
     */
    private View createLine(boolean isTop) {
        View band = new View(getContext());
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.v8_skin_line));
        layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.kg_navigation_local_entry_line_left_margin);
        layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.kg_navigation_local_entry_line_right_margin);
        layoutParams.addRule(isTop ? ALIGN_PARENT_TOP : ALIGN_PARENT_BOTTOM);
        band.setBackgroundResource(R.drawable.skin_line);
        addView(band, layoutParams);
        return band;
    }

    public void setLabel(int labelId) {
        mLabelTv.setText(labelId);
        mLabelTv.setContentDescription(mLabelTv.getText().toString() + "按钮");
    }

    public void setHasRedDot(boolean hasRedDot) {
        mHasRedDot = hasRedDot;
    }

    public void setIconRes(int iconRes) {
        mIconRes = iconRes;
        updateIconImage();
    }

    public void setIconResNameID(int resNameId) {
        mIconResName = getContext().getString(resNameId);
        updateIconImage();
    }

    /**
     * The loading spinner gets SECONDARY_TEXT for both its active and normal filters. The icon,
     * the count color and the download badge are then refreshed in turn.
     */
    public void refreshSkin() {
        ColorFilter colorFilter = SkinManager2.createColorFilter(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
        mLoadingIv.setColorFilter(colorFilter);
        mLoadingIv.setNormalColorFilter(colorFilter);

        updateIconImage();
        ColorFilter cFilter = SkinManager2
                .createColorFilter(SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET));
        updateCountColor();
        refreshStatusColors();
    }

    /**
     * Clamps the count to what fits. Zero or any negative value shows "0", 9999 shows "9999", and
     * 10000 or more shows "9999+". It then rechecks the exception icon, since count updates are
     * the usual trigger.
     */
    public void setCountTxt(int count) {
        if(mCountTv != null) {
            if (count <= 0) {
                mCountTv.setText("0");
            } else {
                if (count < 10000) {
                    mCountTv.setText(String.valueOf(count));
                } else {
                    mCountTv.setText("9999+");
                }
            }
            updateExceptionIcon();
        }

    }

    /**
     * Sets free text with no clamping. Non-numeric text makes getCountTxt return 0.
     */
    public void setCountTxt(String text) {
        if(mCountTv != null) {
            mCountTv.setText(text);
            updateExceptionIcon();
        }
    }

    /**
     * Reads the count back by parsing the label. "9999+" or a guide text throws
     * NumberFormatException, which is caught and gives 0, so the result is not the real count once
     * the text is clamped.
     */
    public int getCountTxt() {
        try {
            if(mCountTv != null) {
                return Integer.valueOf(mCountTv.getText().toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Posts a RedDotEvent only when showing the dot. Hiding it posts nothing.
     */
    public void setRedDotVisible(boolean visible) {
        if (visible) {
            redDotLayout.setVisibility(View.VISIBLE);
            EventBus.getDefault().post(new RedDotEvent(true));
        } else {
            redDotLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 设置本地tab的红点数量
     */
    public void setRedDotCount(int totalCount) {
        // Example: 5 shows "5" on the single-digit background with a 4dp right margin. 42 shows
        // "42" on the two-digit background with a 2dp top margin. 150 shows "99+". Each branch
        // sets only its own margin on the shared params, so a margin set earlier by the other
        // branch stays in place.
        if (mHasRedDot) {
            if (totalCount > 0) {
                String countDesc = "";
                if (totalCount >= 100)
                    countDesc = "99+";
                else
                    countDesc = String.valueOf(totalCount);
                RelativeLayout.LayoutParams redDotParams = (RelativeLayout.LayoutParams) redDotLayout.getLayoutParams();
                if (totalCount >= 10) {
                    mRedDotIv.setBackgroundResource(R.drawable.kg_red_dot_two_number);
                    mRedDotTv.setText(countDesc);
                    redDotParams.topMargin = DisplayUtil.dipToPx(getContext(), 2);
                } else {
                    mRedDotIv.setBackgroundResource(R.drawable.kg_red_dot_single_number);
                    mRedDotTv.setText(countDesc);
                    redDotParams.rightMargin = DisplayUtil.dipToPx(getContext(), 4);
                }
                redDotLayout.setLayoutParams(redDotParams);
                redDotLayout.setVisibility(View.VISIBLE);
                EventBus.getDefault().post(new RedDotEvent(true));
            } else {
                redDotLayout.setVisibility(View.GONE);
            }
        }
    }

    // 点唱红点状态
    public void setRadioRedDotVisible(boolean visible) {

        // Shows a bare 8dp dot by resizing the icon. Unlike setRedDotCount, it does not check
        // mHasRedDot and does not post a RedDotEvent.
        if (visible) {
            RelativeLayout.LayoutParams redDotParams = (RelativeLayout.LayoutParams) redDotLayout.getLayoutParams();
            RelativeLayout.LayoutParams redDotIconParams = (RelativeLayout.LayoutParams) mRedDotIv.getLayoutParams();
            mRedDotIv.setBackgroundResource(R.drawable.kg_red_dot_single_number);
            redDotIconParams.width = DisplayUtils.dipToPx(8);
            redDotIconParams.height = DisplayUtils.dipToPx(8);
            mRedDotIv.setLayoutParams(redDotIconParams);
            redDotParams.rightMargin = DisplayUtil.dipToPx(getContext(), 4);
            redDotLayout.setLayoutParams(redDotParams);
            redDotLayout.setVisibility(View.VISIBLE);
        } else {
            redDotLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 设置本地tab的下载按钮红点
     */
    public void setRadioDownLoadRedDotVisible(boolean visible) {
        // Uses the separate download dot view, so it can be shown at the same time as the numeric
        // red dot.
        if (visible) {
            RelativeLayout.LayoutParams redDotParams = (RelativeLayout.LayoutParams) downloadRedDotIcon.getLayoutParams();
            downloadRedDotIcon.setBackgroundResource(R.drawable.kg_red_dot_single_number);
            redDotParams.width = DisplayUtils.dipToPx(8);
            redDotParams.height = DisplayUtils.dipToPx(8);
            downloadRedDotIcon.setLayoutParams(redDotParams);
            downloadRedDotIcon.setVisibility(View.VISIBLE);
        } else {
            downloadRedDotIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateSkin() {
        refreshSkin();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
    }

    /**
     * Shrinks the count to 11dp while the spinner is visible. removeScanningView and
     * setCountTvType put it back to 12dp.
     */
    public void addScanningView() {
        if (mLoadingIv != null) {
            mLoadingIv.setVisibility(View.VISIBLE);
        }
        if (mCountTv != null) {
            mCountTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        }
    }

    public void removeScanningView() {
        if (mLoadingIv != null) {
            mLoadingIv.setVisibility(View.GONE);
        }
        if (mCountTv != null) {
            mCountTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        }
        // Scanning may have changed the state this icon reflects, so it is rechecked when scanning
        // ends.
        updateExceptionIcon();
    }

    private void updateCountColor() {
        if (mCountTv != null) {
            int skinColor = SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT);
            // Example: on a light skin the PRIMARY_TEXT color is drawn at 30% alpha, on other
            // skins at 40%.
            int color = SkinColorUtils.withAlpha(skinColor, SkinUtils.isLightSkin() ? 0.3F : 0.4F);
            mCountTv.setTextColor(color);
        }
    }

    public void setEntryType(int type) {
        entryType = type;
    }

    public int getEntryType() {
        return entryType;
    }

    /**
     * Only entries whose entryType is TYPE_EXCEPTION react. For them the icon is visible exactly
     * while the cloud state reporter says it is available.
     */
    public void updateExceptionIcon() {
        if (entryType == TYPE_EXCEPTION && exceptionIcon != null) {
            boolean update = CloudStateReporter.getInstance().isAvailable();
            exceptionIcon.setVisibility(update ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 暂停转动
     */
    public void stopRotate() {
        // Clearing visibleFlag makes isShowing false. From then on, startRotate,
        // showLoadingAnimation and delayHideLoading take their non-animated branches, since
        // nothing here sets the flag back to true.
        visibleFlag = false;
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        if (loadStatusIcon != null) {
            // Resets the glyph to upright so a cancelled spin does not leave it tilted.
            loadStatusIcon.setRotation(0);
        }
    }

    /**
     * 设置下载状态
     */
    public void setLoadingStatus(int status) {
        // Each branch compares against the previous status, which is why loadingStatus is only
        // updated at the end. From idle, going to 1 shows the badge and animates it in (the
        // rotation starts when that animation ends). Going to 0 or a pause is applied directly.
        if (loadingStatus == 0) {
            if (status == 1) {
                setLoadingStatusView(status);
                showLoadingAnimation();
            } else {
                setLoadingStatusView(status);
            }
        } else if (loadingStatus == 1) {
            if (status == 0) {
                delayHideLoading();
            } else if (status == 1) {
                startRotate();
            } else {
                setLoadingStatusView(status);
            }
        } else {
            // From a paused state every status is applied directly. So a pause-to-1 change shows
            // the downloading icon without the show animation or the rotation.
            setLoadingStatusView(status);
        }

        loadingStatus = status;
    }

    /**
     * 判断当前控件是否显示
     * */
    private boolean isShowing() {
        return visibleFlag;
    }

    private void setLoadingStatusView(int status) {
        if (status == 0) {
            // While a hide animation is pending or running, its end listener will set GONE, so
            // this update is skipped to let the animation finish.
            if (isHiding) {
                return;
            }
            loadStatusLayout.setVisibility(GONE);
        } else {
            if (status == 1) {
                loadStatusIcon.setImageResource(R.drawable.kg_download_entry_downloading_status_icon);
            } else {
                // A paused status stops the spin first. This also clears visibleFlag through
                // stopRotate.
                stopRotate();
                loadStatusIcon.setImageResource(R.drawable.kg_download_entry_pause_status_icon);
            }
            updateStatusIconFilter();
            // Scale and alpha are reset to 1 because a show or hide animation may have left them
            // at a partial value.
            loadStatusLayout.setScaleX(1f);
            loadStatusLayout.setScaleY(1f);
            loadStatusLayout.setAlpha(1f);
            loadStatusLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * Starts the spin only if none is running, so repeated status-1 updates do not stack
     * animators. When not showing, it falls back to the static downloading view.
     */
    private void startRotate() {
        if (isShowing()) {
            // 判断是否在执行动画
            if (rotateAnimator == null || !rotateAnimator.isRunning()) {
                createRotateAnimator();
                rotateAnimator.start();
            }
        } else {
            setLoadingStatusView(1);
        }
    }

    private void showLoadingAnimation() {
        if (isShowing()) {
            // 判断是否在执行动画
            if (showAnimator == null || !showAnimator.isRunning()) {
                createShowAnimator();
                // The rotation is chained after the pop-in: when the show animation ends, an Rx
                // emission is delayed and delivered on the main thread, where startRotate runs.
                showAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        Observable.just("").
                                subscribeOn(Schedulers.io()).
                                delay(200, TimeUnit.MICROSECONDS).
                                observeOn(AndroidSchedulers.mainThread()).
                                subscribe(new Action1<String>() {
                                    @Override
                                    public void call(String o) {
                                        startRotate();
                                    }
                                });
                    }
                });
                showAnimator.start();
            }
        } else {
            setLoadingStatusView(1);
        }
    }

    /**
     * Waits 500 ms before shrinking the badge away. Because isHiding is set before the wait, a
     * second status-0 call cannot schedule another hide. The flag is cleared only in the hide
     * animator's end listener.
     */
    private void delayHideLoading() {
        if (isShowing()) {
            if (isHiding) return;
            isHiding = true;
            Observable.just("").
                    subscribeOn(Schedulers.io()).
                    delay(500, TimeUnit.MILLISECONDS).
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new Action1<String>() {
                        @Override
                        public void call(String o) {
                            // The hide animator is built inside the main-thread callback, so it
                            // animates the badge from full size even if it had been set back to
                            // full size in the meantime.
                            createHideAnimator();
                            hideAnimator.start();
                        }
                    });
        } else {
            setLoadingStatusView(0);
        }
    }

    /**
     * 更新下载图标状态
     */
    private void refreshStatusColors() {
        updateLoadStatusBackground();
        updateStatusIconFilter();
    }

    /**
     * 更新下载按钮背景
     */
    private void updateLoadStatusBackground() {
        int statusBgColor;
        if (SkinUtils.isPlainSkin() || SkinUtils.isDarkSkin()) {
            statusBgColor = SkinColorUtils.withAlpha(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET), 0.1f);
        } else {
            statusBgColor = SkinManager2.getInstance().getColor(SkinColorType.LINE);
        }
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(statusBgColor);
        if (loadStatusLayout != null) {
            loadStatusLayout.setBackgroundDrawable(drawable);
        }
    }

    /**
     * 更新下载图标IconFilter
     */
    private void updateStatusIconFilter() {
        if (loadStatusIcon == null) return;
        int color = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        ColorFilter colorFilter = SkinManager2.createColorFilter(color);
        loadStatusIcon.setColorFilter(colorFilter);
    }

    /**
     * Pops the badge in over 200 ms by scaling both axes and fading alpha from 0 to 1 together.
     */
    private void createShowAnimator() {
        showAnimator = new AnimatorSet();
        showAnimator.setDuration(200);
        showAnimator.setInterpolator(new EaseInterpolator2());
        ObjectAnimator animX = ObjectAnimator.ofFloat(loadStatusLayout, "scaleX", 0f, 1f);
        ObjectAnimator animY = ObjectAnimator.ofFloat(loadStatusLayout, "scaleY", 0f, 1f);
        ObjectAnimator animAlpha = ObjectAnimator.ofFloat(loadStatusLayout, "alpha", 0f, 1f);
        showAnimator.playTogether(animX, animY, animAlpha);
    }

    /**
     * The reverse of the show animation, over 400 ms. The end listener clears isHiding and sets
     * the layout to GONE, which finishes the hide started by delayHideLoading.
     */
    private void createHideAnimator() {
        hideAnimator = new AnimatorSet();
        hideAnimator.setDuration(400);
        hideAnimator.setInterpolator(new EaseInterpolator2());
        ObjectAnimator animX = ObjectAnimator.ofFloat(loadStatusLayout, "scaleX", 1f, 0f);
        ObjectAnimator animY = ObjectAnimator.ofFloat(loadStatusLayout, "scaleY", 1f, 0f);
        ObjectAnimator animAlpha = ObjectAnimator.ofFloat(loadStatusLayout, "alpha", 1f, 0f);
        hideAnimator.playTogether(animX, animY, animAlpha);
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isHiding = false;
                loadStatusLayout.setVisibility(GONE);
            }
        });
    }

    /**
     * One full turn every 1000 ms at a constant speed. A repeat count of -1 makes it repeat until
     * stopRotate cancels it.
     */
    private void createRotateAnimator() {
        rotateAnimator = new AnimatorSet();
        rotateAnimator.setDuration(1000);
        ObjectAnimator anim = ObjectAnimator.ofFloat(loadStatusIcon, "rotation", 0f, 360f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(-1);
        rotateAnimator.playTogether(anim);
    }

    /**
     * Both startSplashAnim and restartSplashAnim only cancel the icon view's animators, while
     * stopSplashAnim calls hide on it.
     */
    public void startSplashAnim() {
        if (imageView != null) {
            imageView.cancelAnimators();
        }
    }

    public void stopSplashAnim() {
        if (imageView != null) {
            imageView.hide();
        }
    }

    public void restartSplashAnim() {
        if (imageView != null) {
            imageView.cancelAnimators();
        }
    }

    public boolean isSplashRunning() {
        if (imageView != null) {
            return imageView.isAnimating();
        }
        return false;
    }

    /**
     * Uses the same skin rules as updateIconImage, but for any ImageView, resource and skin key
     * passed in. A null key uses the plain resource, and an iconRes of zero or below leaves the
     * view untouched.
     */
    public void applyIconSkin(ImageView iconImg, int iconRes, String skinKey) {
        if (iconRes > 0) {
            boolean isDefaultSkin = SkinUtils.isDefaultSkin();
            if (skinKey == null) {
                iconImg.setImageResource(iconRes);
            } else {
                Drawable subDrawable = null;
                if (isDefaultSkin) {
                    subDrawable = getResources().getDrawable(iconRes);
                } else {
                    subDrawable = SkinManager2.getInstance().getDrawable(skinKey, iconRes).mutate();
                }
                if (SkinUtils.isColorfulSkin() || !SkinUtils.hasSkinImage()) {
                    subDrawable.setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.LOCAL_TEXT), PorterDuff.Mode.SRC_IN);
                }
                iconImg.setImageDrawable(subDrawable);
            }
            if (SkinUtils.isDarkSkin() || SkinUtils.isTransparentSkin()) {
                iconImg.setColorFilter(
                        new PorterDuffColorFilter(SkinManager2.getInstance().getColor(SkinColorType.LOCAL_TEXT),
                                PorterDuff.Mode.SRC_IN));
            } else {
                if (isDefaultSkin) {
                    iconImg.setColorFilter(
                            new PorterDuffColorFilter(SkinManager2.getInstance().getColor(SkinColorType.LOCAL_TEXT),
                                    PorterDuff.Mode.SRC_IN));
                } else if (SkinUtils.isColorfulSkin()) {
                    iconImg.setColorFilter(
                            new PorterDuffColorFilter(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET),
                                    PorterDuff.Mode.SRC_IN));
                } else {
                    iconImg.setColorFilter(null);
                }
            }
        }
    }

    public void setCountTxtForCloud(final int count) {
        // A guide text is only considered with a valid user and the cloud feature on. Otherwise
        // the plain numeric count is shown right away.
        if (UserPrefs.hasValidUser() && MusicCloudHelper.isCloudEnabled()) {
            Observable.just(count)
                    .map(new Func1<Integer, String>() {
                        @Override
                        public String call(Integer count) {
                            // The preference read and the network check run on the io scheduler.
                            // An empty result means the guide is off, so the callback shows the
                            // numeric count instead.
                            boolean showProGuideCloudBackup = CloudPlaylistPrefs.getInstance()
                                    .readBoolean("key_show_mine_musiccloud_guide_splash", true);
                            if (showProGuideCloudBackup) {
                                return !com.zaltatro.android.musiccloud.MusicCloudManager.getInstance().isWifiAvailable() ? "收藏也能上传备份"
                                        : "自动备份，安全省心";
                            } else {
                                return "";
                            }
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String guildText) {
                            if(TextUtils.isEmpty(guildText)) {
                                setCountTvType(true);
                                setCountTxt(count);
                            } else {
                                // The guide text uses the default typeface and is written directly
                                // to mCountTv, so setCountTxt's clamping and exception-icon check
                                // are skipped. getCountTxt will then return 0.
                                setCountTvType(false);
                                mCountTv.setText(guildText);
                            }
                        }
                    });
        } else {
            setCountTvType(true);
            setCountTxt(count);
        }
    }

    /**
     * Both branches reset the size to 12dp, which also undoes the 11dp set by addScanningView.
     */
    public void setCountTvType(boolean useDinMedium) {
        if (useDinMedium) {
            mCountTv.setTypeface(ManropeMediumFont.getInstance().getTypeface());
        } else {
            mCountTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
        mCountTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
    }
}
