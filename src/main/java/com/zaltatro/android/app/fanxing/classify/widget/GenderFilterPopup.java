/*
 * A full-screen popup that lists the gender filter options below an anchor view. The constructor
 * inflates the layout, puts a dimmed backdrop behind it and lets one view dismiss it. Each
 * showAsDropDown sizes the popup on first use, marks the option that matches TabStyleHelper's
 * stored page type and binds the option clicks. Picking a different option writes its index back
 * to TabStyleHelper, tells the GenderSelectListener and dismisses, so that shared page type is
 * both the input and the output of this popup.
 */
package com.zaltatro.android.app.fanxing.classify.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zaltatro.android.app.fanxing.classify.convert.TabStyleHelper;
import com.zaltatro.android.app.fanxing.widget.KanRoundedSkinMainFrameLayout;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.util.FxLocation;

public class GenderFilterPopup extends PopupWindow implements SkinAware {

    private View contentView;
    private Context context;
    private boolean firstShow = true;
    private View selectedView;
    private GenderSelectListener listener;
    /**
     * The labels handed to the listener, indexed by option position, so the option container must
     * hold no more than three children.
     */
    public static final String[] GENDER_OPTIONS = {"性别不限", "只看男", "只看女"};
    private LinearLayout optionContainer;
    private KanRoundedSkinMainFrameLayout frameLayout;

    public GenderFilterPopup(Context context) {
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.uv, null);
        optionContainer = (LinearLayout) contentView.findViewById(R.id.g1v);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(SkinColorUtils.getAlphaColor(Color.BLACK, 0.5f)));
        setOutsideTouchable(true);
        setTouchable(true);
        setFocusable(true);

        // Click reporting failures are ignored so the dismiss still happens.
        contentView.findViewById(R.id.g1u).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable e) {}
                GenderFilterPopup.this.dismiss();
            }
        });
        frameLayout = (KanRoundedSkinMainFrameLayout) contentView.findViewById(R.id.g1e);
        frameLayout.setCornerRadii(0, 0, DisplayUtils.dp2px(15f), DisplayUtils.dp2px(15f));
        frameLayout.setUseScreenLocation(true);
    }

    /** The location page's popup; the gender filter is the same on the city tab and the nearby tab. */
    public GenderFilterPopup(Context context, boolean cityTab) {
        this(context);
    }

    /**
     * The page's filters before a show. The selected option is the page type in TabStyleHelper,
     * which the page copies sortType from, so only that is shown.
     */
    public void setData(FxLocation.LocationInfo location, int locationMode, int sortType) {
    }

    @Override
    public void updateSkin() {
        if (frameLayout != null) {
            // The default and white skins get a fixed light-grey panel with the skin background
            // turned off; every other skin uses the skin background.
            if (SkinUtils.isDefaultSkin() || SkinUtils.isWhiteSkin()) {
                frameLayout.disableSkinBackground();
                frameLayout.setBackgroundColor(Color.parseColor("#FAFAFA"));
            } else {
                frameLayout.enableSkinBackground();
                frameLayout.updateSkinBackground();
            }
        }
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        // On first show, shrink the popup to the space below the anchor
        if (firstShow) {
            // The height is set only once: root view height minus the anchor's bottom edge minus
            // yoff. For example, a root of 1920, an anchor top at 200, an anchor height of 120 and
            // a yoff of 0 give 1600px. Later shows reuse that height.
            firstShow = false;
            int[] location = new int[2];
            anchor.getLocationInWindow(location);
            int anchorY = location[1];
            setHeight(anchor.getRootView().getHeight() - anchorY - anchor.getHeight() - yoff);
        }
        super.showAsDropDown(anchor, xoff, yoff);
        // Rebound on every show so the marked option reflects the page type current at that
        // moment.
        bindOptions();
        // Posted to the frame's message queue so the skin is applied after showing has finished.
        frameLayout.post(new Runnable() {
            @Override
            public void run() {
                updateSkin();
            }
        });
    }

    private void bindOptions() {
        int pageType = TabStyleHelper.getPageType();
        int childCount = optionContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = optionContainer.getChildAt(i);
            // Child positions map directly to page types: child i is marked when i equals the
            // stored page type.
            if (i == pageType) {
                TabStyleHelper.setViewSelected(child, true);
                this.selectedView = child;
            } else {
                TabStyleHelper.setViewSelected(child, false);
            }
            final int index = i;
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().onViewClick(v);
                    } catch (Throwable e) {}
                    // Tapping the already-selected option does nothing, not even dismiss; only a
                    // change updates the views, stores the type, notifies the listener and closes
                    // the popup.
                    if (!v.isSelected()) {
                        TabStyleHelper.setViewSelected(v, true);
                        if (selectedView != null) {
                            TabStyleHelper.setViewSelected(selectedView, false);
                        }
                        selectedView = v;
                        TabStyleHelper.setPageType(index);
                        if (listener != null) {
                            listener.onGenderSelected(index, GENDER_OPTIONS[index]);
                        }
                        dismiss();
                    }
                }
            };
            child.setOnClickListener(onClickListener);
        }
    }

    public interface GenderSelectListener {
        void onGenderSelected(int which, String content);
    }

    public void setListener(GenderSelectListener listener) {
        this.listener = listener;
    }
}
