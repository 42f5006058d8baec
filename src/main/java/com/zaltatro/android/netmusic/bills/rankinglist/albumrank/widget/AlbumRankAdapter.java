package com.zaltatro.android.netmusic.bills.rankinglist.albumrank.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.zaltatro.android.remix.R;

import java.util.ArrayList;

/**
 * Picks the year of the year best-seller ranking: a wheel of the years; confirming tells the
 * listener the year's index.
 */
public class AlbumRankAdapter extends Dialog {

    public interface Listener {
        void onAlbumSelected(int albumIndex);
    }

    private final NumberPicker yearPicker;
    private Listener listener;

    public AlbumRankAdapter(Context context, ArrayList<String> years) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        yearPicker = new NumberPicker(context);
        root.addView(yearPicker);
        Button confirm = new Button(context);
        confirm.setText(R.string.album_rank_confirm);
        root.addView(confirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        yearPicker.setMinValue(0);
        yearPicker.setMaxValue(years.size() - 1);
        yearPicker.setDisplayedValues(years.toArray(new String[0]));
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onAlbumSelected(yearPicker.getValue());
                }
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
