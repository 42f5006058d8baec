/*
 * Horizontal list of circle titles drawn as rounded chips, backed by a private adapter. setTitles
 * swaps the adapter's list and rebinds every row. Each bind colors the chip from the current skin
 * and sets a click handler that tracks the tap and then reports the circle to the registered
 * listener.
 */
package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltatro.android.musiccircle.bean.DynamicCircle;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class FuzzyCircleNameView extends RecyclerView {
    private CircleAdapter adapter = null;

    public FuzzyCircleNameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FuzzyCircleNameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        adapter = new CircleAdapter();
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        setAdapter(adapter);
    }

    public void setTitles(List<DynamicCircle> circle) {
        // Keeps a reference to the caller's list, so changes the caller makes to it show on the
        // next rebind.
        this.adapter.circles = circle;
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Read at click time, so it may be set before or after setTitles.
     */
    private CircleSelectListener listener = null;
    public void setOnCircleSelectedListener(CircleSelectListener listener) {
        this.listener = listener;
    }

    private class CircleAdapter extends RecyclerView.Adapter {
        private List<DynamicCircle> circles = new ArrayList<>();

        @Override
        public CircleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cnf, parent, false);
            return new CircleViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            CircleViewHolder cvHolder = (CircleViewHolder) holder;
            cvHolder.nameView.setText(circles.get(position).getTitle());
            // Colors come from SkinManager2 on every bind, so chips pick up a new skin once they
            // are rebound.
            cvHolder.nameView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(DisplayUtils.dip2px(13.0f));
            bg.setColor(SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE));
            cvHolder.nameView.setBackground(bg);
            // A new listener is set on every bind, replacing the one left from the view's previous
            // position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                        // click tracking must not break the click itself
                    }
                    if (listener != null) {
                        // Uses the position captured at bind time; setTitles rebinds every row,
                        // which keeps it in step with the list.
                        listener.onCircleSelected(circles.get(position));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return circles.size();
        }
    }

    public interface CircleSelectListener {
        void onCircleSelected(DynamicCircle circle);
    }

    /**
     * Holds the chip's views; the inflated layout's root must be a FrameLayout for the cast in the
     * constructor.
     */
    private class CircleViewHolder extends RecyclerView.ViewHolder {

        public FrameLayout container;
        public TextView nameView;

        public CircleViewHolder(View itemView) {
            super(itemView);
            container = (FrameLayout) itemView;
            nameView = (TextView) itemView.findViewById(R.id.e30);
        }
    }
}
