/*
 * Shows a sound-quality badge on each song row, and only rows whose part list was built through
 * addIfEnabled with uikit_attribute_showdhtaghq equal to 1 get one. collectLazyViews inflates the
 * badge from its ViewStub and registers it under this class. updateViews then reads that badge
 * back at index 0 and picks its image for each song.
 */
package com.zaltatro.android.common.uikit.songlist.action;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.uikit.songlist.editmode.SongListDelegate;
import com.zaltatro.android.remix.R;
import com.zaltatro.framework.common.utils.MusicQualityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * high quality
 */
public class HqTagPart extends SongItemAction {

    /**
     * The constructor is private, so addIfEnabled is the only way to create this part; a missing
     * parameter leaves showDhFav at 0.
     */
    private HqTagPart(SongListDelegate host, HashMap<String, Integer> uiKitParams) {
        super(host);
        Integer mode4 = uiKitParams.get("uikit_attribute_showdhtaghq");
        showDhFav = mode4 != null ? mode4 : 0;
    }

    /**
     * A null value, or any value other than 1 (for example 2), leaves out unchanged.
     */
    static void addIfEnabled(List<SongItemAction> out, SongListDelegate host, HashMap<String, Integer> uiKitParams) {
        Integer mode = uiKitParams.get("uikit_attribute_showdhtaghq");
        if (mode != null && mode == 1) {
            out.add(new HqTagPart(host, uiKitParams));
        }
    }

    @Override
    public void collectLazyViews(View itemView, HashMap<Class, List<View>> uiKitViews) {
        // ViewStub.inflate swaps the stub for the real ImageView, which must happen before
        // updateViews casts index 0 of the registered list.
        final ImageView finalMikuTag_hq = (ImageView) ((ViewStub) itemView.findViewById(R.id.mbg)).inflate();
        uiKitViews.put(getClass(), new ArrayList<View>() {{
            add(finalMikuTag_hq);
        }});
    }

    @Override
    public void updateViews(List<View> viewsGroup, KGMusic music, int position) {
        ImageView mikuTag_hq = (ImageView) viewsGroup.get(0);
        // In simple mode the badge is hidden and left that way; otherwise it is first made visible
        // and then refined by the quality checks below.
        boolean checkVersionSmall = !com.zaltatro.common.environment.UserPrefs.isSimpleMode();
        int lqVisible = checkVersionSmall ? View.VISIBLE : View.GONE;
        mikuTag_hq.setVisibility(lqVisible);
        if (checkVersionSmall) {
            // SQ is tested before HQ, so a song passing both checks shows eh9, and a song passing
            // neither is hidden.
            if (MusicQualityUtils.isSqQuality(music)) {
                mikuTag_hq.setImageResource(R.drawable.eh9);
                mikuTag_hq.setVisibility(View.VISIBLE);
            } else if (MusicQualityUtils.isHqQuality(music)) {
                mikuTag_hq.setImageResource(R.drawable.ehq);
                mikuTag_hq.setVisibility(View.VISIBLE);
            } else {
                mikuTag_hq.setVisibility(View.GONE);
            }
        }
    }
}
