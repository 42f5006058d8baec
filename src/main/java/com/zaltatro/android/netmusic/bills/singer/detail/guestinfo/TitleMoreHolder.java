/*
 * Section heading row with a title, an optional count and an optional "more" link. It can inflate
 * its own layout or wrap an existing view. bindTitleMore fills the row from a title item. showText
 * instead turns the row into a bare title, or hides it entirely when the text is empty.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.guestinfo;

import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.EqTitleItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.StringUtils;

/**
 * 歌手详情页-嘉宾信息-章节标题
 */
public class TitleMoreHolder extends AbsIntroHolder {

    public TitleMoreHolder(DelegateFragment delegate) {
        super(delegate, R.layout.cfq);
    }

    public TitleMoreHolder(DelegateFragment delegate, View convertView) {
        super(delegate, convertView);
    }

    private TextView titleText;
    private TextView countText;
    private TextView moreText;

    @Override
    protected void initViews() {
        super.initViews();
        titleText = (TextView) findView(R.id.m28);
        countText = (TextView) findView(R.id.m29);
        moreText = (TextView) findView(R.id.m2_);
        // INVISIBLE keeps the link's space so the title and count do not shift when the link is
        // absent.
        moreText.setVisibility(View.INVISIBLE);
    }

    public void bindTitleMore(EqTitleItem titleItem) {
        titleText.setText(titleItem.getTitle());
        // Zero or negative counts show an empty count instead of a number.
        if (titleItem.getCount() > 0) {
            countText.setText(titleItem.getCount() + "");
        } else {
            countText.setText("");
        }
        if (titleItem.getMoreClickListener() == null) {
            moreText.setVisibility(View.INVISIBLE);
        } else {
            moreText.setOnClickListener(titleItem.getMoreClickListener());
            moreText.setVisibility(View.VISIBLE);
        }
        // With no text from the item, the link falls back to 更多.
        if (!StringUtils.isEmpty(titleItem.getMoreText())) {
            moreText.setText(titleItem.getMoreText());
        } else {
            moreText.setText("更多");
        }
    }

    /**
     * Hides the count and link, and shows the row only when text is non-empty; an empty text
     * leaves the old title but hides the whole row.
     */
    public void showText(String text) {
        countText.setVisibility(View.GONE);
        moreText.setVisibility(View.INVISIBLE);
        if (!StringUtils.isEmpty(text)) {
            titleText.setText(text);
            songItemContent.setVisibility(View.VISIBLE);
        } else {
            songItemContent.setVisibility(View.GONE);
        }
    }

}
