/*
 * Animates RecyclerView item changes by sliding the outgoing view left by its own width while the
 * incoming view slides from one width to the right back to zero translation and full alpha; adds,
 * moves and removes are reported finished at once and not animated. animateChange records a
 * ChangeInfo in pendingChanges, runPendingAnimations moves these into a batch in changesByBatch
 * and starts them, and each started holder stays in animatingHolders until its end listener
 * removes it. isRunning looks at all three collections, and dispatchFinishedWhenDone sends
 * dispatchAnimationsFinished once all are empty. endAnimation and endAnimations cut changes short
 * by resetting alpha and translation and dispatching the finish.
 */
package com.zaltatro.android.audiobook.nav.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.List;

public class RecChangeAnimator extends SimpleItemAnimator {
    /**
     * Shared by every instance and filled lazily in preAnimateHolder with a fresh ValueAnimator's
     * default interpolator, so each changed view eases the same way.
     */
    private static TimeInterpolator sInterpolator;
    /**
     * Changes recorded by animateChange but not yet started; runPendingAnimations drains it.
     */
    protected ArrayList<ChangeInfo> pendingChanges = new ArrayList<>();
    /**
     * Batches taken from pendingChanges; a batch is removed once its runnable has started every
     * change in it.
     */
    protected ArrayList<ArrayList<ChangeInfo>> changesByBatch = new ArrayList<>();
    /**
     * Holders whose ViewPropertyAnimator was started in animateChangeOfItem and whose end listener
     * has not yet run.
     */
    protected ArrayList<RecyclerView.ViewHolder> animatingHolders = new ArrayList<>();

    @Override
    public void runPendingAnimations() {
        // Returning early when nothing is pending keeps empty layout passes from adding empty
        // batches.
        boolean changesPending = !pendingChanges.isEmpty();
        if (!changesPending){
            return;
        }
        if (changesPending) {
            // Copying into a new list lets pendingChanges be cleared and refilled by later
            // animateChange calls without touching this batch.
            final ArrayList<ChangeInfo> batch = new ArrayList<>();
            batch.addAll(pendingChanges);
            changesByBatch.add(batch);
            pendingChanges.clear();
            Runnable batchRunnable = new Runnable() {
                @Override
                public void run() {
                    for (ChangeInfo change : batch) {
                        animateChangeOfItem(change);
                    }
                    batch.clear();
                    changesByBatch.remove(batch);
                }
            };//end runnable

            // The runnable is run on the spot rather than posted, so the batch is started and
            // dropped from changesByBatch before this method returns.
            batchRunnable.run();
        }
    }

    @Override
    public boolean isRunning() {
        // True while any change is pending, batched but not started, or still animating;
        // dispatchFinishedWhenDone waits for this to turn false.
        boolean ret = !pendingChanges.isEmpty() || !animatingHolders.isEmpty() || !changesByBatch.isEmpty();
        return ret;
    }

    /**
     * One change to animate: the leaving holder, its replacement and the positions before and
     * after. endChangeAnimationForHolder nulls each holder as it finishes it, so an entry with
     * both holders null is spent.
     */
    public static class ChangeInfo {
        public RecyclerView.ViewHolder oldHolder, newHolder;
        public int fromX, fromY, toX, toY;

        private ChangeInfo(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder) {
            this.oldHolder = oldHolder;
            this.newHolder = newHolder;
        }

        /**
         * The private two-holder constructor fills only the holders and leaves the positions at
         * zero; this one sets all six.
         */
        ChangeInfo(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromX, int fromY, int toX, int toY) {
            this(oldHolder, newHolder);
            this.fromX = fromX;
            this.fromY = fromY;
            this.toX = toX;
            this.toY = toY;
        }

        @Override
        public String toString() {
            return "ChangeInfo{"
                    + "oldHolder=" + oldHolder
                    + ", newHolder=" + newHolder
                    + ", fromX=" + fromX
                    + ", fromY=" + fromY
                    + ", toX=" + toX
                    + ", toY=" + toY
                    + '}';
        }
    }
    //end class:ChangeInfo


    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromX, int fromY, int toX, int toY) {
        // A reused holder goes to animateMove, which here dispatches the finish and returns false,
        // so no change animation runs for it.
        if (oldHolder == newHolder) {
            return animateMove(oldHolder, fromX, fromY, toX, toY);
        }
        // Translation and alpha are read before preAnimateHolder because ending an earlier change
        // on this holder resets them to defaults; writing them back keeps the old view where it
        // was drawn.
        final float prevTranslationX = oldHolder.itemView.getTranslationX();
        final float prevTranslationY = oldHolder.itemView.getTranslationY();
        final float prevAlpha = oldHolder.itemView.getAlpha();
        preAnimateHolder(oldHolder);
        // Distance left once the current offset is subtracted, e.g. fromX 0, toX 100 and a
        // translationX of 30 give deltaX 70.
        int deltaX = (int) (toX - fromX - prevTranslationX);
        int deltaY = (int) (toY - fromY - prevTranslationY);
        oldHolder.itemView.setTranslationX(prevTranslationX);
        oldHolder.itemView.setTranslationY(prevTranslationY);
        oldHolder.itemView.setAlpha(prevAlpha);
        if (newHolder != null) {
            preAnimateHolder(newHolder);
            newHolder.itemView.setTranslationX(-deltaX);
            newHolder.itemView.setTranslationY(-deltaY);
            // This last write wins, so the new view starts one width to the right and slides in to
            // zero.
            newHolder.itemView.setTranslationX(newHolder.itemView.getWidth());
        }//end if
        // Only recorded here; nothing moves until runPendingAnimations, and returning true asks
        // RecyclerView to call it.
        pendingChanges.add(new ChangeInfo(oldHolder, newHolder, fromX, fromY, toX, toY));
        return true;
    }

    /**
     * Each non-null view is added to animatingHolders before its animator starts with
     * getChangeDuration, and its end listener removes it and calls dispatchFinishedWhenDone, so
     * whichever view finishes last sends the global finish.
     */
    void animateChangeOfItem(final ChangeInfo changeInfo) {
        final View oldView = changeInfo.oldHolder == null ? null : changeInfo.oldHolder.itemView;
        final View newView = changeInfo.newHolder == null ? null : changeInfo.newHolder.itemView;

        if (oldView != null) {
            final ViewPropertyAnimator oldViewAnim = oldView.animate().setDuration(getChangeDuration());
            animatingHolders.add(changeInfo.oldHolder);
            oldViewAnim.translationX(changeInfo.toX - changeInfo.fromX);
            oldViewAnim.translationY(changeInfo.toY - changeInfo.fromY);
            final View oldItemView = oldView;

            // The old view ends shifted left by its own width, sliding out to the left; its alpha
            // is not animated.
            oldViewAnim.translationX(-oldView.getWidth()).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animator) {
                    dispatchChangeStarting(changeInfo.oldHolder, true);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Clearing the listener keeps it from firing again when the view's animator is
                    // reused for a later change.
                    oldViewAnim.setListener(null);
                    oldItemView.setAlpha(1);
                    oldItemView.setTranslationX(0);
                    oldItemView.setTranslationY(0);
                    dispatchChangeFinished(changeInfo.oldHolder, true);
                    animatingHolders.remove(changeInfo.oldHolder);
                    dispatchFinishedWhenDone();
                }
            }).start();

        }//end if

        if (newView != null) {
            final ViewPropertyAnimator newViewAnimation = newView.animate();
            animatingHolders.add(changeInfo.newHolder);
            final View newViewItem = newView;
            // Animates from the start offset set in animateChange back to zero translation and
            // full alpha.
            newViewAnimation.translationX(0).translationY(0).setDuration(getChangeDuration()).alpha(1).
                    setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            dispatchChangeStarting(changeInfo.newHolder, false);
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            newViewAnimation.setListener(null);
                            newViewItem.setAlpha(1);
                            newViewItem.setTranslationX(0);
                            newViewItem.setTranslationY(0);
                            dispatchChangeFinished(changeInfo.newHolder, false);
                            animatingHolders.remove(changeInfo.newHolder);
                            dispatchFinishedWhenDone();
                        }
                    }).start();
        }//end if
    }//end animate


    /**
     * Walks backwards so a removal does not shift entries not yet visited; an entry is dropped
     * only when both of its holders are finished.
     */
    private void clearChangesFor(List<ChangeInfo> list, RecyclerView.ViewHolder holder) {
        for (int i = list.size() - 1; i >= 0; i--) {
            ChangeInfo changeInfo = list.get(i);
            if (endChangeAnimationForHolder(changeInfo, holder)) {
                if (changeInfo.oldHolder == null && changeInfo.newHolder == null) {
                    list.remove(changeInfo);
                }
            }
        }//end for
    }//end clearChange


    private void endChangeAnimation(ChangeInfo changeInfo) {//切换动画结束时，状态恢复到默认状态
        if (changeInfo.oldHolder != null) {
            // Each call nulls the matching holder field and dispatches its finish.
            endChangeAnimationForHolder(changeInfo, changeInfo.oldHolder);
        }
        if (changeInfo.newHolder != null) {
            endChangeAnimationForHolder(changeInfo, changeInfo.newHolder);
        }
    }

    /**
     * Returns false when the holder is on neither side. newHolder is checked first; oldItem is
     * true only for the old side and is the flag given to dispatchChangeFinished.
     */
    private boolean endChangeAnimationForHolder(ChangeInfo changeInfo, RecyclerView.ViewHolder item) {
        boolean oldItem = false;
        if (changeInfo.newHolder == item) {
            changeInfo.newHolder = null;
        } else if (changeInfo.oldHolder == item) {
            changeInfo.oldHolder = null;
            oldItem = true;
        } else {
            return false;
        }
        item.itemView.setAlpha(1);
        item.itemView.setTranslationX(0);
        item.itemView.setTranslationY(0);
        dispatchChangeFinished(item, oldItem);
        return true;
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {
        // Cancelling stops any running slide before the holder's pending or batched entries are
        // cleared.
        item.itemView.animate().cancel();
        clearChangesFor(pendingChanges, item);
        // Backwards so removing an emptied batch by index leaves the lower indexes valid.
        for (int i = changesByBatch.size() - 1; i >= 0; i--) {
            ArrayList<ChangeInfo> changes = changesByBatch.get(i);
            clearChangesFor(changes, item);
            if (changes.isEmpty()) {
                changesByBatch.remove(i);
            }
        }//end for
        // The holder is also removed directly, then the finished callback is sent if nothing else
        // is left.
        animatingHolders.remove(item);
        dispatchFinishedWhenDone();
    }

    /**
     * Called before start offsets are set, so any earlier change on the holder is ended and taken
     * out of the lists first.
     */
    protected void preAnimateHolder(RecyclerView.ViewHolder holder) {
        if (sInterpolator == null) {
            sInterpolator = new ValueAnimator().getInterpolator();
        }
        holder.itemView.animate().setInterpolator(sInterpolator);
        endAnimation(holder);
    }

    void dispatchFinishedWhenDone() {
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }//end dispatchFinishedWhenDone

    @Override
    public void endAnimations() {
        // Changes never started are ended from the end and the list cleared; if nothing is left
        // running, the method returns without calling dispatchAnimationsFinished.
        int count = pendingChanges.size();
        for (int i = count - 1; i >= 0; i--) {
            ChangeInfo item = pendingChanges.get(i);
            endChangeAnimation(item);
        }
        pendingChanges.clear();
        if (!isRunning()) {
            return;
        }

        // Started batches are ended entry by entry from the end, then every view still in
        // animatingHolders has its animator cancelled before one finished callback.
        int listCount = changesByBatch.size();
        for (int i = listCount - 1; i >= 0; i--) {
            ArrayList<ChangeInfo> changes = changesByBatch.get(i);
            count = changes.size();
            for (int j = count - 1; j >= 0; j--) {
                ChangeInfo change = changes.get(j);
                endChangeAnimation(change);
                if (changes.isEmpty()) {
                    changesByBatch.remove(changes);
                }
            }
        }
        cancelAnimations(animatingHolders);

        dispatchAnimationsFinished();
    }

    void cancelAnimations(List<RecyclerView.ViewHolder> holders) {
        // Walks from the end, so the loop stays correct if holders leave the list while it runs.
        for (int i = holders.size() - 1; i >= 0; i--) {
            RecyclerView.ViewHolder holder = holders.get(i);
            holder.itemView.animate().cancel();
        }
    }

    @Override
    public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder holder, List<Object> payloads) {
        // A non-empty payload list lets RecyclerView rebind the same holder instead of making a
        // second one for the change.
        return !payloads.isEmpty() || super.canReuseUpdatedViewHolder(holder, payloads);
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder viewHolder) {
        // Removes, moves and adds all report the holder finished at once and return false, so no
        // pending animation is requested for them.
        dispatchChangeFinished(viewHolder, true);
        return false;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int i, int i1, int i2, int i3) {
        dispatchChangeFinished(holder, true);
        return false;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        dispatchChangeFinished(holder, false);
        return false;
    }
}
