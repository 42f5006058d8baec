/*
 * Builds a list of extra-function rows under a thin divider. Each addFuncItem call inflates one
 * row with a title, an icon (loaded by Glide when a URL is given) and a red dot, then tags the row
 * with its item. A tap records the click and passes the tagged item to the callback.
 */
package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.musiccircle.bean.DynamicExFuncable;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * 其他功能选项
 */
public class DynamicExFuncView extends LinearLayout {

    /**
     * Read when a row is tapped, so it can be set after rows are added. While it is null, taps
     * only record the click.
     */
    private ExFuncCallback callback = null;

    public DynamicExFuncView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DynamicExFuncView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // A 0.5dp divider with 15dp side margins is always the first child, so function rows added
        // later sit after it. Its color is read from the skin once, here.
        View line = new View(getContext());
        LayoutParams lineLayout = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(0.5f));
        lineLayout.leftMargin = DisplayUtils.dip2px(15.0f);
        lineLayout.rightMargin = DisplayUtils.dip2px(15.0f);
        line.setBackgroundColor(SkinManager2.getInstance().getColor(SkinColorType.LINE));
        line.setLayoutParams(lineLayout);
        addView(line);
    }

    public void setCallback(ExFuncCallback callback) {
        this.callback = callback;
    }

    /**
     * Appends one row per call with no duplicate check. Passing the same item twice gives two
     * rows.
     */
    public void addFuncItem(DynamicExFuncable exFuncable) {
        View item = LayoutInflater.from(getContext()).inflate(R.layout.cnk,
                this, false);

        TextView title = (TextView) item.findViewById(R.id.e1k);
        ImageView icon = (ImageView) item.findViewById(R.id.mg9);
        title.setText(exFuncable.getMessage());
        title.setTextColor(exFuncable.getMessageColor());
        // A null or empty URL uses the bundled drawable directly. Otherwise Glide shows that same
        // drawable as a placeholder while it loads the URL.
        if (TextUtils.isEmpty(exFuncable.getIconUrl())) {
            icon.setImageResource(R.drawable.b6x);
        } else {
            Glide.with(getContext()).load(exFuncable.getIconUrl()).placeholder(R.drawable.b6x).into(icon);
        }
        // A value of 0 means no tint, so the icon keeps its own colors. Any other value tints it.
        if (exFuncable.getIconFilterColor() != 0) {
            icon.setColorFilter(exFuncable.getIconFilterColor());
        }
        View redDot = item.findViewById(R.id.mg_);
        // Only type 3 hides the red dot. Every other type leaves it as the layout defines it.
        if (exFuncable.getType() == 3) {
            redDot.setVisibility(GONE);
        }

        // The tag lets the click handler read the item from the clicked view.
        item.setTag(exFuncable);
        addView(item);
        item.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                if (DynamicExFuncView.this.callback != null) {
                    DynamicExFuncView.this.callback.onItemClick((DynamicExFuncable) v.getTag());
                }
            }

            @Override
            public void onClick(View v) {
                // 点击埋点，失败不影响点击处理
                try {
                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable ignored) {
                }
                handleClick(v);
            }
        });
    }

    public interface ExFuncCallback {
        void onItemClick(DynamicExFuncable exFuncable);
    }
}
