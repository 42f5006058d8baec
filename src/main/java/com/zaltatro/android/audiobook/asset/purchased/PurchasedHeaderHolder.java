/*
 * Binds and wires the header of a purchased book page inside a given root view. init must run
 * first, since every lookup goes through rootView and returns null before it is set;
 * initOperationButtons then wires the primary controls. Clicks on the header and bar come to this
 * object, are tracked, and reach the ActionListener as onHeaderClick or onBackClick, while the top
 * view's child and the bottom view use the listener passed in, and the primary controls report
 * onPrimaryClick.
 */
package com.zaltatro.android.audiobook.asset.purchased;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zaltatro.android.audiobook.asset.download.entity.BookInfo;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;

public class PurchasedHeaderHolder implements View.OnClickListener {

    private DelegateFragment fragment;
    private BookInfo bookInfo;
    /**
     * Supplied by the owning fragment; it, not this holder, receives clicks from the top view's
     * child and the bottom view.
     */
    private View.OnClickListener clickListener;
    private View rootView;
    private FrameLayout contentContainer;
    private View topView;
    private View headerView;
    private View bottomView;
    private View emptyView;
    private View primaryView;
    private View barView;
    private TextView titleView;
    private ImageButton stateButton;

    private ActionListener actionListener;

    public interface ActionListener {
        void onPrimaryClick(View v);
        void onHeaderClick(View v);
        void onBackClick(View v);
    }

    public PurchasedHeaderHolder(DelegateFragment fragment, BookInfo info, View.OnClickListener listener) {
        this.fragment = fragment;
        this.bookInfo = info;
        this.clickListener = listener;
    }

    public void init(View view, Bundle savedState) {
        this.rootView = view;

        bindViews(view);

        // 头部点击事件
        bindHeaderClick();
    }

    private void bindViews(View view) {
        contentContainer = findView(R.id.gqz);

        topView = contentContainer.findViewById(R.id.y_);
        headerView = findView(R.id.gph);
        stateButton = findView(R.id.gpi);

        barView = view.findViewById(R.id.a6u);
        barView.setOnClickListener(this);
        topView.findViewById(R.id.c3g).setOnClickListener(clickListener);

        bottomView = contentContainer.findViewById(R.id.y6);
        bottomView.setOnClickListener(clickListener);
        // The bottom view starts hidden.
        bottomView.setVisibility(View.GONE);

    }

    public void initOperationButtons() {
        emptyView = findView(R.id.fbb);
        primaryView = findView(R.id.fbc);
        titleView = findView(R.id.fbe);

        titleView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);

        View.OnClickListener listener  = new View.OnClickListener() {
            // Whichever of the three views was tapped, the listener receives primaryView when it
            // was found, so the title and the view with id fbd act like a tap on the primary view.
            public void handleClick(View v) {
                if (primaryView != null) {
                    v = primaryView;
                }
                if (actionListener != null) {
                    actionListener.onPrimaryClick(v);
                }
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {
                }

                handleClick(v);
            }
        };
        primaryView.setOnClickListener(listener);
        titleView.setOnClickListener(listener);
        findView(R.id.fbd).setOnClickListener(listener);
    }

    private void bindHeaderClick() {
        headerView.setOnClickListener(this);
    }

    public View getTopView() {
        return topView;
    }

    public View getBottomView() {
        return bottomView;
    }

    /**
     * Only 0 selects d9e; every other value, negatives included, selects d9f.
     */
    public void updateStateIcon(int res) {
        if (res == 0) {
            stateButton.setImageResource(R.drawable.d9e);
        } else {
            stateButton.setImageResource(R.drawable.d9f);
        }
    }

    public void setBarVisible(boolean visible) {
        barView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void dispatchClick(View v) {
        // Only the header and bar ids are routed; other ids are ignored, and nothing is called
        // while no listener is set.
        switch (v.getId()) {
            // 头部
            case R.id.gph:
                if (actionListener != null) {
                    actionListener.onHeaderClick(v);
                }
                break;
            case R.id.a6u:
                if (actionListener != null) {
                    actionListener.onBackClick(v);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns null until init stores rootView; the result is cast to whatever view type the caller
     * assigns it to.
     */
    protected <T extends View> T findView(int id) {
        if (this.rootView != null) {
            return this.rootView.findViewById(id);
        }

        return null;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Does nothing; the fragment calls it from onDestroyView.
     */
    public void release() {

    }

    @Override
    public void onClick(View v) {
        // Tracking failures are swallowed so that dispatch still happens.
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable ignored) {
        }

        dispatchClick(v);
    }
}
