// Stand-in for the support library's SimpleItemAnimator under its obfuscated name: a
// SimpleItemAnimator whose short-named members hand on to the served library's of the same role.
package android.support.v7.widget;

import java.util.List;

public abstract class k extends SimpleItemAnimator {

    /** runPendingAnimations */
    public abstract void a();

    /** isRunning */
    public abstract boolean b();

    /** endAnimation */
    public abstract void c(RecyclerView.ViewHolder item);

    /** endAnimations */
    public abstract void c();

    /** animateRemove */
    public abstract boolean a(RecyclerView.ViewHolder holder);

    /** animateAdd */
    public abstract boolean b(RecyclerView.ViewHolder holder);

    /** animateMove */
    public abstract boolean a(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY);

    /** animateChange */
    public abstract boolean a(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
                              int fromX, int fromY, int toX, int toY);

    /** canReuseUpdatedViewHolder with payloads */
    public boolean a(RecyclerView.ViewHolder holder, List<Object> payloads) {
        return super.canReuseUpdatedViewHolder(holder, payloads);
    }

    /** getChangeDuration */
    public long g() {
        return getChangeDuration();
    }

    /** dispatchAnimationsFinished */
    public final void i() {
        dispatchAnimationsFinished();
    }

    /** dispatchChangeFinished */
    public final void a(RecyclerView.ViewHolder item, boolean oldItem) {
        dispatchChangeFinished(item, oldItem);
    }

    /** dispatchChangeStarting */
    public final void b(RecyclerView.ViewHolder item, boolean oldItem) {
        dispatchChangeStarting(item, oldItem);
    }

    @Override
    public final void runPendingAnimations() {
        a();
    }

    @Override
    public final boolean isRunning() {
        return b();
    }

    @Override
    public final void endAnimation(RecyclerView.ViewHolder item) {
        c(item);
    }

    @Override
    public final void endAnimations() {
        c();
    }

    @Override
    public final boolean animateRemove(RecyclerView.ViewHolder holder) {
        return a(holder);
    }

    @Override
    public final boolean animateAdd(RecyclerView.ViewHolder holder) {
        return b(holder);
    }

    @Override
    public final boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        return a(holder, fromX, fromY, toX, toY);
    }

    @Override
    public final boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
                                       int fromLeft, int fromTop, int toLeft, int toTop) {
        return a(oldHolder, newHolder, fromLeft, fromTop, toLeft, toTop);
    }

    @Override
    public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder holder, List<Object> payloads) {
        return a(holder, payloads);
    }
}
