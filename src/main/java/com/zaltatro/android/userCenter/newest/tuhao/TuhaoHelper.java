/*
 * Helpers for comment rows. bindCommentUserBadges decides whether a commenter's portrait area
 * shows a pendant over the avatar and a luxury-value tag, and wires their clicks to navigation and
 * tracking. Both badges are hidden together when TuHaoConfig reports the invite feature off.
 * buildLuxuryText and buildCountSpan format counts in ten-thousand units with only the digits in a
 * custom typeface. ellipsizeText tries to shorten a value until the formatted string fits a pixel
 * width.
 */
package com.zaltatro.android.userCenter.newest.tuhao;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentUserExtEntity;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.gifcomment.search.GifCommenRoundImageView;
import com.zaltatro.android.denpant.PendantUtils;
import com.zaltatro.android.denpant.callback.CommentAdCallback;
import com.zaltatro.android.denpant.widget.PendantCallbackImageView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserEnvironment;
import com.zaltatro.common.font.AkrobatFont;
import com.zaltatro.common.font.CustomTypefaceSpan;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NumberParser2;
import com.zaltatro.common.utils.ViewHolderUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.util.Locale;

public class TuhaoHelper {

    /**
     * Releases the pendant through PendantUtils and then drops any drawable, so the view shows
     * nothing afterwards.
     */
    public static void clearPendant(PendantCallbackImageView pendantCallbackImageView) {
        PendantUtils.clearPendantImage(pendantCallbackImageView);
        pendantCallbackImageView.setImageDrawable(null);
    }

    public static void loadPendant(RequestManager glideRequestManager, PendantCallbackImageView pendantCallbackImageView) {
        // Every call uses the same fixed image address; only visibility varies per commenter.
        String imgBgUrl = "http://img.example/commendpic/20200721/20200721223003683093.gif";
        PendantUtils.loadPendantImage(imgBgUrl, glideRequestManager, pendantCallbackImageView, false);
    }

    public static void bindCommentUserBadges(final CommentEntity commentEntity,
                                             final DelegateFragment fragment,
                                             CommentAdCallback adCallback,
                                             View portraitArea) {
        final PendantCallbackImageView imgTopAvatar = (PendantCallbackImageView) ViewHolderUtils.findView(portraitArea, R.id.gzd);
        final View luxuryContainer = ViewHolderUtils.findView(portraitArea, R.id.fkb);
        // With the feature off, both badges are hidden and no binding happens.
        if (!TuHaoConfig.isInviteEnabled()) {
            PlayerUtils.hideViews(imgTopAvatar, luxuryContainer);
            return;
        }
        CommentUserExtEntity userExtEntity = commentEntity.getUserExtEntity();

        boolean show = false;
        if (imgTopAvatar != null) {
            // The view is attached to the ad callback whether or not the pendant ends up visible.
            adCallback.attachView(imgTopAvatar);
            if (userExtEntity != null) {
                // The pendant shows only when the user extension reports a red packet. A missing
                // extension or a false flag clears and hides it.
                if (userExtEntity.isHas_redpacket()) {
                    show = true;
                    PlayerUtils.showViews(imgTopAvatar);
                    TuhaoHelper.loadPendant(Glide.with(fragment), imgTopAvatar);
                    imgTopAvatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                DataCollector.getInstance().trackClick(v);
                            } catch (Throwable e) {
                                // tracking failures must not block the click
                            }
                            // An id that is not positive after parsing makes the click do nothing
                            // beyond tracking.
                            long userID = NumberParser2.parseLong(commentEntity.userId);
                            if (userID > 0) {
                                // When the id matches the signed-in user from UserEnvironment, a
                                // page opens through FragmentLauncher. Anyone else opens the user
                                // center at tab 1 with source 54, and the nickname is added only
                                // when non-empty.
                                if (UserEnvironment.getKugouId() == userID) {
                                    FragmentLauncher.open(FragmentLauncher.getCurrentFragment(), "评论");
                                } else {

                                    Bundle param = new Bundle();
                                    param.putLong("guest_user_id", userID);
                                    if (!TextUtils.isEmpty(commentEntity.nickName)) {
                                        param.putString("guest_nick_name", commentEntity.nickName);
                                    }
                                    param.putInt("extra_ucenter_jump_tab", 1);
                                    param.putInt("source", 54);
                                    NavigationUtils.openUserCenter(FragmentLauncher.getCurrentFragment(), param);
                                }
                            }
                        }
                    });
                } else {
                    clearPendant(imgTopAvatar);
                    PlayerUtils.hideViews(imgTopAvatar);
                }
            } else {
                clearPendant(imgTopAvatar);
                PlayerUtils.hideViews(imgTopAvatar);
            }
            // The parent grows to 75dp when the pendant shows and shrinks to 40dp otherwise, so
            // the row height follows the badge.
            if (imgTopAvatar.getParent() instanceof View) {
                View parent = (View) imgTopAvatar.getParent();
                ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
                if (show) {
                    layoutParams.height = DisplayUtils.dpToPx(75);
                } else {
                    layoutParams.height = DisplayUtils.dpToPx(40);
                }
                parent.setLayoutParams(layoutParams);
            }
        }
        // The luxury tag shows only for a positive value; zero, a negative value or a missing
        // extension hides it.
        if (luxuryContainer != null && userExtEntity != null && userExtEntity.getLuxury_valuel() > 0) {
            luxuryContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                        // tracking failures must not block the click
                    }
                    long userId = NumberParser2.parseLong(commentEntity.userId);
                    TuHaoNavigator.openActivityPage(fragment, true, userId);
                    // The trace records the commenter's id as owner state and -1 as the position
                    // for this entry point.
                    TuHaoTrace.newTrace(EasyTraceKeys.LUXURY_VALUE_CLICK)
                            .setOwnerState(userId)
                            .setPosition(-1)
                            .report();
                }
            });
            TextView tvLuxury = (TextView) ViewHolderUtils.findView(portraitArea, R.id.jkd);
            ImageView ivLuxury = (ImageView) ViewHolderUtils.findView(portraitArea, R.id.jke);
            tvLuxury.setText(buildLuxuryText(userExtEntity.getLuxury_valuel()));
            ivLuxury.setImageResource(R.drawable.ez3);
            PlayerUtils.showViews(luxuryContainer);
        } else {
            PlayerUtils.hideViews(luxuryContainer);
        }
    }


    public static CharSequence buildLuxuryText(int luxury) {
        return buildCountSpan(luxury, "豪气值 ");
    }

    /**
     * Values below 10,000 print as-is with no suffix. Values below 10,000,000 print in 万 with one
     * truncated decimal and any ".0" removed. Larger values print whole 万. Negative counts take
     * the first branch.
     */
    public static CharSequence buildCountSpan(int count, String prefix) {
        String countStr;
        String suffix = "万";
        if (count < 10000) {
            countStr = String.valueOf(count);
            suffix = "";
        } else if (count < 10000000) {
            // count / 1000 is integer division, so 12,345 becomes 12, then 1.2, giving "1.2万".
            // 20,000 gives "2.0", which becomes "2万", and 100,000 gives "10.0", which becomes
            // "10万".
            countStr = String.format(Locale.CHINA, "%.1f", ((float) (count / 1000)) / 10);
            if (!TextUtils.isEmpty(countStr) && countStr.contains(".0")) {
                countStr = countStr.replace(".0", "");
            }

        } else {
            // For example, 12,345,678 / 10000 = 1234, giving "1234万".
            countStr = String.format(Locale.CHINA, "%d", count / 10000);
        }

        SpannableString ss = new SpannableString(prefix + countStr + suffix);
        Typeface typeface = AkrobatFont.getInstance().getTypeface();
        // The span covers only the digits, from the end of the prefix to the start of the suffix.
        ss.setSpan(new CustomTypefaceSpan("", typeface), prefix.length(), prefix.length() + countStr.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * template must contain one %s for text. width is in pixels, compared against the TextView
     * paint's measurement of the formatted string.
     */
    public static String ellipsizeText(String template, String text, int width, TextView tv) {
        String result = String.format(Locale.CHINA, template, text);
        float w = tv.getPaint().measureText(result);
        //如果能放下
        if (w <= width) {
            return result;
        }
        // Each attempt keeps the first length characters and appends "...", starting with the
        // whole text and dropping one character per pass until the result fits. The loop stops
        // once length falls below 5. A text shorter than 5 characters is returned unshortened, and
        // the last attempt is returned even if it still overflows.
        int length = text.length();
        while (length >= 5) {
            text = text.substring(0, length) + "...";
            result = String.format(Locale.CHINA, template, text);
            w = tv.getPaint().measureText(result);
            if (w <= width) {
                break;
            }
            length--;
        }
        return result;
    }
}
