/*
 * Serves as its own click listener: each click is first reported to DataCollector, with any error
 * from tracking swallowed, and then routed by view id to the registered ViperClickListener with a
 * tag string. Static helpers map a type code to a tips flag or a tips key.
 */
package com.zaltatro.android.app.player.domain.func.view;

import android.view.View;
import android.widget.LinearLayout;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;

public class ViperArrowTextView extends LinearLayout implements View.OnClickListener {

    private ViperClickListener listener;
    private int type;

    public int getType() {
        return type;
    }

    protected ViperArrowTextView() {
        super(null);
    }

    /**
     * The mp5 id goes to onTryClicked. The mp4 and mp6 ids both go to onOtherClicked and differ
     * only by tag. Other ids, or a null listener, do nothing.
     */
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.mp5:
                if (listener != null) {
                    listener.onTryClicked("toast-试试看");
                }
                break;
            case R.id.mp4:
                if (listener != null) {
                    listener.onOtherClicked("toast-其他");
                }
                break;
            case R.id.mp6:
                if (listener != null) {
                    listener.onOtherClicked("toast-关闭");
                }
                break;
        }
    }

    public int getTipsType() {
        return toTipsType(type);
    }

    public String getTipsKey() {
        return toTipsKey(type);
    }

    public void setOnViperClickListener(ViperClickListener listener) {
        this.listener = listener;
    }

    /**
     * Types 5, 6 and 7 map to single-bit flags (bits 21, 26 and 30). 0xFFFFFFFF is -1 as an int,
     * so types 0 to 3 and every unmatched type, including 4, all return -1.
     */
    public static int toTipsType(int type) {
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
                return -1;
            case 5:
                return 0x200000;
            case 6:
                return 0x4000000;
            case 7:
                return 0x40000000;
        }
        return 0xFFFFFFFF;
    }

    /**
     * Only type 8 has a key. Every other type returns null.
     */
    public static String toTipsKey(int type) {
        switch (type) {
            case 8:
                return "multiroom_player";
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        // Tracking failures are caught so that handleClick still runs.
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
        handleClick(v);
    }

    public interface ViperClickListener {
        void onTryClicked(String toastTag);

        void onOtherClicked(String toastTag);

    }
}
