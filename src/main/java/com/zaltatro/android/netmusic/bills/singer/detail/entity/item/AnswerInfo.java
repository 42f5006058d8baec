package com.zaltatro.android.netmusic.bills.singer.detail.entity.item;

/** A answer row of the singer detail list (SingerDetailAdapter shows row type 2 with it). */
public class AnswerInfo extends SingerItem {

    /** The row type of a answer in the singer detail list. */
    public static final int TYPE = 2;

    @Override
    public int getType() {
        return TYPE;
    }
}
