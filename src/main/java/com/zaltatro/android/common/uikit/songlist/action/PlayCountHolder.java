/*
 * Shows a play-count icon and number on song rows; the holder is added only when
 * "uikit_attribute_showdhplaycount" equals 1. collectLazyViews inflates a stub and stores the
 * layout, icon and text, in that order, and updateViews reads them back by those indexes. In edit
 * mode the layout is hidden; otherwise the icon is tinted with the skin widget color and the
 * song's total play count is shown.
 */
package com.zaltatro.android.common.uikit.songlist.action;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.uikit.songlist.editmode.SongListDelegate;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 歌曲播放量
 */
public class PlayCountHolder extends SongItemAction {
    PlayCountHolder(
            SongListDelegate host,
            HashMap<String, Integer> dhConfig) {
        super(host);
        // Reads the same key that addIfEnabled checks, defaulting to 0 when the key is absent.
        Integer showDhFav = dhConfig.get("uikit_attribute_showdhplaycount");
        this.showDhFav = showDhFav != null ? showDhFav : 0;
    }

    static void addIfEnabled(List<SongItemAction> list, SongListDelegate host,
                             HashMap<String, Integer> dhConfig) {
        Integer showDhPlayCount = dhConfig.get("uikit_attribute_showdhplaycount");
        // A missing key or any value other than 1 leaves the list without this holder.
        if (showDhPlayCount != null && showDhPlayCount == 1) {
            list.add(new PlayCountHolder(host, dhConfig));
        }
    }

    @Override
    public void collectLazyViews(View rootView, HashMap<Class, List<View>> result) {
        ViewStub viewStub = rootView.findViewById(R.id.mbi);
        // A ViewStub can be inflated only once, because inflate replaces it in the layout, so this
        // must run once per row view.
        final View inflated = viewStub.inflate();
        final ImageView imageView = inflated.findViewById(com.zaltatro.common.R.id.btn_count_image);
        final TextView textView = inflated.findViewById(com.zaltatro.common.R.id.btn_count_text);
        result.put(getClass(), new ArrayList<View>() {
            {
                add(inflated);
                add(imageView);
                add(textView);
            }
        });
    }

    @Override
    public void updateViews(List<View> viewList, KGMusic song, int position) {
        View playCountLayout = viewList.get(0);
        ImageView playCountImage = (ImageView) viewList.get(1);
        TextView playCountText = (TextView) viewList.get(2);
        // A missing view makes the update return without change.
        if (playCountLayout == null || playCountImage == null || playCountText == null) return;
        boolean visible = !host.getAdapter().isEditMode();
        playCountLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            playCountImage.setColorFilter(SkinManager2.getColorFilter(SkinManager2.getInstance().getColor(SkinColorType.BASIC_ALPHA_WIDGET)));
            // The count is shown unformatted; for example, 12345 is displayed as "12345".
            playCountText.setText(String.valueOf(song.getPlayStats().getTotalPlayCount()));
        }
    }
}
