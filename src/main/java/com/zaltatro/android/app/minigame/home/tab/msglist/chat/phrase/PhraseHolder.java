/*
 * Row holder for one quick phrase. The inflated row itself must be a TextView, because the
 * constructor casts itemView and would otherwise throw ClassCastException.
 */
package com.zaltatro.android.app.minigame.home.tab.msglist.chat.phrase;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

class PhraseHolder extends RecyclerView.ViewHolder {

    private TextView textView;

    PhraseHolder(View itemView) {
        super(itemView);
        textView = (TextView) itemView;
    }

    void bindText(String text) {
        textView.setText(text);
    }
}
