package com.zaltatro.android.skin;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.skin.entity.ThemeItem;
import com.zaltatro.android.skin.helper.ThemeHelper;

import java.util.ArrayList;

/**
 * The skin centre's manage page: the themes downloaded to the device; a tap sets one (a paid theme
 * only for the membership it is sold with).
 */
public class SkinManageActivity extends KGSwipeBackActivity {
    private ThemeHelper themeHelper;
    private final ArrayList<ThemeItem> themes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        themeHelper = new ThemeHelper(this);
        ListView list = new ListView(this);
        setContentView(list);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle(R.string.title_skin_manager);

        themes.addAll(themeHelper.getThemeMap(true).values());
        ArrayList<String> names = new ArrayList<>();
        for (ThemeItem item : themes) {
            names.add(item.getThemeName());
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                themeHelper.applyOrDownload(themes.get(position));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        themeHelper.release();
    }
}
