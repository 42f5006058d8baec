/*
 * Builds a menu of six entries in group 0, each with a fixed item id, title string and icon,
 * ordered 0 to 5 as added.
 */
package com.zaltatro.android.config;

import android.content.Context;
import android.view.Menu;

import com.zaltatro.android.common.utils.DataChecks;
import com.zaltatro.common.R;

public class RingRightMenu {
	
	private static final int[] UNSET_IDS = new int[]{-1, -1};

	/**
	 * 构建colorbell右键菜单
	 */
	public static Menu buildRightMenu(Context context){
		// The menu object comes from DataChecks.createMenu; the third argument of each add sets
		// display order, so reordering means changing those numbers, not the lines.
		Menu menu = DataChecks.createMenu(context);
		menu.add(0, R.id.ring_rightmenu_rb_rbt, 0, R.string.ring_rightmenu_rb_rbt).setIcon(R.drawable.ring_adapter_item_rbt_order);
		menu.add(0, R.id.ring_rightmenu_rb_call, 1, R.string.ring_rightmenu_rb_call).setIcon(R.drawable.ring_adapter_item_call);
		menu.add(0, R.id.ring_rightmenu_rb_sms, 2, R.string.ring_rightmenu_rb_sms).setIcon(R.drawable.ring_adapter_item_sms);
		menu.add(0, R.id.ring_rightmenu_rb_alarm, 3, R.string.ring_rightmenu_rb_alarm).setIcon(R.drawable.ring_adapter_item_alarm);
		menu.add(0, R.id.ring_rightmenu_rb_cut, 4, R.string.ring_rightmenu_rb_cut).setIcon(R.drawable.ring_adapter_item_cut);
		menu.add(0, R.id.ring_rightmenu_rb_download, 5, R.string.ring_rightmenu_rb_download).setIcon(R.drawable.audio_list_item_rightmenu_down);
		return menu;
	}

}
