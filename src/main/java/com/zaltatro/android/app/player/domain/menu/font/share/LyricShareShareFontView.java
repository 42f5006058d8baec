package com.zaltatro.android.app.player.domain.menu.font.share;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.player.domain.menu.font.entity.FontItem;
import com.zaltatro.android.app.player.domain.menu.font.util.FontFileUtils;
import com.zaltatro.android.common.delegate.DelegateActivity;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.database.PlayInfoStore;
import com.zaltatro.framework.model.PlayInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import de.greenrobot.event.EventBus;

/**
 * The font row of the lyric share page: the default font and each lyric font downloaded on the
 * device ("<id>.ttf" in the lyric font folder), the one in use marked. Picking one stores it
 * (PlayInfoStore and the font id preference) and posts a FontItem for the page: id 1 for the
 * default font, id 2 with the font file, its label and its id as the badge order.
 */
public class LyricShareShareFontView extends HorizontalScrollView {
    private static final String SUFFIX = ".ttf";
    private static final int SELECTED_COLOR = 0xFF0F9DEF;
    private static final int NORMAL_COLOR = 0x99FFFFFF;

    private final LinearLayout row;
    private final ArrayList<Integer> fontIds = new ArrayList<>();
    private DelegateActivity activity;
    private String source;

    public LyricShareShareFontView(Context context) {
        this(context, null);
    }

    public LyricShareShareFontView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        refreshFonts();
        refreshSelectedState();
    }

    public void setDelegateActivity(DelegateActivity activity) {
        this.activity = activity;
    }

    /** The page that shows the row (kept for the pick's statistics). */
    public void setSource(String source) {
        this.source = source;
    }

    /** Lists the default font and the downloaded fonts again. */
    public void refreshFonts() {
        fontIds.clear();
        File[] files = FileUtils2.listFiles(StoragePaths.lyricFontDir);
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                if (name.endsWith(SUFFIX)) {
                    try {
                        int id = Integer.parseInt(name.substring(0, name.length() - SUFFIX.length()));
                        if (FontFileUtils.isDownloaded(id)) {
                            fontIds.add(id);
                        }
                    } catch (NumberFormatException ignored) {
                        // not a lyric font file
                    }
                }
            }
        }
        Collections.sort(fontIds);
        row.removeAllViews();
        row.addView(createItem(-1, "默认字体", null));
        for (int id : fontIds) {
            String path = FontFileUtils.getFontPath(FontFileUtils.getFontName(id));
            row.addView(createItem(id, "字体" + id, path));
        }
    }

    /** Marks the font in use (the stored font id, -1 for the default font). */
    public void refreshSelectedState() {
        int selected = UserPrefs.getKey145Value();
        boolean known = fontIds.contains(selected);
        for (int i = 0; i < row.getChildCount(); i++) {
            TextView item = (TextView) row.getChildAt(i);
            int id = (Integer) item.getTag();
            boolean on = known ? id == selected : id == -1;
            item.setSelected(on);
            item.setTextColor(on ? SELECTED_COLOR : NORMAL_COLOR);
        }
    }

    private TextView createItem(final int fontId, final String label, final String path) {
        TextView item = new TextView(getContext());
        item.setText(label);
        item.setTag(fontId);
        item.setGravity(Gravity.CENTER);
        item.setTextColor(NORMAL_COLOR);
        int padding = DisplayUtils.dip2px(12.0f);
        item.setPadding(padding, padding, padding, padding);
        if (path != null) {
            try {
                item.setTypeface(Typeface.createFromFile(path));
            } catch (RuntimeException e) {
                item.setTypeface(Typeface.DEFAULT);
            }
        }
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pick(fontId, label, path);
            }
        });
        return item;
    }

    private void pick(int fontId, String label, String path) {
        if (fontId == -1) {
            UserPrefs.setKey145Value(-1);
            PlayInfoStore.savePlayInfo(new PlayInfo(-1, label, 0, 0));
            EventBus.getDefault().post(new FontItem(1, null, null, 0, 0, -1));
        } else if (FontFileUtils.isDownloaded(fontId)) {
            UserPrefs.setKey145Value(fontId);
            PlayInfoStore.savePlayInfo(new PlayInfo(fontId, label, 0, 0));
            EventBus.getDefault().post(new FontItem(2, path, label, 0, 0, fontId));
        } else {
            ToastUtils.show(activity != null ? activity : getContext(), "字体文件不存在");
            refreshFonts();
        }
        refreshSelectedState();
    }

    /** Drops the rows' typefaces and items when the page closes. */
    public void release() {
        row.removeAllViews();
        fontIds.clear();
    }
}
