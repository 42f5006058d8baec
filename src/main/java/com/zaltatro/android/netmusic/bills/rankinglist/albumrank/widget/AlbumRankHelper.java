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
 * Picks the album of a best-seller ranking's issue: a wheel of the years and one of that year's
 * albums; confirming tells the listener the year's and the album's index.
 */
public class AlbumRankHelper extends Dialog {

    public interface Listener {
        void onAlbumSelected(int albumPosition, int position);
    }

    private final ArrayList<ArrayList<String>> albums;
    private final NumberPicker yearPicker;
    private final NumberPicker albumPicker;
    private Listener listener;

    public AlbumRankHelper(Context context, ArrayList<String> years, ArrayList<ArrayList<String>> albums) {
        super(context);
        this.albums = albums;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout wheels = new LinearLayout(context);
        yearPicker = new NumberPicker(context);
        albumPicker = new NumberPicker(context);
        wheels.addView(yearPicker);
        wheels.addView(albumPicker);
        root.addView(wheels);
        Button confirm = new Button(context);
        confirm.setText(R.string.album_rank_confirm);
        root.addView(confirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        yearPicker.setMinValue(0);
        yearPicker.setMaxValue(years.size() - 1);
        yearPicker.setDisplayedValues(years.toArray(new String[0]));
        fillAlbums(0);
        yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillAlbums(newVal);
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onAlbumSelected(yearPicker.getValue(), albumPicker.getValue());
                }
            }
        });
    }

    private void fillAlbums(int year) {
        ArrayList<String> names = year < albums.size() && albums.get(year) != null ? albums.get(year) : new ArrayList<String>();
        String[] labels = names.isEmpty() ? new String[]{""} : names.toArray(new String[0]);
        albumPicker.setDisplayedValues(null);
        albumPicker.setMinValue(0);
        albumPicker.setMaxValue(labels.length - 1);
        albumPicker.setDisplayedValues(labels);
        albumPicker.setValue(0);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
