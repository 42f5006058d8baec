/*
 * Finishes a slide-out dismissal when its animation ends. The dynamic is removed from the adapter,
 * the empty state may be shown, the row's translation is reset and the list is redrawn; the start,
 * cancel and repeat callbacks do nothing.
 */
package com.zaltatro.android.musiccircle.adapter2;

import android.animation.Animator;
import android.view.View;

import com.zaltatro.android.musiccircle.fragment.NewDynamicAllFragment;

import java.lang.ref.WeakReference;

class DismissAnimatorListener implements Animator.AnimatorListener {

    final WeakReference viewRef;
    final DismissClickListener clickListener;

    DismissAnimatorListener(final DismissClickListener clickListener, final WeakReference viewRef) {
        this.clickListener = clickListener;
        this.viewRef = viewRef;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The row is held weakly; if it has already been collected, nothing is removed or redrawn.
        View frame = (View)viewRef.get();
        if (frame != null) {
            clickListener.adapter.removeItem(clickListener.entity);
            // removeTipRow always runs here, and findSafeIndex is asked only when it returns true;
            // the empty state appears only if both hold on a NewDynamicAllFragment host.
            if (clickListener.adapter.removeTipRow()
                    && clickListener.adapter.findSafeIndex() == 0
                    && clickListener.adapter.fragment instanceof NewDynamicAllFragment) {
                ((NewDynamicAllFragment) clickListener.adapter.fragment).showNoContent();
            }
            // The translation goes back to 0 so a reused row view is not left shifted off-screen
            // by the dismissal.
            frame.setTranslationX(0f);
            clickListener.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
