/*
 * Marker row reading "上次看到这里" (you left off here), in one of two modes. End mode is plain text.
 * More mode is a pill with an arrow, and a tap on it runs the caller's listener and swaps the tip
 * for a loading indicator. applyMode restyles the row for the current mode and always resets it to
 * the tip-visible, loading-stopped state. Calling setMode or updateSkin therefore ends a loading
 * display. The background uses the skin's BOLD_LINE colour.
 */
package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.XCommonLoadingLayout;

public class MusicZoneMileStoneView extends FrameLayout implements SkinAware {

    private TextView tipText;
    private ImageView arrowIcon;
    private LinearLayout tipContainer;
    private XCommonLoadingLayout loadingLayout;
    private View moreView;

    public MusicZoneMileStoneView(Context context) {
        super(context);
        initViews();
    }

    public MusicZoneMileStoneView(Context context, AttributeSet set) {
        super(context, set);
        initViews();
    }

    public MusicZoneMileStoneView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }


    private OnClickListener clickListener;

    /**
     * The constants are private, so outside callers pass the raw values 1 or 2. Any other value
     * skips the mode styling but still gets the common reset in applyMode.
     */
    private int mode = MODE_END;
    private static final int MODE_END = 1;
    private static final int MODE_MORE = 2;

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.cpq, this, true);
        tipText = (TextView) findViewById(R.id.mks);
        arrowIcon = (ImageView) findViewById(R.id.mkt);
        tipContainer = (LinearLayout) findViewById(R.id.mkr);
        moreView = findViewById(R.id.e8w);
        loadingLayout = (XCommonLoadingLayout) findViewById(R.id.fbx);
        // The loading text reads "加载中" (loading).
        loadingLayout.getTipView().setText("加载中");

    }

    /**
     * 见 MODE_END and MODE_MORE
     */
    public void setMode(int mode) {
        this.mode = mode;
        applyMode();
    }

    @Override
    public void updateSkin() {
        applyMode();
    }

    private void applyMode() {
        switch (mode) {
            case MODE_END:
                applyEndMode();
                break;
            case MODE_MORE:
                applyMoreMode();
                break;
        }

        // This runs for every mode, so it also undoes the loading swap made in onMoreClick.
        tipContainer.setVisibility(View.VISIBLE);
        moreView.setVisibility(View.GONE);
        loadingLayout.stopLoading();

        setBackgroundColor(SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE));
    }

    private void applyEndMode() {
        tipText.setText("上次看到这里");
        tipText.setTextSize(14);
        tipText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET));
        arrowIcon.setVisibility(View.GONE);
        tipContainer.setBackgroundColor(Color.TRANSPARENT);

    }

    private void applyMoreMode() {
        tipText.setText("上次看到这里，点击查看更多");
        // The more-mode text reads "上次看到这里，点击查看更多" (you left off here, tap to see more).
        tipText.setTextSize(13);
        tipText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
        arrowIcon.setVisibility(View.VISIBLE);
        arrowIcon.setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(SkinManager2.getInstance().getColor(SkinColorType.TAB));
        drawable.setCornerRadius(DisplayUtils.dpToPx(13));
        tipContainer.setBackgroundDrawable(drawable);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
        // The caller's listener is wrapped rather than installed directly. Even a null listener
        // installs this wrapper, which keeps the view clickable.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                onMoreClick(v);
            }

            private void onMoreClick(View v) {
                // Only more mode with a listener reacts. After the callback, the tip is swapped
                // for the loading view, which stays until applyMode runs again.
                if(clickListener != null && mode == MODE_MORE){
                    clickListener.onClick(v);
                    tipContainer.setVisibility(View.GONE);
                    moreView.setVisibility(View.VISIBLE);
                    loadingLayout.startLoading();
                }
            }
        });
    }
}
