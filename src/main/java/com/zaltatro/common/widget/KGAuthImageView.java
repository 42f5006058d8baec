/*
 * An ImageView that shows a single badge icon, picked from boolean flags or from the low bits of
 * an integer label mask, and that hides itself with its drawable cleared when nothing applies. The
 * shorter applyAuth overloads fill the missing flags with false and pass down to the six-argument
 * form, which holds all the flag logic.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zaltatro.common.R;

public class KGAuthImageView extends ImageView {

    public KGAuthImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KGAuthImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAuth(boolean isAuth) {
        applyAuth(isAuth, false, false);
    }

    public void applyAuth(boolean isAuth, boolean isTme, boolean isKgAccounts) {
        applyAuth(isAuth, isTme, isKgAccounts, false);
    }

    public void applyAuth(boolean hasBadge, boolean isTme, boolean isKgAccounts, boolean isSubscription) {
        applyAuth(hasBadge, isTme, isKgAccounts, isSubscription, false);
    }

    public void applyAuth(boolean hasBadge, boolean isTme, boolean isKgAccounts, boolean isSubscription,
                          boolean isLivingAct) {
        // The isLivingAct value is passed on in the isActor position, with false in the isPassport
        // position.
        applyAuth(hasBadge, isTme, isKgAccounts, isSubscription, false, isLivingAct);
    }

    public void applyAuth(boolean hasBadge, boolean isTme, boolean isKgAccounts, boolean isSubscription,
                          boolean isPassport, boolean isActor) {
        // Each matching flag calls setImageResource in turn, so the last match wins. The
        // precedence is isTme, then hasBadge, then isActor, then isKgAccounts, then
        // isSubscription. For example, isKgAccounts and hasBadge both true shows the crown icon.
        if (hasBadge || isTme || isKgAccounts || isSubscription || isActor) {
            if (isSubscription) {
                setImageResource(R.drawable.auth_student_icon);
            }
            if (isKgAccounts) {
                setImageResource(R.drawable.common_kgaccounts_icon);
            }
            if (isActor) {
                setImageResource(R.drawable.auth_crown_icon_actor);
            }
            if (hasBadge) {
                setImageResource(R.drawable.auth_crown_icon);
            }
            if (isTme) {
                setImageResource(R.drawable.auth_crown_icon_tme);
            }
            setVisibility(View.VISIBLE);
        } else {
            setImageDrawable(null);
            setVisibility(View.GONE);
        }
    }

    /**
     * 用户等级标签显示
     */
    public void setAuth(int labels) {
        // Bits are tested in the order 1, 0, 2, and bits 0 and 1 give the same crown icon. For
        // example, labels 4 (binary 100) shows the actor icon, while labels 5 shows the crown
        // because bit 0 is tested first.
        if (hasAuthBit(labels, 1)) {
            setImageResource(R.drawable.auth_crown_icon);
            setVisibility(View.VISIBLE);
        } else if (hasAuthBit(labels, 0)) {
            setImageResource(R.drawable.auth_crown_icon);
            setVisibility(View.VISIBLE);
        }else if(hasAuthBit(labels, 2)){
            setImageResource(R.drawable.auth_crown_icon_actor);
            setVisibility(View.VISIBLE);
        } else {
            setImageDrawable(null);
            setVisibility(View.GONE);
        }

    }

    private boolean hasAuthBit(final int v, final int n) {
        // Masks bit n and shifts it back down to position 0, so the result is 1 or 0. For example,
        // v=6 and n=1 gives 6&2=2, then 2>>1=1, so true. This holds for n from 0 to 30 only,
        // because for n=31 the arithmetic shift yields -1.
        return ((v & (1 << n)) >> n) == 1;
    }
}
