package com.zaltatro.android.netmusic.bills.singer.detail.entity.item;

import android.view.View;

/** The row of the singer detail page that counts the skills the user has reached. */
public class SkillInfo extends SingerItem {

    /** The row type the singer detail list shows a skill row with. */
    public static final int TYPE = 15;

    private int skillCount;
    private View.OnClickListener clickListener;

    @Override
    public int getType() {
        return TYPE;
    }

    public int getSkillCount() {
        return skillCount;
    }

    public void setCount(int count) {
        this.skillCount = count;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }
}
