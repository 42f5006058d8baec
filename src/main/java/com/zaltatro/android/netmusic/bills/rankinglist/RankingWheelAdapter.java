/*
 * Supplies a list of strings to a wheel picker and renders each item as HTML text colored from the
 * current skin. The item at selectedIndex gets the primary text color and every other item gets
 * the secondary one. Callers update the highlight through setSelectedIndex.
 */
package com.zaltatro.android.netmusic.bills.rankinglist;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;

import com.zaltatro.android.common.widget.wheel.adapter.WheelTextAdapter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.manager.SkinManager2;

import java.util.ArrayList;

public class RankingWheelAdapter extends WheelTextAdapter {

	Context context;
    ArrayList<String> items;
    LayoutInflater inflater;
    /**
     * Starts at 1 and changes only through setSelectedIndex; getItemText compares each resolved
     * index with it.
     */
    private int selectedIndex = 1;

    public RankingWheelAdapter (Context context, ArrayList<String> items) {
        super(context,R.layout.ft, 0);
        setItemTextResource(R.id.cic);
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    protected CharSequence getItemText(int index) {
        String text = items.get(resolveIndex(index));
        // Neighbors at distance 1 and farther items both get SECONDARY_TEXT, so only the selected
        // item looks different.
        return Html.fromHtml("<font color=\""+ (selectedIndex == resolveIndex(index)?SkinManager2.getInstance().getColor(com.zaltatro.common.skinpro.color.SkinColorType.PRIMARY_TEXT) :
                (Math.abs(selectedIndex - resolveIndex(index)) ==1? SkinManager2.getInstance().getColor(com.zaltatro.common.skinpro.color.SkinColorType.SECONDARY_TEXT):
                        SkinManager2.getInstance().getColor(com.zaltatro.common.skinpro.color.SkinColorType.SECONDARY_TEXT)))+"\">"+text+"</font>");
    }

    public void setSelectedIndex(int index)
    {
        selectedIndex = index;
    }

	/**
	 * Identity mapping; getItemText routes every lookup through it.
	 */
	public int resolveIndex(int index) {
		return index;
	}
}
