package com.zaltatro.ktv.android.nearby.delegate;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.location.LocationUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.ktv.android.common.activity.KtvBaseFragment;
import com.zaltatro.ktv.android.common.delegate.BaseDelegate;

/**
 * The bar at the top of a nearby list that says the location service is off; tapping it opens the
 * system's location settings. It starts hidden: the page shows it when locating fails because the
 * service is off and hides it again when the list loads or fails for another reason.
 */
public class NearbyHintView extends BaseDelegate {

    private TextView hintView;

    public NearbyHintView(KtvBaseFragment fragment, View root) {
        super(fragment);
        if (root instanceof ViewGroup) {
            hintView = createHintView(root.getContext());
            addToRoot((ViewGroup) root, hintView);
        }
    }

    @Override
    protected boolean isAutoRegisterEventBus() {
        return false;
    }

    private TextView createHintView(final Context context) {
        TextView view = new TextView(context);
        int padding = DisplayUtils.dpToPx(10);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(13);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xCC000000);
        view.setText(context.getString(R.string.ktv_lbs_error_location_not_open));
        view.setVisibility(View.GONE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    LocationUtils.openLocationSettings(v.getContext());
                } catch (ActivityNotFoundException e) {
                    // A device without a location settings screen keeps the bar as it is.
                }
            }
        });
        return view;
    }

    /** The bar goes on top of the page's content, across its full width. */
    private static void addToRoot(ViewGroup root, View bar) {
        ViewGroup.LayoutParams params;
        if (root instanceof FrameLayout) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.TOP;
            params = lp;
            root.addView(bar, params);
        } else if (root instanceof LinearLayout) {
            params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            root.addView(bar, 0, params);
        } else {
            params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            root.addView(bar, params);
        }
    }

    public void setVisibility(int visibility) {
        if (hintView != null) {
            hintView.setVisibility(visibility);
            if (visibility == View.VISIBLE && !(hintView.getParent() instanceof LinearLayout)) {
                hintView.bringToFront();
            }
        }
    }

    public boolean isShown() {
        return hintView != null && hintView.getVisibility() == View.VISIBLE;
    }
}
