package com.zaltatro.android.netmusic.bills.singer.detail.entity.item;

import android.view.View;

/** The row of the singer detail page that counts the skills the user has reached. */
public class SkillInfo {

    private int skillCount;
    private View.OnClickListener clickListener;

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
