package com.zaltatro.android.netmusic.bills.singer.detail.entity.item;

/** A question row of the singer detail list (SingerDetailAdapter shows row type 1 with it). */
public class QuestionInfo extends SingerItem {

    /** The row type of a question in the singer detail list. */
    public static final int TYPE = 1;

    @Override
    public int getType() {
        return TYPE;
    }
}
