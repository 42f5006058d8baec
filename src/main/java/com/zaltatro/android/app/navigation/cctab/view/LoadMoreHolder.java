/*
 * Drives a "load more" footer row that switches between a loading label and a tappable label with
 * a tinted arrow. refresh takes a LoadMoreState, stores its adapter position and applies its
 * loading flag through setLoading. A tap then asks the ItemBinder set through setHandler to bind
 * this holder at that position. Taps are dropped while loading, while no handler is set, or before
 * any state has arrived.
 */
package com.zaltatro.android.app.navigation.cctab.view;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.app.navigation.cctab.ItemBinder;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

public class LoadMoreHolder extends KGRecyclerView.ViewHolder {

    private DelegateFragment fragment;
    private TextView moreText;

    private ItemBinder handler;
    private boolean loading;
    /**
     * Stays -1 until refresh receives a LoadMoreState.
     */
    private int position = -1;

    /**
     * Loaded once per holder from the application context; setLoading re-tints it every time
     * loading ends.
     */
    Drawable arrowDrawable = KGCommonApplication.getContext().getResources().getDrawable(R.drawable.czx);

    @Override
    public void refresh(Object o, int position) {
        // Any other object is ignored, so the previous position and loading state remain.
        if (o instanceof LoadMoreState) {
            LoadMoreState state = (LoadMoreState) o;
            this.position = state.position;
            setLoading(state.loading);
        }
    }

    public LoadMoreHolder(View itemView, DelegateFragment fragment) {
        super(itemView);

        this.fragment = fragment;
        moreText = (TextView) itemView.findViewById(R.id.kis);

        moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                dispatchClick(v);
            }

            private void dispatchClick(View v) {
                // Dropping taps while loading means bindView is not called again until the loading
                // flag is cleared by refresh or setLoading.
                if (handler != null && position != -1 && !loading) {
                    // The binder receives this holder together with the stored position.
                    handler.bindView(LoadMoreHolder.this, position);
                }
            }
        });
    }

    public void setLoading(boolean isLoading) {
        loading = isLoading;
        if (moreText != null) {
            // While loading, the arrow is removed and the loading text is shown. Otherwise the
            // more-text is shown with the arrow at the end.
            if (loading) {
                moreText.setCompoundDrawables(null, null, null, null);
                moreText.setText("加载中...");
            } else {
                moreText.setText("查看更多");
                Drawable arrow = tintDrawable(arrowDrawable, SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT), PorterDuff.Mode.SRC_IN);
                // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set
                // to its minimum size to give the arrow a visible area.
                arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());
                moreText.setCompoundDrawables(null, null, arrow, null);
            }
        }
    }

    /**
     * Tint and mode are set through the DrawableCompat wrapper of the given drawable. The argument
     * wrapper is returned.
     */
    public static Drawable tintDrawable(Drawable bookmarkBadgeDrawable, int color, PorterDuff.Mode mode) {
        Drawable drawable = DrawableCompat.wrap(bookmarkBadgeDrawable);
        DrawableCompat.setTint(drawable, color);
        DrawableCompat.setTintMode(drawable, mode);
        return drawable;
    }

    public void setHandler(ItemBinder handler) {
        this.handler = handler;
    }

    public static class LoadMoreState {

        /**
         * Carries what refresh needs: whether loading is in progress, and the adapter position
         * that is passed back to the binder on a tap.
         */
        public boolean loading;
        public int position;

        public LoadMoreState(boolean loading, int position) {
            this.loading = loading;
            this.position = position;
        }
    }
}
