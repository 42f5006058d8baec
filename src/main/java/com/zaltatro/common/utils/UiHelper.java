package com.zaltatro.common.utils;

/** The main screen's download helper under the name some of its pieces give it: an ActivityHelper. */
public class UiHelper extends ActivityHelper {
}
