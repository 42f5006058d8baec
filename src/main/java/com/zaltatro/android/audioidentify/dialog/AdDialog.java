/*
 * Shows a full-width promotional dialog whose image panel is sized from the screen width. A
 * bundled drawable is shown until a remote picture, loaded through Glide, replaces it. The close
 * view, the action button and the back key all go to the one click listener given to the
 * constructor, so that listener decides what each does, including dismissing, because the dialog
 * never dismisses itself here.
 */
package com.zaltatro.android.audioidentify.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.zaltatro.android.common.dialog.CommonDialog;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DisplayUtils;

public class AdDialog extends CommonDialog {

    private View closeView;
    private LinearLayout contentLayout;
    private Button actionButton;
    private View.OnClickListener clickListener;
    private ImageView imageView;

    /**
     * The title feature must be requested before setContentView, and initViews needs the content
     * view in place before it looks up its children.
     */
    public AdDialog(Context context, View.OnClickListener clickListener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.clickListener = clickListener;
        setContentView(R.layout.mr);

        initViews();
    }

    private void initViews() {
        closeView = findViewById(R.id.fg2);
        contentLayout = (LinearLayout) findViewById(R.id.fg3);
        actionButton = (Button) findViewById(R.id.fh5);
        imageView = (ImageView) findViewById(R.id.dj_);

        final int screenWidth = DisplayUtils.getScreenWidth(getContext());

        // Each side margin is 12.8% of the screen width: a 1080 px screen gives margin = (int)
        // 138.24 = 138, leaving content 1080 - 276 = 804 px wide.
        int margin = (int) (screenWidth * 0.128);
        ((RelativeLayout.LayoutParams) contentLayout.getLayoutParams()).rightMargin = margin;
        ((RelativeLayout.LayoutParams) contentLayout.getLayoutParams()).leftMargin = margin;

        int contentWidth = screenWidth - 2 * margin;

        // 图片高度按内容宽度等比计算
        imageView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The height keeps a 0.717 ratio to the content width, so 804 px gives (int) 576.468 = 576
        // px.
        imageView.getLayoutParams().height = (int) (contentWidth * 0.717);
        imageView.setImageResource(R.drawable.c16);

        // Only onResourceReady is overridden, so the bundled drawable stays unless the load
        // succeeds. Using the application context ties the request to the app rather than to this
        // dialog.
        com.bumptech.glide.Glide.with(KGCommonApplication.getContext())
            .load("http://imge.example/commendpic/20191210/20191210123347306423.jpg")
            .into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    imageView.setImageDrawable(resource);
                }
            });

        findViewById(R.id.fg1).getLayoutParams().width = DisplayUtils.getScreenWidth(getContext());
        closeView.setOnClickListener(clickListener);
        actionButton.setOnClickListener(clickListener);

        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is consumed and passed on as a tap on the close view, so the default cancel
                // does not run and the listener sees the same view as a real close tap.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    clickListener.onClick(closeView);
                    return true;
                }
                return false;
            }
        });

    }

}
