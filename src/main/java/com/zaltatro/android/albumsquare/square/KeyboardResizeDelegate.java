/*
 * Watches layout passes of the activity's content view and, when the bottom of the visible window
 * frame moves, works out how much height the soft keyboard now takes. If that exceeds a quarter of
 * the screen height minus the navigation bar, it grows a padding view and a footer view to fill
 * the room and tells the listener the keyboard is shown. Otherwise it sets both heights to zero
 * and reports it hidden. previousUsableHeight, lastOffset and the padding height carry state from
 * one pass to the next, and onDestroy ends the layout observation.
 */
package com.zaltatro.android.albumsquare.square;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.zaltatro.android.app.msgchat.ChatKeyboardDelegate;
import com.zaltatro.android.common.delegate.BaseDelegate;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.ViewTreeObserverRegister;

/**
 * 键盘抬起后调整 footer 高度
 *
 * 键盘收起后恢复布局
 */

public class KeyboardResizeDelegate extends BaseDelegate {
    private final String TAG = ChatKeyboardDelegate.class.getSimpleName();
    /**
     * Runs on every global layout pass of contentView; while disabled the pass is skipped without
     * touching previousUsableHeight, so the next enabled pass compares against the last value
     * actually handled.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (enabled) {
                possiblyResizeChildOfContent();
            }
        }
    };

    //入参
    private DelegateFragment fragment;
    //输入区父view
    private ViewGroup rootView;
    private final View paddingView;
    private KeyboardListener listener;

    //输入区子项
    private View footerView;
    private final View topBar;
    private final View bottomBar;
    private ViewGroup.LayoutParams paddingParams;
    /** The footer's layout params: its height is the room the keyboard takes above the bars. */
    private ViewGroup.LayoutParams whichSort;
    private View contentView;
    /** The content view's height when the delegate was made. */
    private int originHeight;

    /**
     * Navigation bar height seen in the last resize pass; it starts at 0, so the first pass treats
     * the whole bar height as a change.
     */
    private int lastOffset;
    private int contentHeight = 0;
    /**
     * Bottom edge of the visible frame at the last handled pass; a value of 0 selects the branch
     * that measures from the full height.
     */
    private int previousUsableHeight;

    private boolean enabled = true;

    private ViewTreeObserverRegister globalLayoutRegister;


    public KeyboardResizeDelegate(DelegateFragment fragment, View rootView) {
        super(fragment.getActivity());
        this.fragment = fragment;
        this.rootView = (ViewGroup) rootView;
        //底部区域子项
        paddingView = rootView.findViewById(R.id.exs);
        footerView = rootView.findViewById(R.id.ajd);
        topBar = rootView.findViewById(R.id.exc);
        bottomBar = rootView.findViewById(R.id.exp);

        //Footer布局。输入布局
        whichSort = footerView.getLayoutParams();
        paddingParams = paddingView.getLayoutParams();

        //带动页面上拉的view
        contentView = ((FrameLayout) songNameView.findViewById(android.R.id.content)).getChildAt(0);

        originHeight = contentView.getHeight();

        // Taken as the baseline, so the first layout pass reacts only if the frame bottom has
        // moved since construction.
        previousUsableHeight = getUsableHeight();

        DebugLog.debug("kbdev", "AlbumPublishKeyBoardDelegate: usableHeightPrevious" + previousUsableHeight);

        //onDestroy中销毁
        globalLayoutRegister = new ViewTreeObserverRegister();
        // The listener stays attached until onDestroy destroys this register.
        globalLayoutRegister.observe(contentView, layoutListener);

    }

    /**
     * Returns r.bottom, the bottom edge of the visible frame rather than its height; a keyboard
     * covering the window lowers this value by its own height.
     */
    private int getUsableHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        if (DebugLog.isDebug) DebugLog.debug(TAG, "r.bottom:" + r.bottom + ";r.top:" + r.top);
        return r.bottom;
    }

    /** The height at the bottom of the screen that the window frame leaves out: the navigation bar. */
    private int getBottomOffset() {
        return DisplayUtils.getNavigationBarHeight(contentView.getContext());
    }

    /** The keyboard counts as shown once it covers more than a quarter of the usable height. */
    private int getKeyboardThreshold(int usableHeight) {
        return usableHeight / 4;
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = getUsableHeight();
        // Nothing happens until the frame bottom changes, so repeated layout passes in the same
        // keyboard state do no work.
        if(usableHeightNow != previousUsableHeight){


            //偏移量
            int differenceMove = getBottomOffset() - lastOffset;
            lastOffset = getBottomOffset();
            int totalHeight = contentView.getRootView().getHeight();
            // The frame bottom expected with no keyboard, e.g. a root height of 2000 and a bar of
            // 100 give 1900.
            int originalHeight = totalHeight - getBottomOffset();

            int secondDifference;

            if(previousUsableHeight != 0 ) {
                // The previous frame reached the bottom, so no keyboard was up and the shrink is
                // the keyboard height, e.g. 1900 - 1100 = 800.
                if(previousUsableHeight >= originalHeight){
                    secondDifference = previousUsableHeight - usableHeightNow;
                }else {
                    // A keyboard was already up: its old height, kept in paddingParams, plus the
                    // further shrink gives the new total, e.g. 800 + 1100 - 1000 - 0 = 900; when
                    // it later closes to 1900, 900 + 1000 - 1900 = 0.
                    secondDifference = (paddingParams.height
                                        + previousUsableHeight)
                                       - usableHeightNow
                                       - differenceMove;
                }
            }else {
                secondDifference = originalHeight  - usableHeightNow;
            }

            //键盘是否抬起的标志
            if (secondDifference > getKeyboardThreshold(originalHeight)) {
                 contentHeight = contentView.getHeight();
                //抬起后的处理
                if (DisplayUtils.getSdkInt() >= 19) {
                    // The padding takes the full keyboard height and the footer takes it minus the
                    // top bar plus the bottom bar, e.g. 900 - 100 + 120 = 920 with bars of 100 and
                    // 120.
                    whichSort.height = secondDifference - topBar.getHeight() + bottomBar.getHeight();
                    paddingParams.height = secondDifference;
                } else {
                    //这里是低于API 19的情况
                    whichSort.height = 0;
                    paddingParams.height = 0;
                }
                if (listener != null) {
                    listener.onKeyboardVisibilityChanged(true);
                }
            } else {
                // keyboard probably just became hidden
                if (DebugLog.isDebug) DebugLog.debug(TAG, "possiblyResizeChildOfContent 2");
                // 隐藏键盘的处理
                whichSort.height = 0;
                paddingParams.height = 0;
                if (listener != null) {
                    listener.onKeyboardVisibilityChanged(false);
                }
            }
            if (DebugLog.isDebug) DebugLog.debug(TAG, "mFooterKeyboardSpaceParams.height:" + whichSort.height );
            // The layout params were changed in place, so both views must lay out again before the
            // new heights take effect.
            contentView.requestLayout();
            footerView.requestLayout();
            // Updated only after a change is handled, so each pass compares with the last frame
            // acted on.
            previousUsableHeight = usableHeightNow;
        }
    }

    @Override
    public void onDestroy() {

        // Drops the view reference the constructor used to reach the content frame.
        songNameView = null;

        if(globalLayoutRegister != null){
            // Ends the observation set up in the constructor; the null check lets onDestroy run
            // more than once.
            globalLayoutRegister.destroy();
            globalLayoutRegister = null;
        }

    }

    public void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    /**
     * When false, layout passes are ignored and the padding and footer keep their current heights.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public interface KeyboardListener {
        void onKeyboardVisibilityChanged(boolean z);
    }


}
