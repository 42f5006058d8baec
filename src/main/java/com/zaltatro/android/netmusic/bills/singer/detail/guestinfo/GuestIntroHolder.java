/*
 * Fills a singer-detail intro text view with an optional guest header followed by the singer
 * intro. bind assembles one spannable: a nickname line with a VIP icon, auth-info lines from
 * buildAuthItems turned into icon spans by buildAuthInfo, a signature line, then the intro, and
 * caps the visible lines at five plus the measured header lines. The public static builders return
 * CharSequences whose DrawableSpan icons and TouchSpan click handlers report trace events, open a
 * web page or show a tip popup. buildAuthSpans returns the pixel width of its tag images so
 * ellipsizeWithSuffix can shorten the first visible auth line to leave room for them.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.guestinfo;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.helper.CommentLevelBadge;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.common.activity.AbsBaseFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.musiccircle.widget.DrawableSpan;
import com.zaltatro.android.netmusic.bills.singer.detail.drawable.TagDrawable;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.SingerDescSectionItem;
import com.zaltatro.android.netmusic.bills.singer.detail.dialog.ArrowTipPopup;
import com.zaltatro.android.netmusic.bills.singer.detail.widget.text.SpanTouchTextView;
import com.zaltatro.android.netmusic.bills.singer.detail.widget.text.SpanUtils;
import com.zaltatro.android.netmusic.bills.singer.detail.widget.text.TouchSpan;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.userCenter.GuestUserInfoEntity;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.NumberParser;
import com.zaltatro.framework.musicfees.download.FeeIconFactory;
import com.zaltatro.framework.musicfees.download.FeeIconInfo;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Holder for the intro row; introView is created in initViews, so bind must run only after
 * initViews.
 */
public class GuestIntroHolder extends AbsIntroHolder {
    private SpanTouchTextView introView;

    public GuestIntroHolder(DelegateFragment fragment) {
        super(fragment, R.layout.cfo);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Eight lines is only the starting cap; every bind replaces it with its own computed
        // count.
        introView = (SpanTouchTextView) findView(R.id.m25);
        introView.setMaxLines(8);
    }

    /**
     * The guest header is built only when the entity exists, getAge() is 1 and isOnline() is true;
     * otherwise the view shows just the intro label and text with five lines allowed.
     */
    public void bind(SingerDescSectionItem data) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        GuestUserInfoEntity infoEntity = data.getGuestUserInfo();

        // Five lines are reserved for the intro itself; each header line measured below is added
        // on top.
        int lineCount = 5;  // 歌手介绍固定五行
        if(infoEntity!=null && infoEntity.getAge() ==1 && infoEntity.isOnline()){
            // The nickname line, with its VIP icon, is skipped when getUserId() is empty.
            if (!StringUtils.isEmpty(infoEntity.getUserId())) {
                ssb.append(colorSecondary("昵称：")).append(buildNickname(infoEntity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // trackClick failures are swallowed so the trace event below is still
                        // reported.
                        try {
                            DataCollector.getInstance().trackClick(v);
                        } catch (Throwable e) {}
                        reportClick(v);
                    }

                    public void reportClick(View v) {
                        EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.GUEST_VIP_BADGE_CLICK);
                        // The event carries getFollowedFlag() and the fragment's source path so
                        // clicks can be told apart by origin.
                        task.setSvar2(String.valueOf(infoEntity.getFollowedFlag()));
                        task.setSource(GuestIntroHolder.this.fragment.getSourcePath());
                        StatisticsReporter.report(task);
                    }
                })).append("\n");
            }

            // buildAuthInfo returns "" when there are no badges, which the isEmpty check below
            // uses to drop the whole auth block and its label.
            CharSequence auth = buildAuthInfo(getFragment(), introView, infoEntity, new BadgeItem.ActionCallback() {
                @Override
                public void onAction() {
                    EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.GUEST_STUDENT_AUTH_CLICK);
                    task.setSvar2(String.valueOf(infoEntity.getFollowedFlag()));
                    task.setSource(GuestIntroHolder.this.fragment.getSourcePath());
                    StatisticsReporter.report(task);
                }
            });
            if(!android.text.TextUtils.isEmpty(auth)){
                // The label ends with its own newline, so the auth lines start below it and the
                // label counts as a separate measured line.
                ssb.append(colorSecondary("认证信息：\n")).append(auth).append("\n");
            }

            if(!android.text.TextUtils.isEmpty(infoEntity.getBgImage())){
                // The value of getBgImage() is shown under the signature label whenever it is
                // non-empty.
                ssb.append(colorSecondary("个性签名：")).append(infoEntity.getBgImage()).append("\n");
            }
            // The header is measured as plain text, so icon and tag images are ignored when
            // counting lines.
            String content = ssb.toString();
            if(!android.text.TextUtils.isEmpty(content)){
                if(content.contains("\n")){
                    // split drops trailing empty strings, so the final newline after each block
                    // adds no extra line.
                    String[] strings = content.split("\n");
                    if(strings!=null && strings.length>0){
                        for (int i = 0; i < strings.length; i++) {
                            lineCount += measureLines(strings[i]);
                        }
                    }
                }else {
                    lineCount += measureLines(content);
                }
            }
        }
        // The intro is appended after any header, so the header always occupies the top of the
        // text.
        ssb.append(colorSecondary("歌手介绍：")).append(data.getIntro());
        introView.setText(ssb);

        // Example: a one-line nickname, a label plus two auth lines, and no signature add four
        // lines, so the cap becomes 9.
        introView.setMaxLines(lineCount);
        songItemContent.setOnClickListener(data.getOnClickListener());
    }

    /**
     * Estimates wrapped lines by dividing the measured text width by the screen width minus 30dp;
     * empty text counts as 0.
     */
    private int measureLines(String content){
        TextPaint paint = introView.getPaint();
        if(!android.text.TextUtils.isEmpty(content)){
            if(paint!=null){
                float width = paint.measureText(content);
                float screenW = DisplayUtil.getScreenWidth(KGApplication.getContext()) - DisplayUtil.dip2px(KGApplication.getContext(), 30.0f);
                if(width>0){
                    float a = width/screenW;
                    // With screenW 1000, width 1500 gives a=1.5 and b=500, so 2.5 is truncated to
                    // 2; width 2000 gives a=2 and b=0, so 2; width 300 gives 1.3, so 1.
                    float b = width % screenW;
                    return (int)(b==0?a:a+1);
                }
            }
        }
        // Reached only for empty text (0) or when there is no paint or the width is not positive
        // (1).
        return android.text.TextUtils.isEmpty(content) ? 0 : 1;
    }

    /**
     * Builds the user id followed by a space and the VIP icon when one exists; otherwise just the
     * id.
     */
    public static CharSequence buildNickname(final GuestUserInfoEntity infoEntity, final View.OnClickListener callback) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        CharSequence vip = buildVipBadge(infoEntity, callback);
        if(!android.text.TextUtils.isEmpty(vip)){
            ssb.append(infoEntity.getUserId()).append(" ").append(vip);
        }else {
            ssb.append(infoEntity.getUserId());
        }

        return ssb;
    }

    /**
     * Returns a one-character icon span with a click handler, or null when the fee icon is not a
     * VIP icon.
     */
    public static CharSequence buildVipBadge(GuestUserInfoEntity infoEntity, View.OnClickListener callback) {
        FeeIconInfo vipIcon = FeeIconFactory.getFeeIconForUser(infoEntity.getUserFlag(), infoEntity.getOnlineStatus(),
                infoEntity.getAttentionCount(),
                infoEntity.getCreateTime(), infoEntity.getSVIPExtInfo());

        if (vipIcon.isVip()) {
            // The "-" is a placeholder that the DrawableSpan replaces with the icon; the trailing
            // space separates it from whatever follows.
            SpannableString vip = new SpannableString("- ");
            // Falls back to loading getIconRes() when the fee icon has no ready drawable.
            Drawable drawable = vipIcon.getDrawable() != null ? vipIcon.getDrawable()
                    : KGApplication.getContext().getResources().getDrawable(vipIcon.getIconRes());
            // Bounds must be set or DrawableSpan has no size to draw; the intrinsic size keeps the
            // icon's own dimensions.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            vip.setSpan(new DrawableSpan(drawable), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            vip.setSpan(new TouchSpan() {
                public void handleClick(TextView view) {
                    // The fee click listener runs first; the caller's callback, which bind uses
                    // for tracking, runs after it.
                    new CommentLevelBadge.MusicFeeClickListener(null, 2029, -1).onClick(view);
                    if (callback != null) {
                        callback.onClick(view);
                    }
                }

                @Override
                public void onSpanClick(TextView view) {
                    try {
                        DataCollector.getInstance().trackClick(view);
                    } catch (Throwable e) {}
                    handleClick(view);
                }
            }, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return vip;
        }

        return null;
    }

    /**
     * Wraps text in the skin's secondary text color with a 0.7f factor; used for every label in
     * bind.
     */
    public static CharSequence colorSecondary(CharSequence str) {
        SpannableString spannableString = new SpannableString(str);
        spannableString.setSpan(new ForegroundColorSpan(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT, 0.7f)), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 构造认证信息
     */
    public static CharSequence buildAuthInfo(final AbsBaseFragment fragment, TextView textView, GuestUserInfoEntity infoEntity, BadgeItem.ActionCallback callback) {
        // A null entity gives a null list, which the isEmpty check treats like an empty one.
        List<BadgeItem> authBadges = buildAuthItems(fragment, infoEntity, callback);
        if (!CollectionUtils.isEmpty((Collection<?>) authBadges)) {
            SpannableStringBuilder content = new SpannableStringBuilder();
            // The auth tag images are attached only once, after the first item whose visible flag
            // is set.
            boolean alreadyGetAuthSpan = false;
            for (int i = 0; i < authBadges.size(); i++) {
                BadgeItem item = authBadges.get(i);
                if (item != null) {
                    Pair<Integer, CharSequence> authSpanPair = null;
                    if (!alreadyGetAuthSpan) {
                        // In buildAuthItems only the real-name and talent badges set visible, and
                        // at most one of them is added.
                        if(item.visible){
                            authSpanPair = buildAuthSpans(fragment, infoEntity.getRankLevel(),
                                    SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
                        }
                    }
                    // The tag width from buildAuthSpans lets the item text be shortened so text
                    // and tags share a line; with no tags the width is 0 and the text stays whole.
                    String text = "- " + ellipsizeWithSuffix(textView, item.text, authSpanPair != null ? authSpanPair.first : 0);
                    SpannableString iconText = new SpannableString(text);
                    Drawable icon = KGApplication.getContext().getResources().getDrawable(item.iconRes);
                    // Auth icons are forced to 18dp square, the same size ellipsizeWithSuffix
                    // reserves for the icon.
                    int iconSize = DisplayUtil.dip2px(KGApplication.getContext(), 18.0f);
                    icon.setBounds(0, 0, iconSize, iconSize);
                    iconText.setSpan(new DrawableSpan(icon), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (item.callback != null) {
                       // The touch range ends one character short of the text, and items without a
                       // callback get no touch span, leaving them static.
                       iconText.setSpan(new TouchSpan() {
                            public void handleClick(TextView view) {
                                if (item.callback != null) {
                                    item.callback.onAction();
                                }
                            }

                            @Override
                            public void onSpanClick(TextView view) {
                                try {
                                    DataCollector.getInstance().trackClick(view);
                                } catch (Throwable e) {}
                                handleClick(view);
                            }
                        }, 0, text.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    content.append(iconText);
                    // Tags go right after the item's own text, before the line break to the next
                    // item.
                    if (authSpanPair != null) {
                        content.append(authSpanPair.second);
                        alreadyGetAuthSpan = true;
                    }
                    // No newline follows the last item; bind appends that one itself.
                    if (i < authBadges.size() - 1) {
                        content.append("\n");
                    }
                }
            }
            return content;
        }
        return "";
    }

    /**
     * Shortens text to a single line that leaves room for the icon, the tag images of width
     * remixWidth and " ..."; a remixWidth of zero or less returns the text unchanged.
     */
    private static String ellipsizeWithSuffix(TextView textView, String text, int remixWidth) {
        if (remixWidth <= 0) {
            return text;
        }

        int textViewMaxWidth = DisplayUtils.getScreenWidth(KGApplication.getContext()) - DisplayUtils.dip2px(30f);
        // Example: with 18dp at 54px, tags at 120px and " ..." at 30px, 204px are reserved on the
        // screen-minus-30dp line.
        int suffixWidth = (int) (DisplayUtils.dip2px(18f) + remixWidth + textView.getPaint().measureText(" ..."));
        textView.getPaint().measureText(text);
        StaticLayout layout = new StaticLayout(text, textView.getPaint(), textViewMaxWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
        SpanUtils.TruncatedText truncate = SpanUtils.truncateLayout(layout, 1, suffixWidth);
        // "..." is added only when truncateLayout reports that it cut the text.
        return truncate != null && truncate.ellipsized ? truncate.text + "..." : text;
    }

    /**
     * 构造认证信息
     */
    public static List<BadgeItem> buildAuthItems(final AbsBaseFragment fragment, GuestUserInfoEntity infoEntity, BadgeItem.ActionCallback callback) {
        if (infoEntity == null) {
            return null;
        }

        // Opens the stored student-auth URL, or a built-in fallback address when none is stored,
        // then passes the event to the caller's callback.
        BadgeItem.ActionCallback applyStudentCallback = new BadgeItem.ActionCallback() {
            @Override
            public void onAction() {
                String url = PreferenceManager2.getInstance().getStudentAuthUrl();
                KugouWebUtils.startWebPage(fragment.getContext(), "在校学生认证", TextUtils.isEmpty(url) ? "http://www2.musicapp.example/apps/studentAccount/html/upload.html" : url);
                if (callback != null) {
                    callback.onAction();
                }
            }
        };

        // Each flag is derived from a different entity getter; the getter names do not match what
        // the badges mean, so go by these comparisons.
        boolean showRealName = infoEntity.getVerifiedFlag() == 1;
        boolean showKugouTalent = infoEntity.getFriendStatus() == 1;
        boolean showStudentBadge = infoEntity.getLevel() == 2;
        boolean showKugouSuperMan = infoEntity.hasKnock();

        List<BadgeItem> badges = new ArrayList<>();
        if (showKugouTalent || showRealName || showKugouSuperMan) {
            // Real name takes precedence over talent, so only one of these two badges is ever
            // added.
            if (showRealName) {
                BadgeItem badge = new BadgeItem();
                // getPhone() supplies the badge text; an empty value falls back to a fixed label.
                String realName = infoEntity.getPhone();
                badge.iconRes = R.drawable.di8;
                badge.text = TextUtils.isEmpty(realName)?"酷狗音乐人":realName;
                // authFlags is stored on the badge, but buildAuthInfo reads the flags from the
                // entity instead.
                badge.authFlags = infoEntity.getRankLevel();
                badge.visible = true;
                badges.add(badge);
            } else if (showKugouTalent) {
                BadgeItem badge = new BadgeItem();
                String desc = infoEntity.getPhone();
                badge.iconRes = R.drawable.di9;
                badge.text = TextUtils.isEmpty(desc)?"入驻艺人":desc;
                badge.visible = true;
                badges.add(badge);
            }

            if (showKugouSuperMan) {
                BadgeItem badge = new BadgeItem();
                String desc = infoEntity.getEmail();
                badge.iconRes = com.zaltatro.common.R.drawable.auth_crown_icon_tarento;
                if(TextUtils.isEmpty(desc)){
                    // The fallback label depends on which brand DisplayUtils reports.
                    if(DisplayUtils.isSuperManBrand()){
                        desc = "酷狗超人";
                    }else {
                        desc = "酷狗达人";
                    }
                }
                badge.text = desc;
                badges.add(badge);
            }
        }

        // Source type 3 appends getLastLoginIp() to the label only when none of the three badges
        // above applies; source type 1 always uses the bare label.
        if (infoEntity.getSourceType() == 3) {
            BadgeItem badge = new BadgeItem();
            badge.iconRes = com.zaltatro.common.R.drawable.auth_crown_icon_tarento;
            if(showKugouTalent || showRealName || showKugouSuperMan){
                badge.text = "酷狗号";
            }else {
                badge.text = "酷狗号" + infoEntity.getLastLoginIp();
            }
            badges.add(badge);
        }else if(infoEntity.getSourceType() == 1){
            BadgeItem badge = new BadgeItem();
            badge.iconRes = com.zaltatro.common.R.drawable.auth_crown_icon_tarento;
            badge.text = "酷狗号";
            badge.clickable = false;
            badges.add(badge);
        }

        if (showStudentBadge) {
            BadgeItem badge = new BadgeItem();
            badge.iconRes = R.drawable.bfh;
            // The school name comes from getAvatarUrl(); without it the badge keeps its icon, has
            // empty text and gets no callback, so it cannot be clicked.
            if (!TextUtils.isEmpty(infoEntity.getAvatarUrl())) {
                badge.text = String.format(Locale.getDefault(), "已认证：%s学生", infoEntity.getAvatarUrl());
                badge.setCallback(applyStudentCallback);
            } else {
                badge.text = "";
            }
            badges.add(badge);
        }

        return badges;
    }

    /**
     * 构造认证标签
     */
    public static Pair<Integer, CharSequence> buildAuthSpans(final AbsBaseFragment fragment, final int authFlags, int authTextColor) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        int total = 0;
        final int padding = DisplayUtils.dip2px(5f);
        // The two tags for bits 6 and 7 exclude each other, with bit 6 winning; the tag for bit 5
        // is independent.
        if (NumberParser.isBitSet(authFlags, 6)) {
            sb.append(SpanUtils.createBlankSpan(padding));
            Pair<Integer, CharSequence> authBadge = buildBadgeSpan(fragment, authTextColor, authFlags, "原创");
            sb.append(authBadge.second);
            // Example: bits 6 and 5 set with 5dp at 15px and tags 60px and 70px wide give a total
            // of 15+60+15+70 = 160.
            total += padding + authBadge.first;
        } else if (NumberParser.isBitSet(authFlags, 7)) {
            sb.append(SpanUtils.createBlankSpan(padding));
            Pair<Integer, CharSequence> authBadge = buildBadgeSpan(fragment, authTextColor, authFlags, "翻唱");
            sb.append(authBadge.second);
            total += padding + authBadge.first;
        }

        if (NumberParser.isBitSet(authFlags, 5)) {
            sb.append(SpanUtils.createBlankSpan(padding));
            Pair<Integer, CharSequence> remixBadge = buildBadgeSpan(fragment, authTextColor, authFlags, "Remix");
            sb.append(remixBadge.second);
            total += padding + remixBadge.first;
        }

        return new Pair<>(total, sb);
    }

    /**
     * Pairs the tag image's intrinsic width with a clickable drawable span; stroke is passed on as
     * the tag's color.
     */
    public static Pair<Integer, CharSequence> buildBadgeSpan(final AbsBaseFragment fragment, int stroke, final int authFlags, final String badge) {
        final Drawable drawable = new TagDrawable(badge, stroke);
        return new Pair<>(drawable.getIntrinsicWidth(), SpanUtils.buildDrawableSpan(drawable, new TouchSpan.OnSpanClickListener() {
            @Override
            public void onClick(TextView widget, TouchSpan span) {
                // The popup arrow is placed from the span's on-screen rectangle and the image
                // size, so it points at the tapped tag.
                Rect location = SpanUtils.getSpanRect(widget, span);

                ArrowTipPopup pop = new ArrowTipPopup(fragment.getContext());
                pop.updateArrowPosition(location, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

                StringBuilder tip = new StringBuilder();
                // The tip lists every tag set in authFlags, not only the one tapped, using the
                // same bit rules as buildAuthSpans, then adds the fixed closing sentence.
                if (NumberParser.isBitSet(authFlags, 6)) {
                    tip.append("原创:发布过原创作品的音乐人\n");
                } else if (NumberParser.isBitSet(authFlags, 7)) {
                    tip.append("翻唱：仅发布过翻唱作品的音乐人\n");
                }

                if (NumberParser.isBitSet(authFlags, 5)) {
                    tip.append("Remix：发布过重新编曲混音作品的音乐人\n");
                }
                tip.append("从开放平台自助发行歌曲后才能获得标签");
                pop.setText(tip.toString());
                pop.showAutoDismiss(fragment.getView());
            }
        }));
    }

    /**
     * Plain holder passed from buildAuthItems to buildAuthInfo; visible marks the item that
     * receives the tag images.
     */
    public static class BadgeItem {
        boolean visible;
        // 回调
        public ActionCallback callback;
        // 认证等级
        public int authFlags;
        // 图标
        public int iconRes;
        // 认证信息文案
        public String text;
        // 可点击
        public boolean clickable = true;

        /**
         * Only a badge with a callback becomes clickable in buildAuthInfo.
         */
        public void setCallback(ActionCallback callback) {
            this.callback = callback;
        }

        public interface ActionCallback {
            void onAction();
        }
    }
}
