/*
 * Binds a skinned title bar from the fragment's root view. bindViews paints the container for the
 * current skin, hooks a double-tap detector onto it, and wires the back and action buttons to one
 * click handler that dispatches by view id. The action button's text color also follows the skin.
 * Lookups go through findView, so bindViews must run after the fragment's view exists. Setters
 * called earlier do nothing, except that the action visibility is remembered and applied during
 * binding.
 */
package com.zaltatro.android.aiRead;

import android.graphics.Color;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGTransTextView;

public class AiReadTitleBarHelper implements View.OnClickListener {

    private View container;
    private TextView titleView;
    private ImageButton backButton;
    private KGTransTextView actionButton;

    /**
     * Visible by default; bindViews applies whatever value was set before the button was found.
     */
    private boolean actionVisible = true;
    protected DelegateFragment fragment;

    public AiReadTitleBarHelper(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    public void bindViews() {

        container = findView(R.id.yz);

        gestureDetector = new GestureDetectorCompat(fragment.getContext(), doubleTapListener);
        if (container != null) {
            applyTitleBackground();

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
        actionButton = (KGTransTextView) findView(R.id.gi1);
        if (actionButton != null) {
            actionButton.setVisibility(actionVisible ? View.VISIBLE : View.GONE);
            actionButton.setOnClickListener(this);
            // Text color is picked right after lookup, from the active skin.
            applyActionTextColor();
        }
    }

    private void applyActionTextColor() {
        // White-text skins get pure white; any other skin uses its common-widget color.
        if (SkinUtils.isWhiteTextSkin()) {
            actionButton.setTextColor(Color.parseColor("#ffffff"));
        } else {
            actionButton.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
        }
    }

    private void applyTitleBackground() {
        if (container != null) {
            // Three cases: a custom skin supplies its own title drawable, the default skin uses
            // the bundled skin_title drawable, and any other skin gets a flat TITLE color.
            if (SkinUtils.isCustomSkin()) {
                container.setBackgroundDrawable((SkinManager2.getInstance().getTitleBackground()));
            } else if (SkinUtils.isDefaultSkin()) {
                container.setBackgroundDrawable(fragment.getResources().getDrawable(R.drawable.skin_title));
            } else {
                container.setBackgroundColor(SkinManager2.getInstance().getColor(SkinColorType.TITLE));
            }
        }
    }

    public void handleClick(View v) {
        int id = v.getId();
        // Back goes to a listener when one is set, otherwise the fragment finishes; action clicks
        // without a listener do nothing.
        if (id == R.id.z3) {
            if (backListener != null) {
                backListener.onBackClick(v);
            } else if (fragment != null) {
                fragment.finish(true);
            }
        } else if(id ==R.id.gi1){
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

    public void setTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        }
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

    public void setActionEnabled(boolean enabled) {
        // Needs a bound action button; true halves its opacity to 0.5, false restores full
        // opacity, and clickability is left unchanged.
        if (enabled) {
            actionButton.setAlpha(0.5f);
        }else{
            actionButton.setAlpha(1f);
        }
    }

    public View findView(int resId) {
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
        // Assigning an action listener forces the button visible.
        setActionVisible(true);
    }

    public void setBackListener(OnBackClickListener listener) {
        this.backListener = listener;
    }

    private GestureDetectorCompat gestureDetector;
    /**
     * Double-tapping the container reports a back tap with the container as the view and consumes
     * the tap, even with no back listener.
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
