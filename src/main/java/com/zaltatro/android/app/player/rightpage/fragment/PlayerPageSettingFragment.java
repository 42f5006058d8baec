package com.zaltatro.android.app.player.rightpage.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.player.playbgmode.PlayerBgModeSelectedFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.prefs.AudioEffectPreferences;

/**
 * The player page's settings, opened from its title bar: lyric zoom, lyric animation, and the
 * entry to the page's background mode.
 */
public class PlayerPageSettingFragment extends DelegateFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final AudioEffectPreferences prefs = AudioEffectPreferences.getInstance();
        int padding = (int) (16 * inflater.getContext().getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(inflater.getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);

        CheckBox lyricScale = new CheckBox(inflater.getContext());
        lyricScale.setText("歌词放大");
        lyricScale.setChecked(prefs.isSetLyricScale());
        lyricScale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.setSetLyricScale(isChecked);
            }
        });
        content.addView(lyricScale);

        CheckBox lyricAnimation = new CheckBox(inflater.getContext());
        lyricAnimation.setText("歌词动效");
        lyricAnimation.setChecked(prefs.isLyricAnimationEnable());
        lyricAnimation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.setLyricAnimationEnable(isChecked);
            }
        });
        content.addView(lyricAnimation);

        TextView bgMode = new TextView(inflater.getContext());
        bgMode.setText("播放页模式");
        bgMode.setPadding(0, padding, 0, padding);
        bgMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFragment(PlayerBgModeSelectedFragment.class, null);
            }
        });
        content.addView(bgMode);
        return content;
    }
}
