/*
 * Single-method contract for objects that can supply a NavItem.
 */
package com.zaltatro.android.audiobook.mainv2.navigation;

public interface ItemProvider
{
    NavItem getItem();
}
