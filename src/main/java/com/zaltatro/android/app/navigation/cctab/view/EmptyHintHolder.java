/*
 * Shows a one-line empty-state hint whose wording depends on an integer hint type, and reports
 * taps on it back as that type. refresh stores the type and sets the text, coloring the trailing
 * phrase of each message with the skin's headline color. The click handler forwards the stored
 * type to the HintClickListener given through setListener.
 */
package com.zaltatro.android.app.navigation.cctab.view;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

public class EmptyHintHolder extends KGRecyclerView.ViewHolder {

    private DelegateFragment fragment;
    private TextView hintText;
    private HintClickListener listener;
    /**
     * -1 means refresh has not yet supplied a type, and taps are ignored until it has.
     */
    private int hintType = -1;

    public EmptyHintHolder(View itemView, DelegateFragment fragment) {
        super(itemView);

        this.fragment = fragment;
        hintText = (TextView) itemView.findViewById(R.id.mjr);
        hintText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                dispatchClick(v);
            }

            private void dispatchClick(View v) {
                // Both checks must pass; with no listener or no type yet, the tap is only tracked.
                if (listener != null && hintType != -1) {
                    listener.onHintClick(hintType);
                }
            }
        });
    }

    @Override
    public void refresh(Object o, int position) {
        if (o instanceof Integer) {
            // The type is stored even when it is not 1, 2 or 3. Such a value leaves the old text
            // on screen but is still passed to the listener on a tap.
            hintType = (Integer) o;
            if (hintText != null) {
                switch (hintType) {
                    case 1: {
                        hintText.setText(buildHighlight("还没竖屏MV，立即去制作", "立即去制作"));
                        break;
                    }
                    case 2: {
                        hintText.setText(buildHighlight("还没有喜欢的竖屏MV，随便看看", "随便看看"));
                        break;
                    }
                    case 3: {
                        hintText.setText(buildHighlight("关注的人没有发布竖屏MV，看看其他", "看看其他"));
                        break;
                    }
                }
            }
        }
    }

    public void setListener(HintClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the plain text when either argument is empty or the highlight is not found, so
     * callers always get displayable text.
     */
    public CharSequence buildHighlight(String srcText, String highlight) {
        if (TextUtils.isEmpty(srcText) || TextUtils.isEmpty(highlight)) {
            return srcText;
        }
        int index = srcText.indexOf(highlight);
        if (index < 0) {
            return srcText;
        }
        SpannableString sp = new SpannableString(srcText);
        int colorLine = SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT);
        ForegroundColorSpan span = new ForegroundColorSpan(colorLine);
        // Only the first occurrence is colored. For case 1, the highlight starts at index 7 of the
        // 12-character text, which gives the span 7 to 12.
        sp.setSpan(span, index, index + highlight.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return sp;
    }

    public interface HintClickListener {

        void onHintClick(int hintType);
    }
}
