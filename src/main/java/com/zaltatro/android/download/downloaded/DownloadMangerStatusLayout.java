/*
 * Inflates a status bar into this frame and turns taps on it into listener events. Both the frame
 * itself and the select-all view send clicks to onClick, which first passes them to DataCollector,
 * swallowing any failure, and then to handleClick. handleClick reports the id R.id.dao as
 * onActionClicked and R.id.h89 as onSelectAllChanged. Views are bound once in the constructor, so
 * the inflated layout must contain every id looked up there.
 */
package com.zaltatro.android.download.downloaded;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class DownloadMangerStatusLayout extends FrameLayout implements View.OnClickListener, SkinAware {
    private ImageView firstIcon;
    private ImageView secondIcon;
    private ImageView thirdIcon;
    private TextView label;
    private TextView statusText;
    private View selectAllView;

    private View rootView;
    private boolean initialized;
    private int iconSize;
    private int layoutType;

    /**
     * The listener receives the inverse of this flag; the click itself leaves the flag unchanged.
     */
    private boolean selectAll;
    private int count;

    private StatusClickListener statusListener;

    public DownloadMangerStatusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public void setStatusClickListener(StatusClickListener listener) {
        this.statusListener = listener;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    private String getDownloadHintStr() {
        String result = "";
        if (layoutType == 1) {
            if (selectAll) {
                result = getContext().getString(R.string.al0);
            } else {
                result = getContext().getString(R.string.al1);
            }
        } else {
            if (selectAll) {
                result = getContext().getString(R.string.akx);
            } else {
                result = getContext().getString(R.string.aky);
            }
        }
        result = String.format(result, count);
        return result;
    }

    /**
     * Any other id is ignored, and nothing is reported while no listener is set.
     */
    public void handleClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.dao:
                if (statusListener != null) {
                    statusListener.onActionClicked(this);
                }
                break;
            case R.id.h89:
                if (statusListener != null) {
                    statusListener.onSelectAllChanged(!selectAll);
                }
                break;
        }
    }

    private void initViews() {
        // With attachToRoot true the inflater returns this frame itself, so the root click
        // listener covers the whole layout and its id comes from wherever this view is declared.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.afb, this, true);
        selectAllView = findViewById(R.id.h89);

        statusText = (TextView) findViewById(R.id.h8_);
        firstIcon = (ImageView) findViewById(R.id.h85);
        secondIcon = (ImageView) findViewById(R.id.h86);
        thirdIcon = (ImageView) findViewById(R.id.h87);
        label = (TextView) findViewById(R.id.h88);

        rootView.setOnClickListener(this);
        selectAllView.setOnClickListener(this);

        iconSize = getContext().getResources().getDimensionPixelOffset(R.dimen.a7h);
        initialized = true;
    }

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
        handleClick(v);
    }

    /**
     * onActionClicked receives this layout, not the child that was tapped.
     */
    public static interface StatusClickListener {
        public void onActionClicked(View view);

        public void onSelectAllChanged(boolean isSelected);
    }

    @Override
    public void updateSkin() {

    }
}
