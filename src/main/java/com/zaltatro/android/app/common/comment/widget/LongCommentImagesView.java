/*
 * Lays out three image cells in one row with a count label placed over the third cell. Each cell
 * is a third of the width minus two gaps, with its height at 160:220 of its width, and this view
 * is exactly one cell high. bindImages binds the first three images only when at least three are
 * given and, when there are more, shows "+n" on the label and masks the third cell.
 */
package com.zaltatro.android.app.common.comment.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;
import com.zaltatro.android.denpant.callback.CommentAdCallback;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.List;

public class LongCommentImagesView extends ViewGroup {

    /**
     * Gap between cells in pixels, computed once when the class loads, from the application
     * context.
     */
    private static final int spacing = DisplayUtils.dpToPx(KGApplication.getContext(), 5); // 间距

    private int itemWidth = 0; // image的宽度
    private int itemHeight = 0;// image的高度

    private TextView moreCountView = null;

    public LongCommentImagesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initChildren(context);
    }

    public LongCommentImagesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initChildren(context);
    }

    /**
     * With null or fewer than three images no cell is rebound, so the cells keep what they showed
     * before and only the label is cleared.
     */
    public void bindImages(List<CommentContentEntity.ImagesBean> images, AbsFrameworkFragment fragment, CommentAdCallback listener) {
        // 首先清空数据
        if (moreCountView != null)
            moreCountView.setText("");
        if (images != null && images.size() >= 3) {
            for (int i = 0; i < 3; i++) {
                View view = getChildAt(i);
                if (view instanceof LongCommentImagesFrameLayout)
                    ((LongCommentImagesFrameLayout) view).bindImage(images.get(i), listener);
            }
            if (moreCountView != null) {
                // For five images more is 2, the label reads "+2" and the third cell is masked;
                // this runs after bindImage, whose mask reset is synchronous, so the mask stays.
                int more = images.size() - 3;
                if (more > 0) {
                    moreCountView.setText("+" + more);
                    View view = getChildAt(2);
                    if (view != null && view instanceof LongCommentImagesFrameLayout)
                        ((LongCommentImagesFrameLayout) view).setShowMask(true);
                }
            }
        }
    }

    /**
     * 初始化3个imageViwe
     */
    private void initChildren(Context context) {
        // Children 0 to 2 are the cells and child 3 is the label, an order onLayout relies on; the
        // 79dp params are replaced by exact sizes in measureChildren.
        for (int i = 0; i < 3; i++) {
            FrameLayout image = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.akh, this, false);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(DisplayUtils.dpToPxDefault(79), DisplayUtils.dpToPxDefault(79));
            addView(image, lp);
        }

        moreCountView = new TextView(context);
        moreCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        moreCountView.setTextColor(0xFFd7d7d7); // 文字颜色;
        moreCountView.setAlpha(0.7f);
        moreCountView.setGravity(Gravity.CENTER);
        moreCountView.setBackgroundColor(Color.TRANSPARENT);
        addView(moreCountView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 根据有效宽高算出image的最大尺寸
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height spec is ignored; the height is always one cell height.
        measureChildren(width);
        // 设置自己的宽高
        setMeasuredDimension(width, itemHeight);
    }

    private void measureChildren(int width) {
        // Example: width 1080 and a 15px gap give (1080 - 30) / 3 = 350 wide and 350 * 160 / 220 =
        // 254 high with integer division.
        itemWidth = (width - spacing * 2) / 3;
        itemHeight = itemWidth * 160 / 220; // 按 160:220 的比例计算高度
        moreCountView.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Only cell children are measured in this loop; the label was measured just above.
            if (getChildAt(i) instanceof LongCommentImagesFrameLayout)
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // The label gets the same bounds as the third cell: with 350 and 15 both span 730 to
            // 1080.
            if (i == 3) { // moreCountView
                child.layout((itemWidth * (i - 1)) + spacing * (i - 1), 0, itemWidth * i + spacing * (i - 1), itemHeight);
            } else {
                // Cell i starts at i * (itemWidth + spacing), so 0, 365 and 730 in the example.
                child.layout((itemWidth * i) + spacing * i, 0, itemWidth * (i + 1) + spacing * i, itemHeight);
            }
        }
    }
}
