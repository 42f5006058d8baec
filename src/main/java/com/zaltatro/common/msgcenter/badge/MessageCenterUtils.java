package com.zaltatro.common.msgcenter.badge;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.R;

/**
 * The certification badges of the message centre and the user lists: the official-account badge
 * of a message account, and the crown of a star, a TME star or an actor. Of several crowns the TME
 * star's shows first, then the star's, then the actor's.
 */
public class MessageCenterUtils {

    /** Shows the official-account badge in the view. */
    public static void showUserBadge(Context context, ImageView badgeView) {
        if (badgeView == null) {
            return;
        }
        badgeView.setImageResource(R.drawable.common_kgaccounts_icon);
        badgeView.setVisibility(View.VISIBLE);
    }

    /** Shows the crown that the flags give in the view, or hides it when none applies. */
    public static void showUserBadge(Context context, ImageView badgeView, boolean isStar, boolean isTmeStar, boolean isActor) {
        if (badgeView == null) {
            return;
        }
        int resId = crownOf(isStar, isTmeStar, isActor);
        if (resId == 0) {
            badgeView.setImageDrawable(null);
            badgeView.setVisibility(View.GONE);
        } else {
            badgeView.setImageResource(resId);
            badgeView.setVisibility(View.VISIBLE);
        }
    }

    /** Puts the star's crown after the text, or takes any badge away. */
    public static void setBadge(Context context, TextView textView, boolean isStar) {
        setBadge(context, textView, isStar, false, false);
    }

    /** Puts the crown that the flags give after the text; none takes any badge away. */
    public static void setBadge(Context context, TextView textView, boolean isStar, boolean isTmeStar, boolean isActor) {
        if (textView == null) {
            return;
        }
        int resId = crownOf(isStar, isTmeStar, isActor);
        Drawable badge = resId == 0 ? null : textView.getResources().getDrawable(resId);
        if (badge != null) {
            badge.setBounds(0, 0, badge.getIntrinsicWidth(), badge.getIntrinsicHeight());
        }
        Drawable[] drawables = textView.getCompoundDrawables();
        textView.setCompoundDrawables(drawables[0], drawables[1], badge, drawables[3]);
    }

    private static int crownOf(boolean isStar, boolean isTmeStar, boolean isActor) {
        if (isTmeStar) {
            return R.drawable.auth_crown_icon_tme;
        }
        if (isStar) {
            return R.drawable.auth_crown_icon;
        }
        if (isActor) {
            return R.drawable.auth_crown_icon_actor;
        }
        return 0;
    }
}
