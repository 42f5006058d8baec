package com.zaltatro.android.skin;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.skin.entity.ThemeItem;
import com.zaltatro.android.skin.helper.ThemeHelper;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The skin centre's search results: the themes whose name holds the search key
 * ("arg_search_key"); a tap sets a downloaded theme or queues its download, as ThemeHelper allows.
 */
public class SkinSearchActivity extends KGSwipeBackActivity {
    private ThemeHelper themeHelper;
    private final ArrayList<ThemeItem> results = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        themeHelper = new ThemeHelper(this);
        ListView list = new ListView(this);
        setContentView(list);
        String key = getIntent().getStringExtra("arg_search_key");
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle(key == null ? "" : key);

        ArrayList<String> names = new ArrayList<>();
        if (!TextUtils.isEmpty(key)) {
            String wanted = key.toLowerCase(Locale.ROOT);
            for (ThemeItem item : SkinRepository.getInstance().getPreviewList()) {
                String name = item.getThemeName();
                if (name != null && name.toLowerCase(Locale.ROOT).contains(wanted)) {
                    results.add(item);
                    names.add(name);
                }
            }
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                themeHelper.applyOrDownload(results.get(position));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        themeHelper.release();
    }
}
