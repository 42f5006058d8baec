/*
 * Shows a set of option items in a LinearLayout and rebuilds all of its child views whenever
 * setItems is called. Each item becomes an inflated cns layout holding the item's icon over a
 * generated background drawable, plus its title. A tap on a row is first tracked and then handed
 * to that item's callback.
 */
package com.zaltatro.android.musiccircle.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.musiccircle.bean.DynamicMoreOptionsViewItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.utils.DrawableUtils;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DynamicMoreOptionsView extends LinearLayout {

    public interface ItemClickListener {
        void onClick(View v);
    }

    /**
     * Starts empty; setItems stores the caller's list itself, and only populateItems reads it.
     */
    private List<DynamicMoreOptionsViewItem> items = new ArrayList<>();

    public DynamicMoreOptionsView(Context context) {
        super(context);
    }

    public DynamicMoreOptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicMoreOptionsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setItems(List<DynamicMoreOptionsViewItem> items) {
        this.items = items;
        populateItems();
    }

    private void populateItems() {
        // Old rows are removed first, so an empty list leaves the view blank instead of keeping
        // stale options.
        removeAllViews();

        if (CollectionUtils.isEmpty((Collection) items)) {
            return;
        }

        for (final DynamicMoreOptionsViewItem item : items) {
            // Inflated against this parent without attaching, so layout params come from it; the
            // row is added explicitly once it is set up.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.cns, this, false);
            ImageView icon = (ImageView) view.findViewById(R.id.mgj);
            icon.setImageResource(item.getResImg());

            // Each row gets its own new background drawable, with its color built by
            // SkinColorUtils.withAlpha.
            icon.setBackground(
                    DrawableUtils.createDrawable(
                            1,
                            -1,
                            -1,
                            SkinColorUtils.withAlpha(0xFF000000, 0.02f),
                            0, 0
                    )
            );

            TextView titleView = (TextView) view.findViewById(R.id.e38);
            titleView.setText(item.getTitle());

            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
					// A tracking failure is swallowed so the callback still runs.
					try {
						DataCollector.getInstance().trackClick(v);
					} catch (Throwable ignore) {

					}
					invokeCallback(v);
                }

                // The callback is read at tap time, and a null callback means the tap is only
                // tracked.
                private void invokeCallback(View v) {
                    if (item.getCallback() != null) {
                        item.getCallback().onClick(v);
                    }
                }
            });

            addView(view);
        }
    }

}
