/*
 * Shows a list of circles in a dialog. Each non-null DynamicCircle becomes a row with a
 * Glide-loaded cover, a title, and a subtitle that is shown only when it is non-empty, stacked
 * inside a scroll view. Rows are built once, in the constructor, from the list passed in. show()
 * skips display when that list is null or empty, but it still reports the dialog to the data
 * collector. Two views in the layout each dismiss the dialog.
 */
package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaltatro.android.musiccircle.bean.DynamicCircle;
import com.zaltatro.common.R;
import com.zaltatro.common.dialog.base.BaseDialog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.ktv.framework.common.utils.ListUtils;

import java.util.List;

public class DynamicCircleDialog extends BaseDialog {
    private ScrollView scrollView;
    private LinearLayout circleContainer;
    private List<DynamicCircle> circles;
    /**
     * A fixed cap of 340dp, converted to pixels once when the class loads, used as the scroll view
     * height when the list is long.
     */
    private static final int maxListHeight = DisplayUtils.dp2px(340.0F);

    public DynamicCircleDialog(Context context, List<DynamicCircle> circles) {
        super(context, R.style.TranslucentFullScreen);
        this.circles = circles;
        setContentView(com.zaltatro.android.remix.R.layout.cmf);
        initViews();
    }

    private void initViews() {
        circleContainer = (LinearLayout) findViewById(com.zaltatro.android.remix.R.id.mde);
        scrollView = (ScrollView) findViewById(com.zaltatro.android.remix.R.id.dd4);

        if (!ListUtils.isEmpty(circles)) {
            ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
            if (layoutParams != null) {
                // More than five entries fixes the height at the cap so the rest scroll: 6 circles
                // give 340dp, while 5 wrap their content. The count includes null entries, which
                // get no row.
                if (circles.size() > 5) {
                    layoutParams.height = maxListHeight;
                } else {
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                scrollView.setLayoutParams(layoutParams);
            }
            for (DynamicCircle circle : circles) {
                // Null entries are skipped without a row.
                if (circle == null) {
                    continue;
                }
                // The container is passed so the row gets matching layout params, but attachToRoot
                // is false because addView below adds it.
                View item = LayoutInflater.from(getContext()).inflate(com.zaltatro.android.remix.R.layout.cmd, circleContainer, false);
                ImageView coverImg = (ImageView) item.findViewById(com.zaltatro.android.remix.R.id.aym);
                com.bumptech.glide.Glide.with(getContext()).load(circle.getCover())
                        .placeholder(R.drawable.default_icon)
                        .into(coverImg);
                TextView title = (TextView) item.findViewById(com.zaltatro.android.remix.R.id.e38);
                title.setText(circle.getTitle());
                TextView subTitle = (TextView) item.findViewById(R.id.tv_sub_title);
                // With an empty subtitle the view keeps whatever visibility the row layout gives
                // it.
                if (!TextUtils.isEmpty(circle.getSubTitle())) {
                    subTitle.setText(circle.getSubTitle());
                    subTitle.setVisibility(View.VISIBLE);
                }
                circleContainer.addView(item);
            }
        }

        // This view and the one below both only dismiss the dialog, after their click is tracked.
        findViewById(com.zaltatro.android.remix.R.id.mdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().
                            track(v);
                } catch (Throwable throwable) {
                    
                }
                dismissClick(v);
            }

            public void dismissClick(View view) {
                DynamicCircleDialog.this.dismiss();
            }
        });

        findViewById(com.zaltatro.android.remix.R.id.mdf).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().
                            track(v);
                } catch (Throwable throwable) {
                    
                }
                dismissClick(v);
            }

            public void dismissClick(View view) {
                DynamicCircleDialog.this.dismiss();
            }
        });

    }

    /**
     * Checks the list, not how many rows were built, so a list holding only nulls still shows an
     * empty dialog.
     */
    public void showIfNotEmpty() {
        if (ListUtils.isEmpty(circles)) {
            return;
        }
        super.show();
    }

    @Override
    public void show() {
        // The data collector is called after the attempt whether or not the dialog appeared, and
        // its errors are ignored.
        showIfNotEmpty();

        try {
            com.zaltatro.common.datacollect.DataCollector.getInstance().
                    trackDialog(this);
        } catch (Throwable throwable) {
            
        }
    }
}
