/*
 * Shows a centered dialog that explains one of two level kinds, chosen by the type passed to the
 * constructor: 0 selects the wealth texts and images, and any other value selects the charm ones.
 * onCreate sets the layout and the window size, then initViews fills the title, description and
 * experience labels and starts Glide loads for a top image and a bottom image. The top image is
 * fetched twice: first as a bitmap only to read its pixel height, then again into the view. When
 * it is taller than 4096 pixels, its size is capped. A loading view covers the wait for the top
 * image.
 */
package com.zaltatro.android.app.minigame.gift.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtil;

/**
 * 等级规则弹窗
 */
public class LevelRuleDialog extends Dialog {
    /**
     * Kept from the constructor for the resource lookups and Glide requests made after onCreate.
     */
    private Context context;
    private ImageView topImage;
    private ImageView bottomImage;
    private TextView expText;
    private TextView titleText;
    private TextView descriptionText;
    
    // 弹窗类型: 0=财富等级, 1=魅力等级
    private int levelType = 0;

    /**
     * The first two fields feed the top image and the last two feed the bottom image; initViews
     * picks the wealth or charm field by levelType.
     */
    private    final   String wealthImageUrl = "https://images.example/16f9b24b51bc6af0c5c3cccc61fbba94.png";
    private    final    String  charmImageUrl = "https://images.example/7cb64fee8becac8e898f65320cccd4e0.png";
    private    final    String  charmBottomImageUrl = "https://images.example/ff02f87b9f7b5cc08d5ea49126a937e5.png";
    private    final    String  wealthBottomImageUrl = "https://images.example/e49f65d72526ad5daf023ad16adb3027.png";

    /**
     * type is stored without any check; initViews treats 0 as wealth and every other value as
     * charm.
     */
    public LevelRuleDialog(Context context, int type) {
        super(context);

        this.context = context;
        this.levelType = type;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content view must be set before initViews, since every findViewById call there reads
        // from this layout.
        setContentView(R.layout.by5);
        
        Window window = getWindow();
        if (window != null) {
            // A transparent window background means only the layout's own background is drawn, not
            // the default dialog frame.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER_HORIZONTAL;
            
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int screenWidth = metrics.widthPixels;

            // Leaves a 20 dp margin on each side. For example, with dip2px returning 60, a
            // 1080-pixel-wide screen gives a 960-pixel-wide dialog.
            params.width = screenWidth - 2 * DisplayUtil.dip2px(context, 20);
            
            window.setAttributes(params);
        }
        
        initViews();
    }

    private View closeIcon;
    private View loadingView;
    private void initViews() {
        
        closeIcon = findViewById(R.id.kxi);

        // onClick records the click with DataCollector first and swallows any Throwable from it,
        // so a tracking failure still reaches handleClick and dismisses the dialog.
        closeIcon.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                dismiss();
            }

            @Override
            public void onClick(View v) {
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        });
        
        topImage = findViewById(R.id.faf);
        bottomImage = findViewById(R.id.kxg);
        
        // Declared final so the anonymous Glide target below can read it when it starts the second
        // load.
        final String topImageUrl;
        
        if (levelType == 0) {
            topImageUrl = wealthImageUrl;
        } else {
            topImageUrl =charmImageUrl;
        }
        
        titleText = (TextView) findViewById(R.id.a4v);
        descriptionText = findViewById(R.id.g89);
        loadingView = findViewById(R.id.c6p);
        // Shown before the top image request and hidden only from the success callbacks of the
        // second top image load.
        loadingView.setVisibility(View.VISIBLE);

        expText = (TextView) findViewById(R.id.kxh);
        titleText.setText(levelType == 0 ? "财富等级是什么?" : "魅力等级是什么?");


        descriptionText.setText(levelType == 0 ? "由财富值决定，消耗1乐币获得1财富值" : "由魅力值决定，获得1乐豆获得1魅力值");
        expText.setText(levelType == 0 ? "财富等级经验值" : "魅力等级经验值");


        // 以原始尺寸加载，过高的图片限制为 4096 像素
        com.bumptech.glide.Glide.with(context)
                .load(topImageUrl)
                .asBitmap()
                .centerCrop()
                .into(new SimpleTarget<Bitmap>(Integer.MIN_VALUE, Integer.MIN_VALUE) {
                    // Runs once the full-size bitmap is decoded; the bitmap is used only to read
                    // its height and is never put into a view.
                    @Override
                    public void onResourceReady(Bitmap loadedBitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        int imgHeight = loadedBitmap.getHeight();
                        // Example: a 1080×6000 bitmap takes this branch, so the view is forced to
                        // full width and 4096 pixels high before the drawable loads into it with
                        // fitCenter and no animation. A 1080×3000 bitmap takes the else branch and
                        // keeps the layout's size.
                        if (imgHeight > 4096) {
                            ViewGroup.LayoutParams lp = topImage.getLayoutParams();
                            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            lp.height = 4096;
                            topImage.setLayoutParams(lp);

                            com.bumptech.glide.Glide.with(context)
                                    .load(topImageUrl)
                                    .listener(new RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                                        @Override
                                        public boolean onException(Exception e, String s, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> glideDrawableJ, boolean b) {
                                            // Returning false from both callbacks lets Glide carry
                                            // on with its default handling, so this listener only
                                            // observes the result.
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable glideDrawable, String s,
                                                                Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> glideDrawableJ, boolean b, boolean b1) {
                                            loadingView.setVisibility(View.GONE);
                                            return false;
                                        }
                                    })
                                    .fitCenter()
                                    .dontAnimate()
                                    .into(topImage);
                        } else {

                            com.bumptech.glide.Glide.with(context)
                                    .load(topImageUrl)
                                    .listener(new RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                                        @Override
                                        public boolean onException(Exception e, String s, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> glideDrawableJ, boolean b) {
                                            return false;
                                        }


                                        @Override
                                        public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable glideDrawable, String s,
                                                                Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> glideDrawableJ, boolean b, boolean b1) {

                                            loadingView.setVisibility(View.GONE);
                                            return false;
                                        }
                                    })
                                    .fitCenter()
                                    .into(topImage);
                        }
                    }
                });

        // Loaded independently of the top image and with no listener, so this load never changes
        // loadingView.
        String bottomImageUrl = levelType == 0 ? wealthBottomImageUrl : charmBottomImageUrl;
        // DiskCacheStrategy.SOURCE keeps the downloaded original in Glide's disk cache instead of
        // transformed copies.
        com.bumptech.glide.Glide.with(context)
                .load(bottomImageUrl)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE)
                .into(bottomImage);
    }
}
