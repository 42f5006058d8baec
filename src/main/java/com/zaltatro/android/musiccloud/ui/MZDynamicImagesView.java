/*
 * Lays out a list of images as up to three stacked rows, reusing, adding or trimming row views to
 * match. setImages stores the list and calls layoutRows. layoutRows splits the list into rows and
 * binds each row. When images were cut off, it shows the total count on the third row, and it
 * gives the last row an optional bottom margin. A click in a row is mapped back to an index in a
 * filtered copy of the full list before the callback runs.
 */
package com.zaltatro.android.musiccloud.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zaltatro.android.app.common.comment.entity.CommentContentEntity.ImagesBean;
import com.zaltatro.android.app.common.comment.widget.ImageClickCallback;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class MZDynamicImagesView extends LinearLayout{
    private List<ImagesBean> images = null;
    /**
     * 是否需要底下间距
     */
    private boolean bottomMarginEnabled = true;

    public MZDynamicImagesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MZDynamicImagesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * 设置图片底部间距
     * @param visible 是否保留底部间距
     */
    public void setBottomMargin(boolean visible){
        bottomMarginEnabled = visible;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Rows size their squares from the measured width, so returning to portrait requests a
            // new layout.
            requestLayout();
        }
    }

    private void initView(){
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * @param imagesBeans 图片列表
     * @param callback 点击图片时的回调，用于弹出图片预览
     */
    public void setImages(List<ImagesBean> imagesBeans,ImageClickCallback callback){
        // Must not be null, because layoutRows calls size() on it; an empty list removes every
        // row.
        images = imagesBeans;
        // 展开行
        layoutRows(callback);
    }

    private void layoutRows(final ImageClickCallback callback) {
        // 获取有多少张图片
        int imageCount = images.size();
        // 普通是3个显示一排，特殊情况一排显示2个，转义给spanCount
        int spanCount = imageCount == 4? 2 : 3;
        // 总共需要的行数
        int rowCount = (int) Math.ceil((float) imageCount / spanCount);
        // imageList渲染完成后是否返回显示更多，默认不显示
        boolean moreEnabled = false;
        // 如果rowCount也就是行数大于3，行数设为3
        if (rowCount > 3) {
            // Exactly four images use two columns to form a 2x2 grid; any other count uses three.
            // For example, 10 images need ceil(10 / 3) = 4 rows. The cap cuts this to 3 rows
            // showing 9 images, and the third row's badge shows the total, 10, not the number
            // hidden.
            rowCount = 3;
            moreEnabled = true;
        }
        // 生成二维数组
        ArrayList<List<ImagesBean>> mImagesList = new ArrayList<>();
        // 循环赋值
        for (int row = 0; row < rowCount; row++) {
            // 本行的图片张数，最多spanCount张
            int rowSize = imageCount > spanCount? spanCount : imageCount;
            // 总图片数减去rowSize
            imageCount -= rowSize;
            // 新的二维数组的一行
            List<ImagesBean> imageRow = new ArrayList<>();
            // Every row except the last takes a full span, so only the last row can be short; 5
            // images split into rows of 3 and 2.
            for (int col = 0; col < rowSize; col++) {
                // 从image中拿出数据，丢到imageRow里去
                imageRow.add(images.get(row * spanCount + col));
            }
            mImagesList.add(imageRow);
        }

        int childCount = getChildCount();
        // Existing rows are reused and only the difference is added or removed. When the counts
        // match, dividCount is 0 and removeViews removes nothing.
        int dividCount = Math.abs(childCount - rowCount);

        if (rowCount > childCount) {
            for (int i = 0; i < dividCount; i++) {
                addView(new MZDynamicImageLineView(getContext()));
            }
        } else {
            // childCount - dividCount equals rowCount here, so the trailing extra rows are
            // removed.
            removeViews(childCount - dividCount, dividCount);
        }

        for (int i = 0; i < rowCount; i++) {
            final int row = i ;
            // Captured so the click mapping uses this layout's span of 2 or 3 rather than a fixed
            // 3.
            final int col = spanCount;
            ((MZDynamicImageLineView)getChildAt(i)).bindImages(mImagesList.get(i), new MZDynamicImageLineView.OnImageClickListener() {
                @Override
                public void onImageClick(List<ImagesBean> list, int index) {

                    ArrayList<ImagesBean> imagesBeans = new ArrayList<>();
                    // row * spanCount + index maps back to a position in the full list; for
                    // example, row 1, span 3, index 2 gives 5. That position is converted to its
                    // place in the filtered list, which drops null entries and entries with both
                    // URLs empty. The callback is skipped when the tapped entry was dropped.
                    int fullIndex = row * col + index;
                    int imageIndex = -1;
                    int position = 0;
                    for (ImagesBean image : images) {
                        if(image != null && (!TextUtils.isEmpty(image.getUrl()) || !TextUtils.isEmpty(image.getUrlDynamic()))){
                            if (position == fullIndex) {
                                imageIndex = imagesBeans.size();
                            }
                            imagesBeans.add(image);
                        }
                        position++;
                    }
                    if(callback != null && imageIndex >= 0 && imageIndex < imagesBeans.size()){
                        callback.onImageClick(imagesBeans, imageIndex);
                    }
                }
            });
            // 第3行且图片超出时，显示总图片数
            if (i == 2 && moreEnabled) {
                ((MZDynamicImageLineView) getChildAt(i)).setMoreCount(images.size());
            } else {
                ((MZDynamicImageLineView) getChildAt(i)).setMoreCount(0);
            }
            // 底部图片留白
            ViewGroup.LayoutParams layoutParams = getChildAt(i).getLayoutParams();
            // Only the last row gets the 5 dp bottom margin, and only while it is enabled; the
            // other rows get 0. Rows added by addView get LinearLayout params, which are margin
            // params.
            if(layoutParams != null && layoutParams instanceof MarginLayoutParams){
                ((MarginLayoutParams)layoutParams).bottomMargin = (i == rowCount - 1 && bottomMarginEnabled)?DisplayUtils.dpToPx(5.0F):0;
            }

        }
    }

}
