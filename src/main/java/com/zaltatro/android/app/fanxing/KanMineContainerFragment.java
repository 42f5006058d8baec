package com.zaltatro.android.app.fanxing;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.base.global.GlobalUser;
import com.zaltatro.fanxing.livelist.LiveListNavigator;

/**
 * The "mine" tab of the live-show main page: the entries to the user's own live-show pages, the
 * short videos they made and their works, which the live plug-in shows.
 */
public class KanMineContainerFragment extends KanSubTabBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout page = new LinearLayout(inflater.getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        page.addView(makeEntry(page, "我的短视频", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveListNavigator.openUserShortVideos(KanMineContainerFragment.this,
                        GlobalUser.getFanxingUserId(), "", 0, 0);
            }
        }));
        page.addView(makeEntry(page, "我的作品", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveListNavigator.openMyOpus(KanMineContainerFragment.this, new Bundle());
            }
        }));
        return page;
    }

    private TextView makeEntry(ViewGroup parent, String text, View.OnClickListener listener) {
        TextView entry = new TextView(parent.getContext());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                parent.getResources().getDisplayMetrics());
        entry.setPadding(padding, padding, padding, padding);
        entry.setGravity(Gravity.CENTER_VERTICAL);
        entry.setTextColor(0xFF333333);
        entry.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        entry.setText(text);
        entry.setOnClickListener(listener);
        return entry;
    }
}
