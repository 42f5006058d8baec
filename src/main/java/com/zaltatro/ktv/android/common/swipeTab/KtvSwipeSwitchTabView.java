/*
 * Shows centred tabs with no indicator and with MainTaskRunner hidden, marking the selected tab by
 * swapping item backgrounds. The colour list and selected background id are only stored by their
 * setters and take effect at the next updateTabSelection. setTabTitles relabels the existing tab
 * views in order.
 */
package com.zaltatro.ktv.android.common.swipeTab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.Collection;
import java.util.List;

public class KtvSwipeSwitchTabView extends KtvSwipeTabView{
	private ColorStateList tabTextColor;
	private int selectedBgResId;

	public KtvSwipeSwitchTabView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public KtvSwipeSwitchTabView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs,defStyle);
	}

	@Override
	protected void populateTabs() {
	    // Reset before the base rebuild so the first tab starts selected.
	    songRecLayout = 0;
		super.populateTabs();
	}
	@Override
	protected void initView() {
		super.initView();
		setHideIndicator(true);
		setAutoSetBg(false);
		MainTaskRunner.setVisibility(View.GONE);
		songNameView.setGravity(Gravity.CENTER);
    }
	
	
	public void setTabItemSelectedResId(int resId){
		selectedBgResId = resId;
	}
	
	@Override
	public void setTabTitleTextColor(ColorStateList mColorStateList){
		// A null list is ignored and the previous colours stay. Without any list, titles keep
		// their own colour and selected state.
		if(mColorStateList == null){
			return;
		}
		tabTextColor = mColorStateList;
	}
	
	@Override
	public void setTabTitles(List<? extends CharSequence> tabTitles){
		if(CollectionUtils.isEmpty((Collection<?>)tabTitles)){
			return;
		}
		int index = 0;
		// Titles beyond the existing tab views are dropped; no views are added.
		for(CharSequence tabTitle:tabTitles){
			View tab = songNameView.getChildAt(index++);
			if(tab != null){
				TextView titleView = (TextView)tab.findViewById(R.id.tab_title);
				titleView.setText(tabTitle);
			}
		}
	}
	
	@Override
	protected void updateTabSelection(int selectedPosition) {
	   for(int i=0;i< songNameView.getChildCount();i++){
		   View parentView = songNameView.getChildAt(i);
		   TextView tabView = (TextView) parentView.findViewById(R.id.tab_title);
		   if(tabView!= null && tabTextColor != null){
		       tabView.setTextColor(tabTextColor);
		       tabView.setSelected(i == selectedPosition);
		       tabView.setContentDescription(i == selectedPosition ? tabView.getText().toString() + "已选中" : tabView.getText().toString());
	       }
	       if(i == selectedPosition){
			   // A resource id of 0 falls back to the default selected background; other items get
			   // the transparent colour.
			   parentView.setBackgroundDrawable(this.getResources().getDrawable(selectedBgResId != 0 ? selectedBgResId : R.drawable.ktv_swipe_switch_tab_item_selected_bg));
			}else{
				parentView.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
	        }
	   }
	}

	@Override
	protected View getItemView(){
		return LayoutInflater.from(getContext()).inflate(
                R.layout.common_ktv_switch_swipe_tabview_item, null);
	}

	
}
