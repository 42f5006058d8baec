/*
 * Turns numeric member and level codes from comment data into a level type and a style type. From
 * those two codes it picks a badge drawable, shows or hides icon views, and sets the nickname
 * colour, weight and boldness. It can also attach a MusicFeeClickListener that starts a purchase
 * or fee flow on tap. The static resolvers hold no state. The instance keeps lazily loaded
 * drawables, colour flags set before binding and a trace flag, so reusing one instance shares
 * these across every bind call.
 */
package com.zaltatro.android.app.common.comment.helper;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.android.app.common.comment.event.CommentRefreshEvent;
import com.zaltatro.android.app.common.comment.widget.CommentUserNameTextView;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.useraccount.entity.SvipExtInfo;
import com.zaltatro.common.useraccount.utils.UserAccountCleaner;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.musicfees.MusicFeeDispatcher;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

import de.greenrobot.event.EventBus;

/**
 * 评论模块共享等级徽章工具类：
 * 1. 提供等级类型计算静态方法
 * 2. 提供等级图标/昵称样式绑定方法
 * 3. 追踪会员身份标识
 * 4. MusicFeeClickListener 点击监听
 */
public class CommentLevelBadge {

    private Drawable vipLevelDrawable = null;
    private Drawable superLevelDrawable = null;
    /**
     * Loaded by getFallbackDrawable on first use, then returned for every later bind on this
     * instance.
     */
    private Drawable fallbackDrawable = null;
    private Drawable normalLevelDrawable = null;
    private Drawable goldLevelDrawable = null;
    private Drawable silverLevelDrawable = null;
    private Drawable otherLevelDrawable = null;
    private Drawable plainLevelDrawable = null;
    private Drawable extraLevelDrawable = null;
    private Drawable specialDrawable = null;

    private int highlightColor = 0xFFFF3F40;
    /**
     * -1 marks the comment-name colour as not yet fetched; see getNameTextColor.
     */
    private int cachedTextColor = -1;
    private boolean useTranslucentTextColor = false;
    /**
     * Checked before the cached colour in getNameTextColor; when both flags are set, the primary
     * colour wins over the translucent one.
     */
    private boolean usePrimaryTextColor = false;
    /**
     * Set after the first identity trace, so traceIdentity reports at most once per instance.
     */
    private boolean hasTraced = false;
    /**
     * While null, traceIdentity reports nothing.
     */
    private String identityTag = null;

    public CommentLevelBadge() {}

    public CommentLevelBadge(String tag) {
        this.identityTag = tag;
    }

    public void setIdentityTag(String tag) {
        this.identityTag = tag;
    }

    public void setPrimaryTextColorEnabled(boolean enabled) {
        this.usePrimaryTextColor = enabled;
    }

    /**
     * 综合计算等级显示类型：第三个参数为 1 时，类型 2 提升为 6
     */
    public static int resolveLevelType(int vipType, int importantLevel, int vipFlag) {
        // Example: arguments (1, 5, 1) give 2 from resolveLevelTypeWithStatus, because type 1 has
        // a positive second argument. The third argument is 1, so the result becomes 6. Arguments
        // (1, 0, 1) give 1, which is not promoted.
        int result = resolveLevelTypeWithStatus(vipType, importantLevel, vipFlag);
        if (result == 2 && vipFlag == 1) {
            return 6;
        }
        return result;
    }

    /**
     * 绑定等级图标（带 padding 调整版本）
     */
    public void bindLevelIconWithPadding(LinearLayout container, ImageView iconView, int importantLevel, int vipType, int vipFlag, SvipExtInfo extInfo) {
        // A null icon returns at once, so the container padding is left untouched as well.
        if (iconView == null) return;
        // vipFlag is passed first and vipType third. vipType therefore acts as the status: 2 or 3
        // forces type 6, and 1 promotes a 2 to 6.
        int levelType = resolveLevelType(vipFlag, importantLevel, vipType);
        // A vipType of 1 or 3 gives style 5. Otherwise importantLevel 1 or 2 gives 3, 3 or 4 gives
        // 4, and anything else gives -2.
        int styleType = getNameStyleType(importantLevel, vipType);

        // Passing this test does not guarantee a drawable. Level 1 with style -2 gets null from
        // getLevelDrawable, which is handled just below.
        if (isVipOrSpecial(levelType, styleType)) {
            ViewGroup.LayoutParams lp;
            Drawable drawable = getLevelDrawable(levelType, styleType, false, extInfo);
            if (drawable == null) {
                iconView.setVisibility(View.GONE);
                return;
            }
            iconView.setVisibility(View.VISIBLE);
            int w = drawable.getIntrinsicWidth();
            iconView.setImageDrawable(drawable);
            lp = iconView.getLayoutParams();
            // The icon slot is the drawable's intrinsic width plus 10dp in pixels.
            lp.width = w + DisplayUtils.dp2px(10.0f);

            Resources res = KGCommonApplication.getContext().getResources();
            // Right padding is the b3c dimension minus 5dp. It is applied only when a badge is
            // shown; the hidden branches leave the container padding as it was.
            int paddingRight = res.getDimensionPixelSize(R.dimen.b3c) - DisplayUtils.dp2px(5.0f);
            container.setPadding(container.getPaddingLeft(), container.getPaddingTop(), paddingRight, container.getPaddingBottom());

            iconView.setLayoutParams(lp);
            // This uses the int-flag constructor with flag 1, which on click takes the same
            // purchase branches as the boolean true variant.
            iconView.setOnClickListener(new MusicFeeClickListener(null, 202907, levelType, styleType, 1));
        } else {
            iconView.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定等级图标（不带 padding 调整版本）
     */
    public void bindLevelIcon(ImageView iconView, int importantLevel, int vipType, int vipFlag, SvipExtInfo extInfo) {
        if (iconView == null) return;
        // Type resolution is the same as in bindLevelIconWithPadding.
        int levelType = resolveLevelType(vipFlag, importantLevel, vipType);
        int styleType = getNameStyleType(importantLevel, vipType);

        if (isVipOrSpecial(levelType, styleType)) {
            Drawable drawable = getLevelDrawable(levelType, styleType, false, extInfo);
            if (drawable == null) {
                iconView.setVisibility(View.GONE);
                return;
            }
            iconView.setVisibility(View.VISIBLE);
            int w = drawable.getIntrinsicWidth();
            iconView.setImageDrawable(drawable);
            ViewGroup.LayoutParams lp = iconView.getLayoutParams();
            // The width is exactly the intrinsic width, with no extra slot and no padding change.
            // No click listener is set here, so a listener attached earlier to this view is kept.
            lp.width = w;
            iconView.setLayoutParams(lp);
        } else {
            iconView.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定用户昵称视图（全量参数）
     */
    public void bindUserNameViews(int vipType, int importantLevel, ImageView levelIcon, ImageView specialIcon,
                                  CommentUserNameTextView nameText, TextView tip, TextView sexTag,
                                  View levelClickArea, View card, View leftIndicator,
                                  boolean highlightFlag, int playCount, boolean boldForPlayCount,
                                  boolean bold, SvipExtInfo extInfo) {
        // playCount is the third argument of both resolvers. Values 2 or 3 force level type 6, and
        // values 1 or 3 force style 5, whatever vipType holds.
        int resolvedLevelType = resolveLevelTypeWithStatus(vipType, importantLevel, playCount);
        int styleType = getNameStyleType(importantLevel, playCount);

        applyNameStyle(resolvedLevelType, styleType, levelIcon, specialIcon, nameText, tip, sexTag,
                levelClickArea, card, leftIndicator, highlightFlag, boldForPlayCount, bold, extInfo);
    }

    /**
     * 绑定用户昵称视图（简化版，不带 specialIcon / sexTag / leftIndicator）
     */
    public void bindUserNameViewsSimple(int vipType, int importantLevel, ImageView levelIcon,
                                         CommentUserNameTextView nameText, TextView tip,
                                         View card, boolean highlightFlag, int playCount,
                                         boolean boldForPlayCount, boolean bold, SvipExtInfo extInfo) {
        // Passing null for specialIcon, sexTag and the card slot makes adjustCommentLayout return
        // without touching layout.
        bindUserNameViews(vipType, importantLevel, levelIcon, null, nameText, tip, null,
                card, null, null, highlightFlag, playCount, boldForPlayCount, bold, extInfo);
    }

    /**
     * 绑定等级图标
     */
    public void bindIconWithLevel(int vipType, int importantLevel, ImageView levelIcon,
                                   ImageView playCountIcon, int playCount, boolean highlightFlag,
                                   SvipExtInfo extInfo) {
        // resolveVipType takes playCount as its second argument: 2 or 3 give 6. Otherwise vipType
        // 1 to 4 gives 1, 6 gives 2, and anything else gives -1. importantLevel only affects the
        // style type here.
        int resolvedLevelType = resolveVipType(vipType, playCount);
        int styleType = getNameStyleType(importantLevel, playCount);
        bindIconOnly(resolvedLevelType, styleType, levelIcon, playCountIcon, highlightFlag, extInfo);
    }

    /**
     * 仅绑定图标（不处理文字样式）
     */
    public void bindIconOnly(int levelType, int styleType, ImageView iconView, ImageView singerTag,
                              boolean highlightFlag, SvipExtInfo extInfo) {
        // Hides the companion tag and forces the icon and its ViewGroup parent visible. iconView
        // must not be null.
        if (singerTag != null) singerTag.setVisibility(View.GONE);
        if (iconView.getParent() instanceof ViewGroup) {
            ((ViewGroup) iconView.getParent()).setVisibility(View.VISIBLE);
        }
        iconView.setVisibility(View.VISIBLE);
        // The three-argument constructor leaves isVip false and clickFlag 0, so a tap goes
        // straight to MusicFeeDispatcher.dispatch. Type -1 means no refresh event is posted.
        iconView.setOnClickListener(new MusicFeeClickListener(null, 2029, -1));
        // highlightFlag is the returnLevel2 flag, so only true yields the default badge when no
        // other rule matches. A null result leaves the icon visible but empty.
        iconView.setImageDrawable(getLevelDrawable(levelType, styleType, highlightFlag, extInfo));
    }

    // ========== 核心内部方法 ==========

    private void applyNameStyle(int levelType, int styleType,
                                ImageView levelIcon, ImageView specialIcon,
                                CommentUserNameTextView nameText, TextView tip, TextView sexTag,
                                View levelClickArea, View card, View leftIndicator,
                                boolean highlightFlag, boolean boldForPlayCount, boolean bold, SvipExtInfo extInfo) {
        // Clears any activated state left by an earlier bind on this view.
        nameText.setActivated(false);

        if (tip != null) {
            // Visibility follows the text the tip already holds, so that text must be set before
            // this call.
            tip.setVisibility(!TextUtils.isEmpty(tip.getText()) ? View.VISIBLE : View.GONE);
            tip.setTextColor(CommentSkinColors.getPrimaryTextAlpha65());
        }

        // Style 1 is Typeface.BOLD. This default is replaced in both branches below according to
        // bold.
        nameText.setTypeface(Typeface.defaultFromStyle(1));
        if (levelClickArea != null) {
            // The click area is hidden on every call; only the non-badge branch also clears its
            // listener.
            levelClickArea.setVisibility(View.GONE);
        }

        if (isVipOrSpecial(levelType, styleType)) {
            levelIcon.setVisibility(View.VISIBLE);
            levelIcon.setImageDrawable(getLevelDrawable(levelType, styleType, false, extInfo));
            // Trace id is 202905 for level types 2 and 6, 202904 for style 3, 4 or 5, and 202906
            // otherwise. The boolean constructor sets isVip true, so a tap can start a purchase.
            levelIcon.setOnClickListener(new MusicFeeClickListener(null, getTraceEventId(levelType, styleType), levelType, styleType, true));

            // The colour is forced only when skinning is on; otherwise the view keeps its current
            // colour.
            if (nameText.isSkinEnabled()) {
                nameText.setTextColor(getNameTextColor());
            }

            if (nameText instanceof CommentUserNameTextView) {
                // Skin-driven colour changes are turned off for bold names and on for normal ones.
                nameText.setChangeTextColorBySkin(!bold);
            }

            nameText.setTypeface(Typeface.defaultFromStyle(bold ? 1 : 0));

            // The name takes the free width (weight 1) and the badge keeps its own size (weight
            // 0).
            setLinearWeights(nameText, levelIcon);
            // Reported only in the badge branch.
            traceIdentity();

            // hasTip comes from the same empty-text test that set the tip's visibility above.
            adjustCommentLayout(specialIcon, card, leftIndicator, sexTag,
                    tip != null && !TextUtils.isEmpty(tip.getText()));
        } else {
            nameText.setTypeface(Typeface.defaultFromStyle(bold ? 1 : 0));
            if (levelClickArea != null) {
                // Drops any listener left from an earlier bind on this view.
                levelClickArea.setOnClickListener(null);
            }
            levelIcon.setVisibility(View.GONE);
            if (nameText.isSkinEnabled()) {
                nameText.setTextColor(getNameTextColor());
            }

            if (nameText instanceof CommentUserNameTextView) {
                nameText.setChangeTextColorBySkin(!bold);
            }

            adjustCommentLayout(specialIcon, card, leftIndicator, sexTag,
                    tip != null && !TextUtils.isEmpty(tip.getText()));
        }
    }

    /**
     * Level type is checked before style. Examples: (2, 5) gives 202905, (1, 5) gives 202904 and
     * (1, -2) gives 202906.
     */
    public static int getTraceEventId(int levelType, int styleType) {
        if (isVipOrSuper(levelType)) return 202905;
        return isHighLevel(styleType) ? 202904 : 202906;
    }

    private void adjustCommentLayout(ImageView specialIcon, View card, View leftIndicator,
                                      TextView sexTag, boolean hasTip) {
        // All four views are required; if any is null the layout is left unchanged.
        if (specialIcon == null || card == null || leftIndicator == null || sexTag == null) return;
        if (hasTip) {
            // With a tip the indicator gets 13dp top padding, WRAP_CONTENT height (-2) and top
            // gravity (48). The icon is pinned to the parent top, since -1 is RelativeLayout.TRUE.
            leftIndicator.setPadding(0, DisplayUtils.dip2px(KGApplication.getContext(), 13.0f), 0, 0);
            // These casts require leftIndicator and card to sit in a LinearLayout and specialIcon
            // in a RelativeLayout; any other parent throws ClassCastException.
            LinearLayout.LayoutParams leftLp = (LinearLayout.LayoutParams) leftIndicator.getLayoutParams();
            leftLp.height = -2;
            leftLp.gravity = 48;
            leftIndicator.setLayoutParams(leftLp);
            RelativeLayout.LayoutParams iconLp = (RelativeLayout.LayoutParams) specialIcon.getLayoutParams();
            iconLp.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
            specialIcon.setLayoutParams(iconLp);
            sexTag.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams cardLp = (LinearLayout.LayoutParams) card.getLayoutParams();
            cardLp.height = DisplayUtils.dip2px(KGApplication.getContext(), 55.0f);
            card.setLayoutParams(cardLp);
        } else {
            // Without a tip: no indicator padding, vertical-centre gravity (16), the top rule
            // removed (0), centre-vertical added, and 2dp top padding on sexTag. The indicator
            // height keeps whatever the tip branch last set.
            leftIndicator.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams leftLp = (LinearLayout.LayoutParams) leftIndicator.getLayoutParams();
            leftLp.gravity = 16;
            leftIndicator.setLayoutParams(leftLp);
            RelativeLayout.LayoutParams iconLp = (RelativeLayout.LayoutParams) specialIcon.getLayoutParams();
            iconLp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            iconLp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            specialIcon.setLayoutParams(iconLp);
            sexTag.setPadding(0, DisplayUtils.dip2px(KGApplication.getContext(), 2.0f), 0, 0);
            LinearLayout.LayoutParams cardLp = (LinearLayout.LayoutParams) card.getLayoutParams();
            // Same 55dp card height as the tip branch.
            cardLp.height = DisplayUtils.dip2px(KGApplication.getContext(), 55.0f);
            card.setLayoutParams(cardLp);
        }
    }

    /**
     * A view whose params are not LinearLayout params is left as it is.
     */
    private void setLinearWeights(TextView nameText, ImageView iconView) {
        ViewGroup.LayoutParams textLp = nameText.getLayoutParams();
        if (textLp != null && textLp instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) textLp).weight = 1;
        }
        ViewGroup.LayoutParams iconLp = iconView.getLayoutParams();
        if (iconLp != null && iconLp instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) iconLp).weight = 0;
        }
    }

    /**
     * Checks run in a fixed order: level 6, style 5, level 2, style 3 or 4, then the returnLevel2
     * default. For example, level 2 with style 5 returns the special drawable, not the VIP badge.
     * Level 1 with style -2 and returnLevel2 false returns null.
     */
    private Drawable getLevelDrawable(int levelType, int styleType, boolean returnLevel2, SvipExtInfo extInfo) {
        if (levelType == 6) {
            return UserAccountCleaner.getSvipBadgeDrawable(extInfo);
        } else if (styleType == 5) {
            return getSpecialDrawable();
        } else if (levelType == 2) {
            return UserAccountCleaner.getVipBadgeDrawable(extInfo);
        } else if (styleType == 3 || styleType == 4) {
            return getFallbackDrawable();
        } else if (returnLevel2) {
            return UserAccountCleaner.getDefaultBadgeDrawable(extInfo);
        }
        return null;
    }

    private Drawable getFallbackDrawable() {
        if (fallbackDrawable == null) {
            Resources res = KGApplication.getContext().getResources();
            // Loaded once through Resources.getDrawable; every later call on this instance returns
            // that same Drawable object.
            fallbackDrawable = res.getDrawable(R.drawable.e48);
        }
        return fallbackDrawable;
    }

    private Drawable getSpecialDrawable() {
        if (specialDrawable == null) {
            Resources res = KGApplication.getContext().getResources();
            specialDrawable = res.getDrawable(R.drawable.e4k);
        }
        return specialDrawable;
    }

    private int getNameTextColor() {
        // Precedence is the primary colour, then the primary colour at alpha 153 (60% of 255),
        // then the comment-name colour.
        if (usePrimaryTextColor) {
            return SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT);
        }
        if (useTranslucentTextColor) {
            return CommentSkinColors.getSkinColorWithAlpha(SkinColorType.PRIMARY_TEXT, 153);
        }
        // The starting value -1 triggers the first fetch from CommentSkinColors.
        if (cachedTextColor < 0) {
            cachedTextColor = CommentSkinColors.getCommentNameColor(
                    "skin_comment_name", R.color.skin_comment_name);
        }
        return cachedTextColor;
    }

    public void setTranslucentTextColor(boolean useIt) {
        this.useTranslucentTextColor = useIt;
    }

    /**
     * 追踪用户身份标识（每个实例只上报一次）
     */
    private void traceIdentity() {
        // With no tag the flag stays false, so a tag supplied later still gets its one report.
        if (identityTag == null) return;
        if (hasTraced) return;
        // Queues a single VIP_IDENTITY_BADGE trace carrying the tag and fixed label values.
        BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.VIP_IDENTITY_BADGE)
                .put("svar1", identityTag)
                .put("ft", "会员身份标识")
                .put("fs", "成功"));
        hasTraced = true;
    }

    // ========== 辅助判断（静态工具方法） ==========

    public static boolean isCurrentUser(String userId) {
        // With no valid user nothing can match. A null or blank id gives false. Otherwise the
        // trimmed id must equal the user id as a string, so " 123 " matches user 123.
        if (!UserPrefs.hasValidUser()) return false;
        String trimmed = userId == null ? null : userId.trim();
        if (trimmed == null || trimmed.length() < 1) return false;
        return trimmed.equals(String.valueOf(UserPrefs.getValidUserId()));
    }

    public static int resolveVipType(int vipType, int importantLevel) {
        // The second argument overrides vipType. Examples: (1, 3) gives 6, (6, 0) gives 2, (4, 0)
        // gives 1 and (5, 0) gives -1.
        if (importantLevel == 2 || importantLevel == 3) return 6;
        if (vipType == 1 || vipType == 2 || vipType == 3 || vipType == 4) return 1;
        else if (vipType == 6) return 2;
        return -1;
    }

    public static int resolveLevelTypeWithStatus(int vipType, int importantLevel, int status) {
        // Unlike resolveVipType, types 1 to 4 give 2 when importantLevel is positive and 1
        // otherwise. Examples: (3, 2, 0) gives 2, (3, 0, 0) gives 1 and (5, 9, 3) gives 6.
        if (status == 2 || status == 3) return 6;
        if (vipType == 1 || vipType == 2 || vipType == 3 || vipType == 4) return importantLevel <= 0 ? 1 : 2;
        else if (vipType == 6) return 2;
        return -1;
    }

    public static boolean isValidLevel(int vipType) {
        // True for any positive value except 1 and 2, such as 3 or 6; zero and negatives give
        // false.
        return vipType > 0 && vipType != 1 && vipType != 2;
    }

    public static int getNameStyleType(int vipType, int importantLevel) {
        // The second argument has priority. Examples: (1, 3) gives 5, (1, 0) gives 3, (4, 0) gives
        // 4 and (5, 0) gives -2.
        if (importantLevel == 1 || importantLevel == 3) return 5;
        else if (vipType == 1 || vipType == 2) return 3;
        else if (vipType == 3 || vipType == 4) return 4;
        return -2;
    }

    public static boolean isVipOrSpecial(int vipType, int importantLevel) {
        // Level types 1, 2 or 6, or style types 3, 4 or 5, count. For example, level -1 with style
        // -2 gives false.
        return vipType == 2 || vipType == 1 || importantLevel == 4 || importantLevel == 3 || vipType == 6 || importantLevel == 5;
    }

    private static boolean isHighLevel(int vipType) {
        // Style types 3, 4 and 5 are high. On click they pick the music purchase, and they choose
        // trace id 202904.
        return vipType == 4 || vipType == 3 || vipType == 5;
    }

    public static boolean isVipUser(int importantLevel, int playCount) {
        // 6 is true on its own. Otherwise both values must be positive, so (1, 0) is false and (1,
        // 1) is true.
        if (importantLevel == 6) return true;
        else if (importantLevel > 0 && playCount > 0) return true;
        return false;
    }

    public static boolean isSpecialGroup(int vipType) {
        return vipType == 2 || vipType == 3;
    }

    private static boolean isVipOrSuper(int vipType) {
        // Level types 2 and 6 start the VIP purchase on click and get trace id 202905.
        return vipType == 2 || vipType == 6;
    }

    public static boolean isTypeOneOrThree(int vipType) {
        return vipType == 1 || vipType == 3;
    }

    // ========== MusicFeeClickListener 内部类 ==========

    public static class MusicFeeClickListener implements View.OnClickListener {
        private int levelType = 0;
        private String tag = null;
        private int resourceId = -1;
        /**
         * The style type tested by isHighLevel on click. The default -1 is never high.
         */
        private int comparedType = -1;
        private boolean isVip = false;
        /**
         * Only the five-int constructor sets this. A value of 1 opens the same purchase branches
         * as isVip true; any other value uses plain dispatch.
         */
        private int clickFlag;

        public MusicFeeClickListener(String tag, int resourceId, int levelType) {
            this.levelType = levelType;
            this.tag = tag;
            this.resourceId = resourceId;
        }

        public MusicFeeClickListener(String tag, int resourceId, int levelType, int comparedType, int clickFlag) {
            this.levelType = levelType;
            this.tag = tag;
            this.resourceId = resourceId;
            this.comparedType = comparedType;
            this.clickFlag = clickFlag;
        }

        public MusicFeeClickListener(String tag, int resourceId, int levelType, int comparedType, boolean isVip) {
            this.levelType = levelType;
            this.tag = tag;
            this.resourceId = resourceId;
            this.comparedType = comparedType;
            this.isVip = isVip;
        }

        /**
         * Order: network check, readiness check, optional VIP purchase, purchase or dispatch, then
         * a refresh event.
         */
        public void checkAndCharge(View view) {
            if (!DisplayUtils.isNetworkAvailable(view.getContext())) {
                ((AbsBaseActivity) view.getContext()).showToast(R.string.c2a);
                return;
            }
            // Failing the UserPrefs readiness check shows the offline dialog, and no fee call is
            // made.
            if (!UserPrefs.isNetworkReady()) {
                DisplayUtils.showOfflineDialog(view.getContext());
                return;
            }
            // The method continues after this call, so the branch below also runs.
            if ((isVip || clickFlag == 1) && isVipOrSuper(levelType)) {
                MusicFeeDispatcher.startVipPurchase(view.getContext(), 1, 0, 0, tag, resourceId, "vip");
            }
            if (isVip || clickFlag == 1) {
                // With isVip true, comparedType 5 starts the music purchase and comparedType -2
                // dispatches.
                if (!isHighLevel(comparedType)) {
                    MusicFeeDispatcher.dispatch(view.getContext(), 1, 0, tag, resourceId, "");
                } else {
                    MusicFeeDispatcher.startVipPurchase(view.getContext(), 1, 0, 0, tag, resourceId, "music");
                }
            } else {
                MusicFeeDispatcher.dispatch(view.getContext(), 1, 0, tag, resourceId, "");
            }
            // Any type other than -1 posts a CommentRefreshEvent once the fee call has been
            // started.
            if (levelType != -1) {
                EventBus.getDefault().post(new CommentRefreshEvent());
            }
        }

        @Override
        public void onClick(View view) {
            // Click-tracking errors are swallowed, so they never stop the fee handling.
            try {
                DataCollector.getInstance().trackClick(view);
            } catch (Throwable e) {}
            checkAndCharge(view);
        }
    }
}
