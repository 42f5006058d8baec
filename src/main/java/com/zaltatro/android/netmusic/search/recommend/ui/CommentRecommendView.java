/*
 * Row view that inflates a layout holding one comment button and exposes that button so the caller
 * can attach the click handler; its string data is never read.
 */
package com.zaltatro.android.netmusic.search.recommend.ui;

import android.content.Context;
import android.widget.Button;

import com.zaltatro.common.R;

public class CommentRecommendView extends BaseRecommendView<String> {
    private Button commentButton;

    public CommentRecommendView(Context context, String data) {
        super(context, data);
        bindView();
    }

    @Override
    protected void bindView() {
        inflate(getContext(), R.layout.item_comment_recommend_view, this);
        commentButton = (Button) findViewById(R.id.btn_comment);
    }

    public Button getKGCommonButtonComment() {
        return commentButton;
    }
}
