package com.zaltatro.android.launcher;

/** A folder on the home screen: a layout entry that holds shortcuts instead of opening one. */
public class FolderInfo extends ItemInfo2 {
}
