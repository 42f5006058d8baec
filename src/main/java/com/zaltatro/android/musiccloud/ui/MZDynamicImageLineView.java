/*
 * Shows one row of up to three square thumbnails, with a count badge and an overlay on the third
 * slot. initViews inflates the row layout and caches its child views. bindImages fills the slots
 * from a list, rewrites scalable URLs to a thumbnail size, and wires clicks that report the row's
 * list and slot index to the current listener. onMeasure then makes every slot and the overlay a
 * square one third of the width, minus the gaps.
 */
package com.zaltatro.android.musiccloud.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.common.comment.entity.CommentContentEntity.ImagesBean;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.List;

class MZDynamicImageLineView extends LinearLayout{
    /**
     * Slot views in left-to-right order; a listener receives the position in this array as its
     * click index.
     */
    private ImageView[] imageViews = new ImageView[3];
    // 更多个数
    private FrameLayout countLayout = null;
    private TextView countText = null;
    // 蒙版
    private FrameLayout overlayLayout = null;
    // image_space 宽度
    private static final int spacingPx = DisplayUtils.dpToPx(5.0F);
    /**
     * 接口点击监听
     */
    private OnImageClickListener listener = null;
    /**
     * 点击监听
     */
    public interface OnImageClickListener {
        void onImageClick(List<ImagesBean> list, int index);
    }

    public MZDynamicImageLineView(Context context) {
        super(context);
        initViews();
    }

    public MZDynamicImageLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MZDynamicImageLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        if(imageViews != null && imageViews[0] != null){
            // Three slots have two gaps between them, so each side is (width - 2 * gap) / 3. For
            // example, a 1080 px width with a 15 px gap gives 350 px. The params are changed after
            // super.onMeasure, and setLayoutParams requests another layout, so the new sizes apply
            // on the following pass.
            int imageSize = (width - spacingPx * 2) / 3;
            for (ImageView image : imageViews) {
                if(image != null){
                    ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
                    if(layoutParams != null){
                        layoutParams.width = imageSize;
                        layoutParams.height = imageSize;
                    }
                    image.setLayoutParams(layoutParams);
                }
            }
            // The overlay covers the third slot, so it gets the same square size.
            ViewGroup.LayoutParams layoutParams = overlayLayout.getLayoutParams();
            if(layoutParams != null){
                layoutParams.width = imageSize;
                layoutParams.height = imageSize;
            }
            overlayLayout.setLayoutParams(layoutParams);
        }
    }


    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.cq3, this, true);
        imageViews[0] = findViewById(R.id.mlp);
        imageViews[1] = findViewById(R.id.mlq);
        imageViews[2] = findViewById(R.id.mls);
        countLayout = findViewById(R.id.jr3);
        countText = findViewById(R.id.dzy);
        overlayLayout = findViewById(R.id.mlr);
    }

    /**
     * A positive count shows the badge with that number; zero or a negative count hides it.
     */
    public void setMoreCount(int count){
        if(count > 0){
            countLayout.setVisibility(View.VISIBLE);
            countText.setText(String.valueOf(count));
        } else {
            countLayout.setVisibility(View.GONE);
        }
    }

    public void bindImages(final List<ImagesBean> images, OnImageClickListener onImageClickListener) {
        // The click handlers read this field when a click happens, so rebinding the row with a new
        // listener also redirects clicks on slots that were wired earlier.
        listener = onImageClickListener;
        // 获取图片列表的长度
        final int imageCount = images == null ? 0 : images.size();
        // 循环给每行的3个imageview赋值
        for (int i = 0; i < 3; i++) {
            // 有对应图片的imageview才显示
            if (i < imageCount) {
                // 显示imageview
                imageViews[i].setVisibility(View.VISIBLE);
                // 获取请求的地址
                String url = images.get(i).getUrl();
                // 如果地址不为空且可缩放，拼接缩略图尺寸
                if(!TextUtils.isEmpty(url) && images.get(i).isScalable()){
                    // A dot counts as an extension only when it comes after the last slash. With a
                    // 1080 px screen, ".../b.jpg" becomes ".../b.jpg_270x270.jpg", while
                    // ".../v1.2/b" has no extension and is left as it is.
                    int dotIndex = url.lastIndexOf(".");
                    String extend = dotIndex > url.lastIndexOf("/") ? url.substring(dotIndex) : "";
                    if (!TextUtils.isEmpty(extend)){
                        int height = DisplayUtils.getScreenWidth(getContext())/4;
                        url = url.trim() +"_"+ height +"x"+ height + extend.trim();
                    }
                }
                // 利用setTag 保存图片地址
                imageViews[i].setTag(url);
                // 加载图片
                Glide.with(getContext()).load(url).placeholder(R.drawable.dwp).into(imageViews[i]);
                // Copies the loop index into a final local, because the anonymous click handler
                // cannot capture the changing loop variable.
                final int finalI = i;
                imageViews[i].setOnClickListener(new View.OnClickListener() {
                    public void handleClick(View v) {
                        if (listener != null) {
                            Object tag = v.getTag();
                            // The tag holds the URL set above, so a slot whose URL was null passes
                            // no click to the listener.
                            if(tag != null && tag instanceof String){
                                listener.onImageClick(images, finalI);
                            }
                        }
                    }

                    @Override
                    public void onClick(View v) {
                        try {
                            // Any error from the analytics call is swallowed, so the click still
                            // reaches handleClick.
                            DataCollector.getInstance().onViewClick(v);
                        } catch (Throwable e) {
                        }
                        handleClick(v);
                    }
                });
                // 如果是第3个图片，开启蒙版
                if(i==2){
                    overlayLayout.setVisibility(View.VISIBLE);
                }
            } else {
                // 直接隐藏图片
                imageViews[i].setVisibility(View.GONE);
                // 第3个隐藏蒙版
                if(i == 2){
                    overlayLayout.setVisibility(View.GONE);
                }
            }
        }
    }
}
