/*
 * A load-failure view that inflates a layout holding a message text and an icon. It shows either a
 * given message or a default tap-to-retry prompt, and it falls back to a network-error icon when
 * it becomes visible with no icon set. The text colour follows the skin's primary text colour
 * unless custom_txt_color is set, and updateSkin reapplies it. applyLargeLayout and
 * applyCompactLayout resize the icon and the margins for two presentations.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;

public class KGLoadFailureCommonView1 extends KGLoadFailureCommonViewBase implements SkinAware {
	private TextView titleText;
	private ImageView iconView;
	/**
	 * Integer.MIN_VALUE is the sentinel for no custom colour. An attribute colour of 0x80000000
	 * would therefore read as unset.
	 */
	private int customTextColor = Integer.MIN_VALUE;

	public KGLoadFailureCommonView1(Context context) {
		this(context, null);
	}

	public KGLoadFailureCommonView1(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public KGLoadFailureCommonView1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context, attrs);
	}

	private void initViews(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.KGLoadFailureCommonView1);
			customTextColor = typedArray.getColor(R.styleable.KGLoadFailureCommonView1_custom_txt_color, Integer.MIN_VALUE);
			typedArray.recycle();
		}
		// Inflation attaches the layout to this view and must run before the lookups. updateSkin
		// in turn needs titleText to be assigned.
		LayoutInflater.from(getContext()).inflate(R.layout.load_failure_common_view_1, this, true);
		titleText = (TextView) findViewById(R.id.refresh_bar_text);
		iconView = (ImageView) findViewById(R.id.refresh_bar_image);
		updateSkin();
	}

	public void applyLargeLayout() {
		// 设置文字段落和提示信息的距离
		LinearLayout.LayoutParams tvLp = (LinearLayout.LayoutParams) titleText.getLayoutParams();
		tvLp.topMargin = DisplayUtil.dip2px(getContext(), 15f);
		// 设置提示图片大小
		LinearLayout.LayoutParams ivLp = (LinearLayout.LayoutParams) iconView.getLayoutParams();
		ivLp.height = DisplayUtils.dp2px(150f);
		ivLp.width = ivLp.height;
		iconView.setLayoutParams(ivLp);
		ViewGroup.LayoutParams params = getLayoutParams();
		// The bottom margin applies only when the parent is a RelativeLayout. Before the view is
		// added, getLayoutParams may be null, and then this is skipped.
		if (params instanceof RelativeLayout.LayoutParams) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) params;
			layoutParams.bottomMargin = DisplayUtil.dip2px(getContext(), 60f);
		}
		// Reassigning the modified params requests a new layout. setTextSize with a plain float is
		// in sp.
		titleText.setLayoutParams(tvLp);
		titleText.setTextSize(14f);
	}

	public void applyCompactLayout() {
		LinearLayout.LayoutParams tvLp = (LinearLayout.LayoutParams) titleText.getLayoutParams();
		tvLp.topMargin = DisplayUtil.dip2px(getContext(), 28f);
		LinearLayout.LayoutParams ivLp = (LinearLayout.LayoutParams) iconView.getLayoutParams();
		// The icon side equals the kg_refresh_layout_icon_size dimension minus 20dp, keeping it
		// square.
		ivLp.height = getContext().getResources().getDimensionPixelSize(R.dimen.kg_refresh_layout_icon_size) - DisplayUtil.dip2px(getContext(), 20f);
		ivLp.width = ivLp.height;
		iconView.setLayoutParams(ivLp);
		titleText.setLayoutParams(tvLp);
	}

	/**
	 * 设置提醒文字颜色
	 */
	public void setTextColor(int color) {
		titleText.setTextColor(color);
	}

	/**
	 * 设置文字说明
	 */
	public void setText(String text) {
		titleText.setText(text);
	}

	public void setText(int text) {
		titleText.setText(text);
	}

	@Override
	public void onLoadFailedWithMessage(String msg) {
		// -1 keeps whatever icon is already shown.
		show(-1, msg);
	}
    
    @Override
    public void show(int errIconRes, String msg) {
        // The base call makes the view visible before the text and icon are set.
        super.show(errIconRes, msg);
        if (!TextUtils.isEmpty(msg)) {
            titleText.setText(msg);
        } else {
            titleText.setText("加载失败，轻触屏幕重试");
        }
        // Only a positive resource id replaces the icon. Otherwise the current or fallback icon
        // stays.
        if (errIconRes > 0)
        	iconView.setImageResource(errIconRes);
    }

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		// isShown is true only when this view and every ancestor are visible and attached. The
		// fallback applies only when no drawable is set, so an icon given to show() is kept.
		if (isShown()) {
			if (visibility == VISIBLE) {
				Drawable drawable = iconView.getDrawable();
				if (drawable == null) {
					iconView.setImageResource(R.drawable.icon_network_error);
				}
			}
		}
	}

	@Override
	public void updateSkin() {
		// The skin colour is read again on every call, so a skin change is picked up unless a
		// custom colour was given.
		int textColor = customTextColor == Integer.MIN_VALUE ? SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT) : customTextColor;
		titleText.setTextColor(textColor);
	}

    public void hideIcon(){
	    if(iconView != null){
            iconView.setVisibility(View.GONE);
        }

    }
}
