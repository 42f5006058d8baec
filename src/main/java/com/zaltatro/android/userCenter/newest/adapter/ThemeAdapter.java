/*
 * Binds theme entries into rows made of a cover image, an optional title and a use button, and
 * routes clicks on the cover or button to a ThemeCallback. setThemes supplies the list and the id
 * of the theme in use. setCallback builds the single click handler that every bound row shares, so
 * it needs to run before rows are shown.
 */
package com.zaltatro.android.userCenter.newest.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.newest.entity.BackgroundListResult;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.msgcenter.activity.adapter.BaseMessageAdapter;
import com.zaltatro.common.utils.ViewHolderUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists background themes. The entry whose item.pic equals currentId is shown as in use, and its
 * button is disabled.
 */
public class ThemeAdapter extends BaseMessageAdapter {
    private List<BackgroundListResult.SectionEntry> themes;
    private String currentId;
    private View.OnClickListener clickHandler;
    private Activity activity;
    public ThemeCallback callback;

    public interface ThemeCallback {
        void onThemeUse(String id);
        void onThemePreview(String id);
    }

    public ThemeAdapter(Activity activity) {
        super(activity);
        this.themes = new ArrayList<>();
        this.activity = activity;
    }

    /**
     * Replaces the list without notifying; the new list or currentId shows only after a redraw.
     */
    public void setThemes(List<BackgroundListResult.SectionEntry> themes, String id) {
        this.themes = themes;
        this.currentId = id;
    }

    public void setCallback(ThemeCallback callback) {
        this.callback = callback;
        // Rows bound before this call get a null click listener, since clickHandler is created
        // only here.
        this.clickHandler = new View.OnClickListener() {
            public void handleClick(View v) {
                if (ThemeAdapter.this.callback == null) {
                    return;
                }
                // Both the cover and the button carry item.pic as their tag. The view id alone
                // decides between use and preview.
                if (v.getId() == R.id.jle) {
                    ThemeAdapter.this.callback.onThemeUse((String) v.getTag());
                } else if (v.getId() == R.id.jlc) {
                    ThemeAdapter.this.callback.onThemePreview((String) v.getTag());
                }
            }

            @Override
            public void onClick(View v) {
                // Any Throwable from DataCollector is dropped so the callback still runs.
                try {
                    DataCollector.a().a(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        };
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; every view it holds is reset below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.bed, parent, false);
        }
        ImageView cover = (ImageView) ViewHolderUtils.a(convertView, R.id.jlc);
        TextView title = (TextView) ViewHolderUtils.a(convertView, R.id.jld);
        TextView useBtn = (TextView) ViewHolderUtils.a(convertView, R.id.jle);

        BackgroundListResult.SectionEntry item = themes.get(position);
        // An empty or null name hides the title view.
        if (!TextUtils.isEmpty(item.name)) {
            title.setText(item.name);
            title.setVisibility(View.VISIBLE);
        } else {
            title.setVisibility(View.GONE);
        }
        String url = item.pic;
        // item.pic serves as the cover image URL, as the id passed to the callback and as the
        // value compared with currentId.
        com.bumptech.glide.Glide.with(activity).load(url).placeholder(R.drawable.ezi).into(cover);

        useBtn.setTag(item.pic);
        cover.setTag(item.pic);
        cover.setOnClickListener(clickHandler);
        useBtn.setOnClickListener(clickHandler);

        // TextUtils.equals treats two nulls as equal. An item.pic of null with a null currentId
        // therefore shows as in use.
        if (TextUtils.equals(item.pic, currentId)) {
            // Both branches set the text and the enabled state, so a recycled row never keeps the
            // state of another entry.
            useBtn.setText("使用中");
            useBtn.setEnabled(false);
        } else {
            useBtn.setText("使用");
            useBtn.setEnabled(true);
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return themes.size();
    }
}
