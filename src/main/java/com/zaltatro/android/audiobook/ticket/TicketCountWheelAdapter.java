/*
 * Supplies labels for a wheel that picks how many tickets to use: counts from maxCount down to 1,
 * followed by one entry for not using any. Each label is styled by its distance from
 * selectedIndex, largest and strongest at the selection and smaller and fainter further away.
 */
package com.zaltatro.android.audiobook.ticket;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.zaltatro.android.common.widget.wheel.adapter.WheelTextAdapter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class TicketCountWheelAdapter extends WheelTextAdapter {

    private List<String> countLabels = new ArrayList<>();
    /**
     * Slot 0 styles the selected row, slot 1 its neighbours and slot 2 anything further.
     * getItemText indexes both arrays with one value, so they must keep the same length.
     */
    private int[] textSizes, colors;
    private int selectedIndex;

    public TicketCountWheelAdapter(Context context, int maxCount) {
        super(context, R.layout.a7a, R.id.cic);
        colors = new int[]{
                SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT),
                SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT),
                SkinColorUtils.withAlpha(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT), 0.5f)
        };
        textSizes = new int[]{
                DisplayUtil.toPx(KGCommonApplication.getContext(), 15),
                DisplayUtil.toPx(KGCommonApplication.getContext(), 14),
                DisplayUtil.toPx(KGCommonApplication.getContext(), 13),
        };
        this.selectedIndex = 1;
        // For example, maxCount 3 gives "3张", "2张", "1张", "不使用", which is maxCount + 1 items;
        // maxCount 0 gives only the last entry.
        for (int i = 0; i <= maxCount; i++) {
            if (i < maxCount)
                countLabels.add((maxCount - i) + "张");
            else
                countLabels.add("不使用");
        }
        init(context);
    }

    private void init(Context context) {

    }

    @Override
    public CharSequence getItemText(int index) {
        CharSequence chr = countLabels.get(index);
        SpannableString sp = new SpannableString(chr);
        // With selectedIndex 1: index 1 gets distance 0 (size 15, primary color), index 0 or 2
        // gets 1, and index 3 gets 2 (size 13, half-alpha secondary). Any larger distance is
        // clamped to 2.
        int sizeIndex = Math.abs(selectedIndex - index);
        sizeIndex = sizeIndex > textSizes.length - 1 ? textSizes.length - 1 : sizeIndex;
        sp.setSpan(new AbsoluteSizeSpan(textSizes[sizeIndex]), 0, chr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(colors[sizeIndex]), 0, chr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }

    @Override
    public int getItemsCount() {
        return countLabels.size();
    }

    /**
     * Only affects labels built after the call; nothing here asks the wheel to redraw.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }
}
