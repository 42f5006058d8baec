package com.zaltatro.android.musiccircle.bean;

import com.zaltatro.android.musiccircle.widget.ActionItem2;

import java.util.ArrayList;

/** The feed's menu: its name, its icon and its items. */
public class DynamicMenu {
    public String title;
    public String icon;
    public ArrayList<ActionItem2> dynamicMenu;
}
