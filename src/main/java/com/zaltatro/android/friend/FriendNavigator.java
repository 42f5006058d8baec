/*
 * Opens MyFriendFragment in one of two ways: by loading its class by name with no arguments, or
 * directly with a bundle giving the starting tab and, optionally, a filter type.
 */
package com.zaltatro.android.friend;

import android.os.Bundle;

import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.utils.DebugLog;

/**
 * 页面跳转辅助<br>
 *
 */
public class FriendNavigator
{
    private static FriendNavigator instance = null;

    /**
     * Creates the instance on the first call and hands back that same object on every later call.
     */
    public static FriendNavigator getInstance()
    {
        if (instance == null)
        {
            instance = new FriendNavigator();
        }

        return instance;
    }

    public void openMyFriendFragment()
    {
        try
        {
            // Loads the fragment class by its full name and starts it with no bundle; if the class
            // cannot be found, the error is logged and nothing opens.
            FragmentLauncher.startFragment((Class) Class
                    .forName("com.zaltatro.android.friend.MyFriendFragment"), null);
        }
        catch (ClassNotFoundException e)
        {
            DebugLog.e(e);
        }
    }

    /**
     * 启动我的好友页面
     * 
     * @param tabNum
     *            最开始委托显示第几个tab
     */
    public void openFriendTab(int tabNum)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("tab_num", tabNum);
        FragmentLauncher.startFragment(MyFriendFragment.class, bundle);
    }

    /**
     * 启动默认好友分类打开默认的筛选条目
     * 
     * @param tabNum
     *            跳转到指定的页面
     * @param typeId
     *            筛选条目信息
     */
    public void openFriendTabWithFilter(int tabNum, int typeId)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("tab_num", tabNum);
        bundle.putInt("filter_type", typeId);
        FragmentLauncher.startFragment(MyFriendFragment.class, bundle);
    }

}
