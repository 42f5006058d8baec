/*
 * Binds a bar's views from the fragment's root view and routes their input. The container listens
 * for double taps, the back and action buttons share one click handler, and the progress and more
 * views are exposed for callers. bindViews must run once the fragment has a view; before that
 * findView returns null and the null-checked setters do nothing. Clicks are logged to analytics
 * and then dispatched by view id. With no back listener set, the back button finishes the
 * fragment.
 */
package com.zaltatro.android.aiRead;

import android.graphics.Color;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zaltatro.android.aiRead.widget.AiBlueCornerTextView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtils;

public class AiReadBottomBarHelper implements View.OnClickListener {

    private View container;
    private TextView titleView;
    private ImageButton backButton;
    private AiBlueCornerTextView actionButton;
    private View moreView;
    private View progressView;

    /**
     * Kept so that a visibility chosen before bindViews is applied once the button is found; false
     * by default, so the action button stays hidden until a listener is set or
     * setActionVisible(true) is called.
     */
    private boolean actionVisible = false;
    protected DelegateFragment fragment;

    public AiReadBottomBarHelper(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    // 初始点击列表
    public void bindViews() {

        container = findView(R.id.yz);

        // doubleTapListener is assigned by its field initializer at construction, so it is ready
        // here.
        gestureDetector = new GestureDetectorCompat(fragment.getContext(), doubleTapListener);
        if (container != null) {
            DisplayUtils.adjustTitleBar(container,fragment.getActivity(),container.getParent());
            container.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try{ DataCollector.getInstance().collectTouch(v,event); }catch(Throwable th){}
                    return gestureDetector.onTouchEvent(event);
                }
            });
        }

        titleView = (TextView) findView(R.id.zo);

        backButton = (ImageButton) findView(R.id.z3);
        if (backButton != null) {
            backButton.setOnClickListener(this);
        }

        actionButton = (AiBlueCornerTextView) findView(R.id.zq);
        if (actionButton != null) {
            actionButton.setVisibility(actionVisible ? View.VISIBLE : View.GONE);
            actionButton.setOnClickListener(this);
        }
        progressView = findView(R.id.fb2);
        moreView = findView(R.id.ghb);
    }

    public void handleClick(View v) {
        int id = v.getId();
        // A back listener takes precedence; with none, the fragment is finished instead.
        if (id == R.id.z3) {
            if (backListener != null) {
                backListener.onBackClick(v);
            } else if (fragment != null) {
                fragment.finish(true);
            }
        } else if(id ==R.id.zq){

            // Action clicks with no listener are ignored.
            if (actionListener != null) {
                actionListener.onActionClick(v);
            }

        }
    }

    @Override
    public void onClick(View v) {
        try{ DataCollector.getInstance().collectClick(v); }catch(Throwable th){}
        handleClick(v);
    }

    // 设置标题
    public void setTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public View getProgressView(){

        return progressView;
    }

    public View getMoreView(){

        return moreView;
    }

    public void setActionVisible(boolean visible) {
        this.actionVisible = visible;
        if (actionButton != null) {
            actionButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setActionText(CharSequence text) {
        if (actionButton != null) {
            actionButton.setText(text);
        }
    }

    public AiBlueCornerTextView getActionButton() {
        return actionButton;
    }

    public void setActionEnabled(boolean enabled) {

        // Needs bindViews to have found the action button. true calls setDisable(true) and dims
        // the text to the 60%-alpha white color; false calls setDisable(false) and restores plain
        // white.
        if(enabled){

            getActionButton().setDisable(true);
            getActionButton().setTextColor(fragment.getResources().getColor(com.zaltatro.common.R.color.white_60alpha));
        }else{

            getActionButton().setDisable(false);
            getActionButton().setTextColor(Color.WHITE);

        }

    }

    public void setContainerColor(int color){

        if(container !=null){

            container.setBackgroundColor(color);
        }
    }

    public void setBackIcon(int resid) {
        if (backButton != null) {
            backButton.setImageResource(resid);
        }
    }

    // 查找控件
    public View findView(int resId) {
        // Returns null while the fragment or its view is absent, which is why most setters check
        // their view for null.
        return (fragment != null && fragment.getView() != null) ? fragment.getView().findViewById(resId) : null;
    }

    public interface OnActionClickListener {
        void onActionClick(View actionView);
    }

    public interface OnBackClickListener {
        void onBackClick(View backView);
    }

    private OnActionClickListener actionListener;
    private OnBackClickListener backListener;

    public void setActionListener(OnActionClickListener listener) {
        this.actionListener = listener;
        // Setting a listener also makes the action button visible.
        setActionVisible(true);
    }

    public void setBackListener(OnBackClickListener listener) {
        this.backListener = listener;
    }

    private GestureDetectorCompat gestureDetector;
    /**
     * A double tap on the container counts as a back tap, passing the container as the view, and
     * is reported as handled even with no back listener; unlike the button, it never finishes the
     * fragment on its own.
     */
    private GestureDetector.SimpleOnGestureListener doubleTapListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (backListener != null) {
                backListener.onBackClick(container);
            }
            return true;
        }
    };
}
