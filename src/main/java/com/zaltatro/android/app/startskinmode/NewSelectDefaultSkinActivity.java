package com.zaltatro.android.app.startskinmode;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.preferences.PreferenceStore;
import com.zaltatro.common.skinpro.manager.SkinManager2;

/**
 * The skin choice that an upgraded user sees once: the default skin or one of the colour skins.
 * The choice is kept, the skin applied, and the main screen hears result 999.
 */
public class NewSelectDefaultSkinActivity extends Activity {
    public static final int RESULT_SKIN_SELECTED = 999;

    private RadioGroup group;
    private String[] skinIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_default_skin);
        String[] colors = getResources().getStringArray(R.array.select_skin_colors);
        skinIds = new String[colors.length + 1];
        skinIds[0] = SkinManager2.DEFAULT_SKIN;
        group = new RadioGroup(this);
        group.addView(makeChoice(0, getString(R.string.select_skin_default), Color.WHITE));
        for (int i = 0; i < colors.length; i++) {
            skinIds[i + 1] = SkinManager2.COLOR_SKIN_PREFIX + colors[i];
            group.addView(makeChoice(i + 1, getString(R.string.select_skin_color, colors[i]),
                    0xff000000 | Integer.parseInt(colors[i], 16)));
        }
        group.check(0);
        ((LinearLayout) findViewById(R.id.select_skin_list)).addView(group,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Button confirm = (Button) findViewById(R.id.select_skin_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(group.getCheckedRadioButtonId());
            }
        });
    }

    private RadioButton makeChoice(int index, String text, int color) {
        RadioButton button = new RadioButton(this);
        button.setId(index);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(16);
        return button;
    }

    private void select(int index) {
        if (index < 0 || index >= skinIds.length) {
            index = 0;
        }
        SkinManager2.getInstance().setSkin(index == 0 ? "" : skinIds[index]);
        PreferenceStore.setSkinSelected(true);
        setResult(RESULT_SKIN_SELECTED);
        finish();
    }

    @Override
    public void onBackPressed() {
        // leaving keeps the skin that is on; the choice is not asked again
        PreferenceStore.setSkinSelected(true);
        setResult(RESULT_SKIN_SELECTED);
        super.onBackPressed();
    }
}
