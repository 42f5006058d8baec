/*
 * Draws a horizontal row of page dots, one ImageView per page, and highlights one of them. The
 * constructor reads styled attributes into colors, sizes, spacing, shape and corner radius, and
 * builds two drawables once. setPageCount then rebuilds the children and calls setCurrentPage(0),
 * which puts the selected drawable on the child whose index matches and the normal drawable on the
 * rest. Tapping a dot reports its index to the registered OnItemClickListener.
 */
package com.zaltatro.android.app.remixflutter.view.story.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltatro.android.remix.ResourceIds;
import com.zaltatro.common.datacollect.DataCollector;

public class ViewIndicator extends LinearLayout {
    /**
     * Order matters: the styled shape value is matched against these ordinals, so rect is 0 and
     * oval is 1.
     */
    private static enum  Shape {rect, oval}
    private int selectedColor = 0xFFFF0000;
    private int normalColor = 0x88888888;
    private Shape shape = Shape.oval;
    /**
     * These are fallbacks used when the layout gives no value. The styled dimensions read in
     * initAttributes replace them as pixel values truncated to int.
     */
    private int selectedHeight = 6;
    private int selectedWidth = 6;
    private int normalHeight = 6;
    private int normalWidth = 6;
    private int spacing = 3;
    private int cornerRadius = 0;

    /**
     * Number of dots last passed to setPageCount. The padding check while building children reads
     * it.
     */
    private int pageCount;

    /**
     * Built once per view, and the same instance is set on every normal dot; selectedDrawable is
     * likewise shared by whichever dot is highlighted.
     */
    private Drawable normalDrawable;
    private Drawable selectedDrawable;
    /**
     * May stay null, in which case a dot click only reaches click tracking.
     */
    private OnItemClickListener onItemClickListener;

    public ViewIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs,0);
    }

    public ViewIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs,defStyleAttr);
    }

    private void initAttributes(AttributeSet attrs, int defStyleAttr) {
        // Attributes are read by position in the styleable array, so indexes 0 to 8 must follow
        // the order of the ViewIndicator styleable. An attribute that is absent keeps the field's
        // current default.
        TypedArray typedArray=getContext().obtainStyledAttributes(attrs, ResourceIds.Styleable.ViewIndicator,defStyleAttr,0);
        selectedColor=typedArray.getColor(0,selectedColor);
        normalColor=typedArray.getColor(1,normalColor);
        // If the stored integer matches no ordinal, the loop sets nothing and shape keeps its oval
        // default.
        int shapeInt=typedArray.getInt(2,Shape.oval.ordinal());
        for(Shape shapeTemp:Shape.values()){
            if(shapeTemp.ordinal()==shapeInt){
                shape=shapeTemp;
                break;
            }
        }
        selectedHeight=(int)typedArray.getDimension(3,selectedHeight);
        selectedWidth=(int)typedArray.getDimension(4,selectedWidth);
        normalHeight=(int)typedArray.getDimension(5,normalHeight);
        normalWidth=(int)typedArray.getDimension(6,normalWidth);
        spacing=(int)typedArray.getDimension(7,spacing);
        // Unlike the other dimensions, this one falls back to 0 rather than the field, and only
        // the rect branch uses it.
        cornerRadius=(int)typedArray.getDimension(8,0);

        // Recycle only after the last read, because the array is not touched again.
        typedArray.recycle();

        //普通指示点的shape
        GradientDrawable normalGradientDrawable=new GradientDrawable();
        //选中指示点的shape
        GradientDrawable selectedGradientDrawable=new GradientDrawable();

        switch (shape){
            case rect:
                //矩形需要设置shape的类型和圆角度数
                normalGradientDrawable.setShape(GradientDrawable.RECTANGLE);
                selectedGradientDrawable.setShape(GradientDrawable.RECTANGLE);
                setCornerRadii(normalGradientDrawable,cornerRadius,cornerRadius,cornerRadius,cornerRadius);
                setCornerRadii(selectedGradientDrawable,cornerRadius,cornerRadius,cornerRadius,cornerRadius);
                break;
            case oval:
                //椭圆不需要设置度数
                normalGradientDrawable.setShape(GradientDrawable.OVAL);
                selectedGradientDrawable.setShape(GradientDrawable.OVAL);
                break;
        }


        normalGradientDrawable.setColor(normalColor);//设置颜色
        normalGradientDrawable.setSize(normalWidth,normalHeight);//设置大小
        // The size set above is what each WRAP_CONTENT dot measures to. A dot's footprint is
        // therefore normalWidth by normalHeight, plus any right padding.
        normalDrawable=new LayerDrawable(new Drawable[]{normalGradientDrawable});//创建LayerDrawable

        selectedGradientDrawable.setColor(selectedColor);
        selectedGradientDrawable.setSize(selectedWidth,selectedHeight);
        selectedDrawable=new LayerDrawable(new Drawable[]{selectedGradientDrawable});

    }

    /**
     * 设置shape的边角度数
     */
    private void setCornerRadii(GradientDrawable gradientDrawable,float radius1,float radius2,float radius3,float radius4){
        // GradientDrawable takes eight values, an x and a y radius for each corner, so each
        // argument is written twice. Here all four corners get cornerRadius.
        gradientDrawable.setCornerRadii(new float[]{radius1,radius1,radius2,radius2,radius3,radius3,radius4,radius4});
    }

    /**
     * Rebuilds the dots from scratch. For a count of 0 or less, no child is added and the final
     * setCurrentPage call changes nothing. Example: a count of 3 gives tags 0, 1 and 2, with right
     * padding on the first two only.
     */
    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        // Earlier dots are dropped so that repeated calls don't stack extra rows.
        removeAllViewsInLayout();
        //设置indicator的显示
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        for(int i=0;i<this.pageCount;i++){
            ImageView imageView=new ImageView(getContext());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            //最后一个不需要设置padding
            if(i!=this.pageCount-1){
                imageView.setPadding(0,0,spacing,0);
            }
            // Every dot starts out normal, and the setCurrentPage(0) call after the loop marks the
            // first one.
            imageView.setImageDrawable(normalDrawable);
            addView(imageView);

            // The index is stored on the view so the click handler can read which dot was tapped.
            imageView.setTag(i);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A tracking failure is swallowed so the listener below still runs.
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {}
                    int page = (int) v.getTag();
                    if(onItemClickListener!=null){
                        onItemClickListener.onItemClick(page);
                    }
                }
            });
        }
        //当前位置设置为0
        setCurrentPage(0);
    }

    /**
     * 设置当前位置
     */
    public void setCurrentPage(int currentPage){
        // Each child is cast to ImageView, so only the dots added by setPageCount may be children.
        // An index outside 0..childCount-1 matches no child and leaves every dot normal.
        for(int i=0;i<getChildCount();i++){
            ImageView imageView=(ImageView)getChildAt(i);
            imageView.setImageDrawable(i==currentPage?selectedDrawable:normalDrawable);
        }
    }

    /**
     * 用于监听item点击
     */
    public interface OnItemClickListener {
        /**
         * item 点击事件
         *
         * @param position 下标
         */
        void onItemClick(int position);
    }

    /**
     * 滑块指示器点击监听
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

}
