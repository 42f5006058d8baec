/*
 * Binds a settings row with a right-hand widget frame, a secondary text view ds0, a summary and an
 * optional icon. For three keys the widget frame is hidden and ds0 is right-aligned. For other
 * keys the frame is shown and ds0 is given key-dependent margins. Each bind then colours the
 * summary, fills ds0 from mSubSummary and shows or hides the icon. showIcon triggers a rebind
 * itself, while setSubSummary only stores the text for the next bind.
 */
package com.zaltatro.framework.setting.preference;

import android.content.Context;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;

public class KGPreference extends Preference {

    private Context mContext;
    private String mSubSummary = "";
    private boolean isIconShow = false;
    private int mIconId;

    public KGPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // Both constructors set the same widget layout, whose first child's background width is
        // measured in onBindView.
        setWidgetLayoutResource(R.layout.c9o);
    }

    public KGPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setWidgetLayoutResource(R.layout.c9o);
    }

    protected void onBindView(View view) {
        super.onBindView(view);

        // Uses getKey().equals, so the preference must have a key. The widget frame must be a
        // LinearLayout whose first child has a background.
        if (getKey().equals(mContext.getResources().getString(com.zaltatro.common.R.string.st_check_update_key))
                || getKey().equals(mContext.getResources().getString(com.zaltatro.common.R.string.st_give_kugou_good_comment_key))
                || getKey().equals(mContext.getResources().getString(com.zaltatro.common.R.string.st_clear_chat_record_key))
        ) {
            //隐藏右侧控件,并调整右边距
            int widgetFrameIconMarginWidth = ((LinearLayout)view.findViewById(android.R.id.widget_frame)).getChildAt(0).getBackground().getIntrinsicWidth();
            view.findViewById(android.R.id.widget_frame).setVisibility(View.GONE);
			RelativeLayout.LayoutParams tempparam1 = (RelativeLayout.LayoutParams)view.findViewById(R.id.ds0).getLayoutParams();
            tempparam1.setMargins(0, 0, mContext.getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.preference_childitem_marginright)+widgetFrameIconMarginWidth/3, 0);
            tempparam1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            view.findViewById(R.id.ds0).setLayoutParams(tempparam1);
        } else {// 显示右侧控件
            // Resets visibility, margins and the right-align rule, so a recycled row previously
            // bound for one of the hidden-widget keys does not keep that layout.
            view.findViewById(android.R.id.widget_frame).setVisibility(View.VISIBLE);

			RelativeLayout.LayoutParams tempparam1 = (RelativeLayout.LayoutParams)view.findViewById(R.id.ds0).getLayoutParams();
            if(getKey().equals(mContext.getResources().getString(com.zaltatro.common.R.string.st_clear_cache_file_key))||
                    getKey().equals(mContext.getResources().getString(com.zaltatro.common.R.string.st_auto_hello_kugou_key))
            ) {
                // 20 is a raw pixel value and is not scaled by density.
                tempparam1.setMargins(0, 0, 20, 0);
            }else{
                tempparam1.setMargins(0, 0, 0, 0);
            }
            // An anchor of 0 removes the ALIGN_PARENT_RIGHT rule that the other branch may have
            // added.
            tempparam1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            view.findViewById(R.id.ds0).setLayoutParams(tempparam1);
        }
        TextView tv = (TextView) view.findViewById(android.R.id.summary);

        // 不同颜色的说明文字
        if (tv != null) {
            // Only this key gets the skin's secondary colour; every other summary uses the fixed
            // resource colour.
            if (getKey().equals("DOWNLOADED_FOLDER")) {
                tv.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
            } else {
                tv.setTextColor(mContext.getResources().getColor(R.color.a44));
            }
        }

        TextView subSummary = (TextView) view.findViewById(R.id.ds0);
        if (subSummary != null) {
            // With an empty sub-summary the text is cleared and the colour changes.
            if (!TextUtils.isEmpty(mSubSummary)) {
                subSummary.setText(mSubSummary);
                subSummary.setTextColor(SkinManager2.getInstance().getColor(
                        SkinColorType.SECONDARY_TEXT));
            } else {
                subSummary.setText(mSubSummary);
                subSummary.setTextColor(mContext.getResources().getColor(R.color.a44));
            }
        }

        // Unlike the two text views, the icon is used without a null check, so the layout must
        // contain cji.
        ImageView icon = (ImageView) view.findViewById(R.id.cji);

        // mIconId stays 0 until showIcon has been called, and isIconShow is only set to true
        // there.
        if (isIconShow) {
            icon.setImageResource(mIconId);
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }

    }

    public void showIcon(int id) {
        mIconId = id;
        isIconShow = true;
        // notifyChanged rebinds the row so the icon appears right away.
        notifyChanged();
    }

    public void setSubSummary(String subSummary) {
        // Does not call notifyChanged, so the text appears on the next bind. A null value counts
        // as empty and takes the fixed colour.
        mSubSummary = subSummary;
    }

}
