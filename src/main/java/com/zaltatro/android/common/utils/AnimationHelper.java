package com.zaltatro.android.common.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The row animation of the song lists: a row's inline menu opens or closes with a short fade, and
 * the action the user chose runs once the animation ends. It keeps which rows are animating and
 * which row's menu is open.
 */
public class AnimationHelper {

    private static final long DURATION = 150L;

    private static final Set<Integer> animating = Collections.synchronizedSet(new HashSet<Integer>());
    private static volatile int openedPosition = -1;

    /** The row animation helper a page's song list uses; the rows' animation state is shared by all. */
    public static AnimationHelper obtain(com.zaltatro.android.common.delegate.DelegateFragment fragment) {
        return new AnimationHelper();
    }

    /** Told when a row's animation ends; carries the menu item that the user chose. */
    public interface AnimationCallback {
        void onAnimationEnd(Animation animation);

        int getMenuItemId();
    }

    /**
     * Opens the menu of row {@code openPosition} (-1: none) and closes the one of
     * {@code closePosition} (-1: none), then calls back. With no row to close, or a row that is
     * not on screen, the callback runs at once. The two flags that callers pass (the list's kind,
     * and their selection or play state) don't change the animation.
     */
    public static void animateItem(int openPosition, final int closePosition, View list, boolean flag1,
                                   boolean flag2, final AnimationCallback callback) {
        if (openPosition >= 0) {
            openedPosition = openPosition;
        } else if (closePosition >= 0 && closePosition == openedPosition) {
            openedPosition = -1;
        }
        View row = closePosition >= 0 ? findRow(list, closePosition) : null;
        if (row == null) {
            if (callback != null) {
                callback.onAnimationEnd(null);
            }
            return;
        }
        AlphaAnimation fade = new AlphaAnimation(1f, 0.6f);
        fade.setDuration(DURATION);
        fade.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating.add(closePosition);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating.remove(closePosition);
                if (callback != null) {
                    callback.onAnimationEnd(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        row.startAnimation(fade);
    }

    public static void animateItem(int openPosition, int closePosition, View list, AnimationCallback callback) {
        animateItem(openPosition, closePosition, list, false, false, callback);
    }

    public static void startItemAnimation(int openPosition, int closePosition, View list, AnimationCallback callback) {
        animateItem(openPosition, closePosition, list, false, false, callback);
    }

    public static void startItemAnimation(int openPosition, int closePosition, View list, boolean flag1, boolean flag2, AnimationCallback callback) {
        animateItem(openPosition, closePosition, list, flag1, flag2, callback);
    }

    public static void startItemAnimationWithFlags(int openPosition, int closePosition, View list, boolean flag1, boolean flag2, AnimationCallback callback) {
        animateItem(openPosition, closePosition, list, flag1, flag2, callback);
    }

    public static void startMenuAnimation(int openPosition, int closePosition, View list, boolean flag1, boolean flag2, AnimationCallback callback) {
        animateItem(openPosition, closePosition, list, flag1, flag2, callback);
    }

    public static void animateMenuItem(int openPosition, int closePosition, View list, boolean flag1, boolean flag2, AnimationCallback callback) {
        animateItem(openPosition, closePosition, list, flag1, flag2, callback);
    }

    public static void animateItemView(int openPosition, int closePosition, View list, boolean flag1, boolean flag2, AnimationCallback callback) {
        animateItem(openPosition, closePosition, list, flag1, flag2, callback);
    }

    public static void animateItemWithOptions(int openPosition, int closePosition, View list, boolean flag1, boolean flag2, AnimationCallback callback) {
        animateItem(openPosition, closePosition, list, flag1, flag2, callback);
    }

    public static void animateMenuClose(int openPosition, int closePosition, View list, boolean flag1, boolean flag2, AnimationCallback callback) {
        animateItem(openPosition, closePosition, list, flag1, flag2, callback);
    }

    /** Closes the menu of row {@code closePosition} at once, with no animation. */
    public static void restoreItem(int openPosition, int closePosition, View list) {
        if (closePosition == openedPosition) {
            openedPosition = openPosition;
        }
        View row = findRow(list, closePosition);
        if (row != null) {
            row.clearAnimation();
        }
        animating.remove(closePosition);
    }

    /** Redraws row {@code position} once its menu state changed. */
    public static void updateItemAnimation(int openPosition, int position, RecyclerView.Adapter<?> adapter) {
        if (openPosition >= 0) {
            openedPosition = openPosition;
        } else if (position == openedPosition) {
            openedPosition = -1;
        }
        if (adapter != null && position >= 0) {
            adapter.notifyItemChanged(position);
        }
    }

    public static boolean isItemAnimating(int position) {
        return animating.contains(position);
    }

    public static boolean isAnimating(int position) { return isItemAnimating(position); }

    /** Whether the menu of row {@code position} is open. */
    public static boolean isOpened(int position) {
        return position >= 0 && position == openedPosition;
    }

    private static View findRow(View list, int position) {
        if (position < 0) {
            return null;
        }
        if (list instanceof RecyclerView) {
            RecyclerView.ViewHolder holder = ((RecyclerView) list).findViewHolderForAdapterPosition(position);
            return holder == null ? null : holder.itemView;
        }
        if (list instanceof AbsListView) {
            AbsListView listView = (AbsListView) list;
            return listView.getChildAt(position - listView.getFirstVisiblePosition());
        }
        return null;
    }

    /** An empty menu for the fragment's row popup to fill. */
    public static android.view.Menu createMenu(android.support.v4.app.Fragment fragment) {
        return com.zaltatro.common.utils.DisplayUtils.createMenu(fragment != null ? fragment.getActivity() : null);
    }

    /** An empty menu for an MV row's more dialog to fill. */
    public static android.view.Menu createMvMenu(android.content.Context context) {
        return com.zaltatro.common.utils.DisplayUtils.createMenu(context);
    }

    /** Told when a row's animation has ended, after the row's own callback. */
    public interface AnimationEndListener {
        void onAnimationEnd();
    }

    /** As animateItem(openPosition, closePosition, list, callback); endListener hears the end too. */
    public static void animateItem(int openPosition, int closePosition, View list, final AnimationCallback callback,
                                   final AnimationEndListener endListener) {
        animateItem(openPosition, closePosition, list, new AnimationCallback() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (callback != null) {
                    callback.onAnimationEnd(animation);
                }
                if (endListener != null) {
                    endListener.onAnimationEnd();
                }
            }

            @Override
            public int getMenuItemId() {
                return callback == null ? 0 : callback.getMenuItemId();
            }
        });
    }

    /** The row of {@code position} in the list while it is on screen, else null. */
    public static View getItemView(View list, int position) {
        return findRow(list, position);
    }

    /**
     * The more menu of a downloaded song: play later, add to a list, comment, share, MV, download
     * (another quality for an encrypted file), ringtone, info and delete.
     */
    public static android.view.Menu createSongMenu(android.content.Context context, boolean encrypted) {
        return com.zaltatro.android.common.uikit.songlist.SongListMenu.create()
                .addMenuItem(com.zaltatro.android.remix.R.id.czj)
                .addMenuItem(com.zaltatro.android.remix.R.id.cyz)
                .addMenuItem(com.zaltatro.android.remix.R.id.cz2)
                .addMenuItem(com.zaltatro.android.remix.R.id.czr)
                .addMenuItem(com.zaltatro.android.remix.R.id.czf)
                .addMenuItem(encrypted ? com.zaltatro.android.remix.R.id.cz6 : com.zaltatro.android.remix.R.id.d00)
                .addMenuItem(com.zaltatro.android.remix.R.id.czp)
                .addMenuItem(com.zaltatro.android.remix.R.id.cza)
                .addMenuItem(com.zaltatro.android.remix.R.id.cz3)
                .getMenu();
    }
}
