package com.zaltatro.android.netmusic.bills.singer.detail.entity.item;

import android.view.View;

/**
 * The title row of a section of the singer detail page: its title, the count shown beside it,
 * and the "more" link (its text and what a click on it does; no listener hides the link). The
 * detail list shows it as its header row (TYPE) with a TitleMoreHolder.
 */
public class EqTitleItem extends SingerItem {

    /** The row type of the singer detail list that shows a section's title. */
    public static final int TYPE = 0;

    private String title;
    private int count;
    private String moreText;
    private View.OnClickListener moreClickListener;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getMoreText() {
        return moreText;
    }

    public void setMoreText(String moreText) {
        this.moreText = moreText;
    }

    public View.OnClickListener getMoreClickListener() {
        return moreClickListener;
    }

    public void setMoreClickListener(View.OnClickListener listener) {
        this.moreClickListener = listener;
    }

    public void setOnMoreClickListener(View.OnClickListener listener) {
        setMoreClickListener(listener);
    }

    public void setMoreListener(View.OnClickListener listener) {
        setMoreClickListener(listener);
    }

    /** The row's click is its "more" link. */
    public void setOnClickListener(View.OnClickListener listener) {
        setMoreClickListener(listener);
    }

    @Override
    public int getType() {
        return TYPE;
    }
}
