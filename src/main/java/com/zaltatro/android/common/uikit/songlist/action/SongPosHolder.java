/*
 * Shows each row's 1-based position in a stub-inflated TextView with the Akrobat typeface; the
 * holder is added only when "uikit_attribute_showsongpos" equals 1.
 */
package com.zaltatro.android.common.uikit.songlist.action;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.uikit.songlist.editmode.SongListDelegate;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.font.AkrobatFont;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SongPosHolder extends SongItemAction {
    SongPosHolder(SongListDelegate host, HashMap<String, Integer> dhConfig) {
        super(host);
        Integer showDhFav = dhConfig.get("uikit_attribute_showsongpos");
        this.showDhFav = showDhFav != null ? showDhFav : 0;
    }

    static void addIfEnabled(List<SongItemAction> list, SongListDelegate host,
                             HashMap<String, Integer> dhConfig) {
        Integer showSongPos = dhConfig.get("uikit_attribute_showsongpos");
        // A missing key or any value other than 1 leaves the list without this holder.
        if (showSongPos != null && showSongPos == 1) {
            list.add(new SongPosHolder(host, dhConfig));
        }
    }

    @Override
    public void collectLazyViews(View rootView, HashMap<Class, List<View>> result) {
        ViewStub viewStub =
                rootView.findViewById(R.id.mbe);
        // The stub is inflated once per row view, and its layout root must be a TextView for this
        // cast. The typeface is set here once instead of on every update.
        final TextView textView = (TextView) viewStub.inflate();
        textView.setTypeface(AkrobatFont.getInstance().getTypeface());
        result.put(getClass(), new ArrayList<View>() {
            {
                add(textView);
            }
        });
    }

    @Override
    public void updateViews(List<View> viewList, KGMusic song, int position) {
        TextView textView = (TextView) viewList.get(0);
        // The adapter position is shown plus one, so position 0 displays as "1" and position 9 as
        // "10".
        textView.setText(String.valueOf(position + 1));
    }
}
