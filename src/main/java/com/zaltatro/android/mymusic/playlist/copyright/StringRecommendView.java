/*
 * A recommendation view that shows its text on a single button inflated from
 * item_string_recommend_view, and exposes that button to callers.
 */
package com.zaltatro.android.mymusic.playlist.copyright;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.zaltatro.android.netmusic.search.recommend.ui.BaseRecommendView;
import com.zaltatro.common.R;

public class StringRecommendView extends BaseRecommendView<String> {
    private String text;
    private Button button;

    public StringRecommendView(Context context, String text) {
        super(context, text);
        // The text is stored before bindView runs, because bindView labels the button with it.
        this.text = text;
        this.bindView();
    }

    @Override
    protected void bindView() {
        View.inflate(this.getContext(), R.layout.item_string_recommend_view, this);
        this.button = (Button) this.findViewById(com.zaltatro.android.remix.R.id.ku);
        this.button.setText(this.text);
    }

    public Button getKGCommonButtonComment() {
        return this.button;
    }
}
